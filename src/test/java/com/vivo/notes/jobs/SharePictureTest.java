/*
 * Shares a note through the share preview screen and measures the PNG it sends. share builds the
 * preview from an intent holding the text, title, style and skin extras, taps the share button,
 * and waits for the chooser. It then resolves the sent stream's URI to a file in the share folder.
 * Native graphics mode renders the bitmap for real, so height decodes true pixel sizes and the
 * test can compare a one-line note with a forty-line one.
 */
package com.vivo.notes.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import app.util.FileUtils;

import com.vivo.notes.NotesSharePreviewActivity;
import com.vivo.notes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

/** The share preview renders the note to a PNG and sends it with ACTION_SEND. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePictureTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Shares the note from the preview and returns the PNG the share intent carries. */
    private File share(String text) throws Exception {
        // FileUtils is reset so its paths, including the one registered with StatFs below, point
        // into this test's data directory.
        JobTestSupport.resetFiles();
        // The picture root is registered with 100000 total, free and available blocks, so a
        // free-space check on that path sees room to write.
        ShadowStatFs.registerStats(FileUtils.getInstance(app).getPhotoRootPath(), 100000, 100000, 100000);
        Intent intent = new Intent(app, NotesSharePreviewActivity.class).putExtra("isForShare", true)
                .putExtra(Intent.EXTRA_TEXT, text).putExtra("note_title", "Title")
                .putExtra("style_position", "").putExtra("skin", 5);
        NotesSharePreviewActivity activity =
                Robolectric.buildActivity(NotesSharePreviewActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = null;
        // The share may complete after the click returns, so the loop idles the main looper every
        // 50 ms for up to 10 seconds until an activity start shows up.
        for (long end = System.currentTimeMillis() + 10000; chooser == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("nothing was shared", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the URI's last segment is used, and the file is looked up under the share subfolder
        // passed to getPhotoFilePath.
        File png = new File(FileUtils.getInstance(app).getPhotoFilePath(".vivoNotes/share"), uri.getLastPathSegment());
        assertTrue("no PNG at " + png, png.length() > 0);
        return png;
    }

    private static int height(File png) throws Exception {
        byte[] bytes = Files.readAllBytes(png.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getHeight();
    }

    @Test
    public void sharingANoteWritesAPngWhoseSizeFollowsTheNotesLength() throws Exception {
        int shortNote = height(share("one line"));
        StringBuilder text = new StringBuilder();
        // Forty lines make this note far longer than "one line", so its PNG must come out taller.
        for (int i = 0; i < 40; i++) {
            text.append("line ").append(i).append('\n');
        }
        int longNote = height(share(text.toString()));
        assertTrue("short " + shortNote + " long " + longNote, shortNote > 0 && longNote > shortNote);
    }
}
