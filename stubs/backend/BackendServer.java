// Stand-in for the SDK's back-end server (sign-in, billing, config, notices, event reports), for
// tests and the example. HTTP on 127.0.0.1 at the manifest's AW_API_URL port; the long connection
// runs beside it (GameSocketServer) at AW_SOCKET_ADDRESS. Everything is kept in memory.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.util.xxeta.XXTeaUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {
    public static final int HTTP_PORT = 18080;
    public static final int SOCKET_PORT = 18081;
    public static final String APP_KEY = "aw_local_app_key_2024";
    public static final String DC_ALIAS = "game_local";
    public static final String DC_KEY = "dc_key_local";
    public static final String SYS_ALIAS = "sdk_sys";
    public static final String SYS_KEY = "sys_key_local";

    /** The config's data; tests may change its switches before the SDK asks for it. */
    public final JSONObject config = new JSONObject();
    /** The version answer's data: no update unless update_url is set. */
    public final JSONObject version = new JSONObject();
    public final List<JSONObject> notices = new CopyOnWriteArrayList<>();
    public final JSONObject vipInfo = new JSONObject();
    /** Paths answered once with code 500. */
    public final Set<String> failNext = ConcurrentHashMap.newKeySet();
    /** Every request path, in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final Map<String, JSONObject> accountsByUid = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** ORDER_NO -> order (out_trade_no, amount, site_uid, paid). */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    public final List<JSONObject> eventsV2 = new CopyOnWriteArrayList<>();
    public final List<JSONObject> eventsV3 = new CopyOnWriteArrayList<>();
    public final List<JSONObject> sysEventsV3 = new CopyOnWriteArrayList<>();
    public final GameSocketServer socket = new GameSocketServer();
    public byte[] apk = new byte[0];
    /** How long a data-centre 2.0 event report takes to answer, as on a slow network. */
    public volatile long v2EventDelayMs;
    private HttpServer http;

    public BackendServer() {
        String base = url("");
        config.put("name_auth", JSON.parseObject("{\"name_auth_strategy\":\"1\"}"));
        config.put("switch_data", JSON.parseObject("{\"is_fast_login\":0,\"is_show_login\":0,\"is_bind_visitor\":0}"));
        JSONArray links = new JSONArray();
        for (String key : new String[]{"Agreement", "Privacy", "Children"}) {
            links.add(JSON.parseObject("{\"key\":\"" + key + "\",\"url\":\"" + url("page/" + key.toLowerCase()) + "\"}"));
        }
        config.put("link", links);
        JSONObject dc = new JSONObject();
        dc.put("alias", DC_ALIAS);
        dc.put("key", XXTeaUtil.encryptToBase64String(DC_KEY, APP_KEY));
        dc.put("awsdk_alias", SYS_ALIAS);
        dc.put("awsdk_key", XXTeaUtil.encryptToBase64String(SYS_KEY, APP_KEY));
        dc.put("is_report_to_dc_v2", 1);
        dc.put("is_report_to_dc_v3", 1);
        config.put("dc", dc);
        config.put("arder", JSON.parseObject("{\"no_network_time\":3}"));
        JSONObject domain = new JSONObject();
        domain.put("API_BASE_URL_PHP", base);
        domain.put("PAY_URL", base);
        domain.put("API_BASE_URL_GO", base);
        domain.put("EVENT_URL", url("dc2"));
        domain.put("EVENT_URL_V3", url("dc3/event"));
        config.put("domain", domain);
        config.put("channel_ad", JSON.parseObject("{\"reward\":\"mimo_reward_local\"}"));
        config.put("is_role_report", 1);
        config.put("is_client_ad_report", 1);
        config.put("is_no_network", 0);
        config.put("is_crash_log", 1);
        config.put("update_type", 1);
        config.put("is_privacy_modal", 1);
        vipInfo.put("vip_level", 3);
        vipInfo.put("group", "community_local");
    }

    public static String url(String path) {
        return "http://127.0.0.1:" + HTTP_PORT + "/" + path;
    }

    public BackendServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
        http.createContext("/", this::handle);
        // requests are answered side by side, so a slow one holds up no other
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        try {
            socket.start(SOCKET_PORT);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        return this;
    }

    public void stop() {
        http.stop(0);
        socket.stop();
    }

    public void markPaid(String orderNo) {
        orders.get(orderNo).put("paid", true);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        requests.add(path);
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("dc2/") || path.startsWith("dc3/")) {
                if (path.startsWith("dc2/")) Thread.sleep(v2EventDelayMs);
                boolean ok = takeEvents(path, exchange.getRequestHeaders().getFirst("sign"), new String(body, StandardCharsets.UTF_8));
                send(exchange, ok ? 200 : 401, "text/plain", new byte[0]);
            } else if (path.startsWith("page/")) {
                send(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("img/notice.png")) {
                send(exchange, 200, "image/png", png());
            } else if (path.equals("download/game.apk")) {
                sendApk(exchange);
            } else {
                JSONObject answer = answer(path, form(new String(body, StandardCharsets.UTF_8)));
                send(exchange, 200, "application/json", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | InterruptedException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> p) {
        if (failNext.remove(path)) return result(500, "服务器繁忙", null);
        if (p.containsKey("sign") && !p.get("sign").equals(sign(p))) return result(403, "签名错误", null);
        switch (path) {
            case "sdk/config":
                return result(200, "ok", config);
            case "user/channel_login": {
                String uid = p.get("login_type");
                boolean isNew = !accountsByUid.containsKey(uid);
                JSONObject account = accountsByUid.computeIfAbsent(uid, k -> JSON.parseObject(
                        "{\"account\":\"aw" + (100000 + accountsByUid.size()) + "\",\"age\":20,\"is_adult\":1}"));
                String token = UUID.randomUUID().toString();
                tokens.put(token, account.getString("account"));
                JSONObject data = new JSONObject(account);
                data.put("token", token);
                data.put("new_user", isNew ? 1 : 0);
                return result(200, "ok", data);
            }
            case "version/check":
                return result(200, "ok", version);
            case "order/create": {
                JSONObject order = new JSONObject();
                order.put("ORDER_NO", "SDK" + System.nanoTime());
                order.put("out_trade_no", p.get("out_trade_no"));
                order.put("amount", p.get("amount"));
                order.put("site_uid", p.get("site_uid"));
                order.put("paid", false);
                orders.put(order.getString("ORDER_NO"), order);
                return result(200, "ok", order);
            }
            case "order/query":
                for (JSONObject order : orders.values()) {
                    if (p.get("out_trade_no").equals(order.getString("out_trade_no")) || p.get("out_trade_no").equals(order.getString("ORDER_NO"))) {
                        return result(200, "ok", JSON.parseObject("{\"status\":" + (order.getBooleanValue("paid") ? 1 : 0) + "}"));
                    }
                }
                return result(404, "订单不存在", null);
            case "order/check":
                return result(200, "ok", null);
            case "notice/list":
                return tokens.containsKey(p.get("token")) ? result(200, "ok", notices) : result(401, "请重新登录", null);
            case "community/vip_info":
                return tokens.containsKey(p.get("token")) ? result(200, "ok", vipInfo) : result(401, "请重新登录", null);
            case "user/logout":
                tokens.remove(p.get("token"));
                return result(200, "ok", null);
            case "user/log_off": {
                String account = tokens.remove(p.get("token"));
                if (account == null) return result(401, "请重新登录", null);
                accountsByUid.values().removeIf(a -> account.equals(a.getString("account")));
                return result(200, "ok", null);
            }
            default:
                return result(404, "not found: " + path, null);
        }
    }

    /** Checks the report's sign (base64 of "alias_time_" + md5 of it, the body, "_" and the alias's key) and keeps its events. */
    private boolean takeEvents(String path, String signHeader, String json) {
        String sign = new String(Base64.getDecoder().decode(signHeader), StandardCharsets.UTF_8);
        String prefix = sign.substring(0, sign.lastIndexOf('_') + 1);
        boolean sys = prefix.startsWith(SYS_ALIAS + "_");
        String key = sys ? SYS_KEY : DC_KEY;
        if (!sign.equals(prefix + md5(prefix + json + "_" + key))) return false;
        List<JSONObject> target = sys ? sysEventsV3 : path.startsWith("dc2/") ? eventsV2 : eventsV3;
        for (Object batch : JSON.parseArray(json)) {
            for (Object event : ((JSONObject) batch).getJSONArray("events")) target.add((JSONObject) event);
        }
        return true;
    }

    private String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("sign") || e.getKey().equals("user_id")) continue;
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb + APP_KEY);
    }

    private static JSONObject result(int code, String msg, Object data) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", data);
        return r;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new TreeMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void sendApk(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from > 0) {
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
        }
        send(exchange, from > 0 ? 206 : 200, "application/vnd.android.package-archive",
                java.util.Arrays.copyOfRange(apk, from, apk.length));
    }

    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 20; y++) image.setRGB(x, y, 0x1E88E5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
