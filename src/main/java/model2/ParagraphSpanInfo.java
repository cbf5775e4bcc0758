package model2;

import app.util.LogUtils;

public class ParagraphSpanInfo implements Comparable<ParagraphSpanInfo> {
    public int type;
    public int start;
    public int end;

    public ParagraphSpanInfo(int type, int start, int end) {
        this.type = type;
        this.start = start;
        this.end = end;
    }

    /**
     * Orders by start only. type and end are ignored, so two spans with equal starts compare as
     * 0. A null argument is logged and treated as larger rather than thrown.
     */
    @Override
    public int compareTo(ParagraphSpanInfo second) {
        if (second == null) {
            LogUtils.widgetDebugIfEnabled("ParagraphSpanInfo", "<compareTo> ParagraphSpanInfo is null!!");
            return -1;
        } else {
            return Integer.compare(this.start, second.start);
        }
    }

    @Override
    public String toString() {
        return this.type + ":" + this.start + ":" + this.end;
    }
}
