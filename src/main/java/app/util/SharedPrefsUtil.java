/*
 * Reads and writes single values in a named SharedPreferences file obtained from
 * NotesUtils.getPrefs, choosing the typed getter or putter by the runtime class of the value. On
 * reads the value is also the default; on writes it is the data stored. get always reads from
 * "note_file". put saves asynchronously with apply, while putSync blocks with commit and reports
 * success.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharedPrefsUtil {
    public static Object get(Context context, String key, Object value) {
        return getFromFile(context, "note_file", key, value);
    }

    public static Object getFromFile(Context context, String fileName, String key, Object value) {
        SharedPreferences prefs = NotesUtils.getPrefs(context, fileName);
        // If the stored value's type differs from the default's, SharedPreferences throws
        // ClassCastException.
        if (value instanceof String) {
            return prefs.getString(key, (String) value);
        } else if (value instanceof Integer) {
            return prefs.getInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            return prefs.getFloat(key, (Float) value);
        } else if (value instanceof Long) {
            return prefs.getLong(key, (Long) value);
        } else if (value instanceof Set) {
            return prefs.getStringSet(key, (Set<String>) value);
        } else {
            // Any other default type, null included, returns null without reading the file.
            return null;
        }
    }

    private static void putValue(String key, Object value, SharedPreferences.Editor editor) {
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // If the user of this class tries to save a value that's not supported,
            // save its toString().
            editor.putString(key, value.toString());
        }
    }

    public static void put(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = NotesUtils.getPrefs(context, fileName).edit();
        putValue(key, value, editor);
        // apply updates memory at once and writes to disk in the background, with no result.
        editor.apply();
    }

    public static boolean putSync(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = NotesUtils.getPrefs(context, fileName).edit();
        putValue(key, value, editor);
        // commit writes on the calling thread and returns false if the write failed.
        return editor.commit();
    }
}
