/*
 * Offers a retry or a cancel after a version check fails. Retry shows a progress indicator and
 * calls SdkService.checkVersion again. Cancel calls BannerNoticeDialog.markServerReady, letting
 * the notice fetch run once the game-main flag is also set.
 */
package app.ui.dialog2;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import app.account.SdkService;
import app.widget.CustomDialog;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;

/**
 * @desc: 版本检查重试弹窗
 */
public class RegainVersionDialog {

    public final Activity activity;
    public CustomDialog dialog;

    public RegainVersionDialog() {
        this.activity = AwSDK.mActivity;
    }

    public void showVersionCheckDialog() {
        dismissDialog();
        CustomDialog.DialogBuilder builder = new CustomDialog
                .DialogBuilder(activity, "aw_dialog_regain_version_check", getClass().getName());
        builder.setWidthDp(320);
        builder.setClickListener(ResourceUtil.getId(activity, "tv_regain"), (view) -> {
            onRegainClick(view);
        });
        builder.setClickListener(ResourceUtil.getId(activity, "tv_cancel"), (view) -> {
            onCancelClick(view);
        });
        dialog = builder.build();
        dialog.show();

        // Consuming the back key forces a choice between the two buttons.
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    private void onRegainClick(View view) {
        dismissDialog();
        // This class shows the progress indicator but never hides it.
        ProgressDialogUtil.getInstance().show(activity);
        SdkService.checkVersion();
    }

    private void onCancelClick(View view) {
        dismissDialog();
        // Cancelling gives up on the version check and marks the server ready, just as if the
        // check had finished.
        BannerNoticeDialog.markServerReady();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
