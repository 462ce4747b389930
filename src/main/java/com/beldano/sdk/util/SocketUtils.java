/*
 * Renders a raw socket packet as log text.
 */
package com.beldano.sdk.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * 长连接数据转日志文本：4 字节大端包体长度 + UTF-8 包体
 */
public class SocketUtils {

    private static final int HEADER_LENGTH = 4;

    public static String protocolByteToLog(byte[] data) {
        if (data == null) {
            return "null";
        }
        // A packet too short for the header is printed as uppercase hex bytes; for example, bytes
        // 1 and -1 give "[01FF]".
        if (data.length < HEADER_LENGTH) {
            StringBuilder sb = new StringBuilder("[");
            for (byte b : data) {
                sb.append(String.format("%02X", b));
            }
            return sb.append(']').toString();
        }
        // The header value is shown as read and is not compared with the body size. For example,
        // 00 00 00 02 followed by 'h' 'i' gives "[length=2] hi".
        int bodyLength = ByteBuffer.wrap(data, 0, HEADER_LENGTH).getInt();
        String body = new String(data, HEADER_LENGTH, data.length - HEADER_LENGTH, StandardCharsets.UTF_8);
        return "[length=" + bodyLength + "] " + body;
    }
}
