/*
 * Holds app-wide state for the notes app: it counts and tracks activities through lifecycle
 * callbacks, listens to several system settings and caches their values, and turns voice-assistant
 * JSON commands into note actions. The lifecycle tracker registered in onCreate keeps a stack of
 * live activities and keeps one tracked instance per whitelisted class. It also times foreground
 * sessions and the bill screen for stats reports. Settings changes reach the shared content
 * observer, which refreshes static flags in NotesStaticUtils or cached fields here. Voice commands
 * are parsed into the voice fields, then either dispatched at once or posted to the command
 * handler, which clears those fields after it runs.
 */
package com.vivo.notes;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.vivo.aivoice.sdk.AiInterfaceModel;
import com.vivo.aivoice.sdk.CommandListener;
import com.vivo.provider.VivoSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import folder.selector.FolderSelectorHandler;
import preload.ViewPreloader;
import startup.StartupInitializer;
import app.distribution.StatsReporter;
import app.util.ActivityTracker;
import app.util.AppInfoCache;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.ThreadPoolUtils;
import app.util.TraceLogger;
import app.util.VersionPrefs;
import app.util.VoiceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotesApplication extends Application implements CommandListener {
    private static final String TAG = "NotesApplication";
    private static final int REQUEST_CREATE_NOTE = 2001;
    private static final int REQUEST_SEARCH_NOTE = 2002;
    /**
     * Written on a pool thread by updateTimeFormat and read from any thread, so it is volatile; it
     * stays true until the first background read finishes.
     */
    private static volatile boolean is24Hour = true;
    private Context appContext;
    private Handler commandHandler;
    private ContentObserver settingsObserver;
    private boolean settingsObserverRegistered = false;
    /**
     * Counts created-but-not-destroyed activities, unlike startedCount, which counts
     * started-but-not-stopped ones.
     */
    private int activityCount;
    /**
     * Maps a whitelisted activity's simple class name to its newest instance, so each such class
     * has at most one tracked instance.
     */
    private Map<String, Activity> activityByName;
    private final List<Activity> activityStack;
    /**
     * Cached raw setting value, filled lazily by getUseThaiCalendarSettingsValue and refreshed by
     * the observer once it is registered for the Thai calendar URI.
     */
    private String useThaiCalendar;
    private boolean thaiObserverRegistered = false;
    private static boolean editNoteActive;
    private static boolean editWidgetActive;
    private static int displayScreen;
    private String voiceAlarm;
    private String voiceChannel;
    private String voiceContent;
    private String voiceKeyword;
    private String voiceShareTo;
    public static String voiceCommand;
    /**
     * Set in onCreate, so getInstance returns null before that.
     */
    private static NotesApplication instance;
    private static final Uri nightModeUri;
    private static final Uri fontScaleUri;
    private static final Uri thaiCalendarUri;
    private static final Uri secretPasswordUri;
    private static final Uri uxImproveUri;
    private static final Uri timeFormatUri;
    private static boolean floating;
    /**
     * Static session counters: startedCount going from 0 to 1 opens a foreground session and going
     * back to 0 reports it; billStartTime uses 0 to mean idle.
     */
    private static int startedCount;
    private static long sessionStartTime;
    private static long billStartTime;
    /**
     * Simple class names whose activities are deduplicated through activityByName.
     */
    private static Set<String> whiteList;


    static {
        nightModeUri = Settings.System.getUriFor("vivo_nightmode_used");
        fontScaleUri = Settings.System.getUriFor("font_scale");
        thaiCalendarUri = Settings.System.getUriFor(VivoSettings.System.USE_THAI_CALENDAR);
        secretPasswordUri = Settings.Secure.getUriFor("secret_password_type");
        uxImproveUri = Settings.System.getUriFor("user_experience_improve_plan");
        timeFormatUri = Settings.System.getUriFor("time_12_24");
        whiteList = new HashSet<>();
        whiteList.add(Notes.class.getSimpleName());
        whiteList.add(EditNote.class.getSimpleName());
        whiteList.add(EditWidget.class.getSimpleName());
    }
    public NotesApplication() {
        // The no-argument Handler binds to the looper of the thread that constructs the
        // application, so messages and observer callbacks run there.
        commandHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case REQUEST_CREATE_NOTE:
                        // Uses the content and alarm saved by handleCommand; the -1L and the
                        // "com.vivo.aivoice" source are passed as they are.
                        VoiceUtils.createNote(appContext, null, voiceContent,
                                voiceAlarm, -1L, null, "com.vivo.aivoice");
                        break;
                    case REQUEST_SEARCH_NOTE:
                        VoiceUtils.searchNote(appContext, voiceKeyword);
                        break;
                }
                // Runs after every message, including an unknown what value, so voice fields never
                // carry over into the next command.
                clearVoiceState();
            }
        };
        voiceAlarm = null;
        voiceContent = null;
        voiceKeyword = null;
        voiceChannel = null;
        voiceShareTo = null;
        // One observer serves all watched URIs and is bound to commandHandler, so onChange runs on
        // the handler's thread; it tells the settings apart by comparing the changed URI with each
        // static URI.
        settingsObserver = new ContentObserver(this.commandHandler) {
            public void onChange(boolean selfChange, Uri uri) {
                if (uri != null) {
                    // A night-mode change is only logged; no state is refreshed.
                    if (uri.compareTo(nightModeUri) == 0) {
                        LogUtils.debug(TAG, "mSettingsContentObserver <onChange> initNightMode");
                    } else if (uri.compareTo(fontScaleUri) == 0) {
                        LogUtils.debug(TAG, "mSettingsContentObserver <onChange> initFontScaleBig");
                        NotesStaticUtils.initFontScaleBig();
                    } else if (uri.compareTo(thaiCalendarUri) == 0) {
                        LogUtils.debug(TAG, "mSettingsContentObserver <onChange> init mUseThaiCalendarSettingsValue");
                        useThaiCalendar = Settings.System.getString(appContext.getContentResolver(), VivoSettings.System.USE_THAI_CALENDAR);
                    } else if (uri.compareTo(timeFormatUri) == 0) {
                        LogUtils.debug(TAG, "mSettingsContentObserver <onChange> init12or24HourFormat");
                        updateTimeFormat();
                    } else if (uri.compareTo(secretPasswordUri) == 0) {
                        LogUtils.debug(TAG, "mSettingsContentObserver <onChange> initIsSecretPasswordOpen");
                        NotesStaticUtils.initSecretPasswordOpen();
                    } else if (uri.compareTo(uxImproveUri) == 0) {
                        LogUtils.debug(TAG, "mSettingsContentObserver <onChange> initUserExperienceImprovePlan");
                        NotesStaticUtils.initUeipOpen();
                        // The stats reporter is started only when the plan has just turned on and
                        // the reporter is not already enabled, so repeated changes do not init it
                        // twice.
                        if (NotesStaticUtils.sIsUserExperiencePlanOpen && !StatsReporter.getEnabled()) {
                            LogUtils.debug(TAG, "mSettingsContentObserver <onChange> UEIP open, need init vcd.");
                            StatsReporter.init(appContext);

                        }
                    }
                }
            }
        };
        activityCount = 0;
        activityByName = new HashMap<>();
        activityStack = new ArrayList<>();
    }

    public static int getDisplayScreen() {
        return displayScreen;
    }

    public static boolean isFloating() {
        return floating;
    }

    public static NotesApplication getInstance() {
        return instance;
    }

    public static boolean is24HourFormat() {
        return is24Hour;
    }

    /**
     * Keeps the activity stack, the per-class instance map and the session timers in step with the
     * activity lifecycle.
     */
    private class ActivityLifecycleTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity newActivity, Bundle savedInstanceState) {
            activityStack.add(newActivity);
            activityCount += 1;
            // Guarded by settingsObserverRegistered, so only the first activity creation reads the
            // settings and registers the observer.
            initSystemSettings();

            String newName = newActivity.getClass().getSimpleName();
            LogUtils.debug(TAG, "<onActivityCreated> " + newName + ", currentActivity:" + newActivity.hashCode());
            if (isInWhiteList(newName)) {
                Activity oldActivity = activityByName.get(newName);
                // A newer instance of a whitelisted class replaces the mapped one and the older
                // one is finished; re-creating with the same instance changes nothing.
                if (oldActivity != newActivity) {
                    activityByName.put(newName, newActivity);
                    if (oldActivity != null) {
                        oldActivity.finish();
                    }
                    onActivityChanged("onActivityCreated");
                }
            }
            // While the agreement is not accepted, each activity creation clears this version flag
            // again.
            if (!NotesUtils.isAgreementAccepted(appContext)) {
                VersionPrefs.setBeforeVersion30133User(appContext, false);
            }
        }

        @Override
        public void onActivityDestroyed(Activity destroyedActivity) {
            activityStack.remove(destroyedActivity);
            activityCount -= 1;

            String destroyedName = destroyedActivity.getClass().getSimpleName();
            LogUtils.debug(TAG, "<onActivityDestroyed> " + destroyedName + ", currentActivity:" + destroyedActivity.hashCode());

            if (isInWhiteList(destroyedName)) {
                Activity oldActivity = activityByName.get(destroyedName);
                // Removes the mapping only if it still points at this instance; an older instance
                // finished in onActivityCreated has already been replaced, so its destruction
                // leaves the newer entry in place.
                if (destroyedActivity == oldActivity) {
                    activityByName.remove(destroyedName);
                }
                onActivityChanged("onActivityDestroyed");
            }
            // Once the last activity is destroyed, the folder selector singleton is released.
            if (activityCount == 0) {
                FolderSelectorHandler.getInstance().release();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the first started activity of a session stamps the start time; later starts
            // just raise the counter.
            if (startedCount == 0) {
                sessionStartTime = SystemClock.elapsedRealtime();
            }
            // A value of zero means the bill timer is idle. It is set when BillDetailsActivity
            // starts and is reset only when BillDetailsActivity stops. For example, a
            // start at 1000 ms and a stop at 6000 ms report a duration of "5000".
            if (billStartTime == 0 && "BillDetailsActivity".equals(activity.getLocalClassName())) {
                billStartTime = SystemClock.elapsedRealtime();
            }
            startedCount += 1;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            String className = activity.getLocalClassName();
            Intent intent = activity.getIntent();
            LogUtils.debug(TAG, "ForegroundTimeCount : activityName=" + className);

            if ("BillDetailsActivity".equals(className)) {
                String comeForm = intent.getStringExtra("come_from");
                LogUtils.debug(TAG, "ForegroundTimeCount : comeform=" + comeForm);
                Map<String, String> params = new HashMap<>();
                // A null or any other come_from value counts as channel "2"; only the two hiboard
                // values give "1".
                if (!"hiboard".equals(comeForm) && !"com.vivo.hiboard".equals(comeForm)) {
                    params.put("channel", "2");
                } else {
                    params.put("channel", "1");
                }
                params.put("duration", Long.toString(SystemClock.elapsedRealtime() - billStartTime));
                StatsReporter.reportCounted(appContext, "017|002|28|040", StatsReporter.MODE_DAILY, params, null, Boolean.FALSE);
                billStartTime = 0;
            }
            startedCount -= 1;
            // When the last started activity stops, the whole session is reported; for example a
            // start at 10000 ms and a final stop at 70000 ms reports a duration of "60000".
            if (startedCount == 0) {
                long sessionEndTime = SystemClock.elapsedRealtime();
                long totalRunningTime = sessionEndTime - sessionStartTime;
                Map<String, String> params = new HashMap<>();
                params.put("duration", Long.toString(totalRunningTime));
                StatsReporter.reportWeekly(appContext, "00002|040", Long.toString(System.currentTimeMillis()), "0", params);
                sessionStartTime = 0;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }


    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Voice-assistant entry point: stores the raw command, copies the intent and payload fields
     * into the voice fields, then dispatches on the intent string.
     */
    public void handleCommand(String command) {
        String jObjValue = null;
        LogUtils.debug(TAG, "---voice command=" + command);
        voiceCommand = command;

        try {
            JSONObject jObj = new JSONObject(command);

            // optString is used for the intent, so a present but non-string value still gives a
            // string.
            if (jObj.has("intent")) {
                jObjValue = jObj.optString("intent");
                LogUtils.debug(TAG, "---voice intent=" + jObjValue);
            }
            if (jObj.has("payload")) {
                JSONObject payload = jObj.getJSONObject("payload");
                if (payload.has("alarm")) {
                    voiceAlarm = payload.getString("alarm");
                    LogUtils.debug(TAG, "---voice alarm=" + voiceAlarm);
                }
                if (payload.has("content")) {
                    voiceContent = payload.getString("content");
                    LogUtils.debug(TAG, "---voice content=");
                }
                if (payload.has("keyword")) {
                    voiceKeyword = payload.getString("keyword");
                    LogUtils.debug(TAG, "---voice keyword=" + voiceKeyword);
                }
                if (payload.has("channel")) {
                    voiceChannel = payload.getString("channel");
                    // share_to is read with getString whenever channel exists, so a payload with
                    // channel but no share_to throws here; the intent read earlier is still
                    // dispatched afterwards.
                    voiceShareTo = payload.getString("share_to");
                    LogUtils.debug(TAG, "---voice share target=" + voiceChannel + " | direction=" + voiceShareTo);
                }
            }
        } catch (JSONException e) {
            LogUtils.debug(TAG, "---handleCommand FAILED!!---" + e);
            e.printStackTrace();
            AppInfoCache.ensureInitializedLegacy("10065_7", 2, 1, "com.vivo.aivoice", 1, "Voice Json Exception.");
        }
        // A parse failure before the intent is read leaves jObjValue null, so that path reports
        // twice, once for the JSON error and once for the empty intent, then returns.
        if (TextUtils.isEmpty(jObjValue)) {
            AppInfoCache.ensureInitializedLegacy("10065_7", 2, 1, "com.vivo.aivoice", 1, "Voice intent is Empty.");
            return;
        }
        switch (jObjValue) {
            case "notes.save_note":
                VoiceUtils.saveNote(appContext);
                return;
            case "notes.share_note":
                VoiceUtils.shareNote(appContext, voiceChannel, voiceShareTo);
                return;
            case "notes.create_note":
                // Create and search run later through commandHandler, which clears the voice
                // fields after them; the other intents run at once and leave the fields set until
                // the next handler message.
                commandHandler.sendEmptyMessageDelayed(REQUEST_CREATE_NOTE, 100);
                return;
            case "notes.cancel_save_note":
                VoiceUtils.cancelNote(appContext);
                return;
            case "notes.search_note":
                // The close-edit request is sent first and the search is posted 200 ms after it.
                NotesStaticUtils.sendCloseEditNotes(appContext);
                commandHandler.sendEmptyMessageDelayed(REQUEST_SEARCH_NOTE, 200);
                return;
            case "notes.add_alarm":
                VoiceUtils.addVoiceAlarm(appContext, voiceAlarm);
                return;
            // Unknown intents are ignored, and the voice fields keep whatever the payload set.
            default:
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads the dynamic color switch on every configuration change so the static flag
        // follows the current setting.
        NotesStaticUtils.sIsApi33Allowed = DynamicColorUtils.isMaterialYouEnabled(this);
        LogUtils.info(TAG, "onConfigurationChanged: mySwitch = " + NotesStaticUtils.sIsApi33Allowed);
    }

    public void onCreate() {
        super.onCreate();
        LogUtils.debug(TAG, "---onCreate---");
        NotesStaticUtils.resetTimer();
        // Callbacks are registered before appContext is set; activities only start after
        // Application.onCreate returns, so they see the assigned context.
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        DynamicColorUtils.applyDynamicColors(this);
        // appContext must be set before updateTimeFormat, initAllowNetwork and StatsReporter.init,
        // which all read it.
        appContext = getApplicationContext();
        instance = this;
        updateTimeFormat();
        NotesStaticUtils.sIsApi33Allowed = DynamicColorUtils.isMaterialYouEnabled(this);
        LogUtils.info(TAG, "onCreate: mySwitch = " + NotesStaticUtils.sIsApi33Allowed);
        ViewPreloader.preloadViews();
        AiInterfaceModel.setmCommandListener(this);
        NotesStaticUtils.initUeipOpen();
        initAllowNetwork();
        StatsReporter.init(appContext);
        StartupInitializer.init();
        AppInfoCache.initPackageName();
        NotesStaticUtils.logTimeSpent(TAG,"onCreate");
        ActivityTracker.registerLifecycle(this);
    }

    private void updateTimeFormat() {
        // The format is read on a pool thread, so callers of is24HourFormat can see the old value
        // for a short time after a change.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                is24Hour = DateFormat.is24HourFormat(appContext);
            }
        });
    }

    private void onActivityChanged(String reason) {
    }

    public String getAppStatus(String name) {
        return name;
    }

    /**
     * Turns the feature flag off when the app lacks internet permission or the check throws; with
     * permission it leaves the flag as it was.
     */
    private void initAllowNetwork() {
        try {
            if (!NotesUtils.hasInternetPermission(appContext)) {
                NotesStaticUtils.sIsFeatureXEnabled = false;
                LogUtils.debug(TAG, "--initAllowNetWork-- not allow net!  = " + NotesStaticUtils.sIsFeatureXEnabled);
            } else {
                LogUtils.debug(TAG, "--initAllowNetWork-- allow net! = " + NotesStaticUtils.sIsFeatureXEnabled);
            }
        } catch (OutOfMemoryError e) {
            LogUtils.error(TAG, e.getMessage());
            // The OOM report is wrapped in its own try, so a failure while reporting is only
            // logged and the trace event is still written.
            try {
                Map<String, String> params = new HashMap<>();
                params.put("errortype", "8");
                StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(),
                        "00006|040", Long.toString(System.currentTimeMillis()), "0", params);
            } catch (Exception ex) {
                LogUtils.error(TAG, ex.getMessage());
            }
            TraceLogger.logEvent(e.getMessage(), "OutOfMemoryError");
        } catch (Exception e) {
            LogUtils.debug(TAG, "--initAllowNetWork-- FATAL return!");
            NotesStaticUtils.sIsFeatureXEnabled = false;
        }
    }

    private void initSystemSettings() {
        if (!settingsObserverRegistered) {
            LogUtils.debug(TAG, "<initSystemSettings>");
            NotesStaticUtils.initFontScaleBig();
            NotesStaticUtils.initSecretPasswordOpen();
            ContentResolver contentResolver = getContentResolver();
            contentResolver.registerContentObserver(nightModeUri, false, this.settingsObserver);
            contentResolver.registerContentObserver(fontScaleUri, false, this.settingsObserver);
            contentResolver.registerContentObserver(secretPasswordUri, false, this.settingsObserver);
            contentResolver.registerContentObserver(uxImproveUri, false, this.settingsObserver);
            // Only the time-format URI is watched with descendants included; the others match
            // their exact URI.
            contentResolver.registerContentObserver(timeFormatUri, true, this.settingsObserver);
            settingsObserverRegistered = true;
        }
    }

    /**
     * True when either the note editor or the widget editor has marked itself active.
     */
    public static boolean isEditing() {
        if (!editNoteActive && !editWidgetActive) {
            return false;
        }
        return true;
    }

    private boolean isInWhiteList(String name) {
        boolean isInWhiteListFlag = whiteList.contains(name);
        LogUtils.debug(TAG, "<isInWhiteList> key:" + name + ", isInWhiteList:" + isInWhiteListFlag);
        return isInWhiteListFlag;
    }

    private void clearVoiceState() {
        voiceContent = null;
        voiceAlarm = null;
        voiceKeyword = null;
        voiceChannel = null;
        voiceShareTo = null;
    }

    public static void setDisplayScreen(int screen) {
        LogUtils.debug(TAG, "---setDisplayScreen---" + screen);
        displayScreen = screen;
    }

    public static void setEditNoteActive(boolean active) {
        editNoteActive = active;
    }

    public static void setEditWidgetActive(boolean active) {
        editWidgetActive = active;
    }

    public static void setFloating(boolean enabled) {
        LogUtils.debug(TAG, "---setFloatingFlag---" + enabled);
        floating = enabled;
    }

    /**
     * The note editor wins when both flags are set; the result is null if the active class has no
     * tracked instance.
     */
    public Activity getCurrentEditActivity() {
        if (editNoteActive) {
            return activityByName.get(EditNote.class.getSimpleName());
        }
        if (editWidgetActive) {
            return activityByName.get(EditWidget.class.getSimpleName());
        }
        return null;
    }

    /**
     * Returns the live list itself, which the lifecycle callbacks keep changing.
     */
    public List<Activity> getActivityStack() {
        return activityStack;
    }

    public String getUseThaiCalendarSettingsValue() {
        // The first call reads the setting and registers the observer; if either throws, the flag
        // stays false so the next call tries again and returns the last cached value.
        if (!thaiObserverRegistered) {
            try {
                useThaiCalendar = Settings.System.getString(appContext.getContentResolver(), VivoSettings.System.USE_THAI_CALENDAR);
                appContext.getContentResolver().registerContentObserver(thaiCalendarUri, false, settingsObserver);
                thaiObserverRegistered = true;
            } catch (Exception e) {
                LogUtils.error(TAG, "<getUseThaiCalendarSettingsValue> exception, " + e.toString());
                thaiObserverRegistered = false;
            }
        }
        return useThaiCalendar;
    }
}
