/*
 * Receives the result of one reward-video load request and copies it into RewardVideoManager's
 * shared static state. On success it stores the ad id, place and pass-through data and reports the
 * load. Unless it is preloading, it then shows the ad and resets the state. On failure it resets
 * the state and reports a fixed error.
 */
package app.ui.helper.profile;

import android.app.Activity;

import com.beldano.sdk.util.LogTool;
import com.miui.zeus.mimo.sdk.RewardVideoAd;

public final class RewardVideoLoader implements RewardVideoAd.RewardVideoLoadListener {

    public final String adId;
    public final String placeId;
    public final String extInfo;
    /**
     * When true, a successful load is only stored, so a later loadRewardAd call for the same ad id
     * can show it without a new request.
     */
    public final boolean preload;

    public final Activity activity;

    public RewardVideoLoader(String adId, String placeId, String extInfo, boolean preload, Activity activity) {
        this.adId = adId;
        this.placeId = placeId;
        this.extInfo = extInfo;
        this.preload = preload;
        this.activity = activity;
    }

    @Override
    public void onAdRequestSuccess() {
        LogTool.d("onAdRequestSuccess");
    }

    @Override
    public void onAdLoadSuccess() {
        LogTool.d("onAdReady");
        // The id and loaded flag are set before notifyLoadSuccess, so a listener reacting to the
        // load already finds the ad ready for reuse.
        RewardVideoManager.setLoadedAdId(adId);
        RewardVideoManager.setAdLoaded(true);
        // 设置广告位置 透传信息
        RewardVideoManager.setPlaceId(placeId);
        RewardVideoManager.setExtData(extInfo);
        RewardVideoManager.notifyLoadSuccess();
        // 不手动显示广告 则直接返回
        if (preload) {
            return;
        }
        // 真正去显示广告
        RewardVideoManager.showLoadedAd(activity);
        // 重置状态
        RewardVideoManager.clearState();
    }

    @Override
    public void onAdLoadFailed(int code, String msg) {
        // 这里不报具体失败信息 统一为-100
        String error = "-100";
        LogTool.d("onAdFailed: " + code + " " + error);
        // Clearing comes before the failure notice, so a retry started inside loadFailed keeps the
        // new ad object that a later clearState would wipe.
        RewardVideoManager.clearState();
        RewardVideoManager.notifyLoadFailed(error);
    }

}
