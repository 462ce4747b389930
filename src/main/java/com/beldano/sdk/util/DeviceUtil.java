/*
 * Collects device and network details for requests: package name, Android ID, MAC address, carrier
 * name and network type, plus the navigation bar height. The methods that read AwSDK.mApplication
 * return an empty string while it is unset, so early calls yield blanks instead of throwing. The
 * MAC and network lookups also fall back to empty strings or system-supplied names rather than
 * failing.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.beldano.sdk.AwSDK;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息（登录、配置请求上报用）
 */
public class DeviceUtil {

    public static String getPackageName() {
        Application app = AwSDK.mApplication;
        return app == null ? "" : app.getPackageName();
    }

    public static String getAndroidId() {
        Application app = AwSDK.mApplication;
        if (app == null) {
            return "";
        }
        // Settings.Secure can return null here, and that is mapped to an empty string below.
        String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * wlan0 网卡的 MAC 地址，取不到时返回空串
     */
    public static String getMac() {
        try {
            // Only the interface named wlan0, in any case, is used, and the first match decides
            // the result even when its hardware address is null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two uppercase hex digits, and a negative byte such as -1
                    // prints as FF, so bytes {0x0A, -1} become 0A:FF.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // Any exception while listing interfaces is logged and falls through to the empty
            // result.
            LogTool.e(e);
        }
        return "";
    }

    /**
     * 运营商名称
     */
    public static String getProvidersName() {
        Application app = AwSDK.mApplication;
        if (app == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        // The SIM operator code is matched by prefix against three fixed groups, and each group
        // returns one fixed carrier label.
        String operator = tm.getSimOperator();
        if (operator != null) {
            if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46004")
                    || operator.startsWith("46007")) {
                return "中国移动";
            } else if (operator.startsWith("46001") || operator.startsWith("46006") || operator.startsWith("46009")) {
                return "中国联通";
            } else if (operator.startsWith("46003") || operator.startsWith("46005") || operator.startsWith("46011")) {
                return "中国电信";
            }
        }
        // A code outside the three groups, or a null code, falls back to the operator name the SIM
        // reports.
        String name = tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    /**
     * 网络类型：WIFI / 2G / 3G / 4G / 5G / 无网络
     */
    public static String GetNetworkType() {
        Application app = AwSDK.mApplication;
        if (app == null) {
            return "";
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, returns a fixed no-network label rather
        // than an empty string.
        if (info == null || !info.isConnected()) {
            return "无网络";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            // Connection types other than Wi-Fi and mobile return the system's type name as it
            // stands.
            return info.getTypeName();
        }
        // Mobile subtypes are grouped into generations; LTE returns 4G, and any subtype not listed
        // returns its system subtype name.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return info.getSubtypeName();
        }
    }

    /**
     * 导航栏高度（px），没有时为 0
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        // getIdentifier returns 0 when the system dimension does not exist, which gives a height
        // of 0.
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
