package com.norrono.app;

import android.app.Application;

import com.beldano.sdk.AwSDK;

/**
 * The game's application: keeps itself for getApplication() and starts the SDK.
 */
public class UnionApplication extends Application {

    private static UnionApplication instance;

    public static UnionApplication getApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AwSDK.getInstance().initApplication(this);
    }
}
