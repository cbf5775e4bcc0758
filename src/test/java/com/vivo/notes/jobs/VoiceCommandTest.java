/*
 * Feeds voice commands to NotesApplication.handleCommand as JSON strings and checks what each one
 * starts or broadcasts. command wraps an intent name and a payload fragment, then advances the
 * main looper by 300 ms so posted work runs. Editor-bound commands depend on two pieces of state
 * the tests set: the top activity the activity manager reports, and VoiceUtils.inEditMode. With
 * the editor on top these commands are expected as package broadcasts; with Notes on top a failure
 * reply is expected in the log instead. Every test starts from FreshProcess.reset.
 */
package com.vivo.notes.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.notes.EditWidget;
import com.vivo.notes.FreshProcess;
import com.vivo.notes.Notes;
import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.search.NotesSearchActivity;

import app.util.NotesUtils;
import app.util.VoiceUtils;

import org.junit.Before;
import org.junit.Test;
import com.vivo.notes.screens.Screens;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Voice commands given to NotesApplication.handleCommand, as the voice SDK hands them over; a voice search is
 * followed through the main screen to the search screen's results.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest {
    private final NotesApplication app = (NotesApplication) RuntimeEnvironment.getApplication();

    private void command(String intent, String payload) {
        // The payload is pasted in without escaping, so callers pass ready JSON members such as
        // "content":"buy milk", or an empty string for an empty payload object.
        app.handleCommand("{\"intent\":\"" + intent + "\",\"payload\":{" + payload + "}}");
        // Advancing 300 ms of looper time lets delayed posts made while handling the command run
        // before the test looks at started activities or broadcasts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private long note(String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        // Returns the new row's id, parsed from the URI that insert returns.
        return ContentUris.parseId(app.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values));
    }

    @Before
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void eachVoiceCommandReachesItsResult() {
        command("notes.create_note", "\"content\":\"buy milk\"");
        Intent create = shadowOf(app).getNextStartedActivity();
        assertEquals(EditWidget.class.getName(), create.getComponent().getClassName());
        // The create command must open the editor with operation 6 and the spoken text as
        // voice_create_content.
        assertEquals(6, create.getIntExtra("operation", 0));
        assertEquals("buy milk", create.getStringExtra("voice_create_content"));

        long milk = note("milk and bread");
        note("call the bank");
        // Two notes exist, and only the first one holds "milk".
        command("notes.search_note", "\"keyword\":\"milk\"");
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(Notes.class.getName(), search.getComponent().getClassName());
        // The agreement is accepted before Notes is built from the search intent. Notes must then
        // start NotesSearchActivity.
        NotesUtils.setAgreementAccepted(app, true);
        Notes notes = Robolectric.buildActivity(Notes.class, search).setup().get();
        Intent opened = shadowOf(notes).getNextStartedActivity();
        assertEquals(NotesSearchActivity.class.getName(), opened.getComponent().getClassName());
        ListView found = Robolectric.buildActivity(NotesSearchActivity.class, opened).setup().get()
                .findViewById(R.id.search_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Two rows are expected: one header plus the single match, and the id at position 1 must
        // be the milk note's.
        assertEquals("one header and the note that holds the word", 2, found.getCount());
        assertEquals(milk, found.getItemIdAtPosition(1));

        // The editor is reported on top and inEditMode is set, so save, cancel and alarm are
        // expected as package broadcasts. The share command is sent after inEditMode is cleared.
        JobTestSupport.topActivity(EditWidget.class.getName());
        VoiceUtils.inEditMode = true;
        command("notes.save_note", "");
        command("notes.cancel_save_note", "");
        command("notes.add_alarm", "\"alarm\":\"tomorrow 9:00\"");
        VoiceUtils.inEditMode = false;
        command("notes.share_note", "\"channel\":\"weixin\",\"share_to\":\"friend\"");
        // containsAll ignores order and any other broadcasts; only these four actions must be
        // among those sent to the app's package.
        assertTrue(JobTestSupport.packageBroadcasts().containsAll(java.util.Arrays.asList(
                "com.vivo.notes.voice_save_note", "com.vivo.notes.voice_cancel_note",
                "com.vivo.notes.voice_add_alarm", "com.vivo.notes.voice_share_note")));
    }

    @Test
    public void createCommandWithAnAlarmWhileTheEditorIsOpenSetsTheAlarm() {
        NotesUtils.setAgreementAccepted(app, true);
        command("notes.create_note", "\"content\":\"buy milk\"");
        EditWidget editor = Robolectric.buildActivity(EditWidget.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The second create command arrives while the editor is open and carries an alarm, so the
        // editor's date view must then show the year 2030.
        command("notes.create_note", "\"content\":\" and eggs\",\"alarm\":\"2030-01-02 09:00:00\"");
        TextView date = editor.findViewById(R.id.note_show_date);
        assertTrue("the alarm did not reach the editor: " + date.getText(), date.getText().toString().contains("2030"));
    }

    @Test
    public void theOpenEditorTakesItsVoiceAndRecordActionsOnlyFromTheApp() {
        NotesUtils.setAgreementAccepted(app, true);
        command("notes.create_note", "\"content\":\"buy milk\"");
        // The editor is built from the create command's intent, so it is open when the check below
        // runs.
        Robolectric.buildActivity(EditWidget.class, shadowOf(app).getNextStartedActivity()).setup();
        Screens.heardOnlyFromTheProgram("com.vivo.notes.voice_save_note", "com.vivo.notes.record.pauserecord");
    }

    @Test
    public void commandWithoutAnOpenEditorIsAnsweredWithItsFailureCode() {
        // Notes, not the editor, is on top while inEditMode is true, so save_note has no editor to
        // act on.
        JobTestSupport.topActivity(Notes.class.getName());
        VoiceUtils.inEditMode = true;
        command("notes.save_note", "\"content\":\"x\"");
        boolean replied = false;
        // The reply is looked for in the logs, where one entry must contain both "failure" and
        // notes_result 1008. No save broadcast may have been sent either.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            replied |= item.msg.contains("\"failure\"") && item.msg.contains("\"notes_result\":\"1008\"");
        }
        assertTrue("no failure reply 1008 reached the voice assistant", replied);
        assertFalse(JobTestSupport.packageBroadcasts().contains("com.vivo.notes.voice_save_note"));
    }
}
