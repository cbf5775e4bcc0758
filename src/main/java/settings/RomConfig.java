/*
 * Reads device build properties once into a lazily created singleton and answers ROM questions
 * from them. The constructor fills the version, model, display id and uninstall flag from system
 * properties, falling back to "unknown", and records the SDK level.
 */
package settings;

import android.os.Build;
import android.os.SystemProperties;

import app.util.LogUtils;

public class RomConfig {
    public String romVersion = "";
    private String productModel = "";
    private String displayId = "";
    private boolean romOverride = false;
    private boolean uninstallable = false;
    private int sdkLevel = 0;
    public static RomConfig instance = null;
    private boolean verified = false;

    private RomConfig() {
        romVersion = SystemProperties.get("ro.vivo.rom.version", "unknown");
        productModel = SystemProperties.get("ro.vivo.product.model", "unknown");
        displayId = SystemProperties.get("ro.vivo.os.build.display.id", "unknown");
        // Only the exact value "yes" sets the flag; the "unknown" default or any other value
        // leaves it false.
        uninstallable = "yes".equals(SystemProperties.get("ro.vivo.uninstall", "unknown"));

        try {
            sdkLevel = Integer.valueOf(Build.VERSION.SDK_INT);
        } catch (NumberFormatException e) {
            sdkLevel = 0;
        }
        LogUtils.info("DreamMusicConfig", "mRomVsersion = " + romVersion);
    }

    public static RomConfig getInstance() {
        if (instance == null) {
            synchronized (RomConfig.class) {
                instance = new RomConfig();
            }
        }
        return instance;
    }

    public boolean isRomCompatible() {
        if (romOverride) {
            return true;
        }
        // romOverride is never set true in this class, so the prefix decides the result: a version
        // such as "rom_2.5" gives false, while "unknown" gives true.
        return !romVersion.startsWith("rom_2");
    }

    public boolean isFuntouchLite() {
        return "Funtouch OS_3.0 Lite".equals(displayId);
    }

}
