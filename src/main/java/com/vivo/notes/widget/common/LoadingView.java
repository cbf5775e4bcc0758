/*
 * Builds a horizontal row holding a spinner and a one-line message, then shows or hides the row by
 * animating its height between zero and 56dp. showWithMessage and hideWithMessage update the text
 * and flip the visible flag, which keeps a second expand or collapse from starting in the same
 * direction. Every height change goes through setHeight, which writes AbsListView layout params.
 */
package com.vivo.notes.widget.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class LoadingView extends LinearLayout {
    private static final String TAG = "LoadingView";
    private Context context;
    private TextView messageView;
    private int expandedHeight;
    private PathInterpolator interpolator = new PathInterpolator(0.2f, 0.15f, 0.0f, 1.0f);
    /**
     * True from the start of an expand until a collapse begins; the flag flips when an animation
     * starts, not when it ends.
     */
    private boolean visible = false;

    public LoadingView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void collapse() {
        if (visible) {
            animateHeight(1.0f, 0.0f);
            visible = false;
        }
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 20dp converted to pixels sizes both the spinner and the message's row height.
        int iconSize = NotesStaticUtils.dpToPxInt(context, 20);
        addView(new ProgressBar(context), new LayoutParams(iconSize, iconSize));
        messageView = new TextView(context);
        messageView.setTextColor(context.getColor(2131100597));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        messageView.setPaddingRelative(NotesStaticUtils.dpToPxInt(context, 8), 0, 0, 0);
        messageView.setText(2131755881);
        messageView.setMaxLines(1);
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        addView(messageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconSize));
        expandedHeight = NotesStaticUtils.dpToPxInt(context, 56);
        // Starts collapsed, so the view takes one invisible pixel until showWithMessage is called.
        setHeight(0);
    }

    private void animateHeight(float startFraction, float endFraction) {
        // Animates a fraction from 0 to 1 over 300 ms, not pixels; the update listener turns the
        // fraction into a height.
        ValueAnimator heightAnimator = ValueAnimator.ofFloat(startFraction, endFraction).setDuration(300);
        heightAnimator.setInterpolator(interpolator);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Scales the fraction by expandedHeight and rounds to nearest. If 56dp is 168px, a
                // fraction of 0.3 gives 50.4 + 0.5 = 50.9, which the cast turns into 50.
                int newHeight = (int) ((float) animation.getAnimatedValue() * expandedHeight + 0.5f);
                setHeight(newHeight);
            }
        });
        heightAnimator.start();
    }

    private void setHeight(int newHeight) {
        // A height of zero becomes one pixel with the view invisible, so a finished collapse
        // leaves a 1px hidden row rather than no row.
        if (newHeight == 0) {
            newHeight = 1;
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
        }
        // The cast requires the view to sit in an AbsListView or to have no layout params yet.
        // With no params, new match-parent params are created.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) getLayoutParams();
        if (lp == null) {
            lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight);
        }
        lp.height = newHeight;
        setLayoutParams(lp);
    }

    public void hideWithMessage(int delayMillis, String textMessage) {
        messageView.setText(textMessage);
        // The text changes at once. With a nonzero delay only the collapse waits, and it does
        // nothing if the view is already hidden by then.
        if (delayMillis == 0) {
            collapse();
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    collapse();
                }
            }, delayMillis);
        }
    }

    public void showWithMessage(String textMessage) {
        messageView.setText(textMessage);
        // Repeated calls while the view is visible only replace the text.
        if (!visible) {
            animateHeight(0, 1.0f);
            visible = true;
        }
    }

    /**
     * Pause and resume only write a debug log, and only while the view is visible.
     */
    public void pauseAnimation() {
        if (visible) {
            LogUtils.debug(TAG, "<onPause> stop svg animation");
        }
    }

    public void resumeAnimation() {
        if (visible) {
            LogUtils.debug(TAG, "<onResume> restart svg animation");
        }
    }
}
