/*
 * Connects a Unity game to AwSDK in two directions. Activity lifecycle events come from
 * LifecycleNotifyManager and are forwarded to the AwSDK singleton, and game-side calls start
 * login, payment, ads, sharing and reports. The game passes int callback handles, which are stored
 * in fields. The AwSDK listeners registered in onInitSdk later send results back through
 * UnityBridge.sendMessage to whichever handle is stored, and skip the send when it is -1. Order
 * matters: onCreate must have stored the activity before initSdk runs, and ad calls are refused
 * with "-2" until the ad SDK reports initSuccess.
 */
package com.norrono.unitysdk.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrono.app.UnionApplication;
import com.norrono.unitysdk.UnityBridge;
import com.norrono.unitysdk.base.IPlugin;
import com.norrono.unitysdk.base.LifecycleNotifyManager;
import com.norrono.unitysdk.base.LifecycleObserverAdapter;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.AwAdListener;
import com.beldano.sdk.callback.AwPrivacyListener;
import com.beldano.sdk.callback.BindWeChatListener;
import com.beldano.sdk.callback.CommunityVipInfoCallBack;
import com.beldano.sdk.callback.ExchangeGamePropCallback;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.callback.ShareExtraInfoCallBack;
import com.beldano.sdk.callback.SubscriptionListener;
import com.beldano.sdk.callback.UserAuthListener;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

/**
 * AwSDK 插件实现
 */
public class AwSdkPlugin extends LifecycleObserverAdapter implements IPlugin
{
    /**
     * Set by onCreate and passed to AwSDK by onInitSdk, shareText, loadAd and showAd; it is null
     * until onCreate runs.
     */
    private Activity activity;

    /**
     * Message code that mHandler maps to onInitSdk; no other code is handled.
     */
    private static final int SDK_INIT = 6;
    /**
     * Static because the static sendInitMessage reads it, so every instance shares one init
     * handle.
     */
    private static int initCallback = -1;
    /**
     * Each callback field holds a handle supplied by the game, and -1 means none is registered;
     * every send checks for -1 before calling UnityBridge.
     */
    private int loginCallback = -1;
    private int logoutCallback = -1;
    private int authCallback = -1;
    private int showAuthCallback = -1;
    private int showIndulgeHintCallback = -1;
    private int payCallBck = -1;
    private int wxSubscriptionCallBack = -1;
    private int shareTextCallback = -1;
    public int appQuitBack = -1;
    /**
     * Filled from the login result and copied into PayData.site_uid by pay; it stays null until a
     * login succeeds.
     */
    private String account;
    /**
     * Written only by the AwAdListener initSuccess/initFailed callbacks and checked by loadAd and
     * showAd.
     */
    private boolean AD_InitSuccessed = false;
    private boolean AD_LoadSuccessed = false;
    /**
     * Last scene, level and place given to a load or show that passed the init check; these values
     * are only recorded here.
     */
    private String sceneId;
    private String level;
    private String placeId;
    /**
     * Overwritten by each loadAd call, so a load result that arrives late goes to the most recent
     * handle.
     */
    private int loadAdCallBack = -1;
    private int showAdCallBack = -1;
    private int exchangeGameCodeCallBack = -1;


    @Override
    public void initialize()
    {
        // Without this registration, none of the lifecycle methods below are called, activity is
        // never set, and AwSDK receives no lifecycle events.
        LifecycleNotifyManager.getInstance().addObserver(this);
    }

    @Override
    public void setId(String id)
    {

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        // onInitSdk, ads and sharing depend on this reference, so onCreate has to run before
        // initSdk.
        this.activity = activity;
    }

    @Override
    public void onStart(Activity activity)
    {
        // The lifecycle overrides forward each event to the AwSDK singleton with the activity they
        // receive.
        AwSDK.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity)
    {
        AwSDK.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity)
    {
        AwSDK.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity)
    {
        AwSDK.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity)
    {
        AwSDK.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity)
    {
        AwSDK.getInstance().onDestroy(activity);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus)
    {
        // AwSDK takes only the focus flag, so the activity argument is not passed on.
        AwSDK.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent)
    {
        AwSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        AwSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public Activity getCurActivity()
    {
        return this.activity;
    }

    /**
     * Stores the init handle first, then starts a thread whose only job is to post SDK_INIT to
     * mHandler. As a result, onInitSdk runs on mHandler's thread, not on the caller's thread.
     */
    public void initSdk(int hashCode){
        this.initCallback = hashCode;
        Log.d(" norroNo--", "initSdk ");
        Runnable switchRunnable = new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = SDK_INIT;
                mHandler.sendMessage(msg);
            }
        };
        Thread switchThread = new Thread(switchRunnable);
        switchThread.start();

    }


    private String[] permissions = new String[]{
            "android.permission.INTERNET",
            "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.REQUEST_INSTALL_PACKAGES",
            "android.permission.GET_TASKS",
            "android.permission.ACCESS_FINE_LOCATION"
    };

    /**
     * A Handler built without an explicit Looper uses the Looper of the thread that constructs
     * this plugin; messages with any other what value are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == SDK_INIT) {
                onInitSdk();
            }
        };
    };


    public void startLogin(int lua_callback){
        Log.d("norroNo----", "startLogin");

        // Only the handle is recorded here; the result arrives later through the LoginListener set
        // in onInitSdk, so onInitSdk must have run first.
        loginCallback = lua_callback;
        AwSDK.getInstance().startLogin();
    }

    public void fastLogin(int lua_callback){
        // Uses the same AwSDK login flow and handle as startLogin.
        loginCallback = lua_callback;
        AwSDK.getInstance().startLogin();
    }


    public void enterGameMain(){
        Log.d("norroNo----", "enterGameMain");
        AwSDK.getInstance().enterGameMain();
    }

    /**
     * Overload that also passes the chosen server and role IDs to AwSDK.
     */
    public void enterGameMain(String serverId, String roleId){
        Log.d("norroNo----", "enterGameMain serverId="+serverId+" roleId= " + roleId);
        AwSDK.getInstance().enterGameMain(serverId , roleId);
    }

    public void switchAccount(){
        Log.d("norroNo----", "showSwitchAccountDialog");
        AwSDK.getInstance().showSwitchAccountDialog();
    }

    public void showAgreementDialogPop(String type){
        Log.d("norroNo----", "showAgreementDialogPop");
        AwSDK.getInstance().showAgreementDialog(type);
    }

    public void logout(){
        Log.d("norroNo----", "logout");
        AwSDK.getInstance().logout();
    }

    public void accountDelete(){
        Log.d("norroNo----", "accountDelete");
        AwSDK.getInstance().accountDelete();
    }

    /**
     * These setters only record handles, which take effect for the next matching SDK event.
     */
    public void setLogoutCallback(int hashCode){
        this.logoutCallback = hashCode;
    }

    public void setAuthCallback(int hashCode){
        this.authCallback = hashCode;
    }

    public void setShowAuthCallback(int hashCode){
        this.showAuthCallback = hashCode;
    }

    public void setIndulgeHintCallback(int hashCode){
        this.showIndulgeHintCallback = hashCode;
    }

    public void setShareTextCallBack(int hashCode){
        this.shareTextCallback = hashCode;
    }

    public void setPayCallback(int hashCode){
        this.payCallBck = hashCode;
    }

    public void setWxSubscriptionCallBack(int hashCode){
        this.wxSubscriptionCallBack = hashCode;
    }



    public void showAuthNameDialog(int hashCode){
    }

    public void applyAuthName(int hashCode, String name, String idNumber){

    }


    /**
     * The handle is captured by the listener rather than stored in a field, so overlapping calls
     * each reply to their own handle.
     */
    public void bingWeChat(final int lua_callback){

        AwSDK.getInstance().bindWeChat(new BindWeChatListener() {
            @Override
            public void bindSuccess(String wechatInfoJson) {
                if(lua_callback != -1){
                    UnityBridge.getInstance().sendMessage(lua_callback, wechatInfoJson);
                }
            }
        });
    }


    /**
     * Builds PayData from the game's JSON string. For example,
     * {"goodsId":"g1","priceId":"p9","payType":"1"} yields goodsId "p9" and a subscription
     * purchase, while a missing payType yields a normal purchase.
     */
    public void pay(String jsonStr){
        PayData payData = new PayData();
        JSONObject object = JSON.parseObject(jsonStr);
        String orderNum = object.getString("orderNum");
        String price = object.getString("price");
        String name = object.getString("name");
        String goodsId = object.getString("goodsId");
        String priceId = object.getString("priceId");
        // A present priceId always replaces goodsId.
        if (priceId!=null){
            goodsId = priceId;
        }
        boolean isSubscriptionGood = false;
        String payType = object.getString("payType");
        if (payType!=null){
            // Only the exact string "1" marks a subscription good.
            isSubscriptionGood = payType.equals("1");
        }
        String notifyUrl = object.getString("notifyUrl");
        String serverId = object.getString("serverId");
        String roleId = object.getString("roleId");
        String otherExt = object.getString("otherExt");
        payData.amount = price;
        payData.goodsName = name;
        payData.goodsId = goodsId;
        // The currency is fixed, and the price string is passed through without parsing.
        payData.amount_unit = "CNY";
        payData.notify_url = notifyUrl;
        payData.orderNum = orderNum;
        // This is null if no login has succeeded since onInitSdk.
        payData.site_uid = this.account;
        // Server, role and otherExt are serialized into a JSON string in payData.ext. A missing
        // otherExt becomes "", but a missing serverId or roleId replaces the "" default with null.
        PayOtherExtData payExtData = new PayOtherExtData();
        payExtData.server_id = serverId;
        payExtData.role_id = roleId;
        payExtData.other_ext = otherExt !=null?otherExt:"";
        payData.ext = FastJsonUtils.toJson(payExtData);
        payData.extras_params = "abc";
        payData.isSubscriptionGood = isSubscriptionGood;

        AwSDK.getInstance().pay(payData);
    }

    public void termination(String goodsId){
        AwSDK.getInstance().termination(goodsId);
    }




    public void indentCheck(int lua_callback, String orderID)
    {

    }

    /**
     * These send helpers are called from the SDK listeners and drop the message when no handle is
     * set.
     */
    public void sendLoginMessage(String msg)
    {
        if(loginCallback != -1){
            UnityBridge.getInstance().sendMessage(loginCallback, msg);
        }
    }

    public void sendLogoutMessage(String msg)
    {
        if(logoutCallback != -1){
            UnityBridge.getInstance().sendMessage(logoutCallback, msg);
        }
    }

    public void sendAuthMessage(String msg){
        if(authCallback != -1){
            UnityBridge.getInstance().sendMessage(authCallback, msg);
        }
    }

    public String getPackageID(){
        String ID = AwSDK.getInstance().getRealChannelId();
        Log.d("norroNo--getPackageID2=", ID);
        return ID;
    }

    /**
     * Encodes the two flags as "force|pay"; for example, isForce true and isPay false gives
     * "true|false".
     */
    public void sendShowAuthMessage(boolean isForce, boolean isPay){
        String msg = "false";
        if(isForce){
            msg = "true";
        }
        if(isPay){
            msg += "|true";
        }else{
            msg += "|false";
        }
        if(showAuthCallback != -1){
            UnityBridge.getInstance().sendMessage(showAuthCallback, msg);
        }
    }

    public void sendShowIndulgeHintMessage(){
        if(showIndulgeHintCallback != -1){
            // Sends fixed text, so the game can rely only on the fact that the hint was triggered.
            UnityBridge.getInstance().sendMessage(showIndulgeHintCallback, "msg");
        }
    }

    public void sendShareTextMessage(String val){
        if(shareTextCallback != -1){
            UnityBridge.getInstance().sendMessage(shareTextCallback, val);
        }
    }


    /**
     * The handle is captured by the callback directly rather than stored in a field.
     */
    public void getCommunityVipInfo(int hashCode){
        Log.d("norroNo----", "getCommunityVipInfo hashCode="+hashCode);
        AwSDK.getInstance().getCommunityVipInfo(new CommunityVipInfoCallBack() {
            @Override
            public void onSuccessResult(String s) {
                Log.d("norroNo----", "getCommunityVipInfo callback jsonStr="+ s);
                if(hashCode != -1){
                    UnityBridge.getInstance().sendMessage(hashCode, s);
                }
            }
        });
    }

    public void showWebViewDialog(String dialogName){
        Log.d("norroNo----", "showWebViewDialog dialogName="+dialogName);
        AwSDK.getInstance().showAgreementDialog(dialogName);
    }


    public void startMiniProgram(String origAppid, String path, int miniProgramType){
        Log.d("norroNo----", "startMiniProgram dialogName="+origAppid+" path="+path+" miniProgramType="+miniProgramType);
        AwSDK.getInstance().startMiniProgram(origAppid, path, miniProgramType);
    }

    public void shareText(String qType, String qTarget, String qExtra){
        Log.d("norroNo----", "shareText type="+qType+" msg="+qTarget+" extraInfo="+qExtra);
        // Only the type and target reach AwSDK, together with the stored activity.
        AwSDK.getInstance().shareText(activity, qType, qTarget);
    }


    /**
     * Calls AwSDK.onCreate first, then registers every listener, and calls init last so the
     * listeners are in place before init starts. This is called through mHandler after initSdk.
     */
    public void onInitSdk(){
        Log.d("norroNo----", "initSdk");

        Log.d("norroNo----", "initSdk222");
        AwSDK.getInstance().onCreate(activity);

        AwSDK.getInstance().setLoginListener(new LoginListener() {
            @Override
            public void onLoginSuccess(LoginResultBean.DataBean result)
            {
                // 登录成功回调
                Log.d("norroNo----sdk login =", FastJsonUtils.toJson(result));
                // The account is stored before the game is notified, so a pay call made in
                // response to the login message already sees it.
                account = result.account;
                sendLoginMessage(FastJsonUtils.toJson(result));

            }

            @Override
            public void onLogout(int logoutType)
            {
                //注销回调
                Log.d("norroNo--sdk logoutType", String.valueOf(logoutType));
                sendLogoutMessage(String.valueOf(logoutType));
            }

        });
        AwSDK.getInstance().setUserAuthListener(new UserAuthListener() {
            @Override
            public void isAuth(int isAdult, int sex, int age, String birthDate) {
                // Pipe-joined fields; for example, adult 1, sex 0, age 20 gives "1|0|20|" followed
                // by the birthDate string.
                String msg = isAdult + "|" + sex + "|" + age + "|" + birthDate;
                sendAuthMessage(msg);
            }
        });
        AwSDK.getInstance().setPayListener(new PayListener() {
            @Override
            public void onSuccess(String cpOrderId, String sdkOrderId, String payType)
            {
                // 充值成功回调
                if (payCallBck != -1) {
                    // Pay results sent to the game: "1" on success, "0" on cancel, and the error
                    // text on failure. A failure with a null errMsg also sends "0", which looks
                    // the same as a cancel.
                    UnityBridge.getInstance().sendMessage(payCallBck, "1");
                }
            }

            @Override
            public void onFail(String cpOrderId, String sdkOrderId, String payType, String errMsg)
            {
                // 充值失败回调
                if(payCallBck != -1){
                    Log.d("norroNo----","onPayFailBack errMsg=" + errMsg);
                    String s = errMsg == null ? "0" : errMsg;
                    UnityBridge.getInstance().sendMessage(payCallBck, s);
                }
            }

            @Override
            public void onCancel(String cpOrderId) {
                // 充值取消回调
                if(payCallBck != -1){
                    UnityBridge.getInstance().sendMessage(payCallBck, "0");
                }
            }
        });

        AwSDK.getInstance().setSubscriptionListener(new SubscriptionListener() {
            @Override
            public void onTerminate(boolean b) {
                if(wxSubscriptionCallBack != -1){
                    // The termination result is sent as "1" for true and "0" for false.
                    UnityBridge.getInstance().sendMessage(wxSubscriptionCallBack, b?"1":"0");
                }

                Log.d("norroNo----", "setSubscriptionListener onTerminate isSuccess="+b);
            }
        });

        AwSDK.getInstance().setShareExtraInfoCallBack(new ShareExtraInfoCallBack() {
            @Override
            public void onSuccessResult(String extraInfo) {
                Log.d("norroNo----", "setShareExtraInfoCallBack var1=" + extraInfo);
                sendShareTextMessage(extraInfo);
            }
        });

        // 广告回调
        AwSDK.getInstance().setAwAdListener(new AwAdListener() {
            @Override
            public void initSuccess() {
                // 广告SDK初始化成功回调
                AD_InitSuccessed = true;
            }

            @Override
            public void initFailed(String s) {
                AD_InitSuccessed = false;
            }

            @Override
            public void loadSuccess() {
                // 广告预加载成功
                Log.d("AD", "Ad Load Success");
                // A load result is sent as "1" on success and "0" on failure; loadAd itself sends
                // "-2" when the ad SDK was not initialized.
                if(loadAdCallBack != -1){
                    UnityBridge.getInstance().sendMessage(loadAdCallBack, "1");
                }
            }

            @Override
            public void loadFailed(String s) {
                // 广告加载失败
                Log.d("AD", "Ad Load Fail");
                if(loadAdCallBack != -1){
                    UnityBridge.getInstance().sendMessage(loadAdCallBack, "0");
                }
            }

            @Override
            public void onVideoStart() {
                // 广告视频播放开始回调
                if(showAdCallBack != -1){
                    // Show progress codes on one handle: "0" when the video starts, "2" when the
                    // reward is verified, "1" when the video closes, "-1" on error, plus "-2" from
                    // showAd when the ad SDK was not initialized.
                    UnityBridge.getInstance().sendMessage(showAdCallBack, "0");
                }
            }

            @Override
            public void onVideoError(String s) {
                // 广告出错回调
                if(showAdCallBack != -1){
                    UnityBridge.getInstance().sendMessage(showAdCallBack, "-1");
                }
            }

            @Override
            public void onRewardVerify() {

                // 广告看完回调
                if(showAdCallBack != -1){
                    UnityBridge.getInstance().sendMessage(showAdCallBack, "2");
                }
            }

            @Override
            public void onVideoClosed() {
                // 广告关闭回调
                if(showAdCallBack != -1){
                    UnityBridge.getInstance().sendMessage(showAdCallBack, "1");
                }
            }
        });

        // The init handle gets "1" only when the user agrees; onReject sends nothing, so the
        // game's init callback does not fire on rejection.
        AwSDK.getInstance().init(activity, new AwPrivacyListener() {
            @Override
            public void onAgree() {
                Log.d("norroNo----","onAgree");
                sendInitMessage("1");
                UnionApplication.getApplication();
            }

            @Override
            public void onReject() {

            }
        });
    }

    /**
     * Static, so it can only read the static initCallback.
     */
    public static void sendInitMessage(String msg)
    {

        if( initCallback != -1){
            UnityBridge.getInstance().sendMessage(initCallback, msg);
        }
    }

    public void loadAd(String sceneId, String level, String placeId, String ext, int lua_callback){
        // The handle is stored before the init check so the "-2" rejection reaches the caller.
        this.loadAdCallBack = lua_callback;
        if(!this.AD_InitSuccessed){
            Log.d("norroNo-AD ", "广告SDK初始化失败！");
            if(this.loadAdCallBack != -1){
                UnityBridge.getInstance().sendMessage(this.loadAdCallBack, "-2");
            }
            return;
        }
        // The scene, level and place are recorded only after the check passes.
        this.sceneId = sceneId;
        this.level = level;
        this.placeId = placeId;
        AwSDK.getInstance().loadAd(activity, sceneId, level, placeId, ext);
    }

    public void showAd(String sceneId, String level, String placeId, String ext, int lua_callback){
        this.showAdCallBack = lua_callback;
        if(!this.AD_InitSuccessed){
            Log.d("norroNo-AD ", "广告SDK初始化失败！");
            if(this.showAdCallBack != -1){
                UnityBridge.getInstance().sendMessage(this.showAdCallBack, "-2");
            }
            return;
        }
        this.sceneId = sceneId;
        this.level = level;
        this.placeId = placeId;
        AwSDK.getInstance().showAd(activity, sceneId, level, placeId, ext);
    }


    /**
     * Reads capitalized keys ("Id", "Type", "Platform", "Status", "Place"), unlike the camel-case
     * keys used by gameReport; fastjson key lookup is case-sensitive.
     */
    public  void adPeport(String orderData){
        AdReportData data = new AdReportData();
        JSONObject object = JSON.parseObject(orderData);
        String id = object.getString("Id");
        String type = object.getString("Type");
        String platform = object.getString("Platform");
        Integer status = object.getInteger("Status");
        String place = object.getString("Place");
        data.ad_id = id;
        data.ad_type = type;
        data.ad_platform = platform;
        data.status = status;
        data.ad_place = place;
        AwSDK.getInstance().adReport(data); //广告上报
        Log.d("norroNo----adReport", orderData);
    }


    /**
     * 游戏自定义上报
     */
    public void gameReport(String orderData){

        GameReportData data = new GameReportData();
        JSONObject object = JSON.parseObject(orderData);
        // Missing keys get defaults: reportType "custom", level 1, regTime 0, and "" for server,
        // role and nickname. The time is current epoch seconds, so 12345678 ms becomes 12345.
        data.reportType = object.getString("reportType") != null ? object.getString("reportType") : "custom";
        data.level = object.getInteger("level") != null ? object.getInteger("level").intValue() : 1;
        data.time = System.currentTimeMillis() / 1000L;
        data.regTime = object.getLong("regTime") != null ? object.getLong("regTime").longValue() : 0L;
        data.serverId = object.getString("serverId") != null ? object.getString("serverId") : "";
        data.roleId = object.getString("roleId") != null ? object.getString("roleId") : "";
        data.nickName = object.getString("nickName") != null ? object.getString("nickName") : "";
        // ext is assigned only when present, leaving GameReportData's own default otherwise.
        if(object.getString("ext") != null){
            data.ext = object.getString("ext");
        }

        AwSDK.getInstance().gameReport(data);

        Log.d("norroNo----gameReport", JSON.toJSONString(data));
    }


    /**
     *  兑换码中心
     * @param exCode  兑换码
     * @param ext  扩展参数
     */
    public void exchangeGameProp(String exCode, String ext, int lua_callback) {
        // Because the callback reads this field at reply time, a second exchange call made before
        // the first reply sends the first result to the newer handle.
        this.exchangeGameCodeCallBack = lua_callback;
        Log.d("norroNo----", "exchangeGameProp" );
        AwSDK.getInstance().exchangeGameProp( exCode, new ExchangeGamePropCallback() {
            @Override
            public void onSuccessResult(String code) {
                if(exchangeGameCodeCallBack != -1){
                    UnityBridge.getInstance().sendMessage(exchangeGameCodeCallBack, code);
                }
            }
        } );
    }

}
