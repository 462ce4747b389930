/*
 * Tests the report connection that a started game opens to the back end's socket. Each test begins
 * from startGame, after the static report queue is cleared, and ends with stopGame. The tests
 * cover the install, ad and game reports, with and without their config switches, plus saved user
 * and config data and exchange codes. They also check reconnection, the switch to a backup
 * address, and that nothing reconnects after destroy. arrived waits for socket messages, and
 * reloadConfig changes one config switch and requests the config again.
 */
package com.norrono.unitysdk;

import static com.norrono.unitysdk.SdkTestSupport.LOGIN;
import static com.norrono.unitysdk.SdkTestSupport.await;
import static com.norrono.unitysdk.SdkTestSupport.backend;
import static com.norrono.unitysdk.SdkTestSupport.message;
import static com.norrono.unitysdk.SdkTestSupport.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.SocketAddress;
import com.norrono.unitysdk.base.LifecycleNotifyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import app.socket.AdReportSender;
import app.socket.connection.TcpSocketConnection;
import app.socket.reconnect.SocketReconnector;
import app.ui.helper.SdkConfigLoader;

@RunWith(RobolectricTestRunner.class)
public class LongConnectionTest {

    @Before
    public void start() throws Exception {
        // QUEUE is static and outlives a test. startGame queues the install report on agree, so
        // the queue must be emptied first for the install count to be exact.
        AdReportSender.QUEUE.clear();
        SdkTestSupport.startGame();
    }

    @After
    public void stop() {
        SdkTestSupport.stopGame();
    }

    /**
     * Waits until at least count messages of this type have arrived, then returns all of them,
     * which may be more than count.
     */
    private static List<JSONObject> arrived(String type, int count) {
        await(() -> backend.socket.messages(type).size() >= count);
        return backend.socket.messages(type);
    }

    /** A new config request with one switch changed. */
    private static void reloadConfig(String key, int value) {
        backend.config.put(key, value);
        SdkConfigLoader.requestSdkConfig(false, null);
        await(() -> SdkConfigLoader.configReady);
    }

    @Test
    public void installReportQueuedOnAgreeGoesOutOnceConnected() {
        // agreeing queues it before the config request that opens the connection
        assertEquals(1, arrived("install", 1).size());
        // received keeps the raw text in arrival order, so the install report is the first thing
        // sent on the connection.
        assertTrue(backend.socket.received.get(0).contains("\"type\":\"install\""));
    }

    @Test
    public void adReportOnlyWhenClientAdReportIsOn() {
        plugin.adPeport("{\"Id\":\"ad1\",\"Type\":\"1\",\"Platform\":\"xiaomi\",\"Status\":0,\"Place\":\"shop\"}");
        JSONObject ad = arrived("ad", 1).get(0).getJSONObject("data");
        assertEquals("ad1", ad.getString("ad_id"));
        assertEquals("shop", ad.getString("ad_place"));

        // With is_client_ad_report at 0, the ad2 report is dropped. The game report sent after it
        // is awaited first, so the socket has had time to deliver anything sent before it when the
        // ad count is checked.
        reloadConfig("is_client_ad_report", 0);
        plugin.adPeport("{\"Id\":\"ad2\",\"Type\":\"1\",\"Platform\":\"xiaomi\",\"Status\":0,\"Place\":\"shop\"}");
        plugin.gameReport("{\"reportType\":\"after\"}");
        arrived("game", 1);
        assertEquals(1, backend.socket.messages("ad").size());
    }

    @Test
    public void gameReportKeepsTheRoleOnlyWhenRoleReportIsOn() {
        String report = "{\"reportType\":\"level\",\"level\":5,\"serverId\":\"s1\",\"roleId\":\"r1\"}";
        plugin.gameReport(report);
        JSONObject on = arrived("game", 1).get(0).getJSONObject("data");
        assertEquals("level", on.getString("reportType"));
        assertEquals("s1", on.getString("serverId"));
        assertEquals("r1", on.getString("roleId"));

        // With is_role_report at 0, the report still arrives and keeps its level, but serverId and
        // roleId become empty strings.
        reloadConfig("is_role_report", 0);
        plugin.gameReport(report);
        JSONObject off = arrived("game", 2).get(1).getJSONObject("data");
        assertEquals(5, (int) off.getInteger("level"));
        assertEquals("", off.getString("serverId"));
        assertEquals("", off.getString("roleId"));
    }

    @Test
    public void savedUserGameDataComesBack() {
        // A login is done first so the user's game data has a logged-in user to belong to.
        plugin.startLogin(LOGIN);
        message(LOGIN);
        String[] got = new String[1];
        AwSDK.getInstance().saveUserGameData("{\"stage\":7}");
        AwSDK.getInstance().getUserGameData(s -> got[0] = s);
        await(() -> got[0] != null);
        assertEquals("{\"stage\":7}", got[0]);
    }

    @Test
    public void savedGameConfigDataComesBack() {
        String[] got = new String[1];
        AwSDK.getInstance().saveGameConfigData("season", "spring");
        AwSDK.getInstance().getGameConfigData("season", s -> got[0] = s);
        await(() -> got[0] != null);
        assertEquals("spring", got[0]);
    }

    @Test
    public void exchangeCodeResultReachesUnity() {
        plugin.exchangeGameProp("VIP666", "", 9);
        // A known code returns exactly the back end's stored response for it. An unknown code
        // answers JSON whose code is 404.
        assertEquals(backend.socket.exchangeCodes.get("VIP666"), message(9));
        plugin.exchangeGameProp("NOPE", "", 9);
        assertEquals(404, (int) JSONObject.parseObject(message(9)).getInteger("code"));
    }

    /** Drops the client and lets the 10 s retry delay pass on the SDK's clock. */
    private static void dropAndReconnect(SocketReconnector r) {
        // Waiting for retryCount to change shows the reconnector saw the drop. Each poll then
        // moves the SDK's clock 11 s, past the 10 s delay, until exactly one client is connected
        // again.
        int before = r.retryCount;
        backend.socket.dropClients();
        await(() -> r.retryCount != before);
        await(() -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
            return AdReportSender.connected && backend.socket.clientCount() == 1;
        });
    }

    @Test
    public void reconnectsSwitchesToBackupAndStopsAfterDestroy() throws Exception {
        TcpSocketConnection c = AdReportSender.connection;
        await(() -> AdReportSender.connected && backend.socket.clientCount() == 1);
        // The backup uses the same port with another host string, so the switch shows up in getIp.
        c.address.setBackupAddress(new SocketAddress("localhost", c.address.getPort()));
        // Ten drops in a row all reconnect to the primary 127.0.0.1.
        for (int i = 0; i < 10; i++) {
            dropAndReconnect(c.reconnector);
            assertEquals("127.0.0.1", c.address.getIp());
        }
        dropAndReconnect(c.reconnector);
        // the 11th closure moved to the backup, and that address works
        assertEquals("localhost", c.address.getIp());
        plugin.gameReport("{}");
        arrived("game", 1);

        // After onDestroy the connection is released. Moving the clock 30 s and sleeping briefly
        // gives any pending retry a chance to run, and none reconnects.
        LifecycleNotifyManager.getInstance().onDestroy(SdkTestSupport.activity);
        assertNull(AdReportSender.connection);
        await(() -> backend.socket.clientCount() == 0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        Thread.sleep(300);
        assertFalse(c.isConnected());
        assertEquals(0, backend.socket.clientCount());
    }
}
