/*
 * Binds a SocketMessage to the implementing connection.
 */
package app.socket.listener;

import app.socket.message.SocketMessage;

public interface ConnectionBinder {

    void bind(SocketMessage socketMessage);
}
