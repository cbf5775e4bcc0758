package app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.vivo.notes.db.NoteDBHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the core tests. */
final class CoreTestSupport {
    private CoreTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Each test gets a fresh notes.db: the helper singleton is dropped; AsyncTasks run inline. */
    static void freshDb() throws Exception {
        Field f = NoteDBHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        SQLiteOpenHelper helper = (SQLiteOpenHelper) f.get(null);
        if (helper != null) {
            helper.close();
        }
        f.set(null, null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the provider's widget refresh asks for the launcher, as on a phone
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.android.launcher3";
        home.activityInfo.name = "com.android.launcher3.Launcher";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    /** The first column of the first row, or null when nothing matches. */
    static String first(Uri uri, String column, String selection, String... args) {
        try (Cursor c = context().getContentResolver().query(uri, new String[]{column}, selection,
                args.length == 0 ? null : args, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
