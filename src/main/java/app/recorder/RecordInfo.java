package app.recorder;

/**
 * One voice recording placed in a note: where its tag sits in the text, its file, and how its
 * span is drawn and played. RecordSpan.setRecord copies all but the positions and locked.
 */
public class RecordInfo {
    /**
     * Index of the recording in the note's style string, which also keys its span.
     */
    public String recordId;
    /**
     * File name of the recording, e.g. "RECD_20240101_12000000.m4a".
     */
    public String recordName;
    public String recordFileName;
    /**
     * Span state: 0, 2, 3 and 4 while recording, 15 idle, 18 playing, 19 paused, 20 and 21 at the
     * end of playback.
     */
    public int recordState;
    /**
     * Length in milliseconds.
     */
    public int duration;
    public int recordDuration;
    /**
     * Playback position in milliseconds.
     */
    public int currentTime;
    public int recordSource;
    public boolean seekbarMoving;
    /**
     * The note's skin (NoteInfo.getColor); 9, and 5 in dark mode, draw light on dark.
     */
    public int themeType;
    /**
     * 1 while the note is locked, which blocks recording from the span.
     */
    public int locked;
    /**
     * Range of the record tag in the note text.
     */
    public int startPos;
    public int endPos;
    /**
     * Row id of the note the recording is in, refreshed by the quick editor with the positions.
     */
    public long noteId;

    /**
     * The date and time the recording was made, read from its file name; empty when the name does
     * not hold one.
     */
    public String getTitle() {
        String title = RecordNames.getDisplayNameFromFileName(recordName);
        return title == null ? "" : title;
    }
}
