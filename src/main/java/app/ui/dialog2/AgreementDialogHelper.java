/*
 * Shows a web page in a CustomDialog sized by screen and orientation. show posts the work through
 * MainLooper. createDialog checks the activity, the application and the url, then measures the
 * display. It builds the dialog with an agree button that closes it, then loads the url into its
 * WebView.
 */
package app.ui.dialog2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import app.widget.CustomDialog;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.WebViewConfigUtil;

public class AgreementDialogHelper {
    public CustomDialog dialog;

    /**
     * Each call builds a new helper, so on this path the dismissDialog at the start of
     * createDialog finds no earlier dialog.
     */
    public static void show(@NonNull Activity activity, String url) {
        MainLooper.getInstance().post(() -> {
            AgreementDialogHelper dialogHelper = new AgreementDialogHelper();
            dialogHelper.createDialog(activity, url);
        });
    }

    public final void createDialog(@NonNull final Activity activity, String url) {
        dismissDialog();

        // Returns without showing anything if the activity or the SDK application is destroyed. An
        // empty url also returns, after showing a toast.
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        Application application = AwSDK.mApplication;

        if (ContextUtil.isDestroy(application)) {
            return;
        }

        if (Kits.Empty.check(url)) {
            ToastUtil.toast(ResourceUtil.getString("aw_url_empty"));
            return;
        }

        WindowManager manager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        manager.getDefaultDisplay().getSize(point);
        // Landscape uses two thirds of the screen width and the screen height less 40dp. Portrait
        // uses 320dp wide and two thirds of the height. For example, a landscape width of 1920
        // gives 1280, and 1000 * 2 / 3 gives 666, since the multiply comes before the integer
        // division.
        int width = Constants.IS_LANDSCAPE ? point.x * 2 / 3 : DensityUtil.dp2px(320);
        int height = Constants.IS_LANDSCAPE ? point.y - DensityUtil.dp2px(40) : point.y * 2 / 3;

        CustomDialog.DialogBuilder builder = new CustomDialog
                .DialogBuilder(activity, "aw_dialog_agreement", getClass().getName());
        builder.setWidth(width);
        builder.setHeight(height);
        // The agree button only closes this dialog.
        builder.setClickListener(ResourceUtil.getId(activity, "tv_agree"), this::onAgreeClick);
        dialog = builder.build();
        dialog.show();
        // The WebView is found by id in the dialog's layout and gets the shared WebView config
        // before the url is loaded.
        WebView webView = dialog.findViewById(ResourceUtil.getId(activity, "webView"));
        WebViewConfigUtil.setWebViewConfig(webView);
        webView.loadUrl(url);
        LogTool.e("url:" + url);
    }

    private void onAgreeClick(View view) {
        dismissDialog();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
