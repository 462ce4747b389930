/*
 * Singleton network-hint dialog reached through static show and dismiss. showDialog builds it on
 * the current AwSDK.mActivity unless one is already showing. Its retry button closes it only once
 * the network is back, and the back key is swallowed.
 */
package app.ui.dialog2;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import app.widget.CustomDialog;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

public class NetworkHintDialog {
    public Activity activity;
    /**
     * Static and volatile, so all callers share it; showDialog checks it to keep at most one hint
     * on screen.
     */
    public static volatile CustomDialog dialog;
    /**
     * Built at class initialisation; showDialog takes the current AwSDK.mActivity each time, so
     * the hint is built on the activity that is on screen then.
     */
    public static final NetworkHintDialog instance = new NetworkHintDialog();

    public NetworkHintDialog() {
        activity = AwSDK.mActivity;
    }

    public static void show() {
        instance.showDialog();
    }

    public static void dismiss() {
        instance.dismissDialog();
    }

    public final void showDialog() {
        // Returns early while a hint is showing; a dismissed or never-built dialog leads to a new
        // build.
        if (dialog != null && dialog.isShowing()) return;
        activity = AwSDK.mActivity;

        CustomDialog.DialogBuilder builder = new CustomDialog
                .DialogBuilder(activity, "aw_dialog_network_hint", getClass().getName());
        builder.setWidthDp(320);
        builder.setClickListener(ResourceUtil.getId(activity, "tv_regain"), this::onRegainClick);
        dialog = builder.build();
        dialog.show();
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    private void onRegainClick(View view) {
        // Rapid repeat taps are ignored through ClickUtils.
        if (ClickUtils.isFastClick()) return;

        // Without a network the dialog stays open and a toast asks the user to switch networks;
        // with one it closes.
        if (!Kits.isNetConnected(activity)) {
            ToastUtil.toast("网络异常，请切换网络重试");
        } else {
            dismissDialog();
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
