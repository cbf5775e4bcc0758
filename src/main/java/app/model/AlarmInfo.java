/*
 * Value holder for an alarm. Each of the three constructors sets the type plus a time; a time,
 * text and duration; or a list of ids. Fields a constructor leaves out stay null or zero.
 */
package app.model;

import java.util.ArrayList;

public class AlarmInfo {
    private long duration;
    private ArrayList<Long> ids;
    private String text;
    private long time;
    private int type = -1;

    public AlarmInfo(int i, long j, String str, long j2) {
        this.type = i;
        this.time = j;
        this.text = str;
        this.duration = j2;
    }

    public String getText() {
        return this.text;
    }

    public long getTime() {
        return this.time;
    }

    public ArrayList<Long> getIds() {
        return this.ids;
    }

    public int getType() {
        return this.type;
    }

    public long getDuration() {
        return this.duration;
    }

    public AlarmInfo(int i, long j) {
        this.type = i;
        this.time = j;
    }

    public AlarmInfo(int i, ArrayList<Long> arrayList) {
        this.type = i;
        this.ids = arrayList;
    }
}
