package android.os;

/**
 * Stand-in for the phone maker's build-info class (framework): the version of the maker's ROM on
 * top of Android and the market tier constants. The ROM version is read from the system property
 * {@value #ROM_VERSION_PROPERTY} ("major.minor"); when absent or unreadable it is 11.0, the newest
 * ROM generation the app's code checks for.
 */
public final class FtBuild {
    /** First market tier. */
    public static final int VIVO_TIER1 = 1;
    /** Second market tier. */
    public static final int VIVO_TIER2 = 2;

    static final String ROM_VERSION_PROPERTY = "ro.build.rom.version";
    private static final float DEFAULT_ROM_VERSION = 11.0f;

    private FtBuild() {
    }

    public static float getRomVersion() {
        String value = SystemProperties.get(ROM_VERSION_PROPERTY, "");
        try {
            return value.isEmpty() ? DEFAULT_ROM_VERSION : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_ROM_VERSION;
        }
    }
}
