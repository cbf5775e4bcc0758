package com.vivo.notes.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.vivo.notes.EditWidget;
import com.vivo.notes.Notes;
import com.vivo.notes.NotesApplication;

import app.util.VoiceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** J16: voice commands given to NotesApplication.handleCommand, as the voice SDK hands them over. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest {
    private final NotesApplication app = (NotesApplication) RuntimeEnvironment.getApplication();

    private void command(String intent, String payload) {
        app.handleCommand("{\"intent\":\"" + intent + "\",\"payload\":{" + payload + "}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Before
    public void noEditorOpen() throws Exception {
        // A fresh process has no editor open; earlier tests in this JVM may have left the flags set.
        for (String name : new String[] {"editNoteActive", "editWidgetActive"}) {
            java.lang.reflect.Field flag = NotesApplication.class.getDeclaredField(name);
            flag.setAccessible(true);
            flag.set(null, false);
        }
    }

    @Test
    public void eachVoiceCommandReachesItsResult() {
        command("notes.create_note", "\"content\":\"buy milk\"");
        Intent create = shadowOf(app).getNextStartedActivity();
        assertEquals(EditWidget.class.getName(), create.getComponent().getClassName());
        assertEquals(6, create.getIntExtra("operation", 0));
        assertEquals("buy milk", create.getStringExtra("voice_create_content"));

        command("notes.search_note", "\"keyword\":\"milk\"");
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(Notes.class.getName(), search.getComponent().getClassName());
        assertEquals("milk", search.getStringExtra("voice_search_content"));

        JobTestSupport.topActivity(EditWidget.class.getName());
        VoiceUtils.inEditMode = true;
        command("notes.save_note", "");
        command("notes.cancel_save_note", "");
        command("notes.add_alarm", "\"alarm\":\"tomorrow 9:00\"");
        VoiceUtils.inEditMode = false;
        command("notes.share_note", "\"channel\":\"weixin\",\"share_to\":\"friend\"");
        assertTrue(JobTestSupport.packageBroadcasts().containsAll(java.util.Arrays.asList(
                "com.vivo.notes.voice_save_note", "com.vivo.notes.voice_cancel_note",
                "com.vivo.notes.voice_add_alarm", "com.vivo.notes.voice_share_note")));
    }

    @Test
    public void commandWithoutAnOpenEditorIsAnsweredWithItsFailureCode() {
        JobTestSupport.topActivity(Notes.class.getName());
        VoiceUtils.inEditMode = true;
        command("notes.save_note", "\"content\":\"x\"");
        boolean replied = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            replied |= item.msg.contains("\"failure\"") && item.msg.contains("\"notes_result\":\"1008\"");
        }
        assertTrue("no failure reply 1008 reached the voice assistant", replied);
        assertFalse(JobTestSupport.packageBroadcasts().contains("com.vivo.notes.voice_save_note"));
    }
}
