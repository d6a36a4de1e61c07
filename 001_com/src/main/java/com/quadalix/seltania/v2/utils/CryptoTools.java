/*
 * Computes the MD5 digest of a string's bytes in the platform default charset and renders it as 32
 * lowercase hex digits.
 */
package com.quadalix.seltania.v2.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoTools {
    public static String md5Hex(String data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(data.getBytes());

            byte[] digest = md5.digest();
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF maps negative bytes to 0 to 255, so -1 becomes "ff" and not
                // "ffffffff".
                String h = Integer.toHexString(0xFF & digest[i]);
                // A byte below 0x10 gives one hex digit, so a leading 0 keeps every byte at two
                // characters, as in 0x0A giving "0a".
                if (h.length() == 1)
                    hexString.append("0").append(h);
                else
                    hexString.append(h);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            throw new RuntimeException(nsae.getMessage());
        }
    }
}
