/*
 * Yields 1 when the reported area tier level equals 90, else 0.
 */
package app.util;

public class GdprFlagUtils {
    public static int getAreaTierFlag() {
        return AreaTierAdapter.getAreaTierLevel() != 100 && AreaTierAdapter.getAreaTierLevel() == 90 ? 1 : 0;
    }
}
