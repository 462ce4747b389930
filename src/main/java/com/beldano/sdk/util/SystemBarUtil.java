/*
 * Sets system UI visibility flags on an activity's decor view. hideBottomUIMenu hides only the
 * navigation bar and adds to the current flags. hideAllBottomUIMenu hides both status and
 * navigation bars and installs a listener that reapplies those flags whenever the navigation bar
 * reappears. Destroyed activities and activities without a window are ignored.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.view.View;

/**
 * 隐藏系统栏（沉浸式）
 */
public class SystemBarUtil {

    private static final int HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private static final int HIDE_ALL = HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    /**
     * 隐藏状态栏与导航栏，系统栏被唤出后再次隐藏
     */
    public static void hideAllBottomUIMenu(Activity activity) {
        View decor = decorView(activity);
        if (decor == null) {
            return;
        }
        decor.setSystemUiVisibility(HIDE_ALL);
        decor.setOnSystemUiVisibilityChangeListener(visibility -> {
            // Reacts only when the hide-navigation bit has been cleared, for example after a swipe
            // brings the bars back. Reapplying fires the callback again with the bit set, so it
            // does not loop.
            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                decor.setSystemUiVisibility(HIDE_ALL);
            }
        });
    }

    /**
     * 隐藏底部导航栏
     */
    public static void hideBottomUIMenu(Activity activity) {
        View decor = decorView(activity);
        if (decor == null) {
            return;
        }
        // ORs into the existing flags, so flags set elsewhere, such as fullscreen, are kept.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | HIDE_NAVIGATION);
    }

    private static View decorView(Activity activity) {
        if (ContextUtil.isDestroy(activity) || activity.getWindow() == null) {
            return null;
        }
        return activity.getWindow().getDecorView();
    }
}
