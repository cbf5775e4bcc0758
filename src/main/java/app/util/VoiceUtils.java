/*
 * Turns voice assistant commands into actions in the notes app. Each public entry point checks app
 * state: the shared inEditMode flag and whether an EditNote or EditWidget screen is on top. It
 * then either starts an activity, sends a broadcast limited to the com.vivo.notes package, or
 * reports a failure code through respondResult. respondResult rebuilds the assistant's command
 * from NotesApplication.voiceCommand and sends a success or failure event back through the voice
 * SDK. playDeleteSound keeps one SoundPool and one loaded sample id in static fields, so the
 * sample is loaded once and replayed on later calls.
 */
package app.util;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.aivoice.sdk.AiInterfaceModel;
import com.vivo.aivoice.sdk.SystemAppResponseEvent;
import com.vivo.aivoice.sdk.command.SystemIntentCommand;
import com.vivo.notes.EditWidget;
import com.vivo.notes.Notes;
import com.vivo.notes.NotesApplication;
import app.util2.ReflectionUtils;

import java.util.Map;

public class VoiceUtils {
    private static final String TAG = "VoiceUtils";
    /**
     * Nothing in this class writes this flag. cancelNote and saveNote go ahead only when it is
     * true, while shareNote goes ahead only when it is false. Each of them also needs the edit
     * screen to be on top.
     */
    public static boolean inEditMode = false;
    private static String pendingAlarm;
    /**
     * Created on the first playDeleteSound call that gets past the settings checks, then reused
     * for the life of the process.
     */
    private static SoundPool soundPool;
    /**
     * -1 means no sample has been loaded yet, or the last load failed. Any other value is the
     * sample id that SoundPool.load returned, and later calls replay it.
     */
    private static int voiceId = -1;
    private static String searchContent;

    /**
     * Adds an alarm only to a note that is open on screen. The broadcast carries the alarm text,
     * and the edit screen's receiver applies it. If no edit screen is on top, the assistant gets
     * failure code 1012 at once.
     */
    public static void addVoiceAlarm(final Context context, final String theAlarm) {
        if (NotesStaticUtils.isActivityTop(context, "EditNote", "EditWidget")) {
            LogUtils.d(TAG, "---Notes is running foreground, add voice alarm:" + theAlarm);
            Intent alarmIntent = new Intent();
            alarmIntent.setAction("com.vivo.notes.voice_add_alarm");
            alarmIntent.setPackage("com.vivo.notes");
            alarmIntent.putExtra("voice_create_alarm", theAlarm);
            context.getApplicationContext().sendBroadcast(alarmIntent);
        } else {
            VoiceUtils.respondResult(1012);
        }

    }

    /**
     * Needs both inEditMode and an edit screen on top. With both, it broadcasts a cancel request
     * that carries no extras. Otherwise it reports failure 1012.
     */
    public static void cancelNote(Context context) {
        if (inEditMode && NotesStaticUtils.isActivityTop(context, "EditNote", "EditWidget")) {
            Intent cancelNoteIntent = new Intent();
            cancelNoteIntent.setAction("com.vivo.notes.voice_cancel_note");
            cancelNoteIntent.setPackage("com.vivo.notes");
            context.getApplicationContext().sendBroadcast(cancelNoteIntent);
        } else {
            VoiceUtils.respondResult(1012);
        }
    }

    /**
     * When title and htmlText are both null, this returns without any broadcast, activity or
     * respondResult call, so the assistant gets no answer. Otherwise isAppFlagOn picks the path.
     * When it is false, a fresh EditWidget task is started with the content. When it is true, a
     * broadcast asks the running app to insert the content.
     */
    public static void createNote(Context context, String title, String htmlText, String alarm, long alarmMillis, String uri, String fromAssistant) {
        if (htmlText == null && title == null) {
            return;
        }
        // Stored before the foreground/background branch. Both paths also pass the alarm on.
        pendingAlarm = alarm;
        Context appContext = context.getApplicationContext();
        if (!NotesStaticUtils.isAppFlagOn()) {
            LogUtils.d(TAG, "---Notes is running background, CLEAR_TASK---");
            // The background path sends the content to EditWidget directly as intent extras.
            Intent newNoteIntent = new Intent(appContext, EditWidget.class);
            newNoteIntent.putExtra("operation", 6);
            if (title != null) {
                newNoteIntent.putExtra("voice_create_title", title);
            }

            if (htmlText != null) {
                newNoteIntent.putExtra("voice_create_content", htmlText);
            }

            // The alarm, come_from and alarmMillis extras are always put here, even when null.
            // Only title and content are put conditionally.
            newNoteIntent.putExtra("voice_create_alarm", alarm);
            newNoteIntent.putExtra("come_from", fromAssistant);
            newNoteIntent.putExtra("create_alarm_millis", alarmMillis);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an activity. CLEAR_TASK removes any existing task
            // stack first, so the new editor is the only screen in it.
            newNoteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Targeting a display needs ActivityOptions, and the display id is set through
            // reflection. Single-display devices and API levels below 28 use the plain
            // startActivity call in the else branch.
            if (NotesStaticUtils.isApi28OrLater() && NotesStaticUtils.isMultiDisplay()) {
                ActivityOptions option = ActivityOptions.makeBasic();
                // Launch on the display the app is currently shown on
                ReflectionUtils.on(option).call("setLaunchDisplayId", NotesApplication.getDisplayScreen());
                LogUtils.d(TAG, "is Multi Display, display id =" + NotesApplication.getDisplayScreen());
                // A failed launch is only logged, and respondResult is not called, so the
                // assistant gets no result from this method in that case.
                try {
                    appContext.startActivity(newNoteIntent, option.toBundle());
                } catch (Exception exception) {
                    LogUtils.d(TAG, "---createNote FAILED!---" + exception);
                    exception.printStackTrace();
                }
            } else {
                try {
                    appContext.startActivity(newNoteIntent);
                } catch (Exception exception) {
                    LogUtils.d(TAG, "---createNote FAILED!---" + exception);
                    exception.printStackTrace();
                }
            }

        } else {
            LogUtils.d(TAG, "---Notes is running foreground, insert voice content:, uri=" + uri);
            Intent insertNoteIntent = new Intent();
            insertNoteIntent.setAction("com.vivo.notes.voice_create_note");
            insertNoteIntent.setPackage("com.vivo.notes");
            // Unlike the background path, this path puts title, content and uri even when they are
            // null. The receiver therefore always finds the keys, possibly with null values.
            insertNoteIntent.putExtra("voice_create_title", title);
            insertNoteIntent.putExtra("voice_create_content", htmlText);
            insertNoteIntent.putExtra("voice_create_uri", uri);
            insertNoteIntent.putExtra("voice_create_alarm", alarm);
            insertNoteIntent.putExtra("create_alarm_millis", alarmMillis);
            context.getApplicationContext().sendBroadcast(insertNoteIntent);
        }
    }

    /**
     * Reads a system-wide setting string. It returns null when the setting is absent, and
     * playDeleteSound then returns early.
     */
    private static String getDeleteSoundPath() {
        return Settings.System.getString(NotesApplication.getInstance().getContentResolver()
                , "vivo_delete_sound_path");
    }

    /**
     * The setting defaults to 0, so the sound is off unless the setting holds exactly 1.
     */
    private static boolean isDeleteSoundEnabled() {
        int deleteSoundEnabled = Settings.System.getInt(NotesApplication.getInstance()
                .getContentResolver(), "vivo_delete_sounds_enabled", 0);
        return 1 == deleteSoundEnabled;
    }

    /**
     * Both settings are read on every call, before the pool is touched, so a sound turned off in
     * settings stops playing on the next call. The first playable call loads the sample and plays
     * it from the load-complete listener. Later calls play the cached voiceId directly.
     */
    public static void playDeleteSound() {
        try {
            if (!isDeleteSoundEnabled()) {
                return;
            }
            String soundPath = getDeleteSoundPath();
            if (TextUtils.isEmpty(soundPath)) {
                return;
            }
            // STREAM_SYSTEM routes the sound like other system sounds, and its volume follows the
            // system volume.
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_SYSTEM).build();
            if (soundPool == null) {
                // With setMaxStreams(1), this pool plays at most one stream at a time.
                soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes)
                        .setMaxStreams(1).build();
            }
            if (voiceId == -1) {
                // load is asynchronous, and the id it returns is not playable yet. That is why the
                // first play happens inside the listener below, not right after this line.
                voiceId = soundPool.load(soundPath, 1);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Status 0 is a successful load. On any other status this call plays
                        // nothing and the next call loads the sample again.
                        if (status == 0) {
                            LogUtils.i(TAG, "OnLoadCompleteListener voiceId=" + voiceId);
                            soundPool.play(voiceId, 1.0f, 1.0f, 1,
                                    0, 1.0f);
                        } else {
                            voiceId = -1;
                        }
                    }
                });
            } else {
                // This plays the sample loaded on an earlier call. Volume is 1.0 on both channels,
                // priority is 1, loop 0 plays it once, and rate is 1.0.
                soundPool.play(voiceId, 1.0f, 1.0f, 1,
                        0, 1.0f);
            }
            LogUtils.d(TAG, "playSound: " + soundPath + " is playing voiceId:" + voiceId);
        } catch (Exception e) {
            LogUtils.e(TAG, "<playSound> exception, " + e.toString());
        }
    }

    // Reports the outcome of a voice command back to the voice assistant
    public static void respondResult(int result) {
        LogUtils.d(TAG, "---voice respond result---action:" + result);
        Gson gson = null;
        String message = null;
        try {
            gson = new Gson();
            // The reply is built from the last command the app stored. Gson returns null for null
            // input, so with no stored command this logs and returns without sending anything.
            SystemIntentCommand systemIntentCommand = gson.fromJson(NotesApplication.voiceCommand, SystemIntentCommand.class);
            if (systemIntentCommand == null) {
                LogUtils.e(TAG, "systemIntentCommand is null,return");
                return;
            }
            // The command's own payload map is sent back as the event payload. For some codes,
            // keys are added to that same map first.
            Map<String, String> payload = systemIntentCommand.getPayload();
            // Codes 1001, 1002, 1003, 1005, 1007, 1009, 1011 and 1013 send "success". Codes 1004,
            // 1006, 1008, 1010, 1012 and 1014 send "failure" with notes_result set to the code as
            // a string. Code 1003 also sets notes_result but reports success. Code 1002 adds
            // supplementary_content "1" instead. Any other code sends nothing. Example:
            // respondResult(1012) puts notes_result "1012" into the payload, serialises a failure
            // event and passes it to onEvent.
            switch (result) {
                case 1001:
                    SystemAppResponseEvent systemAppResponseEvent = new SystemAppResponseEvent("success", null, payload, "", "", "com.vivo.notes");
                    message = gson.toJson(systemAppResponseEvent, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(message);
                    break;
                case 1002:
                    payload.put("supplementary_content", "1");
                    systemAppResponseEvent = new SystemAppResponseEvent("success", null, payload, "", "", "com.vivo.notes");
                    message = gson.toJson(systemAppResponseEvent, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(message);
                    break;
                case 1003:
                    payload.put("notes_result", Integer.toString(1003));
                    systemAppResponseEvent = new SystemAppResponseEvent("success", null, payload, "", "", "com.vivo.notes");
                    message = gson.toJson(systemAppResponseEvent, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(message);
                    break;
                case 1004:
                    payload.put("notes_result", Integer.toString(1004));
                    systemAppResponseEvent = new SystemAppResponseEvent("failure", null, payload, "", "", "com.vivo.notes");
                    message = gson.toJson(systemAppResponseEvent, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(message);
                    break;
                case 1005:
                    systemAppResponseEvent = new SystemAppResponseEvent("success", null, payload, "", "", "com.vivo.notes");
                    message = gson.toJson(systemAppResponseEvent, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(message);
                    break;
                case 1006:
                    payload.put("notes_result", Integer.toString(1006));
                    systemAppResponseEvent = new SystemAppResponseEvent("failure", null, payload, "", "", "com.vivo.notes");
                    message = gson.toJson(systemAppResponseEvent, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(message);
                    break;
                case 1007:
                    systemAppResponseEvent = new SystemAppResponseEvent("success", null, payload, "", "", "com.vivo.notes");
                    message = gson.toJson(systemAppResponseEvent, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(message);
                    break;
                case 1008:
                    payload.put("notes_result", Integer.toString(1008));
                    systemAppResponseEvent = new SystemAppResponseEvent("failure", null, payload, "", "", "com.vivo.notes");
                    message = gson.toJson(systemAppResponseEvent, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(message);
                    break;
                case 1009:
                    systemAppResponseEvent = new SystemAppResponseEvent("success", null, payload, "", "", "com.vivo.notes");
                    message = gson.toJson(systemAppResponseEvent, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(message);
                    break;
                case 1010:
                    payload.put("notes_result", Integer.toString(1010));
                    systemAppResponseEvent = new SystemAppResponseEvent("failure", null, payload, "", "", "com.vivo.notes");
                    message = gson.toJson(systemAppResponseEvent, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(message);
                    break;
                case 1011:
                    systemAppResponseEvent = new SystemAppResponseEvent("success", null, payload, "", "", "com.vivo.notes");
                    message = gson.toJson(systemAppResponseEvent, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(message);
                    break;
                case 1012:
                    payload.put("notes_result", Integer.toString(1012));
                    systemAppResponseEvent = new SystemAppResponseEvent("failure", null, payload, "", "", "com.vivo.notes");
                    message = gson.toJson(systemAppResponseEvent, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(message);
                    break;
                case 1013:
                    systemAppResponseEvent = new SystemAppResponseEvent("success", null, payload, "", "", "com.vivo.notes");
                    message = gson.toJson(systemAppResponseEvent, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(message);
                    break;
                case 1014:
                    payload.put("notes_result", Integer.toString(1014));
                    systemAppResponseEvent = new SystemAppResponseEvent("failure", null, payload, "", "", "com.vivo.notes");
                    message = gson.toJson(systemAppResponseEvent, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(message);
                    break;
            }
        } catch (Exception exception) {
            LogUtils.d(TAG, "---respondResult FAILED!!---" + exception);
            exception.printStackTrace();
        }
    }

    /**
     * Follows the same state checks as cancelNote, but reports failure 1008 when they fail.
     */
    public static void saveNote(Context context) {
        if (inEditMode && NotesStaticUtils.isActivityTop(context, "EditNote", "EditWidget")) {
            Intent saveNoteIntent = new Intent();
            saveNoteIntent.setAction("com.vivo.notes.voice_save_note");
            saveNoteIntent.setPackage("com.vivo.notes");
            context.getApplicationContext().sendBroadcast(saveNoteIntent);
        } else {
            VoiceUtils.respondResult(1008);
        }
    }

    public static void searchNote(Context context, String key) {
        // "".endsWith(key) is true only when key is itself empty. So this returns, with no reply,
        // only for a null or empty key.
        if (key == null || "".endsWith(key)) {
            return;
        }
        VoiceUtils.searchContent = key;
        Context suppContext = context.getApplicationContext();
        // The search starts the Notes list activity with the key as an extra. CLEAR_TASK replaces
        // whatever task the app had, so any open editor is closed.
        Intent searchIntent = new Intent(suppContext, Notes.class);
        searchIntent.putExtra("voice_search_content", key);
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        suppContext.startActivity(searchIntent);
    }

    /**
     * Sharing is allowed only outside edit mode, with an edit screen still on top. Every other
     * combination reports failure 1010.
     */
    public static void shareNote(Context context, String action, String target) {
        LogUtils.d(TAG, "---voice shareNote---isInEditMode=" + inEditMode);
        if (inEditMode || !NotesStaticUtils.isActivityTop(context, "EditNote", "EditWidget")) {
            VoiceUtils.respondResult(1010);
        } else {
            Intent noteShareIntent = new Intent();
            noteShareIntent.setAction("com.vivo.notes.voice_share_note");
            noteShareIntent.setPackage("com.vivo.notes");
            // The action argument is sent under voice_share_target, with "no_target" standing in
            // for a null or empty action. The target argument is sent unchanged under
            // voice_share_direction, even when it is null.
            if (action != null && !"".equals(action)) {
                noteShareIntent.putExtra("voice_share_target", action);
            } else {
                noteShareIntent.putExtra("voice_share_target", "no_target");
            }
            noteShareIntent.putExtra("voice_share_direction", target);
            context.getApplicationContext().sendBroadcast(noteShareIntent);
        }
    }
}
