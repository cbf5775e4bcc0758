/*
 * Keeps the data behind the notes home-screen widgets: which note each widget shows, the parsed
 * form of those notes, per-widget colour flags and the app-lock state. updateNoteDataAsync posts
 * noteUpdateRunnable to WidgetWorkExecutor. That runnable reads the bound notes through the
 * content provider, parses each into a NoteParagraph held in NoteCache, unbinds widgets whose note
 * is encrypted or deleted, rebuilds missing thumbnails and then signals WidgetHandler. The handler
 * calls the registered WidgetCallbacks or, with none set, broadcasts a widget update. A checklist
 * tap goes first through updateNotesCheckList, which writes the note back, and then through
 * updateNoteDataByCheckList, which reparses just that note.
 */
package com.vivo.notes.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import notes.checklist.CheckMoveHelper;
import com.vivo.notes.NotesApplication;
import com.vivo.notes.db.VivoNotesContract;
import app.editor.EditAction;
import app.editor.NoteInfo;
import model2.NoteParagraph;
import model2.ParagraphData;
import model2.ParagraphSpanInfo;
import app.notes.SpanRenderer;
import app.recorder.RecordInfo;
import settings.WidgetPreferences;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.WidgetWorkExecutor;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WidgetNoteDataManager {
    /**
     * Single shared instance, created lazily by getInstance; volatile so that the double-checked
     * locking there publishes a fully built object.
     */
    public static volatile WidgetNoteDataManager instance;
    private static final Uri noteUri = Uri.parse("content://com.provider.notes/note");
    private static final Uri recordUri = Uri.parse("content://com.provider.notes/record");
    private static final Uri pictureUri = Uri.parse("content://com.provider.notes/picture");
    private static final String editAction = EditAction.ACTION_VIEW;
    private static final String addAction = EditAction.ACTION_ADD;
    /**
     * 1 when changeToThaiDate converts the year in dates, otherwise 0. It is static, so every
     * formatDateString call sees the last value set by initThaiCalendar or setUseThaiCalendar.
     */
    private static int useThaiCalendar = 0;
    /**
     * Update type codes passed to WidgetCallbacks. The default one is used for full and recolour
     * refreshes; the checklist one is used only by updateNoteDataByCheckList.
     */
    public static int defaultUpdateType = 0;
    public static int checkListUpdateType = 1;
    // Separators between plain text and embedded images, recordings, marked ranges and bullet lines
    private static final String spanPattern = "__END_OF_PART__IMG_.*?__END_OF_PART__|__RECORD__| \u25b6.*?\u25c0 | \u2a3c.*?\u2a3d |"
            + NoteInfo.BULLET_FILLED + ".*?\n|" + NoteInfo.BULLET_EMPTY + ".*?\n";
    /**
     * Receiver of update signals; when it is null, WidgetHandler falls back to broadcasting a
     * widget update intent.
     */
    private WidgetCallbacks callbacks;
    /**
     * Parsed notes keyed by note id. updateNoteData replaces the whole object instead of editing
     * it, so readers see either the old set or the new one.
     */
    private NoteCache noteCache = new NoteCache();
    /**
     * Maps widget id to note id. -1000 marks a widget with no note, which handleListClick turns
     * into the add-note screen; a missing key reads as -1 through getOrDefault.
     */
    private ConcurrentHashMap<Integer, Integer> widgetNoteIdMap = new ConcurrentHashMap();
    /**
     * Upgrade bookkeeping that checkAndUpdateMissThumbPhoto reads and writes under the keys
     * "version" and "isNeedUpdateThumb".
     */
    private HashMap<String, Integer> configMap = new HashMap();
    /**
     * Per-widget flag set by handleRecolorBroadcast; true when the widget's colour is "black".
     */
    private SparseArray<Boolean> widgetBlackMap = new SparseArray();
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the singleton.
     */
    private WidgetHandler handler = new WidgetHandler();
    private Context context;
    /**
     * Reads the lock state on the worker and posts message 4 only when it differs from the cached
     * flag. Removing any queued 4 first keeps at most one pending redraw.
     */
    public Runnable appLockCheckRunnable = new Runnable() {
        public void run() {
            boolean noteLocked = NotesUtils.isNoteLocked();
            if (WidgetNoteDataManager.this.isAppLocked != noteLocked) {
                WidgetNoteDataManager.this.isAppLocked = noteLocked;
                WidgetNoteDataManager.this.handler.removeMessages(4);
                WidgetNoteDataManager.this.handler.sendEmptyMessage(4);
            }

        }
    };
    /**
     * Full refresh run on the worker. updateNoteData must come first because each following check
     * reads the noteCache it rebuilds. Message 1 is sent last, so callbacks see the finished data.
     */
    private Runnable noteUpdateRunnable = new Runnable() {
        public void run() {
            LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "NoteUpdateRunnable....");
            WidgetNoteDataManager.this.updateNoteData();
            WidgetNoteDataManager.this.checkAndResetForIsEncrypted();
            WidgetNoteDataManager.this.checkAndResetForDeleted();
            WidgetNoteDataManager.this.isAppLocked = NotesUtils.isNoteLocked();
            WidgetNoteDataManager.this.checkAndUpdateMissThumbPhoto();
            LogUtils.widgetDebug("WidgetNoteDataManager", "mNoteUpdateRunnable dumpNoteInfo end....");
            WidgetNoteDataManager.this.handler.removeMessages(1);
            WidgetNoteDataManager.this.handler.sendEmptyMessage(1);
        }
    };
    private int screenWidth = 1000;
    private int screenHeight = 1000;
    private List<Object> pendingNotes = new ArrayList();
    /**
     * Style parser shared by parseNoteToWidgetInfo and updateNotesCheckList; each call sets the
     * parser's source data before applying it.
     */
    private SpanRenderer fontStyleParser;
    /**
     * Raw rows for the bound notes, keyed by note id and filled from the provider. Non-null
     * content here carries the extra "\n " appended when the row is read.
     */
    private ConcurrentHashMap<Integer, ParagraphData> widgetNoteDBInfoMap = new ConcurrentHashMap();
    private boolean isAppLocked = false;
    /**
     * Note id most recently written by updateNotesCheckList, or -1 when no checklist reparse is
     * pending.
     */
    private int pendingWidgetId = -1;

    /**
     * loadWidgetStorage replaces the empty maps from the field initialisers, so bindings and
     * colours are in place before any public call.
     */
    private WidgetNoteDataManager(Context context) {
        this.context = context;
        this.fontStyleParser = new SpanRenderer(NotesApplication.getInstance());
        this.initScreenSize();
        this.loadWidgetStorage();
        this.initThaiCalendar();
    }

    private void initScreenSize() {
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Only the exact value "true" turns conversion on; any other non-empty value except "false"
     * turns it off. Null, "" or "false" return early and leave the static flag as it was, and an
     * exception is logged and also leaves it unchanged.
     */
    private void initThaiCalendar() {
        try {
            String settingValue = NotesApplication.getInstance().getUseThaiCalendarSettingsValue();
            LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "thaiCalendar: " + settingValue);
            if (settingValue == null || settingValue.equals("") || settingValue.equals("false")) {
                return;
            }

            useThaiCalendar = "true".equals(settingValue) ? 1 : 0;
        } catch (Exception e) {
            LogUtils.widgetDebug("WidgetNoteDataManager", "initLanguage.. exception");
            e.printStackTrace();
        }

    }

    /**
     * Returns true when some recording's startPos..endPos range covers the whole start..end range.
     * For example, a record spanning 5..20 covers 5..15 but not 3..15 or 5..25. A null map, or no
     * covering record, gives false.
     */
    private boolean isRealRecord(HashMap<String, RecordInfo> recordMap, int start, int end) {
        if (recordMap == null) {
            return false;
        } else {
            Iterator iterator = recordMap.entrySet().iterator();

            java.util.Map.Entry entry;
            RecordInfo recordInfo;
            do {
                if (!iterator.hasNext()) {
                    LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "<isRealRecord> start: " + start + ", end: " + end + "，return false");
                    return false;
                }

                entry = (java.util.Map.Entry) iterator.next();
                recordInfo = (RecordInfo) entry.getValue();
            } while (recordInfo.startPos > start || recordInfo.endPos < end);

            return true;
        }
    }

    /**
     * Builds a fresh cache from every stored row. Rows whose content is null are skipped, so their
     * notes are absent from the cache and look deleted to checkAndResetForDeleted until a query
     * says otherwise.
     */
    private WidgetNoteDataManager.NoteCache parseDataToWidgetNotes() {
        LogUtils.widgetDebug("WidgetNoteDataManager", "----parseDataToWidgetWithSpan----");
        WidgetNoteDataManager.NoteCache cache = new WidgetNoteDataManager.NoteCache();
        Iterator iterator = this.widgetNoteDBInfoMap.values().iterator();

        while (iterator.hasNext()) {
            ParagraphData noteData = (ParagraphData) iterator.next();
            if (noteData.content == null) {
                LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "parseDataToWidget,widgetNoteDBInfo.content = null,noteId = " + noteData.noteId);
            } else {
                NoteParagraph noteInfo = this.parseNoteToWidgetInfo(noteData);
                cache.putNote(noteInfo);
            }
        }

        return cache;
    }

    /**
     * Reads recording entries from the style string. The string is split on "/", and the first
     * section containing "RECORDER" is split on ",". From index 1, values are read in groups of
     * start, end, id, duration and name, after which the index moves on by 7. For
     * "RECORDER,0,10,r1,5,n1,a,b", one group is read and the index moves to 8, which ends the
     * loop. Records are keyed by id, so a repeated id keeps the last one. A null style, or no such
     * section, returns null.
     */
    private HashMap<String, RecordInfo> parseRecordMap(String fontStyle) {
        if (fontStyle != null) {
            String[] sections = fontStyle.split("/");

            int sectionIndex;
            for (sectionIndex = 0; sectionIndex < sections.length; ++sectionIndex) {
                if (sections[sectionIndex].contains("RECORDER")) {
                    String[] values = sections[sectionIndex].split(",");
                    ArrayList names = new ArrayList();
                    HashMap recordMap = new HashMap();
                    int index = 1;

                    // Each recording takes 7 comma separated values
                    while (true) {
                        if (index >= values.length) {
                            return recordMap;
                        }

                        // A group is read only if its fifth value exists; a short trailing group
                        // is dropped instead of being read past the end of the array.
                        int lastIndex = index + 4;
                        if (lastIndex >= values.length) {
                            return recordMap;
                        }

                        RecordInfo recordInfo = new RecordInfo();
                        recordInfo.startPos = Integer.parseInt(values[index]);
                        recordInfo.endPos = Integer.parseInt(values[index + 1]);
                        recordInfo.recordId = values[index + 2];
                        recordInfo.duration = Integer.parseInt(values[index + 3]);
                        recordInfo.recordName = values[lastIndex];
                        recordInfo.recordFileName = recordInfo.recordName;
                        names.add(recordInfo.recordId);
                        recordMap.put(recordInfo.recordId, recordInfo);
                        index += 7;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the first run of four digits, or null. In a longer run only its first four digits
     * match, so "12345" gives "1234".
     */
    private String findFourDigitYear(String text) {
        Pattern pattern = Pattern.compile("\\d{4}");
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * Reloads every bound note in one query. The id list comes from the map's toString with the
     * brackets stripped, so values [3, 7] give "_id IN(3, 7)". The map is cleared only after a
     * non-null cursor arrives, so a query that returns null keeps the previous rows.
     */
    private void readWidgetNoteDBInfoFromDB() {
        LogUtils.widgetDebug("WidgetNoteDataManager", "----readWidgetNoteDBInfoFromDB----");
        LogUtils.widgetDebug("WidgetNoteDataManager", "<readWidgetNoteDBInfoFromDB> noteIds: " + this.widgetNoteIdMap.values());
        String noteIds = this.widgetNoteIdMap.values().toString();
        noteIds = noteIds.replace("[", "");
        noteIds = noteIds.replace("]", "");
        Cursor cursor = null;

        try {
            cursor = this.context.getContentResolver().query(noteUri, (String[]) null, "dirty<2 AND has_passwd<2 AND _id IN(" + noteIds + ")", (String[]) null, NotesUtils.getNoteSortOrder());
            if (cursor == null) {
                LogUtils.widgetDebug("WidgetNoteDataManager", "<readWidgetNoteDBInfoFromDB> query noteinfo failed! the cursor return null");
                return;
            }

            this.widgetNoteDBInfoMap.clear();
            LogUtils.widgetDebug("WidgetNoteDataManager", "<readWidgetNoteDBInfoFromDB> cursor count: " + cursor.getCount());

            while (cursor.moveToNext()) {
                Integer noteId = cursor.getInt(cursor.getColumnIndex("_id"));
                boolean hasPhoto = cursor.getInt(cursor.getColumnIndex("has_photo")) == 1;
                boolean isEncrypted = cursor.getInt(cursor.getColumnIndex("isEncrypted")) == 1;
                // Non-null content gets "\n " appended; updateNotesCheckList strips these two
                // characters again before writing back. Null content stays null, so
                // parseDataToWidgetNotes can skip the note.
                String content = cursor.isNull(cursor.getColumnIndex("new_content")) ? null : cursor.getString(cursor.getColumnIndex("new_content")) + "\n ";
                String fontStyle = cursor.getString(cursor.getColumnIndex("font_style_position"));
                long modifiedTime = cursor.getLong(cursor.getColumnIndex("curtimemillis"));
                boolean hasAlarm = cursor.getInt(cursor.getColumnIndex("has_alarm")) == 1;
                long alarmTime = cursor.getLong(cursor.getColumnIndex("alarmtime"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                String title = cursor.getString(cursor.getColumnIndex("note_title"));
                this.widgetNoteDBInfoMap.put(noteId, new ParagraphData(noteId, content, isEncrypted, hasPhoto, fontStyle, modifiedTime, hasAlarm, alarmTime, state, title));
            }
        } catch (Exception e) {
            LogUtils.widgetErrorWithThrowable("WidgetNoteDataManager", "<readWidgetNoteDBInfoFromDB> note has Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

    }

    /**
     * Replaces the three in-memory maps with the persisted ones; the constructor calls this once.
     */
    private void loadWidgetStorage() {
        this.widgetNoteIdMap = WidgetPreferences.getInstance(this.context).getNoteMap();
        this.widgetBlackMap = WidgetPreferences.getInstance(this.context).getBlackFlags();
        this.configMap = WidgetPreferences.getInstance(this.context).getUpgradeMap();
    }

    /**
     * Adds list prefixes inside each span that has styled text. The span's leading and trailing
     * space values are taken as its absolute range in the note. Each ParagraphSpanInfo lying
     * wholly in that range is handled in list order, and each of its lines gets "1. ", "2. " and
     * so on for type 2, or "·  " for any other type. Numbering restarts at 1 for each
     * ParagraphSpanInfo.
     */
    private void setNumberBulletSpans(List<ParagraphSpanInfo> spanInfos, NoteParagraph noteInfo) {
        for (int spanIndex = 0; spanIndex < noteInfo.getSpans().size(); ++spanIndex) {
            NoteParagraph.SpanInfo span = noteInfo.getSpans().get(spanIndex);
            SpannableStringBuilder styledText = span.getStyledText();
            if (styledText != null) {
                int spanStart = span.getLeadingSpace();
                int spanEnd = span.getTrailingSpace();
                List matchedSpans = this.filterSpansInRange(spanInfos, spanStart, spanEnd);
                if (matchedSpans != null && matchedSpans.size() > 0) {
                    // Count of characters already inserted into this styled text. Later
                    // ParagraphSpanInfo offsets are absolute, so adding this count moves them past
                    // earlier prefixes; this works because the list arrives sorted from
                    // parseNoteToWidgetInfo.
                    int insertedTotal = 0;

                    for (int matchedIndex = 0; matchedIndex < matchedSpans.size(); ++matchedIndex) {
                        ParagraphSpanInfo spanInfo = (ParagraphSpanInfo) matchedSpans.get(matchedIndex);
                        String[] paragraphs = styledText.subSequence(spanInfo.start - spanStart + insertedTotal, spanInfo.end - spanStart + insertedTotal).toString().split("\n");
                        int lineStart = spanInfo.start - spanStart + insertedTotal;
                        int insertedInSpan = 0;

                        // Trace for type 2 on "a\nb" at relative 0: "1. " goes in at 0, giving "1.
                        // a\nb", lineStart moves to 2 and insertedInSpan to 3, so "2. " goes in at
                        // 5, giving "1. a\n2. b". lineStart grows by each line's length plus the
                        // newline that split removed.
                        for (int line = 0; line < paragraphs.length; ++line) {
                            // Type 2 is a numbered list, anything else gets a bullet
                            if (spanInfo.type == 2) {
                                styledText.insert(lineStart + insertedInSpan, line + 1 + ". ");
                                lineStart += paragraphs[line].length() + 1;
                                insertedInSpan += (line + 1 + ". ").length();
                                insertedTotal += (line + 1 + ". ").length();
                            } else {
                                styledText.insert(lineStart + insertedInSpan, "·  ");
                                lineStart += paragraphs[line].length() + 1;
                                insertedInSpan += "·  ".length();
                                insertedTotal += "·  ".length();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Maps a widget thumbnail path back to its photo path by dropping "_widget" after a source
     * tag, so "p_gallery_widget.jpg" becomes "p_gallery.jpg". Tags are tried in the order gallery,
     * camara, tuya, and only the first one found is handled. A path with a tag but no "_widget"
     * comes back unchanged, and a path with none of the tags yields "".
     */
    private String stripWidgetSuffix(String path) {
        String result = "";
        if (path.contains("_gallery")) {
            result = path.replace("_gallery_widget", "_gallery");
        } else if (path.contains("_camara")) {
            result = path.replace("_camara_widget", "_camara");
        } else if (path.contains("_tuya")) {
            result = path.replace("_tuya_widget", "_tuya");
        }

        return result;
    }

    /**
     * Refreshes a single row in widgetNoteDBInfoMap without clearing the others. There is no dirty
     * or has_passwd filter here, and if the row is gone the old entry stays in place.
     * updateNoteDataByCheckList calls it with the note id kept in pendingWidgetId.
     */
    private void updateWidgetNoteDBInfoFromDB(int noteId) {
        LogUtils.widgetDebug("WidgetNoteDataManager", "<updateWidgetNoteDBInfoFromDB> noteIds: " + noteId);
        String selection = "_id = " + noteId;
        Cursor cursor = null;

        try {
            cursor = this.context.getContentResolver().query(noteUri, (String[]) null, selection, (String[]) null, NotesUtils.getNoteSortOrder());
            if (cursor == null) {
                LogUtils.widgetDebug("WidgetNoteDataManager", "<updateWidgetNoteDBInfoFromDB> query noteinfo failed! the cursor return null");
                return;
            }

            LogUtils.widgetDebug("WidgetNoteDataManager", "<updateWidgetNoteDBInfoFromDB> cursor count: " + cursor.getCount());

            while (cursor.moveToNext()) {
                // The entry is keyed by the requested id instead of the row's _id column; the
                // selection makes the two equal.
                int id = noteId;
                boolean hasPhoto = cursor.getInt(cursor.getColumnIndex("has_photo")) == 1;
                boolean isEncrypted = cursor.getInt(cursor.getColumnIndex("isEncrypted")) == 1;
                String content = cursor.isNull(cursor.getColumnIndex("new_content")) ? null : cursor.getString(cursor.getColumnIndex("new_content")) + "\n ";
                String fontStyle = cursor.getString(cursor.getColumnIndex("font_style_position"));
                long modifiedTime = cursor.getLong(cursor.getColumnIndex("curtimemillis"));
                boolean hasAlarm = cursor.getInt(cursor.getColumnIndex("has_alarm")) == 1;
                long alarmTime = cursor.getLong(cursor.getColumnIndex("alarmtime"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                String title = cursor.getString(cursor.getColumnIndex("note_title"));
                this.widgetNoteDBInfoMap.put(id, new ParagraphData(id, content, isEncrypted, hasPhoto, fontStyle, modifiedTime, hasAlarm, alarmTime, state, title));
            }
        } catch (Exception e) {
            LogUtils.widgetErrorWithThrowable("WidgetNoteDataManager", "<updateWidgetNoteDBInfoFromDB> note has Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

    }

    /**
     * Opens the edit screen in add mode, passing isFromExhibition and the widget id in the bundle.
     * NEW_TASK is required because the stored context is the application context, not an activity;
     * together with CLEAR_TASK it starts the screen in a fresh task. A failed launch is only
     * logged.
     */
    private void startAddNoteActivity(int widgetId) {
        LogUtils.widgetDebug("WidgetNoteDataManager", "<addNote> widgetId： " + widgetId);

        try {
            Intent intent = new Intent();
            intent.setAction(addAction);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromExhibition", true);
            bundle.putInt("widgetId", widgetId);
            intent.putExtras(bundle);
            intent.setClassName("com.vivo.notes", "com.vivo.notes.EditWidget");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.widgetErrorWithThrowable("WidgetNoteDataManager", "addNote exception: ", e);
        }

    }

    /**
     * Returns the date with abbreviated month and year in the device locale; the year is converted
     * when the Thai setting is 1.
     */
    private String formatDateString(long time) {
        String dateString = DateUtils.formatDateTime(this.context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
        if (useThaiCalendar == 1) {
            LogUtils.widgetDebug("WidgetNoteDataManager", "<changeToDateString> use thai calendar, useThaiCalendar: " + useThaiCalendar);
            dateString = this.changeToThaiDate(dateString);
        }

        return dateString;
    }

    /**
     * Returns the same date form without the year; parseNoteToWidgetInfo uses it for the alarm's
     * prefix.
     */
    private String formatTimeString(long time) {
        return DateUtils.formatDateTime(this.context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Replaces every occurrence of the first four-digit run with the converted year, formatted
     * without grouping, so 1000 becomes "1543" and not "1,543". If there is no run, or an
     * exception occurs, the input comes back unchanged.
     */
    private String changeToThaiDate(String dateString) {
        LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "changeToThaiDate(" + dateString + ")...");

        try {
            String year = this.findFourDigitYear(dateString);
            if (year == null) {
                return dateString;
            }

            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setParseIntegerOnly(true);
            numberFormat.setGroupingUsed(false);
            // Thai solar calendar year is the Gregorian year plus 543
            dateString = dateString.replace(year, numberFormat.format(Integer.parseInt(year) + 543));
        } catch (Exception e) {
            LogUtils.widgetDebug("WidgetNoteDataManager", "changeToThaiDate failed exception: " + e.getMessage());
        }

        return dateString;
    }

    /**
     * Returns the time of day only; DateUtils chooses 12-hour or 24-hour form from the device
     * setting.
     */
    private String formatAlarmTime(long time) {
        String timeString = DateUtils.formatDateTime(this.context, time, DateUtils.FORMAT_SHOW_TIME);
        LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "changeToTimeStringForAlarm = " + timeString);
        return timeString;
    }

    /**
     * Unbinds widgets whose note has gone. A cache miss alone is not enough, because a note with
     * null content is also missing from the cache, so checkNoteRealDelete must confirm before the
     * widget is rebound to -1000. Rebinding during the loop is allowed because ConcurrentHashMap
     * iterators tolerate concurrent updates. A widget already at -1000 misses the cache and, when
     * there is no row -1000, is rebound to -1000 again.
     */
    private void checkAndResetForDeleted() {
        long startTime = System.currentTimeMillis();

        try {
            Iterator iterator = this.widgetNoteIdMap.entrySet().iterator();

            while (iterator.hasNext()) {
                java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                boolean found = false;
                NoteParagraph noteInfo = this.noteCache.getNote((Integer) entry.getValue());
                if (noteInfo != null) {
                    found = true;
                    LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "{find is=true} {NoteId=" + noteInfo.getListLevel() + "} same {Map.Value=" + entry.getValue() + "}");
                }

                if (!found) {
                    LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "<checkAndResetForDeleted> widgetId=" + entry.getKey() + " --note showed has been deleted, set unknown.");
                    if (this.checkNoteRealDelete((long) (Integer) entry.getValue())) {
                        this.bindWidgetToNote((Integer) entry.getKey(), -1000);
                    }
                }
            }

            LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "<checkAndResetForIsEncrypted>, spend time = " + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            LogUtils.widgetErrorWithThrowable("WidgetNoteDataManager", "<checkAndResetForIsEncrypted> Exception", e);
        }

    }

    /**
     * Rebinds to -1000 any widget whose cached note carries the encrypted flag, which
     * parseNoteToWidgetInfo stores through setBulleted. An empty cache returns at once, and only
     * notes that reached the cache are checked.
     */
    private void checkAndResetForIsEncrypted() {
        long startTime = System.currentTimeMillis();
        if (this.noteCache.noteMap.size() == 0) {
            return;
        } else {
            Iterator iterator = this.widgetNoteIdMap.entrySet().iterator();

            while (iterator.hasNext()) {
                java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                NoteParagraph noteInfo = this.noteCache.getNote((Integer) entry.getValue());
                if (noteInfo != null && noteInfo.isBulleted()) {
                    LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "<checkAndResetForIsEncrypted> noteId: " + noteInfo.getListLevel() + " has been encrypted, set unknown.");
                    this.bindWidgetToNote((Integer) entry.getKey(), -1000);
                }
            }

            LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "checkAndResetForIsEncrypted,spend time = " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Recreates widget thumbnails whose files are missing. The scan runs when the saved "version"
     * is below 4000 or "isNeedUpdateThumb" is 1; with no saved values these default to 0 and 1, so
     * the scan runs. The flag is saved as 1 before the work and as 0 only after it, so a run that
     * stops midway is repeated next time.
     */
    private void checkAndUpdateMissThumbPhoto() {
        long startTime = System.currentTimeMillis();
        int savedVersion = (Integer) this.getOrDefault("version", 0, this.configMap);
        int versionCode = this.getAppVersionCode();
        int needUpdateThumb = (Integer) this.getOrDefault("isNeedUpdateThumb", 1, this.configMap);
        if (savedVersion < 4000 || needUpdateThumb == 1) {
            this.configMap.put("isNeedUpdateThumb", 1);
            this.configMap.put("version", versionCode);
            WidgetPreferences.getInstance(this.context).saveUpgradeMap(this.configMap);
            ArrayList missingPaths = new ArrayList();
            Iterator iterator = this.noteCache.noteMap.values().iterator();

            while (iterator.hasNext()) {
                NoteParagraph noteInfo = (NoteParagraph) iterator.next();
                Iterator spanIterator = noteInfo.getSpans().iterator();

                while (spanIterator.hasNext()) {
                    NoteParagraph.SpanInfo span = (NoteParagraph.SpanInfo) spanIterator.next();
                    // Only spans whose getStart() equals 2 are checked; their title is taken as a
                    // thumbnail file path.
                    if (span.getStart() == 2) {
                        File thumbFile = new File(span.getTitle());
                        if (!thumbFile.exists()) {
                            missingPaths.add(span.getTitle());
                        }
                    }
                }
            }

            iterator = missingPaths.iterator();

            while (iterator.hasNext()) {
                String thumbPath = (String) iterator.next();
                // stripWidgetSuffix gives the source photo path for each missing thumbnail; a path
                // without a known tag yields "", which is passed on as it is.
                String photoPath = this.stripWidgetSuffix(thumbPath);
                NotesStaticUtils.createThumbPictureForWidget(this.context, photoPath);
            }

            this.configMap.put("isNeedUpdateThumb", 0);
            this.configMap.put("version", versionCode);
            WidgetPreferences.getInstance(this.context).saveUpgradeMap(this.configMap);
            LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "<checkAndUpdateMissThumbPhoto> checkAndUpdateMissThumbPhoto spend time = " + (System.currentTimeMillis() - startTime));
        } else {
            LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "<checkAndUpdateMissThumbPhoto> no need update miss thumb photo, return");
        }

    }

    /**
     * Confirms deletion by querying the note with the same dirty and has_passwd filter as the bulk
     * read; any matching row means the note is not deleted. The result starts as true, so a null
     * cursor or a query exception also reports the note as deleted. The cursor is closed on both
     * paths, and if the body threw, a close error is attached to that error as suppressed.
     */
    private boolean checkNoteRealDelete(long noteId) {
        boolean deleted = true;
        LogUtils.info("WidgetNoteDataManager", "checkNoteRealDelete: noteId = " + noteId);

        try {
            Cursor cursor = this.context.getContentResolver().query(noteUri, (String[]) null, "dirty<2 AND has_passwd<2 AND _id=" + noteId, (String[]) null, (String) null);
            if (cursor != null) {
                Throwable primaryError = null;

                try {
                    if (cursor.getCount() > 0) {
                        deleted = false;
                        LogUtils.info("WidgetNoteDataManager", "checkNoteRealDelete: not delete");
                    }
                } catch (Throwable t) {
                    primaryError = t;
                    throw t;
                } finally {
                    if (cursor != null) {
                        if (primaryError != null) {
                            try {
                                cursor.close();
                            } catch (Throwable closeError) {
                                primaryError.addSuppressed(closeError);
                            }
                        } else {
                            cursor.close();
                        }
                    }

                }
            }
        } catch (Exception e) {
            LogUtils.widgetErrorWithThrowable("WidgetNoteDataManager", "checkNoteRealDelete", e);
        }

        return deleted;
    }

    /**
     * Turns one note row into a NoteParagraph. Row fields go to setters: setBulleted gets the
     * encrypted flag, setSelected the photo flag, setListLevel the note id, setOffset the modified
     * time, setCollapsed the alarm flag and setIndent the state. spanPattern then cuts the content
     * into text pieces and markers, and each becomes a typed span appended to getSpans() in
     * content order. List prefixes and closing spans come after that.
     */
    private NoteParagraph parseNoteToWidgetInfo(ParagraphData noteData) {
        // The matcher walks the same markers that split removes, so after text piece i the next
        // find() gives the marker that followed it. offset adds both lengths to keep pointing at
        // the current position in contentBuilder.
        Pattern pattern = Pattern.compile(spanPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(noteData.content);
        String[] paragraphs = noteData.content.split(spanPattern);
        String fontStyle = noteData.fontStyle;
        String content = noteData.content;
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder(content);
        HashMap<String, RecordInfo> recordMap = this.parseRecordMap(fontStyle);
        ArrayList spanInfos = new ArrayList();
        // The shared parser applies the stored styles onto contentBuilder and fills spanInfos with
        // the paragraph records later used for list prefixes. The sort puts them in the order
        // setNumberBulletSpans counts on.
        this.fontStyleParser.setSourceData(contentBuilder, fontStyle, spanInfos);
        this.fontStyleParser.applySpans(0);
        Collections.sort(spanInfos);
        NoteParagraph noteInfo = new NoteParagraph();
        noteInfo.setBulleted(noteData.isEncrypted);
        noteInfo.setSelected(noteData.hasPhoto);
        noteInfo.setListLevel(noteData.noteId);
        noteInfo.setOffset(noteData.modifiedTime);
        noteInfo.setText(this.formatDateString(noteData.modifiedTime));
        noteInfo.setTimestamp(noteData.alarmTime);
        noteInfo.setCollapsed(noteData.hasAlarm);
        noteInfo.setIndent(noteData.state);
        // When a title exists, its type 6 span comes first. A note with an alarm then gets a type
        // 7 span, with the alarm date in the prefix and the alarm time in the suffix.
        if (!TextUtils.isEmpty(noteData.title)) {
            List<NoteParagraph.SpanInfo> spans = noteInfo.getSpans();
            spans.add(noteInfo.new SpanInfo(6, noteData.title));
        }

        if (noteInfo.isCollapsed()) {
            noteInfo.setPrefix(this.formatTimeString(noteData.alarmTime));
            noteInfo.setSuffix(this.formatAlarmTime(noteData.alarmTime));
            List<NoteParagraph.SpanInfo> spans = noteInfo.getSpans();
            spans.add(noteInfo.new SpanInfo(7, ""));
        }

        int imageCount = 0;
        int offset = 0;

        // Each piece is handled inside its own try, so a failure in one piece is logged and the
        // loop goes on with the next.
        for (int index = 0; index < paragraphs.length; ++index) {
            try {
                // At most 10 images are shown, then a "more" item ends the list
                if (imageCount >= 10) {
                    List<NoteParagraph.SpanInfo> spans = noteInfo.getSpans();
                    spans.add(noteInfo.new SpanInfo(9, ""));
                    break;
                }

                // The piece's text is copied from contentBuilder, not from the split string, so it
                // keeps the styles applied above. Split yields empty pieces between adjacent
                // markers; these add no span but still let the matcher advance.
                SpannableStringBuilder paragraphText = (SpannableStringBuilder) contentBuilder.subSequence(offset, paragraphs[index] == null ? offset : paragraphs[index].length() + offset);
                if (!TextUtils.isEmpty(paragraphText)) {
                    List<NoteParagraph.SpanInfo> spans = noteInfo.getSpans();
                    int paragraphEnd = offset;
                    if (paragraphs[index] != null) {
                        paragraphEnd = offset + paragraphs[index].length();
                    }

                    spans.add(noteInfo.new SpanInfo(1, paragraphs[index], paragraphText, offset, paragraphEnd));
                }

                if (paragraphs[index] != null) {
                    offset += paragraphs[index].length();
                }

                if (matcher != null && matcher.find()) {
                    String matched = matcher.group();
                    int matchedLength;
                    if (matched != null) {
                        matchedLength = matched.length();
                    } else {
                        matchedLength = 0;
                    }

                    // "__RECORD__" is 10 characters long, so offset..offset+10 is the marker's own
                    // range. It counts only when a parsed recording covers that range, which sets
                    // the checked flag and later adds the type 10 span.
                    if ("__RECORD__".equals(matched) && this.isRealRecord(recordMap, offset, offset + 10)) {
                        noteInfo.setChecked(true);
                    } else if (matched != null && matched.contains("__END_OF_PART__IMG_")) {
                        // The image name sits between the two 15-character "__END_OF_PART__" tags,
                        // so "__END_OF_PART__IMG_1.jpg__END_OF_PART__" gives "IMG_1.jpg". Its
                        // title becomes the "IMG_1_widget.jpg" thumbnail path in the photo folder.
                        String imageName = matched.substring(matched.indexOf("__END_OF_PART__") + 15, matched.lastIndexOf("__END_OF_PART__"));
                        NoteParagraph.SpanInfo imageSpan = noteInfo.new SpanInfo(2, imageName);
                        imageSpan.setLeadingSpace(offset);
                        imageSpan.setTrailingSpace(offset + matchedLength);
                        imageSpan.setTitle(this.getThumbnailPath(imageName));
                        imageSpan.setStyledText(new SpannableStringBuilder(matched));
                        ++imageCount;
                        List<NoteParagraph.SpanInfo> spans = noteInfo.getSpans();
                        spans.add(imageSpan);
                        noteInfo.setSelected(true);
                    } else if (matched == null || !matched.contains(" \u25b6")) {
                        if (matched == null || !matched.contains(" \u2a3c")) {
                            // Bullet lines become type 5 spans built from a styled copy with the
                            // bullet character removed. Visible is true for the filled bullet and
                            // false for the empty one, and the copy ends with the line's newline
                            // because the pattern includes it.
                            if (matched != null && matched.contains(NoteInfo.BULLET_FILLED)) {
                                SpannableStringBuilder bulletText = (SpannableStringBuilder) contentBuilder.subSequence(offset, offset + matchedLength);
                                bulletText.replace(0, NoteInfo.BULLET_FILLED.length(), "");
                                NoteParagraph.SpanInfo bulletSpan = noteInfo.new SpanInfo(5, matched, bulletText, offset, offset + matchedLength);
                                bulletSpan.setVisible(true);
                                List<NoteParagraph.SpanInfo> spans = noteInfo.getSpans();
                                spans.add(bulletSpan);
                            } else if (matched != null && matched.contains(NoteInfo.BULLET_EMPTY)) {
                                SpannableStringBuilder bulletText = (SpannableStringBuilder) contentBuilder.subSequence(offset, offset + matchedLength);
                                bulletText.replace(0, NoteInfo.BULLET_EMPTY.length(), "");
                                NoteParagraph.SpanInfo bulletSpan = noteInfo.new SpanInfo(5, matched, bulletText, offset, offset + matchedLength);
                                bulletSpan.setVisible(false);
                                List<NoteParagraph.SpanInfo> spans = noteInfo.getSpans();
                                spans.add(bulletSpan);
                            } else {
                                // Any other match, including a "__RECORD__" that no recording
                                // covers, is kept as a plain type 1 span.
                                SpannableStringBuilder matchedText = (SpannableStringBuilder) contentBuilder.subSequence(offset, matched == null ? offset + 0 : offset + matchedLength);
                                List<NoteParagraph.SpanInfo> spans = noteInfo.getSpans();
                                spans.add(noteInfo.new SpanInfo(1, matched, matchedText, offset, offset + matchedLength));
                            }
                        } else {
                            noteInfo.setHighlighted(true);
                        }
                    }

                    // offset moves past every match, whether or not a span was added for it.
                    if (matched != null) {
                        offset += matchedLength;
                    }
                }
            } catch (Exception e) {
                LogUtils.widgetDebug("WidgetNoteDataManager", "parse failed ,exception = " + e.getMessage());
            }
        }

        try {
            // Prefixes are inserted only after all spans exist, because they edit the styled texts
            // those spans hold. A failure here only loses the prefixes.
            this.setNumberBulletSpans(spanInfos, noteInfo);
        } catch (Exception e) {
            LogUtils.widgetDebug("WidgetNoteDataManager", "setNubmerBulletSpanfailed ,exception = " + e.getMessage());
        }

        if (noteInfo.isChecked() || noteInfo.isHighlighted()) {
            List<NoteParagraph.SpanInfo> spans = noteInfo.getSpans();
            spans.add(noteInfo.new SpanInfo(10, ""));
        }

        // The type 8 span closes the list only when fewer than ten images were added.
        if (imageCount < 10) {
            List<NoteParagraph.SpanInfo> spans = noteInfo.getSpans();
            spans.add(noteInfo.new SpanInfo(8, ""));
        }

        return noteInfo;
    }

    /**
     * Stores the application context, so the singleton does not keep an activity alive.
     */
    public static WidgetNoteDataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WidgetNoteDataManager.class) {
                if (instance == null) {
                    instance = new WidgetNoteDataManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Returns the spans lying wholly within start..end, with both ends inclusive: for 10..20, a
     * span 12..20 is kept and 8..15 is not. A null or empty input returns null instead of an empty
     * list, and the caller checks for that.
     */
    private List<ParagraphSpanInfo> filterSpansInRange(List<ParagraphSpanInfo> spanInfos, int start, int end) {
        if (spanInfos != null && spanInfos.size() != 0) {
            ArrayList result = new ArrayList();

            for (int index = 0; index < spanInfos.size(); ++index) {
                ParagraphSpanInfo spanInfo = spanInfos.get(index);
                if (start <= spanInfo.start && end >= spanInfo.end) {
                    result.add(spanInfo);
                }
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * A stored null counts as missing. Keys are boxed, so an int widget id matches the Integer
     * keys of widgetNoteIdMap.
     */
    private Object getOrDefault(Object key, Object defaultValue, Map map) {
        Object value = map.get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Inserts "_widget" before the last dot, so "IMG_1.jpg" becomes "IMG_1_widget.jpg" in the
     * photo folder. A name without a dot makes substring throw, and in parseNoteToWidgetInfo the
     * per-piece catch logs it.
     */
    private String getThumbnailPath(String imageName) {
        int dotIndex = imageName.lastIndexOf(".");
        String thumbName = imageName.substring(0, dotIndex) + "_widget" + imageName.substring(dotIndex, imageName.length());
        return FileUtils.getInstance(this.context).getPhotoFilePath(".vivoNotes") + "/" + thumbName;
    }

    /**
     * Returns the _id of the first row, in the app's note sort order, among rows that pass the
     * dirty and has_passwd filter. It returns -1 when no row matches or the query throws.
     */
    public int getRecentModifiedNoteId() {
        String selection = "dirty<2 AND has_passwd<2";
        Cursor cursor = null;

        int noteId;
        try {
            cursor = this.context.getContentResolver().query(noteUri, new String[]{"_id"}, selection, (String[]) null, NotesUtils.getNoteSortOrder());
            if (cursor != null && cursor.moveToNext()) {
                noteId = cursor.getInt(cursor.getColumnIndex("_id"));
                return noteId;
            }

            noteId = -1;
        } catch (Exception e) {
            LogUtils.widgetDebug("WidgetNoteDataManager", "getRecentModifiedNoteId() failed ,e = " + e.getMessage());
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return noteId;
    }

    /**
     * Returns the installed versionCode of this package, or 0 if the lookup fails;
     * checkAndUpdateMissThumbPhoto stores the value under "version".
     */
    public int getAppVersionCode() {
        PackageManager packageManager = this.context.getPackageManager();

        int versionCode;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = 0;
        }

        return versionCode;
    }

    /**
     * Looks up the bound note id, which is -1 when the widget is unbound, and returns that note's
     * cached parse or null. A widget bound to -1000, or to a note skipped during parsing, also
     * gets null.
     */
    public NoteParagraph getWidgetNoteInfo(int widgetId) {
        int noteId = (Integer) this.getOrDefault(widgetId, -1, this.widgetNoteIdMap);
        LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "<getWidgetNoteInfo> find widgetNoteInfo : widgetId=" + widgetId + ", noteId=" + this.getOrDefault(widgetId, -1, this.widgetNoteIdMap));
        NoteParagraph noteInfo = this.noteCache.getNote(noteId);
        if (noteInfo == null) {
            LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "<getWidgetNoteInfo> widgetId: " + widgetId + " not find widgetNoteInfo, return null");
        }

        return noteInfo;
    }

    /**
     * Runs one lock check on the worker. Removing the callback first leaves only a single pending
     * run.
     */
    public void registerAppLockListener() {
        WidgetWorkExecutor.getInstance().removeCallbacks(this.appLockCheckRunnable);
        WidgetWorkExecutor.getInstance().post(this.appLockCheckRunnable);
    }

    /**
     * Opens what a tapped widget shows. A missing widget id does nothing and -1000 starts the
     * add-note screen; any other note id is opened. The lock state is read fresh: when locked, the
     * intent goes to the main Notes activity instead of the edit screen, and isNoteAppLocked tells
     * the target which case applies.
     */
    public void handleListClick(Intent intent) {
        int widgetId = intent.getIntExtra("appWidgetId", -1);
        LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "click list widgetId = " + widgetId);
        if (widgetId != -1) {
            int noteId = this.getNoteIdForWidget(widgetId);
            if (noteId == -1000) {
                this.startAddNoteActivity(widgetId);
            } else {
                try {
                    Intent noteIntent = new Intent();
                    this.isAppLocked = NotesUtils.isNoteLocked();
                    if (this.isAppLocked) {
                        noteIntent.setClassName("com.vivo.notes", "com.vivo.notes.Notes");
                    } else {
                        noteIntent.setClassName("com.vivo.notes", "com.vivo.notes.EditWidget");
                    }

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isNoteAppLocked", this.isAppLocked);
                    bundle.putLong("id", (long) noteId);
                    LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "click list noteId = " + noteId);
                    noteIntent.setAction(editAction);
                    noteIntent.putExtras(bundle);
                    noteIntent.putExtra("come_from", "noteswidget");
                    noteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    noteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    this.context.startActivity(noteIntent);
                } catch (Exception e) {
                    LogUtils.widgetErrorWithThrowable("WidgetNoteDataManager", "handleListOnClick exception: ", e);
                }
            }
        }

    }

    /**
     * Applies a colour change sent as a serialized map from widget id to colour name. The whole
     * map is saved, but widgetBlackMap is updated only for ids of this provider that have a
     * non-null colour: "black" sets true and any other name sets false. If note data is already
     * loaded, those ids are redrawn through onWidgetsUpdated; otherwise a full reload is queued
     * instead.
     */
    public void handleRecolorBroadcast(Intent intent) {
        ComponentName componentName = new ComponentName(this.context, ExhibitionAppWidgetProvider.class);
        int[] appWidgetIds = AppWidgetManager.getInstance(this.context).getAppWidgetIds(componentName);
        HashMap colorMap = (HashMap) intent.getSerializableExtra("colors");
        if (colorMap == null) {
            return;
        }

        WidgetPreferences.getInstance(this.context).saveColorMap(colorMap);
        ArrayList recoloredIds = new ArrayList();

        int index;
        for (index = 0; index < appWidgetIds.length; ++index) {
            int appWidgetId = appWidgetIds[index];
            // Lookups use boxed Integer widget ids, so the sender's map must be keyed by Integer
            // for a match.
            if (colorMap.containsKey(appWidgetId) && colorMap.get(appWidgetId) != null) {
                String color = (String) colorMap.get(appWidgetId);
                if (color != null) {
                    boolean isBlack = "black".equals(color);
                    this.widgetBlackMap.put(appWidgetId, isBlack);
                    recoloredIds.add(appWidgetId);
                }
            }
        }

        int[] recoloredIdArray = new int[recoloredIds.size()];

        for (index = 0; index < recoloredIds.size(); ++index) {
            recoloredIdArray[index] = (Integer) recoloredIds.get(index);
        }

        LogUtils.widgetDebug("WidgetNoteDataManager", "doubletimezone ids is " + Arrays.toString(appWidgetIds) + " recolor ids is " + colorMap + "recolor doubletimezone ids is " + Arrays.toString(recoloredIdArray));
        if (NotesStaticUtils.sNoteDataLoaded) {
            WidgetNoteDataManager.WidgetCallbacks currentCallbacks = this.callbacks;
            if (currentCallbacks != null) {
                currentCallbacks.onWidgetsUpdated(defaultUpdateType, recoloredIdArray);
            }
        } else {
            this.updateNoteDataAsync();
        }

    }

    /**
     * Removes the bindings of deleted widget ids and saves the map once after the loop; a null
     * array does nothing.
     */
    public void removeDeletedWidgets(int[] widgetIds) {
        if (widgetIds != null) {
            int count = widgetIds.length;

            for (int index = 0; index < count; ++index) {
                int widgetId = widgetIds[index];
                LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "remove deleted widget id from mNoteIndexMap, id=" + widgetId);
                this.widgetNoteIdMap.remove(widgetId);
            }

            WidgetPreferences.getInstance(this.context).saveNoteMap(this.widgetNoteIdMap);
        }

    }

    public void refreshWidgets() {
        this.updateNoteDataAsync();
    }

    /**
     * True when the cached note has its photo flag set; parseNoteToWidgetInfo also sets that flag
     * when it finds an image marker. An unbound or uncached widget gives false.
     */
    public boolean isWidgetHasPhoto(int widgetId) {
        boolean hasPhoto = false;
        NoteParagraph noteInfo = this.getWidgetNoteInfo(widgetId);
        if (noteInfo != null) {
            hasPhoto = noteInfo.isSelected();
        }

        if (hasPhoto) {
            LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "<isTheWidgetHasPhoto> widgetId: " + widgetId + ", has photo.");
        }

        return hasPhoto;
    }

    /**
     * True from updateNotesCheckList until updateNoteDataByCheckList finishes its reparse.
     */
    public boolean hasPendingUpdate() {
        return this.pendingWidgetId != -1;
    }

    /**
     * Widgets that were never recoloured default to false.
     */
    public boolean isBlackWidget(int widgetId) {
        return this.widgetBlackMap.get(widgetId, false);
    }

    public boolean isAppLocked() {
        return this.isAppLocked;
    }

    public void setCallbacks(WidgetNoteDataManager.WidgetCallbacks callbacks) {
        LogUtils.widgetDebug("WidgetNoteDataManager", "---setCallBacks---");
        this.callbacks = callbacks;
    }

    /**
     * Binds or rebinds a widget and persists the whole map at once; both deletion checks call this
     * with -1000.
     */
    public void bindWidgetToNote(int widgetId, int noteId) {
        LogUtils.widgetDebug("WidgetNoteDataManager", "put widgetId = " + widgetId + " noteId = " + noteId);
        this.widgetNoteIdMap.put(widgetId, noteId);
        WidgetPreferences.getInstance(this.context).applyNoteMap(this.widgetNoteIdMap);
    }

    /**
     * Static, so the change applies to every later formatDateString call on any instance.
     */
    public void setUseThaiCalendar(int useThaiCalendar) {
        WidgetNoteDataManager.useThaiCalendar = useThaiCalendar;
    }

    /**
     * Synchronous full reload, run on the worker by noteUpdateRunnable. Rows are read again and
     * parsed into a new cache, which replaces the old one in a single assignment. The loaded flag
     * set at the end is what handleRecolorBroadcast checks before redrawing directly.
     */
    public void updateNoteData() {
        LogUtils.widgetDebug("WidgetNoteDataManager", "----updateNoteData----");
        long startTime = System.currentTimeMillis();
        this.readWidgetNoteDBInfoFromDB();
        this.onDataReady();
        this.noteCache = this.parseDataToWidgetNotes();
        this.noteCache.refresh();
        NotesStaticUtils.sNoteDataLoaded = true;
        LogUtils.widgetDebug("WidgetNoteDataManager", "----updateNoteData---- spend time: " + (System.currentTimeMillis() - startTime));
    }

    /**
     * A queued refresh is removed before posting, so only one refresh waits in the queue at a
     * time.
     */
    public void updateNoteDataAsync() {
        LogUtils.widgetDebug("WidgetNoteDataManager", "----updateNoteDataAsync----");
        WidgetWorkExecutor.getInstance().removeCallbacks(this.noteUpdateRunnable);
        WidgetWorkExecutor.getInstance().post(this.noteUpdateRunnable);
    }

    /**
     * Second step of a checklist tap. It rereads and reparses only the note saved by
     * updateNotesCheckList, notifies just the widgets bound to that note with checkListUpdateType,
     * then clears the pending id. If the row's content is null, nothing is notified and the
     * pending id stays set.
     */
    public void updateNoteDataByCheckList() {
        this.updateWidgetNoteDBInfoFromDB(this.pendingWidgetId);
        ParagraphData noteData = this.widgetNoteDBInfoMap.get(this.pendingWidgetId);
        if (noteData.content == null) {
            LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "<updateNoteDataByCheckList>,widgetNoteDBInfo.content = null,noteId = " + noteData.noteId);
        } else {
            NoteParagraph noteInfo = this.parseNoteToWidgetInfo(noteData);
            this.noteCache.putNote(noteInfo);
            ArrayList widgetIds = new ArrayList();
            Iterator iterator = this.widgetNoteIdMap.entrySet().iterator();

            while (iterator.hasNext()) {
                java.util.Map.Entry<Integer, Integer> entry = (java.util.Map.Entry) iterator.next();
                // The int is compared with the Integer by unboxing, so equal ids match at any
                // size.
                if (this.pendingWidgetId == entry.getValue()) {
                    widgetIds.add(entry.getKey());
                }
            }

            int[] widgetIdArray = new int[widgetIds.size()];

            for (int index = 0; index < widgetIds.size(); ++index) {
                widgetIdArray[index] = (Integer) widgetIds.get(index);
            }

            LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "<updateNoteDataByCheckList> widgetIds: " + Arrays.toString(widgetIdArray));
            if (this.callbacks != null) {
                this.callbacks.onWidgetsUpdated(checkListUpdateType, widgetIdArray);
            }

            this.pendingWidgetId = -1;
        }
    }

    /**
     * Applies a check or uncheck from a widget to the stored note. Content and style come from the
     * cached row when both are present, otherwise from a direct query; a missing row or a query
     * error returns without writing. CheckMoveHelper moves the item, the parser serializes the
     * styles again for the new text, and content, style and modified time are written together.
     * pendingWidgetId is set only after the write, so updateNoteDataByCheckList then reads the new
     * row.
     */
    public void updateNotesCheckList(int noteId, int widgetId, int itemPosition, boolean isCheck, int checkPosition, int itemCount) {
        LogUtils.widgetDebug("WidgetNoteDataManager", "<updateNotesCheckList> widgetId: " + widgetId + "," + "noteId: " + noteId + ", isCheck: " + isCheck);
        String content = null;
        String fontStyle = null;
        if (this.widgetNoteDBInfoMap != null) {
            ParagraphData noteData = this.widgetNoteDBInfoMap.get(noteId);
            if (noteData != null) {
                content = noteData.content;
                if (content != null) {
                    // Drop the "\n " appended when the note was read
                    content = content.substring(0, content.length() - 2);
                }

                fontStyle = noteData.fontStyle;
            }
        }

        // The empty check covers a missing cached row and also content that was exactly "\n "
        // before stripping.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(fontStyle)) {
            Cursor cursor = null;

            try {
                cursor = this.context.getContentResolver().query(noteUri, (String[]) null, "_id=" + noteId, (String[]) null, NotesUtils.getNoteSortOrder());
                if (cursor == null || cursor.getCount() <= 0) {
                    LogUtils.error("WidgetNoteDataManager", "<updateNotesCheckList> not find target note in dateBase, return.");
                    return;
                }

                cursor.moveToFirst();
                content = cursor.getString(cursor.getColumnIndex("new_content"));
                fontStyle = cursor.getString(cursor.getColumnIndex("font_style_position"));
            } catch (Exception e) {
                LogUtils.widgetErrorWithThrowable("WidgetNoteDataManager", "<updateNotesCheckList> note has Exception", e);
                return;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
        }

        SpannableStringBuilder contentBuilder = new SpannableStringBuilder(content);
        ArrayList spanInfos = new ArrayList();
        this.fontStyleParser.setSourceData(contentBuilder, fontStyle, spanInfos);
        // The parser instance is shared with parseNoteToWidgetInfo. The source set here is also
        // what serializeSpans below reads its paragraph records from.
        this.fontStyleParser.applySpans(0);
        LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "<updateNotesCheckList> old FontStyle: " + fontStyle);
        // moveCheckItem takes the old style string and the check position; the text it returns is
        // what gets written back.
        SpannableStringBuilder newContent = CheckMoveHelper.moveCheckItem(contentBuilder, fontStyle, isCheck, checkPosition);
        fontStyle = this.fontStyleParser.serializeSpans(-1, -1, newContent);
        LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "<updateNotesCheckList> new FontStyle: " + fontStyle);
        // The row is addressed by appending the id to the contract URI, with no selection.
        Uri noteItemUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteId);
        ContentValues values = new ContentValues();
        values.put("new_content", newContent.toString());
        values.put("curtimemillis", System.currentTimeMillis());
        values.put("font_style_position", fontStyle);
        this.context.getContentResolver().update(noteItemUri, values, (String) null, (String[]) null);
        this.pendingWidgetId = noteId;
    }

    public WidgetNoteDataManager.WidgetCallbacks getCallbacks() {
        return this.callbacks;
    }

    /**
     * Returns -1 when the widget has no binding and -1000 when it is bound to no note.
     */
    public int getNoteIdForWidget(int widgetId) {
        return (Integer) this.getOrDefault(widgetId, -1, this.widgetNoteIdMap);
    }

    /**
     * Returns the live map, not a copy; changes made through it are persisted only when
     * bindWidgetToNote or removeDeletedWidgets next saves the map.
     */
    public Map<Integer, Integer> getWidgetNoteIdMap() {
        return this.widgetNoteIdMap;
    }

    private void onDataReady() {
    }

    /**
     * Parsed notes keyed by the note id that parseNoteToWidgetInfo stores through setListLevel;
     * putting the same id again replaces the earlier note.
     */
    public class NoteCache {
        private ConcurrentHashMap<Integer, NoteParagraph> noteMap = new ConcurrentHashMap();

        public NoteCache() {
        }

        private void putNote(NoteParagraph noteInfo) {
            int noteId = noteInfo.getListLevel();
            this.noteMap.put(noteId, noteInfo);
        }

        private NoteParagraph getNote(int noteId) {
            return this.noteMap.get(noteId);
        }

        public void refresh() {
        }
    }

    /**
     * Runs callbacks on the handler's looper. With no callbacks registered it broadcasts a widget
     * update instead, set to this app's package on Android O and later, where implicit broadcasts
     * no longer reach manifest receivers. Messages 1 and 4 call onWidgetUpdate; messages 2 and 3
     * report state 1 or 2 with arg1 as the value.
     */
    class WidgetHandler extends Handler {
        WidgetHandler() {
        }

        public void handleMessage(Message message) {
            LogUtils.widgetDebug("WidgetNoteDataManager", "load finished....msg.what = " + message.what + "mCallbacks == null ? " + (WidgetNoteDataManager.this.callbacks == null ? "true" : "false"));
            if (WidgetNoteDataManager.this.callbacks == null) {
                LogUtils.widgetDebugIfEnabled("WidgetNoteDataManager", "---CallBacks is null, reset---");
                Intent intent = new Intent();
                intent.setAction("android.widget.action.WIDGET_UPDATE");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setPackage("com.vivo.notes");
                }

                WidgetNoteDataManager.this.context.sendBroadcast(intent);
            } else {
                if (1 == message.what && WidgetNoteDataManager.this.callbacks != null) {
                    WidgetNoteDataManager.this.callbacks.onWidgetUpdate(WidgetNoteDataManager.defaultUpdateType);
                }

                if (2 == message.what && WidgetNoteDataManager.this.callbacks != null) {
                    WidgetNoteDataManager.this.callbacks.onWidgetStateChanged(1, message.arg1);
                }

                if (3 == message.what && WidgetNoteDataManager.this.callbacks != null) {
                    WidgetNoteDataManager.this.callbacks.onWidgetStateChanged(2, message.arg1);
                }

                if (4 == message.what && WidgetNoteDataManager.this.callbacks != null) {
                    WidgetNoteDataManager.this.callbacks.onWidgetUpdate(WidgetNoteDataManager.defaultUpdateType);
                }

                super.handleMessage(message);
            }
        }
    }

    /**
     * Notifications to the widget side: onWidgetUpdate carries an update type for all widgets,
     * onWidgetsUpdated carries one for the given ids only, and onWidgetStateChanged gets the state
     * and value from messages 2 and 3.
     */
    public interface WidgetCallbacks {
        void onWidgetUpdate(int updateType);

        void onWidgetStateChanged(int state, int value);

        void onWidgetsUpdated(int updateType, int[] widgetIds);
    }
}
