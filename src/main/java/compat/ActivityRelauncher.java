package compat;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * The platform's hidden ActivityThread methods that stop an activity, found by reflection
 * (ActionTask kind 3); each is null where the platform has none.
 */
public final class ActivityRelauncher {
    /**
     * The overloads are looked up by signature; either may be null and must be checked before use.
     */
    public static final Method stopWithReason = find(IBinder.class, boolean.class, String.class);
    public static final Method stop = find(IBinder.class, boolean.class);

    private ActivityRelauncher() {
    }

    private static Method find(Class<?>... parameters) {
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("performStopActivity", parameters);
            // The method is not public, so access has to be opened first.
            method.setAccessible(true);
            return method;
        } catch (Throwable e) {
            return null;
        }
    }
}
