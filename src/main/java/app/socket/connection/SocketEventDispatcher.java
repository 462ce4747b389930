/*
 * Registers and unregisters SocketEventListener instances for connection events.
 */
package app.socket.connection;

public interface SocketEventDispatcher {

    void addListener(SocketEventListener listener);

    void removeListener(SocketEventListener listener);
}
