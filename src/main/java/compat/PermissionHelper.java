/*
 * Thin wrappers that check a permission for this process and ask the user for several at once.
 */
package compat;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public final class PermissionHelper {
    private PermissionHelper() {
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int check(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void request(Activity activity, String[] permissions) {
        // Results arrive in the activity's onRequestPermissionsResult with request code 0.
        activity.requestPermissions(permissions, 0);
    }
}
