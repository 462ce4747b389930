package com.beldano.sdk.util.xxeta;

import com.beldano.sdk.util.LogTool;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * XXTEA 加解密（32 位小端字；加密时把明文长度作为最后一个字追加；密钥取 UTF-8 前 16 字节，不足补 0）
 */
public class XXTeaUtil {

    private static final int DELTA = 0x9E3779B9;

    /**
     * 加密并转 Base64
     */
    public static String encryptToBase64String(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        if (bytes.length == 0) {
            return "";
        }
        int[] v = encrypt(toIntArray(bytes, true), toIntArray(fixKey(key), false));
        return Base64.getEncoder().encodeToString(toByteArray(v, false));
    }

    /**
     * Base64 解码后解密为 UTF-8 字符串，失败返回 null
     */
    public static String decryptBase64StringToString(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.getDecoder().decode(data.trim());
            if (bytes.length == 0) {
                return "";
            }
            if ((bytes.length & 3) != 0) {
                return null;
            }
            byte[] plain = toByteArray(decrypt(toIntArray(bytes, false), toIntArray(fixKey(key), false)), true);
            return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            LogTool.e(e);
            return null;
        }
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static int[] encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        }
        int q = 6 + 52 / (n + 1);
        int z = v[n];
        int y;
        int sum = 0;
        while (q-- > 0) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            int p;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return v;
    }

    private static int[] decrypt(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        }
        int q = 6 + 52 / (n + 1);
        int z;
        int y = v[0];
        int sum = q * DELTA;
        while (sum != 0) {
            int e = (sum >>> 2) & 3;
            int p;
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n];
            y = v[0] -= mx(sum, y, z, p, e, k);
            sum -= DELTA;
        }
        return v;
    }

    private static byte[] fixKey(String key) {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] fixed = new byte[16];
        System.arraycopy(bytes, 0, fixed, 0, Math.min(bytes.length, 16));
        return fixed;
    }

    private static int[] toIntArray(byte[] data, boolean includeLength) {
        int n = (data.length & 3) == 0 ? (data.length >>> 2) : ((data.length >>> 2) + 1);
        int[] result;
        if (includeLength) {
            result = new int[n + 1];
            result[n] = data.length;
        } else {
            result = new int[n];
        }
        for (int i = 0; i < data.length; i++) {
            result[i >>> 2] |= (0xff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] toByteArray(int[] data, boolean includeLength) {
        int n = data.length << 2;
        if (includeLength) {
            int m = data[data.length - 1];
            n -= 4;
            if (m < n - 3 || m > n) {
                return null;
            }
            n = m;
        }
        byte[] result = new byte[n];
        for (int i = 0; i < n; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
