/*
 * Drives TuyaActivity with synthetic touch strokes and toolbar taps. The tests check the saved
 * picture and its result intent, the undo, redo, eraser and clear buttons, an empty doodle, and an
 * undo that races the screen's teardown. Helpers open a new doodle for note id 5, draw one fixed
 * stroke, snapshot the canvas as a bitmap, tap past the double-tap guard and trigger the save menu
 * item. Each helper idles the main looper so that posted work has finished before anything is
 * checked.
 */
package com.vivo.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.vos.widget.VToolBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import app.editor.EditAction;
import app.util.FileUtils;

/** Strokes drawn on TuyaView are saved as a .vivoNotes/*_tuya.jpg picture that the note editor inserts. */
@RunWith(RobolectricTestRunner.class)
public class TuyaTest {
    @Before
    public void setUp() {
        // Sets up what a phone would have: a granted media permission, mounted storage, and StatFs
        // answers for the photo root of 10000 total, free and available blocks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(FileUtils.getInstance(RuntimeEnvironment.getApplication()).getPhotoRootPath(), 10000, 10000, 10000);
    }

    /** Strokes saved from the toolbar come back as tuya, isEmpty, op_type and show in a new note. */
    @Test
    public void strokesAreSavedAsTuyaPicture() {
        TuyaActivity activity = newDoodle();
        stroke(activity.findViewById(R.id.tuya_view));

        save(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String path = result.getStringExtra("tuya");
        assertTrue(path, path.contains("/.vivoNotes/") && path.endsWith("_tuya.jpg"));
        assertTrue(new File(path).length() > 0);
        assertFalse(result.getBooleanExtra("isEmpty", true));
        assertEquals(1, result.getIntExtra("op_type", -1));

        EditNote editor = Robolectric.buildActivity(EditNote.class, new Intent(EditAction.ACTION_ADD)
                .setClass(RuntimeEnvironment.getApplication(), EditNote.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditNoteFragment page = null;
        // Keeps the last EditNoteFragment found among the activity's fragments.
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof EditNoteFragment) {
                page = (EditNoteFragment) f;
            }
        }
        // Hands the doodle's result to the note page as if the drawing screen had returned it,
        // then idles so the insertion finishes.
        page.onActivityResult(6, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        String name = new File(path).getName();
        String text = page.getEditText().getText().toString();
        // The editor text must hold the file name up to its first dot; for a file named x_tuya.jpg
        // the check looks for x_tuya.
        assertTrue(text, text.contains(name.substring(0, name.indexOf('.'))));
    }

    /** The toolbar's own buttons step a stroke back and forward, pick the eraser and clear the canvas. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void toolbarButtonsUndoRedoEraseAndClear() throws InterruptedException {
        TuyaActivity activity = newDoodle();
        View canvas = activity.findViewById(R.id.tuya_view);
        // Snapshots the canvas before and after one stroke; the two must differ for the undo and
        // redo checks below to mean anything.
        Bitmap blank = picture(canvas);
        stroke(canvas);
        Bitmap drawn = picture(canvas);
        assertFalse(drawn.sameAs(blank));

        // The button found as tuya_toolbar_redo, which shows the undo picture, steps back; the other steps forward.
        tap(activity, R.id.tuya_toolbar_redo);
        assertTrue(picture(canvas).sameAs(blank));
        tap(activity, R.id.tuya_toolbar_undo);
        assertTrue(picture(canvas).sameAs(drawn));

        tap(activity, R.id.tuya_toolbar_eraser_1);
        assertTrue(activity.findViewById(R.id.tuya_toolbar_eraser_1).isSelected());
        assertFalse(activity.findViewById(R.id.tuya_toolbar_pen_1).isSelected());
        tap(activity, R.id.tuya_toolbar_pen_1);
        assertTrue(activity.findViewById(R.id.tuya_toolbar_pen_1).isSelected());

        tap(activity, R.id.tuya_toolbar_clear);
        // Confirms the clear with the dialog's positive button, android.R.id.button1, then idles
        // so the clearing runs.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cleared canvas is compared with a bitmap filled with TuyaView.BACKGROUND_COLOR, not
        // with the first untouched snapshot.
        blank.eraseColor(TuyaView.BACKGROUND_COLOR);
        assertTrue(picture(canvas).sameAs(blank));
    }

    /** Saving a new doodle with nothing drawn closes without a result, so no picture is added. */
    @Test
    public void emptyNewDoodleReturnsNothing() {
        TuyaActivity activity = newDoodle();
        save(activity);
        assertTrue(activity.isFinishing());
        // RESULT_CANCELED is what an activity reports when it finishes without a result, so the
        // editor gets no picture.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** An undo tapped just before the screen is left runs after it is gone without crashing. */
    @Test
    public void undoTappedAsTheScreenIsLeftIsHarmless() throws InterruptedException {
        ActivityController<TuyaActivity> doodle = Robolectric.buildActivity(TuyaActivity.class,
                new Intent("com.vivo.notes.ACTION_ADD_TUYA").setClass(RuntimeEnvironment.getApplication(), TuyaActivity.class)
                        .putExtra("id", 5L).putExtra("isEncrypted", false)).setup();
        stroke(doodle.get().findViewById(R.id.tuya_view));
        // Waits past the 250 ms double-tap guard so the click counts. The activity is then torn
        // down before the looper idles, so whatever the undo posts to the main looper runs after
        // destroy; the test passes if nothing throws.
        Thread.sleep(300);
        doodle.get().findViewById(R.id.tuya_toolbar_undo).performClick();
        doodle.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TuyaActivity newDoodle() {
        TuyaActivity activity = Robolectric.buildActivity(TuyaActivity.class,
                new Intent("com.vivo.notes.ACTION_ADD_TUYA").setClass(RuntimeEnvironment.getApplication(), TuyaActivity.class)
                        .putExtra("id", 5L).putExtra("isEncrypted", false)).setup().get();
        // Idles the main looper so work posted during setup has run before the test draws or taps.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void stroke(View canvas) {
        long t = 0;
        // One stroke: down at (20, 20), then ten moves 10 ms apart that each add 10 to x and 8 to
        // y, ending at (120, 100), where the finger lifts at 200 ms.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 20 + 10 * i, 20 + 8 * i, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 120, 100, 0));
    }

    private static Bitmap picture(View canvas) {
        // Renders the view into an ARGB_8888 bitmap of its own size so that two states can be
        // compared pixel for pixel with sameAs.
        Bitmap picture = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(picture));
        return picture;
    }

    /** Taps a toolbar button past the screen's 250 ms guard against double taps, which reads the wall clock. */
    private static void tap(TuyaActivity activity, int id) throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(TuyaActivity activity) {
        ((VToolBar) activity.findViewById(R.id.tuya_toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
