package com.vivo.notes.edit;

import com.vivo.notes.FreshProcess;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;

import com.vivo.notes.backup.NoteDBBackUpHelper;
import com.vivo.notes.db.NoteDBHelper;
import com.vivo.notes.db.VivoNotesContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

import app.util.FileUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import com.vivo.notes.NotesApplication;

/** Shared set-up for the editor-entry tests: fresh notes.db, inline AsyncTasks, agreement accepted as the gate does, a
 * launcher installed as on a phone (the save refreshes the widgets). */
final class EditTestSupport {
    private EditTestSupport() {
    }

    static void reset() throws Exception {
        FreshProcess.reset();
        NotesUtils.setAgreementAccepted(RuntimeEnvironment.getApplication(), true);
    }

    /** Starts the activity the intent names and runs it to the resumed, visible state. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** A note holding the text, stored through the provider as a saved note is; returns its id. */
    static long storeNote(String text) {
        ContentValues values = new ContentValues();
        values.put("new_content", text);
        values.put("content", text);
        values.put("content_no_tag", text);
        values.put("curtimemillis", 1000L);
        values.put("date", "20261217100000");
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(VivoNotesContract.Note.CONTENT_URI, values));
    }

    /** new_content of the notes whose content_no_tag contains the text, or null. */
    static String noteWith(String text) {
        return column(text, "new_content");
    }

    /** The column of the notes whose content_no_tag contains the text, or null. */
    static String column(String text, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                VivoNotesContract.Note.CONTENT_URI, new String[]{column}, "content_no_tag LIKE ?",
                new String[]{"%" + text + "%"}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** A tap on the view the window holds under the id, past the program's fast-click guard. */
    static void tap(View root, int id) {
        NotesStaticUtils.resetLastClickTime();
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }
}
