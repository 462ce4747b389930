package sdk.bridge.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities; the app is in the foreground while at least one is started.
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public static volatile boolean isForeground;
    public int startedCount;

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        isForeground = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount = Math.max(0, startedCount - 1);
        isForeground = startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
