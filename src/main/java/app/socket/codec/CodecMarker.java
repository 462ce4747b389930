/*
 * Empty marker interface in the codec package; it declares no members.
 */
package app.socket.codec;

public interface CodecMarker {
}
