/*
 * Holds the SDK's login flags and the steps around them. These cover starting the channel login,
 * blocking actions when no user is stored, saving a login result and notifying the game, and
 * clearing the user on logout. blockIfNotLoggedIn checks the user stored in MMKV, not isLoggedIn.
 * saveLoginData and kickOut update both together.
 */
package app.ui.helper;

import app.ui.dialog.DialogManager;
import app.ui.dialog2.DeleteAccountConfirmDialog;
import app.ui.dialog2.DeleteAccountTipDialog;
import app.ui.helper.profile.XiaomiDispatcher;
import app.widget.CustomDialog;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

/**
 * 登录状态：是否已开始登录、是否已登录、是否已同意隐私协议。
 */
public class LoginGuard {

    /** 游戏已调用 startLogin */
    public static volatile boolean loginStarted;
    /**
     * Set true by saveLoginData and false by kickOut.
     */
    public static volatile boolean isLoggedIn;
    /** 用户已同意隐私协议，SDK 可用 */
    public static volatile boolean enabled;

    /**
     * 发起渠道登录
     */
    public static void fetchUserInfo() {
        XiaomiDispatcher.login();
    }

    /**
     * 游戏已发起过登录时，重新登录
     */
    public static void requireLogin() {
        // Re-login happens only once the game has started login, so before that a blocked action
        // only shows the toast.
        if (loginStarted) {
            fetchUserInfo();
        }
    }

    /**
     * 未登录时提示并要求登录，返回 true 表示已拦截
     */
    public static boolean blockIfNotLoggedIn() {
        // Any stored user lets the action proceed.
        if (MMKVUtils.getUserInfo() != null) {
            return false;
        }
        ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
        requireLogin();
        return true;
    }

    public static void saveLoginData(LoginResultBean.DataBean data) {
        // The user is saved before the game is notified, so code reached from notifyUserInfo finds
        // it stored.
        MMKVUtils.saveUserInfo(data);
        isLoggedIn = true;
        AwSDKNotifier.notifyUserInfo(data, 0);
    }

    /**
     * 清除登录信息并通知游戏登出
     */
    public static void kickOut(int type) {
        // The stored user is cleared even when no login listener is set.
        MMKVUtils.clearUserInfo();
        isLoggedIn = false;
        if (AwSDK.mLoginListener != null) {
            AwSDK.mLoginListener.onLogout(type);
        }
    }

    /**
     * 注销账号的两个弹窗之一正在显示
     */
    public static boolean isAccountDeleting() {
        for (CustomDialog dialog : DialogManager.getDialogs()) {
            // Dialogs are matched by the className they were built with, not by their Java class.
            if (dialog.className.equals(DeleteAccountTipDialog.class.getName())
                    || dialog.className.equals(DeleteAccountConfirmDialog.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
