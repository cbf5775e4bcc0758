/*
 * Static reporting entry points for counted, daily, weekly and event statistics. As shown, init
 * and each report method return without doing anything, and getEnabled returns false because
 * enabled is never assigned after its initializer.
 */
package app.distribution;

import android.content.Context;

import java.util.Map;

public class StatsReporter {
    public static int MODE_ONCE = 1;
    public static int MODE_DAILY = 2;
    private static boolean enabled = false;

    public static boolean getEnabled() {
        return enabled;
    }

    public static void init(Context context) {

    }

    public static void reportCounted(Context context, String countedId, int threshold, Map<String, String> counted, Map<String, String> ext, Boolean async) {

    }

    public static void reportDaily(Context context, String countId, String category, String name, Map<String, String> counted) {

    }

    public static void reportWeekly(Context context, String countId, String category, String name, Map<String, String> counted) {

    }

    public static void reportEvent(Context context, String eventId, String category, String name, Map<String, String> params) {

    }
}
