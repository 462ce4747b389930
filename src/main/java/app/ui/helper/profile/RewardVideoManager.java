/*
 * Drives the Xiaomi reward-video flow through static state shared with RewardVideoLoader. initSdk
 * must succeed before loadRewardAd will request anything. A load either reuses a cached ad with
 * the same id or starts a fresh request whose loader fills the state on success. showLoadedAd
 * plays the ad; its callbacks forward events to the SDK listener and send one show report to the
 * server. clearState resets everything after a show, a failed load or a reward.
 */
package app.ui.helper.profile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.socket.AdReportSender;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.RewardVideoAd;

/**
 * @explain 小米激励视频广告
 */
public class RewardVideoManager {

    /**
     * Ad object of the latest request; it is null after clearState and replaced by each fresh
     * load.
     */
    public static RewardVideoAd rewardAd;
    /**
     * Set only by the init callbacks; loadRewardAd refuses every load while it is false.
     */
    public static boolean adInitialized = false;
    /**
     * Ad id of the last successful load; together with adLoaded and a non-null rewardAd it decides
     * whether a later request can reuse the ad.
     */
    public static String loadedAdId;
    public static boolean adLoaded = false;
    /**
     * Place and pass-through data stored on load success; the show report takes them from here,
     * not from the call that shows the ad.
     */
    public static String placeId;
    public static String extData;

    public static void initSdk(Application application) {
        String channelAdAppId = Kits.Package.getAppMetaData("AW_CHANNEL_AD_APP_ID");
        // An absent, empty or "0" meta-data value skips initialisation, so adInitialized stays
        // false and every later load fails with the not-initialised message.
        if (Kits.Empty.check(channelAdAppId) || channelAdAppId.equals("0")) {
            LogTool.d("未配置渠道广告初始化AppId");
            return;
        }
        LogTool.d("渠道广告初始化AppId:" + channelAdAppId);

        adjustDisplaySize(AwSDK.mActivity);

        MimoSdk.init(application, new MimoSdk.InitCallback() {
            @Override
            public void success() {
                LogTool.d("小米广告初始化成功");
                adInitialized = true;
                notifyInitSuccess();
            }

            @Override
            public void fail(int code, String msg) {
                LogTool.d("小米广告初始化失败: " + code + msg);
                adInitialized = false;
                // String concatenation turns a null message into the text "null" rather than
                // passing null on.
                notifyInitFailed("" + msg);
            }
        });

        //调试使用
        MimoSdk.setDebugOn(false);
    }

    /**
     * 广告加载
     */
    public static void loadRewardAd(Activity activity, String location, boolean preload, String placeId, String extInfo) {
        // Checks run in this order, and each failure reports through notifyLoadFailed and stops:
        // SDK ready, scene given, id map present, scene mapped to an id.
        if (!adInitialized) {
            notifyLoadFailed("广告SDK未初始化成功");
            return;
        }
        if (Kits.Empty.check(location)) {
            notifyLoadFailed("场景id不能为空");
            return;
        }
        LogTool.d("小米广告id组: " + Constants.CONFIG_AD_IDS);
        if (Kits.Empty.check(Constants.CONFIG_AD_IDS)) {
            notifyLoadFailed("未获取到广告id配置");
            return;
        }
        String adId = Constants.CONFIG_AD_IDS.get(location);
        if (Kits.Empty.check(adId)) {
            notifyLoadFailed("服务端未配置该广告id");
            return;
        }
        LogTool.d("小米广告id: " + adId);

        // 如果 ad_id没改变 ad也准备好了 直接回调加载成功
        if (rewardAd != null && !Kits.Empty.check(loadedAdId) && loadedAdId.equals(adId) && adLoaded) {
            notifyLoadSuccess();
            // 不手动显示广告 则直接返回
            if (preload) {
                return;
            }
            // 直接显示广告
            showLoadedAd(activity);
            // 重置状态
            clearState();
            return;
        }

        // 重置之前的广告状态
        clearState();

        // 创建广告对象
        rewardAd = new RewardVideoAd();

        // 请求广告
        RewardVideoLoader rewardVideoLoader = new RewardVideoLoader(adId, placeId, extInfo, preload, activity);
        // Nothing is stored in the manager yet; the loader keeps this request's values and writes
        // them only when the load succeeds.
        rewardAd.loadAd(adId, rewardVideoLoader);
    }

    public static void clearState() {
        rewardAd = null;
        // Strings reset to empty rather than null, so the Kits.Empty.check in the reuse test
        // treats a cleared id as absent.
        loadedAdId = "";
        adLoaded = false;
        placeId = "";
        extData = "";
    }

    /**
     * rewardAd must be non-null here. Both callers invoke this right after a successful load and
     * before clearState, so the show report keeps the id, place and data read here.
     */
    public static void showLoadedAd(Activity activity) {
        final String shownAdId = loadedAdId, shownPlaceId = placeId, shownExtData = extData;
        rewardAd.showAd(activity, new RewardVideoAd.RewardVideoInteractionListener() {

            @Override
            public void onAdPresent() {
                LogTool.d("onAdPresent");
            }

            @Override
            public void onAdClick() {
                LogTool.d("onAdClicked");
            }

            @Override
            public void onAdDismissed() {
                LogTool.d("onAdDismissed");
                notifyVideoClosed();
            }

            @Override
            public void onAdFailed(String message) {
                LogTool.d("onAdError: " + message);
                notifyVideoError(message);
            }

            @Override
            public void onVideoStart() {
                LogTool.d("onVideoStart");
                notifyVideoStart();
                // 上报服务器 广告展示
                sendAdShowReport(shownAdId, shownPlaceId, shownExtData);
            }

            @Override
            public void onVideoPause() {
                LogTool.d("onVideoPause");
            }

            @Override
            public void onVideoSkip() {
                LogTool.d("onVideoSkip");
            }

            @Override
            public void onVideoComplete() {
                LogTool.d("onVideoSkip");
            }

            @Override
            public void onPicAdEnd() {
                LogTool.d("onPicAdEnd");
            }

            @Override
            public void onReward() {
                LogTool.d("onAdReward");
                // State is cleared before the listener hears of the reward, so a new load started
                // from onRewardVerify keeps its fresh ad object.
                clearState();
                notifyRewardVerify();
            }

        });
    }

    /**
     * 计算屏幕尺寸（含导航栏）
     */
    public static void adjustDisplaySize(@NonNull Activity activity) {
        Application application;
        // Prefers the SDK's stored application and falls back to the activity's; it stops early if
        // that context is destroyed.
        if (AwSDK.mApplication != null) {
            application = AwSDK.mApplication;
        } else {
            application = activity.getApplication();
        }
        if (ContextUtil.isDestroy(application)) {
            return;
        }
        WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int navigationBarHeight = DeviceUtil.getNavigationBarHeight(activity);
        // The navigation bar height is added along the axis it occupies. In portrait, a 1080x2160
        // display with a 120-pixel bar gives 1080x2280; in landscape the width grows instead.
        if (Constants.IS_LANDSCAPE) {
            //横屏
            point.x = point.x + navigationBarHeight;
        } else {
            //竖屏
            point.y = point.y + navigationBarHeight;
        }
    }

    /**
     * These setters are filled by RewardVideoLoader when a load succeeds, before notifyLoadSuccess
     * runs.
     */
    public static void setLoadedAdId(String adId) {
        loadedAdId = adId;
    }

    public static void setAdLoaded(boolean loaded) {
        adLoaded = loaded;
    }

    public static void setPlaceId(String placeId) {
        RewardVideoManager.placeId = placeId;
    }

    public static void setExtData(String extData) {
        RewardVideoManager.extData = extData;
    }

    /**
     * Each notify method logs the event and forwards it only when AwSDK.awAdListener is set;
     * without a listener the event is only logged.
     */
    public static void notifyInitSuccess() {
        LogTool.d("callInitSuccess:");
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.initSuccess();
        }
    }

    public static void notifyInitFailed(String msg) {
        LogTool.d("callInitFailed:" + msg);
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.initFailed(msg);
        }
    }

    public static void notifyLoadSuccess() {
        LogTool.d("callLoadSuccess");
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.loadSuccess();
        }
    }

    public static void notifyLoadFailed(String msg) {
        LogTool.d("callLoadFailed:" + msg);
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.loadFailed(msg);
        }
    }

    public static void notifyVideoStart() {
        LogTool.d("callVideoStart()");
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.onVideoStart();
        }
    }

    public static void notifyVideoError(String msg) {
        LogTool.d("callVideoError:" + msg);
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.onVideoError(msg);
        }
    }

    public static void notifyRewardVerify() {
        LogTool.d("callRewardVerify()");
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.onRewardVerify();
        }
    }

    public static void notifyVideoClosed() {
        LogTool.d("callVideoClose()");
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.onVideoClosed();
        }
    }

    /**
     * 上报服务器广告展示
     */
    public static void sendAdShowReport(String adId, String adPlace, String adData) {
        // 设置上报参数
        AdReportData reportData = new AdReportData();
        // 配置的广告id
        reportData.ad_id = adId;
        // The values are those of the load that was shown, taken before clearState reset them.
        reportData.ad_type = "0";
        // Type "0", action "show", status 0 and platform "xiaomi" are fixed; only the id, place
        // and data differ between reports.
        reportData.action_type = "show";
        reportData.status = 0;
        reportData.ad_platform = "xiaomi";
        // 广告位置 透传信息
        reportData.ad_place = adPlace;
        // 广告数据 透传信息
        reportData.ad_data = adData;

        // 发送服务端上报
        AdReportSender.reportAd(reportData);
    }

}
