/*
 * Holds a Toodledo login: key, user id, expiry time and a signature made from the password. A new
 * session gets an expiry 3h55m ahead and has no signature until sign is called. serialize and
 * parse round-trip a session through the form "key/userId/signature/expiry", which lets a cached
 * session be restored. Request reads the signature as its key parameter.
 */
package com.quadalix.seltania.sync.toodledo.v2.net;

import com.quadalix.seltania.v2.utils.Log;

import java.security.MessageDigest;
import java.util.StringTokenizer;

public class Session {
    private String userId;
    private String key;
    private long expiry;
    private String signature;

    public Session(String key, String userId) {
        this.userId = userId;
        this.key = key;
        // 3 hours 55 minutes
        this.expiry = System.currentTimeMillis() + 14100000L;
        Log.debug("SYNC", "New Session will expire in: " + (this.expiry - System.currentTimeMillis()) / 1000 + "s");
    }

    /**
     * serialize writes an unset signature as the text "null", so that text is turned back into
     * null here.
     */
    private Session(String key, String userId, String signature, long expiry) {
        this.key = key;
        this.userId = userId;
        this.signature = signature;
        this.expiry = expiry;
        if ("null".equalsIgnoreCase(this.signature))
            this.signature = null;
        Log.debug("SYNC", "Cached Session will expire in: " + (this.expiry - System.currentTimeMillis()) / 1000 + "s");
    }

    /**
     * StringTokenizer skips empty fields, so an empty key or user id shifts the later tokens.
     * Fewer than four tokens or a non-numeric expiry makes this return null, and tokens after the
     * fourth are logged and ignored.
     */
    public static Session parse(String sessionString) {
        StringTokenizer tk = new StringTokenizer(sessionString, "/", false);
        if (tk.countTokens() > 4)
            Log.error("SYNC", "Session string has MORE than 4 tokens!? " + sessionString);
        try {
            return new Session(tk.nextToken(), tk.nextToken(), tk.nextToken(), Long.parseLong(tk.nextToken()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getKey() {
        return key;
    }

    public long getExpiry() {
        return expiry;
    }

    public String getUserId() {
        return userId;
    }

    public boolean hasSignature() {
        return (signature != null);
    }

    public boolean isExpiring() {
        // True only when the expiry lies at least five minutes (300000 ms) in the past: with
        // expiry 1,000,000 this is false at now 1,200,000 and true from now 1,300,000.
        return (getExpiry() <= (System.currentTimeMillis() - 300000L));
    }

    public String serialize() {
        return key + "/" + userId + "/" + signature + "/" + getExpiry();
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as lowercase hex, and wraps any failure in a
     * RuntimeException.
     */
    public static String md5(String pwd) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            // create md5 hash
            byte[] bytes = pwd.getBytes("UTF-8");
            md.update(bytes, 0, bytes.length);
            return toHex(md.digest());
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public void sign(String password) {
        // Hashes the hashed password together with key and user id, so the same password gives a
        // different signature for each session key.
        this.signature = md5(md5(password) + this.key + this.userId);
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first. The inner loop runs twice:
     * for byte 0xA3, 10 gives 10-10+97 = 'a', then 3 gives 3+48 = '3', so the result is "a3".
     */
    private static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int k = 0; k < bytes.length; k++) {
            int val = bytes[k] >>> 4 & 0xf;
            int n = 0;
            while (true) {
                if ((val >= 0) && (val <= 9)) {
                    val += 48;
                    sb.append((char) val);
                } else {
                    sb.append((char) (val - 10 + 97));
                }
                val = bytes[k] & 0xF;
                if (n >= 1) {
                    break;
                }
                n++;
            }
        }
        return sb.toString();
    }

    public String getSignature() {
        return this.signature;
    }
}
