package com.norrono.unitysdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the Unity activity's lifecycle to the registered plug-ins. A plug-in registered after the
 * activity was created gets onCreate for it at once.
 */
public class LifecycleNotifyManager {

    private static final LifecycleNotifyManager INSTANCE = new LifecycleNotifyManager();
    public final CopyOnWriteArrayList<LifecycleObserverAdapter> observers = new CopyOnWriteArrayList<>();
    public Activity createdActivity;
    public Bundle savedInstanceState;

    public static LifecycleNotifyManager getInstance() {
        return INSTANCE;
    }

    public void addObserver(LifecycleObserverAdapter observer) {
        if (observers.addIfAbsent(observer) && createdActivity != null) {
            observer.onCreate(createdActivity, savedInstanceState);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        createdActivity = activity;
        this.savedInstanceState = savedInstanceState;
        for (LifecycleObserverAdapter o : observers) o.onCreate(activity, savedInstanceState);
    }

    public void onStart(Activity activity) {
        for (LifecycleObserverAdapter o : observers) o.onStart(activity);
    }

    public void onRestart(Activity activity) {
        for (LifecycleObserverAdapter o : observers) o.onRestart(activity);
    }

    public void onResume(Activity activity) {
        for (LifecycleObserverAdapter o : observers) o.onResume(activity);
    }

    public void onPause(Activity activity) {
        for (LifecycleObserverAdapter o : observers) o.onPause(activity);
    }

    public void onStop(Activity activity) {
        for (LifecycleObserverAdapter o : observers) o.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        for (LifecycleObserverAdapter o : observers) o.onDestroy(activity);
        if (createdActivity == activity) {
            createdActivity = null;
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        for (LifecycleObserverAdapter o : observers) o.onWindowFocusChanged(activity, hasFocus);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (LifecycleObserverAdapter o : observers) o.onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (LifecycleObserverAdapter o : observers) o.onActivityResult(activity, requestCode, resultCode, data);
    }
}
