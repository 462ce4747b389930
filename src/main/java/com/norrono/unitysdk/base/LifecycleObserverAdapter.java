package com.norrono.unitysdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Empty lifecycle hooks of the Unity activity; plug-ins override what they need.
 */
public class LifecycleObserverAdapter {
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
