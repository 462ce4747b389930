/*
 * Frames each message as a 4-byte length followed by the body, and reads that length back from a
 * header.
 */
package app.socket.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Frame = 4-byte big-endian body length + body (UTF-8 JSON).
 */
public class LengthPacketCodec implements PacketCodec {

    @Override
    public int getHeaderLength() {
        return 4;
    }

    @Override
    public int getBodyLength(byte[] byteMessageHeader, ByteOrder byteOrder) {
        // Reads the first four header bytes in the given order; big-endian 00 00 00 0A means a
        // 10-byte body.
        return ByteBuffer.wrap(byteMessageHeader, 0, 4).order(byteOrder).getInt();
    }

    @Override
    public byte[] pack(byte[] packet) {
        // A 3-byte body becomes 7 bytes: 00 00 00 03, then the body.
        return ByteBuffer.allocate(4 + packet.length).order(ByteOrder.BIG_ENDIAN)
                .putInt(packet.length).put(packet).array();
    }
}
