/*
 * One received frame split into header and body bytes. Null parts are stored as empty arrays, so
 * the length arithmetic below never meets null.
 */
package com.beldano.sdk.bean;

import java.nio.charset.StandardCharsets;

/**
 * 长连接收到的一帧：包头与包体
 */
public class SocketReadData {

    private final byte[] headerData;
    private final byte[] bodyData;

    public SocketReadData(byte[] header, byte[] body) {
        this.headerData = header != null ? header : new byte[0];
        this.bodyData = body != null ? body : new byte[0];
    }

    public byte[] getHeaderData() {
        return headerData;
    }

    public byte[] getBodyBytes() {
        return bodyData;
    }

    /**
     * Rebuilds the frame as header then body in a new array, so a 4-byte header and a 10-byte body
     * give 14 bytes. The getters above return the stored arrays themselves.
     */
    public byte[] getOriginDataBytes() {
        byte[] data = new byte[headerData.length + bodyData.length];
        System.arraycopy(headerData, 0, data, 0, headerData.length);
        System.arraycopy(bodyData, 0, data, headerData.length, bodyData.length);
        return data;
    }

    public String getBodyString() {
        return new String(bodyData, StandardCharsets.UTF_8);
    }
}
