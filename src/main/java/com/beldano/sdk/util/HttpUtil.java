/*
 * Sends POST requests over HttpURLConnection with 10-second connect and read timeouts. open
 * configures each connection, write sends the body as fixed-length UTF-8 bytes, and readBody
 * collects the reply. sendPost reports only the status code as text, while postForm returns the
 * body and lets IOException escape. getParamStr builds an unencoded key=value string for signing.
 */
package com.beldano.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 简单的 HTTP 工具（HttpURLConnection）
 */
public class HttpUtil {

    private static final int TIMEOUT = 10_000;

    /**
     * 按 map 的顺序拼成 "k=v&k=v"（签名用，不做编码）
     */
    public static String getParamStr(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        if (map == null) {
            return "";
        }
        // The order follows the map's iteration, so a stable string needs a sorted map such as
        // Kits.sortMapByKey's result: {b=2, a=1} sorted gives a=1&b=2. Null values print as null.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * POST 一段 JSON，请求头 "sign" 带签名；返回 HTTP 状态码文本，网络异常时返回 "-1"
     */
    public static String sendPost(String url, String signHeader, String json) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, "application/json; charset=UTF-8");
            conn.setRequestProperty("sign", signHeader);
            write(conn, json);
            // Reading the status code sends the request and waits for the reply; any IOException
            // up to this point returns "-1".
            int code = conn.getResponseCode();
            try {
                LogTool.v("aw_http", url + " -> " + code + " " + readBody(conn, code));
            } catch (IOException ignored) {
                // 状态码已拿到，响应体读取失败不影响结果
            }
            return String.valueOf(code);
        } catch (IOException e) {
            LogTool.e(e);
            return "-1";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 表单 POST（application/x-www-form-urlencoded，UTF-8），返回响应体（任何状态码）；连接失败时抛 IOException
     */
    public static String postForm(String url, Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are URL-encoded as UTF-8, so a space becomes + and & becomes
                // %26; a null value is sent as an empty string.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = open(url, "application/x-www-form-urlencoded; charset=UTF-8");
        try {
            write(conn, sb.toString());
            // Returns the body for any status, error pages included, so callers must parse it to
            // judge success.
            return readBody(conn, conn.getResponseCode());
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", contentType);
        return conn;
    }

    private static void write(HttpURLConnection conn, String body) throws IOException {
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        // Fixed-length mode sends the byte count as Content-Length, so "é" counts as 2 bytes, not
        // 1 character.
        conn.setFixedLengthStreamingMode(bytes.length);
        try (OutputStream os = conn.getOutputStream()) {
            os.write(bytes);
        }
    }

    private static String readBody(HttpURLConnection conn, int code) throws IOException {
        // Statuses of 400 and above are read from the error stream, which can be null when there
        // is no body; that case returns an empty string.
        InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (is == null) {
            return "";
        }
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
