/*
 * Base for reconnect listeners that follow one SocketConnection at a time. attach registers the
 * listener on a new connection and clears stopped. markDisconnected sets stopped and unregisters
 * from the current connection. Subclasses read stopped to decide whether to keep reconnecting.
 */
package app.socket.reconnect;

import app.socket.connection.SocketConnection;
import app.socket.connection.SocketEventAdapter;

public abstract class ReconnectBase extends SocketEventAdapter {
    public boolean stopped;
    public SocketConnection manager;

    public abstract boolean isRunning();

    public synchronized void attach(SocketConnection connectionManager) {
        // detach from the previous connection before binding the new one
        if (!stopped) {
            // On the first attach, manager is still null, so this call only sets stopped.
            markDisconnected();
        }
        stopped = false;
        this.manager = connectionManager;
        connectionManager.addListener(this);
    }

    public synchronized void markDisconnected() {
        stopped = true;
        if (this.manager != null) {
            this.manager.removeListener(this);
        }
    }

}
