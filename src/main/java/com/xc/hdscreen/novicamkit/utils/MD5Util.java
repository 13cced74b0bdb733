/*
 * Hashes text as UTF-8 bytes with MD5 and returns 32 lowercase hex characters; null is hashed as
 * the empty string.
 */
package com.xc.hdscreen.novicamkit.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * 字符串的MD5值，小写十六进制
     */
    public static String getMD5Encoding(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff turns each signed byte into 0–255 so that -1 prints as "ff", and %02x
                // pads 10 to "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to support MD5, so this is rethrown unchecked rather
            // than declared.
            throw new IllegalStateException(e);
        }
    }
}
