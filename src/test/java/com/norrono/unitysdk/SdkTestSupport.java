package com.norrono.unitysdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.ResourceUtil;
import com.norrono.unitysdk.base.LifecycleNotifyManager;
import com.norrono.unitysdk.plugins.AwSdkPlugin;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.socket.AdReportSender;
import backend.BackendServer;

import app.ui.dialog.DialogManager;
import app.ui.helper.LoginGuard;
import app.ui.helper.profile.XiaomiChannel;
import sdk.bridge.SdkManager;

/**
 * Puts the SDK's process-wide state back to a new install before each test (Robolectric keeps
 * statics between tests) and starts the launcher activity as the device would.
 */
public final class SdkTestSupport {
    public static final int INIT = 1, LOGIN = 2, LOGOUT = 3, AUTH = 4, PAY = 5;
    public static BackendServer backend;
    public static MainActivity activity;
    public static AwSdkPlugin plugin;

    /**
     * A new install with the back-end stand-in running, started as Unity does: the plug-in is
     * created and initialised, its callbacks set, initSdk called, and the player agrees to the
     * privacy terms; returns once Unity has the init message "1".
     */
    public static void startGame() throws IOException {
        backend = new BackendServer().start();
        activity = newInstall();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        plugin = new AwSdkPlugin();
        plugin.initialize();
        plugin.setLogoutCallback(LOGOUT);
        plugin.setAuthCallback(AUTH);
        plugin.setPayCallback(PAY);
        plugin.initSdk(INIT);
        click(shownDialog(), activity, "tv_agree");
        assertMessage(INIT, "1");
    }

    public static void stopGame() {
        // the run's periodic tasks (event reports, network watch) would otherwise outlive it and its prefs
        ThreadPoolExecutor scheduled = (ThreadPoolExecutor) AppExecutors.getInstance().scheduledExecutor();
        scheduled.getQueue().clear();
        await(() -> scheduled.getActiveCount() == 0);
        AdReportSender.release();
        if (backend != null) backend.stop();
        backend = null;
    }

    /** Waits for the next message to Unity for this callback id and returns its text. */
    public static String message(int id) {
        String prefix = id + "|";
        String[] found = new String[1];
        await(() -> {
            for (String m : UnityPlayer.sent) {
                if (m.startsWith(prefix)) {
                    UnityPlayer.sent.remove(m);
                    found[0] = m.substring(prefix.length());
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static void assertMessage(int id, String text) {
        org.junit.Assert.assertEquals(text, message(id));
    }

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
