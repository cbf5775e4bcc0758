package app.util;

import android.os.Build;

/**
 * Which device series the phone belongs to, read from its brand.
 */
public class DeviceSeriesUtils {
    public static boolean isIqoo() {
        return "iqoo".equalsIgnoreCase(Build.BRAND);
    }
}
