package com.vivo.notes.editor;

import com.vivo.notes.FreshProcess;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.recorder.RecordSpan;
import app.util.NotesStaticUtils;

import com.vivo.notes.EditNote;
import com.vivo.notes.EditNoteFragment;
import com.vivo.notes.db.NoteDBHelper;
import com.vivo.notes.db.VivoNotesContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/** Starts EditNote as the list and the launcher shortcut do, and reads back what the provider holds. */
final class EditorTestSupport {
    private EditorTestSupport() {
    }

    /** Each test opens its own notes.db: the helper singleton is dropped; AsyncTasks run inline. */
    static void reset() throws Exception {
        FreshProcess.reset();
    }

    /** The new-note intent of NotesFragment / the launcher shortcut. */
    static ActivityController<EditNote> startNew() {
        Intent intent = new Intent("add").setClass(RuntimeEnvironment.getApplication(), EditNote.class);
        intent.putExtra("isFromNewNote", true).putExtra("folderid", 0L).putExtra("come_from", "com.notes.home");
        return Robolectric.buildActivity(EditNote.class, intent).setup();
    }

    /** The list's open-note intent: action view, the note's uri, its row position. */
    static ActivityController<EditNote> startExisting(long id, int position) {
        Intent intent = new Intent("view", Uri.parse("content://com.provider.notes/note/" + id))
                .setClass(RuntimeEnvironment.getApplication(), EditNote.class);
        intent.putExtra("id", id).putExtra("position", position).putExtra("folderid", -1L);
        return Robolectric.buildActivity(EditNote.class, intent).setup();
    }

    static EditNoteFragment page(EditNote activity) throws Exception {
        ShadowLooper.idleMainLooper();
        Field f = EditNote.class.getDeclaredField("currentFragment");
        f.setAccessible(true);
        return (EditNoteFragment) f.get(activity);
    }

    /** A tap, past the program's 500 ms fast-click guard. */
    static void tap(View root, int id) {
        NotesStaticUtils.resetLastClickTime();
        View v = root.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger's tap on a record span's button; button names the span's field that holds that button's left edge. */
    static void tapRecordButton(EditText text, RecordSpan span, String button) throws Exception {
        float x = (float) field(span, button) + (int) field(span, "iconOffset") + 1;
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(text.getText().getSpanStart(span));
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long t = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A finger's tap a little inside the start of a span, such as a picture. */
    static void tapSpan(EditText text, Object span) {
        NotesStaticUtils.resetLastClickTime();
        Layout layout = text.getLayout();
        int start = text.getText().getSpanStart(span);
        int line = layout.getLineForOffset(start);
        float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(start) + 10;
        float y = text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long t = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the item of the popup menu that is showing. */
    static void tapMenuItem(int id) {
        ListView list = (ListView) latestPopup().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == id) {
                list.performItemClick(list.getChildAt(i), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + id);
    }

    static PopupWindow latestPopup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** column of the newest note, or null when there is none. */
    static String newest(String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                VivoNotesContract.Note.CONTENT_URI, new String[]{column}, null, null, "_id DESC")) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
