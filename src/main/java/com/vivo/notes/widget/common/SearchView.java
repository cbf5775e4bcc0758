/*
 * Builds a horizontal row in code: an EditText box and a cancel TextView, paired with a
 * SearchControl that holds the idle or searching state. The view's listeners call into the
 * control, and the control calls back showSearching and getScrollLockListener, so the two share
 * that state in both directions. While idle, touches on the box are consumed and the box stays
 * unfocusable until enterSearch makes it focusable.
 */
package com.vivo.notes.widget.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Search box above a list. A tap on the box asks the SearchListener (onSearchClick) whether to
 * search; if so the box takes the keyboard, a cancel button appears and the ScrollLockListener
 * locks the list below. Typed text goes to onSearchTextChanged. Cancel (or
 * SearchControl.exitSearch) clears the box and unlocks the list.
 */
public class SearchView extends LinearLayout {

    /**
     * Told about taps on the box and about the typed text.
     */
    public interface SearchListener {
        void onSearchTextChanged(String text);

        /**
         * Returns true to start searching.
         */
        boolean onSearchClick();
    }

    /**
     * Told when a search starts (lock the list) and ends (unlock it).
     */
    public interface ScrollLockListener {
        void lockScroll();

        void unlockScroll();
    }

    private final EditText editText;
    private final TextView button;
    private final SearchControl searchControl;
    private SearchListener searchListener;
    private ScrollLockListener scrollLockListener;
    private OnClickListener buttonClickListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(12);
        setPadding(pad, dp(6), pad, dp(6));

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        GradientDrawable box = new GradientDrawable();
        box.setColor(0x0f000000);
        box.setCornerRadius(dp(18));
        editText.setBackground(box);
        editText.setPadding(dp(14), dp(8), dp(14), dp(8));
        // The box starts unfocusable so a tap cannot open the keyboard before onSearchClick
        // agrees; showSearching(true) makes it focusable.
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        button = new TextView(context);
        button.setText(android.R.string.cancel);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setPadding(dp(12), dp(8), 0, dp(8));
        button.setVisibility(GONE);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Created after editText so it receives the box; it keeps this view for showSearching and
        // the scroll lock.
        searchControl = new SearchControl(this, editText);

        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Once searching, or when disabled, the touch is left to the EditText's own
                // handling, such as cursor placement.
                if (searchControl.getSearchState() == SearchControl.STATE_SEARCH || !isEnabled()) {
                    return false;
                }
                // Only ACTION_UP counts as the tap, and with no listener set the search always
                // starts. Returning true for every idle event, DOWN and MOVE included, keeps the
                // EditText from handling them.
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && (searchListener == null || searchListener.onSearchClick())) {
                    searchControl.enterSearch();
                }
                return true;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set while idle is not reported. This includes the clearing in exitSearch,
                // which switches to the idle state before setting the empty text.
                if (searchControl.getSearchState() == SearchControl.STATE_SEARCH && searchListener != null) {
                    searchListener.onSearchTextChanged(s.toString());
                }
            }
        });
        // The keyboard's search key only hides the keyboard; returning true for every action keeps
        // the IME from running its default action, and the typed text has already gone to
        // onSearchTextChanged.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            searchControl.hideKeyboard();
            return true;
        });
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // exitSearch runs first, so the button listener sees the idle state and an empty
                // box.
                searchControl.exitSearch();
                if (buttonClickListener != null) {
                    buttonClickListener.onClick(v);
                }
            }
        });
    }

    private int dp(int value) {
        // Truncated toward zero: 12 dp at density 2.625 gives 31.5, so 31 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public SearchControl getSearchControl() {
        return searchControl;
    }

    ScrollLockListener getScrollLockListener() {
        return scrollLockListener;
    }

    public void setSearchHint(String hint) {
        editText.setHint(hint);
    }

    public void setSearchLinstener(SearchListener listener) {
        searchListener = listener;
    }

    public void setScrollLockImp(ScrollLockListener listener) {
        scrollLockListener = listener;
    }

    public void setButtonTextColor(int color) {
        button.setTextColor(color);
    }

    /**
     * Also called after the cancel button has left the search.
     */
    public void setOnButtonClickLinster(OnClickListener listener) {
        buttonClickListener = listener;
    }

    /**
     * Shows the box as searching (editable, with the cancel button) or idle.
     */
    public void setSearchMode(boolean searching) {
        showSearching(searching);
    }

    void showSearching(boolean searching) {
        // Focusability, cursor and button follow the mode, but the state stays with SearchControl.
        // Calling setSearchMode alone leaves getSearchState unchanged, so taps and text reports
        // still follow the control's state.
        editText.setFocusable(searching);
        editText.setFocusableInTouchMode(searching);
        editText.setCursorVisible(searching);
        button.setVisibility(searching ? VISIBLE : GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The box and button are disabled with the row, and the box's touch listener also checks
        // isEnabled, so a disabled view starts no search.
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}
