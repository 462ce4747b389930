/*
 * Receives community VIP data as JSON from AwSDKNotifier.notifyCommunityVipInfo.
 */
package com.beldano.sdk.callback;

public interface CommunityVipInfoCallBack {
    void onSuccessResult(String json);
}
