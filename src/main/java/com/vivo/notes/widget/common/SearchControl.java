package com.vivo.notes.widget.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * State of a SearchView's search: idle ({@link #STATE_IDLE}) or searching ({@link #STATE_SEARCH}).
 * Entering a search focuses the box, opens the keyboard and tells the ScrollLockListener to lock
 * the list below; leaving it clears the text, closes the keyboard and unlocks the list. It also
 * keeps the list that shows the results, whose taps may leave the search (LKListView).
 */
public class SearchControl {
    public static final int STATE_IDLE = 4096;
    public static final int STATE_SEARCH = 4097;

    private final SearchView searchView;
    private final EditText editText;
    private int state = STATE_IDLE;
    private int searchType;
    private LKListView searchListView;
    private FakeView fakedView;

    SearchControl(SearchView searchView, EditText editText) {
        this.searchView = searchView;
        this.editText = editText;
    }

    public int getSearchState() {
        return state;
    }

    /**
     * Kind of search the owner runs (1: notes); kept for the owner.
     */
    public void setSearchType(int type) {
        searchType = type;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setSearchListView(LKListView listView) {
        searchListView = listView;
        if (listView != null) {
            listView.setSearchControl(this);
        }
    }

    /**
     * View that stands in for the list while the search view moves; kept for the owner.
     */
    public void setFakedView(FakeView view) {
        fakedView = view;
    }

    void enterSearch() {
        if (state == STATE_SEARCH) {
            return;
        }
        state = STATE_SEARCH;
        searchView.showSearching(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
        if (searchView.getScrollLockListener() != null) {
            searchView.getScrollLockListener().lockScroll();
        }
    }

    /**
     * Leaves the search: the text is cleared, the keyboard closed and the list unlocked.
     */
    public void exitSearch() {
        if (state != STATE_SEARCH) {
            return;
        }
        state = STATE_IDLE;
        hideKeyboard();
        editText.setText("");
        editText.clearFocus();
        searchView.showSearching(false);
        if (searchView.getScrollLockListener() != null) {
            searchView.getScrollLockListener().unlockScroll();
        }
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    View getSearchListView() {
        return searchListView;
    }
}
