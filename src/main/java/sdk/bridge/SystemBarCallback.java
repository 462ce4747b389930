/*
 * Adapts PermissionFlow's bar requests to SdkManager.hideBottomMenu for the activity it was
 * constructed with.
 */
package sdk.bridge;

import android.app.Activity;

import sdk.bridge.lifecycle.PermissionFlow;

public final class SystemBarCallback implements PermissionFlow.Callback {

    public final Activity activity;

    public SystemBarCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBarRequest(int uiVisibility) {
        SdkManager.hideBottomMenu(activity, uiVisibility);
    }

}
