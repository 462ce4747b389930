/*
 * Sends a channel login request and turns a successful response into a saved session. login shows
 * a progress dialog, gets signed parameters from buildLoginParams, and calls the codeChannelLogin
 * endpoint. On success it passes the response data to handleLoginResult; on error it offers a
 * retry dialog. The static bindVisitor flag is written by SdkConfigLoader.applySdkConfig and read
 * while the parameters are built.
 */
package app.ui.helper;

import android.os.Build;

import androidx.annotation.NonNull;

import app.net.HttpCallback;
import app.account.ApiClient;
import app.account.rx.ObservableThreads;
import app.ui.dialog2.RegainLoginDialog;
import app.ui.dialog2.VersionUpdateDialog;
import app.ui.helper.profile.XiaomiDispatcher;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.XiaomiLoginBean;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录业务辅助类
 * <p>
 * 负责构建登录请求参数、调用登录 API 并处理登录结果。
 */
public class LoginHelper {

    /**
     * 是否需要绑定游客账号（由远程配置 is_bind_visitor 控制）
     */
    public static boolean bindVisitor;

    /**
     * 调用渠道登录 API，并在成功后处理登录结果。
     * 包含显示进度框、构建参数、调用 codeChannelLogin 接口及错误处理。
     *
     * @param session_id 渠道登录返回的 session_id
     * @param extOrType  登录类型，非空时作为 login_type 上报；小米渠道时用于构建 ext 参数
     */
    public static void login(String session_id, String extOrType) {
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        HashMap<String, String> params = buildLoginParams(session_id, extOrType);

        // The request goes through the shared scheduler and transformer composers, and each
        // override calls its HttpCallback super method first, so the base handling runs before the
        // result is used or the retry dialog appears.
        ApiClient.loginService().codeChannelLogin(params)
                .compose(ObservableThreads.schedulers())
                .compose(ObservableThreads.transformer())
                .subscribe(new HttpCallback<LoginResultBean>() {
                    @Override
                    public void onNext(LoginResultBean loginResultBean) {
                        super.onNext(loginResultBean);
                        // Passes false, so channel logins show no success toast; only the data
                        // part of the response is forwarded, and handleLoginResult expects it to
                        // be non-null.
                        handleLoginResult(loginResultBean.data, false);
                    }

                    @Override
                    public void onError(Throwable ex) {
                        super.onError(ex);
                        // Any failure, whether network or server, ends in the retry dialog rather
                        // than a silent stop.
                        new RegainLoginDialog().showRegainLoginDialog();
                    }
                });
    }

    /**
     * 构建登录请求参数，包括渠道信息、设备信息、签名等。
     */
    public static HashMap<String, String> buildLoginParams(String session_id, String extOrType) {
        HashMap<String, String> params = new HashMap<>();
        // login_type and bind_visitor are sent only when extOrType is non-empty; bind_visitor also
        // needs bindVisitor to have been set by an applied config, so a login before that sends no
        // bind_visitor.
        if (!Kits.Empty.check(extOrType)) {
            params.put("login_type", extOrType);
            if (bindVisitor) {
                params.put("bind_visitor", "1");
            }
        }
        params.put("channel_type", ChannelManage.channelType);
        params.put("session_id", session_id);
        // For the xiaomi channel the same extOrType is also wrapped as JSON in ext, so a non-empty
        // value is sent both as login_type and inside ext.
        if (ChannelManage.channelType.equals("xiaomi")) {
            XiaomiLoginBean loginBean = new XiaomiLoginBean(extOrType);
            params.put("ext", FastJsonUtils.toJson(loginBean));
        }
        params.put("sdk_version", "3.1.2");
        params.put("app_version", Kits.Package.getVersionName());
        params.put("app_id", Constants.APP_ID);
        params.put("imei", Constants.IMEI);
        params.put("imei2", Constants.IMEI2);
        params.put("oaid", Constants.OAID);
        params.put("android_id", DeviceUtil.getAndroidId());
        params.put("mac", DeviceUtil.getMac());
        params.put("isp", DeviceUtil.getProvidersName());
        params.put("machine_name", Build.MODEL);
        params.put("network", DeviceUtil.GetNetworkType());
        params.put("os", "android");
        params.put("package_name", DeviceUtil.getPackageName());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // An empty channel id becomes "0", so channel_id is always present in the signed set.
        params.put("channel_id", Kits.Empty.check(ChannelManage.channelId) ? "0" : ChannelManage.channelId);

        // Signing sorts the parameters by key, joins them with HttpUtil.getParamStr, appends
        // APP_KEY and hashes the result with MD5. sign is added afterwards, so it is not part of
        // its own input, and any parameter put after this point would be unsigned.
        Map<String, String> sorted = Kits.sortMapByKey(params);
        params.put("sign", MD5Util.md5Encode(HttpUtil.getParamStr(sorted) + Constants.APP_KEY));
        return params;
    }

    /**
     * 处理登录/注册成功后的通用流程。
     *
     * @param loginData   登录返回的 DataBean
     * @param isShowToast 是否显示登录/注册成功提示
     */
    public static void handleLoginResult(@NonNull LoginResultBean.DataBean loginData, boolean isShowToast) {
        // The data is saved first, so the version check and the auth check that follow see the new
        // login state.
        LoginGuard.saveLoginData(loginData);
        // new_user equal to 1 means a fresh registration and any other value counts as a login;
        // for example, new_user=1 with isShowToast true shows "注册成功".
        boolean isLogin = loginData.new_user != 1;
        if (isShowToast) {
            ToastUtil.toast((isLogin ? "登录" : "注册") + "成功");
        }
        VersionUpdateDialog.startCheck();
        XiaomiDispatcher.checkAuth();
    }
}
