package com.vivo.notes.db;

import com.vivo.notes.FreshProcess;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.vivo.notes.backup.NoteDBBackUpHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the data-layer tests. */
final class DbTestSupport {
    private DbTestSupport() {
    }

    /**
     * The helpers are process singletons, while Robolectric gives each test a fresh data directory:
     * drop them so each test opens its own notes.db. AsyncTasks run inline, and a launcher is
     * installed, as on a phone, for the widget refresh broadcasts.
     */
    static void reset() throws Exception {
        FreshProcess.reset();
    }

    static ContentValues note(String content) {
        ContentValues v = new ContentValues();
        v.put("content", content);
        v.put("curtimemillis", 1000L);
        return v;
    }

    /** The first column of the first row, or null when nothing matches. */
    static String first(ContentResolver cr, Uri uri, String column, String selection, String... args) {
        try (Cursor c = cr.query(uri, new String[]{column}, selection, args.length == 0 ? null : args, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static int count(ContentResolver cr, Uri uri, String selection, String... args) {
        try (Cursor c = cr.query(uri, null, selection, args.length == 0 ? null : args, null)) {
            return c.getCount();
        }
    }
}
