/*
 * Forwards to android.util.Log with every tag prefixed by "V-"; w logs at error level, together
 * with the throwable.
 */
package app.util2;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "V-";

    public static void d(String str, String str2) {
        Log.d(TAG + str, str2);
    }

    public static void e(String str, String str2) {
        Log.e(TAG + str, str2);
    }

    public static void w(String str, String str2, Throwable th) {
        Log.e(TAG + str, str2, th);
    }
}
