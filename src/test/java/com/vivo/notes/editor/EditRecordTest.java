/*
 * Tests the editor's voice memos end to end under Robolectric. A tap on Record_image only records
 * a start request for RecorderService, so the test builds the service from that intent and runs
 * its commands itself. The memo's RecordSpan buttons are hit with touch events at offsets read
 * from the span's fields, and the stop intent this produces goes back into the same service
 * instance. After a back press and destroy, the notes_record row is checked, and on reopening so
 * are the playback states RecordPlaybackManager reports. setUp grants the permissions, mounts
 * storage and registers free space before each test.
 */
package com.vivo.notes.editor;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.EditText;

import com.vivo.notes.EditNote;
import com.vivo.notes.R;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.recorder.RecorderService;
import com.vivo.notes.recorder.RecorderTestSupport;

import org.junit.Before;
import org.junit.Test;
import com.vivo.notes.screens.Screens;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import app.recorder.RecordPlaybackManager;
import app.recorder.RecordSpan;
import app.util.FileUtils;
import app.util.NotesStaticUtils;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording from the editor's record button puts a RecordSpan in the note, its stop button ends the recording,
 * the save writes a notes_record row, and the reopened note plays the memo.
 */
@RunWith(RobolectricTestRunner.class)
public class EditRecordTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        EditorTestSupport.reset();
        RecorderTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES);
        // 100000 total, free and available blocks at the music root path, so free-space queries
        // there report room.
        ShadowStatFs.registerStats(FileUtils.getInstance(app).getMusicRootPath(), 100000, 100000, 100000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The editor hears its record and voice actions only from the app itself. */
    @Test
    public void theEditorTakesItsRecordAndVoiceActionsOnlyFromTheApp() {
        ActivityController<EditNote> editor = EditorTestSupport.startNew();
        Screens.heardOnlyFromTheProgram("com.vivo.notes.record.pauserecord", "com.vivo.notes.voice_save_note");
        editor.pause().stop().destroy();
    }

    /** Copying text with a memo puts the text without the memo's marker on the clipboard. */
    @Test
    public void copiedTextWithAMemoReachesTheClipboardWithoutItsMarker() throws Exception {
        ActivityController<EditNote> editor = EditorTestSupport.startNew();
        ShadowLooper.idleMainLooper();
        EditText text = editor.get().findViewById(R.id.line_edit_text);
        EditorTestSupport.tap(editor.get().getWindow().getDecorView(), R.id.Record_image);
        // Builds RecorderService from the intent the tap recorded and runs its first command with
        // start id 1, which puts the memo into the text before "milk" is typed.
        Robolectric.buildService(RecorderService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        text.append("milk");
        text.selectAll();
        text.onTextContextMenuItem(android.R.id.copy);
        // The memo before "milk" is copied as two line breaks and its marker is left out, so the
        // clip reads "\n\nmilk".
        assertEquals("\n\nmilk", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        editor.pause().stop().destroy();
    }

    @Test
    public void memoRecordedInTheEditorIsStoppedSavedAndPlayedAfterReopening() throws Exception {
        ActivityController<EditNote> editor = EditorTestSupport.startNew();
        ShadowLooper.idleMainLooper();
        EditText text = editor.get().findViewById(R.id.line_edit_text);
        text.append("voice memo ");
        EditorTestSupport.tap(editor.get().getWindow().getDecorView(), R.id.Record_image);
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull("no recorder started", start);
        ServiceController<RecorderService> service = Robolectric.buildService(RecorderService.class, start).create()
                .startCommand(0, 1);
        String path = RecorderService.getRecordingPath();
        // The recording goes to a RECD_ file under the hidden record folder; its bare file name is
        // compared with recordname later.
        assertTrue(path, path.contains("/.vivoNotes/record/RECD_"));
        RecordSpan[] spans = text.getText().getSpans(0, text.length(), RecordSpan.class);
        assertEquals(1, spans.length);
        // Touches the span's stop button one pixel past stopBtnLeft plus iconOffset, halfway down
        // the span's line.
        EditorTestSupport.tapRecordButton(text, spans[0], "stopBtnLeft");
        Intent stop = shadowOf(app).getNextStartedService();
        // Other service intents may have been recorded first; they are skipped until the one whose
        // action_type is A_STOP_RECORDING, and null means the queue ran out.
        while (stop != null && stop.getIntExtra("action_type", 0) != RecorderService.A_STOP_RECORDING) {
            stop = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the span's stop button did not stop the recording", stop);
        // The stop goes to the same service instance with start id 2, after which isRecording must
        // be false.
        service.withIntent(stop).startCommand(0, 2);
        assertFalse(RecorderService.isRecording());
        NotesStaticUtils.resetLastClickTime();
        // The back press saves the note and destroy ends the activity before the Record table is
        // read.
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        String file = new File(path).getName();
        try (Cursor c = app.getContentResolver().query(VivoNotesContract.Record.CONTENT_URI, new String[]{"recordname"},
                null, null, null)) {
            // Exactly one notes_record row, and it holds only the file name, not the directory
            // part of the path.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(file, c.getString(0));
        }
        // Reopened from the list, the memo plays, pauses and plays on (player states 2, 3, 2).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        editor = EditorTestSupport.startExisting(Long.parseLong(EditorTestSupport.newest("_id")), 0);
        text = EditorTestSupport.page(editor.get()).getEditText();
        RecordSpan span = text.getText().getSpans(0, text.length(), RecordSpan.class)[0];
        int[] states = new int[3];
        for (int i = 0; i < 3; i++) {
            EditorTestSupport.tapRecordButton(text, span, "playBtnLeft");
            // Each state is read right after its tap, once tapRecordButton has idled the main
            // looper.
            states[i] = RecordPlaybackManager.getState();
        }
        assertArrayEquals(new int[]{2, 3, 2}, states);
        editor.pause().stop().destroy(); // its autosave timer ends with it, so it saves into no later test
    }
}
