/*
 * Plain holder for one note row. Every field is public and is filled by NotesQueryTask.toRecord
 * from a cursor. Its text columns pass through nullToEmpty there, so they arrive as empty strings
 * rather than null. No method reads or checks the fields, and toString is the only behaviour.
 */
package app.notes.task;

public class NoteRecord {
    public int color;
    public String contentNoTag;
    public long createTime;
    public String newContent;
    public String oldContent;
    public int hasPasswd;
    public int hasAlarm;
    public int hasPhoto;
    public int hasContact;
    public long alarmTime;
    public int id;
    public int folderId;
    public int state;
    public int dirty;
    public int isEncrypted;
    public String encryptedTitle;
    public String style;
    public long alarmOldTime;
    public int isDefault;
    public int isStickTop;
    public long timeForTopSort;
    public String editTitle;

    /**
     * In toRecord, data comes from cursor column 1, curtime from column 10, and isStamped from the
     * column named is_stamped.
     */
    public long data;
    public long curtime;
    public int isStamped;

    @Override
    public String toString() {
        return "[" +
                "mId:" + id + "," +
                "mData:" + data + "," +
                "mOldContent:" + oldContent +"," +
                "mColor:" + color +"," +
                "mAlarmTime:" + alarmTime +"," +
                "mState:" + state +"," +
                "mHasPasswd:" + hasPasswd +"," +
                "mHasAlarm:" + hasAlarm +"," +
                "mHasContact:" + hasContact +"," +
                "mHasPhoto:" + hasPhoto +"," +
                "mCurtime:" + curtime +"," +
                "mCreateTime:" + createTime +"," +
                "mDirty:" + dirty +"," +
                "mContentNoTag:" + contentNoTag +"," +
                "mIsEncrypted:" + isEncrypted +"," +
                "mFolderID:" + folderId +"," +
                "mEncryptedTitle:" + encryptedTitle +"," +
                "mNewContent:" + newContent +"," +
                "mStyle:" + style +"," +
                "mAlarmOldTime:" + alarmOldTime +"," +
                "mIsDefault:" + isDefault +"," +
                "mIsStickTop:" + isStickTop +"," +
                "mTimeForTopSort:" + timeForTopSort +"," +
                "mEditTitle:" + editTitle +"]";
    }
}
