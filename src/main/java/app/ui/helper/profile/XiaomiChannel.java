/*
 * Wraps the Xiaomi game-center SDK for privacy consent, login, payment, exit and real-name status.
 * Each SDK call reports through a result-code callback, and that code decides which notifier,
 * dialog or stored record follows. Login hands the Xiaomi session and uid to LoginHelper. Payment
 * uses the server order number prepared by the caller. checkAuth reads the stored user, queues an
 * id-card event and notifies the adult status.
 */
package app.ui.helper.profile;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.ui.dialog2.RegainLoginDialog;
import app.ui.helper.LoginHelper;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.callback.PayFinishListener;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Map;

/**
 * @explain 小米渠道接入
 */
public class XiaomiChannel {

    /**
     * In-memory flag, so consent is forwarded once per process; after a restart it is forwarded
     * again.
     */
    public static boolean userAgreed = false;

    /**
     * 同意协议（只调用一次）
     */
    public static void agreePrivacy() {
        if (userAgreed) {
            return;
        }
        userAgreed = true;
        MiCommplatform.getInstance().onUserAgreed(AwSDK.mActivity);
    }

    /**
     * 登录
     */
    public static void login() {
        MiCommplatform.getInstance().miLogin(AwSDK.mActivity, (code, miAccountInfo) -> {
            // Code 0 is a successful login, -12 a cancel and -102 a failure; any other code does
            // nothing.
            switch (code) {
                case 0:
                    String uid = miAccountInfo.getUid();
                    String session = miAccountInfo.getSessionId();
                    LogTool.d("小米登录成功，uid:" + uid);
                    //登录成功，用小米的session和uid登录SDK
                    LoginHelper.login(session, uid);
                    break;

                case -12:
                    LogTool.d("小米取消登录");
                    // Cancel and failure both post the re-login dialog to the main looper after
                    // 1000 ms rather than showing it inside the callback.
                    MainLooper.getInstance().postDelayed(() -> new RegainLoginDialog().showRegainLoginDialog(), 1000);
                    break;

                case -102:
                    LogTool.d("小米登录失败");
                    MainLooper.getInstance().postDelayed(() -> new RegainLoginDialog().showRegainLoginDialog(), 1000);
                    break;

                default:
                    break;
            }
        });
    }

    /**
     * 支付
     * <p>
     * miUniPay是应用内支付接口。
     */
    public static void pay(@NonNull PayData payData, @NonNull PayResultBean.DataBean dataBean) {
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        // The server's order number serves as both the order id and the user info sent to Xiaomi.
        miBuyInfo.setCpOrderId(dataBean.ORDER_NO);
        miBuyInfo.setCpUserInfo(dataBean.ORDER_NO);
        miBuyInfo.setAmount(Kits.changeY2F(payData.amount) / 100);
        LogTool.d(FastJsonUtils.toJson(miBuyInfo));
        MiCommplatform.getInstance().miUniPay(AwSDK.mActivity, miBuyInfo, code -> {
            // The finish listener runs first for every result code, including codes the switch
            // ignores.
            PayFinishListener payFinishListener = AwSDK.mPayFinishListener;
            if (payFinishListener != null) {
                payFinishListener.onFinish();
            }
            switch (code) {
                case 0:
                    //存储支付订单信息
                    payData.setPayOrderNum(dataBean.ORDER_NO);
                    MMKVUtils.savePayIndent(payData);
                    LogTool.d("小米支付成功");
                    AwSDKNotifier.paySuccessListener(payData.orderNum, dataBean.ORDER_NO, "xiaomi");
                    break;
                case -18004:
                    LogTool.d("小米取消支付");
                    AwSDKNotifier.payCancelListener(payData.orderNum);
                    break;
                case -18003:
                    LogTool.d("小米支付失败");
                    AwSDKNotifier.payFailListener(payData.orderNum, dataBean.ORDER_NO, "xiaomi", "");
                    break;
                // Codes other than 0, -18004 and -18003 produce no result notification.
                default:
                    break;
            }
        });
    }

    /**
     * 渠道退出，小米SDK回调退出码后结束进程
     */
    public static void exit(@NonNull Activity activity, @NonNull ExitListener exitListener) {
        MiCommplatform.getInstance().miAppExit(activity, code -> {
            switch (code) {
                // Only code 10001 ends the app: the listener runs first, then System.exit(0) stops
                // the process. Any other code leaves the app open.
                case 10001:
                    if (exitListener != null) {
                        exitListener.onSuccess();
                    }
                    System.exit(0);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * 检查实名状态并通知
     */
    public static void checkAuth() {
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        // With no stored user, nothing is reported or notified.
        if (userInfo != null) {
            int age = userInfo.age;
            int isAdult = userInfo.is_adult;

            // The id-card event is queued before the auth notice, which passes is_adult, 0, the
            // age and an empty string.
            reportIdCardEvent(isAdult);

            AwSDKNotifier.notifyAuth(isAdult, 0, age, "");
        }
    }

    /**
     * 实名认证事件上报
     */
    public static void reportIdCardEvent(int isAdult) {
        // 构建数据
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = "sys.idcard";
        Map<String, Object> properties = eventsBean.properties;
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        // Returns without saving when no user is stored; the properties map is filled only after
        // this check.
        if (userInfo == null) {
            return;
        }
        String sid = MMKVUtils.getUserInfo().account;
        properties.put("sid", sid);
        // Birthday and gender are sent as an empty string and 0; only the account and the adult
        // flag come from stored data.
        properties.put("birthday", "");
        properties.put("gender", 0);
        properties.put("adult", isAdult);

        // 存储
        MMKVUtils.saveEventData(eventsBean);
    }

}
