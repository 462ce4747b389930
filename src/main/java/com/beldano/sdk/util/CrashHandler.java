/*
 * Installs itself as the default uncaught-exception handler and passes each crash on to the
 * handler that was there before. On a crash it logs the error first. When
 * SdkConfigLoader.isCrashLog is set, it then stores an app_crash event with the thread name and
 * stack trace before handing over.
 */
package com.beldano.sdk.util;

import android.util.Log;

import app.ui.helper.SdkConfigLoader;

import com.beldano.sdk.bean.EventData;

/**
 * 未捕获异常：记录日志，配置开启崩溃日志时记为 app_crash 事件，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skips a repeated init so that previous never becomes this handler, which would make
        // uncaughtException call itself.
        if (current == this) {
            return;
        }
        previous = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogTool.e(ex);
        if (SdkConfigLoader.isCrashLog) {
            EventData.EventsBean bean = new EventData.EventsBean();
            bean.event = "app_crash";
            bean.properties.put("thread", thread.getName());
            bean.properties.put("error", Log.getStackTraceString(ex));
            MMKVUtils.saveEventData(bean);
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
