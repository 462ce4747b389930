/*
 * Empty interface returned by SocketConnection.getConfig; it declares no members.
 */
package app.socket.connection;

public interface ConnectionConfig {
}
