/*
 * Second step of account deletion: a confirm dialog on the current AwSDK.mActivity. Its back
 * button closes it, and its delete button calls SdkService.accountLogOff.
 */
package app.ui.dialog2;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import app.widget.CustomDialog;

import app.account.SdkService;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.ResourceUtil;

public class DeleteAccountConfirmDialog {
    public CustomDialog dialog;

    public void show() {
        Activity activity = AwSDK.mActivity;
        dismissDialog();

        // Width in dp: 340 in landscape, 320 in portrait.
        int windowWidth = Constants.IS_LANDSCAPE ? 340 : 320;
        CustomDialog.DialogBuilder builder = new CustomDialog
                .DialogBuilder(activity, "aw_delete_account_confirm_dialog", getClass().getName());
        builder.setWidthDp(windowWidth);
        builder.setClickListener(ResourceUtil.getId(activity, "tv_back"), this::onBackClick);
        // The delete action does not dismiss this dialog itself.
        builder.setClickListener(ResourceUtil.getId(activity, "tv_delete"), v -> SdkService.accountLogOff());
        dialog = builder.build();
        dialog.show();
        // Returning true for the back key consumes it, so only the on-screen buttons close the
        // dialog.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    private void onBackClick(View view) {
        dismissDialog();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
