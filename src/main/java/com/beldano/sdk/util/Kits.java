/*
 * Groups small static helpers in nested classes: Empty for null-or-empty checks, Package for
 * manifest meta-data, version and process name, and App for opening links. Top-level helpers add
 * key sorting, orientation, connectivity, same-day checks and yuan-to-fen conversion. The
 * meta-data and version methods read AwSDK.mApplication and return null, 0 or an empty string when
 * it or the lookup is missing.
 */
package com.beldano.sdk.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.beldano.sdk.AwSDK;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 常用小工具
 */
public class Kits {

    public static class Empty {

        public static boolean check(String str) {
            return str == null || str.isEmpty();
        }

        public static boolean check(Collection<?> list) {
            return list == null || list.isEmpty();
        }

        public static boolean check(Map<?, ?> map) {
            return map == null || map.isEmpty();
        }

        /**
         * Overloads are picked by static type, but this one checks the runtime type. Any other
         * object counts as empty only when it is null, so Integer 0 is not empty.
         */
        public static boolean check(Object obj) {
            if (obj instanceof String) {
                return ((String) obj).isEmpty();
            }
            if (obj instanceof Collection) {
                return ((Collection<?>) obj).isEmpty();
            }
            if (obj instanceof Map) {
                return ((Map<?, ?>) obj).isEmpty();
            }
            return obj == null;
        }
    }

    public static class Package {

        /**
         * 读取 AndroidManifest 中 application 的 meta-data，统一转为字符串；不存在时返回 null
         */
        public static String getAppMetaData(String key) {
            Application app = AwSDK.mApplication;
            if (app == null || key == null) {
                return null;
            }
            try {
                ApplicationInfo info = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData == null) {
                    return null;
                }
                Object value = metaData.get(key);
                // Any meta-data type is turned into text with String.valueOf, so an integer 123
                // becomes "123" and a boolean true becomes "true".
                return value == null ? null : String.valueOf(value);
            } catch (Exception e) {
                // Lookup errors are logged and reported as a missing value.
                LogTool.e(e);
                return null;
            }
        }

        public static int getVersionCode() {
            PackageInfo info = packageInfo();
            // Uses the int versionCode field; 0 signals that the package info could not be read.
            return info == null ? 0 : info.versionCode;
        }

        public static String getVersionName() {
            PackageInfo info = packageInfo();
            return info == null || info.versionName == null ? "" : info.versionName;
        }

        public static String getProcessName(Context context) {
            // From API 28 the name comes straight from Application; earlier versions scan the
            // running processes for this pid.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Application.getProcessName();
            }
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
                if (list != null) {
                    int pid = android.os.Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo info : list) {
                        if (info.pid == pid) {
                            return info.processName;
                        }
                    }
                }
            }
            // Falls back to the package name when no process matches or the system lists none.
            return context.getPackageName();
        }

        private static PackageInfo packageInfo() {
            Application app = AwSDK.mApplication;
            if (app == null) {
                return null;
            }
            try {
                return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                LogTool.e(e);
                return null;
            }
        }
    }

    public static class App {

        /**
         * 用系统浏览器打开链接
         */
        public static void openBrowser(Context context, String url) {
            if (context == null || Empty.check(url)) {
                return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets a non-Activity context such as the Application start the browser.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // Failures such as no app handling the link are only logged.
                LogTool.e(e);
            }
        }
    }

    /**
     * 按 key 升序排列（签名用）
     */
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        // A TreeMap copy orders keys by natural string order, so {sign=x, appid=1} becomes
        // {appid=1, sign=x}; the input map is left unchanged.
        return new TreeMap<>(map);
    }

    public static boolean isLandscapeScreen(Context context) {
        // Reads the current configuration, so the answer follows the latest rotation.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isNetConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isToday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        // Compares year and day of year in the default time zone, so the same day number in
        // different years never matches.
        return now.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 元转分
     */
    public static int changeY2F(String yuan) {
        if (Empty.check(yuan)) {
            return 0;
        }
        try {
            // Multiplies by 100 exactly, then intValue drops any fraction: "12.34" gives 1234 and
            // "0.015" gives 1. Amounts beyond int range keep only the low 32 bits.
            return new BigDecimal(yuan.trim()).multiply(BigDecimal.valueOf(100)).intValue();
        } catch (NumberFormatException e) {
            // Non-numeric text such as "abc" is logged and gives 0, the same as an empty input.
            LogTool.e(e);
            return 0;
        }
    }
}
