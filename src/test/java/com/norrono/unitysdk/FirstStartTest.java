/*
 * Tests the first-run privacy dialog on a new install. Agreeing dismisses the dialog, marks the
 * channel as agreed and sends the config request. Rejecting reaches the game's
 * AwPrivacyListener.onReject.
 */
package com.norrono.unitysdk;

import static com.norrono.unitysdk.SdkTestSupport.await;
import static com.norrono.unitysdk.SdkTestSupport.click;
import static com.norrono.unitysdk.SdkTestSupport.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.callback.AwPrivacyListener;
import com.norrono.unitysdk.plugins.AwSdkPlugin;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import app.ui.dialog2.FirstStartDialogHelper;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void agreeTellsTheChannelAndAsksForTheConfig() throws Exception {
        try (ServerSocket server = new ServerSocket(18080, 5, InetAddress.getByName("127.0.0.1"))) {
            MainActivity activity = SdkTestSupport.newInstall();
            AwSdkPlugin plugin = new AwSdkPlugin();
            plugin.initialize();
            plugin.initSdk(7);

            Dialog dialog = shownDialog();
            // className records which helper built the CustomDialog, and shows that this is the
            // first-start dialog.
            assertTrue(((app.widget.CustomDialog) dialog).className.equals(FirstStartDialogHelper.class.getName()));
            click(dialog, activity, "tv_agree");

            assertFalse(dialog.isShowing());
            assertTrue(MiCommplatform.getInstance().userAgreed);
            // accept waits at most 10 s. After that it throws SocketTimeoutException and the test
            // fails.
            server.setSoTimeout(10_000);
            try (Socket client = server.accept()) {
                String requestLine = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
                assertEquals("POST /sdk/config HTTP/1.1", requestLine);
            }
        }
    }

    @Test
    public void rejectReachesTheGame() {
        MainActivity activity = SdkTestSupport.newInstall();
        List<String> answers = new ArrayList<>();
        // AwSDK.init is called directly, without the plug-in. The listener records every answer,
        // so the assert also proves onAgree was never called.
        AwSDK.getInstance().init(activity, new AwPrivacyListener() {
            @Override
            public void onAgree() {
                answers.add("agree");
            }

            @Override
            public void onReject() {
                answers.add("reject");
            }
        });

        click(shownDialog(), activity, "tv_reject");

        await(() -> !answers.isEmpty());
        assertEquals(List.of("reject"), answers);
    }
}
