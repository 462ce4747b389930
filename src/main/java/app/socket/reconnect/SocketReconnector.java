/*
 * Reconnect policy that is attached to a SocketConnection as its event listener. A close or
 * failure that asks for a reconnect posts a jittered, delayed task on a lazily created
 * HandlerThread. That task calls connect if the link is still down, or shuts the thread down once
 * markDisconnected has set stopped. A successful connect, or any event that does not ask for a
 * reconnect, quits the thread and drops pending tasks. Repeated closures switch to a backup
 * address. Its overrides do not call super, so they leave AdReportSender.connected unchanged.
 */
package app.socket.reconnect;

import android.os.Handler;
import android.os.HandlerThread;

import app.socket.connection.SocketConnection;

import com.beldano.sdk.bean.SocketAddress;
import com.beldano.sdk.util.LogTool;

public class SocketReconnector extends ReconnectBase {

    public HandlerThread reconnectThread;
    public Handler reconnectHandler;

    /**
     * Counts closures that asked for a reconnect. Only the address switch in onClosed resets it;
     * onConnected leaves it as it is.
     */
    public int retryCount = 0;

    public long retryDelay = 10 * 1000L;

    @Override
    public synchronized void attach(SocketConnection connectionManager) {
        super.attach(connectionManager);
        // attach only raises retryDelay (in ms) to the packet type's retry interval when that
        // interval is larger. It never lowers it, so the 10 000 ms default is the floor.
        if (retryDelay < manager.getPacketType().getRetryInterval()) {
            retryDelay = manager.getPacketType().getRetryInterval();
        }
    }

    /**
     * One shared Runnable, so every schedule posts this same task to reconnectHandler.
     */
    public final Runnable reconnectTask = () -> doReconnect();

    private void doReconnect() {
        LogTool.v("aw_socket", "执行重连");
        // Checks stopped first, so a task queued before markDisconnected ends the thread instead
        // of reconnecting.
        if (stopped) {
            stopReconnectThread();
        } else {
            if (!manager.isConnected()) {
                manager.connect();
            }
        }
    }

    /**
     * The thread and handler are built on first use, or again after stopReconnectThread has
     * cleared them.
     */
    public final synchronized void scheduleReconnect() {
        if (reconnectThread == null) {
            reconnectThread = new HandlerThread("re_conn");
            reconnectThread.start();
            reconnectHandler = new Handler(reconnectThread.getLooper());
        }
        // The delay is retryDelay scaled by a value in [0.5, 1.5), truncated to long. For example,
        // 10000 * 0.7 gives 7000 ms and 10000 * 1.2 gives 12000 ms.
        double base = retryDelay;
        double scale = Math.random() + 0.5;
        double delay = base * scale;
        reconnectHandler.postDelayed(reconnectTask, (long) delay);
    }


    public final synchronized void stopReconnectThread() {
        if (reconnectThread != null && reconnectThread.isAlive()) {
            // quit discards messages still queued on the looper, so a pending reconnectTask never
            // runs. The next scheduleReconnect then builds a new thread.
            reconnectThread.quit();
            this.reconnectThread = null;
            this.reconnectHandler = null;
        }
    }

    @Override
    public void onConnected(SocketAddress socketAddress) {
        stopReconnectThread();
    }

    @Override
    public void onClosed(SocketAddress socketAddress, boolean isNeedReconnect) {
        if (!isNeedReconnect) {
            stopReconnectThread();
        } else {
            retryCount += 1;
            // Worked case with a backup set: closures 1 to 10 each schedule a plain retry, and the
            // 11th resets the count to 0 and switches. Without a backup, every closure just
            // schedules a retry.
            if (retryCount > 10 && socketAddress.getBackupAddress() != null) {
                retryCount = 0;
                SocketAddress backupAddress = socketAddress.getBackupAddress();
                // The current ip and port become the backup's own backup, so a later switch can go
                // back to this address.
                SocketAddress nowAddress = new SocketAddress(socketAddress.getIp(), socketAddress.getPort());
                backupAddress.setBackupAddress(nowAddress);
                // Switches while the connection is down (always so right after a closure).
                if (!manager.isConnected()) {
                    // 切换地址重连
                    manager.switchAddress(backupAddress);
                    scheduleReconnect();
                }
            } else {
                scheduleReconnect();
            }
        }
    }

    @Override
    public void onFailed(SocketAddress socketAddress, boolean isNeedReconnect) {
        if (!isNeedReconnect) {
            stopReconnectThread();
        } else {
            scheduleReconnect();
        }
    }

    @Override
    public boolean isRunning() {
        return reconnectThread != null && reconnectThread.isAlive();
    }

    /**
     * Any two instances of the same runtime class compare equal, whatever their state.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && getClass() == o.getClass();
    }
}
