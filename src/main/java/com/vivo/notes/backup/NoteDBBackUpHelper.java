/*
 * Creates one helper per process over the database file "bak_notes.db", reusing NoteDBHelper's
 * setup and adding a corruption handler that logs and reports code 902. isValidDb checks that the
 * backup can be read by counting rows of notestable; any exception is logged, reported as code 903
 * and treated as invalid. Both reports compare the version code stored by NotesUtils with the
 * installed package's version code, so each report shows whether the app changed since that value
 * was stored.
 */
package com.vivo.notes.backup;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.db.NoteDBHelper;

import app.util.LogUtils;
import app.util.NotesUtils;
import app.util.NotesStaticUtils;
import app.util.ReportUtils;

public final class NoteDBBackUpHelper extends NoteDBHelper {
    /**
     * Volatile so the double-checked locking in getInstance2 never hands out a partly built
     * instance.
     */
    private static volatile NoteDBBackUpHelper instance2;
    private static Context appContext;

    private NoteDBBackUpHelper(Context context) {
        super(context, "bak_notes.db", new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase db) {
                LogUtils.error("NoteDBBackUpHelper", "<onCorruption> Corruption reported by sqlite on database: " + db.getPath());
                // A stored version code that differs from the installed one is reported as "apk is
                // updated? true".
                int newVersionInStorage = NotesUtils.getStoredVersionCode();
                int newVersion = NotesStaticUtils.getAppVersionCode(NotesApplication.getInstance(), "com.vivo.notes");
                ReportUtils.reportCode(902, "bak_notes db open failed, reason=corruption, db file path=" + db.getPath() + ", db version=" + 35 + ", apk is updated? " + (newVersionInStorage != newVersion) + ", apk sp version=" + newVersionInStorage + ", apk current version=" + newVersion + ", curtimemillis=" + System.currentTimeMillis());
            }
        });
    }

    public static NoteDBBackUpHelper getInstance2(Context _context) {
        if (instance2 == null) {
            synchronized (NoteDBBackUpHelper.class) {
                if (instance2 == null) {
                    // Only the first caller's context is used, and only its application context is
                    // kept; contexts passed on later calls are ignored.
                    appContext = _context.getApplicationContext();
                    instance2 = new NoteDBBackUpHelper(appContext);
                }
            }
        }
        return instance2;
    }

    /**
     * Returns true only when the query yields a cursor positioned on a first row; a count query
     * returns one row even for an empty table, so this really tests that the table can be opened
     * and read.
     */
    public boolean isValidDb() {
        Cursor cursor = null;
        boolean valid = true;
        try {
            // getReadableDatabase may open the file here, so an open failure also lands in the
            // catch below and yields false.
            cursor = getReadableDatabase().rawQuery("select count(_id) from notestable", null);
            if (cursor == null || !cursor.moveToFirst()) {
                valid = false;
            }
            return valid;
        } catch (Exception ex) {
            LogUtils.errorWithThrowable("NoteDBBackUpHelper", "<isValidDb> ", ex);
            int newVersionInStorage = NotesUtils.getStoredVersionCode();
            int newVersion = NotesStaticUtils.getAppVersionCode(NotesApplication.getInstance(), "com.vivo.notes");
            ReportUtils.reportCode(903, "bak_notes db query failed, db version=" + 35 + ", apk is updated? " + (newVersionInStorage != newVersion) + ", apk sp version=" + newVersionInStorage + ", apk current version=" + newVersion + ", curtimemillis=" + System.currentTimeMillis() + ", exception=" + ReportUtils.getErrorMessage(ex));
            valid = false;
            return valid;
        } finally {
            // Runs on every path, including after either return, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
