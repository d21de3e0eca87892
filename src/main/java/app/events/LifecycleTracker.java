/*
 * A single shared callback object that forwards three activity events to the shared ReportManager
 * and ignores the other four.
 */
package app.events;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Passes activity callbacks to ReportManager.onActivityEvent: created is type 1, resumed 2 and
 * paused 3.
 */
public final class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public static final LifecycleTracker instance = new LifecycleTracker();
    /**
     * It is public so that ActivityEventTask can tell a resume from any other event by comparing
     * against it.
     */
    public static final int RESUMED = 2;
    public static final int PAUSED = 3;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creation has no named constant and goes as the plain 1.
        ReportManager.instance.onActivityEvent(activity, 1);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ReportManager.instance.onActivityEvent(activity, RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ReportManager.instance.onActivityEvent(activity, PAUSED);
    }

    /**
     * Start, stop, state saving and destroy report nothing to ReportManager.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
