/*
 * Static entry points for an app mode state: isSupported always reports true, isEnabled returns a
 * flag that starts false, and the init, set, reset and update methods do no work here.
 */
package com.vivo.notes;

import android.content.Context;

public class AppStateHelper {
    private static boolean enabled = false;

    public static boolean isSupported() {
        return true;
    }

    public static void init(Context context) {
    }

    public static synchronized void setMode(Context context, int mode) {
    }

    public static synchronized void reset() {
    }

    public static synchronized void updateMode(Context context, int mode) {
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
