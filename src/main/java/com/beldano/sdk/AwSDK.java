/*
 * Exposes the SDK's public entry point to a game. A single eagerly created instance forwards each
 * call, after logging a marker, to one shared SdkManager, to static helpers such as SdkService,
 * LoginGuard and RewardVideoManager, or to dialogs. Calls that start initialization, payment, the
 * float ball or account deletion are queued through MainLooper rather than run in the caller's
 * stack. Listeners and callbacks the game registers are kept in public static volatile fields at
 * the end of the class, where any code can read them, and the last value set replaces any earlier
 * one. init should run early, ideally in the game's first activity, and the lifecycle methods
 * mirror the host activity's callbacks.
 */
package com.beldano.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.net.HttpCallback;
import app.account.SdkService;
import app.ui.dialog2.DeleteAccountTipDialog;
import app.ui.dialog2.BannerNoticeDialog;
import app.ui.dialog2.SwitchAccountDialog;
import app.ui.helper.LoginGuard;
import app.ui.helper.profile.RewardVideoManager;
import sdk.bridge.SdkManager;

import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.AwAdListener;
import com.beldano.sdk.callback.AwPrivacyListener;
import com.beldano.sdk.callback.BindWeChatListener;
import com.beldano.sdk.callback.CommunityVipInfoCallBack;
import com.beldano.sdk.callback.DeviceCodeCallback;
import com.beldano.sdk.callback.ExchangeGamePropCallback;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.callback.GameConfigDataCallback;
import com.beldano.sdk.callback.GameIndentListener;
import com.beldano.sdk.callback.GameIssuedListener;
import com.beldano.sdk.callback.GameUserDataCallback;
import com.beldano.sdk.callback.IndentCheckListener;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayFinishListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.callback.RefreshTokenFailListener;
import com.beldano.sdk.callback.ShareExtraInfoCallBack;
import com.beldano.sdk.callback.SubscriptionListener;
import com.beldano.sdk.callback.UserAuthListener;
import com.beldano.sdk.net.frame.NetError;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;

import java.util.ArrayList;

@Keep
public class AwSDK {

    /**
     * The one SdkManager behind most methods. It is static and final, so every AwSDK call, through
     * any reference, reaches the same delegate.
     */
    private static final SdkManager awSdkImpl = new SdkManager();
    /**
     * Created at class load with the private constructor, so getInstance always returns this same
     * object. The instance itself holds no fields; all state is static.
     */
    private static final AwSDK M_AW_SDK = new AwSDK();

    private AwSDK(){
    }

    public static AwSDK getInstance(){
        return M_AW_SDK;
    }

    //设置登录监听
    public void setLoginListener(@NonNull LoginListener loginListener) {
        LogTool.w("aw_method");
        awSdkImpl.setLoginListener(loginListener);
    }

    //设置支付监听
    public void setPayListener(@NonNull PayListener payListener) {
        LogTool.w("aw_method");
        awSdkImpl.setPayListener(payListener);
    }

    public void initApplication(@NonNull Application application){
        LogTool.w("aw_method");
        awSdkImpl.init(application);
    }

    //初始化，尽量在游戏的第一个activity中调用
    public void init(@NonNull final Activity activity , AwPrivacyListener awPrivacyListener) {
        // awPrivacyListener must be non-null. Its toString is concatenated into the log first, so
        // a null argument throws here before the listener is stored or initialization is queued.
        LogTool.w("aw_method"+awPrivacyListener.toString()+"  "+activity.getClass().getName());
       // Stored in the shared static field before initWithActivity is queued, so the listener is
       // already in place when the posted initialization runs.
       AwSDK.awPrivacyListener = awPrivacyListener;
        //切换到主线程初始化
        MainLooper.getInstance().post( () -> awSdkImpl.initWithActivity(activity));
    }

    //初始化，尽量在游戏的第一个activity中调用
    public void init(@NonNull final Activity activity) {
        // Same as the other init, but it leaves awPrivacyListener untouched. The field keeps
        // whatever an earlier call stored, or null.
        LogTool.w("aw_method"+activity.getClass().getName());
        //切换到主线程初始化
        MainLooper.getInstance().post( () -> awSdkImpl.initWithActivity(activity));
    }

    //登录
    public void startLogin() {
        LogTool.w("aw_method");
        // The flag is set before requestUserInfo runs, so it is already true while the request is
        // in progress.
        LoginGuard.loginStarted = true;
        awSdkImpl.requestUserInfo();
    }

    //进入游戏
    public void enterGameMain() {
        LogTool.w("aw_method");
        // The no-argument form reports empty strings for both server and role id. It is the same
        // call as enterGameMain("", "").
        BannerNoticeDialog.onEnterGame("","");
    }

    public void enterGameMain(String serverId, String roleId) {
        LogTool.w("aw_method");
        BannerNoticeDialog.onEnterGame(serverId, roleId);
    }

    //支付
    public void pay(@NonNull PayData payData) {
        LogTool.w("aw_method");

        // When isFastClick(1000) reports a repeat tap, the payment is dropped with only a log
        // line. This method notifies no listener, so the caller hears neither success nor failure
        // for that attempt.
        if(ClickUtils.isFastClick(1000)){
            LogTool.w("支付防爆点击");
            return;
        }

        //切换到主线程发起支付
        MainLooper.getInstance().post( () -> awSdkImpl.pay(payData));
    }

    //注销
    public void logout() {
        LogTool.w("aw_method");
        awSdkImpl.release();
    }

    //切换账号
    public void showSwitchAccountDialog() {
        LogTool.w("aw_method");
        SwitchAccountDialog.showSwitchAccountDialog();
    }

    //退出游戏
    public void exit(@NonNull Activity activity, @NonNull ExitListener exitListener) {
        LogTool.w("aw_method");
        awSdkImpl.exit(activity,exitListener);
    }

    //微信分享文字（空实现）
    public void shareText(@NonNull Activity activity , String type, String msg) {
    }

    //取消订阅（空实现）
    public void termination(String goodsId) {
    }

    //微信分享图片（空实现）
    public void weChatSharePicture(@NonNull Activity activity, Bitmap bmp, String url, int toWeChatType) {
    }

    //微信分享网页（空实现）
    public void weChatShareUrl(@NonNull Activity activity, String url, String title, String description, int toWeChatType) {
    }

    //生命周期
    public void onCreate(@NonNull Activity activity) {
        LogTool.w("aw_method");

        awSdkImpl.onCreate(activity);
    }

    public void onStart(@NonNull Activity activity) {
        LogTool.w("aw_method");
        awSdkImpl.onStart();
    }

    public void onRestart(@NonNull Activity activity) {
        LogTool.w("aw_method");
        awSdkImpl.onRestart();

    }

    public void onResume(@NonNull Activity activity) {
        LogTool.w("aw_method");
        awSdkImpl.onResume(activity);
    }

    public void onPause(@NonNull Activity activity) {
        LogTool.w("aw_method");
        awSdkImpl.onPause(activity);
    }

    public void onStop(@NonNull Activity activity) {
        LogTool.w("aw_method");
        awSdkImpl.onStop();
    }

    public void onDestroy(@NonNull Activity activity) {
        LogTool.w("aw_method");
        awSdkImpl.onDestroy(activity);
    }

    //焦点改变
    public void onWindowFocusChanged(boolean hasFocus){
        LogTool.w("aw_dialog" , "hasFocus:"+hasFocus);
        awSdkImpl.onWindowFocus(hasFocus);
    }

    public void onNewIntent(Intent intent) {
        awSdkImpl.onNewIntent();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogTool.w("aw_method");

        if (awSdkImpl != null) {
            awSdkImpl.handleInstallPermissionResult(requestCode);
        }
    }

    //检测是否运行在模拟器中
    public boolean isEmulator(@NonNull Activity activity)
    {
        LogTool.w("aw_method");
       return awSdkImpl.isEmulator(activity);
    }

    //获取渠道id
    public String getChannelId() {
        LogTool.w("aw_method");
        // Returns a fixed literal in every case, whereas getRealChannelId and getChannelType read
        // ChannelManage at call time.
        return "sdkaw";
    }

    public String getRealChannelId(){
        LogTool.w("aw_method");
        return ChannelManage.channelId;
    }

    public String getChannelType() {
        LogTool.w("aw_method");
        return ChannelManage.channelType;
    }

    public void setDeviceCodeCallback(DeviceCodeCallback deviceCodeCallback) {
        // Unlike the other setters, this one writes no log line. A later call replaces the stored
        // callback.
        AwSDK.deviceCodeCallback = deviceCodeCallback;
    }

    //广告上报
    public void adReport(@NonNull AdReportData adReportData) {
        LogTool.w("aw_method");

        awSdkImpl.reportAd(adReportData);
    }

    //游戏上报
    public void gameReport(@NonNull GameReportData gameReportData) {
        LogTool.w("aw_method");

        awSdkImpl.reportGame(gameReportData);
    }

    //保存用户游戏数据
    public void saveUserGameData(String json) {
        LogTool.w("aw_method");
        // The JSON string goes to reportRaw exactly as the game passed it; nothing here checks or
        // parses it.
        awSdkImpl.reportRaw(json);
    }

    //获取用户游戏数据
    public void getUserGameData(@NonNull GameUserDataCallback gameUserDataCallback) {
        LogTool.w("aw_method");

        // This only hands the callback to SdkManager rather than to the static
        // gameUserDataCallback field. No fetch is started in this method.
        awSdkImpl.setGameUserDataCallback(gameUserDataCallback);
    }

    //保存游戏配置数据
    public void saveGameConfigData(String key, String value) {
        LogTool.w("aw_method");

        awSdkImpl.setData(key , value);
    }

    //获取游戏配置数据
    public void getGameConfigData(String key, @NonNull GameConfigDataCallback gameConfigDataCallback) {
        LogTool.w("aw_method");

        awSdkImpl.getGameConfig(key, gameConfigDataCallback);
    }

    //兑换游戏道具
    public void exchangeGameProp(String code, @NonNull ExchangeGamePropCallback exchangeGamePropCallback) {
        LogTool.w("aw_method");

        awSdkImpl.exchangeProp(code, exchangeGamePropCallback);
    }

    //显示悬浮球
    public void showFloatBall() {
        LogTool.w("aw_method");
        // Passed as a method reference, so onAttach runs later, when MainLooper executes the task.
        // hintFloatBall mirrors this with onDetach.
        MainLooper.getInstance().post( awSdkImpl::onAttach);
    }

    //隐藏悬浮球
    public void hintFloatBall() {
        LogTool.w("aw_method");
        MainLooper.getInstance().post( awSdkImpl::onDetach);
    }

    //设置实名认证监听
    public void setUserAuthListener(@NonNull UserAuthListener userAuthListener) {
        LogTool.w("aw_method");

        AwSDK.userAuthListener = userAuthListener;
    }

    //下发
    public void setGameIssuedListener(@NonNull GameIssuedListener gameIssuedListener) {
        LogTool.w("aw_method");

        AwSDK.gameIssuedListener =gameIssuedListener;
    }

    //掉单检测
    public void indentCheck(String amount, @NonNull IndentCheckListener indentCheckListener) {
        LogTool.w("aw_method");

        // Goes straight to SdkService with the amount string unchanged. No SdkManager call is
        // involved.
        SdkService.checkIndent(amount, indentCheckListener);
    }

    //ACCESSTOKEN 刷新失败
    public void setRefreshTokenFailListener(@NonNull RefreshTokenFailListener refreshTokenFailListener) {
        LogTool.w("aw_method");

        AwSDK.refreshTokenFailListener = refreshTokenFailListener;
    }

    //游戏侧查单：0 失败，1 成功，2 处理中
    public void queryGameIndent(String sdkOrderNum, @NonNull GameIndentListener gameIndentListener) {
        LogTool.w("aw_method");

        // When LoginGuard.enabled is false, the listener gets 0, the failure code, synchronously.
        // No network request is made.
        if(!LoginGuard.enabled){
            gameIndentListener.onResult(0);
            return;
        }

        //直接调用service
        SdkService.queryOrderStatus(sdkOrderNum, new HttpCallback<IndentStatusBean>(){
            @Override
            public void onNext(IndentStatusBean indentStatusBean) {
                super.onNext(indentStatusBean);
                // Maps the reply to the codes in the method comment. A null body, null data or
                // status 0 gives 2 (processing). Any other status, for example 1 or 3, gives 1
                // (success).
                if(indentStatusBean == null || indentStatusBean.data == null || indentStatusBean.data.status == 0){
                    gameIndentListener.onResult(2);
                }
                else{
                    gameIndentListener.onResult(1);
                }
            }

            @Override
            public void onFail(NetError error) {
                // A network error reports 0, the same code as the disabled case above.
                gameIndentListener.onResult(0);
            }
        });
    }

    //微信绑定（空实现）
    public void bindWeChat(BindWeChatListener bindWeChatlistener) {
        LogTool.w("aw_method");
    }

    //抖音分享（空实现）
    public void shareDY(ArrayList<String> pathList, int resType) {
        LogTool.w("aw_method");
    }

    //广告监听
    public void setAwAdListener(AwAdListener awAdListener){
        LogTool.w("aw_method");

        AwSDK.awAdListener = awAdListener;
    }

    //加载广告
    public void loadAd(@NonNull Activity activity, String sceneId, String level, String placeId, String ext) {
        LogTool.w("aw_method",sceneId);
        // loadAd and showAd both call loadRewardAd and differ only in the boolean: true here,
        // false in showAd.
        RewardVideoManager.loadRewardAd(activity, sceneId,  true ,placeId ,ext);
    }

    //展示广告
    public void showAd(@NonNull Activity activity, String sceneId, String level, String placeId, String ext) {
        LogTool.w("aw_method",sceneId);

        RewardVideoManager.loadRewardAd( activity, sceneId,false ,placeId ,ext);

    }

    //设置支付完成的监听
    public void setPayFinishListener(PayFinishListener payFinishListener) {
        LogTool.w("aw_method");

        // Writes the static field directly, and a null argument clears it.
        mPayFinishListener = payFinishListener;
    }

    //弹出协议
    public void showAgreementDialog(String agreementType) {
        LogTool.w("aw_method");

        awSdkImpl.openAgreement(agreementType);
    }

    //账号注销
    public void accountDelete(){
        LogTool.w("aw_method");

        // Returns silently while a deletion is already in progress, so repeated calls during a
        // deletion open no further dialogs.
        if(LoginGuard.isAccountDeleting()){
            return;
        }
        // The dialog is built and shown inside the posted task, not on the calling thread.
        MainLooper.getInstance().post( ()->{
            new DeleteAccountTipDialog().show();
        });
    }

    //获取社群VIP信息
    public void getCommunityVipInfo(@NonNull CommunityVipInfoCallBack communityVipInfoCallBack) {
        LogTool.w("aw_method");
        // Stored before the fetch starts. fetchCommunityVipInfo takes no callback, so this static
        // field is the only hand-off of the caller's callback.
        AwSDK.communityVipInfoCallBack = communityVipInfoCallBack;
        SdkService.fetchCommunityVipInfo();
    }

    //跳转到微信小程序（空实现）
    public void startMiniProgram(String origAppid, String path, int miniProgramType) {
        LogTool.w("aw_method");
    }

    //分享额外信息
    public void setShareExtraInfoCallBack(ShareExtraInfoCallBack shareExtraInfoCallBack) {
        LogTool.w("aw_method");
        AwSDK.shareExtraInfoCallBack = shareExtraInfoCallBack;
    }

    //订阅监听
    public void setSubscriptionListener(SubscriptionListener subscriptionListener) {
        LogTool.w("aw_method");
        AwSDK.subscriptionListener = subscriptionListener;
    }


    /**
     * Shared, non-volatile references to a host activity, the application and a container view.
     * Nothing in this class assigns them.
     */
    public static Activity mActivity;
    public static Application mApplication;
    public static ViewGroup parentLayout;

    /**
     * Volatile, so a listener written on one thread is seen by code reading it on another. Each
     * setter overwrites the previous value, and none of them checks for null.
     */
    public static volatile LoginListener mLoginListener;
    public static volatile PayListener mPayListener;
    public static volatile PayFinishListener mPayFinishListener;
    public static volatile AwPrivacyListener awPrivacyListener;
    public static volatile DeviceCodeCallback deviceCodeCallback;
    public static volatile UserAuthListener userAuthListener;
    public static volatile GameIssuedListener gameIssuedListener;
    public static volatile RefreshTokenFailListener refreshTokenFailListener;
    public static volatile BindWeChatListener bindWeChatListener;
    public static volatile AwAdListener awAdListener;
    public static volatile  GameUserDataCallback gameUserDataCallback;
    public static volatile  GameConfigDataCallback gameConfigDataCallback;
    public static volatile ExchangeGamePropCallback exchangeGamePropCallback;
    public static volatile CommunityVipInfoCallBack communityVipInfoCallBack;
    public static volatile ShareExtraInfoCallBack shareExtraInfoCallBack;
    public static volatile SubscriptionListener subscriptionListener;

}
