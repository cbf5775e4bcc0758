package android.telephony;

import android.content.Context;

/** Stand-in for the phone maker's telephony entry point (framework): gives the FtTelephony helper. */
public final class FtTelephonyAdapter {
    private FtTelephonyAdapter() {
    }

    public static FtTelephony getFtTelephony(Context context) {
        return new FtTelephony(context == null ? null : context.getApplicationContext());
    }
}
