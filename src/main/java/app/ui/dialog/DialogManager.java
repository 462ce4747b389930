/*
 * Keeps one static registry of open CustomDialogs, matched by className. Every change runs inside
 * a task posted through MainLooper. Adding a dialog dismisses and drops an earlier one with the
 * same className. Removing only takes dialogs off the list, while clearing dismisses and removes
 * them all. hideAllDialogs and showAllDialogs use each dialog's isHint flag to hide and later
 * re-show the same set. addDialog treats that flag as a re-show, not as a new entry.
 */
package app.ui.dialog;

import androidx.annotation.NonNull;

import app.widget.CustomDialog;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;

import java.util.concurrent.CopyOnWriteArrayList;

public class DialogManager {
    /**
     * Copy-on-write list, so each for-each below walks a snapshot. Removing inside those loops is
     * allowed and never throws ConcurrentModificationException.
     */
    public static final CopyOnWriteArrayList<CustomDialog> dialogs = new CopyOnWriteArrayList<>();

    public synchronized static CopyOnWriteArrayList<CustomDialog> getDialogs() {
        return dialogs;
    }

    /**
     * The synchronized lock covers only the post; the list change runs later, inside the posted
     * task.
     */
    public static synchronized void addDialog(@NonNull CustomDialog dialog, @NonNull String className) {
        MainLooper.getInstance().post(() -> {
            // A dialog flagged by hideAllDialogs is not added a second time. This call only clears
            // the flag, so the dialog stays listed once.
            if (dialog.isHint) {
                LogTool.v("aw_dialog", "dialog.isHint：true");
                dialog.isHint = false;
                return;
            }
            // At most one earlier dialog with the same className is replaced: it is marked
            // replaced before dismiss, and break stops at the first match.
            if (!Kits.Empty.check(dialogs)) {
                for (CustomDialog itemDialog : dialogs) {
                    String itemName = itemDialog.className;
                    if (itemName.equals(className)) {
                        LogTool.v("aw_dialog", "关闭之前弹出重复的：" + itemName);
                        itemDialog.replaced = true;
                        dialogs.remove(itemDialog);
                        itemDialog.dismiss();
                        break;
                    }
                }
            }
            LogTool.v("aw_dialog", "addDialog ：" + className);
            dialogs.add(dialog);
        });
    }

    public static synchronized void removeDialog(@NonNull String className) {
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogs)) {
                for (CustomDialog dialog : dialogs) {
                    // Removes every matching entry, without a break, and does not dismiss any of
                    // them.
                    if (dialog.className.equals(className)) {
                        LogTool.v("aw_dialog", "deleteDialog:" + className);
                        dialogs.remove(dialog);
                    }
                }
            }
        });
    }

    /**
     * 清空所有dialog
     */
    public static synchronized void clearAllDialogs() {
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogs)) {
                // Each dialog is removed before its dismiss, so the list is empty once this task
                // finishes.
                for (CustomDialog dialog : dialogs) {
                    LogTool.v("aw_dialog", "clearAllDialog:" + dialog.className);
                    dialogs.remove(dialog);
                    dialog.dismiss();
                }
            }
        });
    }


    public static synchronized void hideAllDialogs() {
        // If the focus flag is unset, nothing is hidden and the list is left as it is.
        if (!Constants.IS_WINDOW_FOCUS_CHANGED) {
            LogTool.e("没调用onWindowFocusChanged");
            return;
        }
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogs)) {
                for (CustomDialog dialog : dialogs) {
                    LogTool.v("aw_dialog", "hintAllDialog:" + dialog.className);
                    // Hidden dialogs stay in the list; the flag marks which ones showAllDialogs
                    // should bring back.
                    dialog.isHint = true;
                    dialog.hide();
                }
            }
        });
    }

    public static synchronized void showAllDialogs() {
        MainLooper.getInstance().post(() -> {
            if (!Kits.Empty.check(dialogs)) {
                for (CustomDialog dialog : dialogs) {
                    LogTool.v("aw_dialog", "showAllDialog:" + dialog.className);
                    // Only flagged dialogs are shown, and the flag is not cleared here.
                    if (dialog.isHint) {
                        dialog.show();
                    }
                }
            }
        });
    }
}
