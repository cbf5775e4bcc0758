/*
 * Gives the widget tests a clean start and a way to add notes. reset runs FreshProcess.reset and
 * then clears the widget preferences and widget-note singletons. addNote inserts a row through the
 * notes content provider and returns its id.
 */
package com.vivo.notes.appwidget;

import com.vivo.notes.FreshProcess;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.notes.backup.NoteDBBackUpHelper;
import com.vivo.notes.db.NoteDBHelper;
import com.vivo.notes.db.VivoNotesContract;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import settings.WidgetPreferences;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the widget tests: fresh singletons, inline AsyncTasks, a launcher, notes in the provider. */
final class WidgetTestSupport {
    private WidgetTestSupport() {
    }

    static void reset() throws Exception {
        FreshProcess.reset();
        Field prefs = WidgetPreferences.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // This field is set without reflection because the test shares the class's package.
        WidgetNoteDataManager.instance = null;
    }

    static int addNote(String content, String style) {
        ContentValues v = new ContentValues();
        v.put("content", content);
        // Both content columns get the same text; style may be null for a plain note.
        v.put("new_content", content);
        v.put("font_style_position", style);
        v.put("curtimemillis", System.currentTimeMillis());
        // The id is the last segment of the returned Uri, narrowed to int.
        return (int) ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(VivoNotesContract.Note.CONTENT_URI, v));
    }
}
