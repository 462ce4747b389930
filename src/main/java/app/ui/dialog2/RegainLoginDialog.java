/*
 * Shows a dialog whose only button dismisses it and starts login again through the dispatcher.
 * Back presses are consumed, so the button is the only way to close it.
 */
package app.ui.dialog2;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import app.widget.CustomDialog;
import app.ui.helper.profile.XiaomiDispatcher;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ResourceUtil;

/**
 * @desc: 重新登录弹窗
 */
public class RegainLoginDialog {

    public final Activity activity;
    public CustomDialog dialog;

    public RegainLoginDialog() {
        // Binds to the activity AwSDK holds when the instance is created.
        this.activity = AwSDK.mActivity;
    }

    public void showRegainLoginDialog() {
        dismissDialog();
        CustomDialog.DialogBuilder builder = new CustomDialog
                .DialogBuilder(activity, "aw_dialog_regain_login", getClass().getName());
        builder.setWidthDp(320);
        builder.setClickListener(ResourceUtil.getId(activity, "tv_regain"), (view) -> {
            onRegainClick(view);
        });
        dialog = builder.build();
        dialog.show();

        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    private void onRegainClick(View view) {
        // The dialog is dismissed before login starts, so it is gone whatever the login call does
        // next.
        dismissDialog();
        XiaomiDispatcher.login();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
