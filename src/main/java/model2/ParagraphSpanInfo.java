package model2;

import app.util.LogUtils;

public class ParagraphSpanInfo implements Comparable<ParagraphSpanInfo> {
    public int start;
    public int position;
    public int end;

    public ParagraphSpanInfo(int start, int position, int end) {
        this.start = start;
        this.position = position;
        this.end = end;
    }

    /**
     * Orders by position only. start and end are ignored, so two spans with equal positions
     * compare as 0. A null argument is logged and treated as larger rather than thrown.
     */
    @Override
    public int compareTo(ParagraphSpanInfo second) {
        if (second == null) {
            LogUtils.widgetDebugIfEnabled("ParagraphSpanInfo", "<compareTo> ParagraphSpanInfo is null!!");
            return -1;
        } else {
            return Integer.compare(this.position, second.position);
        }
    }

    @Override
    public String toString() {
        return this.start + ":" + this.position + ":" + this.end;
    }
}
