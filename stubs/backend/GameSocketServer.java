// Stand-in for the SDK's game-data server (the long connection side), for tests and the example.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ServerSocket on 127.0.0.1; frames are a 4-byte big-endian body length + UTF-8 JSON body.
 * Requests carry type, app_id, token, uid; answers are {"type": ..., "data": "<string>"}.
 */
public class GameSocketServer {
    /** Every message received, as its JSON text, in arrival order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** uid -> game user data (save_user_data). */
    public final Map<String, String> userData = new ConcurrentHashMap<>();
    /** uid -> field -> data (save_data). */
    public final Map<String, Map<String, String>> fieldData = new ConcurrentHashMap<>();
    /** app_id -> key -> value: save_data writes it, get_game_config reads it. */
    public final Map<String, Map<String, String>> configData = new ConcurrentHashMap<>();
    /** exchange code -> result JSON. */
    public final Map<String, String> exchangeCodes = new ConcurrentHashMap<>();

    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private volatile ServerSocket server;

    public GameSocketServer() {
        exchangeCodes.put("VIP666", "{\"code\":200,\"prop\":\"gold\",\"count\":100}");
        exchangeCodes.put("NEWBIE", "{\"code\":200,\"prop\":\"diamond\",\"count\":10}");
    }

    public synchronized void start(int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress("127.0.0.1", port));
        server = ss;
        Thread t = new Thread(() -> accept(ss), "game-socket-server");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        server = null;
        dropClients();
    }

    /** Closes every client socket (the server keeps listening). */
    public void dropClients() {
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
    }

    public int clientCount() {
        return clients.size();
    }

    /** The received messages of one type, parsed. */
    public List<JSONObject> messages(String type) {
        List<JSONObject> list = new ArrayList<>();
        for (String text : received) {
            JSONObject m = JSON.parseObject(text);
            if (type.equals(m.getString("type"))) {
                list.add(m);
            }
        }
        return list;
    }

    private void accept(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "game-socket-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                String text = new String(body, StandardCharsets.UTF_8);
                received.add(text);
                String answer = answer(JSON.parseObject(text));
                if (answer != null) {
                    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                    out.writeInt(bytes.length);
                    out.write(bytes);
                    out.flush();
                }
            }
        } catch (IOException | RuntimeException e) {
            // client gone
        } finally {
            clients.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private String answer(JSONObject m) {
        String uid = orEmpty(m.getString("uid"));
        String app = orEmpty(m.getString("app_id"));
        switch (orEmpty(m.getString("type"))) {
            case "save_user_data":
                userData.put(uid, orEmpty(m.getString("data")));
                return null;
            case "save_data":
                String field = orEmpty(m.getString("field"));
                String data = orEmpty(m.getString("data"));
                fieldData.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).put(field, data);
                configData.computeIfAbsent(app, k -> new ConcurrentHashMap<>()).put(field, data);
                return null;
            case "get_user_data":
                return reply("user_data", userData.getOrDefault(uid, ""));
            case "get_game_config":
                return reply("game_config", configData.getOrDefault(app, new HashMap<>()).getOrDefault(orEmpty(m.getString("key")), ""));
            case "exchange":
                return reply("exchange", exchangeCodes.getOrDefault(orEmpty(m.getString("code")), "{\"code\":404,\"msg\":\"兑换码无效\"}"));
            default:
                return null;
        }
    }

    private static String reply(String type, String data) {
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        o.put("data", data);
        return o.toJSONString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
