package app.compat;

import android.app.Activity;

/**
 * Tells ActivityCompatHelper.recreateActivity whether a recreation was already taken care of. This app has no
 * recreation workaround of its own, so none is: the activity is recreated the plain way.
 */
final class AppOpsCheck {
    private AppOpsCheck() {
    }

    static boolean isAllowed(Activity activity) {
        return false;
    }
}
