/*
 * First step of account deletion: a tip dialog on the current AwSDK.mActivity. Its close button
 * dismisses it, and its next button opens DeleteAccountConfirmDialog. The back key is swallowed,
 * and a warning line with a bold part is set from HTML.
 */
package app.ui.dialog2;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.widget.CustomDialog;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.ResourceUtil;

public class DeleteAccountTipDialog {
    public CustomDialog dialog;

    public void show() {
        Activity activity = AwSDK.mActivity;
        dismissDialog();

        int windowWidth = Constants.IS_LANDSCAPE ? 340 : 320;
        CustomDialog.DialogBuilder builder = new CustomDialog
                .DialogBuilder(activity, "aw_delete_account_tip_dialog", getClass().getName());
        builder.setWidthDp(windowWidth);
        builder.setClickListener(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick);
        // Next opens a new confirm dialog and leaves this tip dialog showing beneath it.
        builder.setClickListener(ResourceUtil.getId(activity, "tv_next"), v -> {
            new DeleteAccountConfirmDialog().show();
        });
        dialog = builder.build();
        dialog.show();
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        // Set after show; parsing it as HTML renders the b tag as bold.
        TextView tvBlack = dialog.findViewById(ResourceUtil.getId(activity, "need_black"));
        Spanned text = Html.fromHtml("如您注销本账号，则您在当前APP中留存的如下信息将被<b>清空且无法找回</b>，包括但不限于：");
        tvBlack.setText(text);
    }

    private void onCloseClick(View view) {
        dismissDialog();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
