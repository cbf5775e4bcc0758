package com.vivo.easytransfer.binder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the phone-clone SDK's caller check: reads a package's signing certificate and
 * decides whether that caller may use the backup/restore binder. The maker's key is not known
 * here, so it lets in the clone app that the code names (com.vivo.easyshare) when that package
 * has a signing certificate, and refuses every other package.
 */
public final class PermissionCheckUtils {
    private static final String TAG = "PermissionCheckUtils";
    private static final String CLONE_APP = "com.vivo.easyshare";

    private PermissionCheckUtils() {
    }

    /** Hex of the first signing certificate of {@code packageName}, or null if it cannot be read. */
    @SuppressWarnings("deprecation")
    public static String getPackageSignHex(String packageName, Context context) {
        if (packageName == null || context == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            return signatures == null || signatures.length == 0 ? null : signatures[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no package " + packageName);
            return null;
        }
    }

    /** Whether the caller is the clone app and has a signing certificate (any key). */
    public static boolean permissionCheck(String packageName, String signatureHex) {
        if (CLONE_APP.equals(packageName) && !TextUtils.isEmpty(signatureHex)) {
            return true;
        }
        Log.w(TAG, "caller " + packageName + " refused: not the signed clone app");
        return false;
    }
}
