/*
 * Reads the application's package name from the context's ApplicationInfo, and returns an empty
 * string when the context is null.
 */
package app.fileutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppPackageUtil {
    public static String getAppPackageName(Context context) {
        if (context == null) {
            return "";
        }

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo.packageName;
    }
}
