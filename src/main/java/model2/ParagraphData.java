package model2;

public class ParagraphData {
    public int type;
    public int index;
    public String text;
    public boolean bold;
    public boolean italic;
    public String title;
    public long createTime;
    public long modifyTime;
    public boolean encrypted = false;
    public String uuid;

    /**
     * The package-private constructor leaves every field at its default, with encrypted false and
     * all strings null.
     */
    ParagraphData() {
    }

    /**
     * The parameter order differs from the field order: encrypted comes before modifyTime, and
     * type and uuid come last.
     */
    public ParagraphData(int index, String text, boolean bold, boolean italic, String title, long createTime,
                         boolean encrypted, long modifyTime, int type, String uuid) {
        this.index = index;
        this.text = text;
        this.bold = bold;
        this.italic = italic;
        this.title = title;
        this.createTime = createTime;
        this.encrypted = encrypted;
        this.modifyTime = modifyTime;
        this.type = type;
        this.uuid = uuid;
    }
}
