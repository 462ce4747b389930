/*
 * Holds process-wide mutable static settings and has no logic of its own. Strings default to
 * empty, the booleans to false, and LINK_DATA_LIST and CONFIG_AD_IDS to null until assigned. The
 * two volatile flags make their latest write visible across threads without locking.
 */
package com.beldano.sdk;

import com.beldano.sdk.bean.SdkConfigBean;

import java.util.List;
import java.util.Map;

/**
 * SDK 运行期常量与配置，由清单与服务端配置填充。
 */
public class Constants {
    public static boolean IS_LANDSCAPE;
    public static String APP_ID = "";
    public static String APP_KEY = "";
    public static String IS_SWITCH_IP = "";
    public static String AGREEMENT_URL = "";
    public static String CHILDREN_URL = "";
    public static String PRIVACY_URL = "";
    public static volatile boolean IS_WINDOW_FOCUS_CHANGED;
    public static boolean IS_SHOW_FIRST_START_DIALOG;
    public static List<SdkConfigBean.DataBean.LinkBean> LINK_DATA_LIST;
    public static String GAME_ALIAS = "";
    public static Map<String, String> CONFIG_AD_IDS;
    public static volatile boolean IS_ENTER_GAME_MAIN;
    public static String IMEI = "";
    public static String IMEI2 = "";
    public static String OAID = "";
}
