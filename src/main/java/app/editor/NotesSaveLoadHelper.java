/*
 * Loads one note row from the notes content provider into a NoteInfo and writes it back with
 * derived columns, alarms and thumbnails. initCursor queries the row by id and sets the uri,
 * encrypted flag and color; loadFromCursor then fills the rest for view or edit states, while add
 * or new states go to initNewNote, and a missing row leads to openNotesHome. doSave checks the
 * note, moves the modified time and calls saveToDB, which updates or inserts the row, then sets
 * the system and calendar alarms and refreshes thumbnails on a pool thread. The state string is
 * shared by all these steps: setState sets it, saveToDB switches it to stateEdit2 once a uri
 * exists, and resetState picks the next value from mode and the kind of save.
 */
package app.editor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.icu.text.DateFormat;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.notes.EditWidgetFragment;
import com.vivo.notes.Notes;
import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.utils.CalendarManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.model.AlarmInfo;
import app.notes.task.NoteRecord;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import util.PermissionUtils;
import app.util.ReportUtils;
import app.util.ThreadPoolUtils;
import table.TableUtils;

/**
 * 编辑界面的读取和保存辅助类
 */
public class NotesSaveLoadHelper {

    private static final String TAG = "NotesSaveLoadHelper";

    /**
     * 保存开始/结束时的回调
     */
    private SaveCallback callback;

    /**
     * Held only for setType and getType; nothing else here reads it.
     */
    private int type = 0;

    // 初始化模式
    private int mode = -1;

    /**
     * Application instance from NotesApplication, used for the content resolver, strings,
     * preferences and system services.
     */
    private Context context;

    /**
     * Compared against EditAction and EditWidgetFragment constants: it picks the load path in
     * initCursor and loadFromCursor, the update or insert path in saveToDB, and whether
     * updateThumbnails treats the image as new. It is null until setState or resetState runs.
     */
    private String state;

    /**
     * The single note model this helper reads and writes; getNoteInfo hands out this same object,
     * so callers change it in place.
     */
    private NoteInfo noteInfo;

    private NoteRecord thumbHelper;

    /**
     * mode picks the state names resetState uses after a save: 0 selects the EditAction names and
     * 1 the EditWidgetFragment names.
     */
    public NotesSaveLoadHelper(int mode) {
        context = NotesApplication.getInstance();
        noteInfo = new NoteInfo(context);
        thumbHelper = new NoteRecord();
        this.mode = mode;
        LogUtils.debug(TAG, "build NotesSaveLoadHelper!");
    }

    public static NotesSaveLoadHelper create(int mode) {
        LogUtils.debug(TAG, "createSLHelper mode = " + mode);
        return new NotesSaveLoadHelper(mode);
    }

    /**
     * A negative folder id is written as folder 0. Any other value is passed through unchanged.
     */
    private long getFolderId() {
        if (noteInfo.getFolderId() < 0) {
            return 0;
        }
        return noteInfo.getFolderId();
    }

    /**
     * The cursor must already sit on the row, which initCursor does with moveToFirst. In states
     * other than view, edit, add or new, noteInfo is left as it was.
     */
    private void loadFromCursor(Cursor cursor) {
        if (EditAction.ACTION_VIEW.equals(state) || EditWidgetFragment.stateEdit.equals(state)) {
            noteInfo.setNoteId(cursor.getLong(cursor.getColumnIndex("_id")));
            noteInfo.setFolderId(cursor.getInt(cursor.getColumnIndex("folderID")));
            noteInfo.setColor(cursor.getInt(cursor.getColumnIndex("color")));
            // Color and old color both take the stored value, so isColorChanged is false right
            // after a load.
            noteInfo.setOldColor(cursor.getInt(cursor.getColumnIndex("color")));
            noteInfo.setAlarmTime(cursor.getLong(cursor.getColumnIndex("alarmtime")));
            noteInfo.setOldAlarmTime(cursor.getLong(cursor.getColumnIndex("alarm_old_time")));
            int noteState = cursor.getInt(cursor.getColumnIndex("state"));

            // An alarm time of -1 means no alarm. The date parts come from getOldAlarmTime
            // when it is positive, otherwise from the alarm time itself.
            if (noteInfo.getAlarmTime() != -1) {
                Calendar calendar = Calendar.getInstance();
                long alarmTime = noteInfo.getAlarmTime();
                calendar.setTimeInMillis(noteInfo.getOldAlarmTime() > 0 ? noteInfo.getOldAlarmTime() : alarmTime);

                String[] dateItems = NotesStaticUtils.formatDateParts(context, calendar);
                // 过期的闹钟
                if (noteInfo.getAlarmTime() < System.currentTimeMillis()) {
                    // Only the first two date parts are replaced by the expired label; any later
                    // parts keep the formatted date.
                    dateItems[0] = context.getString(R.string.alarm_notes_exprired);
                    dateItems[1] = context.getString(R.string.alarm_notes_exprired);
                    // A past alarm forces state 0, which setAlarmState below stores, so an expired
                    // reminder never loads as active.
                    noteState = 0;
                }
                noteInfo.setAlarmDateParts(dateItems);
            }
            noteInfo.setAlarmState(noteState);
            noteInfo.setContent(cursor.getString(cursor.getColumnIndex("new_content")));
            noteInfo.setPlainText(cursor.getString(cursor.getColumnIndex("content_no_tag")));
            noteInfo.setFontStyle(cursor.getString(cursor.getColumnIndex("font_style_position")));
            noteInfo.setSummary(cursor.getString(cursor.getColumnIndex("note_title")));
            noteInfo.setAlarmFlag(cursor.getInt(cursor.getColumnIndex("has_alarm")));
            noteInfo.setContactFlag(cursor.getInt(cursor.getColumnIndex("has_contact")));
            noteInfo.setPasswordFlag(cursor.getInt(cursor.getColumnIndex("has_passwd")));
            noteInfo.setPhotoFlag(cursor.getInt(cursor.getColumnIndex("has_photo")));
            noteInfo.setDirty(cursor.getInt(cursor.getColumnIndex("dirty")));
            noteInfo.setPinned(cursor.getInt(cursor.getColumnIndex("is_stick_top")) == 1);
            noteInfo.setEncryptedFlag(cursor.getInt(cursor.getColumnIndex("isEncrypted")));
            // curtimemillis is the column saveToDB writes from getModifiedTime, so it is read back
            // here as the modified time.
            long servId = cursor.getLong(cursor.getColumnIndex("curtimemillis"));
            noteInfo.setModifiedTime(servId);
            noteInfo.setCreatedTime(cursor.getLong(cursor.getColumnIndex("createtime")));
            noteInfo.setModified(cursor.getLong(cursor.getColumnIndex("has_passwd")) == 2);
            noteInfo.setStampState(cursor.getInt(cursor.getColumnIndex("is_stamped")));
            noteInfo.setType(cursor.getInt(cursor.getColumnIndex("is_default")));

            // getSortTime reads the created and modified times set just above, so this call must
            // come after them; loadDate turns the stored date into yyyyMMddHHmmss when it is long
            // enough.
            loadDate(cursor.getString(cursor.getColumnIndex("date")), getSortTime());

        } else if (EditAction.ACTION_ADD.equals(state) || EditWidgetFragment.stateNew.equals(state)) {
            initNewNote();
        }
    }

    /**
     * Calls onSaveStart first, but returns before onSaveEnd when neither changed flag is set.
     * Otherwise it updates the row if the uri still matches a row passing the dirty and has_passwd
     * filter, or inserts a new one.
     */
    private void saveToDB(boolean isTimedSave) {

        if (callback != null) {
            callback.onSaveStart();
        }

        Date saveTime = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        long modifyTime = System.currentTimeMillis();
        // This runs before the change check, so even a skipped save resets the note's date and
        // display time to now.
        loadDate(format.format(saveTime), modifyTime);

        ContentValues values = new ContentValues();
        values.put("date", noteInfo.getDate());
        values.put("new_content", noteInfo.getContent());
        values.put("color", noteInfo.getColor());

        // The flags are checked and cleared under this helper's lock, so two overlapping saves
        // cannot both pass the check for the same change.
        synchronized (this) {
            LogUtils.debug(TAG, "<saveToDB> mNoteInfo.isNoteChanged()="
                    + noteInfo.isNoteChanged() + ", mNoteInfo.isTextChanged()=" + noteInfo.isTextChanged());
            // 仅当笔记内容或闹钟信息发生了修改时进行保存操作
            if (!noteInfo.isNoteChanged() && !noteInfo.isTextChanged()) {
                return;
            }
            noteInfo.setTextChanged(false);
            noteInfo.setNoteChanged(false);
        }

        LogUtils.debug(TAG, "---begin saveToDB--- isTimedSave：" + isTimedSave);

        values.put("curtimemillis", noteInfo.getModifiedTime());

        // is_default is the column loadFromCursor reads back through setType.
        if (noteInfo.isChecklist()) {
            values.put("is_default", 3);
        } else {
            values.put("is_default", 0);
        }

        if (noteInfo.isPinned()) {
            // 置顶笔记的排序时间加上固定偏移，使其排在前面
            values.put("time_for_top_sort", noteInfo.getModifiedTime() + 3153600000000L);
        } else {
            values.put("time_for_top_sort", noteInfo.getModifiedTime());
        }

        values.put("alarmtime", noteInfo.getAlarmTime());
        values.put("alarm_old_time", noteInfo.getOldAlarmTime());
        // An alarm at or before now, including -1 for none, is stored with state 0 whatever the
        // alarm state.
        if (noteInfo.getAlarmTime() <= System.currentTimeMillis()) {
            values.put("state", 0);
        } else {
            values.put("state", noteInfo.getAlarmState());
        }
        values.put("has_passwd", noteInfo.getPasswordFlag());
        values.put("has_alarm", noteInfo.getAlarmFlag());
        // The photo flag is recomputed from the content on every save rather than kept from the
        // load.
        noteInfo.setPhotoFlag(EditorUtils.hasPhoto(noteInfo.getContent()) ? 1 : 0);
        values.put("has_photo", noteInfo.getPhotoFlag());
        values.put("has_contact", noteInfo.getContactFlag());
        values.put("folderID", getFolderId());
        values.put("dirty", 1);
        // 去除内容中的标签，生成不带标签的纯文本
        String contentTemp = noteInfo.getContent();
        contentTemp = contentTemp.replaceAll("_TAG_OF_NORMAL_|" + NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY
                        + "|__END_OF_CONTENT__|__RECORD__| \u25b6|\u25c0 | \u2a3c|\u2a3d ",
                "");
        // Table newline, cell and row separators each become a tab, so table cells stay apart in
        // the plain text.
        contentTemp = contentTemp.replaceAll(TableUtils.NEWLINE_CHAR + "|" +
                TableUtils.CELL_SEPARATOR + "|" + TableUtils.ROW_SEPARATOR, "\t");
        // Removes each image part, the shortest span from an IMG_ opener to the next marker,
        // ignoring case. Example: 'a__END_OF_PART__IMG_x.jpg__END_OF_PART__b' becomes 'ab'.
        Pattern p = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(contentTemp);
        contentTemp = m.replaceAll("");
        // A non-empty title is put first on its own line, so searches over content_no_tag also
        // match the title.
        if (!TextUtils.isEmpty(noteInfo.getSummary())) {
            contentTemp = noteInfo.getSummary() + "\n" + contentTemp;
        }
        values.put("content_no_tag", contentTemp);
        // The plain text kept in noteInfo matches what was just put in the column.
        noteInfo.setPlainText(contentTemp);

        values.put("reachable_encrypted_content", EditorUtils.getNotePreview(noteInfo.getSummary(), noteInfo
                .getContent()));
        values.put("font_style_position", noteInfo.getFontStyle());
        String title = noteInfo.getSummary();
        // A null title leaves note_title out of the values, so an update keeps the stored title.
        if (title != null) {
            values.put("note_title", title);
        }
        values.put("is_stamped", noteInfo.getStampState());

        // These defaults stand when no earlier row is found: updateThumbnails then sees no old
        // image, and saveNoteAlarm sees no earlier alarm.
        String oldContent = "";
        long oldAlarmTime = -1;
        boolean isSameTime = EditorUtils.hasSameTimeAlarm(noteInfo.alarmTime);
        LogUtils.debug(TAG, "<saveToDB> mState:" + state + ", mNoteInfo.getUri()=" + noteInfo.getUri());
        // Any note that already has a uri takes the update path, whatever state the caller set.
        if (noteInfo.getUri() != null) {
            state = EditWidgetFragment.stateEdit2;
        }

        if (EditAction.ACTION_EDIT.equals(state) || EditAction.ACTION_VIEW.equals(state) ||
                EditWidgetFragment.stateEdit2.equals(state) || EditWidgetFragment.stateEdit.equals(state)) {
            Cursor cursor = null;
            try {
                if (noteInfo.getUri() != null) {
                    LogUtils.debug(TAG, "saveToDB query note info");
                    // If this filter hides the row, the cursor is empty and the else branch below
                    // inserts a new row instead.
                    cursor = context.getContentResolver().query(noteInfo.getUri(), new String[]{"_id",
                            "alarmtime", "new_content"},
                            "dirty<2 AND has_passwd<2 AND _id=" + ContentUris.parseId(noteInfo.getUri()),
                            null, NotesUtils.getNoteSortOrder());
                    if (null != cursor) {
                        cursor.moveToFirst();
                    }
                }

                if (null != cursor && cursor.getCount() != 0) {
                    oldAlarmTime = cursor.getLong(cursor.getColumnIndex("alarmtime"));
                    int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                    // The uri is rebuilt from the row id so it takes the form the provider's
                    // CONTENT_URI gives.
                    noteInfo.setUri(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + rowId));
                    NotesStaticUtils.sLastEventTime = noteInfo.getCreatedTime();
                    context.getContentResolver().update(noteInfo.getUri(), values, null, null);
                    NotesUtils.refreshLatestAlarm();
                    oldContent = cursor.getString(cursor.getColumnIndex("new_content"));
                } else {
                    noteInfo.setUri(context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values));
                    NotesUtils.refreshLatestAlarm();
                }
                // The alarm and state reset run only after a write that did not throw; an
                // exception skips both and leaves state unchanged.
                saveNoteAlarm(saveTime, isSameTime, oldAlarmTime);
                resetState(isTimedSave);
            } catch (Exception e) {
                LogUtils.error(TAG, "update to db exception, " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (EditAction.ACTION_ADD.equals(state) || EditWidgetFragment.stateNew.equals(state)) {
            try {
                // createtime is written only on this path; the update path never changes it.
                values.put("createtime", System.currentTimeMillis());
                Uri uri = context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
                // When insert returns null, the id, the calendar task and resetState are all
                // skipped, so state stays add or new and the next save tries to insert again.
                if (uri != null) {
                    noteInfo.setUri(uri);
                    long id = ContentUris.parseId(noteInfo.getUri());
                    noteInfo.setNoteId(id);
                    // 添加闹钟提醒
                    if (noteInfo.getAlarmTime() > 0 &&
                            PermissionUtils.requestCalendarPermission(NotesApplication.getInstance().getCurrentEditActivity())) {
                        // The first argument is 1, the same value saveNoteAlarm uses when there
                        // was no earlier alarm.
                        AlarmInfo alarmInfo = new AlarmInfo(1, noteInfo.getNoteId(), noteInfo.getContent(),
                                noteInfo.getAlarmTime());
                        CalendarManager.getInstance(context).submitSyncTask(alarmInfo);
                    }
                    resetState(isTimedSave);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "insert into db exception, " + e.toString());
            }
        }
        // These run on every branch past the change check, including when the write above failed.
        // The note id is set at load or after insert.
        updateThumbnails(oldContent);
        EditorUtils.savePictureDb((int) noteInfo.getNoteId(), noteInfo.getContent(), true);
        EditorUtils.saveRecordDb((int) noteInfo.getNoteId(), noteInfo.getFontStyle());

        // onSaveEnd is reached only when the save got past the change check, even if the write
        // itself failed.
        if (callback != null) {
            callback.onSaveEnd();
        }

        LogUtils.debug(TAG, "---end saveToDB---");
    }

    /**
     * Example: save at 10:00 with the alarm at 10:30 gives a positive delay, so when the uri is
     * set and hasSameTimeAlarm is false, an exact wake-up alarm is set for 10:30. A negative delay
     * skips the system alarm, but the calendar step still runs.
     */
    private void saveNoteAlarm(Date date, boolean hasSameTimeAlarm, long oldAlarmTime) {
        // The delay is measured from the save time and only decides whether a system alarm is
        // set. The alarm itself is set for the chosen alarm time.
        long delay = noteInfo.alarmTime - date.getTime();
        if (noteInfo.getUri() != null && delay > 0 && !hasSameTimeAlarm) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("com.vivo.notes.ALARM_NOTE");
            intent.setPackage("com.vivo.notes");
            intent.putExtra("alarmTime", noteInfo.getAlarmTime());
            // Each alarm takes the stored counter plus one as its request code, so its
            // PendingIntent does not replace one set for an earlier note.
            int alarmId = NotesUtils.getIntPref(context, "notes_alarm_id") + 1;
            NotesUtils.putIntPref(context, "notes_alarm_id", alarmId);
            PendingIntent pi = NotesStaticUtils.getPendingIntent(2, context, alarmId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // setExactAndAllowWhileIdle lets the alarm fire at the exact time even while the
            // device is idle.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, noteInfo.alarmTime, pi);
        }

        LogUtils.info(TAG, "---savingNoteAlarm--- mNoteInfo.isEncrypted:" + noteInfo.encryptedFlag);
        // 备份闹钟至calendarApk
        if (noteInfo.encryptedFlag == 0) {
            long alarmTime = noteInfo.getAlarmTime();
            if (alarmTime > 0) {
                if (PermissionUtils.requestCalendarPermission
                        (NotesApplication.getInstance().getCurrentEditActivity())) {
                    final AlarmInfo alarmInfo;
                    // Example: old alarm 5000 and new 9000 queue type 2; old -1 and new 9000 queue
                    // type 1; new -1 and old 5000 queue type 3.
                    if (oldAlarmTime > 0) {
                        alarmInfo = new AlarmInfo(2, ContentUris.parseId(noteInfo.getUri()), noteInfo.getContent(),
                                alarmTime);
                    } else {
                        alarmInfo = new AlarmInfo(1, ContentUris.parseId(noteInfo.getUri()),
                                noteInfo.getContent(), alarmTime);
                    }
                    CalendarManager.getInstance(context).submitSyncTask(alarmInfo);
                }
            } else if (oldAlarmTime > 0) {
                AlarmInfo info = new AlarmInfo(3, ContentUris.parseId(noteInfo.getUri()));
                CalendarManager.getInstance(context).submitSyncTask(info);
            }
        }
    }

    /**
     * Thumbnails are named from the note id in the uri and the first image name in the content.
     * The id and content are captured before queueing, but state and isStamped are read when the
     * task runs.
     */
    private void updateThumbnails(final String oldContent) {
        if (noteInfo.getUri() != null) {
            final long noteId = ContentUris.parseId(noteInfo.getUri());
            final String content = noteInfo.getContent();
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    FileUtils fileHelper = FileUtils.getInstance(context);
                    String thumbPrefix = fileHelper.getPhotoFilePath(".vivoNotes") + "/_thumb_" + noteId + "_";
                    String thumbStampPrefix = fileHelper.getPhotoFilePath(".vivoNotes") +
                            "/_stamp_thumb_" + noteId + "_";
                    if (content.contains("__END_OF_PART__")) {
                        // A split with limit 3 gives the text before the first marker, the first
                        // image name and the rest. Example:
                        // 'x__END_OF_PART__a.jpg__END_OF_PART__y' gives a.jpg and the thumbnail
                        // _thumb_<id>_a.jpg.
                        String[] images = content.split("__END_OF_PART__", 3);
                        String imgUri = images[1];
                        String thumbPath = thumbPrefix + imgUri;
                        String thumbStampPath = thumbStampPrefix + imgUri;
                        String imagePath = fileHelper.getPhotoFilePath(".vivoNotes") + "/" + imgUri;
                        // A fresh thumbnail is built when the note is new or the old content had
                        // no image.
                        if (EditAction.ACTION_ADD.equals(state) || EditWidgetFragment.stateNew.equals(state) ||
                                !oldContent.contains("__END_OF_PART__")) {
                            NotesStaticUtils.createThumbPictureForListThumb(context, imagePath, thumbPath);
                            // The stamp thumbnail is built only when isStamped is true.
                            if (noteInfo.isStamped()) {
                                NotesStaticUtils.createThumbPictureForListStampThumb(context, imagePath, thumbStampPath);
                            }
                        } else {
                            String[] oldImages = oldContent.split("__END_OF_PART__", 3);
                            // An unchanged name is rebuilt only when it contains tuya; otherwise
                            // the existing thumbnail is kept.
                            if (!oldImages[1].equals(imgUri) || oldImages[1].contains("tuya")) {
                                fileHelper.deleteFile(thumbPrefix + oldImages[1]);
                                NotesStaticUtils.createThumbPictureForListThumb(context, imagePath, thumbPath);
                                if (noteInfo.isStamped()) {
                                    NotesStaticUtils.createThumbPictureForListStampThumb(context, imagePath, thumbStampPath);
                                }
                            }
                        }
                    } else {
                        // 从内容中删除附件时也要删除对应的缩略图
                        String[] oldImages = oldContent.split("__END_OF_PART__", 3);
                        // A length above 1 means the old content had a marker, so its thumbnails
                        // are removed.
                        if (oldImages.length > 1) {
                            fileHelper.deleteFile(thumbPrefix + oldImages[1]);
                            fileHelper.deleteFile(thumbStampPrefix + oldImages[1]);
                        }
                    }
                }
            });
        }
    }

    /**
     * The callback gets onSaveStart and onSaveEnd from saveToDB; null means no calls.
     */
    public void setCallBacks(SaveCallback call) {
        LogUtils.info(TAG, "---setCallBacks---");
        callback = call;
    }

    /**
     * Stores a pending value in color only. syncColor copies it into oldColor, and isColorChanged
     * stays true until then.
     */
    public void setColor(int color) {
        noteInfo.setColor(color);
    }

    public void setType(int type){
        this.type = type;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Called after a write that did not throw. Example: mode 0 with a timed save gives
     * ACTION_EDIT, otherwise ACTION_VIEW; mode 1 gives stateEdit2 or stateEdit. Any other mode
     * logs an error and falls back to stateEdit. setAlarm saves at once only in ACTION_VIEW or
     * stateEdit, so the state chosen here decides that.
     */
    public void resetState(boolean isTimedSave) {
        if (mode == 0) {
            if (isTimedSave) {
                state = EditAction.ACTION_EDIT;
            } else {
                state = EditAction.ACTION_VIEW;
            }
        } else if (mode == 1) {
            if (isTimedSave) {
                state = EditWidgetFragment.stateEdit2;
            } else {
                state = EditWidgetFragment.stateEdit;
            }
        } else {
            LogUtils.error(TAG, "unknown helper mode !");
            state = EditWidgetFragment.stateEdit;
        }
    }

    public void clearPasswordFlag() {
        noteInfo.setPasswordFlag(0);
    }

    /**
     * 设置闹钟，已有笔记会立即保存
     * @param alarmDate 闹钟时间
     */
    public void setAlarm(long alarmDate) {
        // -1 is ignored here; reset is the call that clears an alarm.
        if (alarmDate != -1) {
            // 添加闹钟
            noteInfo.setNoteChanged(true);
            noteInfo.setAlarmFlag(1);
            noteInfo.setAlarmState(1);
            noteInfo.setAlarmTime(alarmDate);
            // Old alarm time 0 makes the next loadFromCursor format the date parts from the new
            // alarm time.
            noteInfo.setOldAlarmTime(0);
            if (alarmDate <= System.currentTimeMillis()) {
                noteInfo.setAlarmState(0);
            }
            // Only saved notes in view-like states save at once; notes in other states keep the
            // alarm until their next doSave.
            if (EditAction.ACTION_VIEW.equals(state) || EditWidgetFragment.stateEdit.equals(state)) {
                doSave(false);
            }
        }
    }

    public void setFontStyle(String s) {
        noteInfo.setFontStyle(s);
    }

    public void syncColor() {
        noteInfo.setOldColor(noteInfo.getColor());
    }

    /**
     * The cursor must already be on a row. Only the three alarm fields are refreshed; the date
     * parts and changed flags stay as they were.
     */
    public void loadAlarm(Cursor cursor) {
        long alarmTime = cursor.getLong(cursor.getColumnIndex("alarmtime"));
        long oldAlarmTime = cursor.getLong(cursor.getColumnIndex
                ("alarm_old_time"));
        int noteState = cursor.getInt(cursor.getColumnIndex("state"));
        noteInfo.setAlarmTime(alarmTime);
        noteInfo.setOldAlarmTime(oldAlarmTime);
        noteInfo.setAlarmState(noteState);
    }

    /**
     * Marks the note changed, so the next save writes alarmtime -1 and state 0; saveNoteAlarm then
     * queues type 3 if the stored row had an alarm.
     */
    public void reset() {
        noteInfo.setNoteChanged(true);
        noteInfo.setAlarmFlag(0);
        noteInfo.setAlarmTime(-1);
        noteInfo.setOldAlarmTime(0);
        noteInfo.setAlarmState(0);
    }

    /**
     * Order matters: the modified time is set before saveToDB clears the text flag, and the title
     * is trimmed before the plain text is built.
     */
    public void doSave(boolean isTimedSave) {
        LogUtils.debug(TAG, "--doSave()-- isTimedSave：" + isTimedSave);

        // The save goes on only when EditorUtils.isNoteEmpty returns true; otherwise, for a note
        // with a uri, sLastEventTime is set and code 212 reported before returning.
        if (!EditorUtils.isNoteEmpty(noteInfo, null, null)) {
            if (noteInfo.getUri() != null) {
                NotesStaticUtils.sLastEventTime = noteInfo.getCreatedTime();
                LogUtils.debug(TAG, "doSave but note is empty!");
                ReportUtils.reportCode(212, "save empty note");
            }
            return;
        }
        // The modified time, stored as curtimemillis, moves only when the text flag is set, so an
        // alarm-only change keeps the note's place. This must run before saveToDB clears the flag.
        if (noteInfo.isTextChanged()) {
            noteInfo.setModifiedTime(System.currentTimeMillis());
        }

        noteInfo.addAttribute(1, noteInfo.getContent());
        // 标题只包含空白字符时清空标题
        String namePartTmp = noteInfo.getSummary();
        // Clearing a blank title here means it is neither stored nor put in front of the plain
        // text.
        if (namePartTmp != null && namePartTmp.trim().isEmpty()) {
            noteInfo.setSummary("");
        }
        saveToDB(isTimedSave);
    }

    /**
     * Counts rows that pass the same dirty and has_passwd filter saveToDB uses; a null cursor or
     * any exception gives 0.
     */
    public int getNoteCount() {
        Cursor cursor = null;
        int serverId = 0;

        try {
            String wherePhrase = "dirty<2 AND has_passwd<2";
            cursor = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                    new String[]{"_id"}, wherePhrase, null, null);
            if (cursor != null) {
                serverId = cursor.getCount();
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return serverId;
    }

    public int getType(){
        return type;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    /**
     * List order 1 sorts by modified time. Order 0 and any other value use the created time.
     */
    public long getSortTime() {
        int listOrder = NotesUtils.getListSortOrder(NotesApplication.getInstance());
        long sortTime = 0;
        if (listOrder == 0) {
            sortTime = getNoteInfo().getCreatedTime();
        } else if (listOrder == 1) {
            sortTime = getNoteInfo().getModifiedTime();
        } else {
            sortTime = getNoteInfo().getCreatedTime();
        }
        return sortTime;
    }

    public String getState() {
        return state;
    }

    public boolean hasAlarm() {
        // Either the flag or a set time counts. After reset both are cleared, so this returns
        // false.
        return noteInfo.getAlarmFlag() == 1 || noteInfo.getAlarmTime() != -1;
    }

    /**
     * serverId is bound as the _id parameter. A non-empty action queries by id alone; otherwise
     * wherePhrase is joined to the id test with AND. An empty sortOrder falls back to
     * NotesUtils.getNoteSortOrder.
     */
    public void initCursor(String action, String wherePhrase, String sortOrder, int serverId) {
        // With neither action nor filter, no query runs: add or new states start a blank note, and
        // any other state leaves the editor.
        if (TextUtils.isEmpty(action) && TextUtils.isEmpty(wherePhrase)) {
            if (EditAction.ACTION_ADD.equals(state) || EditWidgetFragment.stateNew.equals(state)) {
                initNewNote();
            } else {
                openNotesHome();
            }
            return;
        }
        Cursor cursor = null;
        String sort = sortOrder;
        try {
            if (TextUtils.isEmpty(sort)) {
                sort = NotesUtils.getNoteSortOrder();
            }

            if (!TextUtils.isEmpty(action)) {
                cursor = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, null, "_id = ? ",
                        new String[]{String.valueOf(serverId)}, sort);
            } else {
                // resetTimer and logTimeSpent bracket the query to log how long it took.
                NotesStaticUtils.resetTimer();
                cursor = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, null,
                        wherePhrase + " AND _id = ?", new String[]{String.valueOf(serverId)}, sort);
                NotesStaticUtils.logTimeSpent(TAG, "initCursor");
            }

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                noteInfo.setUri(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + rowId));
                // The encrypted flag and color are read here, so they hold even when
                // loadFromCursor reads nothing for the current state.
                noteInfo.setEncryptedFlag(cursor.getInt(cursor.getColumnIndex("isEncrypted")));
                noteInfo.setColor(cursor.getInt(cursor.getColumnIndex("color")));
                loadFromCursor(cursor);
            } else {
                // No matching row finishes the editor and returns to the note list.
                openNotesHome();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Color and old color are both 5, so isColorChanged starts false. Created time and modified time
     * share one timestamp, so either list order sorts the note the same.
     */
    public void initNewNote() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Date saveTime = Calendar.getInstance().getTime();
        long modifyTime = System.currentTimeMillis();
        loadDate(format.format(saveTime), modifyTime);

        noteInfo.setColor(5);
        noteInfo.setOldColor(5);
        noteInfo.setAlarmTime(-1L);
        noteInfo.setContent("");
        noteInfo.setAlarmFlag(0);
        noteInfo.setContactFlag(0);
        noteInfo.setPasswordFlag(0);
        noteInfo.setPhotoFlag(0);
        noteInfo.setAlarmState(0);

        noteInfo.setCreatedTime(modifyTime);
        noteInfo.setModifiedTime(modifyTime);
        noteInfo.setStampState(0);
    }

    public boolean hasOldAlarm() {
        return noteInfo.getOldAlarmTime() > 0;
    }

    /**
     * The display time comes from modifyTime through an ICU pattern in the default locale; the
     * stored date comes from the origin string.
     */
    public void loadDate(String origin, long modifyTime) {
        DateFormat dateFormat = DateFormat.getPatternInstance("MMMMdHH:mEEEE", Locale.getDefault());

        String year = null;
        String month = null;
        String day = null;
        String hour = null;
        String minute = null;
        String second = null;

        String icuTime = dateFormat.format(modifyTime);

        LogUtils.debug(TAG, "loadDate icuTime = " + icuTime);

        // 将 "yyyy.MM.dd HH:mm:ss" 转为 "yyyyMMddHHmmss"
        String subtitle = origin;
        // The digits at offsets 0, 5, 8, 11, 14 and 17 are joined without separators; a string
        // shorter than 19 characters is stored as given.
        if (origin.length() >= 19) {
            year = origin.substring(0, 4);
            month = origin.substring(5, 7);
            day = origin.substring(8, 10);
            hour = origin.substring(11, 13);
            minute = origin.substring(14, 16);
            second = origin.substring(17, 19);
            subtitle = year + month + day + hour + minute + second;
        }

        noteInfo.setDisplayTime(icuTime);
        noteInfo.setDate(subtitle);
    }

    /**
     * This sets has_passwd for the next save but does not mark the note changed, so it does not
     * cause a save by itself.
     */
    public void lockNote() {
        noteInfo.setPasswordFlag(1);
    }

    public boolean isColorChanged() {
        return noteInfo.getColor() != noteInfo.getOldColor();
    }

    /**
     * setAlarm sets state 1 only for a future time, and loadFromCursor forces 0 for an expired
     * one.
     */
    public boolean isStateActive() {
        return noteInfo.getAlarmState() == 1;
    }

    public void openNotesHome() {
        NotesApplication notesApplication = NotesApplication.getInstance();
        Activity activity = notesApplication.getCurrentEditActivity();
        if (activity != null) {
            activity.finish();
        }
        Intent intent = new Intent(context, Notes.class);
        // NEW_TASK is needed because context is the application, not an activity; CLEAR_TASK drops
        // the old task's activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds the stamp thumbnail for the first image on a pool thread, only when that file does
     * not exist yet. The source is the image file itself, and the thumbnail name uses the note
     * id.
     */
    public void saveThumbPicture() {
        String contentStr = getNoteInfo().getContent();
        LogUtils.debug(TAG, "savingThumbPicture content:");
        if (!TextUtils.isEmpty(contentStr) && contentStr.contains("__END_OF_PART__")) {
            String[] images = contentStr.split("__END_OF_PART__", 3);
            String imgUri = images[1];

            FileUtils fileHelper = FileUtils.getInstance(context);
            final String thumbPath = fileHelper.getPhotoFilePath(".vivoNotes") + "/" + imgUri;
            final String thumbStampPath = fileHelper.getPhotoFilePath(".vivoNotes") + "/_stamp_thumb_"
                    + getNoteInfo().getNoteId() + "_" + imgUri;
            if (!new File(thumbStampPath).exists()) {
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        NotesStaticUtils.createThumbPictureForListStampThumb(context, thumbPath, thumbStampPath);
                    }
                });

            }

        }
    }

    /**
     * onSaveStart comes before the change check; onSaveEnd only when the save goes past it.
     */
    public interface SaveCallback {
        void onSaveStart();

        void onSaveEnd();
    }
}
