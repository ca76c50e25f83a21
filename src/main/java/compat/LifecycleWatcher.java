package compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches the activities of the Application while one of them is relaunched: token is the
 * relaunched activity's token (ActionTask kind 1), and the watcher is unregistered when done (kind 2).
 */
public final class LifecycleWatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Holds the relaunched activity's token until ActionTask kind 2 unregisters the watcher.
     */
    public Object token;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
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
