/*
 * Builds an edit-screen title bar by inflating a layout with a return button, three right-hand
 * image buttons and a clickable title area, then exposes setters for their icons, visibility,
 * enabled state and click listeners. The secondary and more/done buttons can also be reached
 * through a small integer id, while the return and right buttons have their own setters. A
 * white-icon flag set by setIsUseWhiteIcon chooses between two drawable sets. updateIcons,
 * updateMoreOrDoneIcon and showRightButtons read that flag, so it should be set before they run.
 * showEditMode reuses the same three buttons as undo, redo and save.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.vivo.notes.R;

import app.util.NotesStaticUtils;

public class NotesEditTitleView extends RelativeLayout {
    private ImageButton returnBtn = null;
    private ImageButton moreOrDoneBtn = null;
    private ImageButton secondaryBtn = null;
    private ImageButton rightBtn = null;
    private RelativeLayout titleLayout = null;
    private Context mContext = null;
    private boolean useWhiteIcon = false;

    public NotesEditTitleView(Context context) {
        this(context, null);
    }

    public NotesEditTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    public NotesEditTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }

    private void initViews() {
        // Inflating with a null root drops the layout root's own layout parameters, so addView
        // attaches it with this RelativeLayout's default parameters.
        View titleView = LayoutInflater.from(mContext).inflate(R.layout.notes_edit_title_view, null);
        addView(titleView);
        // Every button field is assigned only here, and the public methods use them without null
        // checks, so the inflated layout must contain each of these ids.
        returnBtn = titleView.findViewById(R.id.edit_title_left_icon);
        moreOrDoneBtn = titleView.findViewById(R.id.edit_title_more);
        secondaryBtn = titleView.findViewById(R.id.edit_title_list_icon);
        rightBtn = titleView.findViewById(R.id.edit_title_share_icon);
        titleLayout = titleView.findViewById(R.id.edit_title_title_layout);
    }

    public void hideReturnButton() {
        returnBtn.setVisibility(GONE);
    }

    public void hideRightButtons() {
        rightBtn.setVisibility(GONE);
        secondaryBtn.setVisibility(GONE);
        moreOrDoneBtn.setVisibility(GONE);
    }

    // buttonId 1 selects the secondary button, 2 the more/done button
    public void setButtonIcon(int buttonId, int resid) {
        // Any id other than 1 or 2 is ignored. setButtonEnabled, setButtonClickListener and
        // setButtonVisibility use the same mapping.
        if (buttonId == 1) {
            secondaryBtn.setImageResource(resid);
        } else if (buttonId == 2) {
            moreOrDoneBtn.setImageResource(resid);
        }
    }

    public void setButtonEnabled(int buttonId, boolean enabled) {
        if (buttonId == 1) {
            secondaryBtn.setEnabled(enabled);
        } else if (buttonId == 2) {
            moreOrDoneBtn.setEnabled(enabled);
        }
    }

    public void setButtonClickListener(int buttonId,
            View.OnClickListener listener) {
        if (buttonId == 1) {
            secondaryBtn.setOnClickListener(listener);
        } else if (buttonId == 2) {
            moreOrDoneBtn.setOnClickListener(listener);
        }
    }

    public void setButtonVisibility(int buttonId, int visibility) {
        if (buttonId == 1) {
            secondaryBtn.setVisibility(visibility);
        } else if (buttonId == 2) {
            moreOrDoneBtn.setVisibility(visibility);
        }
    }

    public ImageButton getReturnBtn() {
        return returnBtn;
    }

    public void updateMoreOrDoneIcon() {
        if (useWhiteIcon) {
            // The content description is reset as well, which replaces the save label that
            // showEditMode puts on this button.
            moreOrDoneBtn.setImageResource(R.drawable.ic_white_more_black);
        } else {
            moreOrDoneBtn.setImageResource(R.drawable.ic_more_black);
        }
        moreOrDoneBtn.setContentDescription(getResources().getString(R.string.skin_refresh_editpage_more));
    }

    public void updateIcons() {
        if (useWhiteIcon) {
            secondaryBtn.setImageResource(R.drawable.ic_white_add_around_picture);
            rightBtn.setImageResource(R.drawable.ic_white_add_voice);
        } else {
            secondaryBtn.setImageResource(R.drawable.ic_add_around_picture);
            rightBtn.setImageResource(R.drawable.ic_add_voice);
        }
        // The more/done icon does not follow the white-icon flag; only the platform flag chooses
        // between its two drawables.
        moreOrDoneBtn.setImageResource(NotesStaticUtils.sIsApi33Allowed ? R.drawable.ic_add_edit : R.drawable.ic_add_edit_k);
        secondaryBtn.setContentDescription(getResources().getString(R.string.bottom_gallery));
        rightBtn.setContentDescription(getResources().getString(R.string.bottom_voice_entry));
        moreOrDoneBtn.setContentDescription(getResources().getString(R.string.a11y_edit_new_note));
    }

    /**
     * Makes all three right-hand buttons visible and enabled and labels the right button with the
     * delete string. It changes only the more/done icon, so the right and secondary buttons keep
     * whatever icons were last set.
     */
    public void showRightButtons() {
        rightBtn.setVisibility(VISIBLE);
        rightBtn.setContentDescription(getResources().getString(R.string.delete));
        secondaryBtn.setVisibility(VISIBLE);
        moreOrDoneBtn.setVisibility(VISIBLE);
        rightBtn.setEnabled(true);
        secondaryBtn.setEnabled(true);
        moreOrDoneBtn.setEnabled(true);
        updateMoreOrDoneIcon();
    }

    public void showReturnButton() {
        returnBtn.setVisibility(VISIBLE);
    }

    /**
     * Edit layout: the right button undoes, the secondary button redoes and more/done saves. All
     * three are shown; the editor then enables undo and redo from its command queue.
     */
    public void showEditMode() {
        rightBtn.setImageResource(R.drawable.icon_undo);
        secondaryBtn.setImageResource(R.drawable.icon_redo);
        moreOrDoneBtn.setImageResource(NotesStaticUtils.sIsApi33Allowed
                ? R.drawable.vigour_menu_done_sec_dark_bg : R.drawable.vigour_menu_done_sec_bg);
        moreOrDoneBtn.setContentDescription(getResources().getString(R.string.save));
        rightBtn.setVisibility(VISIBLE);
        secondaryBtn.setVisibility(VISIBLE);
        moreOrDoneBtn.setVisibility(VISIBLE);
        moreOrDoneBtn.setEnabled(true);
    }

    public void setIsUseWhiteIcon(boolean isUseWhiteIcon) {
        // Only the return icon changes at once. The other buttons pick up the flag the next time
        // updateIcons, updateMoreOrDoneIcon or showRightButtons runs.
        useWhiteIcon = isUseWhiteIcon;
        if (useWhiteIcon) {
            returnBtn.setImageResource(R.drawable.ic_white_return_black);
        } else {
            returnBtn.setImageResource(R.drawable.ic_return_black);
        }

    }

    public void setLeftButtonClickListener(OnClickListener listener) {
        returnBtn.setOnClickListener(listener);
    }

    public void setMoreOrDoneButtonClickListener(OnClickListener listener) {
        moreOrDoneBtn.setOnClickListener(listener);
    }

    /**
     * Clicks anywhere on the title area go to this listener; the buttons keep their own separate
     * listeners.
     */
    public void setOnTitleClickListener(OnClickListener listener) {
        titleLayout.setOnClickListener(listener);
    }

    public void setRightButtonClickListener(final OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }

    public void setRightButtonEnable(boolean enable) {
        rightBtn.setEnabled(enable);
    }

    public void setRightButtonIcon(int resId) {
        rightBtn.setImageResource(resId);
    }

    public void setRightIconVisiable(int visibility) {
        rightBtn.setVisibility(visibility);
    }
}
