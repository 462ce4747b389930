/*
 * Shows toasts on the main thread with the application context. The call is skipped when the SDK
 * application is unset or Kits.Empty.check flags the message.
 */
package com.beldano.sdk.util;

import android.app.Application;
import android.widget.Toast;

import com.beldano.sdk.AwSDK;

public class ToastUtil {

    public static void toast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * 在主线程弹出 Toast，duration 为 Toast.LENGTH_SHORT / Toast.LENGTH_LONG
     */
    public static void toast(String msg, int duration) {
        Application app = AwSDK.mApplication;
        if (app == null || Kits.Empty.check(msg)) {
            return;
        }
        MainLooper.getInstance().post(() -> Toast.makeText(app, msg, duration).show());
    }
}
