/*
 * Hashes a string with MD5 and returns the 16-byte digest as lowercase hexadecimal.
 */
package com.quadalix.seltania.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoTools {

    public static String md5Hex(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();
            // getBytes uses the platform default charset, so how non-ASCII input hashes depends on
            // that encoding.
            messageDigest.update(str.getBytes());

            byte[] hash = messageDigest.digest();
            String encryptedMD5 = "";

            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xFF maps the signed byte into 0–255. Single digits are padded:
                // byte 0x0A gives "a", stored as "0a", so the result is always 32 characters.
                String hx = Integer.toHexString(0xFF & hash[i]);

                if (hx.length() == 1) {
                    encryptedMD5 += "0" + hx;
                } else {
                    encryptedMD5 += hx;
                }
            }
            return encryptedMD5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }

    }
}
