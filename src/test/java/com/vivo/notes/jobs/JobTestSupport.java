package com.vivo.notes.jobs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.FileUtils;

import com.vivo.notes.NotesForMessage;
import com.vivo.notes.backup.NoteDBBackUpHelper;
import com.vivo.notes.db.NoteDBHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the job tests. */
final class JobTestSupport {
    private JobTestSupport() {
    }

    /** The helpers are process singletons; each test gets a fresh data directory, so drop them. */
    static void resetDb() throws Exception {
        resetFiles();
        clear(NoteDBHelper.class, "instance");
        clear(NoteDBBackUpHelper.class, "instance2");
    }

    /** FileUtils keeps the storage paths of the first test's data directory: drop it. */
    static void resetFiles() throws Exception {
        Field f = FileUtils.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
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

    /** The message picker as started by the given referrer package. */
    static ActivityController<NotesForMessage> picker(String referrer) throws Exception {
        ActivityController<NotesForMessage> c = Robolectric.buildActivity(NotesForMessage.class,
                new Intent(RuntimeEnvironment.getApplication(), NotesForMessage.class));
        Field f = Activity.class.getDeclaredField("mReferrer");
        f.setAccessible(true);
        f.set(c.get(), referrer);
        return c;
    }

    /** Makes the activity manager report the given activity class as the top of the running task. */
    static void topActivity(String className) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.topActivity = new ComponentName(app, className);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(info));
    }

    /** Actions of the broadcasts sent so far that stay inside the app's package. */
    static List<String> packageBroadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.vivo.notes".equals(i.getPackage())) {
                actions.add(i.getAction());
            }
        }
        return actions;
    }
}
