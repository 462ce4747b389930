/*
 * Throttles clicks with one timestamp shared by all callers. A rejected click does not reset it,
 * so with 500 ms, clicks at t, t+300 and t+600 return false, true and false.
 */
package com.beldano.sdk.util;

import android.os.SystemClock;

/**
 * 防重复点击
 */
public class ClickUtils {

    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(500);
    }

    /**
     * 距上次有效点击不足 ms 毫秒时返回 true（本次不计为有效点击）
     */
    public static synchronized boolean isFastClick(long ms) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < ms) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
