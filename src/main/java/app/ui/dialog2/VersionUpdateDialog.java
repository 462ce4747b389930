/*
 * Shows an app-update prompt built from server version data and, depending on a static switch,
 * sends the user to a browser or downloads the APK in the app with a progress panel. A repeat
 * prompt is held back for notice_mode days after the last one was shown. Each launch creates a
 * fresh instance that holds the dialog views, the download manager, the resolved APK path and the
 * sampling state. Download callbacks store the latest ProgressBean, and a one-second scheduled
 * task turns it into MB and speed figures and posts them to the main thread. Five zero-speed ticks
 * in a row re-issue the download, and closing the dialog cancels both the download and the
 * sampler.
 */
package app.ui.dialog2;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.widget.CustomDialog;
import app.account.SdkService;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.download.DownloadDbHelper;
import com.beldano.sdk.util.download.DownloadManager;
import com.beldano.sdk.util.download.InstallApkUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;

import java.io.File;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 版本更新弹窗。
 *
 * <p>更新确认弹窗与其后的下载进度，对外入口：</p>
 *
 * <ul>
 *   <li>{@link #startCheck()} —— 检查版本入口。</li>
 *   <li>{@link #launch(CheckVersionBean.DataBean)} —— 在有更新时弹出确认弹窗。</li>
 *   <li>{@link #updateProgressUi(double, double, double)} —— 进度刷新（计时任务调度）。</li>
 * </ul>
 *
 * <p>更新弹窗关闭时在 {@link #onDialogDismiss(DialogInterface)} 内调用
 * {@code BannerNoticeDialog.markServerReady()}。</p>
 *
 * <p>本类承载了版本更新流程中的全部可变状态（弹窗引用、下载管理器、APK 路径、进度 UI 引用、
 * 速度计数等），每次 {@link #launch} 创建一个新实例。</p>
 */
public class VersionUpdateDialog {

    /**
     * Read once when the instance is created, so a later change to AwSDK.mActivity does not reach
     * a dialog that is already open.
     */
    private final Activity mActivity = AwSDK.mActivity;

    /** 浏览器下载开关（false=应用内下载，true=直接进浏览器下载）。 */
    public static boolean browserAllowed = true;

    // ---------------------------------------------------------------- UI 引用
    private CustomDialog dialog;
    /**
     * These views are looked up once in showUpdateDialog and stay null until then, so every
     * progress method checks them for null first.
     */
    private LinearLayout buttonLayout;
    private RelativeLayout percentLayout;
    private TextView speedText;
    private TextView percentText;
    private ProgressBar progressBar;
    private TextView updateButton;

    // ---------------------------------------------------------------- 下载状态
    private DownloadManager downloadManager;
    /**
     * updateUrl is both the download source and the key used to look up saved progress in
     * resolveApkPath.
     */
    private String updateUrl;
    /**
     * Assigned only in the in-app branch of showUpdateDialog, when browserAllowed is false.
     */
    private File apkFile;
    /**
     * Holds either the path of a verified, complete APK or an empty string, and every progress
     * callback clears it.
     */
    private String apkPath;

    // ---------------------------------------------------------------- 进度状态
    private volatile boolean suppressSpeed;
    /**
     * Counts consecutive sampler ticks with zero speed or with no snapshot yet; it is written from
     * both the scheduler thread and the main thread.
     */
    private volatile int zeroSpeedCount;
    /**
     * Downloaded MB at the last applied sample; speed is the difference per one-second tick, so
     * 12.50 followed by 13.75 shows 1.25M/S.
     */
    private volatile double lastProgressMB;
    /**
     * A non-null value marks an active download, and restartDownload issues a request only while
     * it is set.
     */
    private ScheduledFuture<?> progressTask;
    /**
     * Latest snapshot written by onProgress and read by the sampler thread in updateProgress.
     */
    private ProgressBean progressBean;

    // ================================================================
    //  检查版本入口
    // ================================================================

    /** 防止重复检查版本。 */
    private static volatile boolean checking = false;

    /**
     * 检查版本入口。
     *
     * <p>首次调用时向服务端请求版本信息；之后的调用直接回填 ready 门。</p>
     */
    public static void startCheck() {
        LogTool.e("startCheckVersion");
        // Nothing here sets checking back to false, so only the first call asks the server and
        // later calls just mark the ready gate.
        if (!checking) {
            checking = true;
            SdkService.checkVersion();
        } else {
            // 重复检查也回填 ready 门。
            BannerNoticeDialog.markServerReady();
        }
    }

    // ================================================================
    //  调用方入口：更新确认弹窗
    // ================================================================

    /**
     * 在有更新时弹出版本更新确认弹窗。
     */
    public static void launch(@NonNull CheckVersionBean.DataBean dataBean) {
        // Because every prompt gets a new instance, no download or progress state carries over
        // from an earlier prompt.
        new VersionUpdateDialog().showUpdateDialog(dataBean);
    }

    /**
     * 展示版本更新确认弹窗。
     */
    private void showUpdateDialog(@NonNull CheckVersionBean.DataBean dataBean) {
        // 先关闭已有弹窗。
        dismissDialog();

        // An empty URL returns before any event is logged or any show time is recorded.
        updateUrl = dataBean.update_url;
        if (Kits.Empty.check(updateUrl)) {
            LogTool.e("updateUrl is null !!!");
            return;
        }

        // Both values are in seconds: the stored time is passed to resetShowVersionDialogTime in
        // seconds, and nowTime is converted from milliseconds.
        long lastShowTime = MMKVUtils.getLastShowVersionDialogTime();
        long nowTime = System.currentTimeMillis() / 1000;

        int notice_mode = dataBean.notice_mode;
        //更新提示策略判断：notice_mode>0 时，距上次显示未满 notice_mode 天则不再提示
        if (notice_mode > 0 && lastShowTime > 0 && (notice_mode * 24 * 3600L + lastShowTime) > nowTime) {
            LogTool.e("更新提示策略，不在提醒时间内");
            BannerNoticeDialog.markServerReady();//不弹窗也回填 ready 门
            return;
        }

        MMKVUtils.saveEventData("app_update_show");//更新显示
        // The time is recorded before the dialog is built, so a cancelled prompt still starts a
        // new waiting window.
        MMKVUtils.resetShowVersionDialogTime(nowTime);//记录显示版本更新的时间

        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(mActivity, "aw_dialog_version_update", this.getClass().getName());
        // The dialog is 400dp wide in landscape and 340dp in portrait.
        int windowWidth = Constants.IS_LANDSCAPE ? 400 : 340;
        builder.setWidthDp(windowWidth);
        builder.setClickListener(ResourceUtil.getId(mActivity, "tv_update"), v -> onUpdateClick(dataBean, v));
        builder.setClickListener(ResourceUtil.getId(mActivity, "tv_cancel"), v -> onCancelClick(v));
        dialog = builder.build();
        dialog.show();
        // 屏蔽返回键；关闭时停止下载与进度轮询并回填 ready 门。
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        dialog.setOnDismissListener(di -> onDialogDismiss(di));
        TextView tvTitle = dialog.findViewById(ResourceUtil.getId(mActivity, "tv_title"));
        tvTitle.setText("发现新版本：v" + dataBean.version_name);
        EditText etMsg = dialog.findViewById(ResourceUtil.getId(mActivity, "tv_msg"));
        etMsg.setText(dataBean.update_info);
        TextView tv_cancel = dialog.findViewById(ResourceUtil.getId(mActivity, "tv_cancel"));

        //更新类型为 2 时不可关闭更新，隐藏取消按钮
        tv_cancel.setVisibility(dataBean.update_type == 2 ? View.GONE : View.VISIBLE);

        // 进度 UI 引用，供进度刷新使用。
        buttonLayout = dialog.findViewById(ResourceUtil.getId(mActivity, "layout_button"));
        percentLayout = dialog.findViewById(ResourceUtil.getId(mActivity, "layout_percent"));
        speedText = dialog.findViewById(ResourceUtil.getId(mActivity, "tv_speed"));
        percentText = dialog.findViewById(ResourceUtil.getId(mActivity, "tv_percent"));
        progressBar = dialog.findViewById(ResourceUtil.getId(mActivity, "pb_download"));
        updateButton = dialog.findViewById(ResourceUtil.getId(mActivity, "tv_update"));

        //应用内下载时，已有下载文件则显示继续更新
        if (!browserAllowed) {
            // The file name is the last path segment of the URL, so ".../files/app.apk" becomes
            // app.apk under external storage /awsdk/download.
            String[] split = updateUrl.split("/");
            String apkName = split[split.length - 1];
            apkFile = new File(Environment.getExternalStorageDirectory() + "/awsdk/download", apkName);
            if (apkFile.exists() || apkFile.isFile()) {
                setButtonText("继续更新");
            }
        }

        // 初始按钮。
        resolveApkPath();
        if (Kits.Empty.check(apkPath)) {
            setButtonText("立即更新");
        } else {
            setButtonText("去安装");
        }
    }

    /** 点击立即更新／去安装。 */
    private void onUpdateClick(CheckVersionBean.DataBean dataBean, View v) {
        // Rapid repeat taps are dropped before any event is recorded.
        if (ClickUtils.isFastClick()) {
            return;
        }
        MMKVUtils.saveEventData("app_update_start");//点击更新
        // The path is resolved again at click time because a download may have finished, or a file
        // may have gone bad, since the dialog opened.
        resolveApkPath();
        // The browser is used only when there is no complete APK and browserAllowed is true; an
        // existing intact APK goes through the permission request to startDownload, which installs
        // it instead.
        if (Kits.Empty.check(apkPath) && browserAllowed) {
            // 无可用 APK 时通过浏览器下载
            Kits.App.openBrowser(mActivity, dataBean.update_url);
            return;
        }
        // A denied permission only shows a toast, and the dialog stays open.
        requestStoragePermission();
    }

    /** 点击取消：关闭弹窗。 */
    private void onCancelClick(View v) {
        MMKVUtils.saveEventData("app_update_cancel");//点击取消
        dismissDialog();
    }

    /** 弹窗关闭：回填 ready 门，取消下载并停止进度轮询。 */
    private void onDialogDismiss(DialogInterface dialogInterface) {
        // The gate is marked on every dismissal, whether it comes from the cancel button or from
        // dismissDialog.
        BannerNoticeDialog.markServerReady();//通知服务返回
        if (downloadManager != null) {
            downloadManager.cancel();
        }
        cancelProgressTask();
    }

    // ================================================================
    //  下载流程
    // ================================================================

    /** 解析本地已下载 APK 的路径（仅当存在且完整时返回，否则为空）。 */
    private void resolveApkPath() {
        DownloadDbHelper helper = new DownloadDbHelper(mActivity);
        // Complete means a nonzero size equal to progress plus an intact file, so a record with
        // size 1000 and progress 999 yields an empty path.
        ProgressBean bean = helper.findProgressByUrl(updateUrl);
        if (bean == null || bean.getSize() == 0 || bean.getSize() != bean.getProgress()
                || !InstallApkUtil.apkIsIntact(mActivity, bean.getPath())) {
            apkPath = "";
            return;
        }
        apkPath = bean.getPath();
    }

    private void requestStoragePermission() {
        XXPermissions.with(mActivity)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        startDownload();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        ToastUtil.toast("请授权存储权限，才能下载安装");
                    }
                });
    }

    private void startDownload() {
        // Stops a sampler left over from an earlier attempt so that two samplers never tick at the
        // same time.
        cancelProgressTask();

        if (!Kits.isNetConnected(mActivity)) {
            ToastUtil.toast("网络异常，请切换网络重试");
            return;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtil.toast("没有检查到sd卡，无法下载");
            return;
        }

        // An intact APK opens the install step instead of downloading; one that is no longer
        // intact resets the label and falls through to a new download.
        if (!Kits.Empty.check(apkPath)) {
            if (InstallApkUtil.apkIsIntact(mActivity, apkPath)) {
                InstallApkUtil.checkPermission(mActivity, apkPath);
                return;
            }
            setButtonText("立即更新");
            apkPath = "";
        }

        // ========== 切换到「下载中」UI：隐藏按钮、展示进度区 ==========
        showDownloadingUi();

        // The success and error callbacks restore the buttons and stop the sampler through
        // showIdleUi, while onProgress only stores the snapshot and the sampler updates the UI.
        downloadManager = new DownloadManager(mActivity, new DownloadManager.HttpDownLoad() {

            @Override
            public void onSuccess(ProgressBean progressBean) {
                LogTool.e(FastJsonUtils.toJson(progressBean));

                // ========== 下载完成：恢复为「按钮可见」态 ==========
                showIdleUi();

                // Integrity is checked before install is offered; a corrupt file leaves apkPath
                // empty, as onProgress already cleared it.
                if (!InstallApkUtil.apkIsIntact(mActivity, progressBean.getPath())) {
                    setButtonText("立即更新");
                    ToastUtil.toast("下载的APK已损坏，请重新下载");
                } else {
                    setButtonText("去安装");
                    apkPath = progressBean.getPath();
                    InstallApkUtil.checkPermission(mActivity, apkPath);
                }
            }

            @Override
            public void onError(Throwable errorMsg, int isOnCallback) {
                LogTool.e(errorMsg);
                // Clearing the path ensures a failed download is never offered for install.
                apkPath = "";

                // ========== 下载失败：恢复为「按钮可见」态 ==========
                showIdleUi();
                setButtonText("继续更新");
                ToastUtil.toast("下载失败，请重试");
            }

            @Override
            public void onProgress(ProgressBean progressBean) {
                // Any progress means the file is incomplete, so there is no installable path.
                apkPath = "";
                VersionUpdateDialog.this.progressBean = progressBean;
                // A snapshot flagged isFirstLocal makes the next applied sample skip the speed
                // text, and applyProgress clears the flag after that one sample.
                if (VersionUpdateDialog.this.progressBean.isFirstLocal) {
                    suppressSpeed = true;
                }
            }
        });
        // The task first runs after one second and then one second after each run ends; it is
        // created before restartDownload because that method sends a request only while
        // progressTask is set.
        progressTask = AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(
                this::updateProgress, 1, 1, TimeUnit.SECONDS);
        restartDownload();
    }

    /** 按 1s 间隔调度，采样进度并派发到主线程刷新 UI。 */
    private void updateProgress() {
        // A local copy keeps one sample on a single snapshot even if onProgress replaces the field
        // during the tick.
        ProgressBean progressBean = this.progressBean;
        if (progressBean == null) {
            // Having no snapshot yet counts as a zero-speed tick, so five seconds without any
            // progress callback also lead to a restart.
            zeroSpeedCount++;
            LogTool.e("mProgressBean is null!!!");
            MainLooper.getInstance().post(this::resetSpeedDisplay);
            return;
        }
        long progress = progressBean.getProgress();
        double size = progressBean.getSize();
        // size is a double, so this is not integer division; 5242880 of 20971520 bytes gives 25.
        int percent = (int) (progress / size * 100);
        if (progressBar != null) {
            progressBar.setProgress(percent);
        }
        // Bytes are divided by 2^20 and rounded to two decimals, so 5242880 bytes becomes 5.00.
        double progressMB = BigDecimalUtil.div(progress, 1048576.0, 2);
        double sizeMB = BigDecimalUtil.div(size, 1048576.0, 2);
        // Sampling happens once per second, so the MB gained since the last applied value is the
        // speed per second.
        double speedMB = BigDecimalUtil.subDouble(progressMB, lastProgressMB);
        MainLooper.getInstance().post(new PositionRunnable(this, progressMB, sizeMB, speedMB));
    }

    /** 连接阶段无进度快照时，重置速度显示并复用重连计数。 */
    private void resetSpeedDisplay() {
        if (speedText != null) {
            speedText.setText("0M/S");
        }
        // The stall check runs here because the count was incremented on the sampler thread before
        // this was posted.
        checkStalled();
    }

    /** 主线程上写入真实进度（供 {@link PositionRunnable} 委托调用）。 */
    public void updateProgressUi(double progressMB, double sizeMB, double speedMB) {
        applyProgress(progressMB, sizeMB, speedMB);
    }

    private void applyProgress(double progressMB, double sizeMB, double speedMB) {
        if (percentText != null) {
            // Shows downloaded MB against total MB, for example 13.75M/52.4M.
            percentText.setText(progressMB + "M/" + sizeMB + "M");
        }
        LogTool.w("当前每秒下载速度：" + speedMB + "M/S");
        // The flag hides one reading and is cleared right after, so at most one sample per raise
        // is skipped.
        if (speedText != null && !suppressSpeed) {
            speedText.setText(speedMB + "M/S");
        }
        suppressSpeed = false;
        lastProgressMB = progressMB;
        // Values are rounded to two decimals, so any gain below 0.005MB counts as a zero tick; any
        // larger gain resets the count.
        if (speedMB == 0.0) {
            zeroSpeedCount++;
        } else {
            zeroSpeedCount = 0;
        }
        checkStalled();
    }

    /** 连续 5 秒下载进度为 0 时重连。 */
    private void checkStalled() {
        // Five one-second ticks give the roughly five-second stall window.
        if (zeroSpeedCount >= 5) {
            LogTool.e("连续5秒下载进度为0，重连");
            restartDownload();
        }
    }

    private void restartDownload() {
        // With lastProgressMB at 0, the first sample after a restart reports the full downloaded
        // MB as its speed unless that reading is suppressed.
        zeroSpeedCount = 0;
        lastProgressMB = 0;
        // No request is sent after dismissal, success or error has cleared the task through
        // cancelProgressTask.
        if (progressTask != null && downloadManager != null) {
            downloadManager.downloadGet(updateUrl, apkFile, 0);
        }
    }

    // ================================================================
    //  对话框按钮／下载进度 UI 切换
    // ================================================================

    /** 切换到「下载中」UI：隐藏按钮、展示进度区、重置进度数据。 */
    public void showDownloadingUi() {
        // The buttons are hidden while downloading, so the update button cannot start a second
        // download in parallel.
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.GONE);
        }
        if (percentLayout != null) {
            percentLayout.setVisibility(View.VISIBLE);
        }
        resetProgressUi();
    }

    /** 供 onError／onSuccess 调用：恢复为「按钮可见」态并停止进度轮询。 */
    public void showIdleUi() {
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.VISIBLE);
        }
        if (percentLayout != null) {
            percentLayout.setVisibility(View.GONE);
        }
        // Stopping the task here also keeps restartDownload from issuing any further request.
        cancelProgressTask();
        resetProgressUi();
    }

    /** 重置下载进度 UI 到初始态。 */
    private void resetProgressUi() {
        if (speedText != null) {
            speedText.setText("0M/S");
        }
        if (percentText != null) {
            percentText.setText("");
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
    }

    /** 停止并释放进度采样调度任务。 */
    public void cancelProgressTask() {
        if (progressTask != null) {
            // Passing true interrupts a tick that is already running, and setting the field to
            // null marks that no download is active.
            progressTask.cancel(true);
            progressTask = null;
        }
    }

    // ================================================================
    //  按钮文字设置／gate 状态
    // ================================================================

    /**
     * 设置下载按钮文字，并按文字是否为「立即更新」切换 gate：仅当按钮为「立即更新」时允许
     * 覆盖下载进度分支的速度显示。
     */
    public void setButtonText(String msg) {
        // Any label other than 立即更新, including 去安装 and 继续更新, sets suppressSpeed, which hides the
        // next speed reading.
        suppressSpeed = !msg.equals("立即更新");
        if (updateButton != null) {
            updateButton.setText(msg);
        }
    }

    // ================================================================
    //  关闭
    // ================================================================

    private void dismissDialog() {
        // Closes only this instance's dialog, and the dismissal runs onDialogDismiss through the
        // listener set in showUpdateDialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
