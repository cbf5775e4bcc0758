/*
 * Holds one paragraph of a note as plain mutable state: its text with prefix and suffix strings, a
 * timestamp, list level and indent, flags for bulleted, checked, highlighted, collapsed and
 * selected, and a list of span records. Every field is read and written through plain accessors
 * with no checks, so values stay exactly as callers set them. SpanInfo records a tag at a start
 * position, optional styled text, a title, a visibility flag and leading and trailing space
 * counts. Because it is an inner class, each SpanInfo is tied to an enclosing paragraph.
 */
package model2;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class NoteParagraph {

    private String prefix;
    private String suffix;
    private String text;
    private long timestamp;
    private long offset;
    private boolean selected = false;
    /**
     * Starts at -1, unlike indent, which starts at 0, so reading it before setListLevel gives -1.
     */
    private int listLevel = -1;
    private int indent;
    private boolean bulleted;
    private boolean collapsed = false;
    private boolean checked = false;
    private boolean highlighted = false;
    /**
     * Created empty for each instance, so it is never null at first. getSpans returns this same
     * list, so anything a caller adds to it changes the paragraph's spans directly.
     */
    private List<SpanInfo> spans = new ArrayList<>();

    public NoteParagraph() {
    }

    public String getPrefix() {
        return prefix;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSuffix() {
        return suffix;
    }

    public List<SpanInfo> getSpans() {
        return spans;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public int getListLevel() {
        return listLevel;
    }

    public int getIndent() {
        return indent;
    }

    public boolean isBulleted() {
        return bulleted;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setBulleted(boolean bulleted) {
        this.bulleted = bulleted;
    }

    public void setListLevel(int listLevel) {
        this.listLevel = listLevel;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    /**
     * Not a static class: building one needs an enclosing NoteParagraph, as in paragraph.new
     * SpanInfo(0, tag), and each instance keeps a reference to that paragraph.
     */
    public class SpanInfo {
        private int leading = 0;
        private int trailing = 0;
        private boolean visible = false;
        private int start;
        private String title;
        private String tag;
        private SpannableStringBuilder styled;

        /**
         * Leaves styled and title null and both space counts at 0; visible starts false under
         * either constructor.
         */
        public SpanInfo (int start, String tag) {
            this.start = start;
            this.tag = tag;
        }

        /**
         * The builder is stored as given, not copied, so later edits to it show through
         * getStyledText.
         */
        public SpanInfo(int start, String tag, SpannableStringBuilder styledText, int leading, int trailing) {
            this.start = start;
            this.tag = tag;
            this.styled = styledText;
            this.leading = leading;
            this.trailing = trailing;
        }

        public int getStart() {
            return start;
        }

        public boolean isVisible() {
            return visible;
        }

        public String getTitle() {
            return title;
        }

        public SpannableStringBuilder getStyledText() {
            return styled;
        }

        public String getTag() {
            return tag;
        }

        public int getTrailingSpace() {
            return trailing;
        }

        public int getLeadingSpace() {
            return leading;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setStyledText(SpannableStringBuilder styledText) {
            this.styled = styledText;
        }

        public void setTrailingSpace(int trailingSpace) {
            this.trailing = trailingSpace;
        }

        public void setLeadingSpace(int leadingSpace) {
            this.leading = leadingSpace;
        }
    }
}
