/*
 * Fetches the SDK's remote configuration with a signed request, validates it, and copies its
 * values into static fields across the SDK. requestSdkConfig sends the request and, on valid data,
 * calls the listener, applies the data, then saves it to MMKV. On failure it falls back to the
 * last saved config or shows a retry dialog. applySdkConfig sets the URLs, domains, switches and
 * thresholds read by LoginHelper, NetworkWatcher and ApiClient, and marks configReady last.
 */
package app.ui.helper;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import app.net.HttpCallback;
import app.account.ApiClient;
import app.account.SdkService;
import app.account.rx.ObservableThreads;
import app.ui.dialog2.RegainConfigDialog;
import app.ui.dialog2.VersionUpdateDialog;
import app.socket.AdReportSender;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.net.frame.NetError;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.PermissionsUtil;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 动态配置加载器
 * <p>
 * 负责向服务端请求最新的 SDK 配置（包括链接地址、域名列表、开关等），
 * 并将配置持久化到 MMKV，供后续 SDK 业务流程使用。
 */
public class SdkConfigLoader {

    /** 标识 SDK 配置是否已应用 */
    public static volatile boolean configReady = false;

    /** 是否开启角色上报 */
    public static volatile boolean isRoleReport;
    /** 是否开启客户端广告上报 */
    public static volatile boolean isClientAdReport;
    /** 是否开启无网络状态检测 */
    public static volatile boolean isNoNetwork;
    /** 是否开启崩溃日志 */
    public static volatile boolean isCrashLog;

    /**
     * 请求 SDK 配置
     *
     * @param isShowProgress 是否显示进度框及 Toast 提示
     * @param listener       配置请求成功且有效时的回调
     */
    public static void requestSdkConfig(boolean isShowProgress, HttpCallback<SdkConfigBean> listener) {
        Activity mActivity = AwSDK.mActivity;

        // No request is made when the current activity is destroyed, and the listener is then
        // never called.
        if (ContextUtil.isDestroy(mActivity)) {
            return;
        }
        ConfigReset.reset();

        HashMap<String, String> map = new HashMap<>();
        String time = String.valueOf(System.currentTimeMillis());
        map.put("app_id", Constants.APP_ID);
        map.put("channel_id", ChannelManage.channelId);
        map.put("time", time);

        boolean emulator = EmulatorDetectUtil.isEmulator(mActivity);
        // is_simulator is sent as the string "true" or "false" and is part of the signed input.
        map.put("is_simulator", "" + emulator);
        map.put("os", "android");
        map.put("sdk_version", "3.1.2");
        map.put("package_name", DeviceUtil.getPackageName());

        Log.d(LogTool.TAG_PUBLIC, emulator ? "是模拟器" : "不是模拟器");

        // Signing works as in login: the key-sorted query string plus APP_KEY is hashed with MD5,
        // and sign is added afterwards, so it is excluded from its own input.
        Map<String, String> mapStr = Kits.sortMapByKey(map);
        String query = HttpUtil.getParamStr(mapStr);
        String sign = MD5Util.md5Encode(query + Constants.APP_KEY);
        map.put("sign", sign);

        if (isShowProgress) {
            ProgressDialogUtil.getInstance().show(mActivity, ResourceUtil.getString("aw_get_game_config"));
        }

        ApiClient.configService().getSdkConfig(map)
                .compose(ObservableThreads.schedulers())
                .compose(ObservableThreads.transformer())
                .subscribe(new HttpCallback<SdkConfigBean>() {
                    @Override
                    public void onNext(SdkConfigBean sdkConfigBean) {
                        super.onNext(sdkConfigBean);
                        SdkConfigBean.DataBean data = sdkConfigBean.data;
                        // The config is invalid when data, name_auth or its strategy is empty. In
                        // that case the listener is skipped, nothing is applied or cached, and the
                        // retry dialog appears.
                        if (data == null || Kits.Empty.check(data.name_auth) || Kits.Empty.check(data.name_auth.name_auth_strategy)) {
                            ToastUtil.toast(ResourceUtil.getString("aw_game_config_empty_hint"));
                            RegainConfigDialog.showRegainConfigDialog();
                            return;
                        }

                        // The listener runs before applySdkConfig, so the static values it sets
                        // are not yet updated when the listener sees the response.
                        if (listener != null) {
                            listener.onNext(sdkConfigBean);
                        }
                        if (isShowProgress) {
                            ToastUtil.toast(ResourceUtil.getString("aw_game_config_success"));
                        }

                        AdReportSender.onConfigLoaded();

                        // The data is applied before it is saved; the saved copy is what onFail
                        // falls back to on a later failed request.
                        applySdkConfig(data);

                        MMKVUtils.saveSdkConfig(data);

                        PermissionsUtil.initPermission(mActivity);
                    }

                    @Override
                    public void onFail(NetError error) {
                        // Error type 405 shows the server message and ends the process three
                        // seconds later, with no cache fallback.
                        if (error.getType() == 405) {
                            ToastUtil.toast(error.getMessage(), Toast.LENGTH_LONG);
                            MainLooper.getInstance().postDelayed(() -> System.exit(0), 3000L);
                            return;
                        }
                        handleError(error, isShowProgress);

                        // 网络请求失败时，尝试读取缓存的配置
                        SdkConfigBean.DataBean localData = MMKVUtils.getSdkConfig();
                        // Cached data goes through applySdkConfig, which repeats the name_auth
                        // check; the listener is not called on this path.
                        if (localData != null) {
                            applySdkConfig(localData);
                            PermissionsUtil.initPermission(mActivity);
                            return;
                        }
                        RegainConfigDialog.showRegainConfigDialog();
                    }
                });
    }

    /**
     * 将服务器返回的 SDK 配置数据应用到内存中的静态变量。
     */
    public static void applySdkConfig(SdkConfigBean.DataBean data) {
        // The privacy modal flag is set even when the rest of the config is rejected just below.
        Constants.IS_SHOW_FIRST_START_DIALOG = data.is_privacy_modal == 1;

        // This is the same validity check as in requestSdkConfig. When it fails, every other field
        // keeps its previous value and configReady is not set.
        if (Kits.Empty.check(data.name_auth) || Kits.Empty.check(data.name_auth.name_auth_strategy)) {
            return;
        }

        if (data.switch_data != null) {
            // bindVisitor keeps its previous value when switch_data is absent.
            LoginHelper.bindVisitor = data.switch_data.is_bind_visitor == 1;
        }

        Constants.LINK_DATA_LIST = data.link;

        if (!Kits.Empty.check(Constants.LINK_DATA_LIST)) {
            // Entries with an empty key or url are skipped and unknown keys are ignored; a later
            // entry with the same key overwrites an earlier one, so two Privacy links leave the
            // second url.
            for (SdkConfigBean.DataBean.LinkBean item : Constants.LINK_DATA_LIST) {
                String key = item.key;
                if (Kits.Empty.check(key)) {
                    continue;
                }
                String url = item.url;
                if (Kits.Empty.check(url)) {
                    continue;
                }
                switch (key) {
                    case "Agreement":
                        Constants.AGREEMENT_URL = url;
                        break;
                    case "Privacy":
                        Constants.PRIVACY_URL = url;
                        break;
                    case "Children":
                        Constants.CHILDREN_URL = url;
                        break;
                }
            }
        }
        if (data.dc != null) {
            Constants.GAME_ALIAS = data.dc.alias;
        }

        if (data.arder != null) {
            // This sets how many consecutive failed one-second checks NetworkWatcher allows before
            // showing its hint.
            NetworkWatcher.failureThreshold = data.arder.no_network_time;
        }

        if (data.domain != null) {
            ApiClient.apiBaseUrlPhp = data.domain.API_BASE_URL_PHP;
            ApiClient.payUrl = data.domain.PAY_URL;
            ApiClient.apiBaseUrlGo = data.domain.API_BASE_URL_GO;
            ApiClient.eventUrl = data.domain.EVENT_URL;
            ApiClient.eventUrlV3 = data.domain.EVENT_URL_V3;
        }

        Constants.CONFIG_AD_IDS = data.channel_ad;

        isRoleReport = data.is_role_report == 1;
        isClientAdReport = data.is_client_ad_report == 1;
        // NetworkWatcher.startNetworkWatch reads isNoNetwork, so the watcher can start only if it
        // is called after this line.
        isNoNetwork = data.is_no_network == 1;
        isCrashLog = data.is_crash_log == 1;
        // update_type 0 allows the browser, and any other value disallows it.
        VersionUpdateDialog.browserAllowed = data.update_type == 0;

        // Runs after the base URLs above are assigned, so it sees the new values.
        ApiClient.updateDomains();
        SdkService.startReportScheduler(data);
        // Set last, so configReady being true means the full apply finished rather than the early
        // return.
        configReady = true;
    }
}
