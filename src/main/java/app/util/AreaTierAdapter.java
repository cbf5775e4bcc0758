package app.util;

import android.os.FtBuild;

public class AreaTierAdapter {
    public static final int TIER1 = FtBuild.VIVO_TIER1;
    public static final int TIER2 = FtBuild.VIVO_TIER2;
    /**
     * The tier whose phones get the menu without cloud sync; getAreaTierLevel reports TIER1, so
     * the main screen offers sync when the cloud app is installed.
     */
    public static final int BASE_TIER_LEVEL = TIER2;
    private static Boolean gdprCache = null;
    private static int cachedTierA = -1;
    private static int cachedTierB = -1;

    /**
     * Always returns TIER1 and logs the call. No device or region check is made here.
     */
    public static int getAreaTierLevel() {
        LogUtils.info("RSA30AreaJudgeAdapterUt", "getAreaTierLevel: GDPR T1");
        return TIER1;
    }
}
