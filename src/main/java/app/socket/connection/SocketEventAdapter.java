/*
 * Default socket listener that keeps the static AdReportSender.connected flag in step with
 * connection events. It sets the flag true on connect and false on close or failure. It also logs
 * the original bytes of each received frame through SocketUtils. A subclass that overrides these
 * callbacks without calling super leaves the flag unchanged.
 */
package app.socket.connection;

import com.beldano.sdk.bean.SocketAddress;
import com.beldano.sdk.bean.SocketReadData;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.SocketUtils;

import app.socket.AdReportSender;

public class SocketEventAdapter implements SocketEventListener {
    @Override
    public void onConnected(SocketAddress socketAddress) {
        AdReportSender.connected = true;
    }

    @Override
    public void onClosed(SocketAddress socketAddress, boolean isNeedReconnect) {
        AdReportSender.connected = false;
    }

    @Override
    public void onFailed(SocketAddress socketAddress, boolean isNeedReconnect) {
        AdReportSender.connected = false;
    }

    @Override
    public void onData(SocketAddress socketAddress, SocketReadData readData) {
        LogTool.v("aw_socket", "收到数据-->" + SocketUtils.protocolByteToLog(readData.getOriginDataBytes()));
    }
}
