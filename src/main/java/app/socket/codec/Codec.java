/*
 * Decodes a SocketPacket into a T and reports which packet type it handles.
 */
package app.socket.codec;

import app.socket.packet.SocketPacket;

public interface Codec<T> {
    SocketPacket getPacketType();

    T decode(SocketPacket packet);

}
