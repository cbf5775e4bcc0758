package com.vivo.notes.screens;

import com.vivo.notes.FreshProcess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.database.Cursor;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Window;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentProvider;
import org.robolectric.shadows.ShadowDialog;
import java.util.concurrent.TimeUnit;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.notes.backup.NoteDBBackUpHelper;
import com.vivo.notes.db.NoteDBHelper;
import com.vivo.notes.db.VivoNotesContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.util.NotesUtils;

/** Shared set-up for the screen tests: a fresh database, the agreement accepted, background work run out. */
public final class Screens {
    private Screens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Fresh notes.db per test, AsyncTasks inline, a launcher installed, the agreement accepted as its agree button does,
     * and the program named as the provider's caller.
     */
    static void reset() throws Exception {
        FreshProcess.reset();
        NotesUtils.setAgreementAccepted(app(), true);
        callerIsTheProgram();
        // A phone has been up for a while: the screens time taps against the uptime clock.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    /** On a phone the program's own writes reach NoteProvider with the program's package as the caller. */
    public static void callerIsTheProgram() {
        try (ContentProviderClient provider = app().getContentResolver().acquireContentProviderClient("com.provider.notes")) {
            ((ShadowContentProvider) Shadow.extract(provider.getLocalContentProvider())).setCallingPackage("com.vivo.notes");
        }
    }

    /** Each action has a receiver in the program, and every receiver that hears it is registered not exported. */
    public static void heardOnlyFromTheProgram(String... actions) {
        for (String action : actions) {
            int found = 0;
            for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
                if (w.getIntentFilter().hasAction(action)) {
                    org.junit.Assert.assertEquals(action, Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
                    found++;
                }
            }
            org.junit.Assert.assertTrue(action, found > 0);
        }
    }

    static long addFolder(String name, int color) {
        ContentValues v = new ContentValues();
        v.put(VivoNotesContract.Folder.FOLDERNAME, name);
        v.put(VivoNotesContract.Folder.FOLDERCOLOR, color);
        v.put(VivoNotesContract.Folder.CREATETIME, System.currentTimeMillis());
        Uri uri = app().getContentResolver().insert(VivoNotesContract.Folder.CONTENT_URI, v);
        return Long.parseLong(uri.getLastPathSegment());
    }

    static long addNote(String text, long folderId, int hasPasswd, long time) {
        ContentValues v = new ContentValues();
        v.put("content", text);
        v.put("content_no_tag", text);
        v.put("new_content", text);
        v.put("curtimemillis", time);
        v.put("createtime", time);
        v.put("folderID", folderId);
        v.put("has_passwd", hasPasswd);
        Uri uri = app().getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, v);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** Runs the main looper and the screens' worker loopers until nothing is left, waiting briefly for pool threads. */
    static void settle() {
        for (int round = 0; round < 20; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                try {
                    shadowOf(looper).idle();
                } catch (IllegalStateException quit) {
                    // a looper an earlier test left behind has quit and has nothing to run
                }
            }
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A long press on the list row showing {@code text}, then the menu item {@code itemId}, as Android calls them. */
    static void contextAction(Activity activity, ListView list, String text, int itemId) {
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            List<String> rowTexts = new ArrayList<>();
            collect(list.getChildAt(i), rowTexts);
            row = rowTexts.contains(text) ? list.getChildAt(i) : null;
        }
        list.showContextMenuForChild(row);
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId));
        settle();
    }

    /** Presses the positive button of each dialog the screen shows in turn (a first-time notice, then the question). */
    static void confirm() {
        for (int i = 0; i < 3 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
    }

    static String column(long noteId, String column) {
        try (Cursor c = app().getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{column},
                "_id=" + noteId, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    static String shown(Activity activity) {
        return String.join(" | ", texts(activity));
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
