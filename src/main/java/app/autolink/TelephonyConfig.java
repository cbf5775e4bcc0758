/*
 * Process-wide singleton that keeps the application context and telephony handles for SIM lookups.
 * init must run first: it stores the context that getSubInfo uses and reads the SIM count and
 * multi-SIM flag through reflection.
 */
package app.autolink;

import android.content.Context;
import android.telephony.FtSubInfo;
import android.telephony.FtTelephony;
import android.telephony.FtTelephonyAdapter;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

import app.util.LogUtils;

public class TelephonyConfig {
    private static final TelephonyConfig INSTANCE = new TelephonyConfig();
    protected boolean multiSimEnabled;
    private ArrayList<Object> pendingCallbacks;
    private FtTelephony telephony;
    private int simCount = 0;
    private int dualSimFlag = 0;
    private int simCounter = 0;

    private Context context;
    private TelephonyManager telephonyManager;

    public TelephonyConfig() {
        this.multiSimEnabled = false;
        this.pendingCallbacks = new ArrayList<>();
    }

    public static TelephonyConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The argument is passed to the adapter as a slot index; before init the context is still
     * null.
     */
    public FtSubInfo getSubInfo(int subId) {
        FtTelephony adapter = FtTelephonyAdapter.getFtTelephony(context);
        return adapter.getSubInfoBySlot(subId);
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        telephony = FtTelephonyAdapter.getFtTelephony(context);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // getSimCount is a hidden API, reached through reflection
        try {
            Method method = TelephonyManager.class.getDeclaredMethod("getSimCount");
            method.setAccessible(true);
            // On any reflection failure simCount stays at 0.
            simCount = (int) method.invoke(telephonyManager);
        } catch (Exception exception){
            LogUtils.debug("TelephonyConfig", "---getSimCount FAILED!!---" + exception);
            exception.printStackTrace();
        }

        multiSimEnabled = detectMultiSim();
    }

    /**
     * Returns false on any failure, including a call before init, when the TelephonyManager
     * receiver is null.
     */
    public boolean detectMultiSim(){
        try {
            final Method method = TelephonyManager.class.getDeclaredMethod("isMultiSimEnabled");
            method.setAccessible(true);
            return (boolean) method.invoke(telephonyManager);
        } catch (Exception e) {
            LogUtils.debug("TelephonyConfig", "---getSimCount FAILED!!---" + e);
            e.printStackTrace();
        }
        return false;
    }
}
