/*
 * Caches, in a static field, the string that NotesStaticUtils.getAppVersionName returns for the
 * application's own package name. initPackageName computes the value and sets initialized. Each
 * ensure variant calls initPackageName only while initialized is still false, so later calls reuse
 * the cached value and no work is repeated.
 */
package app.util;

import com.vivo.notes.NotesApplication;

public class AppInfoCache {
    private static String packageName;
    private static boolean initialized;

    public static void initPackageName() {
        String name = NotesApplication.getInstance().getPackageName();
        packageName = NotesStaticUtils.getAppVersionName(NotesApplication.getInstance(), name);
        initialized = true;
    }

    public static void ensureInitialized(String intent, int retainOnStop, int soundType, String tag, int baseTime, String extraAppName) {
        if (!initialized) {
            initPackageName();
        }
    }

    public static void ensureInitializedWithSuffix(String intent, int retainOnStop, int soundType, String tag, String soundFile, int volume, String extraAppName) {
        if (!initialized) {
            initPackageName();
        }
    }

    public static void ensureInitializedLegacy(String intent, int retainOnStop, int soundType, String tag, int baseTime, String extraAppName) {
        if (!initialized) {
            initPackageName();
        }
    }
}
