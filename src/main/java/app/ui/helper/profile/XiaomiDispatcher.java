/*
 * Forwards SDK-level requests to XiaomiChannel only when ChannelManage.channelType is "xiaomi";
 * for any other channel each call does nothing. Payment first asks the server for an order and
 * pays through Xiaomi only once that order arrives.
 */
package app.ui.helper.profile;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.net.HttpCallback;

import app.account.SdkService;

import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.util.MMKVUtils;

/**
 * @explain 小米渠道和SDK后台调度类 这里其实就是跳转到具体实现
 */
public class XiaomiDispatcher {

    /**
     * The lifecycle hooks take no action for this channel.
     */
    public static void onStart() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onDestroy() {
    }

    /**
     * 同意协议
     */
    public static void agreeUserPolicy(@NonNull Activity activity) {
        if (ChannelManage.channelType.equals("xiaomi")) {
            XiaomiChannel.agreePrivacy();
        }
    }

    /**
     * 登录
     */
    public static void login() {
        if (ChannelManage.channelType.equals("xiaomi")) {
            XiaomiChannel.login();
        }
    }

    /**
     * 重新登录
     */
    public static void relogin() {
        // Re-login runs the same Xiaomi login as login.
        if (ChannelManage.channelType.equals("xiaomi")) {
            XiaomiChannel.login();
        }
    }

    /**
     * 支付
     * <p>
     * 先调用SDK接口，向服务器下单，拿到订单号，再调用具体支付方式去支付
     */
    public static void pay(@NonNull PayData payData) {
        // The channel type is checked only when the server answers, and the order number from that
        // response is what XiaomiChannel.pay sends to Xiaomi.
        SdkService.pay(ChannelManage.channelType, payData, new HttpCallback<PayResultBean>() {
            @Override
            public void onNext(PayResultBean payResultBean) {
                PayResultBean.DataBean dataBean = payResultBean.data;
                if (ChannelManage.channelType.equals("xiaomi")) {
                    XiaomiChannel.pay(payData, dataBean);
                }
            }
        });
    }

    /**
     * 检查是否实名
     */
    public static void checkAuth() {
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        // 没有用户信息，不用检测实名
        if (userInfo == null) {
            return;
        }
        // XiaomiChannel.checkAuth reads the stored user again and does nothing if it is gone by
        // then.
        if (ChannelManage.channelType.equals("xiaomi")) {
            XiaomiChannel.checkAuth();
        }
    }

    /**
     * 渠道退出接口
     */
    public static void exit(@NonNull Activity activity, @NonNull ExitListener exitListener) {
        if (ChannelManage.channelType.equals("xiaomi")) {
            XiaomiChannel.exit(activity, exitListener);
        }
    }

}
