/*
 * Gathers a once-per-day usage summary of the notes database on a background thread and hands it
 * to a ResultListener. The constructor creates a QueryTask only when the stored report date
 * differs from today's date; startQuery runs it on the thread-pool executor and cancelQuery stops
 * it. In the background the task builds an always-empty switch map and a distribution map of
 * totals plus per-note JSON, then marks old recycle-bin notes as fully deleted. One static
 * cancelled flag is shared by every instance and by the static builder.
 */
package app.distribution;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.vivo.notes.NotesApplication;
import com.vivo.notes.db.NoteDBHelper;
import com.vivo.notes.db.VivoNotesContract;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.editor.NoteInfo;
import app.util.LogUtils;
import app.util.NotesUtils;
import app.util.NotesStaticUtils;
import settings.WidgetPreferences;

public class NotesDistributionTask {
    private static final String TAG = "VCDNotesTask";

    /**
     * Volatile so that a value written on the caller's thread is seen by the background scan loop
     * and by onPostExecute. Because it is static, cancelling one instance affects any other
     * instance until startQuery clears it.
     */
    private static volatile boolean cancelled;
    private QueryTask task;
    private ResultListener listener;

    /**
     * 只有当天尚未上报时才创建查询任务，否则 startQuery 不做任何事
     */
    public NotesDistributionTask(ResultListener listener) {
        // When today's report was already made, both listener and task stay null, so startQuery
        // and cancelQuery do nothing and the listener is never called.
        if (!shouldUpload()) {
            return;
        }

        this.listener = listener;
        task = new QueryTask();
    }

    class QueryTask extends AsyncTask<Void, Void, Map<String, Map<String, String>>> {
        @Override
        protected Map<String, Map<String, String>> doInBackground(Void... params) {
            Map<String, Map<String, String>> paramsGroup = new HashMap<String, Map<String, String>>();
            Map<String, String> paramsSwitch = buildSwitchParams();
            Map<String, String> paramsDistribution = buildDistributionParams();
            paramsGroup.put("paramsSwitch", paramsSwitch);
            paramsGroup.put("paramsDistribution", paramsDistribution);

            // 清空回收站中过期的数据
            clearRecycleBin();

            return paramsGroup;
        }

        @Override
        protected void onPostExecute(Map<String, Map<String, String>> params) {
            super.onPostExecute(params);
            LogUtils.debug(TAG, "---onPostExecute mIsTaskCanceled：" + cancelled + ", null != params:" + (params != null));
            // The outer map from doInBackground is never null, so the failure branch is taken when
            // the shared cancelled flag is set by the time the result reaches the main thread.
            if (null != params && !cancelled) {
                listener.onSuccess(params);
            } else {
                listener.onFailure(-1);
            }
        }
    }

    public void cancelQuery() {
        LogUtils.debug(TAG, "cancelQuery");
        if (task != null) {
            // cancel(true) may interrupt the worker, and the flag also stops the cursor loop at
            // its next row check.
            task.cancel(true);
            cancelled = true;
            LogUtils.debug(TAG, "cancelQuery set mIsTaskCanceled true");
        }
    }

    public void startQuery() {
        LogUtils.debug(TAG, "startQuery");
        if (task != null) {
            // The shared flag is cleared before executing. An AsyncTask can be executed only once,
            // so a second startQuery on the same object throws IllegalStateException.
            cancelled = false;
            LogUtils.debug(TAG, "startQuery set mIsTaskCanceled false");
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Compares the string stored under current_date in notes_preferences with today's date
     * formatted by formatDateSlash, and any difference means a report is due. If reading the
     * preferences throws, the comparison uses whatever values were assigned before the failure.
     */
    private static boolean shouldUpload() {
        String lastUploadDate = "";
        String currentDate = "";
        try {
            SharedPreferences prefs = NotesUtils.getPrefs(NotesApplication.getInstance(), "notes_preferences");
            lastUploadDate = prefs.getString("current_date", "");
            currentDate = NotesStaticUtils.formatDateSlash(System.currentTimeMillis());
            LogUtils.debug(TAG, "--vcdDistribution-- lastUploadDate=" + lastUploadDate + "  currentDate=" + currentDate);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug(TAG, "--vcdNotesDistribution-- FATAL return!");
        }
        if (!lastUploadDate.equals(currentDate)) {
            LogUtils.debug(TAG, "---daily vcd start---" + currentDate);
            return true;
        } else {
            return false;
        }
    }

    // The serialized names are the keys sent in the "data" parameter.
    private static class NoteRecord {
        /**
         * One object is written per scanned note. Gson writes every field, including zero counts,
         * because primitive fields are never null.
         */
        @SerializedName("a")
        private long noteId;
        @SerializedName("e")
        private int hasAlarm;
        @SerializedName("c")
        private int styleCount;
        @SerializedName("d")
        private int checkCount;
        @SerializedName("i")
        private int imageCount;
        @SerializedName("g")
        private long recordDuration;
        @SerializedName("h")
        private int recordCount;
        @SerializedName("b")
        private int flags;//flag & 1 => text, flag & 2 => image, flag & 4 => record, flag & 8 => doodle.
        @SerializedName("f")
        private int color;
    }

    private int clearRecycleBin() {
        int num = -1;
        try {
            // 更新数据库，标记彻底删除
            ContentValues cvs = new ContentValues();
            cvs.put("dirty", 2);
            // 取消密码锁定
            cvs.put("has_passwd", 0);

            // Matches recycle-bin notes (has_passwd=2, dirty below 2) whose curtimemillis is at
            // least 60 whole days old. With integer values SQLite divides as integers, so 61.5
            // days gives 61 and matches, while 59.9 days gives 59 and does not. Setting dirty to 2
            // and has_passwd to 0 takes these rows out of this selection for later runs.
            String selection = "dirty<2 AND has_passwd=" + 2 +
                    " AND (" + System.currentTimeMillis() + "-curtimemillis)/" + (24 * 60 * 60 * 1000) + ">=" + 60;
            num = NotesApplication.getInstance().
                    getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, cvs, selection, null);
            LogUtils.debug(TAG, "clearRecycleBin, clear num=" + num);
        } catch (Exception e) {
            LogUtils.error(TAG, "clearRecycleBin FAILED!!!" + e);
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Counts how many of the eight style keywords occur anywhere in the text, each at most once. A
     * string holding BOLD twice and ITALIC once gives 2. Matching is by substring, so a longer
     * word containing a keyword also counts, and null gives 0.
     */
    private static int countStyles(String text) {
        int ret = 0;
        if (text != null) {
            if (text.contains("BOLD")) {
                ++ret;
            }
            if (text.contains("ITALIC")) {
                ++ret;
            }
            if (text.contains("UNDERLINE")) {
                ++ret;
            }
            if (text.contains("STRIKETHROUGH")) {
                ++ret;
            }
            if (text.contains("HIGHLIGHT")) {
                ++ret;
            }
            if (text.contains("FONTSIZE")) {
                ++ret;
            }
            if (text.contains("BULLET")) {
                ++ret;
            }
            if (text.contains("NUMBER")) {
                ++ret;
            }
        }
        return ret;
    }

    /**
     * Scans every note with dirty below 2 and has_passwd below 2, turning each row into a
     * NoteRecord JSON object while tallying totals. Returns null when cancelled is set after the
     * scan, or when building the final map throws. An exception during the scan is only logged,
     * and the map is still built from the totals gathered before it.
     */
    public static Map<String, String> buildDistributionParams() {
        LogUtils.debug(TAG, "---vcdDistribution start---   mIsTaskCanceled：" + cancelled);
        int noteNum = 0;
        int defNoteNum = 0;
        long sdMaxSize = 0;
        String data = null;
        Cursor cur = null;
        try {
            cur = NotesApplication.getInstance().getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, null,
                    "dirty<2 AND has_passwd<2", null, null);
            if (cur != null && cur.getCount() > 0) {
                noteNum = cur.getCount();
                boolean isDefault;
                String newContent;
                String imgPattern = "__END_OF_PART__IMG_.*?__END_OF_PART__";
                // Checking cancelled on each row lets cancelQuery end the scan early, and the null
                // return below then discards the partial data.
                while (cur.moveToNext() && !cancelled) {
                    NoteRecord noteRecord = new NoteRecord();
                    noteRecord.noteId = cur.getLong(cur.getColumnIndex("_id"));

                    isDefault = cur.getInt(cur.getColumnIndex("is_default")) == 1;
                    if (isDefault) {
                        defNoteNum++;
                    }

                    newContent = cur.getString(cur.getColumnIndex("new_content"));
                    // Removes the record marker, both bullet characters, newlines and spaces
                    // before looking for text. A note holding only those therefore counts as
                    // having no text.
                    String contentAfterPureText = newContent.replaceAll("__RECORD__" + "|" + NoteInfo.BULLET_FILLED
                            + "|" + NoteInfo.BULLET_EMPTY + "|\n|" + " " +"", "");
                    Pattern p = Pattern.compile(imgPattern, Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(contentAfterPureText);
                    int cnt = 0;
                    while (m.find()) {
                        cnt++;
                    }
                    noteRecord.imageCount = cnt;
                    // replaceAll resets the matcher and strips the image markers, and any
                    // character left sets bit 1.
                    int flags = !"".equals(m.replaceAll("")) ? 1 : 0; //Contains text.
                    if (newContent.contains("_gallery") || newContent.contains("_camara")) {
                        //Contains gallery or camera image.
                        flags += 2;
                    }
                    if (newContent.contains("__RECORD__")) {
                        //Contains recorder.
                        flags += 4;
                    }
                    if (newContent.contains("_tuya")) {
                        //Contains doodle.
                        flags += 8;
                    }
                    noteRecord.flags = flags;

                    String fontStylePosition = cur.getString(cur.getColumnIndex("font_style_position"));
                    int styleCount = countStyles(fontStylePosition);
                    noteRecord.styleCount = styleCount;

                    int checkCnt = 0;
                    // Checklist bullets are counted across the whole new_content, but only when
                    // the style string mentions CHECK.
                    if (fontStylePosition != null && fontStylePosition.contains("CHECK")) {
                        String pattern = NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY;
                        Pattern p1 = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
                        Matcher m1 = p1.matcher(newContent);
                        while (m1.find()) {
                            checkCnt++;
                        }
                    }
                    noteRecord.checkCount = checkCnt;

                    long alarmTime = cur.getLong(cur.getColumnIndex("alarmtime"));
                    if (alarmTime > 0) {
                        noteRecord.hasAlarm = 1;
                    } else {
                        noteRecord.hasAlarm = 0;
                    }

                    int color = cur.getInt(cur.getColumnIndex("color"));
                    noteRecord.color = color;

                    // Entries are split on / and fields on commas. In each RECORDER entry the
                    // fields at index 4, 11, 18 and so on are read as one duration per recording:
                    // an entry with 14 fields gives indexes 4 and 11, so recordCnt is 2. sdMaxSize
                    // keeps the largest single duration across all notes, not per note.
                    if (fontStylePosition != null && fontStylePosition.contains("RECORDER")) {
                        String[] positions = fontStylePosition.split("/");

                        long recordTotalSize = 0;
                        int recordCnt = 0;
                        for (int i = 0; i < positions.length; i++) {
                            if (positions[i].contains("RECORDER")) {
                                String[] s = positions[i].split(",");
                                for (int k = 4; k < s.length; k += 7) {
                                    long duration = Long.parseLong(s[k]);
                                    recordTotalSize += duration;
                                    if (duration > sdMaxSize) {
                                        sdMaxSize = duration;
                                    }
                                    recordCnt++;
                                }
                            }
                        }
                        //positions may be with more than one record.
                        noteRecord.recordDuration = recordTotalSize;
                        noteRecord.recordCount = recordCnt;
                    } else {
                        noteRecord.recordDuration = 0;
                        noteRecord.recordCount = 0;
                    }
                    Gson gson = new Gson();
                    // Objects are joined with commas and no enclosing brackets, as {...},{...}.
                    // data stays null when no note matches, and that null is stored under the data
                    // key.
                    if (data == null) {
                        data = gson.toJson(noteRecord);
                    } else {
                        data += "," + gson.toJson(noteRecord);
                    }
                }

                LogUtils.debug(TAG, "---vcdDistribution---jsonObject=" + data);
            }

        } catch (Exception e) {
            LogUtils.debug(TAG, "---vcdDistribution FAILED!!!---" + e);
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }

        LogUtils.debug(TAG, "---vcdDistribution mIsTaskCanceled：" + cancelled);

        if (cancelled) {
            return null;
        }

        int folderNum = NoteDBHelper.getInstance(NotesApplication.getInstance()).getFolderUsedCount();

        int appWidgetNum = 0;
        try {
            ConcurrentHashMap<Integer, Integer> widgetsMap = WidgetPreferences.getInstance(NotesApplication.getInstance()).getNoteMap();
            appWidgetNum = widgetsMap != null ? widgetsMap.size() : -1;

            Map<String, String> params = new HashMap<String, String>();

            params.put("note_num", Integer.toString(noteNum));
            params.put("default_note_num", Integer.toString(defNoteNum));
            params.put("max_sd", Long.toString(sdMaxSize));
            params.put("folder", Integer.toString(folderNum));
            params.put("widget_num", Integer.toString(appWidgetNum));
            params.put("data", data);

            SharedPreferences prefs = NotesUtils.getPrefs(NotesApplication.getInstance(), "note_file");
            // is_sp is 1 only when the stored bill_function equals 1. A missing value falls back
            // to NotesStaticUtils.sStateE.
            boolean isSp = prefs.getInt("bill_function", NotesStaticUtils.sStateE) == 1;
            if (isSp) {
                LogUtils.debug(TAG, "vcdDistribution=1");
                params.put("is_sp", "1");
            } else {
                LogUtils.debug(TAG, "vcdDistribution=0");
                params.put("is_sp", "0");
            }

            LogUtils.verboseIfEnabled(TAG, "--vcdDistribution end-- : params=" + params.toString());
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug(TAG, "--vcdDistribution-- FATAL return!");
            return null;
        }
    }

    /**
     * Always returns a new empty map, so paramsSwitch carries no entries.
     */
    public Map<String, String> buildSwitchParams() {
        Map<String, String> params = new HashMap<String, String>();
        return params;
    }
}
