/*
 * Holds the options of one connection, which TcpSocketConnection reads through the getters. These
 * are a retry interval, a connect timeout passed to Socket.connect in milliseconds, the codec that
 * frames and parses messages, and the byte order used to read each header's length.
 */
package app.socket.packet;

import java.nio.ByteOrder;

import app.socket.connection.ConnectionConfig;
import app.socket.protocol.LengthPacketCodec;
import app.socket.protocol.PacketCodec;

/**
 * Options of one long connection: retry interval, connect timeout, framing and byte order.
 */
public class SocketPacket implements ConnectionConfig {
    public long retryInterval = 10 * 1000L;
    public int connectTimeout = 10 * 1000;
    public PacketCodec packetCodec = new LengthPacketCodec();
    /**
     * Passed to getBodyLength when each incoming header is read.
     */
    public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

    public long getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public PacketCodec getPacketCodec() {
        return packetCodec;
    }

    public ByteOrder getByteOrder() {
        return byteOrder;
    }
}
