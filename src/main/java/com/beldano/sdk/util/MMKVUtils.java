/*
 * Persists SDK state in the default MMKV store. Objects are stored as JSON strings through
 * FastJsonUtils and timestamps as longs. Lists such as paid orders and pending events are read
 * whole, changed and written back whole. The user record and its token live under separate keys
 * that are saved and cleared together. Events are kept in two parallel queues keyed by
 * EventV2Store.KEY and EventV3Store.KEY, so every saved event goes into both and each queue is
 * trimmed on its own.
 */
package com.beldano.sdk.util;

import app.ui.helper.EventV2Store;
import app.ui.helper.EventV3Store;

import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 本地存储：配置、用户与 token、弹窗时间、支付订单、待上报事件。
 */
public class MMKVUtils {

    public static final String SDK_CONFIG = "aw_sdk_config";
    public static final String USER_INFO = "aw_user_info";
    public static final String TOKEN = "aw_token";
    public static final String TEXT_NOTICE_TIME = "aw_text_notice_time";
    public static final String IMAGE_NOTICE_TIME = "aw_image_notice_time";
    public static final String VERSION_DIALOG_TIME = "aw_version_dialog_time";
    public static final String PAY_INDENT = "aw_pay_indent";

    private static MMKV mmkv() {
        return MMKV.defaultMMKV();
    }

    /**
     * Returns null whenever Kits.Empty.check flags the stored string, so every getter built on
     * this can return null. Otherwise it parses the JSON into the given type.
     */
    private static <T> T read(String key, Class<T> type) {
        String json = mmkv().decodeString(key);
        return Kits.Empty.check(json) ? null : FastJsonUtils.fromJson(json, type);
    }

    public static SdkConfigBean.DataBean getSdkConfig() {
        return read(SDK_CONFIG, SdkConfigBean.DataBean.class);
    }

    public static void saveSdkConfig(SdkConfigBean.DataBean data) {
        mmkv().encode(SDK_CONFIG, FastJsonUtils.toJson(data));
    }

    public static LoginResultBean.DataBean getUserInfo() {
        return read(USER_INFO, LoginResultBean.DataBean.class);
    }

    public static void saveUserInfo(LoginResultBean.DataBean data) {
        mmkv().encode(USER_INFO, FastJsonUtils.toJson(data));
        // The token is also stored under its own key, so getToken can read it without parsing the
        // user JSON. clearUserInfo removes both keys.
        mmkv().encode(TOKEN, data.token);
    }

    public static void clearUserInfo() {
        mmkv().removeValueForKey(USER_INFO);
        mmkv().removeValueForKey(TOKEN);
    }

    public static String getToken() {
        // Returns an empty string, not null, when no token has been saved.
        return mmkv().decodeString(TOKEN, "");
    }

    public static long getTextLastCheckedTime() {
        return mmkv().decodeLong(TEXT_NOTICE_TIME, 0L);
    }

    public static void setTextLastCheckedTime(long time) {
        mmkv().encode(TEXT_NOTICE_TIME, time);
    }

    public static long getImageLastCheckedTime() {
        return mmkv().decodeLong(IMAGE_NOTICE_TIME, 0L);
    }

    public static void setImageLastCheckedTime(long time) {
        mmkv().encode(IMAGE_NOTICE_TIME, time);
    }

    /** 上次显示版本更新弹窗的时间，秒 */
    public static long getLastShowVersionDialogTime() {
        return mmkv().decodeLong(VERSION_DIALOG_TIME, 0L);
    }

    public static void resetShowVersionDialogTime(long time) {
        mmkv().encode(VERSION_DIALOG_TIME, time);
    }

    /** 已支付的订单，供掉单检查 */
    public static void savePayIndent(PayData payData) {
        // Appends by reading the stored JSON array, adding payData and rewriting the whole array.
        // Nothing in this class removes entries, so the list only grows here.
        String json = mmkv().decodeString(PAY_INDENT);
        List<PayData> list = Kits.Empty.check(json) ? new ArrayList<>() : FastJsonUtils.toList(json, PayData.class);
        list.add(payData);
        mmkv().encode(PAY_INDENT, FastJsonUtils.toJson(list));
    }

    public static void saveEventData(String event) {
        EventData.EventsBean bean = new EventData.EventsBean();
        // Only the name is set; time keeps the bean's default. This matters because removeEvents
        // matches events on time as well as name.
        bean.event = event;
        saveEventData(bean);
    }

    public static void saveEventData(EventData.EventsBean bean) {
        // The same bean goes into both queues, so removeEvents can trim either queue without
        // touching the other.
        addEvent(EventV2Store.KEY, bean);
        addEvent(EventV3Store.KEY, bean);
    }

    public static List<EventData.EventsBean> getEvents(String key) {
        String json = mmkv().decodeString(key);
        // Returns a fresh empty list rather than null when the key holds nothing, so callers can
        // iterate directly.
        return Kits.Empty.check(json) ? new ArrayList<>() : FastJsonUtils.toList(json, EventData.EventsBean.class);
    }

    /** 事件的增删在同一把锁内，读写不会互相覆盖 */
    private static synchronized void addEvent(String key, EventData.EventsBean event) {
        List<EventData.EventsBean> events = getEvents(key);
        events.add(event);
        saveEvents(key, events);
    }

    private static void saveEvents(String key, List<EventData.EventsBean> events) {
        mmkv().encode(key, FastJsonUtils.toJson(events));
    }

    /** 移除与已上报事件同名同时间的事件 */
    public static synchronized void removeEvents(String key, List<EventData.EventsBean> reported) {
        List<EventData.EventsBean> left = new ArrayList<>();
        for (EventData.EventsBean event : getEvents(key)) {
            boolean sent = false;
            for (EventData.EventsBean r : reported) {
                // An event counts as sent when both time and name match. String.valueOf makes two
                // null names compare equal, since both become "null". One reported entry removes
                // every stored event with that name and time.
                if (r.time == event.time && String.valueOf(r.event).equals(String.valueOf(event.event))) {
                    sent = true;
                    break;
                }
            }
            if (!sent) {
                left.add(event);
            }
        }
        // Events missing from reported are kept, including any queued after the reported batch was
        // read.
        saveEvents(key, left);
    }
}
