/*
 * Builds the SDK's back-end requests. Each service method joins one of the static base addresses
 * with a fixed path and hands its map to post. post returns a cold Observable that sends the map
 * as a form and parses the reply into the given bean type. init must run first, because it gives
 * every base the manifest's AW_API_URL. The address fields are public and can be reassigned;
 * updateDomains then refills empty bases and copies the event addresses. A service reads its base
 * when its method is called, so an Observable built earlier keeps the older base.
 */
package app.account;

import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.CommunityVipInfo;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.util.Map;

import io.reactivex.Observable;

/**
 * SDK 后台接口：表单 POST，返回解析后的结果。
 * 起始域名来自清单 AW_API_URL，配置加载后按配置的 domain 更新。
 */
public class ApiClient {

    /**
     * Starting domain from AW_API_URL. It is an empty string when the meta-data is absent, and it
     * is the fallback for every request base.
     */
    public static String baseUrl = "";
    public static String apiBaseUrlPhp = "";
    public static String payUrl = "";
    public static String apiBaseUrlGo = "";
    public static String eventUrl = "";
    public static String eventUrlV3 = "";
    public static String v2ReportUrl = "";
    public static String v3ReportUrl = "";

    public static void init() {
        String url = Kits.Package.getAppMetaData("AW_API_URL");
        baseUrl = url == null ? "" : url;
        // The chained assignment gives the three request bases the same starting value, so each
        // has a base before updateDomains runs.
        apiBaseUrlPhp = payUrl = apiBaseUrlGo = baseUrl;
    }

    /**
     * 应用配置下发的域名，未下发的保留起始域名；上报地址取自 eventUrl / eventUrlV3。
     */
    public static void updateDomains() {
        // Any base that Kits.Empty.check flags is reset to baseUrl rather than being used as an
        // empty prefix.
        if (Kits.Empty.check(apiBaseUrlPhp)) apiBaseUrlPhp = baseUrl;
        if (Kits.Empty.check(payUrl)) payUrl = baseUrl;
        if (Kits.Empty.check(apiBaseUrlGo)) apiBaseUrlGo = baseUrl;
        // The report addresses are copied, not defaulted: an empty eventUrl leaves v2ReportUrl
        // empty.
        v2ReportUrl = eventUrl;
        v3ReportUrl = eventUrlV3;
    }

    public static <T> Observable<T> post(String base, String path, Map<String, String> params, Class<T> type) {
        String url = base.endsWith("/") ? base + path : base + "/" + path;
        // fromCallable defers the blocking post until subscription and runs it on the subscribing
        // thread. An exception from the post or the parse arrives as onError, and each new
        // subscription sends the request again.
        return Observable.fromCallable(() -> FastJsonUtils.fromJson(HttpUtil.postForm(url, params), type));
    }

    /**
     * Each factory returns a new service object; the services hold no fields, so any instance
     * works the same.
     */
    public static ConfigService configService() {
        return new ConfigService();
    }

    public static LoginService loginService() {
        return new LoginService();
    }

    public static VersionApi versionApi() {
        return new VersionApi();
    }

    public static OrderApi orderApi() {
        return new OrderApi();
    }

    public static SdkApi sdkApi() {
        return new SdkApi();
    }

    public static class ConfigService {
        public Observable<SdkConfigBean> getSdkConfig(Map<String, String> map) {
            return post(apiBaseUrlPhp, "sdk/config", map, SdkConfigBean.class);
        }
    }

    public static class LoginService {
        public Observable<LoginResultBean> codeChannelLogin(Map<String, String> map) {
            return post(apiBaseUrlPhp, "user/channel_login", map, LoginResultBean.class);
        }
    }

    public static class VersionApi {
        public Observable<CheckVersionBean> checkVersion(Map<String, String> map) {
            return post(apiBaseUrlGo, "version/check", map, CheckVersionBean.class);
        }
    }

    public static class OrderApi {
        public Observable<PayResultBean> getPayResult(Map<String, String> map) {
            // Creating, querying and checking an order all go to payUrl.
            return post(payUrl, "order/create", map, PayResultBean.class);
        }

        public Observable<IndentStatusBean> queryGameIndent(Map<String, String> map) {
            return post(payUrl, "order/query", map, IndentStatusBean.class);
        }

        public Observable<BaseHttpResult> indentCheck(Map<String, String> map) {
            return post(payUrl, "order/check", map, BaseHttpResult.class);
        }
    }

    public static class SdkApi {
        public Observable<NoticeBean> getNotice(Map<String, String> map) {
            return post(apiBaseUrlGo, "notice/list", map, NoticeBean.class);
        }

        public Observable<BaseHttpResult> logout(Map<String, String> map) {
            return post(apiBaseUrlGo, "user/logout", map, BaseHttpResult.class);
        }

        public Observable<CommunityVipInfo> getCommunityVipInfo(Map<String, String> map) {
            return post(apiBaseUrlGo, "community/vip_info", map, CommunityVipInfo.class);
        }

        public Observable<BaseHttpResult> accountLogOff(Map<String, String> map) {
            return post(apiBaseUrlGo, "user/log_off", map, BaseHttpResult.class);
        }
    }
}
