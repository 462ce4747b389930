/*
 * Tests game start-up and what follows login: config loading and reuse, retry dialogs for a failed
 * config, login or version check, a forced update from download to install, skipping the update
 * prompt, and notices. resetProcessState uses reflection to reset private statics, and the notice
 * and URL statics, that would otherwise carry over between tests. count, dialog, view and text
 * read the back end's request log and the newest CustomDialog so that each step can wait for the
 * right dialog.
 */
package com.norrono.unitysdk;

import static android.os.Looper.getMainLooper;
import static com.norrono.unitysdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.download.DownloadDbHelper;
import com.beldano.sdk.util.download.InstallApkUtil;
import com.norrono.unitysdk.plugins.AwSdkPlugin;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import app.account.ApiClient;
import app.ui.dialog2.BannerNoticeDialog;
import app.ui.dialog2.RegainConfigDialog;
import app.ui.dialog2.RegainLoginDialog;
import app.ui.dialog2.RegainVersionDialog;
import app.ui.dialog2.VersionUpdateDialog;
import app.widget.CustomDialog;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartupLoginVersionNoticeTest {
    private static final String APK_URL = BackendServer.url("download/game.apk");

    @Before
    public void resetProcessState() throws Exception {
        // setStatic writes private static fields through reflection, with a null target, so the
        // update check and click timing start fresh.
        setStatic(VersionUpdateDialog.class, "checking", false);
        setStatic(ClickUtils.class, "lastClickTime", 0L);
        BannerNoticeDialog.serverReady = BannerNoticeDialog.noticeLoaded = Constants.IS_ENTER_GAME_MAIN = false;
        BannerNoticeDialog.noticeList = null;
        BannerNoticeDialog.noticeIndex = 0;
        // Emptying these first means the asserts in the first test only pass if this run's config
        // set them.
        Constants.PRIVACY_URL = ApiClient.eventUrlV3 = "";
    }

    @After
    public void stop() {
        stopGame();
    }

    @Test
    public void startUpAppliesTheConfigAndTheNextStartUsesTheStoredOne() throws Exception {
        startGame();
        assertEquals(BackendServer.url("page/privacy"), Constants.PRIVACY_URL);
        assertEquals(BackendServer.url("dc3/event"), ApiClient.v3ReportUrl);

        // The second start keeps the stored data, because newInstall does not clear it. No new
        // dialog appears, and the channel is marked agreed without a click.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity = newInstall();
        plugin = new AwSdkPlugin();
        plugin.initialize();
        plugin.initSdk(INIT);
        await(() -> MiCommplatform.getInstance().userAgreed);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Right after the second initSdk there is still just the first start's config request.
        // After 2.5 s of main-looper time, Unity gets INIT "1" and a second config request has
        // been sent.
        assertEquals(1, count("sdk/config"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertMessage(INIT, "1");
        assertEquals(2, count("sdk/config"));
    }

    @Test
    public void aFailedConfigWithNothingStoredOffersARetry() throws Exception {
        // This test starts by hand so the failure can be queued before agree. The first config
        // request then fails with nothing stored, which brings up the retry dialog.
        backend = new BackendServer().start();
        activity = newInstall();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        plugin = new AwSdkPlugin();
        plugin.initialize();
        plugin.initSdk(INIT);
        backend.failNext.add("sdk/config");
        click(shownDialog(), activity, "tv_agree");

        Dialog retry = dialog(RegainConfigDialog.class, null);
        click(retry, activity, "tv_regain");
        assertMessage(INIT, "1");
        await(() -> !retry.isShowing());
    }

    @Test
    public void loginAfterACancelledOneReachesUnityAndIsRemembered() throws Exception {
        startGame();
        // The channel login answers -12 once. After a second of looper time, the login retry
        // dialog is showing.
        MiCommplatform.getInstance().nextLoginCode = -12;
        plugin.startLogin(LOGIN);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog retry = dialog(RegainLoginDialog.class, null);

        click(retry, activity, "tv_regain");
        String account = JSON.parseObject(message(LOGIN)).getString("account");
        // The account reaching Unity is the only one the back end created.
        assertEquals(backend.accountsByUid.values().iterator().next().getString("account"), account);
        assertMessage(AUTH, "1|0|20|");
        await(() -> BannerNoticeDialog.serverReady);

        // A second login returns the same account, and user/channel_login was still requested only
        // once.
        plugin.startLogin(LOGIN);
        assertEquals(account, JSON.parseObject(message(LOGIN)).getString("account"));
        assertEquals(1, count("user/channel_login"));
    }

    @Test
    public void anUpdateFoundOnARetriedCheckIsDownloadedAndInstalled() throws Exception {
        startGame();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The download body is the build's resources.ap_ file, so the size of the finished
        // download can be compared with it.
        backend.apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
        backend.version.putAll(Map.of("update_url", APK_URL, "update_type", 2, "version_name", "2.0.0", "update_info", "新玩法"));
        // The first version check fails, so the update is only found on the retry.
        backend.failNext.add("version/check");
        plugin.startLogin(LOGIN);
        click(dialog(RegainVersionDialog.class, null), activity, "tv_regain");

        Dialog update = dialog(VersionUpdateDialog.class, null);
        assertEquals("发现新版本：v2.0.0", text(update, "tv_title"));
        assertEquals("新玩法", text(update, "tv_msg"));
        // With update_type 2 the cancel button is hidden.
        assertEquals(View.GONE, view(update, "tv_cancel").getVisibility());
        click(update, activity, "tv_update");

        ShadowActivity shadow = shadowOf(activity);
        // By the time the unknown-sources settings screen is requested, the whole download is
        // done: its progress and size both equal the body length.
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(InstallApkUtil.CODE_APPLY_INSTALL_UNKNOWN_APP, settings.requestCode);
        ProgressBean progress = new DownloadDbHelper(activity).findProgressByUrl(APK_URL);
        assertEquals(backend.apk.length, progress.getProgress());
        assertEquals(backend.apk.length, progress.getSize());
        assertEquals("去安装", text(update, "tv_update"));

        // Once the package manager allows installs, delivering the settings result starts an
        // ACTION_VIEW of the downloaded file with the APK mime type.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent install = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(progress.getPath())), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void anUpdatePromptShownWithinItsPeriodIsSkippedAndNoticesMayLoad() throws Exception {
        startGame();
        backend.version.putAll(Map.of("update_url", APK_URL, "update_type", 1, "notice_mode", 1));
        // Storing the current time in seconds as the last prompt time puts the prompt inside its
        // period. The single version check is then made without showing VersionUpdateDialog.
        MMKVUtils.resetShowVersionDialogTime(System.currentTimeMillis() / 1000);
        plugin.startLogin(LOGIN);

        await(() -> BannerNoticeDialog.serverReady);
        assertEquals(1, count("version/check"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ((CustomDialog) ShadowDialog.getLatestDialog()).className.equals(VersionUpdateDialog.class.getName()));
    }

    @Test
    public void noticesShowOnceTheGameIsEnteredAndTheCheckIsDone() throws Exception {
        startGame();
        // notices without a frequency show and are left like the others
        backend.notices.add(JSON.parseObject("{type:'COMMON',title:'活动',content:'周末双倍'}"));
        backend.notices.add(JSON.parseObject("{type:'IMAGE',pic:'" + BackendServer.url("img/notice.png") + "',jump_link:''}"));
        backend.notices.add(JSON.parseObject("{type:'COMMON',freq:'ONCE_PER_DAY',title:'维护公告',content:'<b>今晚</b>维护',button_text:'好的'}"));
        backend.notices.add(JSON.parseObject("{type:'IMAGE',freq:'ONCE_PER_DAY',pic:'" + BackendServer.url("img/notice.png")
                + "',jump_link:'" + BackendServer.url("page/agreement") + "'}"));
        backend.notices.add(JSON.parseObject("{type:'CLOSESERVER',freq:'EVERY_TIME',title:'',content:'停服'}"));
        // Entering the game before login fetches no notice list. Notices appear once login and the
        // version check are done, in the order the back end lists them.
        plugin.enterGameMain("s1", "r1");
        shadowOf(getMainLooper()).idle();
        assertEquals(0, count("notice/list"));
        plugin.startLogin(LOGIN);
        // dialog waits for a new showing instance each time, so every notice is taken in turn
        // after the previous one is closed.
        Dialog noFrequency = dialog(BannerNoticeDialog.class, null);
        click(noFrequency, activity, "tv_exit");
        Dialog noFrequencyImage = dialog(BannerNoticeDialog.class, noFrequency);
        click(noFrequencyImage, activity, "iv_close");

        Dialog text = dialog(BannerNoticeDialog.class, noFrequencyImage);
        assertEquals("维护公告", text(text, "tv_title"));
        // The notice's HTML tags are removed, leaving only the text.
        assertEquals("今晚维护", text(text, "tv_msg"));
        assertEquals("好的", text(text, "tv_exit"));
        click(text, activity, "tv_exit");

        Dialog image = dialog(BannerNoticeDialog.class, text);
        ImageView picture = (ImageView) view(image, "iv_rank");
        await(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 40);
        // Tapping a picture that has a jump_link opens that URL in an activity.
        click(image, activity, "iv_rank");
        assertEquals(Uri.parse(BackendServer.url("page/agreement")), shadowOf(activity).getNextStartedActivity().getData());

        // The next start on the same day: both once-a-day notices are skipped.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // noticeLoaded is cleared so enterGameMain loads notices again. Only the close-server
        // notice shows, one new dialog with its fixed title and exit text.
        BannerNoticeDialog.noticeLoaded = false;
        plugin.enterGameMain("s1", "r1");
        Dialog closeServer = dialog(BannerNoticeDialog.class, image);
        assertEquals(ResourceUtil.getString("aw_close_server_notice"), text(closeServer, "tv_title"));
        assertEquals(ResourceUtil.getString("aw_exit_game"), text(closeServer, "tv_exit"));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    private static long count(String path) {
        // Counts back-end requests whose path equals this one exactly.
        return backend.requests.stream().filter(path::equals).count();
    }

    /** The newest showing dialog of this owner, once it is another than previous. */
    private static Dialog dialog(Class<?> owner, Dialog previous) {
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing()
                && ((CustomDialog) ShadowDialog.getLatestDialog()).className.equals(owner.getName()));
        return ShadowDialog.getLatestDialog();
    }

    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getId(activity, id));
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
