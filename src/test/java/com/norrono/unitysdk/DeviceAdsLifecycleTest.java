/*
 * Tests a started game on Robolectric: ad load and show callbacks with their socket report, the
 * offline network hint, dialogs and the report connection following the launcher's lifecycle,
 * device and channel values, exit refusal, crash handling, web page file inputs and picture
 * loading. Most tests call startGame from SdkTestSupport, which fills the shared static fields
 * backend, activity and plugin that the tests then read. stop runs after every test and clears the
 * scheduled tasks, the report connection and the back end, so nothing from one run reaches the
 * next.
 */
package com.norrono.unitysdk;

import static com.norrono.unitysdk.SdkTestSupport.INIT;
import static com.norrono.unitysdk.SdkTestSupport.LOGIN;
import static com.norrono.unitysdk.SdkTestSupport.activity;
import static com.norrono.unitysdk.SdkTestSupport.assertMessage;
import static com.norrono.unitysdk.SdkTestSupport.await;
import static com.norrono.unitysdk.SdkTestSupport.backend;
import static com.norrono.unitysdk.SdkTestSupport.click;
import static com.norrono.unitysdk.SdkTestSupport.message;
import static com.norrono.unitysdk.SdkTestSupport.plugin;
import static com.norrono.unitysdk.SdkTestSupport.startGame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ResourceUtil;
import com.norrono.unitysdk.plugins.AwSdkPlugin;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.account.SdkService;
import app.filechooser.FileChooser;
import app.socket.AdReportSender;
import app.ui.dialog.DialogManager;
import app.ui.dialog2.NetworkHintDialog;
import app.ui.helper.EventV2Store;
import app.ui.helper.SdkConfigLoader;
import app.widget.CustomDialog;
import backend.BackendServer;
import lib.image.loader.ImageLoader;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdsLifecycleTest {

    @After
    public void stop() {
        SdkTestSupport.stopGame();
    }

    @Test
    public void rewardAdLoadsShowsAndReports() throws Exception {
        startGame();
        // A plug-in that was never initialised answers callback 11 with -2. The started plug-in
        // answers 0 for a scene it does not know and 1 for the reward scene.
        new AwSdkPlugin().loadAd("reward", "1", "p", "e", 11);
        assertMessage(11, "-2");
        plugin.loadAd("unknown_scene", "1", "p", "e", 12);
        assertMessage(12, "0");
        plugin.loadAd("reward", "1", "shop", "gold", 13);
        assertMessage(13, "1");

        // One show produces three messages on the same callback id. message takes the first
        // matching entry from UnityPlayer.sent and removes it, so these asserts use them up in
        // list order: 0, then 2, then 1.
        plugin.showAd("reward", "1", "shop", "gold", 14);
        assertMessage(14, "0");
        assertMessage(14, "2");
        assertMessage(14, "1");
        // the show report carries the shown ad's id, place and data
        await(() -> backend.socket.messages("ad").stream().map(m -> m.getJSONObject("data"))
                .anyMatch(d -> "show".equals(d.getString("action_type")) && "xiaomi".equals(d.getString("ad_platform"))
                        && "mimo_reward_local".equals(d.getString("ad_id")) && "shop".equals(d.getString("ad_place"))
                        && "gold".equals(d.getString("ad_data"))));
    }

    @Test
    public void offlinePlayerSeesTheNetworkHintUntilBackOnline() throws Exception {
        startGame();
        plugin.startLogin(LOGIN);
        message(LOGIN);
        // a later config with the switch on; the watcher starts once per process
        backend.config.put("is_no_network", 1);
        // Clearing the flag lets the repeated config request run its init path again. That path
        // sends the second INIT "1" awaited just below.
        SdkService.initialized = false;
        SdkConfigLoader.requestSdkConfig(false, null);
        assertMessage(INIT, "1");

        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // The online NetworkInfo is kept so it can be put back later. Setting null makes the
        // manager report no active network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        long offlineAt = System.currentTimeMillis();
        await(() -> NetworkHintDialog.dialog != null && NetworkHintDialog.dialog.isShowing());
        assertTrue(System.currentTimeMillis() - offlineAt >= 1900); // threshold of 3 checks a second apart
        CustomDialog hint = NetworkHintDialog.dialog;

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping retry while still offline only shows the network error toast and leaves the same
        // hint showing.
        click(hint, activity, "tv_regain");
        assertEquals("网络异常，请切换网络重试", ShadowToast.getTextOfLatestToast());
        assertTrue(hint.isShowing());

        // Restoring the saved network info is enough for the watcher to dismiss the hint by
        // itself.
        shadowOf(cm).setActiveNetworkInfo(online);
        await(() -> !hint.isShowing());

        // the game's activity is recreated: the next hint is built on the new one
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().get();
        AwSDK.getInstance().onCreate(recreated);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The test waits for a different dialog instance, so a hint reused from the old activity
        // would not pass. The next line checks that the dialog's wrapped context is the recreated
        // activity.
        await(() -> NetworkHintDialog.dialog != hint && NetworkHintDialog.dialog.isShowing());
        assertEquals(recreated, ((ContextWrapper) NetworkHintDialog.dialog.getContext()).getBaseContext());
        shadowOf(cm).setActiveNetworkInfo(online);
    }

    @Test
    public void launcherLifecycleHidesShowsAndClearsDialogsAndReleasesTheConnection() throws Exception {
        startGame();
        plugin.showAgreementDialogPop("PRIVACY");
        // The test also waits for the report socket, so the release on destroy below has a live
        // connection to close.
        await(() -> !DialogManager.dialogs.isEmpty() && AdReportSender.connected);
        CustomDialog tracked = DialogManager.dialogs.get(0);
        View decor = tracked.getWindow().getDecorView();
        // A second launcher instance is created. Its focus and lifecycle events hide, show and
        // clear the dialog that was tracked on the game's activity.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup()
                .windowFocusChanged(true);

        // Losing focus and pausing hides the dialog's decor view (GONE) without dismissing the
        // dialog.
        launcher.windowFocusChanged(false).pause();
        await(() -> decor.getVisibility() == View.GONE);
        launcher.resume().windowFocusChanged(true);
        await(() -> decor.getVisibility() == View.VISIBLE && tracked.isShowing());

        // Destroying the launcher dismisses and forgets every tracked dialog. It also releases
        // AdReportSender, leaving connected false and connection null, and the back end then sees
        // its client close.
        launcher.pause().stop().destroy();
        await(() -> !tracked.isShowing() && DialogManager.dialogs.isEmpty());
        assertFalse(AdReportSender.connected);
        assertNull(AdReportSender.connection);
        await(() -> backend.socket.clientCount() == 0);
    }

    @Test
    public void deviceAndChannelValues() {
        MainActivity a = SdkTestSupport.newInstall();
        // The default Robolectric build is not taken for an emulator. Setting a generic emulator
        // fingerprint makes isEmulator return true.
        assertFalse(AwSDK.getInstance().isEmulator(a));
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:14/UE1A/1:userdebug/dev-keys");
        assertTrue(AwSDK.getInstance().isEmulator(a));

        // The plug-in's package id and the SDK's real channel id give the same value.
        assertEquals("771", new AwSdkPlugin().getPackageID());
        assertEquals("771", AwSDK.getInstance().getRealChannelId());
        assertEquals("xiaomi", AwSDK.getInstance().getChannelType());
        assertEquals("sdkaw", AwSDK.getInstance().getChannelId());
    }

    @Test
    public void exitRefusedByTheChannelKeepsTheGameRunning() {
        MainActivity a = SdkTestSupport.newInstall();
        // With the channel's exitCode set to 10002, the exit callback is still not run after the
        // main looper has run everything posted.
        MiCommplatform.getInstance().exitCode = 10002;
        boolean[] exited = new boolean[1];
        AwSDK.getInstance().exit(a, () -> exited[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exited[0]);
    }

    @Test
    public void crashIsRecordedAndHandedOn() throws Exception {
        // The default handler is process-wide, so the original is saved here and put back in
        // finally.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // This handler is installed before startGame. The SDK's handler, installed during start,
        // must pass the crash on to it, which the assert on handedOn checks.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            startGame();
            RuntimeException crash = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), handedOn);
            // The crash event counts whether it is still in local storage or has already been
            // uploaded to eventsV2.
            await(() -> EventV2Store.loadEvents().stream().anyMatch(d -> d.events.stream().anyMatch(e -> "app_crash".equals(e.event)))
                    || backend.eventsV2.stream().anyMatch(e -> "app_crash".equals(e.getString("event"))));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void webPageFileInputsReachTheChoosers() throws Exception {
        startGame();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WebView page = new WebView(activity);
        // attachToWebView installs the WebChromeClient that is read on the next line. Every later
        // chooser call goes through it.
        FileChooser.attachToWebView(page);
        WebChromeClient chrome = page.getWebChromeClient();
        // Each onShowFileChooser call gets answers::add, so results pile up in the order their
        // callbacks fire.
        List<Uri[]> answers = new ArrayList<>();

        chrome.onShowFileChooser(page, answers::add, accepting("image/*"));
        // An image input opens an AlertDialog with two items, camera and photo. Item 1 starts a
        // picker with request code 2.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{ResourceUtil.getString("aw_camera"), ResourceUtil.getString("aw_selete_photo")},
                shadowOf(chooser).getItems());
        shadowOf(chooser).clickOnItem(1);
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        File picked = new File(activity.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        // RESULT_OK with a data URI hands the web page a one-element array holding that URI.
        FileChooser.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertArrayEquals(new Uri[]{Uri.fromFile(picked)}, answers.get(0));

        chrome.onShowFileChooser(page, answers::add, accepting("image/*"));
        // A cancelled pick answers null instead of an empty array.
        FileChooser.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(1));

        // A video input goes straight to video capture with request code 120. Idling the looper
        // lets the posted start happen.
        chrome.onShowFileChooser(page, answers::add, accepting("video/*"));
        shadowOf(Looper.getMainLooper()).idle();
        var video = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
        assertEquals(120, video.requestCode);
        // An any-type input shows no dialog and starts ACTION_CHOOSER with request code 2. The
        // camera intent sits among its initial intents.
        chrome.onShowFileChooser(page, answers::add, accepting("*/*"));
        var any = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, any.intent.getAction());
        assertEquals(2, any.requestCode);
        // its camera entry writes the photo where the chooser said and answers without data
        Intent camera = (Intent) any.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        File shot = new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        Files.write(shot.toPath(), new byte[]{4});
        // RESULT_OK with no data intent answers with the camera's output file.
        FileChooser.onActivityResult(2, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.fromFile(shot)}, answers.get(3));

        // an input type with no chooser, and a video input whose permissions are refused, are answered at once
        chrome.onShowFileChooser(page, answers::add, accepting("application/pdf"));
        assertNull(answers.get(4));
        // With CAMERA and RECORD_AUDIO denied, the video input first starts a permission request
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        chrome.onShowFileChooser(page, answers::add, accepting("video/*"));
        shadowOf(Looper.getMainLooper()).idle();
        var ask = shadowOf(activity).getNextStartedActivityForResult();
        // Both results are -1, PackageManager.PERMISSION_DENIED, so the chooser answers null. That
        // is the sixth answer.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1, -1}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, answers.size());
        assertNull(answers.get(5));
    }

    @Test
    public void noticePictureLoadsOnceFromTheBackend() throws Exception {
        // The back end is started here directly instead of through startGame, so stop still has a
        // server to shut down.
        SdkTestSupport.backend = new BackendServer().start();
        MainActivity a = SdkTestSupport.newInstall();
        ImageView view = new ImageView(a);
        ImageLoader request = ImageLoader.with(a).load(BackendServer.url("img/notice.png"));
        request.into(view);
        await(() -> view.getDrawable() instanceof BitmapDrawable);
        // The notice picture decodes to a bitmap 40 pixels wide.
        assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        // A loader request can be used only once: a second into on it throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> request.into(view));
    }

    /**
     * Builds chooser params that differ only in the single accept type. The mode is always
     * MODE_OPEN and capture is always off.
     */
    private static WebChromeClient.FileChooserParams accepting(String type) {
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{type}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }
}
