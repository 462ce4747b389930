/*
 * Shows the first-start privacy consent dialog. The hint text gets three clickable, underlined,
 * theme-coloured links placed at fixed offsets, and each opens AgreementDialogHelper on its own
 * URL. Reject reports the refusal and exits the process. Agree closes the dialog and starts the
 * calls that follow consent. The back key is swallowed, so one of the two buttons must be used.
 */
package app.ui.dialog2;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.widget.CustomDialog;
import app.socket.AdReportSender;
import app.ui.helper.SdkConfigLoader;
import app.ui.helper.profile.XiaomiDispatcher;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

public class FirstStartDialogHelper {
    public CustomDialog dialog;

    /**
     * Posts creation through MainLooper with a new helper on each call.
     */
    public static void show(@NonNull Activity activity) {
        MainLooper.getInstance().post(() -> {
            FirstStartDialogHelper dialogHelper = new FirstStartDialogHelper();
            dialogHelper.createDialog(activity);
        });
    }

    public final void createDialog(@NonNull final Activity activity) {
        dismissDialog();
        // The show event is recorded before the dialog is built.
        MMKVUtils.saveEventData("app_show_agreement_privacy");

        CustomDialog.DialogBuilder builder = new CustomDialog
                .DialogBuilder(activity, "aw_dialog_first_start", getClass().getName());
        builder.setWidthDp(320);
        // Reject reports the refusal, turns on debug logging and records the event. It then ends
        // the process 2000 ms later, without dismissing the dialog first.
        builder.setClickListener(ResourceUtil.getId(activity, "tv_reject"), v -> {
            AwSDKNotifier.notifyAwPrivacy(false);
            LogTool.isDebug = true;
            MMKVUtils.saveEventData("app_agreement_privacy_click_reject");
            MainLooper.getInstance().postDelayed(() -> System.exit(0), 2000);
        });
        builder.setClickListener(ResourceUtil.getId(activity, "tv_agree"), this::onAgreeClick);
        dialog = builder.build();
        dialog.show();
        // Returning true for the back key consumes it.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        TextView tvHint = dialog.findViewById(ResourceUtil.getId(activity, "tv_hint"));

        String hint = tvHint.getText().toString();
        // Only where this name sits in the hint is used; the span lengths below are fixed and do
        // not follow its length.
        String privacyName = activity.getString(ResourceUtil.getStringId(activity, "aw_child_privacy_agreement"));
        // 三个链接的位置：固定长度，中间各隔一个字符
        int start = hint.indexOf(privacyName);
        // Worked case: start 10 gives the spans [10,18), [19,25) and [26,32). The hint must
        // contain the name and reach start + 22 characters. If indexOf returns -1 or the text is
        // shorter, setSpan throws IndexOutOfBoundsException.
        int end = start + 8;
        int start2 = end + 1;
        int end2 = start2 + 6;
        int start3 = end2 + 1;
        int end3 = start3 + 6;

        // In order, the three clickable spans open the children, agreement and privacy URLs.
        // Exclusive-exclusive spans do not grow when text is inserted at their edges.
        SpannableString spannableString = new SpannableString(hint);
        // 点击
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AgreementDialogHelper.show(activity, Constants.CHILDREN_URL);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AgreementDialogHelper.show(activity, Constants.AGREEMENT_URL);
            }
        }, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AgreementDialogHelper.show(activity, Constants.PRIVACY_URL);
            }
        }, start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 下划线
        spannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 改变颜色
        int highlightColor = ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_theme_color"));
        // The link colour comes from the aw_theme_color resource.
        spannableString.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(highlightColor), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(highlightColor), start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvHint.setMovementMethod(LinkMovementMethod.getInstance());//设置后 ClickableSpan 才能响应点击
        tvHint.setText(spannableString);
    }

    /**
     * Dismisses first, then runs the policy-agree dispatch, the ad report and the SDK config
     * request, in that order.
     */
    private void onAgreeClick(View view) {
        dismissDialog();

        XiaomiDispatcher.agreeUserPolicy(AwSDK.mActivity);
        AdReportSender.reportAds();
        SdkConfigLoader.requestSdkConfig(false, null);
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
