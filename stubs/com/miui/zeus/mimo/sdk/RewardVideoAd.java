// Stand-in for the Mimo reward video ad: a load succeeds for any non-empty id, and a show plays
// present -> video start -> video complete -> reward -> dismissed, each posted on the main looper.
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class RewardVideoAd {

    public interface RewardVideoLoadListener {
        void onAdRequestSuccess();

        void onAdLoadSuccess();

        void onAdLoadFailed(int code, String msg);
    }

    public interface RewardVideoInteractionListener {
        void onAdPresent();

        void onAdClick();

        void onAdDismissed();

        void onAdFailed(String message);

        void onVideoStart();

        void onVideoPause();

        void onVideoSkip();

        void onVideoComplete();

        void onPicAdEnd();

        void onReward();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile String loadedAdId;

    public void loadAd(String adId, RewardVideoLoadListener listener) {
        if (adId == null || adId.isEmpty()) {
            handler.post(() -> listener.onAdLoadFailed(-1, "ad id is empty"));
            return;
        }
        handler.post(() -> {
            listener.onAdRequestSuccess();
            loadedAdId = adId;
        });
        handler.post(listener::onAdLoadSuccess);
    }

    /** The id of the ad ready to show, or null. */
    public String getLoadedAdId() {
        return loadedAdId;
    }

    public void showAd(Activity activity, RewardVideoInteractionListener listener) {
        if (loadedAdId == null) {
            handler.post(() -> listener.onAdFailed("no ad loaded"));
            return;
        }
        // an ad plays once
        loadedAdId = null;
        handler.post(listener::onAdPresent);
        handler.post(listener::onVideoStart);
        handler.post(listener::onVideoComplete);
        handler.post(listener::onReward);
        handler.post(listener::onAdDismissed);
    }
}
