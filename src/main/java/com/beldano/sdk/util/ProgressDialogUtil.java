/*
 * Keeps at most one ProgressDialog across the app. show and dismiss both post their work to the
 * main thread through MainLooper. show first dismisses any current dialog before creating one for
 * the given activity. The dialog and its owning activity are stored together, so dismissal can
 * skip activities that are already destroyed.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载进度框（单例，同一时间只显示一个）
 */
public class ProgressDialogUtil {

    private static final ProgressDialogUtil instance = new ProgressDialogUtil();

    private ProgressDialog dialog;
    private Activity owner;

    private ProgressDialogUtil() {
    }

    public static ProgressDialogUtil getInstance() {
        return instance;
    }

    public void show(Activity activity) {
        show(activity, "加载中...");
    }

    public void show(Activity activity, String msg) {
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        MainLooper.getInstance().post(() -> {
            // Checked again because the activity may be destroyed between posting and running.
            if (ContextUtil.isDestroy(activity)) {
                return;
            }
            dismissNow();
            ProgressDialog pd = new ProgressDialog(activity);
            pd.setMessage(msg);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            dialog = pd;
            owner = activity;
        });
    }

    public void dismiss() {
        MainLooper.getInstance().post(this::dismissNow);
    }

    private void dismissNow() {
        // The fields are cleared before dismissing, so the next show starts from empty even when
        // dismissal is skipped or throws.
        ProgressDialog pd = dialog;
        Activity activity = owner;
        dialog = null;
        owner = null;
        if (pd == null || !pd.isShowing() || ContextUtil.isDestroy(activity)) {
            return;
        }
        try {
            pd.dismiss();
        } catch (Exception e) {
            LogTool.e(e);
        }
    }
}
