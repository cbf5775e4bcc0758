package com.vivo.notes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteOpenHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric keeps the program's static state from test to test but gives each test a new data folder. This puts
 * back what a fresh process starts with: no open database helpers, no cached file paths or FileProvider roots, no
 * editor open. AsyncTasks run inline, and a launcher is installed, as on a phone, for the widget refreshes.
 */
public final class FreshProcess {
    private FreshProcess() {
    }

    public static void reset() throws Exception {
        for (String[] helper : new String[][] {{"com.vivo.notes.db.NoteDBHelper", "instance"},
                {"com.vivo.notes.backup.NoteDBBackUpHelper", "instance2"}}) {
            Field f = field(helper[0], helper[1]);
            SQLiteOpenHelper open = (SQLiteOpenHelper) f.get(null);
            if (open != null) {
                open.close();
            }
            f.set(null, null);
        }
        field("app.util.FileUtils", "instance").set(null, null);
        field("com.vivo.notes.NotesApplication", "editNoteActive").set(null, false);
        field("com.vivo.notes.NotesApplication", "editWidgetActive").set(null, false);
        ((Map<?, ?>) field("androidx.core.content.FileProvider", "sCache").get(null)).clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        installLauncher();
    }

    /** A phone always has a home app that answers the home intent; the widget refreshes ask for it. */
    public static void installLauncher() {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.android.launcher3";
        home.activityInfo.name = "com.android.launcher3.Launcher";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    private static Field field(String className, String name) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
