package com.vivo.listanimation;

import android.view.View;

/**
 * Stand-in for the phone maker's list-animation library's per-row description: which view of the
 * row moves, how far it slides (start offset) and the insets of the selected background
 * (left/top/end/bottom offsets). Filled by the app's AnimationCallback.
 */
public class AnimationItem {
    private final View itemView;
    private View contentView;
    private int startOffset;
    private int endOffset;
    private int leftOffset;
    private int topOffset;
    private int bottomOffset;

    AnimationItem(View itemView) {
        this.itemView = itemView;
    }

    /** The part of the row that slides; the whole row when not set. */
    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    /** Same as setContentView (name used by AlarmListActivity). */
    public void setAnimationView(View view) {
        setContentView(view);
    }

    View getContentView() {
        return contentView != null ? contentView : itemView;
    }

    /** Distance the content slides toward the end when edit mode is on. */
    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    int getStartOffset() {
        return startOffset;
    }

    /** Inset of the selected background from the row's end edge. */
    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    /** Inset of the selected background from the row's start edge. */
    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    /** Inset of the selected background from the row's top edge. */
    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    /** Inset of the selected background from the row's bottom edge. */
    public void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    int getEndOffset() {
        return endOffset;
    }

    int getLeftOffset() {
        return leftOffset;
    }

    int getTopOffset() {
        return topOffset;
    }

    int getBottomOffset() {
        return bottomOffset;
    }
}
