/*
 * Creates, upgrades and queries the local SQLite notes database through one shared helper. A fresh
 * install gets the full current schema at once, while older files step through a chain of upgrade
 * methods that rebuild or extend tables and fill in derived columns row by row. Most listing
 * queries hide notes whose dirty or has_passwd value is 2 or more. Methods that return a Cursor
 * leave closing it to the caller. A custom corruption handler reports the failure, deletes the
 * damaged files and tells the backup code.
 */
package com.vivo.notes.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.vivo.notes.NotesApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.editor.NoteInfo;
import app.util.AppInfoCache;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.ReportUtils;
import app.util.ThreadPoolUtils;

import backup.DbBackupTask;

/**
 * Callers use getInstance for the shared helper; the public constructor further down opens another
 * file name with a caller's handler and bypasses the singleton.
 */
public class NoteDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "NoteDBHelper";
    /**
     * volatile is needed by the double-checked locking in getInstance, so another thread never
     * sees a reference to a helper that is only half built.
     */
    private static volatile NoteDBHelper instance = null;

    private NoteDBHelper(Context context) {
        // Version 35 must match the last step in onUpgrade and the version written into the
        // corruption report; raising it needs a new upgrade step.
        super(context, "notes.db", null, 35, new NotesDbErrorHandler());
    }

    /**
     * The unlocked first check keeps later calls cheap, and the second check inside the lock stops
     * two racing threads from each building a helper.
     */
    public static NoteDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NoteDBHelper.class) {
                if (instance == null) {
                    // The application context is kept because this object lives as long as the
                    // process, so it must not hold on to a shorter-lived context.
                    instance = new NoteDBHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Probes by selecting the column, because a missing column makes query throw and leave the
     * cursor null. A null db, or a null or empty table or column name, returns false without
     * touching the database.
     */
    private boolean isColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean isExist = false;
        Cursor cursor = null;
        if (!(columnName == null || columnName.length() <= 0 || db == null || tableName == null || tableName.length() <= 0)) {
            try {
                cursor = db.query(tableName, new String[]{columnName}, null, null, null, null, null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (cursor != null) {
                isExist = true;
                cursor.close();
            }
            LogUtils.info(TAG, "isColumnExist:" + columnName + " exist=" + isExist);
        }
        return isExist;
    }

    /**
     * Builds the newest schema in one pass, so every column the upgrade chain adds step by step is
     * already here. New columns must go both here and into a new upgrade step.
     */
    private void createTables(SQLiteDatabase bootstrapDB) {
        LogUtils.debug(TAG, "bootstrapDB!");
        bootstrapDB.execSQL("CREATE TABLE notestable (_id INTEGER PRIMARY KEY , date String, content TEXT,color INTEGER,alarmtime Long DEFAULT -1,state INTEGER DEFAULT 0,has_passwd INTEGER DEFAULT 0,has_alarm INTEGER DEFAULT 0,has_contact INTEGER DEFAULT 0,has_photo INTEGER DEFAULT 0,curtimemillis Long,createtime Long DEFAULT 0,dirty INTEGER DEFAULT 1,content_no_tag TEXT,isEncrypted INTEGER DEFAULT 0,folderID INTEGER DEFAULT 0,reachable_encrypted_content TEXT,new_content TEXT,font_style_position TEXT,alarm_old_time Long DEFAULT 0,is_default INTEGER DEFAULT 0,is_stick_top INTEGER DEFAULT 0,time_for_top_sort Long, note_title TEXT, back_up_first TEXT, is_stamped INTEGER DEFAULT 0 );");
        bootstrapDB.execSQL("CREATE TABLE notes_picture (_id INTEGER PRIMARY KEY , noteid INTEGER, picture TEXT);");
        bootstrapDB.execSQL("CREATE TABLE notes_folder (_id INTEGER PRIMARY KEY , create_time Long DEFAULT 0, folder_name TEXT,folder_color INTEGER DEFAULT -1);");
        // Seeds folder row _id 0, which matches the default folderID of 0 that notes get.
        // getFolderUsedCount and updateFolderColor both leave id 0 out.
        bootstrapDB.execSQL("insert into notes_folder values(0,4099680000000,'\u4fbf\u7b7e','0');");
        bootstrapDB.execSQL("CREATE TABLE notes_record (_id INTEGER PRIMARY KEY , noteid INTEGER, recordname TEXT);");
        bootstrapDB.execSQL("CREATE TABLE notes_clear (_id INTEGER PRIMARY KEY , noteid INTEGER, filename TEXT);");
        // Runs last because the triggers write into notes_clear, which is created just above.
        createTriggers(bootstrapDB);
    }

    /**
     * Only a new database file comes here, so a fresh install never runs the upgrade chain.
     */
    public void onCreate(SQLiteDatabase db) {
        LogUtils.info(TAG, "onCreate");
        createTables(db);
    }

    /**
     * Overriding this replaces the library's default, which throws on a downgrade, so opening an
     * older schema under version 35 goes on after the report; the schema itself is left unchanged.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.error(TAG, "onDowngrade===" + oldVersion + "  " + newVersion);
        String message = "old =" + Integer.toString(oldVersion) + ", new =" + Integer.toString(newVersion);
        ReportUtils.reportCode(101, message);
        AppInfoCache.ensureInitialized("10065_1", 2, 1, "10065_1_2", 2, message);
    }

    /**
     * Each step sets oldVersion to its target so the following checks fall through in order. For
     * example oldVersion 17 runs steps 18, 19, 20, 25, 30 and 35, and oldVersion 12 starts at step
     * 15. Steps 4 to 20 each rebuild notestable from its layout at that point, so they depend on
     * running in this order.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.info(TAG, "onUpgrade===" + oldVersion + "  " + newVersion);
        // Version 5 is handled first and then passed to the version 4 rebuild, so a version 5 file
        // goes through both before reaching step 10.
        if (oldVersion == 5) {
            upgradeToVersion5(db);
            oldVersion = 4;
        }
        if (oldVersion == 4) {
            upgradeToVersion4(db);
            oldVersion = 3;
        }
        // Any start below 10, including 3 produced by the step above, lands here.
        if (oldVersion < 10) {
            upgradeToVersion10(db);
            oldVersion = 10;
        }
        if (oldVersion < 15) {
            upgradeToVersion15(db);
            oldVersion = 15;
        }
        if (oldVersion < 16) {
            upgradeToVersion16(db);
            oldVersion = 16;
        }
        if (oldVersion < 17) {
            upgradeToVersion17(db);
            oldVersion = 17;
        }
        if (oldVersion < 18) {
            upgradeToVersion18(db);
            oldVersion = 18;
        }
        if (oldVersion < 19) {
            upgradeToVersion19(db);
            oldVersion = 19;
        }
        if (oldVersion < 20) {
            upgradeToVersion20(db);
            oldVersion = 20;
        }
        if (oldVersion < 25) {
            upgradeToVersion25(db);
            oldVersion = 25;
        }
        if (oldVersion < 30) {
            upgradeToVersion30(db);
            oldVersion = 30;
        }
        if (oldVersion < 35) {
            upgradeToVersion35(db);
            oldVersion = 35;
        }
        // Reports when the chain ends on a version other than newVersion.
        if (oldVersion != newVersion) {
            LogUtils.error(TAG, "onUpgrade oldVersion != newVersion!!! oldVersion=" + oldVersion + ", newVersion=" + newVersion);
            String message = "old =" + Integer.toString(oldVersion) + ", new =" + Integer.toString(newVersion);
            ReportUtils.reportCode(102, message);
            AppInfoCache.ensureInitialized("10065_1", 2, 1, "10065_1_1", 1, message);
        }
    }

    /**
     * Uses SQLite's rename, create, copy and drop pattern, which keeps the _id values and row
     * data. notes_picture gets the same rebuild when it exists and is created empty when it does
     * not.
     */
    protected void upgradeToVersion4(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE notestable RENAME TO notestable_temp;");
        db.execSQL("CREATE TABLE notestable (_id INTEGER PRIMARY KEY , date String, content TEXT,color INTEGER,alarmtime Long DEFAULT -1,state INTEGER DEFAULT 0,has_passwd INTEGER DEFAULT 0,has_alarm INTEGER DEFAULT 0,has_contact INTEGER DEFAULT 0,has_photo INTEGER DEFAULT 0,curtimemillis Long);");
        db.execSQL("INSERT INTO notestable (_id, date, content, color, alarmtime, state, has_passwd, has_alarm, has_contact, has_photo, curtimemillis) SELECT _id, date, content, color, alarmtime, state, has_passwd, has_alarm, has_contact, has_photo, curtimemillis FROM notestable_temp;");
        db.execSQL("DROP TABLE IF EXISTS notestable_temp");
        LogUtils.info(TAG, "picture table is exist? " + isTableExist(db, "notes_picture"));
        if (isTableExist(db, "notes_picture")) {
            db.execSQL("ALTER TABLE notes_picture RENAME TO notes_picture_temp;");
            db.execSQL("CREATE TABLE notes_picture (_id INTEGER PRIMARY KEY , noteid INTEGER, picture TEXT);");
            db.execSQL("INSERT INTO notes_picture (_id, noteid, picture) SELECT _id, noteid, picture FROM notes_picture_temp;");
            db.execSQL("DROP TABLE IF EXISTS notes_picture_temp");
            return;
        }
        db.execSQL("CREATE TABLE notes_picture (_id INTEGER PRIMARY KEY , noteid INTEGER, picture TEXT);");
    }

    /**
     * Rebuilds notestable from an older layout whose time column is spelled curtimemilles, copying
     * only five columns. notes_picture is dropped and made again, so its old rows are not kept.
     */
    protected void upgradeToVersion5(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE notestable RENAME TO notestable_temp;");
        db.execSQL("CREATE TABLE notestable (_id INTEGER PRIMARY KEY , date String, content TEXT,color INTEGER,alarmtime Long DEFAULT -1,state INTEGER DEFAULT 0,has_passwd INTEGER DEFAULT 0,has_alarm INTEGER DEFAULT 0,has_contact INTEGER DEFAULT 0,has_photo INTEGER DEFAULT 0,curtimemillis Long);");
        db.execSQL("INSERT INTO notestable (_id, date, content, color, curtimemillis) SELECT _id, curtimemilles, content, color, date FROM notestable_temp;");
        db.execSQL("DROP TABLE IF EXISTS notestable_temp");
        db.execSQL("DROP TABLE IF EXISTS notes_picture");
        db.execSQL("CREATE TABLE notes_picture (_id INTEGER PRIMARY KEY , noteid INTEGER, picture TEXT);");
    }

    /**
     * Adds createtime and dirty. createtime is seeded from each note's curtimemillis, while dirty
     * starts at its default of 1. has_passwd and has_contact are not in the copy list, so they
     * return to 0.
     */
    protected void upgradeToVersion10(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE notestable RENAME TO notestable_temp;");
        db.execSQL("CREATE TABLE notestable (_id INTEGER PRIMARY KEY , date String, content TEXT,color INTEGER,alarmtime Long DEFAULT -1,state INTEGER DEFAULT 0,has_passwd INTEGER DEFAULT 0,has_alarm INTEGER DEFAULT 0,has_contact INTEGER DEFAULT 0,has_photo INTEGER DEFAULT 0,curtimemillis Long,createtime Long DEFAULT 0,dirty INTEGER DEFAULT 1);");
        db.execSQL("INSERT INTO notestable (_id, date, content, color, alarmtime,state, has_alarm, has_photo, curtimemillis, createtime) SELECT _id, date, content, color, alarmtime, state, has_alarm, has_photo, curtimemillis, curtimemillis FROM notestable_temp;");
        db.execSQL("DROP TABLE IF EXISTS notestable_temp");
    }

    /**
     * First copies content into content_no_tag as it stands, then rewrites each row's
     * content_no_tag with the tags taken out. A failure is reported and swallowed, so the upgrade
     * goes on with whatever rows were already rewritten.
     */
    protected void upgradeToVersion15(SQLiteDatabase db) {
        LogUtils.info(TAG, "upgradeToVersion15");
        db.execSQL("ALTER TABLE notestable RENAME TO notestable_temp;");
        db.execSQL("CREATE TABLE notestable (_id INTEGER PRIMARY KEY , date String, content TEXT,color INTEGER,alarmtime Long DEFAULT -1,state INTEGER DEFAULT 0,has_passwd INTEGER DEFAULT 0,has_alarm INTEGER DEFAULT 0,has_contact INTEGER DEFAULT 0,has_photo INTEGER DEFAULT 0,curtimemillis Long,createtime Long DEFAULT 0,dirty INTEGER DEFAULT 1,content_no_tag TEXT );");
        db.execSQL("INSERT INTO notestable (_id, date, content, color, alarmtime,state, has_alarm, has_photo, curtimemillis, createtime,dirty,content_no_tag)SELECT _id, date, content, color, alarmtime, state, has_alarm, has_photo, curtimemillis, createtime, dirty,content FROM notestable_temp;");
        db.execSQL("DROP TABLE IF EXISTS notestable_temp");
        Cursor cursor = null;
        try {
            cursor = db.query("notestable", null, null, null, null, null, null);
            // The repeated null test has no effect. An empty table skips the loop.
            if (!(cursor == null || cursor.getCount() <= 0 || cursor == null)) {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    // Markers and bullets are stripped first,
                    // then each image part is cut out lazily, so
                    // "A__END_OF_PART__IMG_x__END_OF_PART__B" becomes "AB". A null content throws
                    // here and leaves the loop through the catch. Later rows then keep
                    // content_no_tag as the raw content copied above.
                    content = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE).matcher(content.replaceAll("_TAG_OF_NORMAL_|" + NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY + "|__END_OF_CONTENT__", "")).replaceAll("");
                    ContentValues values = new ContentValues();
                    values.put("content_no_tag", content);
                    db.update("notestable", values, "_id=?", new String[]{String.valueOf(id)});
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            ReportUtils.reportCode(105, ReportUtils.getErrorMessage(e));
            AppInfoCache.ensureInitialized("10065_1", 2, 1, "10065_1_1", 1, "ERROR_UPGRADE_15: " + ReportUtils.getErrorMessage(e));
            LogUtils.info(TAG, "---upgradeToVersion15 FAILED!!!---" + e);
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Adds isEncrypted, which starts at 0 for every existing note because the copy list leaves it
     * out.
     */
    protected void upgradeToVersion16(SQLiteDatabase db) {
        LogUtils.info(TAG, "upgradeToVersion16");
        db.execSQL("ALTER TABLE notestable RENAME TO notestable_temp;");
        db.execSQL("CREATE TABLE notestable (_id INTEGER PRIMARY KEY , date String, content TEXT,color INTEGER,alarmtime Long DEFAULT -1,state INTEGER DEFAULT 0,has_passwd INTEGER DEFAULT 0,has_alarm INTEGER DEFAULT 0,has_contact INTEGER DEFAULT 0,has_photo INTEGER DEFAULT 0,curtimemillis Long,createtime Long DEFAULT 0,dirty INTEGER DEFAULT 1,content_no_tag TEXT,isEncrypted INTEGER DEFAULT 0);");
        db.execSQL("INSERT INTO notestable (_id, date, content, color, alarmtime,state, has_alarm, has_photo, curtimemillis, createtime,dirty,content_no_tag)SELECT _id, date, content, color, alarmtime, state, has_alarm, has_photo, curtimemillis, createtime, dirty,content_no_tag FROM notestable_temp;");
        db.execSQL("DROP TABLE IF EXISTS notestable_temp");
    }

    /**
     * Adds folderID and reachable_encrypted_content. notes_folder is dropped and rebuilt with only
     * row 0, so every note keeps folderID 0. The loop then fills reachable_encrypted_content with
     * at most the first 15 characters of content_no_tag: a 20-character text keeps characters 0 to
     * 14, and a 10-character one is copied whole.
     */
    protected void upgradeToVersion17(SQLiteDatabase db) {
        LogUtils.info(TAG, "upgradeToVersion17");
        db.execSQL("ALTER TABLE notestable RENAME TO notestable_temp;");
        db.execSQL("CREATE TABLE notestable (_id INTEGER PRIMARY KEY , date String, content TEXT,color INTEGER,alarmtime Long DEFAULT -1,state INTEGER DEFAULT 0,has_passwd INTEGER DEFAULT 0,has_alarm INTEGER DEFAULT 0,has_contact INTEGER DEFAULT 0,has_photo INTEGER DEFAULT 0,curtimemillis Long,createtime Long DEFAULT 0,dirty INTEGER DEFAULT 1,content_no_tag TEXT,isEncrypted INTEGER DEFAULT 0,folderID INTEGER DEFAULT 0,reachable_encrypted_content TEXT);");
        db.execSQL("INSERT INTO notestable (_id, date, content, color, alarmtime,state, has_alarm, has_photo, curtimemillis, createtime,dirty,content_no_tag,isEncrypted)SELECT _id, date, content, color, alarmtime, state, has_alarm, has_photo, curtimemillis, createtime, dirty,content_no_tag,isEncrypted FROM notestable_temp;");
        db.execSQL("DROP TABLE IF EXISTS notestable_temp");
        db.execSQL("DROP TABLE IF EXISTS notes_folder");
        db.execSQL("CREATE TABLE notes_folder (_id INTEGER PRIMARY KEY , create_time Long DEFAULT 0, folder_name TEXT);");
        db.execSQL("insert into notes_folder values(0,4099680000000,'\u4fbf\u7b7e');");
        Cursor cursor = null;
        try {
            cursor = db.query("notestable", null, null, null, null, null, null);
            if (!(cursor == null || cursor.getCount() <= 0 || cursor == null)) {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex("content_no_tag"));
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    ContentValues values = new ContentValues();
                    // A null content_no_tag throws here, which ends the loop through the catch
                    // below.
                    if (content.length() > 15) {
                        content = content.substring(0, 15);
                    }
                    values.put("reachable_encrypted_content", content);
                    db.update("notestable", values, "_id=?", new String[]{String.valueOf(id)});
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            ReportUtils.reportCode(107, ReportUtils.getErrorMessage(e));
            AppInfoCache.ensureInitialized("10065_1", 2, 1, "10065_1_1", 1, "ERROR_UPGRADE_17: " + ReportUtils.getErrorMessage(e));
            LogUtils.info(TAG, "---upgradeToVersion17 FAILED!!!---" + e);
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Adds new_content, then fills it for every row with non-null content by passing that content
     * through cleanAbandonedTags. Rows with null content keep new_content null.
     */
    protected void upgradeToVersion18(SQLiteDatabase db) {
        LogUtils.info(TAG, "upgradeToVersion18");
        db.execSQL("ALTER TABLE notestable RENAME TO notestable_temp;");
        db.execSQL("CREATE TABLE notestable (_id INTEGER PRIMARY KEY , date String, content TEXT,color INTEGER,alarmtime Long DEFAULT -1,state INTEGER DEFAULT 0,has_passwd INTEGER DEFAULT 0,has_alarm INTEGER DEFAULT 0,has_contact INTEGER DEFAULT 0,has_photo INTEGER DEFAULT 0,curtimemillis Long,createtime Long DEFAULT 0,dirty INTEGER DEFAULT 1,content_no_tag TEXT,isEncrypted INTEGER DEFAULT 0,folderID INTEGER DEFAULT 0,reachable_encrypted_content TEXT,new_content TEXT);");
        db.execSQL("INSERT INTO notestable (_id, date, content, color, alarmtime,state, has_alarm, has_photo, curtimemillis, createtime,dirty,content_no_tag,isEncrypted,folderID,reachable_encrypted_content)SELECT _id, date, content, color, alarmtime, state, has_alarm, has_photo, curtimemillis, createtime, dirty,content_no_tag,isEncrypted, folderID, reachable_encrypted_content FROM notestable_temp;");
        db.execSQL("DROP TABLE IF EXISTS notestable_temp");
        Cursor cursor = null;
        try {
            cursor = db.query("notestable", null, null, null, null, null, null);
            if (!(cursor == null || cursor.getCount() <= 0 || cursor == null)) {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    if (content != null) {
                        ContentValues values = new ContentValues();
                        values.put("content", content);
                        // Adds new_content to the same values; content is also written back
                        // unchanged in the update.
                        cleanAbandonedTags(values);
                        db.update("notestable", values, "_id=?", new String[]{String.valueOf(id)});
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            ReportUtils.reportCode(108, ReportUtils.getErrorMessage(e));
            AppInfoCache.ensureInitialized("10065_1", 2, 1, "10065_1_1", 1, "ERROR_UPGRADE_18: " + ReportUtils.getErrorMessage(e));
            LogUtils.info(TAG, "---upgradeToVersion18 FAILED!!!---" + e);
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Adds font_style_position, alarm_old_time and is_default. notes_record is dropped and created
     * again empty, so existing record rows are not carried over, and notes_data_collection is
     * removed.
     */
    protected void upgradeToVersion19(SQLiteDatabase db) {
        LogUtils.info(TAG, "upgradeToVersion19");
        db.execSQL("ALTER TABLE notestable RENAME TO notestable_temp;");
        db.execSQL("CREATE TABLE notestable (_id INTEGER PRIMARY KEY , date String, content TEXT,color INTEGER,alarmtime Long DEFAULT -1,state INTEGER DEFAULT 0,has_passwd INTEGER DEFAULT 0,has_alarm INTEGER DEFAULT 0,has_contact INTEGER DEFAULT 0,has_photo INTEGER DEFAULT 0,curtimemillis Long,createtime Long DEFAULT 0,dirty INTEGER DEFAULT 1,content_no_tag TEXT,isEncrypted INTEGER DEFAULT 0,folderID INTEGER DEFAULT 0,reachable_encrypted_content TEXT,new_content TEXT,font_style_position TEXT,alarm_old_time Long DEFAULT 0,is_default INTEGER DEFAULT 0);");
        db.execSQL("INSERT INTO notestable (_id, date, content, color, alarmtime,state, has_alarm, has_photo, curtimemillis, createtime,dirty,content_no_tag,isEncrypted,folderID,reachable_encrypted_content,new_content)SELECT _id, date, content, color, alarmtime, state, has_alarm, has_photo, curtimemillis, createtime, dirty,content_no_tag,isEncrypted, folderID, reachable_encrypted_content, new_content FROM notestable_temp;");
        db.execSQL("DROP TABLE IF EXISTS notestable_temp");
        db.execSQL("DROP TABLE IF EXISTS notes_record");
        db.execSQL("CREATE TABLE notes_record (_id INTEGER PRIMARY KEY , noteid INTEGER, recordname TEXT);");
        db.execSQL("DROP TABLE IF EXISTS notes_data_collection");
    }

    /**
     * Makes no schema change; it only renames the record marker inside existing note text.
     */
    protected void upgradeToVersion20(SQLiteDatabase db) {
        LogUtils.info(TAG, "upgradeToVersion20");
        replaceRecordTag(db);
    }

    /**
     * Adds is_stick_top, which starts at 0, and time_for_top_sort, which is seeded from
     * curtimemillis so old notes keep an order by last change time.
     */
    protected void upgradeToVersion25(SQLiteDatabase db) {
        LogUtils.info(TAG, "upgradeToVersion25");
        db.execSQL("ALTER TABLE notestable RENAME TO notestable_temp;");
        db.execSQL("CREATE TABLE notestable (_id INTEGER PRIMARY KEY , date String, content TEXT,color INTEGER,alarmtime Long DEFAULT -1,state INTEGER DEFAULT 0,has_passwd INTEGER DEFAULT 0,has_alarm INTEGER DEFAULT 0,has_contact INTEGER DEFAULT 0,has_photo INTEGER DEFAULT 0,curtimemillis Long,createtime Long DEFAULT 0,dirty INTEGER DEFAULT 1,content_no_tag TEXT,isEncrypted INTEGER DEFAULT 0,folderID INTEGER DEFAULT 0,reachable_encrypted_content TEXT,new_content TEXT,font_style_position TEXT,alarm_old_time Long DEFAULT 0,is_default INTEGER DEFAULT 0,is_stick_top INTEGER DEFAULT 0,time_for_top_sort Long);");
        db.execSQL("INSERT INTO notestable (_id, date, content, color, alarmtime,state, has_alarm, has_photo, curtimemillis, createtime,dirty,content_no_tag,isEncrypted,folderID,reachable_encrypted_content,new_content,font_style_position,alarm_old_time,is_default,time_for_top_sort)SELECT _id, date, content, color, alarmtime, state, has_alarm, has_photo, curtimemillis, createtime, dirty,content_no_tag,isEncrypted, folderID, reachable_encrypted_content, new_content, font_style_position, alarm_old_time, is_default, curtimemillis FROM notestable_temp;");
        db.execSQL("DROP TABLE IF EXISTS notestable_temp");
    }

    /**
     * Adds columns in place instead of rebuilding, and each ALTER runs only when isColumnExist
     * says the column is missing, so running the step again does not fail. notes_clear is created
     * before the triggers that write into it.
     */
    protected void upgradeToVersion30(SQLiteDatabase db) {
        LogUtils.info(TAG, "upgradeToVersion30");
        if (!isColumnExist(db, "notestable", "note_title")) {
            db.execSQL("ALTER TABLE notestable ADD COLUMN note_title  TEXT;");
        }
        if (!isColumnExist(db, "notestable", "back_up_first")) {
            db.execSQL("ALTER TABLE notestable ADD COLUMN back_up_first  TEXT;");
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS  notes_clear (_id INTEGER PRIMARY KEY , noteid INTEGER, filename TEXT);");
        createTriggers(db);
    }

    /**
     * Same guarded ALTER pattern as step 30. updateFolderColor then fills colors for existing
     * folders on another thread, so this method and onUpgrade return before those updates are
     * written.
     */
    protected void upgradeToVersion35(SQLiteDatabase db) {
        LogUtils.info(TAG, "upgradeToVersion35");
        if (!isColumnExist(db, "notes_folder", "folder_color")) {
            db.execSQL("ALTER TABLE notes_folder ADD COLUMN folder_color INTEGER DEFAULT -1;");
        } else {
            LogUtils.error(TAG, "<upgradeToVersion35> the folder table has already folder_color !!");
        }
        if (!isColumnExist(db, "notestable", "is_stamped")) {
            db.execSQL("ALTER TABLE notestable ADD COLUMN is_stamped  INTEGER DEFAULT 0;");
        }
        updateFolderColor(db);
    }

    /**
     * Reads the content entry and stores a cleaned copy under new_content in the same
     * ContentValues; with no content entry nothing is added. Text without the end-of-content
     * marker is copied unchanged. For example
     * "_TAG_OF_NORMAL_ab_TAG_OF_NORMAL_cd__END_OF_CONTENT__" loses the end marker, then the
     * leading normal tag, and the remaining tag becomes a line break, giving "ab\ncd".
     */
    public static void cleanAbandonedTags(ContentValues vs) {
        String content = vs.getAsString("content");
        String cleanStyleContent = "";
        if (content != null) {
            LogUtils.info(TAG, "-------cleanAbandonedTags---------:  contains END_OF_CONTENT:" + content.contains("__END_OF_CONTENT__"));
            if (content.contains("__END_OF_CONTENT__")) {
                // The combined pair is handled before the plain marker is removed, so an end
                // marker followed by a part marker leaves a line break in front of that part
                // instead of vanishing with nothing in its place.
                cleanStyleContent = content.replace("__END_OF_CONTENT____END_OF_PART__", "\n__END_OF_PART__").replace("__END_OF_CONTENT__", "");
                // A leading normal tag is dropped instead of turned into a line break, so the text
                // does not start with an empty line.
                if (cleanStyleContent.startsWith("_TAG_OF_NORMAL_")) {
                    cleanStyleContent = cleanStyleContent.substring("_TAG_OF_NORMAL_".length(), cleanStyleContent.length());
                }
                cleanStyleContent = cleanStyleContent.replace("_TAG_OF_NORMAL_", "\n");
                // Put each bullet on its own line, except one at the very start
                cleanStyleContent = cleanStyleContent.substring(0, 1) + cleanStyleContent.substring(1, cleanStyleContent.length()).replace(NoteInfo.BULLET_FILLED, "\n" + NoteInfo.BULLET_FILLED);
                // Same split for empty bullets. Character 0 is kept apart again, so a leading
                // bullet of either kind gets no line break in front of it.
                cleanStyleContent = cleanStyleContent.substring(0, 1) + cleanStyleContent.substring(1, cleanStyleContent.length()).replace(NoteInfo.BULLET_EMPTY, "\n" + NoteInfo.BULLET_EMPTY);
            } else {
                cleanStyleContent = content;
            }
            vs.put("new_content", cleanStyleContent);
        }
    }

    /**
     * Installs two AFTER DELETE triggers. Deleting a notes_picture row copies its noteid and
     * picture into notes_clear, and deleting a notes_record row copies its noteid and recordname,
     * so the file names of deleted attachments are kept in one table. The first built statement
     * reads "CREATE TRIGGER notes_picture_delete  AFTER DELETE ON  notes_picture BEGIN  INSERT
     * INTO notes_clear(noteid, filename) VALUES (old.noteid,old.picture); END".
     */
    private void createTriggers(SQLiteDatabase db) {
        StringBuilder deleteImageTrigger = new StringBuilder();
        deleteImageTrigger.append("CREATE TRIGGER ");
        deleteImageTrigger.append("notes_picture");
        deleteImageTrigger.append("_delete ");
        deleteImageTrigger.append(" AFTER DELETE ON  ");
        deleteImageTrigger.append("notes_picture");
        deleteImageTrigger.append(" BEGIN ");
        deleteImageTrigger.append(" INSERT INTO ");
        deleteImageTrigger.append("notes_clear");
        deleteImageTrigger.append("(");
        deleteImageTrigger.append("noteid");
        deleteImageTrigger.append(", ");
        deleteImageTrigger.append("filename");
        deleteImageTrigger.append(")");
        deleteImageTrigger.append(" VALUES ");
        deleteImageTrigger.append("(");
        deleteImageTrigger.append("old.");
        deleteImageTrigger.append("noteid");
        deleteImageTrigger.append(",");
        deleteImageTrigger.append("old.");
        deleteImageTrigger.append("picture");
        deleteImageTrigger.append(")");
        deleteImageTrigger.append(";");
        deleteImageTrigger.append(" END");
        // Dropping first lets this method run on a database that already has the trigger, which
        // happens when step 30 runs again.
        db.execSQL("DROP TRIGGER IF EXISTS notes_picture_delete;");
        LogUtils.info(TAG, "pictureDelete is " + deleteImageTrigger.toString());
        db.execSQL(deleteImageTrigger.toString());
        StringBuilder deleteRecordTrigger = new StringBuilder();
        deleteRecordTrigger.append("CREATE TRIGGER ");
        deleteRecordTrigger.append("notes_record");
        deleteRecordTrigger.append("_delete ");
        deleteRecordTrigger.append(" AFTER DELETE ON  ");
        deleteRecordTrigger.append("notes_record");
        deleteRecordTrigger.append(" BEGIN ");
        deleteRecordTrigger.append(" INSERT INTO ");
        deleteRecordTrigger.append("notes_clear");
        deleteRecordTrigger.append("(");
        deleteRecordTrigger.append("noteid");
        deleteRecordTrigger.append(", ");
        deleteRecordTrigger.append("filename");
        deleteRecordTrigger.append(")");
        deleteRecordTrigger.append(" VALUES ");
        deleteRecordTrigger.append("(");
        deleteRecordTrigger.append("old.");
        deleteRecordTrigger.append("noteid");
        deleteRecordTrigger.append(",");
        deleteRecordTrigger.append("old.");
        deleteRecordTrigger.append("recordname");
        deleteRecordTrigger.append(")");
        deleteRecordTrigger.append(";");
        deleteRecordTrigger.append(" END");
        db.execSQL("DROP TRIGGER IF EXISTS notes_record_delete;");
        LogUtils.info(TAG, "recordDelete is " + deleteRecordTrigger.toString());
        db.execSQL(deleteRecordTrigger.toString());
    }

    /**
     * Only notes with dirty and has_passwd below 2 whose new_content contains RECORD_M4A are
     * changed. Both content and new_content have every RECORD_M4A replaced with __RECORD__, and a
     * null column is left out of the update. A failure is reported and swallowed, so the rest of
     * the upgrade still runs.
     */
    private void replaceRecordTag(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("notestable", new String[]{"_id", "content", "new_content"}, "dirty<2 AND has_passwd<2 AND new_content like ? ", new String[]{"%RECORD_M4A%"}, null, null, null);
            if (!(cursor == null || cursor.getCount() <= 0 || cursor == null)) {
                LogUtils.info(TAG, "---replaceRecordTag---mCursor.getCount()=" + cursor.getCount());
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    String newContent = cursor.getString(cursor.getColumnIndex("new_content"));
                    ContentValues values = new ContentValues();
                    if (content != null) {
                        values.put("content", content.replaceAll("RECORD_M4A", "__RECORD__"));
                    }
                    if (newContent != null) {
                        values.put("new_content", newContent.replaceAll("RECORD_M4A", "__RECORD__"));
                    }
                    db.update("notestable", values, "_id=?", new String[]{String.valueOf(id)});
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            ReportUtils.reportCode(120, ReportUtils.getErrorMessage(e));
            AppInfoCache.ensureInitialized("10065_1", 2, 1, "10065_1_1", 1, "ERROR_UPGRADE_20: " + ReportUtils.getErrorMessage(e));
            LogUtils.info(TAG, "---replaceRecordTag FAILED!---" + e);
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    // Runs on a worker thread: assigns each non-default folder a color from 1 to 8
    private void updateFolderColor(final SQLiteDatabase db) {
        ThreadPoolUtils.execute(new Runnable() {
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = db.query("notes_folder", new String[]{"_id", "folder_color"}, null, null, null, null, null);
                    if (!(cursor == null || cursor.getCount() <= 0 || cursor == null)) {
                        while (cursor.moveToNext()) {
                            long folderId = cursor.getLong(cursor.getColumnIndex("_id"));
                            if (folderId != 0) {
                                // The id is cast to int before the modulo, giving colors 1 to 8 in
                                // a cycle. For example id 3 gives 4, id 8 gives 1 and id 10 gives
                                // 3.
                                int colorId = ((int) folderId % 8) + 1;
                                LogUtils.info(NoteDBHelper.TAG, "updateFolderColor folderId: " + folderId + ", color" + colorId);
                                ContentValues values = new ContentValues();
                                values.put("folder_color", Integer.valueOf(colorId));
                                // The id goes straight into the where clause because it comes from
                                // a long read from the same table.
                                db.update("notes_folder", values, "_id=" + folderId, null);
                            }
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    LogUtils.error(NoteDBHelper.TAG, "updateFolderColor Exception e: " + e);
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }
            }
        });
    }

    /**
     * Returns how many distinct folders above 0 hold at least one visible note, that is a note
     * with dirty and has_passwd below 2. Folder 0 is never counted. No rows or a failed query both
     * return 0.
     */
    public int getFolderUsedCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT DISTINCT folderID FROM notestable WHERE dirty<2 AND has_passwd<2 AND folderID>0", null);
            if (!(cursor == null || cursor.getCount() <= 0 || cursor == null)) {
                count = cursor.getCount();
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            LogUtils.info(TAG, "---getFolderUsedCount FAILED---" + e);
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return count;
    }

    /**
     * Counts every row, including notes the other queries hide. It returns -1 only when the query
     * fails, so a caller can tell that apart from an empty table.
     */
    public int queryNotesCount() {
        Cursor cursor = null;
        int noteCount = -1;
        try {
            cursor = getReadableDatabase().rawQuery("Select count(*) from notestable;", null);
            if (cursor != null && cursor.moveToFirst()) {
                noteCount = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            LogUtils.info(TAG, "---queryNotesCount FAILED---" + e);
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return noteCount;
    }

    /**
     * alarmtime is in milliseconds and is divided by 1000 for 'unixepoch', and both sides are
     * compared as UTC calendar dates. The default alarmtime of -1 divides to 0, which is 1970, so
     * notes without an alarm never match. Returns null if the query throws; otherwise the caller
     * must close the cursor.
     */
    public Cursor queryTodayValidAlarm() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT _id FROM notestable WHERE date((alarmtime/1000),'unixepoch')=date('now') AND state=1 AND dirty<2 AND has_passwd<2", null);
        } catch (Exception e) {
            LogUtils.info(TAG, "---queryTodayValidAlarm FAILED---" + e);
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Unlike the query above, this has no state filter, and it returns is_stamped for every
     * visible note whose alarm date is today or later in UTC. Returns null on failure; the caller
     * closes the cursor.
     */
    public Cursor queryFutureValidAlarm() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT is_stamped FROM notestable WHERE date((alarmtime/1000),'unixepoch')>=date('now') AND dirty<2 AND has_passwd<2", null);
        } catch (Exception e) {
            LogUtils.info(TAG, "---queryFutureValidAlarm FAILED---" + e);
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns every folder column plus num, the count of visible notes in that folder. Because of
     * the left join, a folder with no visible notes gets num as null instead of 0. Folders come
     * newest create_time first. Returns null on failure; the caller closes the cursor.
     */
    public Cursor queryFolderList() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("select A.*,B.num from notes_folder A left join (select folderID ,count(_id) as num from notestable where dirty<2 AND has_passwd<2 group by folderID ) as B on A._id=B.folderID order by A.create_time DESC", null);
        } catch (Exception e) {
            LogUtils.info(TAG, "---queryFolderList FAILED---" + e);
            e.printStackTrace();
        }
        return cursor;
    }

    public Cursor queryDeleteNotesList(ArrayList<Long> mDeleteFolderIds) {
        Cursor cursor = null;
        try {
            // The list's toString with its brackets removed becomes the IN list; for example [3,
            // 7] gives "folderID in (3, 7)". Only dirty is filtered here, so notes with any
            // has_passwd value are returned.
            cursor = getReadableDatabase().rawQuery("select _id from notestable where dirty < 2 AND folderID in (" + mDeleteFolderIds.toString().substring(1, mDeleteFolderIds.toString().length() - 1) + ")", null);
        } catch (Exception e) {
            LogUtils.info(TAG, "---queryDeleteNotesList FAILED---" + e);
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Looks the name up in sqlite_master after trimming spaces, and matches only entries of type
     * table. A null name returns false at once, and a query error is logged and also gives false.
     */
    public boolean isTableExist(SQLiteDatabase db, String tabName) {
        boolean exist = false;
        if (tabName == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =? ", new String[]{tabName.trim()});
            if (cursor != null && cursor.moveToNext() && cursor.getInt(0) > 0) {
                exist = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "---tabIsExist Exception !---", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exist;
    }

    /**
     * Opens the given file at the same schema version 35, with the caller's error handler instead
     * of NotesDbErrorHandler.
     */
    public NoteDBHelper(Context context, String name, DatabaseErrorHandler errorHandler) {
        super(context, name, null, 35, errorHandler);
    }

    public static class NotesDbErrorHandler implements DatabaseErrorHandler {
        /**
         * Skips in-memory databases and blank paths. SQLiteDatabase.deleteDatabase also removes
         * the journal, WAL and shared-memory files that go with the path. A failed delete is only
         * logged.
         */
        private void deleteDatabaseFile(String fileName) {
            if (!fileName.equalsIgnoreCase(":memory:") && fileName.trim().length() != 0) {
                LogUtils.error(TAG, "NotesDbErrorHandler deleting the database file: " + fileName);
                try {
                    SQLiteDatabase.deleteDatabase(new File(fileName));
                } catch (Exception e) {
                    LogUtils.error(TAG, "delete failed: " + e.getMessage());
                }
            }
        }

        @Override
        public void onCorruption(SQLiteDatabase dbObj) {
            LogUtils.error(TAG, "NotesDbErrorHandler Corruption reported by sqlite on database: " + dbObj.getPath());
            // The stored and current app version codes are compared so the report shows whether
            // the corruption came after an app update.
            int savedVersion = NotesUtils.getStoredVersionCode();
            int currentVersion = NotesStaticUtils.getAppVersionCode(NotesApplication.getInstance(), "com.vivo.notes");
            String message = new StringBuilder().append("reason=corruption, db file path=").append(dbObj.getPath())
                    .append(", db version=").append(35).append(", apk is updated? ").append(savedVersion != currentVersion)
                    .append(", apk sp version=").append(savedVersion).append(", apk current version=").append(currentVersion)
                    .append(", curtimemillis=").append(System.currentTimeMillis()).toString();
            ReportUtils.reportCode(103, message);
            AppInfoCache.ensureInitialized("10065_8", 2, 1, "10065_8_2", 2, message);
            // A closed handle cannot list its attached databases, so only its main file is
            // deleted.
            if (!dbObj.isOpen()) {
                deleteDatabaseFile(dbObj.getPath());
                DbBackupTask.onDatabaseDeleted();
                return;
            }
            List<Pair<String, String>> attachedDbs = null;
            try {
                try {
                    // The attached list includes the main database, so the loop below deletes it
                    // together with any attached ones. The list is read before close because it
                    // cannot be read from a closed handle.
                    attachedDbs = dbObj.getAttachedDbs();
                } catch (SQLiteException e) {
                    // ignored, the files are deleted below anyway
                }
                try {
                    dbObj.close();
                } catch (SQLiteException e) {
                    // ignored, the files are deleted below anyway
                }
            } finally {
                // Runs even if close throws something other than SQLiteException. When the list
                // could not be read, only the main path is deleted.
                if (attachedDbs != null) {
                    for (Pair<String, String> pair : attachedDbs) {
                        deleteDatabaseFile(pair.second);
                    }
                } else {
                    deleteDatabaseFile(dbObj.getPath());
                }
                // The backup code is told after the files are gone, on both the closed path above
                // and this one.
                DbBackupTask.onDatabaseDeleted();
            }
        }
    }
}
