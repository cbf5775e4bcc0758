/*
 * Static helpers that pick between newer and older Activity calls by API level. They cover
 * finishing, recreating, starting activities or intent senders for a result, and requesting
 * runtime permissions. A permission request goes first to the static PermissionDelegate. If no
 * delegate handles it, the request is validated and either passed to the platform on API 23 and
 * above, or answered below that level by posting the current grant state from PackageManager.
 * Activities take part by implementing PendingRequestListener or PermissionResultCallback, which
 * the helper detects with instanceof.
 */
package app.compat;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;

import androidx.core.content.ContextCompat;

public class ActivityCompatHelper extends ContextCompat {
    /**
     * Read by requestPermissions on every call; while it is null, every request takes the helper's
     * own path.
     */
    private static PermissionDelegate permissionDelegate;

    public static void finishCompat(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // finishAffinity also finishes the activities below this one in the task that share
            // its affinity, not just this activity.
            activity.finishAffinity();
        } else {
            activity.finish();
        }
    }

    public static PermissionDelegate getPermissionDelegate() {
        return permissionDelegate;
    }

    /**
     * Recreation is unconditional only on API 28 and above. On older levels it happens only when
     * AppOpsCheck.isAllowed returns false, and on API 23 and below that check runs later on the
     * main looper and is skipped if the activity is finishing by then.
     */
    public static void recreateActivity(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.recreate();
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            new Handler(activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing() && !AppOpsCheck.isAllowed(activity)) {
                        activity.recreate();
                    }
                }
            });
        } else if (!AppOpsCheck.isAllowed(activity)) {
            activity.recreate();
        }
    }

    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        PermissionDelegate delegate = permissionDelegate;
        // A delegate that returns true takes over the request, so the null and empty check below
        // is skipped for it.
        if (delegate != null
                && delegate.handleRequestPermissions(activity, permissions, requestCode)) {
            return;
        }
        // Check that We have non-null permissions.
        for (String permission : permissions) {
            if (TextUtils.isEmpty(permission)) {
                throw new IllegalArgumentException("Permission request for permissions "
                        + Arrays.toString(permissions) + " must not contain null or empty values");
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity instanceof PendingRequestListener) {
                ((PendingRequestListener) activity).onPendingRequest(requestCode);
            }
            activity.requestPermissions(permissions, requestCode);
        } else if (activity instanceof PermissionResultCallback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final int[] grantResults = new int[permissions.length];
                    PackageManager packageManager = activity.getPackageManager();
                    String packageName = activity.getPackageName();
                    final int permissionCount = permissions.length;

                    for (int i = 0; i < permissionCount; i++) {
                        // Each entry is PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, in
                        // the same order as the permissions array.
                        grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
                    }

                    ((PermissionResultCallback) activity).onRequestPermissionsResult(
                            requestCode, permissions, grantResults);
                }
            });
        }
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        // Below API 23 there is no runtime request to explain, so the answer is false.
        return false;
    }

    public static void startActivityCompat(Activity activity, Intent intent, int requestCode, Bundle options) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.startActivityForResult(intent, requestCode, options);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void startIntentSenderCompat(Activity activity, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
            } else {
                activity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
            }
        } catch (IntentSender.SendIntentException e) {
            // SendIntentException reaches the caller unchanged, although this method declares no
            // checked exception; the throw keyword only satisfies the compiler, since sneakyThrow
            // never returns.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface PermissionResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions,
                                        int[] grantResults);
    }

    public interface PendingRequestListener {
        void onPendingRequest(int requestCode);
    }

    public interface PermissionDelegate {
        boolean handleRequestPermissions(Activity activity, String[] permissions, int requestCode);
        boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }
}
