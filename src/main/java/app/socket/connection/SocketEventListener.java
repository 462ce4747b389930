/*
 * Callbacks for connect, close, failure and incoming data; the close and failure callbacks also
 * say whether a reconnect is needed.
 */
package app.socket.connection;

import com.beldano.sdk.bean.SocketAddress;
import com.beldano.sdk.bean.SocketReadData;

public interface SocketEventListener {

    void onConnected(SocketAddress socketAddress);

    void onClosed(SocketAddress socketAddress, boolean isNeedReconnect);

    void onFailed(SocketAddress socketAddress, boolean isNeedReconnect);

    void onData(SocketAddress socketAddress, SocketReadData readData);
}
