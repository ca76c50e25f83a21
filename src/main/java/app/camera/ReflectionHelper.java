package app.camera;

import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * The older platforms' hidden hardware service that switches the flashlight, found by
 * reflection: target is the service and method its setter; both are null where there is none.
 */
public final class ReflectionHelper {
    public static final Object target;
    public static final Method method;

    static {
        Object service = null;
        Method setter = null;
        try {
            // Looks up the hidden "hardware" service through the platform's internal
            // ServiceManager.
            IBinder binder = (IBinder) Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, "hardware");
            service = Class.forName("android.os.IHardwareService$Stub")
                    .getMethod("asInterface", IBinder.class).invoke(null, binder);
            setter = service.getClass().getMethod("setFlashlightEnabled", boolean.class);
        } catch (Throwable e) {
            service = null;
            setter = null;
        }
        target = service;
        method = setter;
    }

    private ReflectionHelper() {
    }

    /** Calls method on receiver; a failure is logged and gives null. */
    public static Object invoke(Method method, Object receiver, Object[] args) {
        try {
            return method.invoke(receiver, args);
        } catch (Exception e) {
            Log.w("ReflectionHelper", "call failed: " + method, e);
            return null;
        }
    }
}
