package com.vivo.notes.search;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.vivo.notes.backup.NoteDBBackUpHelper;
import com.vivo.notes.db.NoteDBHelper;
import com.vivo.notes.db.VivoNotesContract;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.notes.task.NotesQueryTask;
import app.notes.task.QueryCallback;

import app.util.NotesStaticUtils;

/** Shared set-up for the search, settings and agreement tests. */
final class JobSupport {
    private JobSupport() {
    }

    /**
     * Each test opens its own notes.db (the helpers are process singletons), AsyncTasks run inline,
     * and the last-click time is cleared so the first click of a test is not taken as a double click.
     */
    static void reset() throws Exception {
        set(NoteDBHelper.class, "instance", null);
        set(NoteDBBackUpHelper.class, "instance2", null);
        set(NotesStaticUtils.class, "sLastClickTime", -1_000_000L);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        Object old = f.get(null);
        if (old instanceof SQLiteOpenHelper) {
            ((SQLiteOpenHelper) old).close();
        }
        f.set(null, value);
    }

    /** Inserts a note through the provider; pairs of column, value follow the content. */
    static long note(String content, Object... columns) {
        ContentValues v = new ContentValues();
        v.put("content", content);
        v.put("curtimemillis", 1000L);
        for (int i = 0; i < columns.length; i += 2) {
            v.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(VivoNotesContract.Note.CONTENT_URI, v));
    }

    /** Runs a NotesQueryTask as the screens do and returns the found notes' content_no_tag in order. */
    static List<String> query(int mode, String words, int folderId) {
        List<String> found = new ArrayList<>();
        new NotesQueryTask(new QueryCallback() {
            @Override
            public void onResult(Cursor cursor) {
                while (cursor.moveToNext()) {
                    found.add(NotesQueryTask.toRecord(cursor).contentNoTag);
                }
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onError(int errorCode) {
                found.add("error " + errorCode);
            }
        }, mode, words, folderId).start();
        shadowOf(Looper.getMainLooper()).idle();
        return found;
    }
}
