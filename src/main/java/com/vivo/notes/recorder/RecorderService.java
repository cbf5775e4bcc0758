/*
 * Records audio from the microphone in a service driven by static helpers. startRecording,
 * pauseRecording, resumeRecording, showNotification and stopRecording each put an ACTION_TYPE code
 * into an intent and start the service; start also adds the format, path, quality and size limit.
 * onStartCommand dispatches that code to the matching local method and then updates the foreground
 * notification. The recorder, its state, path and start time, and the foreground notification and
 * id are static, so the helpers store the notification before the service reads it and the static
 * getters see the running recording. Outcomes go out as broadcasts limited to this package:
 * recording state, error codes, and a pause request when a call or audio mode change happens
 * during recording.
 */
package com.vivo.notes.recorder;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.recorder.MediaRecorderPort;
import app.recorder.RecordSession;

import com.vivo.notes.PhoneStatusHelper;

import java.io.File;
import java.io.IOException;

import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class RecorderService extends Service implements MediaRecorder.OnErrorListener {
    public static final String PKG_NAME = "com.vivo.notes";

    /**
     * Set to 2 once recording runs or resumes, to 4 when paused and to 3 when stopped; it starts
     * at 0. The call and audio mode listeners ask for a pause only when the state is none of 0, 3
     * or 4.
     */
    private static int recorderState;

    /**
     * Written by the static helpers only on Android O and later, and read by onCreate and
     * onStartCommand when the service enters or refreshes the foreground.
     */
    private static Notification foregroundNotification;

    private static int notificationId;

    public static final int A_START_RECORDING = 1;
    public static final int A_STOP_RECORDING = 2;
    public static final int A_PAUSE_RECORDING = 5;
    public static final int A_RESUME_RECORDING = 6;
    public static final int A_SHOW_NOTIFICATION = 7;

    private static final String FORMAT = "format";
    private static final String PATH = "path";
    private static final String HIGH_QUALITY = "high_quality";
    private static final String MAX_FILE_SIZE = "max_file_size";

    private static final String ACTION_TYPE = "action_type";
    private static final String IS_RECORDING = "is_recording";
    private static final String ERROR_CODE = "error_code";

    /**
     * Wall-clock milliseconds taken when a fresh start succeeds; resuming does not change it.
     */
    private static long recordingStartTime;

    private static String recordingPath;

    private static final String TAG = "RecorderService";

    /**
     * Non-null from a successful start until a stop or a failure releases it; isRecording and the
     * IS_RECORDING extra report exactly this.
     */
    private static MediaRecorderPort recorder;

    private TelephonyManager telephonyManager;

    private PhoneStatusHelper audioCallbackHelper;

    private boolean audioCallbackRegistered = false;

    /**
     * Reset on each fresh start, then given the output file and limit only when the limit is not
     * -1, and given the bit rate of the chosen format.
     */
    private RecordSession sizeLimiter;

    private KeyguardManager keyguardManager;

    private Notification notification;

    /**
     * Used only when NotesStaticUtils.isTargetBelowApi31 is true; a non-idle call state during
     * recording sends a pause broadcast rather than pausing the recorder itself.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            LogUtils.debug(TAG, "onCallStateChanged, mPhoneStateListener, state:" + state + " mMediaRecorderState = " + recorderState);
            if (state != TelephonyManager.CALL_STATE_IDLE && recorderState != 0 && recorderState != 3 && recorderState != 4) {
                sendPauseBroadcast();
            }
        }
    };

    public static String getRecordingPath() {
        return recordingPath;
    }

    public static long getRecordingStartTime() {
        return recordingStartTime;
    }

    /**
     * Also true while paused, since pausing keeps the recorder object.
     */
    public static boolean isRecording() {
        if (recorder != null) {
            return true;
        }
        return false;
    }

    /**
     * Sets state 4 and sends no state broadcast; onStartCommand refreshes the notification
     * afterwards.
     */
    private void pauseRecordingLocally() {
        if (recorder != null) {
            try {
                LogUtils.debug(TAG, "localPauseRecording,mRecorder != null");
                recorder.pauseRecording(0);
            } catch (RuntimeException ex) {
            }
            recorderState = 4;
        }
    }

    /**
     * Acts only with a live recorder; on success the state returns to 2 and a state broadcast
     * follows.
     */
    private void resumeRecordingLocally() {
        LogUtils.debug(TAG, "localResumeRecording, resume recording");
        if (recorder != null) {
            try {
                recorder.resumeRecording(0);
            } catch (IllegalStateException ex) {
                // A failed resume ends the recording, as a recorder error does.
                onError(recorder, 0, 0);
                return;
            }
            recorderState = 2;
            sendRecordingStateBroadcast();
        }
    }

    /**
     * Does nothing below Android O, where the helpers also never store a notification.
     */
    private void startForegroundCompat(int notificationId, Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtils.debug(TAG, "---localStartForeground---");
            // Callers pass no notification to leave the foreground; startForeground refuses a null one.
            if (notification == null) {
                stopForeground(true);
            } else {
                startForeground(notificationId, notification);
            }
        }
    }

    /**
     * With no recorder this configures and starts a new one; with an existing recorder a start
     * request only resumes it. Format settings, for example: 1 with high quality gives AAC at
     * 163840 bit/s, 2 channels and 44100 Hz; 3 or 4 give 16384 bit/s with AMR_WB at 16000 Hz or
     * AMR_NB at 8000 Hz; 2 gives AAC at 128000 bit/s and 48000 Hz whatever the quality.
     */
    private void startRecordingLocally(int outputFileFormat, String fileName, boolean isHighQuality, long fileMaxSize) {
        if (recorder == null) {
            sizeLimiter.reset();
            if (fileMaxSize != -1L) {
                sizeLimiter.setOutput(new File(fileName), fileMaxSize);
            }
            LogUtils.debug(TAG, "localStartRecording, start recording");
            recorder = new MediaRecorderPort();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // Each branch copies its encoder bit rate into sizeLimiter, so both use the same
            // value.
            if (outputFileFormat == 1) {
                sizeLimiter.setBitRate(163840);
                recorder.setAudioEncodingBitRate(163840);
                recorder.setAudioChannels(2);
                recorder.setAudioSamplingRate(isHighQuality ? 44100 : 22050);
                recorder.setOutputFormat(outputFileFormat);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else {
                if (outputFileFormat == 4 || outputFileFormat == 3) {
                    sizeLimiter.setBitRate(16384);
                    recorder.setAudioEncodingBitRate(16384);
                    recorder.setAudioChannels(2);
                    recorder.setAudioSamplingRate(isHighQuality ? 16000 : 8000);
                    recorder.setOutputFormat(outputFileFormat);
                    recorder.setAudioEncoder(isHighQuality ? MediaRecorder.AudioEncoder.AMR_WB : MediaRecorder.AudioEncoder.AMR_NB);
                } else {
                    if (outputFileFormat == 2) {
                        sizeLimiter.setBitRate(128000);
                        recorder.setAudioEncodingBitRate(128000);
                        recorder.setAudioChannels(2);
                        recorder.setAudioSamplingRate(48000);
                        recorder.setOutputFormat(outputFileFormat);
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    }
                }

            }
            recorder.setOutputFile(fileName);
            recorder.setOnErrorListener(this);
            // A prepare failure broadcasts error code 2, then releases and clears the recorder so
            // the next start request begins fresh; the state is not changed.
            try {
                recorder.prepare();
            } catch (IOException exception) {
                sendErrorBroadcast(2);
                recorder.reset();
                recorder.release();
                recorder = null;
                return;
            }
            try {
                recorder.start();
            } catch (RuntimeException exception) {
                // Error code 3 is sent when the audio mode is MODE_IN_CALL at the moment start
                // fails, otherwise code 2.
                int audioMode = ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).getMode();
                if (audioMode == AudioManager.MODE_IN_CALL) {
                    sendErrorBroadcast(3);
                } else {
                    sendErrorBroadcast(2);
                }
                recorder.reset();
                recorder.release();
                recorder = null;
                return;
            }

            // Path and start time are set only after start succeeds, so the getters never report a
            // recording that failed to begin.
            recordingPath = fileName;
            recordingStartTime = System.currentTimeMillis();
            sendRecordingStateBroadcast();
        } else {
            LogUtils.debug(TAG, "localStartRecording, resume recording");
            try {
                // A failed resume is handled as a recorder error, which broadcasts code 2 and
                // stops.
                recorder.resumeRecording(0);
            } catch (IllegalStateException ex) {
                onError(recorder, 0, 0);
                return;
            }
            sendRecordingStateBroadcast();
        }
        // Failure paths return earlier, so state 2 is set only after a successful start or resume.
        recorderState = 2;
    }

    /**
     * Exceptions from stop are ignored so that release still runs; stopSelf is called even when
     * there was no recorder.
     */
    private void stopRecordingLocally() {
        LogUtils.debug(TAG, "localStopRecording, stop recording");
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ex) {
            }

            recorder.release();
            recorder = null;
            recorderState = 3;
            sendRecordingStateBroadcast();
        }
        stopSelf();
    }

    /**
     * Action 7 makes onStartCommand only put the stored notification into the foreground.
     */
    public static void showNotification(Context context, Notification notification, int notificationId) {
        LogUtils.info(TAG, "notify: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            foregroundNotification = notification;
            RecorderService.notificationId = notificationId;
        }
        Intent intent = new Intent(context, RecorderService.class);
        intent.putExtra(ACTION_TYPE, 7);
        startServiceCompat(context, intent);
    }

    public static void pauseRecording(Context context, Notification notification, int notificationId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            foregroundNotification = notification;
            RecorderService.notificationId = notificationId;
        }
        Intent intent = new Intent(context, RecorderService.class);
        intent.putExtra(ACTION_TYPE, 5);
        startServiceCompat(context, intent);
    }

    public static void resumeRecording(Context context, Notification notification, int notificationId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            foregroundNotification = notification;
            RecorderService.notificationId = notificationId;
        }
        Intent intent = new Intent(context, RecorderService.class);
        intent.putExtra(ACTION_TYPE, 6);
        startServiceCompat(context, intent);
    }

    /**
     * Shares its action string with sendRecordingStateBroadcast; receivers tell the two apart by
     * the ERROR_CODE or IS_RECORDING extra.
     */
    private void sendErrorBroadcast(int error) {
        Intent intent = new Intent("com.android.soundrecorder.broadcast");
        intent.putExtra(ERROR_CODE, error);
        intent.setPackage(PKG_NAME);
        sendBroadcast(intent);
    }

    private void sendPauseBroadcast() {
        Intent intent = new Intent("com.vivo.notes.record.pauserecord");
        intent.setPackage(PKG_NAME);
        sendBroadcast(intent);
    }

    private void sendRecordingStateBroadcast() {
        Intent intent = new Intent("com.android.soundrecorder.broadcast");
        intent.putExtra(IS_RECORDING, recorder != null);
        intent.setPackage(PKG_NAME);
        sendBroadcast(intent);
    }

    /**
     * The flag tells onDestroy to stop this helper; a nonzero mode during recording sends the
     * pause broadcast.
     */
    private void registerAudioCallback() {
        audioCallbackRegistered = true;
        audioCallbackHelper = new PhoneStatusHelper(getBaseContext());
        audioCallbackHelper.startListening(new PhoneStatusHelper.ModeCallback() {
            @Override
            public void onModeChanged(int mode) {
                LogUtils.debug(TAG, "setAudioCallback type: " + mode + " mMediaRecorderState = " + recorderState);
                if (mode != 0 && recorderState != 0 && recorderState != 3 && recorderState != 4) {
                    sendPauseBroadcast();
                }
            }
        });
    }

    /**
     * The notification and id are stored before the intent is sent because onStartCommand reads
     * them from the static fields, not from the intent.
     */
    public static void startRecording(Context context, int outputfileformat, String path, boolean isHighQuality, long fileSizeLimit, Notification notification, int notificationId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            foregroundNotification = notification;
            RecorderService.notificationId = notificationId;
        }
        LogUtils.debug(TAG, "startRecording,RecorderService");
        Intent intent = new Intent(context, RecorderService.class);
        intent.putExtra(ACTION_TYPE, 1);
        intent.putExtra(FORMAT, outputfileformat);
        intent.putExtra(PATH, path);
        intent.putExtra(HIGH_QUALITY, isHighQuality);
        intent.putExtra(MAX_FILE_SIZE, fileSizeLimit);
        startServiceCompat(context, intent);
    }

    /**
     * On Android O and later startForegroundService is called through reflection; any exception is
     * only logged and the request is dropped. A null context or intent does nothing.
     */
    private static void startServiceCompat(Context context, Intent intent) {
        if (context != null && intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Class.forName("android.content.Context").getDeclaredMethod("startForegroundService"
                            , Intent.class).invoke(context, intent);
                } catch (Exception ex) {
                    LogUtils.error(TAG, "startService, e: " + ex);
                }
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * No notification is stored here; onStartCommand passes null for the stop action, which
     * removes the foreground notification.
     */
    public static void stopRecording(Context context) {
        Intent intent = new Intent(context, RecorderService.class);
        intent.putExtra(ACTION_TYPE, 2);
        startServiceCompat(context, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug(TAG, "---onCreate---");
        // Clears any recorder reference left in the static field, so a start on a new service
        // instance always builds a new recorder.
        recorder = null;
        notification = null;
        sizeLimiter = new RecordSession();
        // Entering the foreground at once answers the startForegroundService call made by the
        // helpers.
        startForegroundCompat(notificationId, foregroundNotification);
        // Below target API 31, call state comes from TelephonyManager; otherwise it comes from
        // PhoneStatusHelper mode callbacks.
        if (NotesStaticUtils.isTargetBelowApi31()) {
            telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } else {
            registerAudioCallback();
        }
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
    }

    @Override
    public void onDestroy() {
        // Unregisters whichever listener onCreate installed.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        if (audioCallbackRegistered) {
            audioCallbackHelper.stopListening();
        }
        super.onDestroy();
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int errorType, int extra) {
        // Also reached from failed resumes; it reports code 2 and then stops and releases the
        // recorder.
        sendErrorBroadcast(2);
        stopRecordingLocally();
    }

    @Override
    public void onLowMemory() {
        // Low memory ends the recording and the service.
        stopRecordingLocally();
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        // Intents without ACTION_TYPE, including a null intent after a sticky restart, go to the
        // default handling.
        if (bundle != null && bundle.containsKey(ACTION_TYPE)) {
            LogUtils.debug(TAG, "---onStartCommand---action:" + bundle.getInt(ACTION_TYPE, 0));
            int action = bundle.getInt(ACTION_TYPE, 0);
            switch (action) {
            case A_START_RECORDING: {
                startRecordingLocally(bundle.getInt(FORMAT), bundle.getString(PATH), bundle.getBoolean(HIGH_QUALITY), bundle.getLong(MAX_FILE_SIZE));
                // Each action ends by updating the foreground state; stop and unknown codes pass
                // null, which calls stopForeground(true).
                startForegroundCompat(notificationId, foregroundNotification);
                return START_STICKY;
            }
            case A_STOP_RECORDING:
                stopRecordingLocally();
                startForegroundCompat(notificationId, null);
                break;
            case A_PAUSE_RECORDING:
                pauseRecordingLocally();
                startForegroundCompat(notificationId, foregroundNotification);
                break;
            case A_RESUME_RECORDING:
                resumeRecordingLocally();
                startForegroundCompat(notificationId, foregroundNotification);
                break;
            case A_SHOW_NOTIFICATION:
                startForegroundCompat(notificationId, foregroundNotification);
                break;
            default:
                startForegroundCompat(notificationId, null);
            }
            return START_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
