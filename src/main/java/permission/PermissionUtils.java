/*
 * Checks a permission in two stages: the ordinary permission check for the given process, then,
 * for permissions backed by an app op, that app op's mode for the package. checkPermission applies
 * this to the calling process and package.
 */
package permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.core.app.AppOpsManagerCompat;

public final class PermissionUtils {
    public static int checkPermissionForUid(Context context, String permission, int pid, int uid, String packageName) {
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }
        String operation = AppOpsManagerCompat.permissionToOp(permission);
        if (operation == null) {
            return PackageManager.PERMISSION_GRANTED;
        }
        // With no package name given, the first package sharing the uid is used; a uid with no
        // packages is denied.
        if (packageName == null) {
            String packages[] = context.getPackageManager().getPackagesForUid(uid);
            if (packages == null || packages.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            packageName = packages[0];
        }
        int opMode = AppOpsManagerCompat.noteProxyOpNoThrow(context, operation, packageName);
        // The -2 result differs from PERMISSION_DENIED (-1), so callers can tell an app-op refusal
        // apart from a missing permission.
        if (opMode != AppOpsManager.MODE_ALLOWED) {
            // denied by app op
            return -2;
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    public static int checkPermission(Context context, String permission) {
        return checkPermissionForUid(context, permission, Process.myPid(), Process.myUid(), context.getPackageName());
    }
}
