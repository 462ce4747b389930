package com.norrono.unitysdk;

import static com.norrono.unitysdk.SdkTestSupport.LOGIN;
import static com.norrono.unitysdk.SdkTestSupport.LOGOUT;
import static com.norrono.unitysdk.SdkTestSupport.PAY;
import static com.norrono.unitysdk.SdkTestSupport.activity;
import static com.norrono.unitysdk.SdkTestSupport.assertMessage;
import static com.norrono.unitysdk.SdkTestSupport.await;
import static com.norrono.unitysdk.SdkTestSupport.backend;
import static com.norrono.unitysdk.SdkTestSupport.click;
import static com.norrono.unitysdk.SdkTestSupport.message;
import static com.norrono.unitysdk.SdkTestSupport.plugin;
import static com.norrono.unitysdk.SdkTestSupport.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.callback.GameIndentListener;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.tencent.mmkv.MMKV;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import app.ui.dialog2.DeleteAccountTipDialog;
import app.ui.dialog2.FirstStartDialogHelper;
import app.ui.helper.EventV2Store;
import app.ui.helper.EventV3Store;
import app.widget.CustomDialog;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountPayTest {
    private static final String ORDER = "{\"orderNum\":\"g1\",\"price\":\"6\",\"name\":\"gems\",\"goodsId\":\"p6\","
            + "\"notifyUrl\":\"http://game/notify\",\"serverId\":\"s1\",\"roleId\":\"r9\"}";

    @Before
    public void start() throws Exception {
        // ClickUtils keeps the last pay's time in a static; the paused clock starts again at each test
        Field last = ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        MiCommplatform.getInstance().nextPayCode = MiCommplatform.PAY_CANCEL;
        SdkTestSupport.startGame();
    }

    @After
    public void stop() {
        AwSDK.mPayFinishListener = null;
        SdkTestSupport.stopGame();
    }

    private static void login() {
        plugin.startLogin(LOGIN);
        message(LOGIN);
    }

    private static void pastFastClick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
    }

    @Test
    public void payNeedsLoginAndAnswersUnityAfterTheFinishListener() {
        List<Boolean> finishedFirst = new ArrayList<>();
        AwSDK.getInstance().setPayFinishListener(
                () -> finishedFirst.add(UnityPlayer.sent.stream().noneMatch(m -> m.startsWith(PAY + "|"))));
        plugin.pay(ORDER);
        await(() -> ResourceUtil.getString("aw_no_login").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.orders.isEmpty());

        login();
        pastFastClick();
        MiCommplatform.getInstance().nextPayCode = 0;
        plugin.pay(ORDER);
        assertMessage(PAY, "1");
        String orderNo = MiCommplatform.getInstance().lastBuyInfo.getCpOrderId();
        assertTrue(MMKV.defaultMMKV().decodeString(MMKVUtils.PAY_INDENT).contains(orderNo));

        plugin.pay(ORDER.replace("g1", "g2")); // within a second of the last pay: dropped
        pastFastClick();
        plugin.pay(ORDER.replace("g1", "g3"));
        assertMessage(PAY, "0");
        assertEquals(Set.of("g1", "g3"), backend.orders.values().stream()
                .map(o -> o.getString("out_trade_no")).collect(Collectors.toSet()));
        assertEquals(List.of(true, true), finishedFirst);
    }

    @Test
    public void queryGameIndentFollowsTheServerOrder() {
        backend.orders.put("SDK1", JSON.parseObject("{\"ORDER_NO\":\"SDK1\",\"out_trade_no\":\"g1\",\"paid\":false}"));
        List<Integer> results = new ArrayList<>();
        GameIndentListener listener = results::add;
        AwSDK.getInstance().queryGameIndent("g1", listener);
        await(() -> results.size() == 1);
        backend.markPaid("SDK1");
        AwSDK.getInstance().queryGameIndent("g1", listener);
        await(() -> results.size() == 2);
        backend.failNext.add("order/query");
        AwSDK.getInstance().queryGameIndent("g1", listener);
        await(() -> results.size() == 3);
        assertEquals(List.of(2, 1, 0), results);

        login();
        boolean[] checked = {false};
        AwSDK.getInstance().indentCheck("6", () -> checked[0] = true);
        await(() -> checked[0]);
    }

    @Test
    public void logoutSwitchAccountAndAccountDeleteReachUnity() {
        login();
        plugin.logout();
        assertMessage(LOGOUT, "1");
        plugin.switchAccount();
        click(shownDialog(), activity, "tv_confirm");
        assertMessage(LOGOUT, "1");

        login();
        int accounts = backend.accountsByUid.size();
        plugin.accountDelete();
        Dialog tip = shownDialog();
        assertEquals(DeleteAccountTipDialog.class.getName(), ((CustomDialog) tip).className);
        click(tip, activity, "tv_next");
        Dialog confirm = shownDialog();
        plugin.accountDelete();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(confirm, ShadowDialog.getLatestDialog());
        click(confirm, activity, "tv_delete");
        assertMessage(LOGOUT, "5");
        assertEquals(accounts - 1, backend.accountsByUid.size());
    }

    @Test
    public void communityVipInfoReachesUnity() {
        login();
        plugin.getCommunityVipInfo(9);
        assertEquals(backend.vipInfo, JSON.parseObject(message(9)));
    }

    @Test
    public void agreementPagesLoadTheConfigLinks() {
        String agreement = BackendServer.url("page/agreement"), children = BackendServer.url("page/children"),
                privacy = BackendServer.url("page/privacy");
        assertEquals(agreement, page(() -> plugin.showAgreementDialogPop("AGREEMENT")));
        assertEquals(children, page(() -> plugin.showWebViewDialog("CHILDREN")));
        assertEquals(privacy, page(() -> plugin.showWebViewDialog("PRIVACY")));
        Dialog last = ShadowDialog.getLatestDialog();
        plugin.showAgreementDialogPop("privacy");
        plugin.showWebViewDialog("");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(last, ShadowDialog.getLatestDialog());

        // on a new install the links are still empty (aw_url_empty) until the config arrives, so
        // they are tapped on a second showing of the first-start dialog
        TextView hint = opened(() -> FirstStartDialogHelper.show(activity)).findViewById(ResourceUtil.getId(activity, "tv_hint"));
        Spanned text = (Spanned) hint.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
        List<String> pages = new ArrayList<>();
        for (ClickableSpan span : spans) pages.add(page(() -> span.onClick(hint)));
        assertEquals(List.of(children, agreement, privacy), pages);
    }

    private static String page(Runnable open) {
        WebView webView = opened(open).findViewById(ResourceUtil.getId(activity, "webView"));
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static Dialog opened(Runnable open) {
        Dialog before = ShadowDialog.getLatestDialog();
        open.run();
        await(() -> ShadowDialog.getLatestDialog() != before);
        return shownDialog();
    }

    @Test
    public void recordedEventsReachBothDataCentresAndAreRemoved() {
        login();
        List<String> both = List.of("app_show_agreement_privacy", "sys.idcard");
        await(() -> names(backend.eventsV2).containsAll(both) && names(backend.eventsV3).containsAll(both)
                && names(backend.sysEventsV3).contains("sys.idcard"));
        await(() -> EventV2Store.loadEvents().isEmpty() && EventV3Store.loadEvents().isEmpty());

        // an upload slower than the 3 s report period is sent once
        backend.v2EventDelayMs = 3500;
        backend.requests.clear();
        MMKVUtils.saveEventData("app_update_start");
        await(() -> EventV2Store.loadEvents().isEmpty() && names(backend.eventsV2).contains("app_update_start"));
        assertEquals(1, backend.requests.stream().filter("dc2/api/v1/event"::equals).count());
    }

    private static List<String> names(List<JSONObject> events) {
        return events.stream().map(e -> e.getString("event")).collect(Collectors.toList());
    }
}
