/*
 * A dialog that registers itself with DialogManager under className when shown and removes that
 * entry when dismissed. It skips the removal when replaced marks it as superseded by a newer
 * dialog with the same name. DialogBuilder inflates a layout looked up by name, attaches click
 * listeners to views by id, and sizes a transparent, untitled window that a touch outside does not
 * close. build needs an Activity whose resources contain the layout and every registered id.
 */
package app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.ui.dialog.DialogManager;

import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.ResourceUtil;

/**
 * SDK 弹窗：按布局名创建，显示时登记到 DialogManager，关闭时移除。
 */
public class CustomDialog extends Dialog {

    public final String className;
    /** 被 DialogManager.hideAllDialogs 隐藏 */
    public boolean isHint;
    /** 被同名新弹窗替换，关闭时不再从 DialogManager 移除 */
    public boolean replaced;

    public CustomDialog(Activity activity, String className) {
        super(activity);
        this.className = className;
    }

    @Override
    public void show() {
        super.show();
        // Registration follows super.show, so a show that throws leaves nothing registered.
        DialogManager.addDialog(this, className);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A replaced dialog skips removal so it does not unregister the newer dialog that shares
        // its name.
        if (!replaced) {
            DialogManager.removeDialog(className);
        }
    }

    public static class DialogBuilder {
        private final Activity activity;
        private final String layoutName;
        private final String className;
        /**
         * The default size wraps the content; setWidth and setHeight take pixels.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * Listeners are keyed by view id, so setting an id again replaces its listener.
         */
        private final SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();

        public DialogBuilder(Activity activity, String layoutName, String className) {
            this.activity = activity;
            this.layoutName = layoutName;
            this.className = className;
        }

        public DialogBuilder setWidth(int px) {
            width = px;
            return this;
        }

        public DialogBuilder setHeight(int px) {
            height = px;
            return this;
        }

        /**
         * Converts dp to pixels through DensityUtil first; at density 2, for example, 300 dp would
         * be 600 px.
         */
        public DialogBuilder setWidthDp(int dp) {
            return setWidth(DensityUtil.dp2px(dp));
        }

        public DialogBuilder setClickListener(int id, View.OnClickListener listener) {
            clickListeners.put(id, listener);
            return this;
        }

        public CustomDialog build() {
            CustomDialog dialog = new CustomDialog(activity, className);
            // The no-title feature must be requested before setContentView, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, layoutName), null);
            for (int i = 0; i < clickListeners.size(); i++) {
                // findViewById returns null for an id missing from the layout, and
                // setOnClickListener then throws.
                view.findViewById(clickListeners.keyAt(i)).setOnClickListener(clickListeners.valueAt(i));
            }
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            // The transparent background drops the default window frame, so only the layout's own
            // background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(width, height);
            return dialog;
        }
    }
}
