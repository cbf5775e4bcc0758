/*
 * Reads an int or String column by name from the cursor's current row. Returns the caller's
 * default when the cursor or name is null or the column does not exist.
 */
package app.util;

import android.database.Cursor;

/**
 * Cursor工具
 * 
 * @class CursorUtil
 */
public final class CursorUtil {

    public static int getIntOrDefault(Cursor cursor, String key, int def) {
        if (cursor == null || key == null) {
            return def;
        }
        int idx = cursor.getColumnIndex(key);
        // getColumnIndex returns -1 when no such column exists.
        if (idx < 0) {
            return def;
        }
        // A NULL value in an existing column is not replaced by def; the cursor's own result is
        // returned.
        return cursor.getInt(idx);
    }
    
    public static String getStringOrDefault(Cursor cursor, String key, String def) {
        if (cursor == null || key == null) {
            return def;
        }
        int idx = cursor.getColumnIndex(key);
        if (idx < 0) {
            return def;
        }
        return cursor.getString(idx);
    }
}
