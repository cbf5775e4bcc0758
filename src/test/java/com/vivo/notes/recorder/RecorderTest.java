/*
 * Robolectric tests that drive recording and playback through RecordPlaybackManager and check what
 * RecorderService does in response. The manager only queues service start intents. Each test pulls
 * those intents from the shadow application and delivers them in order to one ServiceController,
 * with start ids 1, 2, 3. Between deliveries the tests check foreground state, the broadcasts sent
 * and the manager's recorded state. setUp clears the service's and manager's static fields before
 * building a manager, so every test starts idle.
 */
package com.vivo.notes.recorder;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.recorder.RecordPlaybackManager;
import app.util.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    private Application app;
    private RecordPlaybackManager manager;
    /**
     * Collects each onStateChanged value, plus each onError code negated, so states and errors
     * share one ordered list that a test can compare whole.
     */
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must run before the manager is built, since the recorder, the recorder state, the
        // manager state and the FileUtils instance live in static fields that would otherwise
        // carry over from the previous test.
        RecorderTestSupport.reset();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String root = FileUtils.getInstance(app).getMusicRootPath();
        // Registers StatFs figures for the music root path, so any free-space query on that path
        // sees blocks available.
        ShadowStatFs.registerStats(root, 100000, 100000, 100000);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        manager = new RecordPlaybackManager(app);
        manager.setListener(new RecordPlaybackManager.RecordListener() {
            @Override public void onStateChanged(int state) { states.add(state); }
            @Override public void onError(int errorCode) { states.add(-errorCode); }
            @Override public void onCompleted() { }
        });
    }

    /** Starting and stopping a recording runs RecorderService in the foreground, recording into .vivoNotes/record. */
    @Test
    public void recordingRunsTheServiceInTheForeground() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only queues an intent for RecorderService. Nothing records until the test builds the
        // service from that intent just below.
        manager.startRecording(activity, 2, "RECD_20261217_0325000", ".m4a", true, 50000000L);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RecorderService.class.getName(), start.getComponent().getClassName());
        // Start id 1. Later commands reuse this same service instance through withIntent, with ids
        // 2 and up.
        ServiceController<RecorderService> service = Robolectric.buildService(RecorderService.class, start).create()
                .startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(RecorderService.isRecording());
        String path = RecorderService.getRecordingPath();
        // The path is the music root, then /.vivoNotes/record/, then the name and extension. The
        // assertion message is the path itself, so a failure shows what was produced.
        assertTrue(path, path.endsWith("/.vivoNotes/record/RECD_20261217_0325000.m4a"));
        assertEquals(1, manager.getRecordState());
        // Reads the most recent broadcast of the recorder action, so this reflects the current
        // state rather than an earlier one.
        assertTrue(lastRecorderBroadcast().getBooleanExtra("is_recording", false));

        manager.stopRecording(true);
        // Stopping also goes through a service intent, so the service stops itself only once that
        // intent is delivered.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertFalse(RecorderService.isRecording());
        assertFalse(lastRecorderBroadcast().getBooleanExtra("is_recording", true));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals(0, manager.getRecordState());
    }

    /** A call that comes in after the recording was paused and resumed pauses it again. */
    @Test
    public void aCallAfterPauseAndResumePausesTheRecording() {
        app.getApplicationInfo().targetSdkVersion = 30; // such targets hear calls through PhoneStateListener
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.startRecording(activity, 2, "RECD_20261217_0325000", ".m4a", true, 50000000L);
        ServiceController<RecorderService> service = Robolectric.buildService(RecorderService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Each pause or resume only queues an intent. Delivering them as start ids 2 and 3 moves
        // the service through paused and back to recording before the call arrives.
        manager.pauseRecording();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        manager.resumeRecording();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        // The shadow telephony manager reports a ringing call to its registered listeners, which
        // should lead to a pause request.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        boolean pauseAsked = false;
        // All broadcasts are scanned, not just the last. The |= keeps the flag true once any pause
        // action is seen.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            pauseAsked |= "com.vivo.notes.record.pauserecord".equals(i.getAction());
        }
        assertTrue(pauseAsked);
    }

    /** Playing a recording moves through playing, paused, playing again and back to idle when it ends. */
    @Test
    public void playbackMovesThroughItsStates() throws Exception {
        String name = "RECD_20261217_0325000";
        // Uses the same record-directory layout the recording test asserts, because startPlayback
        // is given only the name and builds the path itself.
        File file = new File(FileUtils.getInstance(app).getMusicRootPath() + "/.vivoNotes/record/" + name + ".m4a");
        assertTrue(file.createNewFile());
        // ShadowMediaPlayer.MediaInfo takes a duration and a preparation delay, so this file plays
        // for 3000 ms and prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        manager.startPlayback(name, 0f, "1");
        manager.pausePlayback();
        manager.startPlayback(name, 0f, "1");
        // Seeking to 1000 leaves 2000 ms of playback, so idling the main looper for 5000 ms runs
        // past the end and completion returns the state to idle.
        manager.seekPlayback(1000);
        ShadowLooper.idleMainLooper(5000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The seek adds no entry: playing, paused, playing, idle.
        assertEquals(List.of(2, 3, 2, 0), states);
    }

    /**
     * Returns the last broadcast with the recorder action, or null if none was sent. With null,
     * the caller's getBooleanExtra throws and the test fails.
     */
    private Intent lastRecorderBroadcast() {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.soundrecorder.broadcast".equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }
}
