/*
 * Shows a dialog, opened after the SDK configuration failed to load, whose only button requests
 * the configuration again through SdkConfigLoader. The dialog is dismissed only when the request
 * reaches either onNext overload. If the request ends any other way, the dialog stays open for
 * another retry.
 */
package app.ui.dialog2;

import android.view.KeyEvent;
import android.view.View;

import app.widget.CustomDialog;
import app.net.HttpCallback;
import app.ui.helper.SdkConfigLoader;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseHttpResult;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

/**
 * @desc: 获取配置失败弹窗
 */
public class RegainConfigDialog {

    public CustomDialog dialog;

    public RegainConfigDialog() {
    }

    public static void showRegainConfigDialog() {
        // Builds the dialog inside a task posted through MainLooper, not directly on the caller's
        // thread.
        MainLooper.getInstance().post(() -> {
            new RegainConfigDialog().showDialog();
        });
    }

    public final void showDialog() {
        dismissDialog();
        CustomDialog.DialogBuilder builder = new CustomDialog
                .DialogBuilder(AwSDK.mActivity, "aw_dialog_regain_sdk_config", getClass().getName());
        builder.setWidthDp(320);
        builder.setClickListener(ResourceUtil.getId(AwSDK.mActivity, "tv_regain"), (view) -> {
            onRegainClick(view);
        });
        dialog = builder.build();
        dialog.show();

        // Consuming the back key leaves retry as the only way out.
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    private void onRegainClick(View view) {
        // The dialog is not dismissed on click. It stays up until the request reports success.
        requestSdkConfig();
    }

    public final void requestSdkConfig() {
        // Both onNext overloads end in the same dismissal.
        SdkConfigLoader.requestSdkConfig(true, new HttpCallback() {
            @Override
            public void onNext(Object t) {
                onConfigLoaded();
            }

            @Override
            public void onNext(BaseHttpResult bean) {
                onConfigLoaded();
            }

            // Calls the static helper with the outer instance, because a bare dismissDialog()
            // inside the callback would not resolve to the outer method.
            public void onConfigLoaded() {
                dismissDialog(RegainConfigDialog.this);
            }
        });
    }

    public static void dismissDialog(RegainConfigDialog configDialog) {
        configDialog.dismissDialog();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
