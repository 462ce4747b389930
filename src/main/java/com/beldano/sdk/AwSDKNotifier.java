/*
 * Passes SDK results on to listener fields kept as statics on AwSDK, and skips any listener that
 * is null. Each method reads its field at the moment it is called, so a listener that is set or
 * cleared later applies from the next call. Payment has three outcome methods that share one
 * listener field. The privacy method also writes LoginGuard.enabled.
 */
package com.beldano.sdk;

import app.ui.helper.LoginGuard;

import com.beldano.sdk.bean.LoginResultBean;

/**
 * 把 SDK 内部结果转交给游戏设置的监听，未设置的监听跳过。
 */
public class AwSDKNotifier {

    public static void notifyUserInfo(LoginResultBean.DataBean userInfo, int code) {
        if (AwSDK.mLoginListener != null) {
            AwSDK.mLoginListener.onLoginSuccess(userInfo);
        }
    }

    public static void paySuccessListener(String cpOrderId, String sdkOrderId, String payType) {
        if (AwSDK.mPayListener != null) {
            AwSDK.mPayListener.onSuccess(cpOrderId, sdkOrderId, payType);
        }
    }

    public static void payFailListener(String cpOrderId, String sdkOrderId, String payType, String errMsg) {
        if (AwSDK.mPayListener != null) {
            AwSDK.mPayListener.onFail(cpOrderId, sdkOrderId, payType, errMsg);
        }
    }

    public static void payCancelListener(String cpOrderId) {
        if (AwSDK.mPayListener != null) {
            AwSDK.mPayListener.onCancel(cpOrderId);
        }
    }

    public static void notifyAuth(int isAdult, int sex, int age, String birthDate) {
        if (AwSDK.userAuthListener != null) {
            AwSDK.userAuthListener.isAuth(isAdult, sex, age, birthDate);
        }
    }

    public static void notifyCommunityVipInfo(String json) {
        if (AwSDK.communityVipInfoCallBack != null) {
            AwSDK.communityVipInfoCallBack.onSuccessResult(json);
        }
    }

    public static void notifyAwPrivacy(boolean agree) {
        // This is written before the null check, so the flag follows the user's choice even when
        // no privacy listener is registered and the method returns early.
        LoginGuard.enabled = agree;
        if (AwSDK.awPrivacyListener == null) {
            return;
        }
        if (agree) {
            AwSDK.awPrivacyListener.onAgree();
        } else {
            AwSDK.awPrivacyListener.onReject();
        }
    }
}
