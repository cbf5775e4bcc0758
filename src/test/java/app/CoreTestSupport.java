package app;

import com.vivo.notes.FreshProcess;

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
        FreshProcess.reset();
    }

    /** The first column of the first row, or null when nothing matches. */
    static String first(Uri uri, String column, String selection, String... args) {
        try (Cursor c = context().getContentResolver().query(uri, new String[]{column}, selection,
                args.length == 0 ? null : args, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
