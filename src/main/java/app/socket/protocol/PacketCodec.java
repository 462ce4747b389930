/*
 * Frames packets: it gives the header length, reads the body length from a header, and packs a
 * body.
 */
package app.socket.protocol;

import java.nio.ByteOrder;

public interface PacketCodec {

    int getHeaderLength();

    int getBodyLength(byte[] byteMessageHeader, ByteOrder byteOrder);

    byte[] pack(byte[] packet);
}
