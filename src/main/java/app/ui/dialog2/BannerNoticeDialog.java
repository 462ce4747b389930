/*
 * Shows server notices one at a time, walking a shared static list with a shared static index. The
 * list is fetched only once both readiness flags are set; whichever of markServerReady or
 * onEnterGame sets the second flag triggers SdkService.fetchNotice. showNotice checks and picks an
 * entry, then builds a fresh instance whose showDialog either skips the entry for today, using
 * timestamps stored through MMKVUtils, or shows it. IMAGE and ACT entries get a picture layout;
 * COMMON and CLOSESERVER entries get a text layout. The button handlers advance noticeIndex and
 * usually show the next entry, so the walk continues through the clicks.
 */
package app.ui.dialog2;

import android.app.Activity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.SdkService;
import app.widget.CustomDialog;
import lib.image.loader.ImageLoader;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.util.Date;
import java.util.List;

/**
 * @desc: banner弹窗
 */
public class BannerNoticeDialog {

    public final Activity activity;
    public CustomDialog dialog;
    /**
     * Entries are read by index and never removed here; showNotice returns without showing
     * anything when Kits.Empty.check reports this list empty.
     */
    public static List<NoticeBean.DataBean> noticeList;
    /**
     * Index of the current entry in noticeList. Skips and button handlers raise it, and nothing in
     * this class ever resets it.
     */
    public static int noticeIndex = 0;
    public static NoticeBean.DataBean currentNotice;
    public static String picUrl;
    /**
     * Set by showNotice for IMAGE or ACT entries and read later by showDialog and its handlers, so
     * it must be set before showDialog runs.
     */
    public static volatile boolean isImageNotice = false;
    /**
     * Only written when the type is non-empty, so it holds the value from the previous notice
     * until it is written again.
     */
    public static volatile boolean isCommonNotice = false;
    /**
     * Set by markServerReady and never cleared here, so every later onEnterGame call fetches
     * again.
     */
    public static volatile boolean serverReady = false;
    public static volatile boolean noticeLoaded = false;
    /**
     * True only for a COMMON notice whose freq is EVERY_TIME. It is left untouched when freq is
     * empty.
     */
    public boolean isEveryTime;// 每次登录都显示
    /**
     * Assigned only in the text layout branch. onExitClick reads it only when isEveryTime is true,
     * which can only happen for a text notice.
     */
    public ImageView select_icon;

    /**
     * Takes whatever activity AwSDK.mActivity holds at construction, so each instance is bound to
     * the activity current at that moment.
     */
    public BannerNoticeDialog() {
        this.activity = AwSDK.mActivity;
    }

    public static void markServerReady() {
        serverReady = true;
        tryEnterGame();
    }

    /**
     * Raises the global game-main flag and then checks whether the notice fetch can start.
     */
    public static void onEnterGame(String serverId, String roleId) {
        Constants.IS_ENTER_GAME_MAIN = true;
        tryEnterGame();
    }

    /**
     * Both flags must be true. Example: if markServerReady arrives first it only records
     * readiness, and the later onEnterGame call is the one that fetches.
     */
    public static void tryEnterGame() {
        if (!serverReady) {
            return;
        }
        if (!Constants.IS_ENTER_GAME_MAIN) {
            return;
        }
        SdkService.fetchNotice();
    }

    public static void showNotice(int position) {
        if (position < 0) {
            return;
        }
        // An out-of-range or null entry returns without moving noticeIndex. Any later caller
        // therefore starts from the same index.
        if (Kits.Empty.check(noticeList)) {
            return;
        }
        if (noticeList.size() <= position) {
            return;
        }
        currentNotice = noticeList.get(position);
        if (currentNotice == null) {
            return;
        }
        // type must not be null here, since equals is called on it directly. An unsupported type
        // returns without advancing, which ends the walk.
        String type = currentNotice.type;
        isImageNotice = type.equals("IMAGE") || type.equals("ACT");
        if (!isImageNotice && !type.equals("COMMON") && !type.equals("CLOSESERVER")) {
            return;
        }
        picUrl = currentNotice.pic;
        // An image entry with no picture is skipped. The next call uses ++noticeIndex, not
        // position + 1. Example: showNotice(1) with noticeIndex 1 moves on to showNotice(2).
        if (isImageNotice && Kits.Empty.check(picUrl)) {
            showNotice(++noticeIndex);
            return;
        }
        // Marked as shown before showDialog runs, even if showDialog then skips the entry for
        // today.
        currentNotice.isShow = true;
        new BannerNoticeDialog().showDialog();
    }

    public final void showDialog() {
        // A fresh instance has no dialog yet, so this is a no-op on the usual path. A destroyed
        // activity returns without advancing the index.
        dismissDialog();
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        String type = currentNotice.type;
        String freq = currentNotice.freq;
        String jumpLinks = currentNotice.jump_link;
        // jump_menu, when present, replaces jump_link as the target opened by the picture button.
        if (!Kits.Empty.check(currentNotice.jump_menu)) {
            jumpLinks = currentNotice.jump_menu;
        }
        if (!Kits.Empty.check(type)) {
            isCommonNotice = type.equals("COMMON");
        }
        if (!Kits.Empty.check(freq)) {
            isEveryTime = isCommonNotice && freq.equals("EVERY_TIME");
        }
        // COMMON entries check the text timestamp and IMAGE entries check the image timestamp. ACT
        // and CLOSESERVER keep 0, so they are never skipped by date. Example: a COMMON entry whose
        // text timestamp falls earlier today moves straight to the next index.
        long savedTime = 0L;
        if (isCommonNotice) {
            savedTime = MMKVUtils.getTextLastCheckedTime();
        } else {
            if (type.equals("IMAGE")) {
                savedTime = MMKVUtils.getImageLastCheckedTime();
            }
        }
        if (savedTime > 0 && Kits.isToday(new Date(savedTime))) {
            showNotice(++noticeIndex);
            return;
        }
        MMKVUtils.saveEventData("app_show_banner_notice");
        // The event is saved before this branch runs. An image entry with a null jump_link then
        // returns without showing anything and without advancing.
        if (isImageNotice) {
            if (currentNotice.jump_link == null) {
                return;
            }
            // Width in dp: 400 in landscape, 280 otherwise.
            int width = Constants.IS_LANDSCAPE ? 400 : 280;
            // Copied into a separate local so the click lambda captures a value that is never
            // reassigned.
            String finalHref = jumpLinks;
            CustomDialog.DialogBuilder builder = new CustomDialog
                    .DialogBuilder(activity, "aw_dialog_rank", getClass().getName());
            builder.setWidthDp(width);
            builder.setClickListener(ResourceUtil.getId(activity, "iv_rank"), (view) -> {
                onRankClick(view, finalHref);
            });
            builder.setClickListener(ResourceUtil.getId(activity, "iv_close"), (view) -> {
                onCloseClick(view);
            });
            dialog = builder.build();
            // The image timestamp is written as the dialog is built, not on a click. It is shared
            // by all IMAGE entries, so after one ONCE_PER_DAY image the others are skipped for the
            // rest of the day.
            if ("ONCE_PER_DAY".equals(freq)) {
                MMKVUtils.setImageLastCheckedTime(System.currentTimeMillis());
            }
        } else {
            CustomDialog.DialogBuilder builder = new CustomDialog
                    .DialogBuilder(activity, "aw_dialog_notice", getClass().getName());
            builder.setWidthDp(320);
            builder.setClickListener(ResourceUtil.getId(activity, "tv_exit"), (view) -> {
                onExitClick(view, freq, type);
            });
            builder.setClickListener(ResourceUtil.getId(activity, "iv_select"), (view) -> {
                onSelectToggle(view);
            });
            dialog = builder.build();
        }
        dialog.show();
        // Returning true for the back key consumes it, so only the dialog's own buttons close it.
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        if (isImageNotice) {
            ImageView iv_rank = dialog.findViewById(ResourceUtil.getId(activity, "iv_rank"));
            ImageLoader.with(activity)
                    .load(picUrl)
                    .into(iv_rank);
        } else {
            TextView tv_title = dialog.findViewById(ResourceUtil.getId(activity, "tv_title"));
            EditText tv_msg = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
            TextView tv_exit = dialog.findViewById(ResourceUtil.getId(activity, "tv_exit"));
            LinearLayout layout_not_show = dialog.findViewById(ResourceUtil.getId(activity, "layout_not_show"));
            // The don't-show-again row is visible only for EVERY_TIME common notices.
            layout_not_show.setVisibility(isEveryTime ? View.VISIBLE : View.GONE);
            select_icon = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
            tv_title.setText(currentNotice.title);
            // An empty title falls back by type: aw_notice for COMMON, aw_close_server_notice for
            // CLOSESERVER.
            if (Kits.Empty.check(currentNotice.title)) {
                if (isCommonNotice) {
                    tv_title.setText(ResourceUtil.getString("aw_notice"));
                }
                if (!Kits.Empty.check(type)) {
                    if (type.equals("CLOSESERVER")) {
                        tv_title.setText(ResourceUtil.getString("aw_close_server_notice"));
                    }
                }
            }
            // The notice content is HTML, parsed into styled text for the message field.
            tv_msg.setText(Html.fromHtml(currentNotice.content));
            tv_exit.setText(currentNotice.button_text);
            // An empty button label falls back the same way: aw_know for COMMON, aw_exit_game for
            // CLOSESERVER.
            if (Kits.Empty.check(currentNotice.button_text)) {
                if (isCommonNotice) {//正常公告
                    tv_exit.setText(ResourceUtil.getString("aw_know"));
                }
                if (!Kits.Empty.check(type)) {
                    if (type.equals("CLOSESERVER")) {
                        tv_exit.setText(ResourceUtil.getString("aw_exit_game"));
                    }
                }
            }
        }
    }

    /**
     * With an empty link the click does nothing and the dialog stays open. With a link it opens
     * the browser, dismisses and advances the index, but shows no next entry.
     */
    private void onRankClick(View v, String finalHref) {
        if (!Kits.Empty.check(finalHref)) {
            MMKVUtils.saveEventData("app_banner_notice");
            Kits.App.openBrowser(activity, finalHref);
            dismissDialog();
            noticeIndex++;
        }
    }

    /**
     * Closing an image moves straight on to the next entry.
     */
    private void onCloseClick(View v) {
        dismissDialog();
        showNotice(++noticeIndex);
    }

    /**
     * The text timestamp is saved for ONCE_PER_DAY, or for EVERY_TIME when the toggle is selected.
     * Either way the same text notices are skipped later today.
     */
    private void onExitClick(View v, String freq, String type) {
        dismissDialog();
        if ("ONCE_PER_DAY".equals(freq) || (isEveryTime && select_icon.isSelected())) {
            MMKVUtils.setTextLastCheckedTime(System.currentTimeMillis());
        }
        noticeIndex++;
        // For CLOSESERVER the index is advanced and the process is then ended with System.exit(0).
        if (type.equals("CLOSESERVER")) {
            System.exit(0);
        } else {
            showNotice(noticeIndex);
        }
    }

    /**
     * Flips the selected state, which onExitClick reads when the exit button is pressed.
     */
    private void onSelectToggle(View v) {
        select_icon.setSelected(!select_icon.isSelected());
    }

    /**
     * dialog is only assigned after build, so it may still be null here.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
