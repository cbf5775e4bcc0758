/*
 * Builds small Bundles for a method-call exchange: one holds a method name under "methodName", and
 * result bundles set "resultStatus", with failures also carrying "resultCode" and "resultMsg".
 */
package app.fileutil;

import android.os.Bundle;

public class BundleFactory {
    public static Bundle createMethodNameBundle(String methodName) {
        Bundle bundle = new Bundle();
        bundle.putString("methodName", methodName);
        return bundle;
    }

    public static Bundle createFailureBundle(int resultCode, String resultMsg) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("resultStatus", false);
        bundle.putInt("resultCode", resultCode);
        bundle.putString("resultMsg", resultMsg);

        return bundle;
    }

    /**
     * A success bundle sets only the status flag and has no code or message keys.
     */
    public static Bundle createSuccessBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("resultStatus", true);

        return bundle;
    }
}
