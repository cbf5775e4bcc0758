package android.telephony;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the phone maker's telephony helper (framework): SIM info by slot, read from the
 * platform SubscriptionManager.
 */
public class FtTelephony {
    private final Context context;

    FtTelephony(Context context) {
        this.context = context;
    }

    /**
     * The active SIM in slot {@code slot} (0-based), or null when the slot is empty or the app may
     * not read phone state.
     */
    public FtSubInfo getSubInfoBySlot(int slot) {
        SubscriptionManager manager = context == null ? null : context.getSystemService(SubscriptionManager.class);
        if (manager == null) {
            return null;
        }
        try {
            List<SubscriptionInfo> infos = manager.getActiveSubscriptionInfoList();
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    if (info.getSimSlotIndex() == slot) {
                        FtSubInfo sub = new FtSubInfo();
                        sub.mDisplayName = info.getDisplayName() == null ? null : info.getDisplayName().toString();
                        return sub;
                    }
                }
            }
        } catch (SecurityException e) {
            // READ_PHONE_STATE not granted
        }
        return null;
    }
}
