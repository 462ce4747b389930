/*
 * Connects a host game's activity lifecycle and API calls to the static state on AwSDK and
 * Constants and to the SDK's helper classes. init does the per-process setup once: it sets the
 * WebView data directory, initialises MMKV and registers the lifecycle tracker. initWithActivity
 * binds the first activity and resolves the app id and key. It then starts the API client, crash
 * handler, services and permission flow, and either shows the first-start dialog or refreshes the
 * stored config. Later calls read that cached config and SdkConfigLoader's flags, and results
 * reach the game through listeners and callbacks held in static AwSDK fields.
 */
package sdk.bridge;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import app.account.ApiClient;
import app.account.SdkService;
import app.account.ServiceInitializer;
import app.ui.dialog.DialogManager;
import app.ui.dialog2.AgreementDialogHelper;
import app.ui.dialog2.FirstStartDialogHelper;
import app.ui.helper.LoginGuard;
import app.ui.helper.SdkConfigLoader;
import app.ui.helper.profile.XiaomiDispatcher;

import com.bun.miitmdid.core.JLibrary;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.callback.ExchangeGamePropCallback;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.callback.GameConfigDataCallback;
import com.beldano.sdk.callback.GameUserDataCallback;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.CrashHandler;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.PermissionsUtil;
import com.beldano.sdk.util.SystemBarUtil;
import com.beldano.sdk.util.download.InstallApkUtil;
import com.snail.antifake.jni.EmulatorDetectUtil;
import com.tencent.mmkv.MMKV;

import java.io.File;

import app.net.HttpCallback;
import sdk.bridge.lifecycle.LifecycleTracker;
import sdk.bridge.lifecycle.PermissionFlow;
import app.socket.AdReportSender;

public class SdkManager {

    /**
     * The same instance is registered in init and unregistered in onDestroy, so unregistering
     * removes exactly what was added.
     */
    public final LifecycleTracker lifecycleCallbacks;

    /**
     * This is static, so it is shared by every SdkManager instance in the process.
     */
    public static volatile boolean activityAttached;

    public static volatile boolean initialized;

    /**
     * When this is non-empty, initWithActivity uses it and overrideAppKey in place of the manifest
     * metadata.
     */
    public static String overrideAppId;

    public static String overrideAppKey;

    public SdkManager() {
        lifecycleCallbacks = new LifecycleTracker();
    }

    public static void hideBottomMenu(Activity activity, int systemUiVisibility) {
        SystemBarUtil.hideAllBottomUIMenu(activity);
    }

    /**
     * Each call builds a new SystemBarCallback bound to the given activity, so bar requests from
     * the flow act on that activity; initWithActivity and onCreate both call this.
     */
    public final void startPermissionFlow(@NonNull Activity activity) {
        PermissionFlow.start(activity, new SystemBarCallback(activity));
    }

    public void init(@NonNull Application application) {

        // From Android P, WebView cannot share its data directory between processes, so each
        // non-main process gets its process name as a suffix; this step sits before the
        // initialized check and runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Kits.Package.getProcessName(application);
            if (!application.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // Static, so this runs once per process. initWithActivity depends on this to call init
        // again and get an early return.
        if (initialized) {
            return;
        }
        // The flag is set before the steps below, so init stays marked done even if a later step
        // throws.
        initialized = true;
        AwSDK.mApplication = application;

        try {
            // A failure here is printed and ignored so that the rest of init still runs.
            JLibrary.InitEntry(application);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String appSecret = Kits.Package.getAppMetaData("AW_CHANNEL_APP_ID");
        // Only whether the value is present is logged, masked as "***".
        LogTool.e("硬核渠道appSecret：" + (TextUtils.isEmpty(appSecret) ? "" : "***"));
        XiaomiDispatcher.onResume();

        // MMKV has to be ready before MMKVUtils reads the stored config in initWithActivity, pay
        // and onCreate.
        MMKV.initialize(application);
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

    }

    /**
     * The listener is stored statically on AwSDK, and a later call replaces the earlier one.
     */
    public void setLoginListener(@NonNull LoginListener listener) {
        AwSDK.mLoginListener = listener;
    }

    public void setPayListener(@NonNull PayListener listener) {
        AwSDK.mPayListener = listener;
    }

    public void initWithActivity(@NonNull Activity activity) {
        // Only the first activity attaches. Later activities update AwSDK.mActivity through
        // onCreate.
        if (activityAttached) {
            return;
        }
        activityAttached = true;
        AwSDK.mActivity = activity;
        AwSDK.parentLayout = (ViewGroup) activity.getWindow().getDecorView();

        // If the host has already called init, the initialized flag makes this call return at
        // once.
        init(activity.getApplication()); // call if not done already

        Constants.IS_LANDSCAPE = Kits.isLandscapeScreen(activity);
        Constants.APP_ID = Kits.Package.getAppMetaData("AW_APP_ID");
        Constants.APP_KEY = Kits.Package.getAppMetaData("AW_APP_KEY");
        Constants.IS_SWITCH_IP = Kits.Package.getAppMetaData("AW_SWITCH_IP");

        // The override replaces both values only when the id is non-empty; for example,
        // overrideAppId "123" with a null overrideAppKey gives APP_ID "123" and APP_KEY null.
        if (!TextUtils.isEmpty(overrideAppId)) {
            Constants.APP_ID = overrideAppId;
            Constants.APP_KEY = overrideAppKey;
        }

        LogTool.e("APP_ID:" + Constants.APP_ID + "，APP_KEY:" + (TextUtils.isEmpty(Constants.APP_KEY) ? "" : "***") + "，CHANNEL_ID:" + ChannelManage.channelId + "，是否切换IP:" + Constants.IS_SWITCH_IP);

        ApiClient.init();

        CrashHandler.getInstance().init();

        ServiceInitializer.init();
        startPermissionFlow(activity);

        // A missing stored config marks a first start, so the first-start dialog is shown;
        // otherwise the user policy is treated as agreed and the config is requested again 2500 ms
        // later with false and no callback.
        if (MMKVUtils.getSdkConfig() == null) {
            FirstStartDialogHelper.show(activity);
        } else {
            XiaomiDispatcher.agreeUserPolicy(AwSDK.mActivity);
            MainLooper.getInstance().postDelayed(() -> SdkConfigLoader.requestSdkConfig(false, null), 2500);
        }
    }

    /**
     * Cached user info is sent with code 0 only when the user is logged in and the cache holds
     * data; in every other case, including logged in with an empty cache, fetchUserInfo is posted
     * to the main looper.
     */
    public void requestUserInfo() {
        if (LoginGuard.isLoggedIn) {
            LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
            if (userInfo != null) {
                AwSDKNotifier.notifyUserInfo(userInfo, 0);
                return;
            }
        }
        MainLooper.getInstance().post(LoginGuard::fetchUserInfo);
    }

    /**
     * Without a stored config, the config is requested first with true; only onNext continues to
     * payInternal, so the payment is not started unless that request succeeds.
     */
    public void pay(@NonNull PayData data) {
        if (MMKVUtils.getSdkConfig() == null) {
            SdkConfigLoader.requestSdkConfig(true, new HttpCallback<SdkConfigBean>() {
                @Override
                public void onNext(SdkConfigBean result) {
                    continuePay();
                }

                public void continuePay() {
                    payInternal(data);
                }

            });
        } else {
            payInternal(data);
        }
    }

    public final void payInternal(@NonNull PayData data) {
        // When blockIfNotLoggedIn returns true, the payment stops here.
        if (LoginGuard.blockIfNotLoggedIn()) return;
        XiaomiDispatcher.pay(data);
    }

    public void release() {
        SdkService.logout();
    }

    public void exit(@NonNull Activity activity, @NonNull ExitListener l) {
        // The exit call is posted to the main looper rather than run on the caller's thread.
        MainLooper.getInstance().post(() -> XiaomiDispatcher.exit(activity, l));
    }

    public void onCreate(@NonNull Activity activity) {
        SdkConfigBean.DataBean config = MMKVUtils.getSdkConfig();
        // Until permission is granted and a config is stored, AwSDK.mActivity keeps pointing at
        // the previously attached activity.
        if (!PermissionsUtil.hasPermission || config == null) {
            LogTool.e("");
            return;
        }
        AwSDK.mActivity = activity;
        AwSDK.parentLayout = (ViewGroup) activity.getWindow().getDecorView();
        startPermissionFlow(activity);
    }

    public void onStart() {}

    public void onRestart() {}

    public void onResume(@NonNull Activity activity) {
        // The bars are hidden again on every resume; XiaomiDispatcher.onStart is the dispatcher
        // call made here.
        SystemBarUtil.hideAllBottomUIMenu(activity);
        XiaomiDispatcher.onStart();
    }

    public void onPause(@NonNull Activity activity) {
        XiaomiDispatcher.onPause();
        // The dialogs hidden here are shown again by onWindowFocus once the window regains focus.
        DialogManager.hideAllDialogs();
    }

    public void onStop() {}

    public void onDestroy(@NonNull Activity activity) {
        // This runs on every destroyed activity passed in, so the reporter and dialogs are
        // released for the whole SDK each time.
        XiaomiDispatcher.onDestroy();
        AdReportSender.release();
        DialogManager.clearAllDialogs();
        // AwSDK.mApplication stays null if init never ran. Errors from unregistering are logged,
        // not thrown.
        try {
            Application app = AwSDK.mApplication;
            if (app != null) {
                app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public void onNewIntent() {}

    /**
     * Only the unknown-sources install request code is handled. The install goes ahead only when
     * the activity is alive, an APK path is set and the file passes apkIsIntact.
     */
    public void handleInstallPermissionResult(int requestCode) {
        if (requestCode == InstallApkUtil.CODE_APPLY_INSTALL_UNKNOWN_APP) {

            Activity act = AwSDK.mActivity;
            if (ContextUtil.isDestroy(act)) {
                LogTool.e("activity is null!!!");
                return;
            }

            String apk_file_path = InstallApkUtil.APK_FILE_PATH;

            if (Kits.Empty.check(apk_file_path)) {
                LogTool.e("apk_file_path is null!!!");
                return;
            }

            if (!InstallApkUtil.apkIsIntact(act, apk_file_path)) {
                return;
            }

            File apk_file = new File(apk_file_path);
            // From Android O the install permission is checked again after returning from
            // settings, and the install runs only if it was granted; below O there is no such
            // permission, so the install runs directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean havePermission = act.getPackageManager().canRequestPackageInstalls();
                if (havePermission) {
                    InstallApkUtil.installApk(act, apk_file);
                } else {
                    LogTool.e("没有安装未知来源应用权限");
                }
            } else {
                InstallApkUtil.installApk(act, apk_file);
            }
        }
    }

    public void onWindowFocus(boolean hasFocus) {
        // The flag is set on every focus change, whether gained or lost; only gaining focus shows
        // the dialogs and hides the bars.
        Constants.IS_WINDOW_FOCUS_CHANGED = true;

        if (!hasFocus) {
            return;
        }

        DialogManager.showAllDialogs();
        SystemBarUtil.hideBottomUIMenu(AwSDK.mActivity);
    }

    public boolean isEmulator(@NonNull Activity activity) {
        return EmulatorDetectUtil.isEmulator(activity);
    }


    public void reportAd(@NonNull AdReportData data) {
        // When the config flag isClientAdReport is off, the report is dropped without notice.
        if (SdkConfigLoader.isClientAdReport) {
            AdReportSender.reportAd(data);
        }
    }

    public void reportGame(@NonNull GameReportData data) {
        // With role reporting off, this clears serverId and roleId on the caller's own object
        // before sending.
        if (!SdkConfigLoader.isRoleReport) {
            data.serverId = "";
            data.roleId = "";
        }
        AdReportSender.reportGame(data);
    }

    public void reportRaw(String gameUserDataJson) {
        // The JSON string is passed on unchanged.
        AdReportSender.reportRaw(gameUserDataJson);
    }

    /**
     * Registers the callback that receives the game user data and requests it.
     *
     * @param mCallback receives the game user data
     */
    public void setGameUserDataCallback(@NonNull GameUserDataCallback mCallback) {
        AwSDK.gameUserDataCallback = mCallback;
        AdReportSender.requestGameUserData();
    }


    /**
     * Stores a value for the game user under the given key.
     *
     * @param fieldName the key name of the stored data
     * @param data      stored data
     */
    public void setData(String fieldName, String data) {
        AdReportSender.saveGameData(fieldName, data);
    }

    public void getGameConfig(String key, @NonNull GameConfigDataCallback callback) {
        // The callback is held in one static slot, so a second call before the reply replaces the
        // first callback; exchangeProp and setGameUserDataCallback work the same way.
        AwSDK.gameConfigDataCallback = callback;
        AdReportSender.requestGameConfig(key);
    }


    /**
     * Exchanges game props for the given code.
     *
     * @param code     the exchange code
     * @param callback receives the exchange result
     */
    public void exchangeProp(String code, @NonNull ExchangeGamePropCallback callback) {
        AwSDK.exchangeGamePropCallback = callback;
        AdReportSender.exchangeGameProp(code);
    }

    public void onAttach() {}

    public void onDetach() {}

    public void openAgreement(String type) {

        // A null or empty type, or any value other than the three exact uppercase names, opens
        // nothing.
        if (Kits.Empty.check(type)) {
            return;
        }

        switch (type) {
            case "AGREEMENT": {
                AgreementDialogHelper.show(AwSDK.mActivity, Constants.AGREEMENT_URL);
                break;
            }
            case "CHILDREN": {
                AgreementDialogHelper.show(AwSDK.mActivity, Constants.CHILDREN_URL);
                break;
            }
            case "PRIVACY": {
                AgreementDialogHelper.show(AwSDK.mActivity, Constants.PRIVACY_URL);
                break;
            }
        }
    }
}
