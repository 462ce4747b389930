package com.norrono.unitysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ResourceUtil;
import com.norrono.unitysdk.base.LifecycleNotifyManager;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.ui.dialog.DialogManager;
import app.ui.helper.LoginGuard;
import app.ui.helper.profile.XiaomiChannel;
import sdk.bridge.SdkManager;

/**
 * Puts the SDK's process-wide state back to a new install before each test (Robolectric keeps
 * statics between tests) and starts the launcher activity as the device would.
 */
public final class SdkTestSupport {

    public static MainActivity newInstall() {
        SdkManager.initialized = false;
        SdkManager.activityAttached = false;
        XiaomiChannel.userAgreed = false;
        LoginGuard.loginStarted = LoginGuard.isLoggedIn = LoginGuard.enabled = false;
        AwSDK.awPrivacyListener = null;
        MiCommplatform.getInstance().userAgreed = false;
        DialogManager.dialogs.clear();
        LifecycleNotifyManager.getInstance().observers.clear();
        UnityPlayer.sent.clear();
        AwSDK.getInstance().initApplication(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (work from other threads included). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The newest dialog, once it is showing. */
    public static Dialog shownDialog() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static void click(Dialog dialog, Activity activity, String id) {
        dialog.findViewById(ResourceUtil.getId(activity, id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
