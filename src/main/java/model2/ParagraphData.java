package model2;

public class ParagraphData {
    public int state;
    public int noteId;
    public String content;
    public boolean isEncrypted;
    public boolean hasPhoto;
    public String fontStyle;
    public long modifiedTime;
    public long alarmTime;
    public boolean hasAlarm = false;
    public String title;

    /**
     * The package-private constructor leaves every field at its default, with hasAlarm false and
     * all strings null.
     */
    ParagraphData() {
    }

    /**
     * The parameter order differs from the field order: hasAlarm comes before alarmTime, and
     * state and title come last.
     */
    public ParagraphData(int noteId, String content, boolean isEncrypted, boolean hasPhoto, String fontStyle, long modifiedTime,
                         boolean hasAlarm, long alarmTime, int state, String title) {
        this.noteId = noteId;
        this.content = content;
        this.isEncrypted = isEncrypted;
        this.hasPhoto = hasPhoto;
        this.fontStyle = fontStyle;
        this.modifiedTime = modifiedTime;
        this.hasAlarm = hasAlarm;
        this.alarmTime = alarmTime;
        this.state = state;
        this.title = title;
    }
}
