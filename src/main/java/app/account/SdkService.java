/*
 * Wraps the SDK's server calls as static methods: periodic upload of stored analytics events to
 * two report endpoints, a version check, payment order creation and status query, an order check,
 * notices, logout, community VIP info and account deletion. Event upload runs on a scheduled
 * executor: startReportScheduler installs a task that calls reportPendingEvents, which loads
 * events from EventV2Store and EventV3Store, posts them, and marks them reported only on a "200"
 * reply. The version, payment, order query and order check requests sign their key-sorted
 * parameters with an MD5 over the joined string plus the app key, then add the sign. Every request
 * goes through ApiClient with the shared ObservableThreads transformers and an HttpCallback.
 * Static flags hold process-wide state: initialized guards init, and the two first-report flags
 * limit success logging.
 */
package app.account;

import androidx.annotation.NonNull;

import app.account.rx.ObservableThreads;
import app.net.HttpCallback;
import app.ui.dialog2.BannerNoticeDialog;
import app.ui.dialog2.RegainVersionDialog;
import app.ui.dialog2.VersionUpdateDialog;
import app.ui.helper.EventV2Store;
import app.ui.helper.EventV3Store;
import app.ui.helper.LoginGuard;
import app.ui.helper.NetworkWatcher;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.CommunityVipInfo;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.EventV3Data;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.callback.IndentCheckListener;
import com.beldano.sdk.net.frame.NetError;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.Base64Util;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.beldano.sdk.util.xxeta.XXTeaUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * SDK 网络请求管理
 * 负责事件上报、版本检查、支付、公告、登出等
 */
public class SdkService {

    /**
     * Set by the first init call, so later calls return before starting the network watcher a
     * second time.
     */
    public static boolean initialized = false;

    /**
     * Cleared after the first successful v2 upload, so the v2 success line is logged once.
     */
    public static boolean firstDcV2Report = true;
    /**
     * Cleared only when a sys-event upload also returns "200"; until then each successful main v3
     * upload logs its success line.
     */
    public static boolean firstDcV3Report = true;

    /**
     * 初始化，仅执行一次
     */
    public static void init() {
        if (initialized) return;
        initialized = true;
        NetworkWatcher.startNetworkWatch();
    }

    /**
     * Handle to the current upload task, kept so that a new configuration can cancel the previous
     * schedule.
     */
    public static ScheduledFuture<?> reportTask;

    public static void startReportScheduler(SdkConfigBean.DataBean sdkConfig) {
        // 每三秒上报一次；新配置替换之前的上报任务，同一批事件不会被两个任务重复上报
        if (reportTask != null) {
            // Passing false lets a run already in progress finish its HTTP post; only future runs
            // are stopped.
            reportTask.cancel(false);
        }
        // The lambda captures this sdkConfig, so each run uses the config given at scheduling
        // time. The initial delay of 0 makes the first upload happen at once. Under the
        // ScheduledExecutorService contract, an exception thrown from a run ends the schedule.
        reportTask = AppExecutors.getInstance().scheduledExecutor()
                .scheduleWithFixedDelay(() -> reportPendingEvents(sdkConfig), 0, 3, TimeUnit.SECONDS);
    }

    /**
     * Example: with a v2 URL set, dc present, is_report_to_dc_v2 = 1 and is_report_to_dc_v3 = 0,
     * this returns false, and reportEventsV3 then stops at its own flag check.
     */
    public static boolean isReportDisabled(SdkConfigBean.DataBean sdkConfig) {
        if (Kits.Empty.check(ApiClient.v2ReportUrl) && Kits.Empty.check(ApiClient.v3ReportUrl)) return true;
        if (sdkConfig == null || sdkConfig.dc == null) return true;
        return sdkConfig.dc.is_report_to_dc_v2 == 0 && sdkConfig.dc.is_report_to_dc_v3 == 0;
    }

    public static void reportPendingEvents(SdkConfigBean.DataBean sdkConfig) {
        // isReportDisabled also rejects a null config or a null dc, which is why sdkConfig.dc is
        // read below without a check.
        if (isReportDisabled(sdkConfig)) return;
        List<EventData> list = EventV2Store.loadEvents();
        List<EventV3Data> v3List = EventV3Store.loadEvents();
        List<EventV3Data> sysList = EventV3Store.loadSysEvents();
        // Returns only when both the v2 and v3 lists are empty. A non-empty sysList on its own
        // sends nothing, because sys events go out only after a main v3 upload succeeds.
        if(Kits.Empty.check(list) && Kits.Empty.check(v3List)) return;
        SdkConfigBean.DataBean.DCBean dcBean = sdkConfig.dc;
        // 在定时线程上直接上报：上报结束后才计下一个 3 秒，上报途中不会再次读取并上报同一批事件
        reportEventsV2(dcBean, list);
        reportEventsV3(dcBean, v3List,sysList);
    }
    /**
     * Posts the whole v2 list as one JSON body to the v2 base URL with "/api/v1/event" appended,
     * together with a signed token.
     */
    public static void reportEventsV2(SdkConfigBean.DataBean.DCBean dcBean, List<EventData> list) {
        if (dcBean.is_report_to_dc_v2 == 0) return;
        if (Kits.Empty.check(ApiClient.v2ReportUrl)) return;
        if (Kits.Empty.check(list)) return;
        // If every entry has empty events, nothing is sent and nothing is marked, so the same
        // entries are loaded again on the next run.
        boolean hasEvents = false;
        for(EventData eventData : list){
            if(!Kits.Empty.check(eventData.events)){
                hasEvents = true;
                break;
            }
        }
        if (!hasEvents) return;
        // The whole list is serialized, including entries whose events are empty.
        String json = FastJsonUtils.toJson(list);
        if(Kits.Empty.check(json)){
            LogTool.e("json is null!");
            return;
        }
        LogTool.v("aw_event","数据中心2.0开始上报数据：" + json);
        // Alias, Unix seconds and a trailing underscore; for example, alias "g1" at 12345678 ms
        // gives "g1_12345_".
        String prefix = dcBean.alias + "_" + System.currentTimeMillis() / 1000 + "_";
        // The dc key is stored as Base64 of XXTEA ciphertext and is decrypted with the app key. It
        // is used only inside the hash and is not sent.
        String key = XXTeaUtil.decryptBase64StringToString(dcBean.key, Constants.APP_KEY);
        // The digest covers the prefix, the exact JSON body and the key, so a change to the body
        // or the second changes the signature.
        String md5 = MD5Util.md5Encode(prefix + json + "_" + key);
        // The second argument is the Base64 of the prefix followed by the digest, such as
        // "g1_12345_" plus the MD5 string.
        String code = HttpUtil.sendPost(ApiClient.v2ReportUrl + "/api/v1/event", Base64Util.encode(prefix + md5), json);
        LogTool.v("aw_event","数据中心2.0上报请求返回码code:" + code);
        // Any code other than "200" leaves the events stored, so the next run posts the same batch
        // again.
        if (code.equals("200")) {
            if (firstDcV2Report) {
                LogTool.w("数据中心2.0上报成功");
                firstDcV2Report = false;
            }
            // markReported receives the same list instance that was serialized and sent.
            EventV2Store.markReported(list);
        }
    }

    /**
     * Uses the same signing scheme as v2 but posts to the v3 URL with no path added. After the
     * main batch succeeds, it also sends sysList, signed with the separate awsdk alias and key.
     */
    public static void reportEventsV3(SdkConfigBean.DataBean.DCBean dcBean, List<EventV3Data> list,List<EventV3Data> sysList) {
        if (dcBean.is_report_to_dc_v3 == 0) return;
        if (Kits.Empty.check(ApiClient.v3ReportUrl)) return;
        // An empty main list also skips the sys upload, since that upload sits inside the success
        // branch.
        if (Kits.Empty.check(list)) return;
        boolean hasEvents = false;
        for(EventV3Data eventData : list){
            if(!Kits.Empty.check(eventData.events)){
                hasEvents = true;
                break;
            }
        }
        if (!hasEvents) return;
        String json = FastJsonUtils.toJson(list);
        if(Kits.Empty.check(json)){
            LogTool.e("json is null!");
            return;
        }
        LogTool.v("aw_event_v3","数据中心3.0开始上报数据：" + json);
        String prefix = dcBean.alias + "_" + System.currentTimeMillis() / 1000 + "_";
        String key = XXTeaUtil.decryptBase64StringToString(dcBean.key, Constants.APP_KEY);
        String md5 = MD5Util.md5Encode(prefix + json + "_" + key);
        String code = HttpUtil.sendPost(ApiClient.v3ReportUrl, Base64Util.encode(prefix + md5), json);
        LogTool.v("aw_event_v3","数据中心3.0上报请求返回码code:" + code);
        if (code.equals("200")) {
            if (firstDcV3Report) {
                LogTool.w("aw_event_v3","数据中心3.0上报成功");
            }

            // The sys upload runs only after the main post returns "200".
            if(!Kits.Empty.check(sysList)) {
                String sysJson = FastJsonUtils.toJson(sysList);
                boolean hasSysEvents = false;
                for(EventV3Data eventV3Data : sysList){
                    if(!Kits.Empty.check(eventV3Data.events)){
                        hasSysEvents = true;
                        break;
                    }
                }
                if(hasSysEvents) {
                    LogTool.v("aw_event_v3", "数据中心3.0开始上报SYS数据：" + sysJson);
                    // The sys prefix takes a fresh timestamp, so it can differ from the main
                    // prefix by a second.
                    String sysPrefix = dcBean.awsdk_alias + "_" + System.currentTimeMillis() / 1000 + "_";
                    // The awsdk key is decrypted with the app key in the same way as dc.key.
                    String sysKey = XXTeaUtil.decryptBase64StringToString(dcBean.awsdk_key, Constants.APP_KEY);
                    String sysMd5 = MD5Util.md5Encode(sysPrefix + sysJson + "_" + sysKey);
                    String sysCode = HttpUtil.sendPost(ApiClient.v3ReportUrl, Base64Util.encode(sysPrefix + sysMd5), sysJson);
                    if (sysCode.equals("200")) {
                        if (firstDcV3Report) {
                            firstDcV3Report = false;
                            LogTool.w("aw_event_v3","数据中心3.0上报awsdk sys事件成功");
                        }
                    }
                }
            }

            // The main list is marked whatever the result of the sys post was.
            EventV3Store.markReported(list);
        }
    }

    // ==================== 版本检查 ====================

    public static void checkVersion() {
        // With no stored user, only the login prompt is shown and no request is made.
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            LoginGuard.requireLogin();
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("app_id", Constants.APP_ID);
        map.put("channel_id", ChannelManage.channelId);
        map.put("version_code", Kits.Package.getVersionCode() + "");
        map.put("sdk_ver", "312");
        map.put("package_name", DeviceUtil.getPackageName());

        // The sorted keys are app_id, channel_id, package_name, sdk_ver and version_code. user_id
        // is added after signing, so the sign does not cover it.
        Map<String, String> sortMap = Kits.sortMapByKey(map);
        String param = HttpUtil.getParamStr(sortMap);
        // The app key is appended to the joined parameter string before hashing.
        String sign = MD5Util.md5Encode(param + Constants.APP_KEY);
        map.put("sign", sign);
        map.put("user_id", userInfo.account);

        ApiClient.versionApi().checkVersion(map)
                .compose(ObservableThreads.schedulers())
                .compose(ObservableThreads.transformer())
                .subscribe(new HttpCallback<CheckVersionBean>() {
                    @Override
                    public void onNext(CheckVersionBean result) {
                        super.onNext(result);
                        if (result != null && result.data != null) {
                            CheckVersionBean.DataBean data = result.data;
                            // An empty update_url means there is no update, and the banner notice
                            // flow is allowed to proceed.
                            if (Kits.Empty.check(data.update_url)) {
                                BannerNoticeDialog.markServerReady();
                                return;
                            }
                            // Only update_type 1 or 2 opens the update dialog; for example, type 0
                            // with a URL just marks the server ready. The update path does not
                            // call markServerReady here.
                            if (data.update_type != 1 && data.update_type != 2) {
                                BannerNoticeDialog.markServerReady();
                            } else {
                                VersionUpdateDialog.launch(data);
                            }
                        } else {
                            BannerNoticeDialog.markServerReady();
                        }
                    }

                    @Override
                    public void onFail(NetError error) {
                        super.onFail(error);
                        // An error of type 401 ends here silently; any other failure shows the
                        // version check dialog.
                        if (error.getType() == 401) return;
                        new RegainVersionDialog().showVersionCheckDialog();
                    }
                });
    }

    // ==================== 支付 ====================

    public static void pay(String payChannel, @NonNull PayData payData, @NonNull HttpCallback<PayResultBean> listener) {
        // The progress dialog is shown before any parameter is built.
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);

        Map<String, String> map = new HashMap<>();
        map.put("app_id", Constants.APP_ID);
        // payChannel must be non-null. The channel field is added, and so signed, only for the
        // "xiaomi" channel.
        if (payChannel.equals("xiaomi")) {
            map.put("channel", "771");
        }
        // The time in milliseconds is part of the signed set, so two calls with the same order
        // data give different signs.
        map.put("time", String.valueOf(System.currentTimeMillis()));
        map.put("amount", payData.amount);
        map.put("amount_unit", payData.amount_unit);
        map.put("ext", payData.ext);
        map.put("item_id", payData.goodsId);
        map.put("item_name", payData.goodsName);
        map.put("notify_url", payData.notify_url);
        map.put("out_trade_no", payData.orderNum);
        map.put("site_uid", payData.site_uid);
        map.put("channel_id", ChannelManage.channelId);
        map.put("app_ver", Kits.Package.getVersionName());
        map.put("sdk_ver", "3.1.2");

        // The 13 fields, or 14 when channel is present, are sorted by key and signed; sign itself
        // is added afterwards.
        Map<String, String> sortMap = Kits.sortMapByKey(map);
        String param = HttpUtil.getParamStr(sortMap);
        String sign = MD5Util.md5Encode(param + Constants.APP_KEY);
        map.put("sign", sign);

        ApiClient.orderApi().getPayResult(map)
                .compose(ObservableThreads.schedulers())
                .compose(ObservableThreads.transformer())
                .subscribe(new HttpCallback<PayResultBean>() {
                    @Override
                    public void onNext(PayResultBean resultBean) {
                        super.onNext(resultBean);
                        // A result with null data is reported as a pay failure through the
                        // notifier and a toast, and the caller's listener is not called.
                        PayResultBean.DataBean data = resultBean.data;
                        if (data == null) {
                            AwSDKNotifier.payFailListener(payData.orderNum, "", "xiaomi", "支付接口返回数据为空");
                            ToastUtil.toast("支付接口返回数据为空");
                            return;
                        }
                        // The listener only ever gets onNext from here; failures reach the game
                        // through AwSDKNotifier instead.
                        listener.onNext(resultBean);
                    }

                    @Override
                    public void onFail(NetError error) {
                        super.onFail(error);
                        // A network or server failure is reported with the order number through
                        // the notifier.
                        AwSDKNotifier.payFailListener(payData.orderNum, "", "xiaomi", "支付接口返回数据为空");
                    }
                });
    }

    /**
     * 查询订单状态
     */
    public static void queryOrderStatus(@NonNull String gameOrderNum,
                                        @NonNull HttpCallback<IndentStatusBean> listener) {
        // Signs app_id, out_trade_no and time. The caller's listener is subscribed directly, so it
        // receives both results and failures.
        Map<String, String> map = new HashMap<>();
        map.put("app_id", Constants.APP_ID);
        map.put("out_trade_no", gameOrderNum);
        map.put("time", String.valueOf(System.currentTimeMillis()));
        Map<String, String> sortMap = Kits.sortMapByKey(map);
        String param = HttpUtil.getParamStr(sortMap);
        String sign = MD5Util.md5Encode(param + Constants.APP_KEY);
        map.put("sign", sign);

        ApiClient.orderApi().queryGameIndent(map)
                .compose(ObservableThreads.schedulers())
                .compose(ObservableThreads.transformer())
                .subscribe(listener);
    }

    // ==================== 订单检查 ====================

    /**
     * 订单检查
     */
    public static void checkIndent(String amount, @NonNull IndentCheckListener listener) {
        // Without a stored user, a toast and the login prompt are shown and the listener is not
        // called.
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            ToastUtil.toast("未登录");
            LoginGuard.requireLogin();
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("app_id", Constants.APP_ID);
        // site_uid carries the stored account value.
        map.put("site_uid", userInfo.account);
        map.put("amount", amount);
        map.put("time", String.valueOf(System.currentTimeMillis()));

        String param = HttpUtil.getParamStr(Kits.sortMapByKey(map));
        String sign = MD5Util.md5Encode(param + Constants.APP_KEY);
        map.put("sign", sign);

        // The dialog is shown only after the login check and signing, so a missing login never
        // shows it.
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        ApiClient.orderApi().indentCheck(map)
                .compose(ObservableThreads.schedulers())
                .compose(ObservableThreads.transformer())
                .subscribe(new HttpCallback<BaseHttpResult>() {
                    @Override
                    public void onNext(BaseHttpResult result) {
                        super.onNext(result);
                        // The listener's only call is onSuccess, made for each result delivered to
                        // onNext.
                        listener.onSuccess();
                    }

                    @Override
                    public void onFail(NetError error) {
                        super.onFail(error);

                    }
                });
    }

    // ==================== 公告通知 ====================

    /**
     * 检查并获取公告通知
     */
    public static void fetchNotice() {
        // The flag is set before the request, so repeated calls while a fetch is in flight, or
        // after it, return here.
        if (BannerNoticeDialog.noticeLoaded) return;
        BannerNoticeDialog.noticeLoaded = true;

        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        if (userInfo == null) {
            BannerNoticeDialog.noticeLoaded = false;// 登录后再拉取
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            LoginGuard.requireLogin();
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("token", userInfo.token);
        ApiClient.sdkApi().getNotice(map)
                .compose(ObservableThreads.schedulers())
                .compose(ObservableThreads.transformer())
                .subscribe(new HttpCallback<NoticeBean>() {
                    @Override
                    public void onNext(NoticeBean result) {
                        super.onNext(result);
                        // Empty data leaves the previous notice list in place and shows nothing,
                        // while noticeLoaded stays true.
                        if (result != null && !Kits.Empty.check(result.data)) {
                            BannerNoticeDialog.noticeList = result.data;
                            BannerNoticeDialog.noticeIndex = 0;
                            // The index is reset before showing, so display always starts at the
                            // first notice of the new list.
                            BannerNoticeDialog.showNotice(0);
                        }
                    }

                    @Override
                    public void onFail(NetError error) {
                        // noticeLoaded is not reset here, so later fetchNotice calls return early
                        // after a failed fetch.
                        handleError(error, false);
                    }
                });
    }

    // ==================== 登出 ====================


    /**
     * 登出
     */
    public static void logout() {
        // The server logout is sent only when a token is stored.
        String token = MMKVUtils.getToken();
        if (!Kits.Empty.check(token)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("token", token);
            ApiClient.sdkApi().logout(map)
                    .compose(ObservableThreads.schedulers())
                    .compose(ObservableThreads.transformer())
                    .subscribe(new HttpCallback<BaseHttpResult>() {
                        @Override
                        public void onNext(BaseHttpResult baseHttpResult) {
                            super.onNext(baseHttpResult);
                        }

                        @Override
                        public void onFail(NetError error) {
                            handleError(error, false);
                        }
                    });
        }

        // The local kick-out runs at once without waiting for the server reply, so logout proceeds
        // even offline or with no token.
        LoginGuard.kickOut(1);
    }

    /**
     * The stored token is sent as it is, and the data part of the reply is passed to the notifier
     * as JSON; a null reply or null data notifies nothing.
     */
    public static void fetchCommunityVipInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", MMKVUtils.getToken());
        map.put("sdk_version", "3.1.2");
        map.put("app_version", Kits.Package.getVersionName());
        map.put("package_name", DeviceUtil.getPackageName());
        map.put("channel_id", ChannelManage.channelId);
        map.put("os", "android");
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        ApiClient.sdkApi().getCommunityVipInfo(map)
                .compose(ObservableThreads.schedulers())
                .compose(ObservableThreads.transformer())
                .subscribe(new HttpCallback<CommunityVipInfo>() {
                    @Override
                    public void onNext(CommunityVipInfo communityVipInfo) {
                        super.onNext(communityVipInfo);
                        if(communityVipInfo != null && communityVipInfo.data != null){
                            String json = FastJsonUtils.toJson(communityVipInfo.data);
                            AwSDKNotifier.notifyCommunityVipInfo(json);
                        }
                    }

                    @Override
                    public void onFail(NetError error) {
                        handleError(error, false);
                    }
                });
    }

    /**
     * The local kick-out with code 5 happens only after the server accepts the request; on failure
     * the local session remains.
     */
    public static void accountLogOff() {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", MMKVUtils.getToken());
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        ApiClient.sdkApi().accountLogOff(map)
                .compose(ObservableThreads.schedulers())
                .compose(ObservableThreads.transformer())
                .subscribe(new HttpCallback<BaseHttpResult>() {
                    @Override
                    public void onNext(BaseHttpResult baseHttpResult) {
                        super.onNext(baseHttpResult);
                        LoginGuard.kickOut(5);
                    }

                    @Override
                    public void onFail(NetError error) {
                        handleError(error, false);
                    }
                });
    }
}
