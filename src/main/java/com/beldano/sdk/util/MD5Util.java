/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters, treating null as
 * an empty string.
 */
package com.beldano.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * UTF-8 字符串的 MD5，小写十六进制
     */
    public static String md5Encode(String str) {
        if (str == null) {
            str = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two hex digits, high nibble first. The 0xf mask drops sign
                // extension, so a byte of -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to support MD5, so this path is not expected; it is
            // rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
