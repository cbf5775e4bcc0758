/*
 * Reads and writes one boolean flag in the notes_preferences store. A flag never written reads as
 * true.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class VersionPrefs {
    public static boolean isBeforeVersion30133User(Context ctx) {
        SharedPreferences pref = NotesUtils.getPrefs(ctx, "notes_preferences");
        boolean isBeforeVersion = pref.getBoolean("is_before_version_30133_user", true);
        return isBeforeVersion;
    }

    public static void setBeforeVersion30133User(Context ctx, boolean isBeforeVersion) {
        SharedPreferences pref = NotesUtils.getPrefs(ctx, "notes_preferences");
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("is_before_version_30133_user", isBeforeVersion);
        // apply writes to disk in the background, while the in-memory value updates at once.
        editor.apply();
    }
}
