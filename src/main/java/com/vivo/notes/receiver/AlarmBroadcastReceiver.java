/*
 * Routes incoming broadcasts by action string. Due-alarm broadcasts turn reminder notes from the
 * notes content provider into per-note header notifications, or into one generic notification
 * while the user is still locked. Time, date and boot broadcasts re-arm exact RTC wakeup alarms,
 * locale changes rewrite the built-in default notes and rename notification channels, and
 * insert/create broadcasts add new notes. onReceive calls goAsync first and keeps the
 * PendingResult in a field. Branches that hand work to ThreadPoolUtils return early and let the
 * background task call finishAsyncResult; the others fall through to one shared finishAsyncResult
 * at the end. setAlarm, setAlarmForFBE and scheduleAlarm share an incrementing request code in the
 * "notes_alarm_id" preference, so each new alarm gets its own PendingIntent.
 */
package com.vivo.notes.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UserManager;
import android.os.Vibrator;
import android.text.TextUtils;

import app.editor.EditAction;
import app.editor.NoteInfo;
import app.model.AlarmInfo;
import app.recorder.RecordPlaybackManager;
import app.util.AllowUtils;
import app.util.AppInfoCache;
import app.util.IntentExtras;
import app.util.LaunchFromUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.NotificationManagerUtil;
import app.util.ReportUtils;
import app.util.ThreadPoolUtils;
import app.util.VoiceUtils;

import com.vivo.notes.DismissAlarmsService;
import com.vivo.notes.EditWidget;
import com.vivo.notes.Notes;
import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;
import com.vivo.notes.broadcast.NotesBroadcaster;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.utils.CalendarManager;
import app.util2.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Instance fields such as appContext and pendingResult are assigned in onReceive and read by every
 * helper below, so a helper called before onReceive runs would see them as null.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {
    /**
     * Evaluated once when the class is loaded, from the ROM check in NotesStaticUtils, and never
     * recomputed afterwards.
     */
    private static final int AUDIO_STREAM_TYPE = NotesStaticUtils.isOverseasRom()
            ? RingtoneManager.TYPE_NOTIFICATION
            : AudioManager.STREAM_MUSIC;

    private static final String TAG = "AlarmBroadcastReceiver";

    /**
     * Application context captured at the top of onReceive; all content-provider, preference and
     * system-service calls in the helpers go through it.
     */
    private Context appContext;

    private Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    private MediaPlayer mediaPlayer = null;

    /**
     * Static, so it is shared by every receiver instance in the process; it is filled lazily by
     * updateNotificationChannels and showAlarmNotificationForFBE. showNotification posts nothing
     * while it is null, and the boot branch only cancels the locked-state notification when it has
     * already been set.
     */
    private static NotificationManager notificationManager = null;
    private static final String[] channelIds = { Integer.toString(1) };
    private AudioManager audioManager;
    Ringtone ringtone;
    private boolean isPlaying = false;

    /**
     * In the Android vibration pattern format: wait 0 ms, vibrate 250 ms, pause 250 ms, vibrate
     * 250 ms. createAlarmChannel passes it to the alarm channel.
     */
    private static final long[] vibratePattern = { 0, 250, 250, 250 };
    private Vibrator vibrator = null;
    private List<Map<String, String>> noteRows = new ArrayList<Map<String, String>>();
    private NoteInfo tagHelper = null;

    /**
     * Result of goAsync for the broadcast being handled. finishAsyncResult finishes it and then
     * clears the field, so a second finish call for the same broadcast does nothing.
     */
    private PendingResult pendingResult = null;

    private boolean isHandlingAlarm = false;
    /**
     * Starts at -1, meaning no note is selected.
     */
    private int currentNoteId = -1;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the receiver; updateAllDefaultNotes posts its finishAsyncResult through it, so
     * that call runs on that thread and not on the pool thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            LogUtils.d(TAG, "handleMessage");
            // Any message stops the ringtone and releases audio focus, but only when both objects
            // exist; isPlaying is cleared either way.
            if ((audioManager != null) && (ringtone != null)) {
                audioManager.abandonAudioFocus(null);
                LogUtils.d(TAG, "set abandonAudioFocus null");
                ringtone.stop();
            }
            isPlaying = false;
        }
    };

    /**
     * After a locale change, renames the two existing channels (record and alarm) to the newly
     * localized strings. It looks each channel up by id through reflection and re-registers it
     * with createNotificationChannel, which updates the name of a channel that already exists. A
     * channel that was never created comes back null and is skipped, not created. Below API 26
     * nothing happens, and any reflection error is logged and swallowed.
     */
    private void updateNotificationChannels() {
        if (NotesStaticUtils.isApi26OrLater()) {
            try {
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                }
                Class<?> notificationManagerClazz = Class.forName("android.app.NotificationManager");
                Class<?> notificationChannelClazz = Class.forName("android.app.NotificationChannel");
                Method getNotificationChannelMethod = notificationManagerClazz.getDeclaredMethod("getNotificationChannel", String.class);
                getNotificationChannelMethod.setAccessible(true);
                Method setNameMethod = notificationChannelClazz.getDeclaredMethod("setName", CharSequence.class);
                setNameMethod.setAccessible(true);
                Method createNotificationChannelMethod = notificationManagerClazz.getDeclaredMethod("createNotificationChannel", notificationChannelClazz);
                createNotificationChannelMethod.setAccessible(true);
                Object recordChannel = getNotificationChannelMethod.invoke(notificationManager, "com.vivo.notes.Record");
                Object alarmChannel = getNotificationChannelMethod.invoke(notificationManager, "com.vivo.notes.alarm");
                if (recordChannel != null) {
                    setNameMethod.invoke(recordChannel, appContext.getString(R.string.voice_record));
                    createNotificationChannelMethod.invoke(notificationManager, recordChannel);
                }
                if (alarmChannel != null) {
                    setNameMethod.invoke(alarmChannel, appContext.getString(R.string.alarm_setting));
                    createNotificationChannelMethod.invoke(notificationManager, alarmChannel);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "---update Channels Exception---" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Attaches a content intent that opens Notes in a fresh task, passes the built notification
     * through decorateNotification and posts it under notifyId. The request code equals notifyId
     * and FLAG_UPDATE_CURRENT is set, so re-posting the same id replaces the earlier intent's
     * extras rather than adding a second PendingIntent. A null builder or a still-null static
     * notificationManager means nothing is shown, and exceptions are only printed.
     */
    private void showNotification(Notification.Builder builder, int notifyId) {
        try {
            Intent notificationIntent = new Intent(appContext, Notes.class);
            notificationIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            if (builder != null) {
                builder.setContentIntent(NotesStaticUtils.getPendingIntent(1, appContext, notifyId, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

                if (notificationManager != null) {
                    notificationManager.notify(notifyId, decorateNotification(builder.build()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one header notification for each reminder note that is due: alarmtime at or before
     * now, state=1, dirty<2 and has_passwd<2, in the app's note sort order. Each notification
     * carries an edit intent and two dismiss intents keyed by the note id. The cursor is closed in
     * finally even if building a notification throws.
     */
    private void showAlarmNotification() {
        LogUtils.d(TAG, "showAlarmNotification");
        Cursor pCursor = null;
        try {
            String[] projection = { "_id", "note_title", "new_content", "isEncrypted", "date", "curtimemillis",
                    "alarmtime", "alarm_old_time" };
            String selection = "alarmtime<=? AND state=1 AND dirty<2 AND has_passwd<2";

            pCursor = appContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, projection, selection,
                    new String[] { String.valueOf(System.currentTimeMillis()) }, NotesUtils.getNoteSortOrder());

            if (pCursor != null && 0 < pCursor.getCount()) {
                while (pCursor.moveToNext()) {
                    String title = pCursor.getString(pCursor.getColumnIndex("note_title"));
                    String context = pCursor.getString(pCursor.getColumnIndex("new_content"));
                    long noteId = pCursor.getLong(pCursor.getColumnIndex("_id"));
                    boolean isPrivacy = pCursor.getInt(pCursor.getColumnIndex("isEncrypted")) != 0;
                    long alarmTime = pCursor.getLong(pCursor.getColumnIndex("alarmtime"));
                    long oldTime = pCursor.getLong(pCursor.getColumnIndex("alarm_old_time"));
                    // A note with an empty title uses its body text for the notification text.
                    String content = TextUtils.isEmpty(title) ? context : title;
                    content = NotesStaticUtils.getNotePreviewText(appContext, content, true).toString();
                    // For an encrypted note with a non-empty body, the preview is cut to its first
                    // 6 characters plus an ellipsis, e.g. "Shopping list" becomes "Shoppi...";
                    // previews of 6 characters or fewer are left whole.
                    if (content.length() > 6 && isPrivacy && !NotesStaticUtils.isNoteContentEmpty(appContext, context)) {
                        content = content.substring(0, 6) + "...";
                    }
                    String dateStr = NotesStaticUtils.getNoteDateString(appContext,
                            pCursor.getString(pCursor.getColumnIndex("date")));
                    String timeStr = NotesStaticUtils.formatTimeString(appContext,
                            pCursor.getString(pCursor.getColumnIndex("curtimemillis")));
                    // Date and time-of-day are formatted separately from the stored "date" and
                    // "curtimemillis" columns and joined with a space.
                    String time = dateStr + " " + timeStr;
                    // Both dismiss PendingIntents use the note id as request code and target the
                    // same service; they stay distinct only because their actions differ, since
                    // the action is part of intent equality.
                    PendingIntent tomorrow = createDismissIntent(noteId, "com.vivo.notes.DismissAlarmsService.CLOSE",
                            alarmTime, oldTime);
                    PendingIntent nextDay = createDismissIntent(noteId, "com.vivo.notes.DismissAlarmsService.DELAY",
                            alarmTime, oldTime);
                    PendingIntent content2 = createEditIntent(noteId, isPrivacy);
                    // The note id narrowed to int is the notification id, so a later alarm for the
                    // same note replaces its notification instead of stacking a second one.
                    NotificationManagerUtil.getInstance().sendHeaderNotification((int) noteId, content, time, content2, tomorrow,
                            nextDay);
                }
            }
        } finally {
            if (pCursor != null) {
                pCursor.close();
            }
        }

    }

    /**
     * Path taken when isUserUnlocked reports false. Instead of reading notes, it posts one generic
     * reminder notification with the app name and a fixed text on the alarm channel. The manager
     * is fetched before createAlarmChannel because that method registers the channel through this
     * static field.
     */
    private void showAlarmNotificationForFBE() {
        LogUtils.d(TAG, "showAlarmNotificationForFBE");
        if (notificationManager == null) {
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Must come before showNotification so the channel named in createBuilder exists when the
        // notification is posted on API 26 and later.
        createAlarmChannel();
        Notification.Builder builder = createBuilder();

        if (builder != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("vivo.summaryIconRes", R.drawable.vivo_vcard_notification_mutipage_icon);
            builder.setAutoCancel(true).setContentTitle(NotesApplication.getInstance().getString(R.string.app_name))
                    .setExtras(bundle).setContentText(NotesApplication.getInstance().getString(R.string.password_alarm_reminder));
            // API 26 and later get a different small icon from older releases.
            if (NotesStaticUtils.isApi26OrLater()) {
                builder.setSmallIcon(R.drawable.vivo_vcard_notification_mutipage_content_icon);
            } else {
                builder.setSmallIcon(R.drawable.vivo_vcard_notification_mutipage_top_bar_icon);
            }

            // Fixed id 1000001; the BOOT_COMPLETED branch of onReceive cancels this same id once
            // the device has fully booted.
            showNotification(builder, 1000001);
        }
    }

    /**
     * Inserts a row holding this package name and the given position value into the settings
     * privacy provider; the returned Uri is ignored. updateEncryptedNotes calls it with 1 after
     * clearing the encryption flags.
     */
    private void tellSettings(Context context, int state) {
        ContentValues cValue = new ContentValues();
        cValue.put("packageName", context.getPackageName());
        cValue.put("position", state);
        Uri uri = Uri.parse("content://com.android.settings.privacy.decrypt");
        context.getContentResolver().insert(uri, cValue);
        LogUtils.d("PrivacyEncryption", "tellSettings insert:");
    }

    /**
     * Arms an exact RTC_WAKEUP alarm that sends the ALARM_NOTE action back to this package with
     * the trigger time as "alarmTime". The request code is the stored counter plus one, e.g. a
     * stored 41 gives 42 and 42 is written back. Each call therefore creates a new PendingIntent,
     * and earlier alarms stay armed instead of being replaced.
     */
    private void setAlarm(long rtcTime) {
        LogUtils.d(TAG, "set Alarm");
        AlarmManager alarmManager;
        alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.vivo.notes.ALARM_NOTE");
        intent.setPackage("com.vivo.notes");
        intent.putExtra("alarmTime", rtcTime);
        int id = NotesUtils.getIntPref(appContext, "notes_alarm_id") + 1;
        NotesUtils.putIntPref(appContext, "notes_alarm_id", id);
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, rtcTime,
                NotesStaticUtils.getPendingIntent(2, appContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * On a pool thread, rewrites every default note (is_default=1 and not deleted or locked) in
     * ascending id order. Each note's page number is its id minus the first id plus one: ids 5, 6,
     * 7 give pages 1, 2, 3, while ids 5 and 7 give pages 1 and 3. Exceptions are logged, and the
     * broadcast is finished in finally, so finishing happens whether or not the updates succeed.
     */
    private void updateAllDefaultNotes() {
        ThreadPoolUtils.execute(new Runnable() {
            public void run() {
                String selection = "is_default=1 AND dirty<2 AND has_passwd<2";
                Cursor cursor = null;
                try {
                    cursor = appContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                            new String[] { "_id" }, selection, null, "_id asc");
                    if (null != cursor && 0 < cursor.getCount()) {
                        int basicId = -1;
                        int noteId = -1;
                        while (cursor.moveToNext()) {
                            noteId = (int) cursor.getLong(cursor.getColumnIndex("_id"));
                            LogUtils.d(TAG, "----update default notes language---noteId=" + noteId);
                            if (basicId < 0) {
                                basicId = noteId;
                            }
                            updateDefaultNote(noteId, noteId - basicId + 1);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "LOCALE_CHANGED updateThread Exception=" + e);
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                    // onReceive returned early for the locale action, so this is the only
                    // finishAsyncResult for that broadcast; it is posted to the handler's looper
                    // thread.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishAsyncResult();
                            }
                        });
                    } else {
                        finishAsyncResult();
                    }
                }
            }

        });
    }

    /**
     * Overseas ROMs use the single-page layout in updateDefaultNoteForL; all other ROMs use the
     * three-page layout in updateDefaultNoteLegacy.
     */
    private void updateDefaultNote(int id, int page) {
        if (NotesStaticUtils.isOverseasRom())
            this.updateDefaultNoteForL(id, page);
        else
            this.updateDefaultNoteLegacy(id, page);
    }

    /**
     * Builds a localized title and rich content for page 1, 2 or 3 and writes them, with derived
     * search and preview columns, to the note with the given id. content starts as a fallback
     * string resource, so it is never null. Any page outside 1 to 3 still gets written, with that
     * fallback text and an empty title. dirty is set to 0 for every write.
     */
    private void updateDefaultNoteLegacy(final int id, final int page) {
        ContentValues values = new ContentValues();
        String title = "";
        String content = appContext.getString(2131755271);

        switch (page) {
        case 1:
            title = appContext.getString(2131755287);
            // The leading marker embeds an image part; buildNoTagContent and buildEncryptedPreview
            // strip such markers from the derived columns.
            content = "__END_OF_PART__IMG_00000000_00000003_gallery.png__END_OF_PART__" + "\n\n"
                    + appContext.getString(2131755855) + "\n"
                    + appContext.getString(2131755279) + "\n\n"
                    + appContext.getString(2131755262) + appContext.getString(2131755263) + "\n"
                    + appContext.getString(2131755248) + appContext.getString(2131755249) + "\n"
                    + appContext.getString(2131755250) + appContext.getString(2131755251) + "\n";

            // Each searched string was concatenated into content just above, so indexOf finds it,
            // and its range ends at the next newline. If two headings had the same text, both
            // ranges would point at the first occurrence.
            int price_start = content.indexOf(appContext.getString(2131755855));
            int price_end = content.indexOf("\n", price_start);

            int category_start = content.indexOf(appContext.getString(2131755262));
            int category_end = content.indexOf("\n", category_start);

            int sales_start = content.indexOf(appContext.getString(2131755248));
            int sales_end = content.indexOf("\n", sales_start);

            int detail_start = content.indexOf(appContext.getString(2131755250));
            int detail_end = content.indexOf("\n", detail_start);

            // Style string: a section name, then four numbers per range (start, end and two
            // further values), with sections separated by "/". For a heading at offsets 70 to 78
            // the BOLD section starts "BOLD,70,78,-1,-1," and the FONTSIZE section has
            // "70,78,2,-1,".
            String attrs = "BOLD,"
                    + price_start + "," + price_end +
                    ",-1,-1,"
                    + category_start + "," + category_end +
                    ",-1,-1,"
                    + sales_start + "," + sales_end +
                    ",-1,-1,"
                    + detail_start + "," + detail_end +
                    ",-1,-1"
                    + "/FONTSIZE,"
                    + price_start + "," + price_end +
                    ",2,-1,"
                    + category_start + "," + category_end +
                    ",2,-1,"
                    + sales_start + "," + sales_end +
                    ",2,-1,"
                    + detail_start + "," + detail_end +
                    ",2,-1,";

            // Logs each range next to the text it covers, so wrong offsets show up in the log.
            LogUtils.d(TAG, price_start + "-" + price_end + ": " + content.substring(price_start, price_end) + ", "
                    + category_start + "-" + category_end + ": " + content.substring(category_start, category_end) + ", "
                    + sales_start + "-" + sales_end + ": " + content.substring(sales_start, sales_end) + ", "
                    + detail_start + "-" + detail_end + ": " + content.substring(detail_start, detail_end));

            values.put("font_style_position", attrs);
            break;
        // Same scheme as page 1, with three headings.
        case 2:
            title = appContext.getString(2131755282);
            content = "__END_OF_PART__IMG_00000000_00000002_gallery.png__END_OF_PART__" + "\n\n"
                    + appContext.getString(2131755240) + appContext.getString(2131755241) + "\n"
                    + appContext.getString(2131755254) + appContext.getString(2131755255) + "\n"
                    + appContext.getString(2131755258) + appContext.getString(2131755259) + "\n";

            int game1_start = content.indexOf(appContext.getString(2131755240));
            int game1_end = content.indexOf("\n", game1_start);

            int game2_start = content.indexOf(appContext.getString(2131755254));
            int game2_end = content.indexOf("\n", game2_start);

            int game3_start = content.indexOf(appContext.getString(2131755258));
            int game3_end = content.indexOf("\n", game3_start);

            String gpAttrs = "BOLD,"
                    + game1_start + "," + game1_end +
                    ",-1,-1,"
                    + game2_start + "," + game2_end +
                    ",-1,-1,"
                    + game3_start + "," + game3_end +
                    ",-1,-1"
                    + "/FONTSIZE,"
                    + game1_start + "," + game1_end +
                    ",2,-1,"
                    + game2_start + "," + game2_end +
                    ",2,-1,"
                    + game3_start + "," + game3_end +
                    ",2,-1,";

            LogUtils.d(TAG, game1_start + "-" + game1_end + ": " + content.substring(game1_start, game1_end) + ", "
                    + game2_start + "-" + game2_end + ": " + content.substring(game2_start, game2_end) + ", "
                    + game3_start + "-" + game3_end + ": " + content.substring(game3_start, game3_end));

            values.put("font_style_position", gpAttrs);
            break;
        case 3:
            // Page 3 has two variants, chosen by AllowUtils.isScannerAllowed(); the allowed
            // variant has one extra resource line and a matching extra bold/font-size range.
            boolean isAllow = AllowUtils.isScannerAllowed();
            if (isAllow) {
                title = appContext.getString(2131755296);
                content = "__END_OF_PART__IMG_00000000_00000001_gallery.png__END_OF_PART__" + "\n\n"
                        + appContext.getString(2131755565) + "\n\n"
                        + appContext.getString(2131755228) + "\n"
                        + appContext.getString(2131755266) + "\n"
                        + appContext.getString(2131755273) + "\n"
                        + appContext.getString(2131755274) + "\n"
                        + appContext.getString(2131755236) + "\n";
                int vpst_start = content.indexOf(appContext.getString(2131755228));
                int vpst_end = content.indexOf("\n", vpst_start);

                int all_devices_start = content.indexOf(appContext.getString(2131755266));
                int all_devices_end = content.indexOf("\n", all_devices_start);

                int devices_start = content.indexOf(appContext.getString(2131755273));
                int devices_end = content.indexOf("\n", devices_start);

                int cardnum_start = content.indexOf(appContext.getString(2131755274));
                int cardnum_end = content.indexOf("\n", cardnum_start);

                int scan_start = content.indexOf(appContext.getString(2131755236));
                int scan_end = content.indexOf("\n", scan_start);

                String barattrs = "BOLD,"
                        + vpst_start + "," + vpst_end +
                        ",-1,-1,"
                        + all_devices_start + "," + all_devices_end +
                        ",-1,-1,"
                        + devices_start + "," + devices_end +
                        ",-1,-1,"
                        + cardnum_start + "," + cardnum_end +
                        ",-1,-1,"
                        + scan_start + "," + scan_end +
                        ",-1,-1"
                        + "/FONTSIZE,"
                        + vpst_start + "," + vpst_end +
                        ",2,-1,"
                        + all_devices_start + "," + all_devices_end +
                        ",2,-1,"
                        + devices_start + "," + devices_end +
                        ",2,-1,"
                        + cardnum_start + "," + cardnum_end +
                        ",2,-1,"
                        + scan_start + "," + scan_end +
                        ",2,-1,";

                LogUtils.d(TAG, vpst_start + "-" + vpst_end + ": " + content.substring(vpst_start, vpst_end) + ", "
                        + all_devices_start + "-" + all_devices_end + ": " + content.substring(all_devices_start, all_devices_end) + ", "
                        + devices_start + "-" + devices_end + ": " + content.substring(devices_start, devices_end) + ", "
                        + cardnum_start + "-" + cardnum_end + ": " + content.substring(cardnum_start, cardnum_end) + ", "
                        + scan_start + "-" + scan_end + ": " + content.substring(scan_start, scan_end));

                values.put("font_style_position", barattrs);
            } else {
                title = appContext.getString(2131755296);
                content = "__END_OF_PART__IMG_00000000_00000001_gallery.png__END_OF_PART__" + "\n\n"
                        + appContext.getString(2131755565) + "\n\n"
                        + appContext.getString(2131755228) + "\n"
                        + appContext.getString(2131755266) + "\n"
                        + appContext.getString(2131755273) + "\n"
                        + appContext.getString(2131755236) + "\n";
                int vpst_start = content.indexOf(appContext.getString(2131755228));
                int vpst_end = content.indexOf("\n", vpst_start);

                int all_devices_start = content.indexOf(appContext.getString(2131755266));
                int all_devices_end = content.indexOf("\n", all_devices_start);

                int devices_start = content.indexOf(appContext.getString(2131755273));
                int devices_end = content.indexOf("\n", devices_start);

                int scan_start = content.indexOf(appContext.getString(2131755236));
                int scan_end = content.indexOf("\n", scan_start);

                String barattrs = "BOLD,"
                        + vpst_start + "," + vpst_end +
                        ",-1,-1,"
                        + all_devices_start + "," + all_devices_end +
                        ",-1,-1,"
                        + devices_start + "," + devices_end +
                        ",-1,-1,"
                        + scan_start + "," + scan_end +
                        ",-1,-1,"
                        + "/FONTSIZE,"
                        + vpst_start + "," + vpst_end +
                        ",2,-1,"
                        + all_devices_start + "," + all_devices_end +
                        ",2,-1,"
                        + devices_start + "," + devices_end +
                        ",2,-1,"
                        + scan_start + "," + scan_end +
                        ",2,-1,";

                LogUtils.d(TAG, vpst_start + "-" + vpst_end + ": " + content.substring(vpst_start, vpst_end) + ", "
                        + all_devices_start + "-" + all_devices_end + ": " + content.substring(all_devices_start, all_devices_end) + ", "
                        + devices_start + "-" + devices_end + ": " + content.substring(devices_start, devices_end) + ", "
                        + scan_start + "-" + scan_end + ": " + content.substring(scan_start, scan_end));

                values.put("font_style_position", barattrs);
            }
            break;
        default:
            break;
        }

        // Always true, since content was initialized from a string resource.
        if (content != null) {
            LogUtils.d(TAG, "updateDefaultNotesLanguage id: " + id + ", title: " + title);
            // Addresses the single note row by appending the id to the notes content URI.
            Uri noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + id);
            // Titles are stored as a single line.
            title = title.replaceAll("\n", "");
            values.put("note_title", title);
            values.put("new_content", content);

            // content_no_tag receives the title plus the marker-free body, and
            // reachable_encrypted_content receives at most 15 characters derived from that same
            // text.
            String noTagString = buildNoTagContent(content, title);
            values.put("content_no_tag", noTagString);
            values.put("reachable_encrypted_content", buildEncryptedPreview(noTagString));
            values.put("dirty", 0);
            appContext.getContentResolver().update(noteUri, values, null, null);
        }
    }

    /**
     * Runs on a pool thread after the settings privacy decrypt broadcast. It collects every
     * encrypted note that is not deleted (dirty<2). Notes with a positive alarm become AlarmInfo
     * entries for the calendar, and every id is gathered for a single bulk update that clears
     * isEncrypted and marks the row dirty. The finally block always runs: it closes the cursor,
     * batch-inserts whatever calendar events were collected (even after an exception), sets the
     * pending flag and finishes the broadcast.
     */
    private void updateEncryptedNotes(final Context context) {
        String updateFlags = "dirty<? AND isEncrypted =?";
        Cursor cur = null;
        ArrayList<AlarmInfo> noteInfos = new ArrayList<>();
        ArrayList<Long> notesIds = new ArrayList<Long>();
        try {
            cur = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                    new String[] {
                            "_id",
                            "alarmtime",
                            "new_content"
                            },
                    updateFlags,
                    new String[] {
                            String.valueOf(2),
                            String.valueOf(1)
                            },
                    NotesUtils.getNoteSortOrder());
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    long noteId = cur.getLong(cur.getColumnIndex("_id"));
                    long alarmTime = cur.getLong(cur.getColumnIndex("alarmtime"));
                    // Only notes with a reminder set (alarmtime above zero) get a calendar event.
                    if (alarmTime > 0) {
                        String newConetnt = cur.getString(cur.getColumnIndex("new_content"));
                        AlarmInfo alarmInfo = new AlarmInfo(1, noteId, newConetnt, alarmTime);
                        noteInfos.add(alarmInfo);
                    }
                    // Only positive ids go into the IN list.
                    if (noteId > 0) {
                        notesIds.add(noteId);
                    }
                }
                // The joined ids are spliced into the IN(...) clause of the update below.
                String notesId = NotesStaticUtils.joinIdList(notesIds);
                LogUtils.d(TAG, "<updateEncryptedNoteItem> notesIds=" + notesId);
                ContentValues values = new ContentValues();
                values.put("isEncrypted", 0);
                values.put("dirty", 1);
                context.getContentResolver().update(
                        VivoNotesContract.Note.CONTENT_URI,
                        values,
                        "_id IN(" + notesId + ")",
                        null);
            }
            // Runs even when no encrypted notes were found, so settings is told the outcome either
            // way.
            tellSettings(context, 1);
        } catch (Exception e) {
            LogUtils.d("PrivacyEncryption", "Exception=" + e);
        } finally {
            if (cur != null) {
                cur.close();
            }

            // Still called after an exception, with whatever alarm entries were gathered before
            // it.
            CalendarManager.getInstance(appContext).batchInsertEvents(noteInfos);
            NotesStaticUtils.sPendingFlag = true;
            finishAsyncResult();
        }
    }

    /**
     * Single-page variant of updateDefaultNoteLegacy. Only page 1 gets its own content and five
     * styled ranges; any other page gets the fallback string and an empty title. Title and content
     * are rewritten by a NotesStaticUtils helper after the style offsets have been computed, so
     * the offsets only line up if that rewrite keeps text lengths unchanged.
     */
    private void updateDefaultNoteForL(final int id, final int page) {
        ContentValues values = new ContentValues();
        String title = "";
        String content = appContext.getString(2131755271);

        switch (page) {
        case 1:
            title = appContext.getString(2131755296);
            content = "__END_OF_PART__IMG_00000000_00000001_gallery.png__END_OF_PART__" + "\n\n"
                    + appContext.getString(2131755565) + "\n\n"
                    + appContext.getString(2131755246) + "\n"
                    + appContext.getString(2131755256) + "\n"
                    + appContext.getString(2131755252) + "\n"
                    + NotesApplication.getInstance().getString(2131755855) + "\n"
                    + NotesApplication.getInstance().getString(2131755279) + "\n\n"
                    + NotesApplication.getInstance().getString(2131755262)
                    + NotesApplication.getInstance().getString(2131755263) + "\n";

            int vpst_start = content.indexOf(appContext.getString(2131755246));
            int vpst_end = content.indexOf("\n", vpst_start);

            int devices_start = content.indexOf(appContext.getString(2131755256));
            int devices_end = content.indexOf("\n", devices_start);

            int cardnum_start = content.indexOf(appContext.getString(2131755252));
            int cardnum_end = content.indexOf("\n", cardnum_start);

            // These offsets cover headings that also appear in the legacy page 1; the variable
            // names don't match what they locate.
            int scan_start = content.indexOf(appContext.getString(2131755855));
            int scan_end = content.indexOf("\n", scan_start);

            int scan_start_pic = content.indexOf(appContext.getString(2131755262));
            int scan_end_pic = content.indexOf("\n", scan_start_pic);

            String barattrs = "BOLD,"
                    + vpst_start + "," + vpst_end +
                    ",-1,-1,"
                    + devices_start + "," + devices_end +
                    ",-1,-1,"
                    + cardnum_start + "," + cardnum_end +
                    ",-1,-1,"
                    + scan_start + "," + scan_end +
                    ",-1,-1,"
                    + scan_start_pic + "," + scan_end_pic +
                    ",-1,-1,"
                    + "/FONTSIZE,"
                    + vpst_start + "," + vpst_end +
                    ",2,-1,"
                    + devices_start + "," + devices_end +
                    ",2,-1,"
                    + cardnum_start + "," + cardnum_end +
                    ",2,-1,"
                    + scan_start + "," + scan_end +
                    ",2,-1,"
                    + scan_start_pic + "," + scan_end_pic +
                    ",2,-1,";

            LogUtils.d(TAG, vpst_start + "-" + vpst_end + ": " + content.substring(vpst_start, vpst_end) + ", "
                    + devices_start + "-" + devices_end + ": " + content.substring(devices_start, devices_end) + ", "
                    + cardnum_start + "-" + cardnum_end + ": " + content.substring(cardnum_start, cardnum_end) + ", "
                    + scan_start + "-" + scan_end + ": " + content.substring(scan_start, scan_end) + ", "
                    + scan_start_pic + "-" + scan_end_pic + ": " + content.substring(scan_start_pic, scan_end_pic));

            values.put("font_style_position", barattrs);
            break;
        default:
            break;
        }

        if (content != null) {
            LogUtils.d(TAG, "updateDefaultNotesLanguage id: " + id + ", title: " + title);
            Uri noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + id);
            title = title.replaceAll("\n", "");
            // Runs before the derived columns are built, so content_no_tag and the preview are
            // based on the rewritten text.
            title = NotesStaticUtils.exchangeVivoBrand(title);
            content = NotesStaticUtils.exchangeVivoBrand(content);
            values.put("note_title", title);
            values.put("new_content", content);

            String noTagString = buildNoTagContent(content, title);
            values.put("content_no_tag", noTagString);
            values.put("reachable_encrypted_content", buildEncryptedPreview(noTagString));
            values.put("dirty", 0);
            appContext.getContentResolver().update(noteUri, values, null, null);
        }
    }

    /**
     * On API 26 and later, builds the alarm channel with high importance, a description, a red
     * light and vibration using vibratePattern, then registers it through reflection. Registration
     * calls the method on the static notificationManager, so that field must already be set. With
     * a null target the reflective invoke throws, and the exception is only logged, leaving the
     * channel unregistered.
     */
    private void createAlarmChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            Class<?> notificationManagerClazz = Class.forName("android.app.NotificationManager");
            Field importanceHighField = notificationManagerClazz.getDeclaredField("IMPORTANCE_HIGH");
            importanceHighField.setAccessible(true);
            // The field is static, so the object passed to get is ignored.
            int importanceHigh = (int) importanceHighField.get(notificationManagerClazz);
            Class<?> notificationChannelClazz = Class.forName("android.app.NotificationChannel");

            Object alarmChannel = notificationChannelClazz
                    .getConstructor(String.class, CharSequence.class, int.class)
                    .newInstance("com.vivo.notes.alarm", appContext.getString(R.string.alarm_setting), importanceHigh);

            Method setDescription = notificationChannelClazz.getDeclaredMethod("setDescription", String.class);
            setDescription.setAccessible(true);
            setDescription.invoke(alarmChannel, "Notes-Notification");
            Method enableLights = notificationChannelClazz.getDeclaredMethod("enableLights", boolean.class);
            enableLights.setAccessible(true);
            enableLights.invoke(alarmChannel, Boolean.TRUE);
            Method setLightColor = notificationChannelClazz.getDeclaredMethod(("setLightColor"), int.class);
            setLightColor.setAccessible(true);
            setLightColor.invoke(alarmChannel, Color.RED);
            Method enableVibration = notificationChannelClazz.getDeclaredMethod(("enableVibration"), boolean.class);
            enableVibration.setAccessible(true);
            enableVibration.invoke(alarmChannel, Boolean.TRUE);
            Method setVibrationPattern = notificationChannelClazz.getDeclaredMethod("setVibrationPattern", long[].class);
            setVibrationPattern.setAccessible(true);
            // Casting to Object makes the array one argument to invoke instead of expanding it as
            // varargs.
            setVibrationPattern.invoke(alarmChannel, (Object) vibratePattern);

            Method createNotificationChannel = notificationManagerClazz.getDeclaredMethod("createNotificationChannel", notificationChannelClazz);
            createNotificationChannel.setAccessible(true);
            createNotificationChannel.invoke(notificationManager, alarmChannel);
        } catch (Exception e) {
            LogUtils.e(TAG, "creatChannels,exception:" + e);
        }
    }

    /**
     * Builds the PendingIntent that opens the note in EditWidget with the view action, the note id
     * and an alarmNotification flag of 1. Encrypted notes also get operation -1 and
     * isEncrypted=true. The note id is the request code, so each note gets its own intent, and
     * FLAG_UPDATE_CURRENT refreshes the extras when the same note notifies again.
     */
    private PendingIntent createEditIntent(long id, boolean isPasswrd) {
        Intent editIntent = new Intent(appContext, EditWidget.class);
        editIntent.setAction(EditAction.ACTION_VIEW);
        Bundle bPrivacy = new Bundle();
        bPrivacy.putLong("id", id);
        bPrivacy.putInt("alarmNotification", 1);
        if (isPasswrd) {
            bPrivacy.putInt("operation", -1);
            bPrivacy.putBoolean("isEncrypted", true);
        }
        editIntent.putExtras(bPrivacy);
        editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent edit = NotesStaticUtils.getPendingIntent(1,
                appContext,
                (int) id,
                editIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return edit;
    }

    /**
     * Builds an intent for DismissAlarmsService carrying the note id, its alarm time and the
     * previous alarm time (passed in as nextTime and stored under alarm_old_time). The note id is
     * the request code, and the caller's action keeps the CLOSE and DELAY intents apart.
     */
    private PendingIntent createDismissIntent(long id, String action, long alarmTime, long nextTime) {

        Intent sendIntent = new Intent();
        sendIntent.setClass(NotesApplication.getInstance(), DismissAlarmsService.class);
        sendIntent.setAction(action);
        Bundle bPrivacy = new Bundle();
        bPrivacy.putLong("alarm_note_id", id);
        bPrivacy.putLong("alarm_time", alarmTime);
        bPrivacy.putLong("alarm_old_time", nextTime);
        sendIntent.putExtras(bPrivacy);
        PendingIntent close = NotesStaticUtils.getPendingIntent(3,
                NotesApplication.getInstance(),
                (int) id,
                sendIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return close;
    }

    /**
     * Reads optional title, content, alarm, uri and source-package extras, with null and -1 as the
     * defaults for missing keys, and hands them all to VoiceUtils.createNote. Only the source
     * package is used locally, for logging.
     */
    private void createNoteFromIntent(final android.content.Intent intent) {
        final Bundle bundle = intent.getExtras();

        String title = null;
        if (bundle.containsKey("note_title")) {
            title = bundle.getString("note_title");
        }

        String content = null;
        if (bundle.containsKey("note_content")) {
            content = bundle.getString("note_content");
        }

        long alarm = -1;
        if (bundle.containsKey("note_alarm")) {
            alarm = bundle.getLong("note_alarm");
        }

        String uri = null;
        if (bundle.containsKey("note_uri")) {
            uri = bundle.getString("note_uri");
        }

        String from = null;
        if (bundle.containsKey("from_package")) {
            from = bundle.getString("from_package");
            LogUtils.d(TAG, "create note from \"" + from + "\",alarm=" + alarm);
        } else {
            LogUtils.d(TAG, "create note from \"unknown\",alarm=" + alarm);
        }

        VoiceUtils.createNote(appContext, title, content, null, alarm, uri, from);
    }

    /**
     * Called on time and date changes; runs on the broadcast thread, unlike the boot path, which
     * runs the same rescheduling on a pool thread.
     */
    private void rescheduleAlarms() {
        ContentResolver cr = appContext.getContentResolver();
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        rescheduleMissedAlarms(cr, appContext, am);
    }

    /**
     * Finishes the async broadcast at most once: after a successful finish the field is null and
     * later calls do nothing. Any exception from finish is logged and printed rather than thrown.
     */
    private void finishAsyncResult() {
        try {
            if (pendingResult != null) {
                pendingResult.finish();
                pendingResult = null;
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "---finishAsyncResult FAILED!!---" + e);
            e.printStackTrace();
        }
    }

    /**
     * Adjusts vibration and sound on the built notification according to Do Not Disturb and audio
     * state. The zen-mode keys and values are read reflectively from Settings.Global. If zen mode
     * is no-interruptions or important-interruptions, the notification is returned unchanged.
     * Otherwise vibration is added only when ringer vibration is on and the audio mode is normal.
     * Sound is cleared in any non-normal mode, such as during a call, and in normal mode comes
     * from the "calendar_sound" system setting or, if that is empty, the default notification
     * ringtone.
     */
    private Notification decorateNotification(Notification notification) {
        if (null != notification) {
            boolean isQuiet = false;
            // If the zen setting is absent, the mode defaults to off, so the notification is not
            // treated as quiet.
            int currentZenMode = android.provider.Settings.Global.getInt(appContext.getContentResolver(),
                    (String) ReflectionUtils.on(android.provider.Settings.Global.class).field("ZEN_MODE").get(),
                    ((Integer) ReflectionUtils.on(android.provider.Settings.Global.class).field("ZEN_MODE_OFF").get()).intValue());
            if (currentZenMode == ((Integer) ReflectionUtils.on(android.provider.Settings.Global.class)
                    .field("ZEN_MODE_NO_INTERRUPTIONS").get()).intValue()
                    || currentZenMode == ((Integer) ReflectionUtils.on(android.provider.Settings.Global.class)
                            .field("ZEN_MODE_IMPORTANT_INTERRUPTIONS").get()).intValue())
                isQuiet = true;
            LogUtils.d(TAG, "getAlarmNotification, isQuiet:" + isQuiet);

            if (!isQuiet) {
                AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                boolean sIsVibrateOn = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON;
                if (sIsVibrateOn && AudioManager.MODE_NORMAL == audioManager.getMode()) {
                    LogUtils.d(TAG, "getAlarmNotification, set notification DEFAULT_VIBRATE");
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                } else {
                    LogUtils.d(TAG, "getAlarmNotification, not set notification DEFAULT_VIBRATE");
                }

                if (AudioManager.MODE_NORMAL != audioManager.getMode()) {
                    LogUtils.d(TAG, "getAlarmNotification, not set notification sound");
                    notification.sound = null;
                } else {
                    LogUtils.d(TAG, "getAlarmNotification, set notification sound");
                    String ringPath = android.provider.Settings.System.getString(appContext.getContentResolver(),
                            "calendar_sound");
                    notification.sound = TextUtils.isEmpty(ringPath) ? RingtoneManager.getActualDefaultRingtoneUri(appContext,
                            RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(ringPath);
                }
            }
        }
        return notification;
    }

    /**
     * On API 26 and later, creates the builder through reflection with the alarm channel id; if
     * that fails, it logs and falls back to the channel-less constructor. Every branch assigns a
     * builder, so the result is never null.
     */
    private Notification.Builder createBuilder() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Class<?> builderClazz = Class.forName("android.app.Notification$Builder");
                builder = (Notification.Builder) builderClazz.getConstructor(Context.class, String.class)
                        .newInstance(appContext.getApplicationContext(), "com.vivo.notes.alarm");
            } catch (Exception e) {
                builder = new Notification.Builder(appContext.getApplicationContext());
                LogUtils.e(TAG, "getBuilder,exception:" + e);
            }
        } else {
            builder = new Notification.Builder(appContext.getApplicationContext());
        }
        return builder;
    }

    /**
     * Produces the searchable text: it removes the normal-tag, bullet, end-of-content and record
     * markers, then every image part. The pattern is non-greedy, so adjacent images are removed
     * one by one, and it matches case-insensitively. A non-empty title is put in front with a
     * newline. Example: title "T" and content "__END_OF_PART__IMG_a.png__END_OF_PART__\n\nHello"
     * give "T\n\n\nHello". The bullet constants go into the regex unescaped, so they are read as
     * patterns.
     */
    private String buildNoTagContent(String content, String title) {
        String rtn = content.replaceAll("_TAG_OF_NORMAL_|" + NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY + "|"
                + "__END_OF_CONTENT__|__RECORD__", "");
        String pattern = "__END_OF_PART__IMG_.*?__END_OF_PART__";
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(rtn);
        rtn = m.replaceAll("");

        rtn = !TextUtils.isEmpty(title) ? title + "\n" + rtn : rtn;
        return rtn;
    }

    /**
     * Produces the short preview: bullets become line breaks, image parts are removed, blank lines
     * are dropped, and only the first remaining line is kept, cut to 15 characters. Example:
     * "T\n\n\nShopping list for weekend" gives "T", while "\n\nShopping list for weekend" gives
     * "Shopping list f". Empty input yields an empty string, because split returns one empty
     * element.
     */
    private String buildEncryptedPreview(String content) {

        String rtn = content.replaceAll(NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY, System.lineSeparator());
        String pattern = "__END_OF_PART__IMG_.*?__END_OF_PART__";
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(rtn);
        rtn = m.replaceAll("");
        rtn = rtn.replaceAll("(?m)^\\s*$" + System.lineSeparator(), "");
        rtn = rtn.split(System.lineSeparator())[0];
        return rtn.length() > 15 ? rtn.substring(0, 15) : rtn;
    }

    /**
     * Inserts one note built from broadcast extras; null content inserts nothing. The reminder
     * state depends on alarmTime. A future time sets state 1 and has_alarm 1 and arms an exact
     * alarm. A past positive time keeps has_alarm 1 but state 0. Zero or -1 clears both. The
     * search and preview columns are derived inline, and the latest-alarm cache is refreshed after
     * the insert.
     */
    private void insertNewNote(String contentString, long alarmTime) {
        LogUtils.d(TAG, "---insertNewNote content=" + contentString + " alarmTime=" + alarmTime);
        if (contentString == null) {
            return;
        }
        ContentValues values = new ContentValues();

        Date d = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        String dateString = sdf.format(d);
        // Keeps only the digit runs of the formatted timestamp, giving fourteen digits from year
        // to seconds with the dots, space and colons removed.
        dateString = dateString.substring(0, 4) +
                dateString.substring(5, 7) +
                dateString.substring(8, 10) +
                dateString.substring(11, 13) +
                dateString.substring(14, 16) +
                dateString.substring(17, 19);

        values.put("date", dateString);
        values.put("new_content", contentString);
        values.put("color", 5);
        long timeInMillis = System.currentTimeMillis();
        values.put("createtime", timeInMillis);
        values.put("curtimemillis", timeInMillis);
        values.put("alarmtime", alarmTime);
        values.put("alarm_old_time", 0);
        // Compared with a second clock read, separate from timeInMillis above.
        if (alarmTime > System.currentTimeMillis()) {
            values.put("state", 1);
            values.put("has_alarm", 1);

            /* Add every time create a note with alarm to set a pendingintent to alarmmanager */
            setAlarm(alarmTime);
        } else {
            if (alarmTime > 0) {
                values.put("state", 0);
                values.put("has_alarm", 1);
            } else {
                values.put("state", 0);
                values.put("has_alarm", 0);
            }

        }
        values.put("has_passwd", 0);
        values.put("has_photo", 0);
        values.put("has_contact", 0);
        values.put("folderID", 0);
        values.put("dirty", 1);
        values.put("is_default", 0);

        // Same stripping as buildNoTagContent, but with no title prefix.
        String pattern = "_TAG_OF_NORMAL_|" + NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY + "|"
                + "__END_OF_CONTENT__|__RECORD__";
        Pattern p = null;
        Matcher m = null;
        String tmp = contentString.replaceAll(pattern, "");
        pattern = "__END_OF_PART__IMG_.*?__END_OF_PART__";
        p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        m = p.matcher(tmp);
        tmp = m.replaceAll("");
        values.put("content_no_tag", tmp);

        // Preview as in buildEncryptedPreview, except that the normal-tag and end-of-content
        // markers are removed first here; record markers are kept.
        pattern = "_TAG_OF_NORMAL_|__END_OF_CONTENT__";
        tmp = contentString.replaceAll(pattern, "");
        pattern = NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY;
        tmp = tmp.replaceAll(pattern, System.lineSeparator());
        pattern = "__END_OF_PART__IMG_.*?__END_OF_PART__";
        p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        m = p.matcher(tmp);
        tmp = m.replaceAll("");
        tmp = tmp.replaceAll("(?m)^\\s*$" + System.lineSeparator(), "");
        tmp = tmp.split(System.lineSeparator())[0];
        if (tmp.length() > 15) {
            tmp = tmp.substring(0, 15);
        }
        values.put("reachable_encrypted_content", tmp);

        // refreshLatestAlarm runs only after the row is inserted, so the new alarm time is already
        // stored when it runs.
        appContext.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
        NotesUtils.refreshLatestAlarm();
    }

    /**
     * Picks the note text and alarm from one of two sources. A "remind_call_mgs" bundle extra
     * holding "remind_call_later_mgs" takes priority and marks the call UI as the source.
     * Otherwise plain extras are used, and the source package comes from "from_package" or falls
     * back to a fixed package name. That source is stored in the global
     * LaunchFromUtils.whereComeFromNotes. When the text is missing,
     * AppInfoCache.ensureInitializedLegacy receives a description of the source. With no usable
     * extras at all, content stays null and insertNewNote inserts nothing.
     */
    private void handleInsertNote(android.content.Intent intent) {
        Bundle bundle = intent.getExtras();

        String contentString = null;
        long alarmTime = -1;

        Bundle calendarBundle = IntentExtras.getBundleExtra(intent, "remind_call_mgs", null);
        // The call-reminder bundle wins even when plain extras are also present.
        if ((calendarBundle != null) && calendarBundle.containsKey("remind_call_later_mgs")) {
            // close edit activity before start
            NotesStaticUtils.sendCloseEditNotes(appContext);

            contentString = calendarBundle.getString("remind_call_later_mgs");
            alarmTime = calendarBundle.getLong("remind_call_delay");
            LaunchFromUtils.whereComeFromNotes = "com.android.incallui";
            LogUtils.d(TAG, "insert note from \"call\",alarm=" + alarmTime);
            if (null == contentString) {
                AppInfoCache.ensureInitializedLegacy("10065_7", 2,
                        1,
                        "com.android.incallui",
                        1,
                        "insert note from \"call\",alarm=" + alarmTime + ",content=" + contentString);
            }
        } else if (bundle != null) {
            if (bundle.containsKey("note_content")) {
                contentString = bundle.getString("note_content");
            }

            if (bundle.containsKey("note_alarm")) {
                alarmTime = bundle.getLong("note_alarm");
            }

            if (bundle.containsKey("from_package")) {
                LaunchFromUtils.whereComeFromNotes = bundle.getString("from_package");
                LogUtils.d(TAG, "insert note from \"" + LaunchFromUtils.whereComeFromNotes + "\",alarm=" + alarmTime);
                if (null == contentString) {
                    AppInfoCache.ensureInitializedLegacy("10065_7", 2,
                            1,
                            LaunchFromUtils.whereComeFromNotes,
                            1,
                            "insert note from \"" + LaunchFromUtils.whereComeFromNotes + "\",alarm=" + alarmTime + ",content is null");
                }

            } else {
                LaunchFromUtils.whereComeFromNotes = "com.vivo.vtouch";
                LogUtils.d(TAG, "insert note from \"VHelper\",alarm=" + alarmTime + ",content is null");
                if (null == contentString) {
                    AppInfoCache.ensureInitializedLegacy("10065_7", 2,
                            1,
                            "com.vivo.vtouch",
                            1,
                            "insert note from \"VHelper\",alarm=" + alarmTime + ",content is null");
                }
            }
        }
        insertNewNote(contentString, alarmTime);
    }

    /**
     * Asks UserManager.isUserUnlocked through reflection on API 24 and later. Below API 24, or if
     * reflection fails, it returns true, so the normal per-note notification path is taken.
     */
    private boolean isUserUnlocked(Context context) {
        if (NotesStaticUtils.isApi24OrLater()) {
            try {
                UserManager um = context.getSystemService(UserManager.class);
                java.lang.reflect.Method mIsUserUnlocked = UserManager.class.getDeclaredMethod("isUserUnlocked");
                mIsUserUnlocked.setAccessible(true);
                LogUtils.d(TAG, "android.os.UserManager reflection SUCCESS!");
                return (boolean) mIsUserUnlocked.invoke(um);
            } catch (Exception e) {
                LogUtils.d(TAG, "android.os.UserManager reflection FAILED!");
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Kills this app's own process unless one of the Notes, EditNote or EditWidget activities is
     * on top. The boot branch calls it after finishAsyncResult, so the broadcast is already
     * finished when the process exits.
     */
    private void killSelf() {
        boolean isTop = NotesStaticUtils.isActivityTop(NotesApplication.getInstance(),
                "Notes",
                "EditNote",
                "EditWidget");
        LogUtils.d(TAG, "<killSelf> isActivityTop = " + isTop);
        if (!isTop) {
            int pid = android.os.Process.myPid();
            LogUtils.d(TAG, "kill self after BOOT_COMPLETED, pid=" + pid);
            android.os.Process.killProcess(pid);
        }
    }

    /**
     * Arms alarms for pending reminders whose time is now or later (state=1, not deleted or
     * locked), in ascending time order. Equal times are adjacent after sorting, so each distinct
     * time is scheduled once: times 100, 100, 250 arm two alarms. Past-due notes are not selected
     * here. Query or scheduling errors are logged, and the cursor is always closed.
     */
    private void rescheduleMissedAlarms(ContentResolver cr, Context context, AlarmManager am) {
        LogUtils.d(TAG, "<rescheduleMissedAlarms>");

        String query = "alarmtime>=? AND state=1 AND dirty<2 AND has_passwd<2";

        Cursor c = null;
        try {
            c = cr.query(
                    VivoNotesContract.Note.CONTENT_URI,
                    null,
                    query,
                    new String[] { String.valueOf(System.currentTimeMillis()) },
                    "alarmtime ASC");
            if (c != null) {
                long preTime = -1;
                while (c.moveToNext()) {
                    long alarm = c.getLong(c.getColumnIndex("alarmtime"));
                    if (preTime != alarm) {
                        scheduleAlarm(context, am, alarm);
                        preTime = alarm;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "rescheduleMissedAlarms query FAILED!" + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Runs when the device reports locked boot completed. It takes the latest alarm time from
     * NotesUtils and arms one exact alarm for it with the shared incrementing request code, so
     * that reminder can still fire before unlock. A non-positive latest time arms nothing.
     */
    private void setAlarmForFBE(Context context) {
        long alarmTime = NotesUtils.getLatestAlarm();
        LogUtils.d(TAG, "setAlarmForFBE alarmTime = " + alarmTime);
        if (alarmTime <= 0) {
            return;
        }
        AlarmManager alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent sendIntent = new Intent("com.vivo.notes.ALARM_NOTE");
        sendIntent.putExtra("alarmTime", NotesUtils.getLatestAlarm());
        sendIntent.setPackage("com.vivo.notes");
        int id = NotesUtils.getIntPref(appContext, "notes_alarm_id") + 1;
        NotesUtils.putIntPref(context, "notes_alarm_id", id);
        alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime,
                NotesStaticUtils.getPendingIntent(2, appContext, id, sendIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must happen first, because every helper reads appContext.
        appContext = context.getApplicationContext();
        final String action = intent.getAction();
        LogUtils.d(TAG, "action = " + action);

        // Every path must end in exactly one finishAsyncResult; otherwise the broadcast stays
        // pending until the system times it out.
        pendingResult = goAsync();
        // Handled on a pool thread, so this branch returns without finishing; updateEncryptedNotes
        // finishes in its finally block.
        if ("com.android.settings.privacy.decrypt".equals(action)) {
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    NotesStaticUtils.sendCloseEditNotes(appContext);
                    updateEncryptedNotes(appContext);
                }
            });
            return;
        } else if ("com.vivo.notes.ALARM_NOTE".equals(action)
                || "intent.action.super_power_save_send".equals(action)) {
            // The zen mode read here is only used in the log line below.
            int interruptionsMode = android.provider.Settings.Global.getInt(appContext.getContentResolver(),
                    (String) ReflectionUtils.on(android.provider.Settings.Global.class).field("ZEN_MODE").get(),
                    ((Integer) ReflectionUtils.on(android.provider.Settings.Global.class).field("ZEN_MODE_OFF").get()).intValue());
            boolean superPowerSave = SystemProperties.getBoolean("sys.super_power_save", false);
            LogUtils.d(TAG, "===interruptionsMode=ZEN_MODE==" + interruptionsMode + ",sys.super_power_save:"
                    + superPowerSave);
            // In super power save mode the alarm is dropped: the broadcast finishes and no
            // notification is shown.
            if (superPowerSave) {
                finishAsyncResult();
                return;
            }
            boolean isUnlocked = isUserUnlocked(context);
            long alarmTime = IntentExtras.getLongExtra(intent, "alarmTime", -1L);
            LogUtils.d(TAG, "is User Unlocked = " + isUnlocked + ", alarmTime=" + alarmTime);
            // A locked user gets the single generic notification; an unlocked user gets one
            // notification per due note. The alarmTime extra is only logged.
            if (!isUnlocked) {
                showAlarmNotificationForFBE();
            } else {
                showAlarmNotification();
            }
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            // Returns early; updateAllDefaultNotes finishes the broadcast from its background
            // task.
            updateNotificationChannels();
            // update default notes language
            updateAllDefaultNotes();
            NotesStaticUtils.updateShortcuts(context);
            return;
        } else if (Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_DATE_CHANGED.equals(action)) {
            // Re-arms future reminders after a clock change; the pending result is finished at the
            // end of onReceive.
            rescheduleAlarms();
        } else if ("vivo.intent.action.INSERT_NEW_NOTE".equals(action)) {
            handleInsertNote(intent);
        } else if ("vivo.intent.action.CREATE_NEW_NOTE".equals(action)) {
            createNoteFromIntent(intent);
        } else if ("com.evmerel.account.action.ACCOUNT_REMOVED".equals(action)) {
            // ignore
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // reschedule user notes' alarms in background
            if (notificationManager != null) {
                // The manager is static and may still be null in a freshly started process; the
                // locked-state notification is cancelled only if it has been set.
                LogUtils.d(TAG, "cancel FBE notification");
                notificationManager.cancel(1000001);
            }
            // Rescheduling runs on a pool thread; the task finishes the broadcast first and only
            // then may kill the process, so this branch returns without the shared finish.
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    ContentResolver cr = appContext.getContentResolver();
                    AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

                    rescheduleMissedAlarms(cr, appContext, am);
                    finishAsyncResult();
                    killSelf();
                }
            });
            return;
        } else if (Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)) {
            // Arms only the single latest alarm.
            setAlarmForFBE(context);
        } else if ("com.vivo.notes.BILL_DAILY_ALARM_CANCEL".equals(action)) {
            ReportUtils.trackEvent029();
        } else if ("com.vivo.notes.UPDATE_APPLICATION_CANCEL".equals(action)) {
            ReportUtils.trackEvent028();
        } else if ("com.vivo.notes.action.RECEIVE_ALARM".equals(action)) {
            // Parses the alarm broadcast extras; only ids 1000 and 1001 are expected, other ids
            // are logged, and nothing further is done with them.
            NotesBroadcaster broadcastInfo = new NotesBroadcaster();
            broadcastInfo.readFromBundle(intent.getExtras());
            LogUtils.d(TAG, broadcastInfo.toString());
            int notificationID = broadcastInfo.getAlarmId();
            if (notificationID != 1000 && notificationID != 1001) {
                LogUtils.d(TAG, "unknown ID = " + broadcastInfo.getAlarmId());
            }
        } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            LogUtils.d(TAG, "get ACTION_MY_PACKAGE_REPLACED");
            Date date = null;
            date = NotesStaticUtils.parseCompleteDate(NotesStaticUtils.formatDateSlash(System.currentTimeMillis()));
            if (date == null) {
                date = new Date();
            }
            long date_gmt = date.getTime();
        } else if ("com.vivo.notes.action.CONTROL_CENTER".equals(action)) {
            // Acts only when "come_from" and "mode" match the expected source and "record"
            // exactly; missing extras default to empty strings and are ignored.
            String fromPkg = IntentExtras.getStringExtra(intent, "come_from", "");
            String mode = IntentExtras.getStringExtra(intent, "mode", "");
            if ("com.vivo.upslide".equals(fromPkg) && "record".equals(mode)){
                // Launches recording only when the recorder state is not 1 and the app is not
                // floating. First it sends a local broadcast to close in-app screens, then starts
                // EditWidget with operation 4. NEW_TASK is required because the launch uses the
                // application context, not an activity.
                if (RecordPlaybackManager.getState() != 1 && !NotesApplication.isFloating()) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.vivo.notes.inner.finish"));
                    Intent lIntent = new Intent(context, EditWidget.class);
                    lIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                     | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                     | Intent.FLAG_ACTIVITY_NEW_TASK);
                    lIntent.putExtra("operation", 4);
                    lIntent.putExtra("come_from", "com.vivo.upslide");
                    NotesApplication.getInstance().startActivity(lIntent);
                }
            }
        } else if ("com.vivo.notes.ACTION_RECTIFY_PICTURE_DB".equals(action)) {
            /* request from cloud to rectify the picture db */
            LogUtils.d(TAG, "get request from cloud for rectify picture db");
            String pictureId = IntentExtras.getStringExtra(
                    intent, "picture_id", "");
            // A missing picture_id extra reaches rectifyPictureDb as an empty string.
            LogUtils.d(TAG, "get request from cloud for rectify picture db, picture id:" + pictureId);
            BroadcastUtils.rectifyPictureDb(context, pictureId);
        } else {
            // Unknown actions are logged and still reach the shared finish below.
            LogUtils.w(TAG, "Invalid action: " + action);
        }
        // Shared finish for every branch that did not return early.
        finishAsyncResult();
    }

    /**
     * Arms one exact RTC_WAKEUP alarm that sends the ALARM_NOTE action back to this package at the
     * given time, looking up AlarmManager when null is passed. The request code comes from the
     * shared "notes_alarm_id" counter: it is read through the context argument but written through
     * the appContext field, so appContext must already be set by onReceive.
     */
    public void scheduleAlarm(Context context, AlarmManager alarmMgr, long time) {
        if (alarmMgr == null) {
            alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        Intent sendIntent = new Intent("com.vivo.notes.ALARM_NOTE");
        sendIntent.setPackage("com.vivo.notes");
        sendIntent.putExtra("alarmTime", time);
        int id = NotesUtils.getIntPref(context, "notes_alarm_id") + 1;
        NotesUtils.putIntPref(appContext, "notes_alarm_id", id);
        alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time,
                NotesStaticUtils.getPendingIntent(2, context, id, sendIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
