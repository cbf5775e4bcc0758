/*
 * Defines the content URIs and the column-name strings that callers use to read and write the
 * notes provider (authority com.provider.notes) and the bill provider (authority
 * com.provider.notesbill). Each nested class groups the constants for one table or feature. Each
 * implements BaseColumns, and most re-export its _ID as ID, so row ids share one name across
 * tables. The top-level NOTIFY_* URIs are separate paths for update notifications, not table URIs.
 * Only the string values reach the provider, so two constants with the same Java name can still
 * map to different columns.
 */
package com.vivo.notes.db;

import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.Keep;

public final class VivoNotesContract {

    @Keep
    public static final class Note implements BaseColumns {
        /**
         * Table URI for notes; the column constants below name columns of rows at this path.
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.provider.notes/note");
        /**
         * Sibling path under the same authority, not a child of CONTENT_URI, so it is a distinct
         * URI from the note table's.
         */
        public static final Uri CONTENT_URI_NOTES_LIST_UPDATE = Uri
                .parse("content://com.provider.notes/notify_notes_list_update");
        /**
         * Broadcast action string, not a column; BillDetail.CHANGE_ACTION is a different value.
         */
        public static final String ACTION_NOTES_CHANGED = "com.vivo.notes.ACTION_NOTES_CHANGED";
        public static final String STATE = "state";
        public static final String CONTENT = "content";
        public static final String NOTE_TITLE = "note_title";
        public static final String NEW_CONTENT = "new_content";
        public static final String CONTENT_NO_TAG = "content_no_tag";
        /**
         * The constant name and the value differ: NOTE_STAMP maps to the column "is_stamped".
         */
        public static final String NOTE_STAMP = "is_stamped";
        public static final String ALARM_OLD_TIME = "alarm_old_time";
        /**
         * Value has no underscore ("alarmtime"), unlike ALARM_OLD_TIME ("alarm_old_time"), so the
         * exact string matters more than the naming pattern.
         */
        public static final String ALARM_TIME = "alarmtime";
        /**
         * Mixed-case value "folderID"; BillDetail.FOLDER_ID uses "folder_id" instead.
         */
        public static final String FOLDERID = "folderID";

        /**
         * "createtime" with no underscore, while Folder.CREATETIME is "create_time"; the two are
         * not interchangeable.
         */
        public static final String CREATETIME = "createtime";

        public static final String CURTIMEMILLIS = "curtimemillis";

        /**
         * Camel-case value "isEncrypted", unlike the snake_case values around it.
         */
        public static final String IS_ENCRYPTED = "isEncrypted";

        public static final String REACHABLE_ENCRYPTED_CONTENT = "reachable_encrypted_content";

        public static final String TIME_FOR_TOP_SORT = "time_for_top_sort";
        public static final String FONT_STYLE_POSITION = "font_style_position";

        /**
         * 记录当前便签与日历中的日程进行关联的联系人邮箱
         */
        public static final String HAS_CONTACT = "has_contact";
        /**
         * 记录当前便签是否与日历中的日程进行关联
         */
        public static final String HAS_ALARM = "has_alarm";
        /**
         * 记录当前便签是否设置密码
         */
        public static final String HAS_PASSWD = "has_passwd";
        /**
         * 记录当前便签是否插入图片
         */
        public static final String HAS_PHOTO = "has_photo";
        /**
         * Same string as BaseColumns._ID, so Note.ID and Note._ID can be used interchangeably.
         */
        public static final String ID = BaseColumns._ID;

        public static final String IS_DEFAULT = "is_default";

        /**
         * 便签本地备份
         */
        public static final String BACK_UP_FIRST = "back_up_first";

        /**
         * 便签背景色
         */
        public static final String COLOR = "color";
        /**
         * 便签创建时间
         */
        public static final String DATE = "date";

        /**
         * 记录便签同步云服务器的状态 是否履脏状态
         */

        public static final String DIRTY = "dirty";

        public static final String IS_STICK_TOP = "is_stick_top";

        /**
         * 便签是否是从回收站恢复的
         */
        public static final String FROM_CLOUD_RECYCLE_BIN = "is_from_bbkcloud_recyclebin";
    }

    @Keep
    public static final class Folder implements BaseColumns {

        /**
         * Folder table URI on the same notes authority as Note.CONTENT_URI.
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.provider.notes/folder");
        public static final String FOLDERNAME = "folder_name";
        public static final String FOLDERCOLOR = "folder_color";
        public static final String CREATETIME = "create_time";
        /**
         * COUNT maps to the column "num".
         */
        public static final String COUNT = "num";
        public static final String ID = BaseColumns._ID;
    }

    @Keep
    public static final class Picture implements BaseColumns {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.provider.notes/picture");
        public static final String PICTURE = "picture";
        /**
         * Picture.NOTEID and Record.NOTEID hold the same string "noteid".
         */
        public static final String NOTEID = "noteid";
        public static final String ID = BaseColumns._ID;
    }

    @Keep
    public static final class Record implements BaseColumns {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.provider.notes/record");
        public static final String RECORDNAME = "recordname";
        public static final String NOTEID = "noteid";
        public static final String ID = BaseColumns._ID;
    }

    public static final class ClearNotes implements BaseColumns {
        public static final Uri CLEAR_URI = Uri.parse("content://com.provider.notes/clear");
    }

    /**
     * The two bill notify URIs use the notesbill authority; the note and folder notify URIs below
     * use the notes authority.
     */
    public static final Uri NOTIFY_BILL_UPDATE_URI = Uri.parse("content://com.provider.notesbill/notify_bill_update");
    public static final Uri NOTIFY_BILL_UPDATE_BY_EXTERNAL_URI = Uri.parse("content://com.provider.notesbill/notify_bill_update_by_external");
    public static final Uri NOTIFY_NOTE_UPDATE_URI = Uri.parse("content://com.provider.notes/notify_note_update");
    public static final Uri NOTIFY_NOTE_UPDATE_BY_EXTERNAL_URI = Uri.parse("content://com.provider.notes/notify_note_update_by_external");
    public static final Uri NOTIFY_FOLDER_UPDATE_URI = Uri.parse("content://com.provider.notes/notify_folder_update");

  
    @Keep
    public static final class BillCard implements BaseColumns {
        /**
         * Unlike BillDataSource, BillContent and BillCurrency, this class exposes a CONTENT_URI.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.provider.notesbill/notes_bill_card");
        public static final String ID = BaseColumns._ID;
        public static final String CURRENCY_ID = "currency_id";
        //是否加密
        public static final String IS_ENCRYPT = "card_encrypt";
        //本月总收入
        public static final String MONTH_INCOME = "month_income";
        //本月总支出
        public static final String MONTH_EXPENSES = "month_expenses";
        //本日总支出
        public static final String DAY_EXPENSES = "day_expenses";
    }

    @Keep
    public static final class BillEvent implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.provider.notesbill/notes_bill_event");

        public static final String ID = BaseColumns._ID;
        public static final String NAME = "event_name";
        public static final String TYPE = "event_type";
    }

    /**
     * Column constants only; no URI is declared for this table.
     */
    @Keep
    public static final class BillDataSource implements BaseColumns {

        public static final String ID = BaseColumns._ID;
        public static final String PACKAGE = "package";

    }

    @Keep
    public static final class BillContent implements BaseColumns {
        public static final String ID = BaseColumns._ID;

        public static final String CONTENT = "bill_content";
    }

    @Keep
    public static final class BillCurrency implements BaseColumns {

        public static final String ID = BaseColumns._ID;
        public static final String TYPE = "currency_type";

    }

    @Keep
    public static final class BillDetail implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.provider.notesbill/notes_bill_detail");
        /**
         * Broadcast action string, distinct from Note.ACTION_NOTES_CHANGED.
         */
        public static final String CHANGE_ACTION = "com.vivo.notes.databasechange";

        public static final String ID = BaseColumns._ID;
        public static final String TIMESTAMP = "timestamp"; //时间戳
        public static final String EVENT_ID = "event_id"; //事件id
        public static final String DATA_SOURCE_ID = "data_source_id"; //数据来源

        /**
         * Same value as BillCard.CURRENCY_ID.
         */
        public static final String CURRENCY_ID = "currency_id"; //货币种类
        public static final String CURRENCY_DATA = "currency_data";//货币数值
        public static final String INCOME_OR_EXPENSES = "income_or_expenses"; //收入还是支出

        public static final String SOURCE_ID = "source_id"; //数据来源的表行id

        public static final String FOLDER_ID = "folder_id";//文件夹id
        public static final String UPDATE_TIME = "update_time";//更新时间
        public static final String CREATE_TIME = "create_time";//创建时间
        public static final String DETAIL_SCENEID = "scene_id";//新增场景分类

        public static final String IS_ENCRYPT = "is_encrypt"; //否加密
        public static final String DELETED = "deleted";

        public static final String IS_MERGED = "is_merged";
        /**
         * Same value "dirty" as Note.DIRTY, under a different constant name.
         */
        public static final String DETAIL_DIRTY = "dirty";//已同步，但尚未同步到云服务器

    }
}
