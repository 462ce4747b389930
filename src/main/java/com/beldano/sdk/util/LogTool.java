/*
 * Formats log calls at four priorities through one shared method that joins the arguments with
 * spaces and writes them with Log.println. Nothing is written while isDebug is false or when no
 * arguments are given.
 */
package com.beldano.sdk.util;

import android.util.Log;

/**
 * 日志工具：一个参数时用公共 TAG；两个及以上参数时第一个为 TAG，其余拼接为内容
 */
public class LogTool {

    /**
     * A global switch that every call checks first. Turning it off drops messages before any
     * formatting is done.
     */
    public static boolean isDebug = true;
    public static final String TAG_PUBLIC = "aw_sdk";

    public static void d(Object... msg) {
        log(Log.DEBUG, msg);
    }

    public static void v(Object... msg) {
        log(Log.VERBOSE, msg);
    }

    public static void w(Object... msg) {
        log(Log.WARN, msg);
    }

    public static void e(Object... msg) {
        log(Log.ERROR, msg);
    }

    private static void log(int priority, Object... msg) {
        if (!isDebug || msg == null || msg.length == 0) {
            return;
        }
        String tag = TAG_PUBLIC;
        int start = 0;
        if (msg.length > 1) {
            tag = String.valueOf(msg[0]);
            start = 1;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < msg.length; i++) {
            Object o = msg[i];
            if (i > start) {
                sb.append(' ');
            }
            // A Throwable is expanded to its full stack trace instead of its toString. For
            // example, d("net", "fail", e) logs under tag "net" the text "fail" followed by the
            // trace.
            sb.append(o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o));
        }
        Log.println(priority, tag, sb.toString());
    }
}
