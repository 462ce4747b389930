package com.norrono.unitysdk;

import android.content.Intent;
import android.os.Bundle;

import com.norrono.unitysdk.base.LifecycleNotifyManager;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher activity: Unity's activity, with each lifecycle call handed to the plug-ins.
 */
public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LifecycleNotifyManager.getInstance().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleNotifyManager.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LifecycleNotifyManager.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleNotifyManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LifecycleNotifyManager.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleNotifyManager.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LifecycleNotifyManager.getInstance().onDestroy(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LifecycleNotifyManager.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LifecycleNotifyManager.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LifecycleNotifyManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
