/*
 * Plays a haptic effect through a hidden vibrator method. It does so only when a system property
 * read at construction equals "1", a vibrator service exists and the haptic feedback setting is
 * not 0. The property result is kept in a static field, so each construction overwrites it for all
 * instances. Failures of the reflective call are swallowed.
 */
package app.util2;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;

import java.lang.reflect.Method;

public class VibratorHelper {
    private static boolean lraSupported;
    private Context context;
    private Vibrator vibrator;

    public VibratorHelper(Context context) {
        this.context = context;
        this.vibrator = (Vibrator) context.getSystemService("vibrator");
        lraSupported = "1".equals(ReflectionUtils.getSystemProperty("persist.vivo.support.lra", "0"));
    }

    public void vibrate() {
        if (lraSupported && this.vibrator != null) {
            // A missing setting reads as -1 and does not block the effect; only an explicit 0
            // does.
            if (Settings.System.getInt(this.context.getContentResolver(), "haptic_feedback_enabled", -1) == 0) {
                return;
            }
            Class<?> cls = this.vibrator.getClass();
            try {
                // The hidden method is looked up on the vibrator's runtime class, by its exact
                // parameter types.
                Method declaredMethod = cls.getDeclaredMethod("vibratorPro", new Class[]{Integer.TYPE, Long.TYPE, Integer.TYPE});
                if (declaredMethod != null) {
                    ((Long) declaredMethod.invoke(this.vibrator, Integer.valueOf(112), -1, -1)).longValue();
                }
            } catch (Exception unused) {
            }
        }
    }
}
