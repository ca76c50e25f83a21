package app.base;

import android.app.Activity;

/** Holds the screen it helps. */
public final class ActivityHelper {
    /**
     * Set once at construction; the helper never changes which screen it holds.
     */
    public final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
