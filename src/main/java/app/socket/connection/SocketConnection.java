/*
 * One connection contract that combines listener dispatch, decoding, callback sending and message
 * binding, and adds connect, a reconnect toggle, streams and address switching.
 */
package app.socket.connection;

import com.beldano.sdk.bean.SocketAddress;

import java.io.InputStream;
import java.io.OutputStream;

import app.socket.codec.Codec;
import app.socket.listener.ConnectionBinder;

public interface SocketConnection extends SocketEventDispatcher, Codec<SocketConnection>, SocketCallbackHandler, ConnectionBinder {

    void connect();

    void setReconnectEnabled(boolean enabled);

    boolean isConnected();

    ConnectionConfig getConfig();

    OutputStream getOutputStream();

    InputStream getInputStream();

    /**
     * SocketReconnector calls this to move to a backup address while the connection is down.
     */
    void switchAddress(SocketAddress address);

}
