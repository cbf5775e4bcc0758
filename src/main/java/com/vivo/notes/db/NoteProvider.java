/*
 * Serves the notes database through a content provider: URIs under one authority map to the note,
 * picture, record, folder and clear tables, and query, insert, update, delete and applyBatch run
 * against them. Note inserts and updates first pass their ContentValues through a chain of private
 * helpers that derive preview and search text, resolve folder names to ids, rewrite tag markers
 * and fix alarm state, and only then write the row. After a write the provider notifies content
 * observers, redraws home-screen widgets, schedules alarms and sends usage reports. The field
 * mWidgetNoteID is set by the widget check and read later in the same insert or update, so that
 * check must run first; the static NotesStaticUtils.sLocalModifiedFlag is cleared after every
 * successful write.
 */
package com.vivo.notes.db;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.bitmapcache.ImageSpanLoader;
import app.distribution.StatsReporter;
import app.editor.NoteInfo;
import app.util.FileUtils;
import app.util.LaunchFromUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.ReportUtils;

import settings.WidgetPreferences;

/**
 * One provider instance serves every caller; its only per-instance state is mWidgetNoteID, and
 * everything else is local to each call or held in static utility fields.
 */
public class NoteProvider extends ContentProvider {
    private static final String TAG = "NoteProvider";
    /**
     * Match codes returned by uriMatcher: each item code is its list code plus one, and CLEAR is
     * 11 because codes 9 and 10 go to the data patterns registered below.
     */
    private static final int NOTE = 1;
    private static final int NOTE_ID = 2;
    private static final int PICTURE = 3;
    private static final int PICTURE_ID = 4;
    private static final int FOLDER = 5;
    private static final int FOLDER_ID = 6;
    private static final int RECORD = 7;
    private static final int RECORD_ID = 8;
    private static final int CLEAR = 11;

    private static final UriMatcher uriMatcher;
    /**
     * Note id last read from the widget preference map by checkWidgetUpdate; insert uses it
     * afterwards to query the note shown on a widget, and update compares it with -1000.
     */
    private int mWidgetNoteID = -1;

    static {
        // Unregistered URIs match UriMatcher.NO_MATCH, which every switch in this class sends to
        // its default branch and an IllegalArgumentException; the '#' patterns accept only a
        // numeric last segment, which ContentUris.parseId later reads as the id.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.provider.notes", "note", NOTE);
        uriMatcher.addURI("com.provider.notes", "note/#", NOTE_ID);
        uriMatcher.addURI("com.provider.notes", "picture", PICTURE);
        uriMatcher.addURI("com.provider.notes", "picture/#", PICTURE_ID);
        uriMatcher.addURI("com.provider.notes", "folder", FOLDER);
        uriMatcher.addURI("com.provider.notes", "folder/#", FOLDER_ID);
        uriMatcher.addURI("com.provider.notes", "record", RECORD);
        uriMatcher.addURI("com.provider.notes", "record/#", RECORD_ID);
        uriMatcher.addURI("com.provider.notes", "data", 9);
        uriMatcher.addURI("com.provider.notes", "data/#", 10);
        uriMatcher.addURI("com.provider.notes", "clear/", CLEAR);
    }

    /**
     * Builds new_content from the tagged content string when the caller gave no usable
     * new_content. The tag markers are removed and turned into line breaks, and a line break is
     * put before every bullet except one in the first character.
     */
    private void cleanAbandonedTags(ContentValues cv) {
        String content = cv.getAsString("content");
        String newConent = cv.getAsString("new_content");
        // A non-empty new_content from the caller is kept as is; with content missing as well,
        // nothing is written.
        if ((newConent == null || "".equals(newConent)) && content != null) {
            LogUtils.w(TAG, "-------cleanAbandonedTags---------:" + content + "  contains END_OF_CONTENT:" + content.contains("__END_OF_CONTENT__"));
            if (content.contains("__END_OF_CONTENT__")) {
                // Example: "_TAG_OF_NORMAL_a_TAG_OF_NORMAL_b__END_OF_CONTENT__" loses the end
                // marker, then its leading normal tag, and the inner tag becomes a line break,
                // giving "a\nb".
                String newContent = content.replace("__END_OF_CONTENT____END_OF_PART__", "\n__END_OF_PART__");
                newContent = newContent.replace("__END_OF_CONTENT__", "");
                if (newContent.startsWith("_TAG_OF_NORMAL_")) {
                    newContent = newContent.substring("_TAG_OF_NORMAL_".length(),newContent.length());
                }
                newContent = newContent.replace("_TAG_OF_NORMAL_","\n");
                // The first character is split off before the bullet replacements so a note that
                // opens with a bullet gets no leading blank line; the emptiness check keeps
                // substring(0, 1) from failing when every character was a tag.
                if (!TextUtils.isEmpty(newContent)) {
                    String head = newContent.substring(0, 1);
                    String main = newContent.substring(1, newContent.length());
                    newContent = head + main.replace(NoteInfo.BULLET_FILLED, "\n" + NoteInfo.BULLET_FILLED);
                    head = newContent.substring(0, 1);
                    main = newContent.substring(1, newContent.length());
                    newContent = head + main.replace(NoteInfo.BULLET_EMPTY, "\n" + NoteInfo.BULLET_EMPTY);
                }
                content = newContent;
            }
            // Content without the end marker is copied into new_content unchanged.
            cv.put("new_content", content);
        }
    }
    
    /**
     * Runs after the tag helpers: when the values carry both content keys and new_content is
     * empty, content is overwritten with a fixed placeholder made of the end marker, a normal tag
     * and a single space, so the stored tagged text matches the empty plain text.
     */
    private void resetEmptyContent(ContentValues cv) {
    	if (cv != null && cv.containsKey("content") 
    			&& cv.containsKey("new_content")
    			&& TextUtils.isEmpty(cv.getAsString("new_content"))) {
    		cv.put("content", 
    				"__END_OF_CONTENT___TAG_OF_NORMAL_ __END_OF_CONTENT__");
    	}
    }

    /**
     * Builds the parameter map for the note-creation statistics event. The map stays empty unless
     * dirty is present and non-zero; then it holds the last event time as "id" and a numeric
     * launch-source code under "e_from".
     */
    private Map<String,String> collectLaunchSource(ContentValues values)  {
        try {
            Map<String,String> lauchSourceMap = new HashMap<String,String>();
            if (values != null && values.containsKey("dirty") 
                    && values.getAsInteger("dirty") != 0) {
                lauchSourceMap.put("id", String.valueOf(NotesStaticUtils.sLastEventTime));
                LogUtils.d(TAG,"--insert()--: whereComeFromNotes = " + LaunchFromUtils.whereComeFromNotes);
                String lauchSource = "0";
                // Maps the recorded launch origin to a source code string; unknown origins keep
                // "0", and several origins share a code.
                switch (LaunchFromUtils.whereComeFromNotes) {
                    case "com.notes.home":
                        lauchSource = "6";
                        break;
                    case "com.notes.view":
                        lauchSource = "7";
                        break;
                    case "com.notes.edit":
                        lauchSource = "7";
                        break;
                    case "com.widget.fast":
                        lauchSource = "5";
                        break;
                    case "com.widget.exhibition":
                        lauchSource = "5";
                        break;
                    case "com.vivo.vtouch":
                        lauchSource = "1";
                        break;
                    case "com.vivo.scanner":
                        lauchSource = "2";
                        break;
                    case "com.vivo.aivoice":
                        lauchSource = "8";
                        break;
                    case "com.android.mms":
                        lauchSource = "9";
                        break;
                    case "com.android.incallui":
                        lauchSource = "10";
                        break;
                    case "com.vivo.floatingball":
                        lauchSource = "4";
                        break;
                    default:
                        break;
                    }
                lauchSourceMap.put("e_from", lauchSource);
            }
            return lauchSourceMap;
        } catch (Exception e) {
            LogUtils.e(TAG,"collectLaunchSource FAILED!" + e.getMessage());
            e.printStackTrace();
            // Returning null on any failure, such as a dirty value that getAsInteger cannot
            // convert and whose unboxing throws, makes both callers skip the report because they
            // test for null before using the map.
            return null;
        }
    }

    /**
     * getCallingPackage throws SecurityException when the reported package does not belong to the
     * calling uid and returns null outside a binder call; here the exception is logged and null
     * returned, so callers compare against constants with the constant on the left.
     */
    private String getCallingPackageSafe() {
        String callingPackage = null;
        try {
            callingPackage = getCallingPackage();
        } catch(Exception e) {
            LogUtils.ex(TAG, "getCallingPackageNoException error:", e);
        }
        return callingPackage;
    }
    /**
     * Sends a daily statistics event with num as "result", but only for two specific calling
     * packages; the first also adds the current time as syn_time. Calls from any other package, or
     * with no package, report nothing.
     */
    private void reportSyncResult(int num) {
        String callingPackage = getCallingPackageSafe();
        Map<String, String> params = new HashMap<String, String>();
        params.put("result", Integer.toString(num));
        if ("com.evmerel.cloud".equals(callingPackage)) {
            params.put("syn_time", String.valueOf(System.currentTimeMillis()));
            StatsReporter.reportDaily(
                    getContext().getApplicationContext(),
                    "00009|040",
                    Long.toString(System.currentTimeMillis()),
                    "0",
                    params);
        } else if ("com.vivo.easyshare".equals(callingPackage)) {
            StatsReporter.reportDaily(
                    getContext().getApplicationContext(),
                    "00010|040",
                    Long.toString(System.currentTimeMillis()),
                    "0",
                    params);
        }
    }
    
    /**
     * Repairs the thumbnail of every picture found in the note text, then builds the
     * list-thumbnail file for the first embedded part. The target name encodes the note row id, so
     * each note gets its own list thumbnail.
     */
    private void createThumbPicture(long uri, String content) {
        String path = null;
        //预加载滤镜缩略图
        Matcher matcher = NoteInfo.PICTURE_PATTERN.matcher(content);
        ImageSpanLoader spanLodaer = new ImageSpanLoader(getContext());
        // Each match of the picture pattern is stripped of part markers so that repairThumbnail
        // receives a bare file name.
        while (matcher.find()) {
            path = matcher.group().replaceAll("__END_OF_PART__", "");
            spanLodaer.repairThumbnail(path);
        }
        String photoDir = FileUtils.getInstance(getContext()).
                getPhotoFilePath(".vivoNotes");
        String thumbPath = photoDir + "/_thumb_" + uri + "_";
        if (content.contains("__END_OF_PART__")) {
            // split()[1] is the text between the first two part markers. Example:
            // "hi__END_OF_PART__IMG_1_gallery.jpg__END_OF_PART__" with row 42 gives thumbPath
            // ".../_thumb_42_IMG_1_gallery.jpg" and source ".../IMG_1_gallery_thumb.jpg".
            String main = content.split("__END_OF_PART__")[1];
            thumbPath = thumbPath + main;
            LogUtils.v(TAG, "--createThumbPicture-- thumbPath=" + thumbPath);
            if (main.contains("_gallery")) {
                main = main.replace("_gallery","_gallery_thumb");
            } else if (main.contains("camara")) {
                main = main.replace("_camara","_camara_thumb");
            }
            String sampiSize = photoDir + "/" + main;
            // Both the source and the target are built from note text, so a name containing "../"
            // or an absolute path could point outside the photo folder; such names are logged and
            // no thumbnail is made.
            if (!isInsideFolder(photoDir, sampiSize) || !isInsideFolder(photoDir, thumbPath)) {
                LogUtils.w(TAG, "--createThumbPicture-- path outside photo folder: " + main);
                return;
            }
            NotesStaticUtils.createThumbPictureForListThumb(getContext(), sampiSize, thumbPath);
        }
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes "." and ".." segments and follows
     * symbolic links, then requires the target to start with the folder plus a separator. Any
     * IOException counts as outside.
     */
    public static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The appended separator stops prefix matches on sibling folders: with folder
            // "/a/photos", "/a/photos2/x" is rejected because it does not start with "/a/photos/".
            // The folder itself is also rejected.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Sends report code when a write sets dirty to 2 and the calling package is not the notes app
     * itself; the message carries the caller and the affected row count. Any other dirty value, or
     * no dirty key, reports nothing.
     */
    private void reportDirtyChange(ContentValues values, int num, int code) {
        if (values != null && values.containsKey("dirty") 
                && values.getAsInteger("dirty") == 2) {
            if (!"com.vivo.notes".equals(getCallingPackageSafe())) {
                ReportUtils.reportCode(code, getCallingPackageSafe() + ", "+num);
            }
        }
    }

    /**
     * Returns whether noteId is one of the notes shown on a widget, according to the widget
     * preference map. As side effects it sets mWidgetNoteID and, when the note is not shown, asks
     * the launcher to refresh its widgets.
     */
    private boolean checkWidgetUpdate(int noteId) {
        ConcurrentHashMap<Integer,Integer> listAc = new ConcurrentHashMap<Integer,Integer>();
        listAc = WidgetPreferences.getInstance(getContext()).getNoteMap();
        LogUtils.v(TAG, "--getNotesIdListAboutWidget-- : targetNoteId=" + noteId);
        // The loop leaves mWidgetNoteID holding the last value the map iteration yields; with an
        // empty map the field keeps its earlier value, -1 on a new instance.
        for (int noteid : listAc.values()) {
            mWidgetNoteID = noteid;
        }
        // ConcurrentHashMap.contains tests values, not keys, so this looks for noteId among the
        // widget note ids, the same values the loop above walked.
        if (listAc.contains(noteId)) {
            LogUtils.d(TAG, "--Need update widget right now!--");
            return true;
        } else{
            NotesStaticUtils.notifyLauncherWidgetUpdate(getContext());
            LogUtils.d(TAG, "--No need update widget!--");
            return false;
        }
    }

    /**
     * Joins arguments for report messages only, each followed by a space: {"3","x"} gives "3 x ".
     * Null or an empty array gives null, which the callers print as "null".
     */
    private String joinSelectionArgs(String[] selectionArgs) {
        if (selectionArgs == null || selectionArgs.length <= 0) {
            return null;
        }
        StringBuilder args = new StringBuilder();
        for (String arg : selectionArgs) {
            args.append(arg);
            args.append(" ");
        }
        return args.toString();
    }

    /**
     * Notifies observers of the note content URI, without requesting network sync; packageName is
     * only logged. A write whose new_content equals the daily-alarm marker sends nothing, while
     * null values, as the delete paths pass, always notify.
     */
    private void notifyNoteChange(Context context, String packageName, ContentValues values) {
        LogUtils.d(TAG, "notifyChangeWithSpecificUri packageName:" + packageName);
        // No notification for the daily alarm note
        if (values == null
                || !values.containsKey("new_content")
                || !TextUtils.equals(values.getAsString("new_content"),
                        "DAILY_ALARM_NOTE_CONTENT")) {
            context.getContentResolver()
                    .notifyChange(VivoNotesContract.Note.CONTENT_URI, null, false);
        }
    }

    private void notifyFolderChange() {
        Uri uri = VivoNotesContract.NOTIFY_FOLDER_UPDATE_URI;
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /** when notes operation from other application ,we send it with a notification uri..*/
    private void notifyChangeForPackage(String pkgName) {
        Uri uri;
        // A null calling package fails this equality test, so writes with no known caller also go
        // to the external-update URI.
        if ("com.vivo.notes".equals(pkgName)) {
            uri = VivoNotesContract.NOTIFY_NOTE_UPDATE_URI;
        } else {
            uri = VivoNotesContract.NOTIFY_NOTE_UPDATE_BY_EXTERNAL_URI;
        }
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Insert-only check: a note stored with an active alarm (state 1) whose alarm time is already
     * past is saved with state 0 instead, and the latest-alarm bookkeeping is refreshed. Because
     * this runs before scheduleAlarm, such a note never gets an alarm scheduled.
     */
    private void resetExpiredAlarm(ContentValues values){
        if (values != null
                && values.containsKey("alarmtime")
                && values.getAsLong("alarmtime") < System.currentTimeMillis()
                && values.containsKey("state")
                && values.getAsInteger("state") == 1) {
              LogUtils.d(TAG, "---insert note alarm is expired, change state to 0---");
              values.put("state", 0);
              NotesUtils.refreshLatestAlarm();
        }
    }

    /**
     * Schedules an exact wake-up alarm for a newly inserted note when the values carry alarmtime,
     * state and has_alarm, the time lies in the future, and both flags are 1; missing any key or
     * flag schedules nothing.
     */
    private void scheduleAlarm(ContentValues values){
        if (values != null
                && values.containsKey("alarmtime")
                && values.containsKey("state")
                && values.containsKey("has_alarm")) {
            long alarmTime = values.getAsLong("alarmtime");
            //返回毫秒数（从1970年1月1日开始）
            int noteState = values.getAsInteger("state");
            int hasAlarm = values.getAsInteger("has_alarm");
            // A delta of zero or less means the alarm time has already passed, so no alarm is set.
            long delta = alarmTime - System.currentTimeMillis();
            //闹钟时间在未来，并且有闹钟时
            if(delta > 0 && noteState == 1 && hasAlarm == 1) {
                LogUtils.d(TAG, "set the Alarm");
                AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent("com.vivo.notes.ALARM_NOTE");
                intent.setPackage("com.vivo.notes");
                intent.putExtra("alarmTime", values.getAsLong("alarmtime"));
                // The stored counter is incremented and saved before use, giving each alarm a new
                // PendingIntent request code; with FLAG_UPDATE_CURRENT, reusing a code would
                // replace the intent of an earlier alarm instead of adding one. Example: a stored
                // 7 yields request code 8 and stores 8.
                int alarmId_note = NotesUtils.getIntPref(getContext(),"notes_alarm_id");
                alarmId_note = 1 + alarmId_note;
                NotesUtils.putIntPref(getContext(), "notes_alarm_id",alarmId_note);
                PendingIntent pi = NotesStaticUtils.getPendingIntent(
                        2,
                        getContext(),alarmId_note,intent,PendingIntent.FLAG_UPDATE_CURRENT);
                // setExactAndAllowWhileIdle fires at the exact RTC time and also while the device
                // is idle, waking it if needed.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        alarmTime,
                        pi);
                NotesUtils.refreshLatestAlarm();
            }
        }
    }

    /**
     * Fills content_no_tag only when the caller did not supply it, deriving it from the raw tagged
     * content rather than new_content. Markers, bullets and record tags are removed, embedded
     * image parts are cut out, and a non-empty title is prepended on its own line.
     */
    private void buildContentNoTag(ContentValues values) {
        if (values != null && !values.containsKey("content_no_tag")) {
            String content = values.getAsString("content");
            String title = values.getAsString("note_title");
            if (content != null) {
                // Example: title "Shop" and content
                // "_TAG_OF_NORMAL_milk__END_OF_PART__IMG_1.jpg__END_OF_PART____END_OF_CONTENT__"
                // first become "milk__END_OF_PART__IMG_1.jpg__END_OF_PART__", then "milk", and the
                // stored value is "Shop\nmilk".
                content = content.replaceAll("_TAG_OF_NORMAL_"
                        + "|" + NoteInfo.BULLET_FILLED 
                        + "|" + NoteInfo.BULLET_EMPTY 
                        + "|" + "__END_OF_CONTENT__" 
                        + "|" + "__RECORD__", "");
                // The reluctant ".*?" removes each image block on its own, so text between two
                // images survives; CASE_INSENSITIVE also matches a lower-case "img_" prefix.
                Pattern p = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(content);
                content = m.replaceAll("");
                if (!TextUtils.isEmpty(title)) {
                    content = title + "\n" + content;
                }

                values.put("content_no_tag", content);
           }
        }
    }

    /**
     * Replaces a folder_name value with the matching folderID, creating the folder when no folder
     * has that name. Inserts that carry neither key get folder 0; updates without folder_name are
     * left unchanged.
     */
    private void updateFolder(ContentValues values, boolean insert){
        if (values != null) {
            if (values.containsKey("folder_name")) {
                LogUtils.d(TAG,"EasyShare or Cloud is updating notes");
                Cursor cur = null;
                try {
                    NoteDBHelper mDbHelper = NoteDBHelper.getInstance(getContext());
                    SQLiteDatabase dbLocal = mDbHelper.getReadableDatabase();
                    String folderName = values.getAsString("folder_name");
                    // SQL "=" never matches NULL, so a null name is matched with IS NULL and no
                    // arguments.
                    String folderWhere = folderName != null ? "folder_name = ?" : "folder_name IS NULL";
                    String[] folderArgs = folderName != null ? new String[]{folderName} : null;
                    cur = dbLocal.query("notes_folder", 
                              new String[]{"_id"},
                              folderWhere,
                              folderArgs,
                              null,
                              null,
                              null);
                    // When several folders share a name, the first row the query returns is used.
                    if ( cur != null && cur.moveToFirst()) {
                        values.put("folderID", cur.getInt(cur.getColumnIndex("_id")));
                        values.remove("folder_name");
                    } else{
                        ContentValues vl = new ContentValues();
                        vl.put("folder_name", folderName);
                        vl.put("create_time", System.currentTimeMillis());
                        // The new folder gets only a name and a creation time; its id is read back
                        // by the descending-id query below.
                        dbLocal.insert("notes_folder","_id",vl);
                        if ( cur != null){
                            cur.close();
                            cur = null;
                        }
                        // the folder just inserted has the largest id
                        cur = dbLocal.query("notes_folder",
                            new String[]{"_id"},
                                null,
                                null,
                                null,
                                null,
                                "_id DESC");
                        if ( cur != null && cur.moveToFirst()) {
                             values.put("folderID" ,cur.getInt(cur.getColumnIndex("_id")));
                        } else {
                             // If the id still cannot be read, the note falls back to folder 0.
                             values.put("folderID" , 0);
                        }
                        values.remove("folder_name");
                    }
                } catch (Exception e) {
                     LogUtils.d(TAG,"-------updateFolder FAILED---------");
                     e.printStackTrace();
                } finally{
                     if (cur != null) {
                         cur.close();
                     }
                   }
            } else if (!values.containsKey("folderID") && insert){
                values.put("folderID",0);
            }
        }
    }

    /**
     * Insert-only defaults for pinning: without is_stick_top the note is unpinned and
     * time_for_top_sort is curtimemillis, which is stored as null when that key is absent. With
     * is_stick_top but no sort time, the sort time is derived from it.
     */
    private void updateIsStickTop(ContentValues values){
        if(values != null) { 
            if (!values.containsKey("is_stick_top")){
                LogUtils.d(TAG,"---updateIsStickTop---not contains IS_STICK_TOP");
                values.put("is_stick_top",0);
                values.put("time_for_top_sort", values.getAsLong("curtimemillis"));
            } else if (values.containsKey("is_stick_top") 
                    && !values.containsKey("time_for_top_sort")) {
                LogUtils.d(TAG,"---updateIsStickTop---not contains TIME_FOR_TOP_SORT, IS_STICK_TOP="
                        + values.getAsInteger("is_stick_top"));
                // Example: curtimemillis 1000 with is_stick_top 1 gives 3153600001000, so pinned
                // notes hold larger sort keys than unpinned notes stamped with a current time.
                if (1 == values.getAsInteger("is_stick_top")) {
                    // pinned notes sort about 100 years ahead
                    values.put("time_for_top_sort", 
                            values.getAsLong("curtimemillis") + 3153600000000L);
                } else  {
                    values.put("time_for_top_sort", values.getAsLong("curtimemillis"));
                }
            }
        }
    }

    /**
     * Same cleanup as buildContentNoTag, but only when content is present and
     * reachable_encrypted_content is absent, and the result is cut to its first 15 characters.
     */
    private void buildEncryptedContent(ContentValues values) {
        if (values != null
              && !values.containsKey("reachable_encrypted_content")
              && values.containsKey("content")) {
            String content = values.getAsString("content");
            String title = values.getAsString("note_title");
            if (content != null) {
                content = content.replaceAll("_TAG_OF_NORMAL_"
                        + "|" + NoteInfo.BULLET_FILLED 
                        + "|" + NoteInfo.BULLET_EMPTY 
                        + "|" + "__END_OF_CONTENT__" 
                        + "|" + "__RECORD__", "");
                Pattern p = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(content);
                content = m.replaceAll("");
                if (!TextUtils.isEmpty(title)) {
                    content = title + "\n" + content;
                }

                // Example: "Shop\nmilk and eggs today" is 24 characters and is stored as
                // "Shop\nmilk and e".
                if (content.length() > 15) {
                    content = content.substring(0, 15);
                }
                values.put("reachable_encrypted_content", content);
            }
        }
    }

    /**
     * Handles the recycle-bin flag sent by a cloud caller: a value of "true", in any case, clears
     * has_passwd to 0.
     */
    private void handleCloudRecycleBin(ContentValues values) {
        if (values != null && values.containsKey("is_from_bbkcloud_recyclebin")) {
            String fromCloudBin = values.getAsString("is_from_bbkcloud_recyclebin");
            LogUtils.d(TAG, "FROM_CLOUD_RECYCLE_BIN :" + fromCloudBin + " HAS_PASSWD:" + values.get("has_passwd"));
            if ("true".equalsIgnoreCase(fromCloudBin)) {
                values.put("has_passwd", 0);
            }
            // The flag key is removed whatever its value, so it never reaches the table write.
            values.remove("is_from_bbkcloud_recyclebin");
        }
    }

    /**
     * Runs the whole batch inside one transaction on the writable database. super.applyBatch calls
     * this provider's insert, update and delete for each operation; if any of them throws,
     * setTransactionSuccessful is skipped and endTransaction rolls everything back.
     */
    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        LogUtils.d(TAG, "---applyBatch---");
        NoteDBHelper mDbHelper = NoteDBHelper.getInstance(getContext());
        SQLiteDatabase dbLocal = mDbHelper.getWritableDatabase();
        dbLocal.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            dbLocal.setTransactionSuccessful();
            // Reporting happens only after a successful batch; the message names the caller, the
            // operation count and only the first operation.
            if (operations!=null&&operations.size()>0){
                StringBuilder sb = new StringBuilder();
                sb.append(getCallingPackageSafe());
                sb.append(", size=");
                sb.append(operations.size());
                sb.append("\n");
                sb.append(operations.get(0));
                LogUtils.d(TAG, "applyBatch, operations:"+sb.toString());
                ReportUtils.reportCode(220, sb.toString());
            }
            return results;
        } finally {
            dbLocal.endTransaction();
        }
    }

    /**
     * Deletes rows from the table chosen by the URI. Note deletes notify observers only when rows
     * were removed, folder deletes always notify, and picture, record and clear deletes notify
     * nothing. The number of rows deleted is returned.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        NoteDBHelper mDbHelper = NoteDBHelper.getInstance(getContext());
        SQLiteDatabase dbLocal = mDbHelper.getReadableDatabase();
        int count = 0;
        long id;
        int match = uriMatcher.match(uri);
        LogUtils.v(TAG, "--delete-- match=" + match + ", callingPackage=" + getCallingPackageSafe());
        switch (match) {
        case CLEAR:
            count = dbLocal.delete("notes_clear",
                    selection,
                    selectionArgs);
            break;
        case NOTE:
            count = dbLocal.delete("notestable",
                    selection,
                    selectionArgs);
            if (count > 0) {
                notifyNoteChange(getContext(), getCallingPackageSafe(), null);
                notifyChangeForPackage(getCallingPackageSafe());
            }
            // The report is sent even when nothing was deleted, with the selection and arguments
            // in readable form.
            ReportUtils.reportCode(201, getCallingPackageSafe()+", num="+count+", selection="+selection+", selectionArgs="+joinSelectionArgs(selectionArgs));
            break;
        case NOTE_ID:
            id = ContentUris.parseId(uri);
            // The item id is placed into the SQL text and the caller's selection is appended with
            // " and ". Example: "note/5" with selection "dirty = 0" becomes "_id=5 and dirty = 0".
            String noteWhere = "_id" + "=" + id;
            if (selection != null && !selection.equals("")) {
                noteWhere = noteWhere + " and " + selection;
            }
            count = dbLocal.delete("notestable",
                    noteWhere,
                    selectionArgs);
            if (count > 0) {
                notifyNoteChange(getContext(), getCallingPackageSafe(), null);
                notifyChangeForPackage(getCallingPackageSafe());
            }
            ReportUtils.reportCode(202, getCallingPackageSafe()+", "+count+", selection="+selection+", selectionArgs="+joinSelectionArgs(selectionArgs));
            break;
        case PICTURE:
            // A picture delete with neither selection nor arguments removes every picture row, so
            // all widgets are told to redraw first.
            if (selection == null && selectionArgs == null) {
                NotesStaticUtils.notifyAllWidgetsUpdate(getContext());
            }
            count = dbLocal.delete("notes_picture",
                    selection,
                    selectionArgs);
            break;
        case PICTURE_ID:
            id = ContentUris.parseId(uri);
            // Picture and record item URIs select by the owning note id, not by row id:
            // "picture/5" deletes every picture of note 5.
            String picWhere = "noteid" + "=" + id;
            if (selection != null && !selection.equals("")) {
                picWhere = picWhere + " and " + selection;
            }
            count = dbLocal.delete("notes_picture",
                    picWhere,
                    selectionArgs);
            break;
        case RECORD:
            count = dbLocal.delete("notes_record",
                    selection,
                    selectionArgs);
            break;
        case RECORD_ID:
            id = ContentUris.parseId(uri);
            String recWhere = "noteid" + "=" + id;
            if (selection != null && !selection.equals("")) {
                recWhere = recWhere + " and " + selection;
            }
            count = dbLocal.delete("notes_record",
                    recWhere,
                    selectionArgs);
            break;
        case FOLDER:
            count = dbLocal.delete("notes_folder",
                    selection,
                    selectionArgs);
            // Folder observers are notified even when no row matched.
            notifyFolderChange();
            break;
        case FOLDER_ID:
            id = ContentUris.parseId(uri);
            String folderWhere = "_id" + "=" + id;
            if (selection != null && !selection.equals("")) {
                folderWhere = folderWhere + " and " + selection;
            }
            count = dbLocal.delete("notes_folder",
                    folderWhere,
                    selectionArgs);
            notifyFolderChange();
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // Any successful delete clears the shared local-modified flag; a zero count leaves it
        // untouched.
        if (count > 0) {
            NotesStaticUtils.sLocalModifiedFlag = false;
        }
        return count;
    }

    /**
     * Only the note and picture patterns have MIME types here; every other match, folders, records
     * and clear included, throws IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case NOTE:
            return "vnd.android.cursor.dir/note";
        case NOTE_ID:
            return "vnd.android.cursor.item/note";
        case PICTURE:
            return "vnd.android.cursor.dir/picture";
        case PICTURE_ID:
            return "vnd.android.cursor.item/picture";
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /**
     * Inserts one row into the table chosen by the URI and returns its content URI, or null when
     * the insert fails. Note inserts run the preparation helpers first and afterwards notify,
     * schedule alarms, refresh widgets, build thumbnails and report statistics.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        NoteDBHelper mDbHelper = NoteDBHelper.getInstance(getContext());
        SQLiteDatabase dbLocal = mDbHelper.getReadableDatabase();
        long rowId;
        int match = uriMatcher.match(uri);
        LogUtils.v(TAG, "--insert-- match=" + match + ", callingPackage=" 
                + getCallingPackageSafe());

        // A data_from value of "easy_share" marks a bulk transfer: observer notifications,
        // thumbnails, statistics and the widget check are skipped. The key is removed so it is not
        // written as a column.
        boolean fastInsert = false;
        if (values.containsKey("data_from")) {
            fastInsert = values.getAsString("data_from").equals("easy_share");
            values.remove("data_from");
        }
        switch (match) {
        case NOTE:
            // Order matters: the recycle-bin flag is handled before the values are written, the
            // preview helpers read the raw content before cleanAbandonedTags and
            // addAbandonedTagsToValues rewrite it, and resetEmptyContent runs last so its
            // placeholder is what gets stored.
            handleCloudRecycleBin(values);
            buildContentNoTag(values);
            buildEncryptedContent(values);
            updateIsStickTop(values);
            updateFolder(values, true);
            cleanAbandonedTags(values);
            resetExpiredAlarm(values);
            // addAbandonedTagsToValues returns the values used from here on, which is why the
            // later null checks exist.
            values = NotesStaticUtils.addAbandonedTagsToValues(values);
            resetEmptyContent(values);
            rowId = dbLocal.insert("notestable",
                    "_id",
                    values);
            LogUtils.d(TAG, "the insert is " + rowId);
            // SQLiteDatabase.insert returns -1 on failure, so nothing after this point runs for a
            // failed insert, and null is returned.
            if (rowId > 0) {
                if (!fastInsert) {
                    notifyChangeForPackage(getCallingPackageSafe());
                    notifyNoteChange(getContext(), getCallingPackageSafe(), values);
                }
                Uri insertedNoteUri = ContentUris.withAppendedId(uri, rowId);
                if (values != null) {
                    // state was already reset by resetExpiredAlarm, so an alarm time in the past
                    // is never scheduled.
                    scheduleAlarm(values);
                }

                // Widget handling runs only when is_default is present and not 2; such inserts
                // also clear the local-modified flag here.
                if(values != null
                        && values.containsKey("is_default")
                        && values.getAsInteger("is_default") != 2) {
                    NotesStaticUtils.sLocalModifiedFlag = false;
                    // With fastInsert the check is skipped and mWidgetNoteID keeps the id read by
                    // an earlier call. Otherwise, when the new note is not on a widget, the
                    // widget's own note is looked up; if that note is missing, dirty 2 or more, or
                    // has_passwd 2 or more, all widgets redraw.
                    if (fastInsert || !checkWidgetUpdate((int) rowId)) {
                        LogUtils.v(TAG,"mWidgetNoteID="+ mWidgetNoteID);
                        Cursor cur = null;
                        try {
                            cur = dbLocal.query("notestable",
                                    new String[] { "_id" , "new_content" },
                                    "_id" + "=" + mWidgetNoteID
                                    + " AND " + "dirty" + "<" + 2
                                    + " AND " + "has_passwd" + "<" + 2,
                                    null,
                                    null,
                                    null,
                                    NotesUtils.getNoteSortOrder());
                            if (!cur.moveToFirst()) {
                                LogUtils.v(TAG, "null == cursor");
                                NotesStaticUtils.notifyAllWidgetsUpdate(getContext());
                            }
                            if (cur != null) {
                                cur.close();
                                cur = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cur != null) {
                                cur.close();
                            }
                        }
                    } else {
                        LogUtils.v(TAG, "the insert updateNoteWidget ");
                        NotesStaticUtils.notifyAllWidgetsUpdate(getContext());
                    }
                }
                // Thumbnails and statistics are skipped for bulk transfers; the launch source is
                // reset after a normal insert even when no event was sent.
                if (values != null && !fastInsert) {
                    createThumbPicture(rowId, values.getAsString("new_content"));
                    Map<String, String> lauchSourceMap = collectLaunchSource(values);
                    if (lauchSourceMap != null && !lauchSourceMap.isEmpty()){
                        // For a note saved with an active alarm, the statistics event also records
                        // where the alarm was set, using the same launch origin as the source
                        // code.
                        if (values.containsKey("state")
                                 && values.getAsInteger("state") 
                                 == 1) {
                           switch (LaunchFromUtils.whereComeFromNotes) {
                           case "com.notes.home":
                                // home 新建闹钟
                                lauchSourceMap.put("alarm_from", "0");
                                break;
                            case "com.notes.view":
                                // 查看界面中设置闹钟
                                lauchSourceMap.put("alarm_from", "1");
                                break;
                            case "com.notes.edit":
                                // 编辑界面设置闹钟
                                lauchSourceMap.put("alarm_from", "2");
                                break;
                            case "com.widget.fast":
                                // widget 新建带闹钟
                                lauchSourceMap.put("alarm_from", "3");
                                break;
                            case "com.android.mms":
                                // mms 新建闹钟
                                lauchSourceMap.put("alarm_from", "4");
                                break;
                            case "com.android.incallui":
                                // incallui 新建闹钟
                                lauchSourceMap.put("alarm_from", "5");
    
                                break;
                            default:
                                break;
                            }
                        }
                        StatsReporter.reportEvent(
                                getContext().getApplicationContext(),
                                "00004|040",
                                Long.toString(System.currentTimeMillis()),
                                "0",
                                lauchSourceMap);
                    }
                    LaunchFromUtils.resetNotesSource();
                    reportSyncResult(1);
                }
                // Only reached with a successful note insert; values are never null here in
                // practice unless addAbandonedTagsToValues returned null, in which case the method
                // falls through and returns null.
                if (values != null) {
                    return insertedNoteUri;
                }
            }
            break;
        case PICTURE:
            rowId = dbLocal.insert("notes_picture",
                    "_id",
                    values);
            if (rowId > 0) {
                if (!fastInsert) {
                    notifyNoteChange(getContext(), getCallingPackageSafe(), values);
                }
                Uri insertedPicUri = ContentUris.withAppendedId(uri, rowId);
                NotesStaticUtils.sLocalModifiedFlag = false;
                // noteid may be absent; -1 is then passed to the widget check, which matches no
                // widget note and only asks the launcher to refresh.
                Integer picNoteId = values.getAsInteger("noteid");
                if (!fastInsert && checkWidgetUpdate(picNoteId != null ? picNoteId : -1)) {
                    LogUtils.v(TAG, "the insert updateNoteWidget ");
                    NotesStaticUtils.notifyAllWidgetsUpdate(getContext());
                }
                return insertedPicUri;
            }
            break;
        case RECORD:
            rowId = dbLocal.insert("notes_record",
                    "_id",
                    values);
            if (rowId > 0) {
                if (!fastInsert) {
                    notifyNoteChange(getContext(), getCallingPackageSafe(), values);
                }
                return ContentUris.withAppendedId(uri, rowId);
            }
            break;
        // Folder inserts ignore the bulk-transfer flag and always notify folder observers.
        case FOLDER:
            rowId = dbLocal.insert("notes_folder",
                    "_id",
                    values);
            LogUtils.d(TAG, "the folder insert is " + rowId);
            if (rowId > 0) {
                Uri ret = ContentUris.withAppendedId(uri, rowId);
                if(!values.containsKey("folder_color")){
                    // A missing colour is derived from the new row id: (int) rowId % 8 + 1 lies in
                    // 1..8 for positive ids, e.g. row 13 gives 13 % 8 + 1 = 6.
                    int color = (int)rowId%8 + 1;
                    LogUtils.d(TAG, "the insert folder need color , " + color);
                    ContentValues value = new ContentValues();
                    value.put("folder_color",color);
                    dbLocal.update("notes_folder", value, "_id" + "=" + rowId,null);
                }
                notifyFolderChange();
                return ret;
            }
            break;
        // Clear-table inserts notify note observers even during a bulk transfer.
        case CLEAR:
            rowId = dbLocal.insert("notes_clear",
                    "_id",
                    values);
            if (rowId > 0) {
                notifyNoteChange(getContext(), getCallingPackageSafe(), values);
                return ContentUris.withAppendedId(uri, rowId);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return null;
    }

    /**
     * Returns true without opening the database; every provider method obtains the NoteDBHelper
     * singleton when it is called.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Returns a cursor over the table chosen by the URI. Only note cursors are registered for
     * change notification on the requested URI; the clear, picture and record list queries ignore
     * sortOrder.
     */
    @Override
    public Cursor query(Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder) {
        NoteDBHelper mDbHelper = NoteDBHelper.getInstance(getContext());
        SQLiteDatabase dbLocal = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        int match = uriMatcher.match(uri);
        LogUtils.v(TAG, "--query-- match=" + match + ", callingPackage=" + getCallingPackageSafe());
        switch (uriMatcher.match(uri)) {
        case CLEAR:
            cursor = dbLocal.query("notes_clear",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);
            break;
        // setNotificationUri lets observers of this URI, for example a loader, requery when a
        // notifyChange reaches it.
        case NOTE:
            cursor = dbLocal.query("notestable",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            break;
        case NOTE_ID:
            long id = ContentUris.parseId(uri);
            String noteWhere = "_id" + "=" + id;
            if (selection != null && !"".equals(selection)) {
                noteWhere = noteWhere + " and " + selection;
            }
            cursor = dbLocal.query("notestable",
                    projection,
                    noteWhere,
                    selectionArgs,
                    null,
                    null,
                    sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            break;
        case PICTURE:
            cursor = dbLocal.query("notes_picture",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);
            break;
        case PICTURE_ID:
            // As in delete, the picture and record item URIs filter by the owning note id, so one
            // URI can return many rows.
            id = ContentUris.parseId(uri);
            String picWhere = "noteid" + "=" + id;
            if (selection != null && !"".equals(selection)) {
                picWhere = picWhere + " and " + selection;
            }
            cursor = dbLocal.query("notes_picture",
                    projection,
                    picWhere,
                    selectionArgs,
                    null,
                    null,
                    sortOrder);
            break;
        case RECORD:
            cursor = dbLocal.query("notes_record",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);
            break;
        case RECORD_ID:
            id = ContentUris.parseId(uri);
            String recWhere = "noteid" + "=" + id;
            if (selection != null && !"".equals(selection)) {
                recWhere = recWhere + " and " + selection;
            }
            cursor = dbLocal.query("notes_record",
                    projection,
                    recWhere,
                    selectionArgs,
                    null,
                    null,
                    sortOrder);
            break;
        case FOLDER:
            cursor = dbLocal.query("notes_folder",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder);
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return cursor;
    }

    /**
     * Updates rows in the table chosen by the URI and returns how many changed. Note updates run
     * the same content preparation as insert, but without pinning defaults or alarm handling, and
     * then send reports, widget refreshes and notifications only when rows changed.
     */
    @Override
    public int update(Uri uri,
            ContentValues values,
            String selection,
            String[] selectionArgs) {
        NoteDBHelper mDbHelper = NoteDBHelper.getInstance(getContext());
        SQLiteDatabase dbLocal = mDbHelper.getReadableDatabase();
        long id;
        int count = 0;
        int match = uriMatcher.match(uri);
        LogUtils.v(TAG, "--update-- match=" + match + ", callingPackage=" + getCallingPackageSafe());

        // Same bulk-transfer flag as in insert; it is removed before the values are written and it
        // suppresses observer notifications and widget refreshes.
        boolean fastUpdate = false;
        if (values.containsKey("data_from")) {
            fastUpdate = values.getAsString("data_from").equals("easy_share");
            values.remove("data_from");
        }
        switch (uriMatcher.match(uri)) {
        case CLEAR:
            count = dbLocal.update("notes_clear",
                    values,
                    selection,
                    selectionArgs);
            break;
        // The list path resolves folder_name but never defaults folderID, because updateFolder
        // gets insert set to false.
        case NOTE:
            handleCloudRecycleBin(values);
            buildContentNoTag(values);
            buildEncryptedContent(values);
            updateFolder(values, false);
            cleanAbandonedTags(values);
            values = NotesStaticUtils.addAbandonedTagsToValues(values);
            resetEmptyContent(values);
            count = dbLocal.update("notestable",
                    values,
                    selection,
                    selectionArgs);
            // The dirty-change report runs even when no row matched, with count 0 in its message.
            reportDirtyChange(values, count, 210);

            // Any note change redraws all widgets when at least one widget shows a note, since a
            // multi-row update cannot tell which notes changed.
            if (count > 0) {
                ConcurrentHashMap<Integer, Integer> listAc = new ConcurrentHashMap<Integer, Integer>();
                listAc = WidgetPreferences.getInstance(getContext()).getNoteMap();
                //桌面控件更新
                if (!fastUpdate && (listAc != null && !listAc.isEmpty())) {
                    LogUtils.v(TAG, "the update updateNoteWidget ");
                    NotesStaticUtils.notifyAllWidgetsUpdate(getContext());
                }

                if (!fastUpdate) {
                    notifyNoteChange(getContext(), getCallingPackageSafe(), values);
                    notifyChangeForPackage(getCallingPackageSafe());
                }
            }

            break;
        case NOTE_ID:
            id = ContentUris.parseId(uri);
            String noteWhere = "_id" + "=" + id;
            if (selection != null && !selection.equals("")) {
                noteWhere = noteWhere + " and " + selection;
            }
            // The item path runs the content helpers but no folder-name lookup, so a folder_name
            // value is written unchanged.
            handleCloudRecycleBin(values);
            buildContentNoTag(values);
            buildEncryptedContent(values);
            cleanAbandonedTags(values);
            values = NotesStaticUtils.addAbandonedTagsToValues(values);
            resetEmptyContent(values);
            count = dbLocal.update("notestable",
                    values,
                    noteWhere,
                    selectionArgs);

            reportDirtyChange(values, count, 211);

            if (count > 0) {
                if (!fastUpdate) {
                    notifyNoteChange(getContext(), getCallingPackageSafe(), values);
                }
                // checkWidgetUpdate runs only for normal updates and, when the note is not on a
                // widget, asks the launcher to refresh. The -1000 test reads the field as left by
                // that call or an earlier one.
                if ((!fastUpdate && checkWidgetUpdate((int) id)) || mWidgetNoteID == -1000) {
                    LogUtils.v(TAG, "the update updateNoteWidget ");
                    NotesStaticUtils.notifyAllWidgetsUpdate(getContext());
                }

                // The alarm statistics event is sent only when a widget launch origin is recorded
                // and the update sets state 1; the widget source is then reset.
                if (!TextUtils.isEmpty(LaunchFromUtils.whereComeFromWidget) 
                        && values.containsKey("state")
                        && values.getAsInteger("state") == 1) {
                    Map<String, String> lauchSourceMap = collectLaunchSource(values);
                    if (lauchSourceMap != null && !lauchSourceMap.isEmpty())  {
                        if (values.containsKey("state")
                                && values.getAsInteger("state") == 1) {
                            if ("com.notes.view".equals(LaunchFromUtils.whereComeFromWidget)) {
                                lauchSourceMap.put("alarm_from", "1");
                            } else if ("com.notes.edit".equals(LaunchFromUtils.whereComeFromWidget)) {
                                lauchSourceMap.put("alarm_from", "2");
                            }
                        }
                        StatsReporter.reportEvent(
                                getContext().getApplicationContext(),
                                "00004|040",
                                Long.toString(System.currentTimeMillis()),
                                "0",
                                lauchSourceMap);
                    }
                    LaunchFromUtils.resetWidgetSource();
                    
                }
                // Sync statistics are reported with the changed-row count even for bulk transfers,
                // unlike the notifications around it.
                reportSyncResult(count);
                if (!fastUpdate) {
                    notifyChangeForPackage(getCallingPackageSafe());
                }
            }

            break;
        // Picture, record and clear updates send no notifications.
        case PICTURE:
            count = dbLocal.update("notes_picture",
                    values,
                    selection,
                    selectionArgs);
            break;
        case PICTURE_ID:
            id = ContentUris.parseId(uri);
            String picWhere = "noteid" + "=" + id;
            if (selection != null && !selection.equals("")) {
                picWhere = picWhere + " and " + selection;
            }
            count = dbLocal.update("notes_picture",
                    values,
                    picWhere,
                    selectionArgs);
            break;
        case RECORD:
            count = dbLocal.update("notes_record",
                    values,
                    selection,
                    selectionArgs);
            break;
        case RECORD_ID:
            id = ContentUris.parseId(uri);
            String recWhere = "noteid" + "=" + id;
            if (selection != null && !selection.equals("")) {
                recWhere = recWhere + " and " + selection;
            }
            count = dbLocal.update("notes_record",
                    values,
                    recWhere,
                    selectionArgs);
            break;
        // Folder updates notify folder observers whatever the count, and the item path also
        // redraws widgets when any widget shows a note.
        case FOLDER:
            count = dbLocal.update("notes_folder",
                    values,
                    selection,
                    selectionArgs);
            notifyFolderChange();
            break;
        case FOLDER_ID:
            id = ContentUris.parseId(uri);
            String folderWhere = "_id" + "=" + id;
            if (selection != null && !selection.equals("")) {
                folderWhere = folderWhere + " and " + selection;
            }
            count = dbLocal.update("notes_folder",
                    values,
                    folderWhere,
                    selectionArgs);
            if (count > 0) {
                ConcurrentHashMap<Integer, Integer> listAc = new ConcurrentHashMap<Integer, Integer>();
                listAc = WidgetPreferences.getInstance(getContext()).getNoteMap();
                // 桌面控件更新
                if (!fastUpdate && (listAc != null && !listAc.isEmpty())) {
                    LogUtils.v(TAG, "the update updateNoteWidget ");
                    NotesStaticUtils.notifyAllWidgetsUpdate(getContext());
                }
            }
            notifyFolderChange();
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // As in delete, only a successful write clears the shared local-modified flag.
        if (count > 0) {
            NotesStaticUtils.sLocalModifiedFlag = false;
        }
        return count;
    }
}
