/*
 * Polls connectivity once a second on a shared scheduled executor, and shows or hides a no-network
 * hint dialog on the main looper. failureThreshold comes from SdkConfigLoader.applySdkConfig.
 * failureCount resets whenever the network is up, no token is stored, or the app is in the
 * background.
 */
package app.ui.helper;

import sdk.bridge.lifecycle.LifecycleTracker;
import app.ui.dialog2.NetworkHintDialog;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;

import java.util.concurrent.TimeUnit;

/**
 * 网络状态监视器
 * <p>
 * 在后台定时轮询网络连通性，当已登录、处于前台且无网络达到阈值次数时弹出提示弹窗。
 */
public class NetworkWatcher {

    /** 触发无网络提示所需的连续失败次数，由远程配置填充，默认 0 */
    public static volatile int failureThreshold = 0;
    /** 当前连续失败计数 */
    public static volatile int failureCount = 0;

    /**
     * 启动网络监听（仅在配置开启后生效）
     */
    public static void startNetworkWatch() {
        // isNoNetwork is set only by applySdkConfig, so a call made before the config is applied
        // schedules nothing.
        if (!SdkConfigLoader.isNoNetwork) {
            return;
        }
        AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(() -> {
            if (ContextUtil.isDestroy(AwSDK.mApplication)) {
                return;
            }
            if (!Kits.isNetConnected(AwSDK.mApplication) && !Kits.Empty.check(MMKVUtils.getToken()) && LifecycleTracker.isForeground) {
                failureCount++;

                // With the default threshold of 0, the first failed tick already shows the dialog;
                // with 3, it shows from the third consecutive failure and is posted again on every
                // later failing tick.
                if (failureCount >= failureThreshold) {
                    MainLooper.getInstance().post(NetworkHintDialog::show);
                }
            } else {
                failureCount = 0;
                MainLooper.getInstance().post(NetworkHintDialog::dismiss);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }
}
