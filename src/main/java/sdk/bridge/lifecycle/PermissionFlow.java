package sdk.bridge.lifecycle;

import android.app.Activity;
import android.view.View;

/**
 * Watches the system bars over the activity and asks the callback to hide them again whenever
 * they come back.
 */
public final class PermissionFlow {

    public interface Callback {
        void onBarRequest(int uiVisibility);
    }

    public static void start(Activity activity, Callback callback) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                callback.onBarRequest(visibility);
            }
        });
    }
}
