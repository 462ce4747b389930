// Stand-in for the Xiaomi Mimo ad SDK entry: init succeeds, answering on the main looper.
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MimoSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    /** Set by init. */
    public static volatile boolean initialized = false;
    /** Set by setDebugOn. */
    public static volatile boolean debugOn = false;

    public static void init(Context context, InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (context == null) {
                if (callback != null) {
                    callback.fail(-1, "context is null");
                }
                return;
            }
            initialized = true;
            if (callback != null) {
                callback.success();
            }
        });
    }

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }
}
