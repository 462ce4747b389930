/*
 * Shows a confirmation dialog for switching accounts. Confirm calls SdkService.logout and then
 * dismisses the dialog; cancel only dismisses it. Unlike the sibling dialogs, it installs no
 * back-key listener.
 */
package app.ui.dialog2;

import android.app.Activity;
import android.view.View;

import app.account.SdkService;
import app.widget.CustomDialog;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

/**
 * @desc: 切换帐号弹窗
 */
public class SwitchAccountDialog {

    public final Activity activity;
    public CustomDialog dialog;

    public SwitchAccountDialog() {
        this.activity = AwSDK.mActivity;
    }

    public static void showSwitchAccountDialog() {
        // The dialog is built inside a task posted through MainLooper, not on the caller's thread.
        MainLooper.getInstance().post(() -> {
            new SwitchAccountDialog().showDialog();
        });
    }

    public final void showDialog() {
        dismissDialog();
        CustomDialog.DialogBuilder builder = new CustomDialog
                .DialogBuilder(activity, "aw_dialog_switch_account", getClass().getName());
        builder.setWidthDp(320);
        builder.setClickListener(ResourceUtil.getId(activity, "tv_cancel"), (view) -> {
            onCancelClick(view);
        });
        builder.setClickListener(ResourceUtil.getId(activity, "tv_confirm"), (view) -> {
            onConfirmClick(view);
        });
        dialog = builder.build();
        dialog.show();
    }

    private void onCancelClick(View view) {
        dismissDialog();
    }

    private void onConfirmClick(View view) {
        // Logout runs before the dismissal, so the dialog is still open while the logout call
        // executes.
        SdkService.logout();
        dismissDialog();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
