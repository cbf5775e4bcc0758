/*
 * Coordinates audio recording, which RecorderService carries out, with MediaPlayer playback of
 * saved recordings, and keeps the ongoing notifications that control both. One static state value,
 * shared by every instance, drives the logic: 0 idle, 1 recording, 2 playing, 3 playback paused
 * and 4 recording paused. setState reports each change to the RecordListener. Recorded time is
 * banked in the static sampleLength and sampleStartTime across pause, resume and stop. While
 * recording, a handler task rechecks free storage every second, and an audio focus loss pauses
 * whichever activity is running.
 */
package app.recorder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.vivo.notes.common.StorageManagerWrapper;
import com.vivo.notes.recorder.RecordPlayService;
import com.vivo.notes.recorder.RecorderService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.util.FileUtils;
import app.util.ActivityTracker;
import app.util.LayoutUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;

/**
 * This object registers itself as the audio focus listener and as each new player's completion,
 * error, prepared and seek-complete listener, so all of those callbacks arrive here.
 */
public class RecordPlaybackManager
implements AudioManager.OnAudioFocusChangeListener,
MediaPlayer.OnCompletionListener,
MediaPlayer.OnErrorListener,
MediaPlayer.OnPreparedListener,
MediaPlayer.OnSeekCompleteListener {
    /**
     * Set by startRecording and passed to the storage check by the polling task for the
     * low-storage warning; it stays null until a recording has been started.
     */
    private Activity activity;
    private AudioManager audioManager = null;
    private RemoteViews compactViews = null;
    private Notification compactNotification = null;
    private Context context;
    private String displayName;
    private MediaPlayer player = null;
    private Notification playNotification = null;
    private File recordDir = null;
    private Notification recordNotification = null;
    /**
     * Identifier of the recording being played; it is appended to the fallback label when the file
     * name yields no display name.
     */
    private String sessionId = "1";
    /**
     * Set from outside through setSeeking and cleared by onSeekComplete; while it is true,
     * pausePlayback pauses the player without moving the state to 3.
     */
    private boolean seeking = false;
    private RecordListener listener = null;
    /**
     * The file being recorded into. startRecording creates it once, renameSampleFile renames it,
     * restoreState takes it from the service, and only resetState clears it.
     */
    private File sampleFile = null;
    /**
     * These three fields are static, so every instance shares them: sampleLength holds the
     * milliseconds banked at the last pause or stop, sampleStartTime holds the uptime at which the
     * current stretch began, and state is what every state check reads.
     */
    private static int sampleLength = 0;
    private static long sampleStartTime = 0;
    private static int state = 0;
    private Handler handler = new Handler();
    /**
     * Runs one second after being posted. When checkStorageAvailable succeeds in state 1 it posts
     * this task again, so the loop keeps going while recording. On a failed check the task reports
     * error 1, and the check returns before reposting, so the loop stops.
     */
    private Runnable progressTask = new Runnable(){

        @Override
        public void run() {
            if (!RecordPlaybackManager.this.checkStorageAvailable(RecordPlaybackManager.this.activity)) {
                LogUtils.warn("NotesRecordSpan", "Disk storage available <5MB.Stop recording !");
                RecordPlaybackManager.this.notifyError(1);
            }
        }
    };

    /**
     * Prepares the record directory under the music root, adopts any recording the service is
     * already running, builds the recording, playback and compact notifications, and fetches the
     * audio manager. recordDir is set before restoreState, and the notifications exist before any
     * update replaces their content view.
     */
    public RecordPlaybackManager(Context context) {
        this.context = context;
        String pathname = FileUtils.getInstance(this.context).getMusicRootPath() + "/.vivoNotes/record";
        File dirFile = new File(pathname);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        this.recordDir = dirFile;
        // Picks up a recording that is still running in RecorderService, so state, start time and
        // file continue from it; the boolean result is ignored here.
        this.restoreState();
        this.buildRecordingNotification();
        this.buildPlaybackNotification();
        this.buildCompactNotification();
        this.audioManager = (AudioManager)context.getSystemService("audio");
    }

    // While recording or paused, recording is stopped below 4MB free; otherwise starting needs 5MB.
    private boolean checkStorageAvailable(Activity activity) {
        StorageManagerWrapper.getInstance(this.context);
        String sdDir = FileUtils.getInstance(this.context).getMusicRootPath();
        // When external storage is not mounted, a snackbar is shown and the check fails without
        // touching any recording.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            ActivityTracker.showSnackbar(this.context.getResources().getString(2131755364));
            return false;
        }
        // In states 1 and 4, a shortfall below 4 x 1024 x 1024 bytes forces the recording to stop
        // through forceStopRecording, which ends in state 0. In any other state, a shortfall below
        // 5 x 1024 x 1024 bytes only sends a warning.
        if (RecordPlaybackManager.getState() == 1 || RecordPlaybackManager.getState() == 4) {
            if (FileUtils.getAvailableSize(sdDir) < 4194304L) {
                LogUtils.debug("NotesRecordSpan", "isDiskStorageAvailable,<4MB,AvailableSize\uff1a" + FileUtils.getAvailableSize(sdDir));
                ActivityTracker.showSnackbar(this.context.getResources().getString(2131755754));
                this.forceStopRecording();
                return false;
            }
        } else if (FileUtils.getAvailableSize(sdDir) < 5242880L) {
            LogUtils.debug("NotesRecordSpan", "isDiskStorageAvailable,<5MB,AvailableSize\uff1a" + FileUtils.getAvailableSize(sdDir));
            NotesStaticUtils.sendLowMemoryWarning(activity, 4);
            return false;
        }
        // Reached only when storage is sufficient. In state 1 this schedules the next poll, which
        // keeps progressTask repeating. When this check runs before setState(1), as in
        // startRecording, the caller posts the task itself.
        if (this.getRecordState() == 1 && this.handler != null) {
            this.handler.postDelayed(this.progressTask, 1000L);
        }
        return true;
    }

    // Creates the recording notification channel through reflection.
    public void createNotificationChannel() {
        // Channels exist only from API 26 (O), so earlier versions return at once. The channel
        // class, its constructor and its setters are reached by reflection, and any failure is
        // only logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            Class<?> clazz = Class.forName("android.app.NotificationManager");
            Field field = clazz.getDeclaredField("IMPORTANCE_LOW");
            field.setAccessible(true);
            int IMPORTANCE_LOW = (Integer)field.get(clazz);
            Class<?> notificationChannelClass = Class.forName("android.app.NotificationChannel");
            Constructor<?> declaredConstructor = notificationChannelClass.getConstructor(String.class, CharSequence.class, Integer.TYPE);
            // Uses the same channel id that createNotificationBuilder passes to the builder. The
            // channel name is a string resource and the importance is the IMPORTANCE_LOW value
            // read above.
            Object notificationChannelInstance = declaredConstructor.newInstance("com.vivo.notes.record", this.context.getString(2131755729), IMPORTANCE_LOW);
            Method setDescriptionMethod = notificationChannelClass.getDeclaredMethod("setDescription", String.class);
            setDescriptionMethod.setAccessible(true);
            setDescriptionMethod.invoke(notificationChannelInstance, "Notes-Notification");
            Method enableLightsMethod = notificationChannelClass.getDeclaredMethod("enableLights", Boolean.TYPE);
            enableLightsMethod.setAccessible(true);
            enableLightsMethod.invoke(notificationChannelInstance, true);
            Method setLightColorMethod = notificationChannelClass.getDeclaredMethod("setLightColor", Integer.TYPE);
            setLightColorMethod.setAccessible(true);
            setLightColorMethod.invoke(notificationChannelInstance, -65536);
            Method enableVibrationMethod = notificationChannelClass.getDeclaredMethod("enableVibration", Boolean.TYPE);
            enableVibrationMethod.setAccessible(true);
            enableVibrationMethod.invoke(notificationChannelInstance, true);
            Method setVibrationPatternMethod = notificationChannelClass.getDeclaredMethod("setVibrationPattern", long[].class);
            setVibrationPatternMethod.setAccessible(true);
            Method createNotificationChannelMethod = clazz.getDeclaredMethod("createNotificationChannel", notificationChannelClass);
            createNotificationChannelMethod.setAccessible(true);
            NotificationManager notificationManager = (NotificationManager)this.context.getSystemService("notification");
            createNotificationChannelMethod.invoke(notificationManager, notificationChannelInstance);
        }
        catch (Exception exception) {
            LogUtils.error("NotesRecordSpan", "creatChannels,exception:" + exception);
        }
    }

    /**
     * On API 26 and later, the two-argument Notification.Builder constructor is looked up
     * reflectively so the record channel id can be attached. If that lookup fails, or on older
     * versions, the channel-less constructor is used instead. Every branch builds with the
     * application context.
     */
    public Notification.Builder createNotificationBuilder() {
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Class<?> builderClazz = Class.forName("android.app.Notification$Builder");
                Constructor<?> constructor = builderClazz.getConstructor(Context.class, String.class);
                builder = (Notification.Builder)constructor.newInstance(this.context.getApplicationContext(), "com.vivo.notes.record");
            }
            catch (Exception e) {
                builder = new Notification.Builder(this.context.getApplicationContext());
                LogUtils.error("NotesRecordSpan", "getBuilder,exception:" + e);
            }
        } else {
            builder = new Notification.Builder(this.context.getApplicationContext());
        }
        return builder;
    }

    /**
     * Forwards a state value to the listener. setState calls it only for real changes, while
     * resetState calls it directly.
     */
    private void notifyStateListener(int stateChanged) {
        if (this.listener != null) {
            this.listener.onStateChanged(stateChanged);
        }
    }

    /**
     * Builds the recording notification body: a stop button that sends the stopplayrecord action,
     * the title and text, and a second button whose action and icon depend on isPause.
     * refreshNotification passes true in state 1, so this button sends pauserecord while recording
     * and startrecord while paused.
     */
    private RemoteViews createRecordingViews(String title, String text, boolean isPause) {
        Intent stopIntent = new Intent();
        stopIntent.setAction("com.vivo.notes.Record.stopplayrecord");
        PendingIntent stopPendingIntent = NotesStaticUtils.getPendingIntent(2, this.context, 0, stopIntent, 0);
        RemoteViews remoteViews = new RemoteViews("com.vivo.notes", 2131493089);
        remoteViews.setImageViewResource(2131297191, 2131231217);
        remoteViews.setOnClickPendingIntent(2131297191, stopPendingIntent);
        remoteViews.setTextViewText(2131296973, title);
        // The title colour is one of two colour resources, chosen by the sIsApi33Allowed flag.
        if (NotesStaticUtils.sIsApi33Allowed) {
            remoteViews.setTextColor(2131296973, this.context.getColor(2131100612));
        } else {
            remoteViews.setTextColor(2131296973, this.context.getColor(2131100614));
        }
        remoteViews.setTextViewText(2131296972, text);
        Intent extraIntent = new Intent();
        if (isPause) {
            extraIntent.setAction("com.vivo.notes.record.pauserecord");
        } else {
            extraIntent.setAction("com.vivo.notes.record.startrecord");
        }
        PendingIntent extraPendingIntent = NotesStaticUtils.getPendingIntent(2, this.context, 0, extraIntent, 0);
        remoteViews.setImageViewResource(2131296929, isPause ? 2131231221 : 2131231220);
        remoteViews.setOnClickPendingIntent(2131296929, extraPendingIntent);
        return remoteViews;
    }

    /**
     * Uses the same layout as the recording view, with the stop view set visible. State 2 passes
     * true, so the button sends pauseplayrecord; state 3 passes false, so it sends
     * startplayrecord.
     */
    private RemoteViews createPlaybackViews(String title, String text, boolean isPause) {
        Intent stopIntent = new Intent();
        stopIntent.setAction("com.vivo.notes.Record.stopplayrecord");
        PendingIntent stopPendingIntent = NotesStaticUtils.getPendingIntent(2, this.context, 0, stopIntent, 0);
        RemoteViews remoteViews = new RemoteViews("com.vivo.notes", 2131493089);
        remoteViews.setOnClickPendingIntent(2131297191, stopPendingIntent);
        remoteViews.setViewVisibility(2131297191, View.VISIBLE);
        remoteViews.setTextViewText(2131296973, title);
        remoteViews.setTextViewText(2131296972, text);
        Intent pauseIntent = new Intent();
        if (isPause) {
            pauseIntent.setAction("com.vivo.notes.record.pauseplayrecord");
        } else {
            pauseIntent.setAction("com.vivo.notes.record.startplayrecord");
        }
        PendingIntent pausePendingIntent = NotesStaticUtils.getPendingIntent(2, this.context, 0, pauseIntent, 0);
        remoteViews.setImageViewResource(2131296929, isPause ? 2131231219 : 2131231218);
        remoteViews.setOnClickPendingIntent(2131296929, pausePendingIntent);
        return remoteViews;
    }

    /**
     * Redraws the notification for the current state. States 1 and 4 show the elapsed time from
     * getSampleLength, formatted by formatDurationHms, while states 2 and 3 show the display name.
     * State 0 leaves the notification untouched.
     */
    public void refreshNotification() {
        if (RecordPlaybackManager.getState() == 1) {
            this.updateRecordingNotification(this.context.getString(2131755665), NotesStaticUtils.formatDurationHms(this.getSampleLength()), true);
        } else if (RecordPlaybackManager.getState() == 4) {
            this.updateRecordingNotification(this.context.getString(2131755730), NotesStaticUtils.formatDurationHms(this.getSampleLength()), false);
        } else if (RecordPlaybackManager.getState() == 2) {
            this.updatePlaybackNotification(this.context.getString(2131755664), this.displayName, true);
        } else if (RecordPlaybackManager.getState() == 3) {
            this.updatePlaybackNotification(this.context.getString(2131755715), this.displayName, false);
        }
    }

    /**
     * Swaps only the content view of the prebuilt playback notification and reposts it through
     * RecordPlayService under id 11001.
     */
    private void updatePlaybackNotification(String contentTitle, String contentText, boolean isPlaying) {
        this.playNotification.contentView = this.createPlaybackViews(contentTitle, contentText, isPlaying);
        RecordPlayService.postNotification(this.context, 11001, this.playNotification);
    }

    /**
     * The recording counterpart, posted through RecorderService under the same id 11001.
     */
    private void updateRecordingNotification(String contentTitle, String contentText, boolean isPlaying) {
        this.recordNotification.contentView = this.createRecordingViews(contentTitle, contentText, isPlaying);
        RecorderService.showNotification(this.context, this.recordNotification, 11001);
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for lasting focus on the music stream with this object as the listener, so later losses
     * reach onAudioFocusChange.
     */
    private void requestAudioFocus() {
        if (this.audioManager != null) {
            this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void abandonAudioFocus() {
        if (this.audioManager != null) {
            this.audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * The field is set to null after release, so every other method treats the player as absent.
     */
    private void releasePlayer() {
        if (this.player != null) {
            this.player.reset();
            this.player.release();
            this.player = null;
        }
    }

    /**
     * Resumes only a player paused in state 3; in any other state, or with no player, nothing
     * happens.
     */
    public void resumePlayback() {
        if (this.player != null) {
            if (state != 3) {
                return;
            }
            LogUtils.debug("NotesRecordSpan", "Recorder,startPlayback");
            this.player.start();
            this.setState(2);
        }
    }

    public void resumeRecording() {
        // The stretch timer restarts here whatever the state, so getSampleLength in state 1 counts
        // from this moment.
        sampleStartTime = SystemClock.uptimeMillis();
        if (this.getRecordState() == 4) {
            LogUtils.debug("NotesRecordSpan", "startRecording,Recorder,isRecordingPaused");
            RecorderService.resumeRecording(this.context, this.recordNotification, 11001);
            // Read while still in state 4, so this returns the banked length with its 1000 ms
            // floor rather than adding any elapsed time.
            sampleLength = this.getSampleLength();
            if (sampleLength < 1000) {
                sampleLength = 1000;
            }
        }
        LogUtils.debug("NotesRecordSpan", "startRecording,Recorder,mSampleLength:" + sampleLength);
        // The state becomes 1 before the poll is posted, because the storage check inside
        // progressTask reposts only in state 1.
        this.setState(1);
        if (this.handler != null) {
            this.handler.postDelayed(this.progressTask, 1000L);
        }
    }

    /**
     * The position is in milliseconds; the call is ignored when no player exists.
     */
    public void seekPlayback(int seekTo) {
        if (this.player == null) {
            return;
        }
        this.player.seekTo(seekTo);
    }

    /**
     * A call with the current value returns early, so the listener hears only real changes.
     * Because state is static, a change here is visible to every instance.
     */
    public void setState(int recordState) {
        if (recordState == state) {
            return;
        }
        LogUtils.debug("NotesRecordSpan", "setState,state:" + recordState);
        state = recordState;
        this.notifyStateListener(state);
    }

    /**
     * With a player in state 3, playback resumes from its current position. Otherwise everything
     * is stopped and fileName is played from the record directory, starting at start milliseconds
     * truncated to int. Failures map to listener codes: IllegalArgumentException gives 2,
     * IOException gives 1 and anything else gives 4. Each failure releases the new player and
     * returns before setState(2), so a failed start never reports playing.
     */
    public void startPlayback(String fileName, float start, String id) {
        this.sessionId = id;
        this.displayName = RecordNames.getDisplayNameFromFileName(fileName);
        // A null result, for example from a name without the RECD_ prefix, falls back to a string
        // resource followed by the session id.
        if (TextUtils.isEmpty(this.displayName)) {
            this.displayName = this.context.getResources().getString(2131755729) + this.sessionId;
        }
        if (this.player != null && this.getRecordState() == 3) {
            // Backdates the start so that now minus sampleStartTime equals the playback position;
            // at position 4000 ms, the start is set 4000 ms before now.
            sampleStartTime = SystemClock.uptimeMillis() - (long)this.player.getCurrentPosition();
            this.requestAudioFocus();
            this.player.start();
            this.setState(2);
        } else {
            // Stops any recording and releases any old player first. Passing false keeps the
            // playback notification, because stopRecording cancels it only when its flag is true.
            this.stopAndRelease(false);
            this.player = new MediaPlayer();
            try {
                this.requestAudioFocus();
                String suffix = LayoutUtils.getRecordSuffix(fileName);
                // The path is recordDir, then the name, then the suffix that
                // LayoutUtils.getRecordSuffix derives from that name.
                String recordPath = this.recordDir + "/" + fileName + suffix;
                LogUtils.debug("NotesRecordSpan", "startPlayback,recordPath:" + recordPath + ",playTime:" + start);
                this.player.setDataSource(recordPath);
                this.player.setOnCompletionListener(this);
                this.player.setOnErrorListener(this);
                // prepare runs synchronously, so the seek and start follow straight after it; the
                // prepared listener is registered only afterwards and just logs.
                this.player.prepare();
                this.player.setOnPreparedListener(this);
                this.player.seekTo((int)start);
                this.player.setOnSeekCompleteListener(this);
                this.player.start();
            }
            catch (IllegalArgumentException e) {
                this.notifyError(2);
                this.releasePlayer();
                return;
            }
            catch (IOException e) {
                this.notifyError(1);
                this.releasePlayer();
                return;
            }
            catch (Exception e) {
                this.notifyError(4);
                this.releasePlayer();
                return;
            }
            // Reached only after a successful start; the timer begins now, not at the seek offset.
            sampleStartTime = SystemClock.uptimeMillis();
            this.setState(2);
        }
    }

    /**
     * Storage is checked first, and nothing else happens if the check fails. The sample file is
     * created only when none exists, so a later call passes the same path again. sampleLength is
     * not cleared here, so time keeps accumulating until resetState.
     */
    public void startRecording(Activity activity, int outputfileformat, String description, String extname, boolean isInsert, long maxFileSize) {
        this.activity = activity;
        if (!this.checkStorageAvailable(activity)) {
            LogUtils.debug("NotesRecordSpan", "Disk storage is not available, return");
            return;
        }
        // Cancels the playback notification before recording takes over.
        this.stopPlayService();
        this.requestAudioFocus();
        if (this.sampleFile == null) {
            try {
                this.sampleFile = File.createTempFile("recording", extname, this.recordDir);
                // Renames the new file to description at once; renameSampleFile skips the rename
                // when description is empty or the state is 1 or 2.
                this.renameSampleFile(description);
                LogUtils.debug("NotesRecordSpan", "startRecording1,mSampleFile:" + this.sampleFile);
            }
            catch (IOException e) {
                LogUtils.debug("NotesRecordSpan", "startRecording2,e:" + e);
                e.printStackTrace();
                this.notifyError(1);
                return;
            }
        }
        sampleStartTime = SystemClock.uptimeMillis();
        LogUtils.debug("NotesRecordSpan", "startRecording,Recorder,mSampleStart:" + sampleStartTime + ",mSampleLength:" + sampleLength);
        // The service records into the sample file's absolute path and shows recordNotification
        // under id 11001.
        RecorderService.startRecording(this.context, outputfileformat, this.sampleFile.getAbsolutePath(), isInsert, maxFileSize, this.recordNotification, 11001);
        this.setState(1);
        if (this.handler != null) {
            this.handler.postDelayed(this.progressTask, 1000L);
        }
    }

    /**
     * While seeking, the player still pauses but the state stays as it was, so a pause caused by a
     * seek does not tell the listener that playback was paused.
     */
    public void pausePlayback() {
        if (this.player == null) {
            return;
        }
        LogUtils.debug("NotesRecordSpan", "Recorder,pausePlayback");
        this.player.pause();
        if (!this.seeking) {
            this.setState(3);
        }
    }

    /**
     * Banks elapsed time only when recording. getSampleLength is read while still in state 1, so
     * it includes the current stretch: 3000 ms already banked plus 2500 ms since the last start
     * stores 5500.
     */
    public void pauseRecording() {
        if (this.getRecordState() == 1) {
            LogUtils.debug("NotesRecordSpan", "pauseRecording,Recorder,isRecording");
            RecorderService.pauseRecording(this.context, this.recordNotification, 11001);
            sampleLength = this.getSampleLength();
            if (sampleLength < 1000) {
                sampleLength = 1000;
            }
        }
        LogUtils.debug("NotesRecordSpan", "pauseRecording,Recorder,mSampleLength:" + sampleLength);
        this.setState(4);
    }

    /**
     * Both this static getter and getRecordState read the same shared static state.
     */
    public static int getState() {
        return state;
    }

    public void stopAll() {
        this.stopAndRelease(true);
    }

    /**
     * Stops recording first, then playback; isLast only decides whether the playback notification
     * is cancelled.
     */
    public void stopAndRelease(boolean isLast) {
        this.stopRecording(isLast);
        this.stopPlayback();
    }

    /**
     * Tapping opens EditNote.
     */
    private void buildRecordingNotification() {
        // The notification is ongoing and auto-cancelling. The channel is created before the
        // builder attaches its id, and the small icon differs from API 26 onward.
        Intent actionIntent = new Intent();
        actionIntent.setClassName(this.context.getPackageName(), "com.vivo.notes.EditNote");
        PendingIntent pendingIntent = NotesStaticUtils.getPendingIntent(1, this.context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.createNotificationChannel();
        Bundle mInputExtras = new Bundle();
        mInputExtras.putInt("vivo.summaryIconRes", 2131231687);
        Notification.Builder builder = this.createNotificationBuilder();
        builder.setAutoCancel(true).setOngoing(true).setExtras(mInputExtras).setContentIntent(pendingIntent);
        if (NotesStaticUtils.isApi26OrLater()) {
            builder.setSmallIcon(2131231688);
        } else {
            builder.setSmallIcon(2131231685);
        }
        this.recordNotification = builder.build();
    }

    /**
     * The builder's content intent is first the stop action. After build it is replaced by an
     * intent that opens EditNote, so tapping the notification opens the note. Unlike the recording
     * notification, this one does not auto-cancel.
     */
    private void buildPlaybackNotification() {
        Intent stopIntent = new Intent();
        stopIntent.setAction("com.vivo.notes.Record.stopplayrecord");
        PendingIntent pendingIntent = NotesStaticUtils.getPendingIntent(2, this.context, 0, stopIntent, 0);
        this.createNotificationChannel();
        Bundle mInputExtras = new Bundle();
        mInputExtras.putInt("vivo.summaryIconRes", 2131231687);
        Notification.Builder builder = this.createNotificationBuilder();
        builder.setAutoCancel(false).setOngoing(true).setExtras(mInputExtras).setContentIntent(pendingIntent);
        if (NotesStaticUtils.isApi26OrLater()) {
            builder.setSmallIcon(2131231688);
        } else {
            builder.setSmallIcon(2131231685);
        }
        this.playNotification = builder.build();
        Intent actionIntent = new Intent();
        actionIntent.setClassName(this.context.getPackageName(), "com.vivo.notes.EditNote");
        this.playNotification.contentIntent = NotesStaticUtils.getPendingIntent(1, this.context, 0, actionIntent, 0);
    }

    /**
     * Builds a fixed-title notification that uses the shared layout with the stop view hidden;
     * this method does not post it.
     */
    private void buildCompactNotification() {
        Intent actionIntent = new Intent();
        actionIntent.setClassName(this.context.getPackageName(), "com.vivo.notes.EditNote");
        PendingIntent pendingIntent = NotesStaticUtils.getPendingIntent(1, this.context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.createNotificationChannel();
        Bundle mInputExtras = new Bundle();
        mInputExtras.putInt("vivo.summaryIconRes", 2131231687);
        Notification.Builder builder = this.createNotificationBuilder();
        builder.setAutoCancel(true).setOngoing(true).setContentIntent(pendingIntent).setExtras(mInputExtras).setContentTitle(this.context.getString(2131755663));
        if (NotesStaticUtils.isApi26OrLater()) {
            builder.setSmallIcon(2131231688);
        } else {
            builder.setSmallIcon(2131231685);
        }
        // This view set has no stop view.
        this.compactViews = new RemoteViews("com.vivo.notes", 2131493089);
        this.compactViews.setViewVisibility(2131297191, View.GONE);
        this.compactNotification = builder.build();
        this.compactNotification.contentView = this.compactViews;
    }

    /**
     * Audio focus is abandoned even when there is no player, but in that case the method returns
     * before touching sampleLength or state.
     */
    public void stopPlayback() {
        LogUtils.debug("NotesRecordSpan", "stopPlayback");
        this.abandonAudioFocus();
        if (this.player == null) {
            return;
        }
        this.releasePlayer();
        // Releasing a player clears the banked length and returns to state 0.
        sampleLength = 0;
        this.setState(0);
    }

    public void forceStopRecording() {
        this.stopRecording(true);
    }

    /**
     * A true isStop also cancels the playback notification. Time is banked only while
     * RecorderService reports recording: sampleLength gains the current stretch, with a 1000 ms
     * floor, and the start resets to now. The state becomes 0 in every case.
     */
    public void stopRecording(boolean isStop) {
        if (isStop) {
            this.stopPlayService();
        }
        if (RecorderService.isRecording()) {
            this.abandonAudioFocus();
            RecorderService.stopRecording(this.context);
            sampleLength += (int)(SystemClock.uptimeMillis() - sampleStartTime);
            if (sampleLength < 1000) {
                sampleLength = 1000;
            }
            sampleStartTime = SystemClock.uptimeMillis();
        }
        LogUtils.debug("NotesRecordSpan", "stopRecording,mSampleLength:" + sampleLength);
        this.setState(0);
    }

    /**
     * Renames the sample file, within its directory, to newName plus the current suffix, taken
     * from the path's last '.': recording123.m4a with newName Memo becomes Memo.m4a. It skips when
     * there is no file, while recording or playing, when the name is empty, when the path would
     * not change, or when renameTo fails. In each skipped case the old file reference is kept.
     */
    public void renameSampleFile(String newName) {
        File file;
        LogUtils.debug("NotesRecordSpan", "<renameSampleFile>");
        if (this.sampleFile == null) {
            return;
        }
        if (RecordPlaybackManager.getState() == 1 || RecordPlaybackManager.getState() == 2) {
            return;
        }
        if (TextUtils.isEmpty(newName)) {
            return;
        }
        String filePath = this.sampleFile.getAbsolutePath();
        String suffix = filePath.substring(filePath.lastIndexOf(46));
        if (!TextUtils.equals(filePath, (file = new File(this.sampleFile.getParent() + "/" + newName + suffix)).getAbsolutePath()) && this.sampleFile.renameTo(file)) {
            this.sampleFile = file;
        }
    }

    /**
     * Stops everything, then clears the banked length and the file so the next startRecording
     * creates a new one. state is assigned directly, bypassing setState's repeat check, so the
     * explicit notify at the end always gives the listener 0. The record directory is recreated if
     * it no longer exists.
     */
    public void resetState() {
        this.stopAll();
        LogUtils.debug("NotesRecordSpan", "reset(),mSampleLength:" + sampleLength);
        sampleLength = 0;
        this.sampleFile = null;
        state = 0;
        String pathname = FileUtils.getInstance(this.context).getMusicRootPath() + "/.vivoNotes/record";
        File dirFile = new File(pathname);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        this.recordDir = dirFile;
        this.notifyStateListener(0);
    }

    /**
     * Passes the code to the listener. The codes used here are 1 for storage or I/O problems, 2
     * for player or argument errors and 4 for other playback failures.
     */
    public void notifyError(int uprightResId) {
        if (this.listener != null) {
            this.listener.onError(uprightResId);
        }
    }

    public void setSeeking(boolean isSeeking) {
        this.seeking = isSeeking;
    }

    /**
     * A recording running in RecorderService takes precedence: state becomes 1, and the start time
     * and file come from the service. Otherwise the method returns false in state 1, and true when
     * there is no sample file or some time is banked.
     */
    public boolean restoreState() {
        if (RecorderService.isRecording()) {
            state = 1;
            sampleStartTime = RecorderService.getRecordingStartTime();
            this.sampleFile = new File(RecorderService.getRecordingPath());
            return true;
        }
        if (state == 1) {
            return false;
        }
        return this.sampleFile == null || sampleLength != 0;
    }

    public void stopPlayService() {
        RecordPlayService.cancelNotification(this.context);
    }

    /**
     * Returns milliseconds. In state 1 it gives banked time plus the running stretch: 3000 ms
     * banked with a start 2500 ms ago gives 5500. In states 4 and 0 it gives the banked time with
     * a 1000 ms floor. In states 2 and 3 it gives the player position, or 0 without a player. A
     * negative result is clamped to 0.
     */
    public int getSampleLength() {
        int currentRecordTime = 0;
        if (RecordPlaybackManager.getState() == 1) {
            currentRecordTime = (int)((long)sampleLength + (SystemClock.uptimeMillis() - sampleStartTime));
        } else if (RecordPlaybackManager.getState() == 4 || RecordPlaybackManager.getState() == 0) {
            currentRecordTime = sampleLength;
            if (currentRecordTime < 1000) {
                currentRecordTime = 1000;
            }
        } else if (RecordPlaybackManager.getState() == 2 || RecordPlaybackManager.getState() == 3) {
            currentRecordTime = this.player != null ? this.player.getCurrentPosition() : 0;
        }
        if (currentRecordTime < 0) {
            currentRecordTime = 0;
        }
        return currentRecordTime;
    }

    public int getRecordState() {
        return state;
    }

    /**
     * Both playback getters return 0 when there is no player; otherwise they return MediaPlayer's
     * values in milliseconds.
     */
    public int getPlaybackPosition() {
        if (this.player == null) {
            return 0;
        }
        return this.player.getCurrentPosition();
    }

    public int getPlaybackDuration() {
        if (this.player == null) {
            return 0;
        }
        return this.player.getDuration();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtils.debug("NotesRecordSpan", "onAudioFocusChange,focusChange:" + focusChange + ",recordState:" + this.getRecordState());
        switch (focusChange) {
            // Transient or permanent focus loss pauses recording (refreshing the notification) or
            // playback.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: 
            case AudioManager.AUDIOFOCUS_LOSS: {
                if (this.getRecordState() == 1) {
                    LogUtils.debug("NotesRecordSpan", "onAudioFocusChange,focusChange,pauseRecording");
                    this.pauseRecording();
                    this.refreshNotification();
                    break;
                }
                if (this.getRecordState() != 2) break;
                LogUtils.debug("NotesRecordSpan", "onAudioFocusChange,focusChange,pausePlayback");
                this.pausePlayback();
                break;
            }
            // A loss that allows ducking pauses playback only; a recording continues.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                if (this.getRecordState() != 2) break;
                this.pausePlayback();
                break;
            }
            // Regaining focus restarts playback only from state 3, whatever paused it, and then
            // redraws the notification; a paused recording stays paused.
            case AudioManager.AUDIOFOCUS_GAIN: {
                if (this.getRecordState() != 3) break;
                if (this.player != null) {
                    this.player.start();
                }
                this.setState(2);
                this.refreshNotification();
            }
        }
    }

    /**
     * The listener hears of completion first. Then stopAndRelease(false) stops any recording and
     * releases the player, and finally the playback notification is cancelled.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtils.debug("NotesRecordSpan", "onCompletion");
        if (this.listener != null) {
            this.listener.onCompleted();
        }
        this.stopAndRelease(false);
        this.setState(0);
        this.stopPlayService();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.debug("NotesRecordSpan", "onError");
        this.stopAll();
        this.notifyError(2);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtils.debug("NotesRecordSpan", "onPrepared");
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        LogUtils.debug("NotesRecordSpan", "onSeekComplete");
        this.setSeeking(false);
    }

    /**
     * onError receives the codes passed to notifyError.
     */
    public static interface RecordListener {
        /**
         * Receives each state change that setState or resetState reports.
         */
        public void onStateChanged(int state);

        public void onError(int errorCode);

        public void onCompleted();
    }
}
