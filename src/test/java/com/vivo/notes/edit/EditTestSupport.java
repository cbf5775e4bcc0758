package com.vivo.notes.edit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.notes.backup.NoteDBBackUpHelper;
import com.vivo.notes.db.NoteDBHelper;
import com.vivo.notes.db.VivoNotesContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

import app.util.FileUtils;
import app.util.NotesUtils;
import com.vivo.notes.NotesApplication;

/** Shared set-up for the editor-entry tests: fresh notes.db, inline AsyncTasks, agreement accepted as the gate does, a
 * launcher installed as on a phone (the save refreshes the widgets). */
final class EditTestSupport {
    private EditTestSupport() {
    }

    static void reset() throws Exception {
        clear(NoteDBHelper.class, "instance");
        clear(NoteDBBackUpHelper.class, "instance2");
        // Process-wide state a fresh process starts without: no editor open, file paths of this test's data directory.
        set(NotesApplication.class, "editNoteActive", false);
        set(NotesApplication.class, "editWidgetActive", false);
        set(FileUtils.class, "instance", null);
        // FileProvider keeps each authority's roots for the process; this test has its own data folder.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NotesUtils.setAgreementAccepted(RuntimeEnvironment.getApplication(), true);
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.android.launcher3";
        home.activityInfo.name = "com.android.launcher3.Launcher";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    private static void clear(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        SQLiteOpenHelper helper = (SQLiteOpenHelper) f.get(null);
        if (helper != null) {
            helper.close();
        }
        f.set(null, null);
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the activity the intent names and runs it to the resumed, visible state. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** new_content of the notes whose content_no_tag contains the text, or null. */
    static String noteWith(String text) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                VivoNotesContract.Note.CONTENT_URI, new String[]{"new_content"}, "content_no_tag LIKE ?",
                new String[]{"%" + text + "%"}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
