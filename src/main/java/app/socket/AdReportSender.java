/*
 * Sends SDK and game messages as JSON over one long TCP connection and routes the server's answers
 * to the game's callbacks. Each report method builds a map of type, app_id, token and uid plus its
 * own fields, serialises it, appends it to QUEUE and calls flush. flush runs on a single daemon
 * thread and writes queued messages while the connected flag is true and a connection exists. It
 * removes a message only after a successful write. onConfigLoaded opens the connection, and its
 * listener flushes on connect and passes each received frame to onAnswer. release drops the
 * connection but keeps the queue.
 */
package app.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.SocketAddress;
import com.beldano.sdk.bean.SocketReadData;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import app.socket.connection.SocketEventAdapter;
import app.socket.connection.TcpSocketConnection;
import app.socket.message.SocketMessage;
import app.socket.packet.SocketPacket;

/**
 * Game reports and game data over the long connection (manifest AW_SOCKET_ADDRESS "host:port").
 * Messages wait in a queue while not connected and go out in order once connected.
 */
public class AdReportSender {
    private static final String TAG = "aw_socket";

    /**
     * Gate for flush: while it is false, messages stay queued. release clears it.
     */
    public static volatile boolean connected;
    /**
     * Non-null from onConfigLoaded until release. While it is set, onConfigLoaded will not open a
     * second connection.
     */
    public static volatile TcpSocketConnection connection;

    /**
     * Unbounded FIFO of pending messages; offer never blocks or fails, so messages pile up while
     * disconnected.
     */
    public static final LinkedBlockingDeque<SocketMessage> QUEUE = new LinkedBlockingDeque<>();
    /**
     * A single thread keeps writes in queue order and off the caller's thread. As a daemon it does
     * not keep the process alive.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "aw_socket_send");
        t.setDaemon(true);
        return t;
    });

    private static final SocketEventAdapter LISTENER = new SocketEventAdapter() {
        @Override
        public void onConnected(SocketAddress socketAddress) {
            // The adapter's own handling runs before queued messages are flushed on the new link.
            super.onConnected(socketAddress);
            flush();
        }

        @Override
        public void onData(SocketAddress socketAddress, SocketReadData readData) {
            super.onData(socketAddress, readData);
            // Called on the connection's reader thread; onAnswer moves the game callbacks onto the
            // main looper.
            onAnswer(readData.getBodyString());
        }
    };

    /**
     * Opens the connection once (with reconnecting) after the sdk config has loaded.
     */
    public static synchronized void onConfigLoaded() {
        // Repeated calls return here, so only release makes a new connection possible.
        if (connection != null) {
            return;
        }
        String value = Kits.Package.getAppMetaData("AW_SOCKET_ADDRESS");
        // The last colon splits host from port, so "host:9000" gives host "host" and port 9000. A
        // null value leaves i at -1, and then substring throws. A value without a colon or with a
        // non-numeric port also throws. All of these are caught, logged, and no connection is
        // made.
        int i = value == null ? -1 : value.lastIndexOf(':');
        SocketAddress address;
        try {
            address = new SocketAddress(value.substring(0, i).trim(), Integer.parseInt(value.substring(i + 1).trim()));
        } catch (RuntimeException e) {
            LogTool.e(TAG, "AW_SOCKET_ADDRESS 配置错误-->" + value);
            return;
        }
        TcpSocketConnection c = new TcpSocketConnection(address, new SocketPacket());
        // The listener and reconnecting are set up before connect, so the first onConnected
        // already reaches flush.
        c.addListener(LISTENER);
        c.setReconnectEnabled(true);
        // connection is published before connect starts the thread, so flush finds it when
        // onConnected fires.
        connection = c;
        c.connect();
    }

    /**
     * Closes the connection deliberately and stops reconnecting; queued messages stay queued.
     */
    public static synchronized void release() {
        TcpSocketConnection c = connection;
        // The fields are cleared first so any running flush loop stops. The listener is removed
        // before disconnect, so this class does not receive the closing connection's onClosed.
        connection = null;
        connected = false;
        if (c != null) {
            c.removeListener(LISTENER);
            c.setReconnectEnabled(false);
            c.disconnect();
        }
    }

    //激活上报
    public static void reportAds() {
        // Sends only the common fields, with type install.
        send("install", null);
    }

    public static void reportAd(AdReportData data) {
        send("ad", payload("data", data));
    }

    public static void reportGame(GameReportData data) {
        send("game", payload("data", data));
    }

    //保存用户游戏数据
    public static void reportRaw(String gameUserDataJson) {
        // A null string argument is sent as an empty string, here and in the other string-taking
        // methods, so its key stays present.
        send("save_user_data", payload("data", orEmpty(gameUserDataJson)));
    }

    public static void saveGameData(String field, String data) {
        // The LinkedHashMap keeps field before data, and both come after the common fields in the
        // JSON.
        Map<String, Object> p = payload("field", orEmpty(field));
        p.put("data", orEmpty(data));
        send("save_data", p);
    }

    public static void requestGameUserData() {
        send("get_user_data", null);
    }

    public static void requestGameConfig(String key) {
        send("get_game_config", payload("key", orEmpty(key)));
    }

    public static void exchangeGameProp(String code) {
        send("exchange", payload("code", orEmpty(code)));
    }

    private static Map<String, Object> payload(String key, Object value) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put(key, value);
        return p;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static void send(String type, Map<String, Object> payload) {
        // Common fields go in first. Payload keys are added after them and would replace a common
        // field of the same name.
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("type", type);
        msg.put("app_id", orEmpty(Constants.APP_ID));
        // Token and user are read when the message is built, not when it is written, so a queued
        // message keeps the values it had when queued.
        msg.put("token", orEmpty(MMKVUtils.getToken()));
        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        msg.put("uid", user == null ? "" : orEmpty(user.account));
        if (payload != null) {
            msg.putAll(payload);
        }
        String json = FastJsonUtils.toJson(msg);
        LogTool.v(TAG, "发送-->" + json);
        // Enqueue, then flush. When not connected, the message just waits for the next
        // onConnected.
        QUEUE.offer(new SocketMessage(json));
        flush();
    }

    private static void flush() {
        // Each call submits its own drain task, and several may be waiting. A later task simply
        // finds the queue already empty.
        SENDER.execute(() -> {
            SocketMessage m;
            TcpSocketConnection c;
            // A failed write leaves the message at the head until the next onConnected.
            while (connected && (c = connection) != null && (m = QUEUE.peek()) != null) {
                try {
                    c.bind(m);
                    // Only the sender thread removes messages, so the head polled here is the one
                    // just written.
                    QUEUE.poll();
                } catch (RuntimeException e) {
                    LogTool.e(TAG, "发送失败-->" + e);
                    return;
                }
            }
        });
    }

    private static void onAnswer(String body) {
        JSONObject answer;
        try {
            // A malformed body is logged and dropped; a null parse result is also ignored.
            answer = JSON.parseObject(body);
        } catch (RuntimeException e) {
            LogTool.e(TAG, "无法解析-->" + body);
            return;
        }
        if (answer == null) {
            return;
        }
        String type = answer.getString("type");
        // data is read as a string, and a missing one becomes an empty string.
        String data = orEmpty(answer.getString("data"));
        // Callbacks run on the main looper. An unknown type or a null callback drops the answer
        // without notice.
        MainLooper.getInstance().post(() -> {
            if ("user_data".equals(type) && AwSDK.gameUserDataCallback != null) {
                AwSDK.gameUserDataCallback.onSuccessResult(data);
            } else if ("game_config".equals(type) && AwSDK.gameConfigDataCallback != null) {
                AwSDK.gameConfigDataCallback.onSuccessResult(data);
            } else if ("exchange".equals(type) && AwSDK.exchangeGamePropCallback != null) {
                AwSDK.exchangeGamePropCallback.onSuccessResult(data);
            }
        });
    }
}
