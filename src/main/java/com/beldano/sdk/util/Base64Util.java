/*
 * Encodes a string's UTF-8 bytes as single-line Base64, so "abc" gives "YWJj"; null yields an
 * empty string.
 */
package com.beldano.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Util {

    /**
     * UTF-8 字符串转 Base64（不换行）
     */
    public static String encode(String str) {
        if (str == null) {
            return "";
        }
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
