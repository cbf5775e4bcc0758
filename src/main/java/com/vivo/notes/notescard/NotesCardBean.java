/*
 * Turns a NoteRecord into a card view model. The constructor copies fields and derives flags such
 * as alarm, record, checklist, table, picture and recycle by scanning the content text for marker
 * strings. Title, date, image path and thumbnail paths are computed on first request and cached in
 * fields, so later changes to content or sort order show only after the cached value is cleared
 * through a setter. initContent must run before getFirstContent and getSecondContent return
 * anything but empty strings.
 */
package com.vivo.notes.notescard;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.widget.TextView;

import com.vivo.notes.ComponentManager;
import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;

import java.io.Serializable;
import java.util.List;

import app.editor.NoteInfo;
import table.TableUtils;
import app.notes.task.NoteRecord;
import app.util.FileUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;

/**
 * 卡片式图文备忘类
 */
public class NotesCardBean implements Serializable {
    private static final String TAG = "NotesCardBean";

    private int id;
    private String style;
    private int folderId;
    private boolean isRecycle;
    private long createTime;
    private long alarmTime;
    private long currentTime;
    private String notesNewContent;

    /**
     * An empty builder means "not computed yet"; getNotesTitle and getEncryptedNotesTitle fill it
     * from the content preview.
     */
    private StringBuilder notesTitle = new StringBuilder();
    /**
     * Filled by getEncryptedNotesTitle. trimTitle shortens notesTitle in place and returns that
     * same builder, so afterwards both fields refer to one truncated builder.
     */
    private StringBuilder encryptedNotesTitle = new StringBuilder();
    private String notesOldContent;
    private boolean isStickTop;
    private boolean isEncrypted;
    private boolean isStamped;
    private boolean isShowStampIcon;
    private boolean isRecord;
    private boolean isCheck;
    private boolean mIsStartWithCheck;
    private String notesNoTagContent;
    private String notesReachableContent;
    private boolean hasPicture;
    private boolean isHiboardSketch;
    private boolean isAlarm;

    private String editTitle;
    private int color;
    private String path;
    private String thumbPath;
    private String stampThumbPath;
    private String mFirstContent = "";
    private String mSecondContent = "";
    /**
     * Makes initContent run only once per bean.
     */
    private boolean mIsInitContent = false;
    private float isSuperBigFontSize;
    /**
     * Formatted date cached by getDate; null or empty forces it to be recomputed.
     */
    private String date;
    private boolean isTable;
    /**
     * null means not measured yet; after the first measurement the cached answer is returned.
     */
    Boolean mIsTitleMultiLines = null;
    private int mAlarmState;

    public NotesCardBean(NoteRecord notesRecord) {
        this.isEncrypted = notesRecord.isEncrypted == 1;
        this.color = notesRecord.color;
        this.id = notesRecord.id;
        // A stamp counts only when hasPasswd is not 2, the value that also marks the note as
        // recycled below.
        this.isStamped = (notesRecord.isStamped == 1 && notesRecord.hasPasswd != 2);
        this.isShowStampIcon = isStamped;
        this.notesNewContent = notesRecord.newContent;
        this.notesOldContent = notesRecord.oldContent;
        this.notesNoTagContent = notesRecord.contentNoTag;
        this.notesReachableContent = notesRecord.encryptedTitle;
        this.folderId = notesRecord.folderId;
        this.editTitle = notesRecord.editTitle;
        if (!TextUtils.isEmpty(editTitle)) {
            this.notesTitle.append(editTitle);
        }
        this.alarmTime = notesRecord.alarmTime;
        this.isStickTop = (notesRecord.isStickTop == 1);
        // True only if an alarm is set and still in the future when the bean is built; it is not
        // checked again later.
        this.isAlarm = notesRecord.hasAlarm == 1 && alarmTime > System.currentTimeMillis() ? true : false;
        // newContent must be non-null, since these contains and startsWith calls dereference it
        // directly.
        this.isRecord = (notesRecord.newContent.contains("__RECORD__"));
        this.isCheck = (notesRecord.newContent.contains(NoteInfo.BULLET_FILLED) || notesRecord.newContent
                .contains(NoteInfo.BULLET_EMPTY));
        // A table needs both the opening marker (space then U+2A3C) and the closing marker (U+2A3D
        // then space).
        this.isTable = notesRecord.newContent.contains(" \u2a3c") && notesRecord.newContent.contains("\u2a3d ");
        this.currentTime = notesRecord.curtime;
        this.createTime = notesRecord.createTime;
        this.style = notesRecord.style;
        this.isRecycle = (notesRecord.hasPasswd == 2);
        this.isHiboardSketch = notesRecord.isDefault == 3;
        // Any part separator in the content means a picture is embedded.
        if (!TextUtils.isEmpty(notesNewContent) && notesNewContent.contains("__END_OF_PART__")) {
            this.hasPicture = true;
        }
        this.mAlarmState = notesRecord.state;
        boolean isStartWithCheck = notesRecord.newContent.startsWith(NoteInfo.BULLET_FILLED) ||
                notesRecord.newContent.startsWith(NoteInfo.BULLET_EMPTY) ? true : false;
        this.mIsStartWithCheck = isStartWithCheck;
        // Takes a snapshot of the static list font size at construction; later changes to the
        // static value are not seen.
        this.isSuperBigFontSize = NotesStaticUtils.sListItemSuperFontSize;
    }

    public int getAlarmState() {
        return mAlarmState;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public int getColor() {
        return color;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * Sort order 0 shows createTime and any other value shows currentTime. The result is cached,
     * so after the sort order changes, setDate(null) is needed to recompute it.
     */
    public String getDate() {
        if (TextUtils.isEmpty(date)) {
            if (NotesUtils.getListSortOrder(NotesApplication.getInstance()) == 0) {
                date = NotesStaticUtils.formatTimeOfDay(NotesApplication.getInstance(), createTime);
            } else {
                date = NotesStaticUtils.formatTimeOfDay(NotesApplication.getInstance(), currentTime);
            }
        }
        return date;
    }

    public String getEditTitle() {
        return editTitle;
    }

    /**
     * The preview title is reused if present; otherwise it is built, then cut to 15 characters
     * plus an ellipsis by trimTitle.
     */
    public StringBuilder getEncryptedNotesTitle() {
        if (TextUtils.isEmpty(encryptedNotesTitle)) {
            if (TextUtils.isEmpty(notesTitle)) {
                notesTitle = NotesStaticUtils.getNotePreviewText(NotesApplication.getInstance(), notesNewContent, getAlarmTime() > 0);
            }
            encryptedNotesTitle = NotesCardThumbs.trimTitle(notesTitle);
        }
        return encryptedNotesTitle;
    }

    public String getFirstContent() {
        return mFirstContent;
    }

    public int getFolderId() {
        return folderId;
    }

    public int getId() {
        return id;
    }

    public float getIsSuperBigFontSize() {
        return isSuperBigFontSize;
    }

    public String getNotesNewContent() {
        return notesNewContent;
    }

    public String getNotesNoTagContent() {
        return notesNoTagContent;
    }

    public String getNotesOldContent() {
        return notesOldContent;
    }

    public String getNotesReachableContent() {
        return notesReachableContent;
    }

    /**
     * With no edit title, the preview text of the content becomes the title. The alarm flag passed
     * in is alarmTime > 0, so a past alarm also counts.
     */
    public String getNotesTitle() {
        if (TextUtils.isEmpty(notesTitle)) {
            notesTitle = NotesStaticUtils.getNotePreviewText(NotesApplication.getInstance(), notesNewContent, getAlarmTime() > 0);
        }
        return notesTitle.toString();
    }

    /**
     * Builds the photo directory plus "/" and, when the content has a part separator, the text
     * between the first and second separators. For example,
     * "a__END_OF_PART__img.jpg__END_OF_PART__b" splits into three pieces and gives dir/img.jpg.
     * With null content only the directory is returned, and it is cached.
     */
    public String getPath() {
        if (TextUtils.isEmpty(path)) {
            path = FileUtils.getInstance(NotesApplication.getInstance()).getPhotoFilePath(".vivoNotes")
                    + "/";
            String[] contents;
            if (notesNewContent != null) {
                contents = notesNewContent.split("__END_OF_PART__", 3);
            } else {
                return path;
            }
            if (contents.length > 1) {
                path += contents[1];
            }
        }
        return path;
    }

    public String getSecondContent() {
        return mSecondContent;
    }

    public String getStampThumbPath() {
        // Built once from id and content; setting an empty value is not possible here, so the path
        // stays fixed once built.
        if (TextUtils.isEmpty(stampThumbPath)) {
            stampThumbPath = NotesCardThumbs.buildStampThumbPath(id, notesNewContent);
        }
        return stampThumbPath;
    }

    public String getStyle() {
        return style;
    }

    public String getThumbPath() {
        // Built once; setThumbPath(null) or an empty string makes the next call rebuild it.
        if (TextUtils.isEmpty(thumbPath)) {
            thumbPath = NotesCardThumbs.buildThumbPath(id, notesNewContent);
        }
        return thumbPath;
    }

    public boolean hasPicture() {
        return hasPicture;
    }

    /**
     * 缓存前两段有效笔记内容
     */
    public void initContent() {
        // notesNewContent must be non-null. Content set later through setNotesNewContent is not
        // re-parsed because of this guard.
        if (mIsInitContent) {
            return;
        }

        mIsInitContent = true;
        StringBuilder styles = new StringBuilder();
        // Style keys are joined with "|" into one alternation regex so every key is removed in one
        // replaceAll; the keys act as regex, not literal text.
        List<String> styleList = ComponentManager.getManager(0,null).getStyleKeys();
        if (null != styleList && styleList.size() > 0) {
            for(String st : styleList){
                styles.append(st.trim());
                styles.append("|");
            }
        }
        String pattern = styles.toString();
        // Drops the trailing "|". With no keys the pattern is empty and removes nothing.
        pattern = pattern.replaceAll("\\|$", "");
        // The row and cell separators of a table are also used as regular expressions.
        final String[] newContentSection = notesNewContent.split("\\n|" + TableUtils.ROW_SEPARATOR + "|"
                + TableUtils.CELL_SEPARATOR);
        // Markers removed from each segment: record tags, table and other bracket markers together
        // with their adjacent spaces, a picture block from one separator to the last on the same
        // segment, the normal-tag and M4A tags, and zero-width spaces.
        final String ALL_TAG = "__RECORD__| \u2a3c|\u2a3d |__END_OF_PART__.+__END_OF_PART__|_TAG_OF_NORMAL_|RECORD_M4A| \u25b6|\u25c0 |\u200b";
        for (String content : newContentSection) {
            if (!TextUtils.isEmpty(content)) {
                content = content.replaceAll(pattern, "");
                content = content.replaceAll(ALL_TAG, "");
                // In-cell line breaks become tabs, so each stored segment stays on one line.
                content = content.replaceAll(String.valueOf(TableUtils.NEWLINE_CHAR), "\t");

                // Segments that are blank after trimming are skipped, but the stored text keeps
                // its original spaces. For content "\n  \nHello\nWorld\nMore", the first value is
                // "Hello", the second is "World", and the loop stops there.
                if (!TextUtils.isEmpty(content.trim())) {
                    if (TextUtils.isEmpty(mFirstContent)) {
                        mFirstContent = content;
                    } else if (TextUtils.isEmpty(mSecondContent)) {
                        mSecondContent = content;
                        break;
                    }
                }
            }
        }

        // The placeholder is used only when there is neither an edit title nor any visible text;
        // mSecondContent stays empty then.
        if (TextUtils.isEmpty(editTitle) && TextUtils.isEmpty(mFirstContent)) {
            mFirstContent = NotesStaticUtils.getPreviewPlaceholder(NotesApplication.getInstance(),
                    notesNewContent, getAlarmTime() > 0);
        }
    }

    public boolean isAlarm() {
        return isAlarm;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public boolean isHiboardSketch() {
        return isHiboardSketch;
    }

    public boolean isRecord() {
        return isRecord;
    }

    public boolean isRecycle() {
        return isRecycle;
    }

    public boolean isShowStampIcon() {
        return isShowStampIcon;
    }

    public boolean isStamped() {
        return isStamped;
    }

    public boolean isStartWithCheck() {
        return mIsStartWithCheck;
    }

    public boolean isStickTop() {
        return isStickTop;
    }

    public boolean isTable() {
        return isTable;
    }

    /**
     * Lays out the TextView's current text at the given width, using the notes_title_textsize
     * dimension as extra line spacing, and records whether it needs more than one line. Later
     * calls return that answer even if the text or width differ.
     */
    public boolean isTitleMultiLines(TextView title, int titleLineWidth) {
        if (mIsTitleMultiLines == null) {
            StaticLayout layout = new StaticLayout(title.getText(), title.getPaint(),
                    titleLineWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F,
                    NotesApplication.getInstance().getResources().getDimension(R.dimen.notes_title_textsize), false);
            mIsTitleMultiLines = layout.getLineCount() > 1 ? true : false;
        }
        return mIsTitleMultiLines;
    }

    public void setAlarm(boolean isAlarm) {
        this.isAlarm = isAlarm;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * Passing null or an empty string makes getDate format the date again.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setEditTitle(String editTitle) {
        this.editTitle = editTitle;
    }

    public void setEncrypted(boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    /**
     * An empty builder makes getEncryptedNotesTitle rebuild and trim the title on its next call.
     */
    public void setEncryptedNotesTitle(StringBuilder encryptedNotesTitle) {
        this.encryptedNotesTitle = encryptedNotesTitle;
    }

    public void setFirstContent(String firstContent) {
        this.mFirstContent = firstContent;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsSuperBigFontSize(float isSuperBigFontSize) {
        this.isSuperBigFontSize = isSuperBigFontSize;
    }

    /**
     * Changing content here does not refresh derived flags, cached paths or initContent results.
     */
    public void setNotesNewContent(String notesNewContent) {
        this.notesNewContent = notesNewContent;
    }

    public void setNotesNoTagContent(String notesNoTagContent) {
        this.notesNoTagContent = notesNoTagContent;
    }

    public void setNotesOldContent(String notesOldContent) {
        this.notesOldContent = notesOldContent;
    }

    public void setNotesReachableContent(String notesReachableContent) {
        this.notesReachableContent = notesReachableContent;
    }

    /**
     * An empty builder makes getNotesTitle recompute the preview text.
     */
    public void setNotesTitle(StringBuilder notesTitle) {
        this.notesTitle = notesTitle;
    }

    public void setRecord(boolean isRecord) {
        this.isRecord = isRecord;
    }

    public void setRecycle(boolean isRecycle) {
        this.isRecycle = isRecycle;
    }

    public void setStamped(boolean isStamped) {
        this.isStamped = isStamped;
    }

    public void setStickTop(boolean isStickTop) {
        this.isStickTop = isStickTop;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

}
