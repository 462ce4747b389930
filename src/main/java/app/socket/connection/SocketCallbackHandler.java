/*
 * Binds a callback sender to a connection and sends raw bytes through it.
 */
package app.socket.connection;

import com.beldano.sdk.socket.callback.SuperCallbackSender;

public interface SocketCallbackHandler {

    SocketConnection bind(SuperCallbackSender sender);

    void send(byte[] bytes);
}
