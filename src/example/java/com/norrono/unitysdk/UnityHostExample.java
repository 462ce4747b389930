package com.norrono.unitysdk;

import static com.norrono.unitysdk.SdkTestSupport.click;
import static com.norrono.unitysdk.SdkTestSupport.message;
import static com.norrono.unitysdk.SdkTestSupport.shownDialog;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.norrono.unitysdk.plugins.AwSdkPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * The start: plays Unity's part on a device (Robolectric) with the back-end stand-in running.
 * Unity starts the launcher activity, creates the plug-in, sets its callbacks and calls it; the
 * player taps 同意 on the privacy dialog. Every message that reaches Unity is printed by the
 * Unity stand-in ("UnitySendMessage ...: id|text").
 * Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        BackendServer backend = new BackendServer().start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

            AwSdkPlugin plugin = new AwSdkPlugin();
            plugin.initialize();
            plugin.setLogoutCallback(3);
            plugin.setAuthCallback(4);
            plugin.setPayCallback(5);
            plugin.initSdk(1);
            click(shownDialog(), activity, "tv_agree");
            message(1);

            plugin.startLogin(2);
            message(2);
            message(4);

            plugin.enterGameMain("s1", "r1");
            plugin.pay("{\"orderNum\":\"G1001\",\"price\":\"6\",\"name\":\"60钻石\",\"goodsId\":\"d60\","
                    + "\"notifyUrl\":\"http://127.0.0.1/notify\",\"serverId\":\"s1\",\"roleId\":\"r1\"}");
            message(5);
        } finally {
            backend.stop();
        }
    }
}
