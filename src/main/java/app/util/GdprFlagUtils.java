package app.util;

import region.RegionUtils;

public class GdprFlagUtils {
    public static int getAreaTierFlag() {
        // Gives 1 only for area level 90. Every other level, including 100, gives 0.
        return RegionUtils.getAreaLevel() != 100 && RegionUtils.getAreaLevel() == 90 ? 1 : 0;
    }
}
