/*
 * Starts the reward-video ad SDK with the application held in AwSDK.mApplication.
 */
package app.account;

import app.ui.helper.profile.RewardVideoManager;

import com.beldano.sdk.AwSDK;

/**
 * 启动渠道服务：渠道广告 SDK。
 */
public class ServiceInitializer {

    public static void init() {
        RewardVideoManager.initSdk(AwSDK.mApplication);
    }
}
