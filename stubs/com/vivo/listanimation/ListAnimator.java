package com.vivo.listanimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Checkable;

/**
 * Stand-in for the phone maker's list-animation library's edit-mode animator. Entering or leaving
 * edit mode animates every visible row of the list: the row's content slides by its start offset,
 * and a checked row shows the selected background (inset by the item's offsets) as its
 * foreground. The app describes each row through an AnimationCallback. Several callers use other
 * names for the same calls; those are kept as one-line aliases.
 */
public class ListAnimator {
    private static final long DURATION = 250L;

    private final Context context;
    private AbsListView listView;
    private AnimationCallback callback;
    private int iconRes;
    private int selectedBackgroundRes;
    private boolean editMode;
    private float progress;
    private ValueAnimator animator;

    public ListAnimator(Context context) {
        this.context = context;
    }

    public void setListView(AbsListView listView) {
        this.listView = listView;
    }

    /** Same as setListView (name used by AlarmListActivity). */
    public void attachListView(AbsListView listView) {
        setListView(listView);
    }

    /** Icon the maker's library shows beside rows in edit mode; the stand-in keeps it but draws none. */
    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /** Drawable shown over a checked row in edit mode. */
    public void setSelectedBackground(int resId) {
        this.selectedBackgroundRes = resId;
        refreshVisibleRows();
    }

    /** Same as setSelectedBackground (name used by AlarmListActivity). */
    public void setItemBackground(int resId) {
        setSelectedBackground(resId);
    }

    public void setCallback(AnimationCallback callback) {
        this.callback = callback;
    }

    /** Same as setCallback (name used by NotesFolderFragment and AlarmListActivity). */
    public void setAnimationCallback(AnimationCallback callback) {
        setCallback(callback);
    }

    /** Animates the list into edit mode. */
    public void startEditMode() {
        animateTo(true);
    }

    /** Animates the list out of edit mode. */
    public void endEditMode() {
        animateTo(false);
    }

    /** Same as startEditMode (name used by NotesFolderFragment and AlarmListActivity). */
    public void startEditAnimation() {
        startEditMode();
    }

    /** Same as endEditMode (name used by NotesFolderFragment). */
    public void endEditAnimation() {
        endEditMode();
    }

    /** Same as endEditMode (name used by AlarmListActivity). */
    public void stopEditAnimation() {
        endEditMode();
    }

    /** Same as startEditMode (name used by NotesListActivity). */
    public void enterMode() {
        startEditMode();
    }

    /** Same as endEditMode (name used by NotesListActivity). */
    public void exitMode() {
        endEditMode();
    }

    /** Brings a (re)bound row to the current edit-mode state; adapters call it from getView. */
    public void updateControlList(View row) {
        if (row == null) {
            return;
        }
        AnimationItem item = new AnimationItem(row);
        if (callback != null) {
            callback.onBindItem(item, row);
        }
        int direction = row.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? -1 : 1;
        item.getContentView().setTranslationX(direction * progress * item.getStartOffset());
        if (selectedBackgroundRes != 0) {
            boolean selected = progress > 0f && row instanceof Checkable && ((Checkable) row).isChecked();
            row.setForeground(selected ? new InsetDrawable(context.getDrawable(selectedBackgroundRes),
                    item.getLeftOffset(), item.getTopOffset(), item.getEndOffset(), item.getBottomOffset()) : null);
        }
    }

    private void animateTo(final boolean edit) {
        editMode = edit;
        if (animator != null) {
            animator.cancel();
        }
        final float from = progress;
        final float to = edit ? 1f : 0f;
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                refreshVisibleRows();
                if (callback != null) {
                    callback.onProgress(progress, editMode);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onAnimationStart(edit);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onAnimationEnd(edit);
                }
            }
        });
        animator.start();
    }

    private void refreshVisibleRows() {
        if (listView == null) {
            return;
        }
        for (int i = 0; i < listView.getChildCount(); i++) {
            updateControlList(listView.getChildAt(i));
        }
    }

    /**
     * What the app tells the animator. The four calls are onBindItem, onAnimationStart,
     * onAnimationEnd and onProgress; the callers override them under other names too, so each of
     * the four passes on to its aliases.
     */
    public abstract static class AnimationCallback {
        /** Describes a row: which view slides and the offsets. */
        public void onBindItem(AnimationItem item, View view) {
            prepareItem(item, view);
            onBindAnimationItem(item, view);
        }

        /** Same as onBindItem (name used by NotesFragment). */
        public void prepareItem(AnimationItem item, View view) {
        }

        /** Same as onBindItem (name used by AlarmListActivity). */
        public void onBindAnimationItem(AnimationItem item, View view) {
        }

        /** An edit-mode animation starts; {@code edit} is true when entering edit mode. */
        public void onAnimationStart(boolean edit) {
            onStart(edit);
            onDragStateChanged(edit);
            onAnimTimeChanged(edit);
        }

        /** Same as onAnimationStart (name used by NotesListActivity). */
        public void onStart(boolean edit) {
        }

        /** Same as onAnimationStart (name used by NotesFragment). */
        public void onDragStateChanged(boolean edit) {
        }

        /** Same as onAnimationStart (name used by AlarmListActivity). */
        public void onAnimTimeChanged(boolean edit) {
        }

        /** An edit-mode animation has ended. */
        public void onAnimationEnd(boolean edit) {
            onEnd(edit);
            onSelectChanged(edit);
        }

        /** Same as onAnimationEnd (name used by NotesListActivity). */
        public void onEnd(boolean edit) {
        }

        /** Same as onAnimationEnd (name used by AlarmListActivity). */
        public void onSelectChanged(boolean edit) {
        }

        /** Animation progress, 0 (normal) to 1 (edit mode). */
        public void onProgress(float progress, boolean edit) {
            onAnimationUpdate(progress, edit);
            onSlideProgress(progress, edit);
        }

        /** Same as onProgress (name used by NotesFolderFragment). */
        public void onAnimationUpdate(float progress, boolean edit) {
        }

        /** Same as onProgress (name used by NotesFragment). */
        public void onSlideProgress(float progress, boolean edit) {
        }
    }
}
