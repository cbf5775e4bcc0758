/*
 * Holds one note's fields for the editor code. EditorUtils reads the picture pattern, the bullet
 * characters, the alarm time, the content and the summary from it. Most members are plain getters
 * and setters over public or private fields with no checks, so callers can also write the public
 * fields directly. The title accessors and the summary accessors share the summary field.
 * Attributes go into a list that the constructor creates before addAttribute may append to it.
 */
package app.editor;

import android.content.Context;
import android.net.Uri;

import com.vivo.notes.common.NoteAttribute;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Mutable model of one note. Only textChanged is volatile, so it alone is visible across threads
 * without further locking.
 */
public class NoteInfo {
    /**
     * Bullet characters that EditorUtils strips when judging emptiness and turns into line breaks
     * for previews.
     */
    public static final String BULLET_FILLED = String.valueOf('\u25cf');
    public static final String BULLET_EMPTY = String.valueOf('\u25cb');
    /**
     * Matches a part that opens with __END_OF_PART__IMG and closes with __END_OF_PART__. DOTALL
     * lets a match cross line breaks. savePictureDb strips the markers to get the picture name,
     * and hasPhoto tests for any match.
     */
    public static final Pattern PICTURE_PATTERN = Pattern.compile("__END_OF_PART__IMG([^IMG]*?)[^(__END_OF_PART__)]*__END_OF_PART__", Pattern.DOTALL);
    /**
     * Same shape, for parts that open with __END_OF_PART__LOCATION.
     */
    public static final Pattern LOCATION_PATTERN = Pattern.compile("__END_OF_PART__LOCATION([^LOCATION]*?)[^(__END_OF_PART__)]*__END_OF_PART__", Pattern.DOTALL);
    /**
     * isNoteEmpty treats only values above zero as a set alarm, so the default of -1 counts as
     * none.
     */
    public long alarmTime = -1L;
    public String[] alarmDateParts;
    /**
     * Null until initAttributes runs, which the constructor does.
     */
    private ArrayList<NoteAttribute> attributes = null;
    private int dirty;
    public int oldColor;
    public String content;
    public long folderId;
    public String date;
    public String displayTime;
    private boolean noteChanged = false;
    public int color = 5;
    private long createdTime;
    public int contactFlag;
    public int alarmFlag;
    public String plainText;
    public boolean pinned;
    public boolean modified;
    public long oldAlarmTime = 0L;
    public int encryptedFlag;
    public int passwordFlag;
    private ArrayList<String> pictures;
    private boolean readOnly;
    public int photoFlag;
    public long noteId;
    private volatile boolean textChanged;
    public long modifiedTime;
    public int state = 3;
    public int alarmState;
    public String subject;
    /**
     * Starts as "", so getTitle and getSummary give a non-null value until null is set.
     */
    public String summary = "";
    private int stampState;
    public String title;
    private Uri uri;
    private boolean trashed;
    private int type;
    public String fontStyle;

    /**
     * Prepares the attribute list, so addAttribute can append without a null check.
     */
    public NoteInfo(Context context) {
        initAttributes();
    }

    /**
     * True only for type 3; any other type, including the unset 0, gives false.
     */
    public boolean isChecklist() {
        return this.type == 3;
    }

    public boolean isNoteChanged() {
        return this.noteChanged;
    }

    /**
     * Only stampState 1 counts as stamped; setStamped writes 1 or 0, while setStampState accepts any
     * value.
     */
    public boolean isStamped() {
        return this.stampState == 1;
    }

    public boolean isTextChanged() {
        return this.textChanged;
    }

    public void applyAttribute(NoteAttribute noteAttribute) {
        int type = noteAttribute.type;
    }

    public void setOldAlarmTime(long j) {
        this.oldAlarmTime = j;
    }

    public void setAlarmTime(long j) {
        this.alarmTime = j;
    }

    /**
     * The array is stored as given, so later changes by the caller show through getAlarmDateParts.
     */
    public void setAlarmDateParts(String[] strArr) {
        this.alarmDateParts = strArr;
    }

    public void setFontStyle(String str) {
        this.fontStyle = str;
    }

    public Uri getUri() {
        return this.uri;
    }

    /**
     * The list is stored as given, not copied.
     */
    public void setPictures(ArrayList<String> arrayList) {
        this.pictures = arrayList;
    }

    public void setReadOnly(boolean z) {
        this.readOnly = z;
    }

    public void setContent(String str) {
        this.content = str;
    }

    public void setCreatedTime(long j) {
        this.createdTime = j;
    }

    public void setColor(int i) {
        this.color = i;
    }

    /**
     * The title the editors show and edit is the summary, stored as note_title.
     */
    public void setTitle(String str) {
        this.summary = str;
    }

    public void setSubject(String str) {
        this.subject = str;
    }

    public void setDirty(int i) {
        this.dirty = i;
    }

    public void setFolderId(long j) {
        this.folderId = j;
    }

    public void setAlarmFlag(int i) {
        this.alarmFlag = i;
    }

    public void setContactFlag(int i) {
        this.contactFlag = i;
    }

    public void setPasswordFlag(int i) {
        this.passwordFlag = i;
    }

    public void setPhotoFlag(int i) {
        this.photoFlag = i;
    }

    public void setNoteId(long j) {
        this.noteId = j;
    }

    /**
     * The note's date, normally as "yyyyMMddHHmmss".
     */
    public void setDate(String str) {
        this.date = str;
    }

    /**
     * The modified time as shown to the user.
     */
    public void setDisplayTime(String str) {
        this.displayTime = str;
    }

    public void setType(int i) {
        this.type = i;
    }

    /**
     * Stamps the attribute with the current wall-clock milliseconds and appends it. Only type 0
     * attributes are also passed to applyAttribute. Needs the list created by the constructor or
     * initAttributes.
     */
    public void addAttribute(int i, String str) {
        NoteAttribute noteAttribute = new NoteAttribute(i, str, 1);
        noteAttribute.created = System.currentTimeMillis();
        this.attributes.add(noteAttribute);
        if (noteAttribute.type == 0) {
            applyAttribute(noteAttribute);
        }
    }

    public void setEncryptedFlag(int i) {
        this.encryptedFlag = i;
    }

    public long getOldAlarmTime() {
        return this.oldAlarmTime;
    }

    public void setPinned(boolean z) {
        this.pinned = z;
    }

    public long getAlarmTime() {
        return this.alarmTime;
    }

    public void setOldColor(int i) {
        this.oldColor = i;
    }

    public String[] getAlarmDateParts() {
        return this.alarmDateParts;
    }

    public void setModifiedTime(long j) {
        this.modifiedTime = j;
    }

    public String getFontStyle() {
        return this.fontStyle;
    }

    /**
     * Creates the list only when it is missing, so a repeat call keeps attributes already added.
     */
    public void initAttributes() {
        if (this.attributes == null) {
            this.attributes = new ArrayList<>();
        }
    }

    public void setPlainText(String str) {
        this.plainText = str;
    }

    public String getContent() {
        return this.content;
    }

    public void setNoteChanged(boolean z) {
        this.noteChanged = z;
    }

    public long getCreatedTime() {
        return this.createdTime;
    }

    public void setModified(boolean z) {
        this.modified = z;
    }

    public int getColor() {
        return this.color;
    }

    public void setStampState(int i) {
        this.stampState = i;
    }

    /**
     * Reads summary, the field that both setTitle and setSummary write.
     */
    public String getTitle() {
        return this.summary;
    }

    public String getDate() {
        return this.date;
    }

    public void setStamped(boolean z) {
        this.stampState = z ? 1 : 0;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setAlarmState(int i) {
        this.alarmState = i;
    }

    public long getFolderId() {
        return this.folderId;
    }

    public void setTextChanged(boolean z) {
        this.textChanged = z;
    }

    public int getAlarmFlag() {
        return this.alarmFlag;
    }

    public void setSummary(String str) {
        this.summary = str;
    }

    public int getContactFlag() {
        return this.contactFlag;
    }

    public void setTrashed(boolean z) {
        this.trashed = z;
    }

    public int getPasswordFlag() {
        return this.passwordFlag;
    }

    public void setUri(Uri uri2) {
        this.uri = uri2;
    }

    public int getPhotoFlag() {
        return this.photoFlag;
    }

    public long getNoteId() {
        return this.noteId;
    }

    public int getType() {
        return this.type;
    }

    public int getEncryptedFlag() {
        return this.encryptedFlag;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public int getOldColor() {
        return this.oldColor;
    }

    public long getModifiedTime() {
        return this.modifiedTime;
    }

    public String getPlainText() {
        return this.plainText;
    }

    public boolean isModified() {
        return this.modified;
    }

    public int getStampState() {
        return this.stampState;
    }

    public int getAlarmState() {
        return this.alarmState;
    }

    public String getSummary() {
        return this.summary;
    }
}
