/*
 * A bottom navigation bar that wires up its NavigationItemView children after inflation. initItems
 * sorts the direct children into one functional button, tagged -1, and ordinary items, tagged 0,
 * 1, 2 and so on in child order. It also registers the bar as the click listener of each one.
 * onClick reads the tag and reports a functional click, a new selection or a reselection to the
 * listener. A new selection also recolours and animates the new item and the previous one.
 * setCurrentItem selects an item in code by clicking it.
 */
package com.vivo.notes.widget.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.util.NotesStaticUtils;

public class CustomNavigationView extends LinearLayout implements
        View.OnClickListener {
    private List<NavigationItemView> items;
    private NavigationItemView navButton;
    private int itemCount;
    /**
     * Starts outside every valid index, so the first click always counts as a new selection and
     * there is no previous item to deselect.
     */
    private int selectedPosition = -100;
    private OnNavigationItemSelectedListener navigationListener;

    public CustomNavigationView(Context context) {
        super(context);
        items = new ArrayList<>();
    }

    public CustomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new ArrayList<>();
    }

    public CustomNavigationView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        items = new ArrayList<>();
    }

    public CustomNavigationView(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        items = new ArrayList<>();
    }

    /**
     * Highlights currentIndex and plays its icon from 0 to 0.7 progress. It then resets the text
     * colour of the previous item and plays that icon from 0.7 to 1. Which highlight colour is
     * used depends on NotesStaticUtils.sIsApi33Allowed.
     */
    private void updateItemStates(int currentIndex, int oldIndex) {
        if (currentIndex == oldIndex) {
            return;
        }
        NavigationItemView currentItem = items.get(currentIndex);
        if (NotesStaticUtils.sIsApi33Allowed) {
            currentItem.setTextColor(getResources().getColor(2131100425, null));
            currentItem.setColor(getContext().getColor(2131100425));
        } else {
            currentItem.setTextColor(getResources().getColor(2131100424, null));
            currentItem.setColor(getContext().getColor(2131100424));
        }
        currentItem.playRange(0f, 0.7f);
        // onClick passes selectedPosition as oldIndex, so this check skips the deselect step while
        // the initial -100 is still held.
        if(selectedPosition >= 0 && selectedPosition < itemCount){
            NavigationItemView lastItem = items.get(oldIndex);
            lastItem.setTextColor(getResources().getColor(2131100423, null));
            lastItem.playRange(0.7f, 1f);
        }
        // Updated last, so that throughout the method selectedPosition still refers to the old
        // item.
        selectedPosition = currentIndex;
    }

    public void initItems() {
        int count = getChildCount();
        int indexOfPressed = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof NavigationItemView) {
                // If several functional buttons exist, navButton keeps the last one, but every one
                // of them is tagged -1 and gets clicks.
                if (((NavigationItemView) child).getIsFunctionalButton()) {
                    child.setTag(-1);
                    navButton = (NavigationItemView) child;
                } else {
                    child.setTag(indexOfPressed);
                    indexOfPressed++;
                    items.add((NavigationItemView) child);
                }
                child.setOnClickListener(this);
            }
        }
        // Counts ordinary items only; the functional button is excluded from index range checks.
        itemCount = items.size();
    }

    public NavigationItemView getNavBtn() {
        return navButton;
    }

    @Override
    public void onClick(View view) {
        // Clicks rejected by NotesStaticUtils.isFastClick are dropped before any callback or state
        // change.
        if (NotesStaticUtils.isFastClick()) {
            return;
        }
        // With no listener set, clicks change nothing, not even the highlight.
        if (navigationListener == null) {
            return;
        }
        int index = (int) view.getTag();
        if (((NavigationItemView) view).getIsFunctionalButton()) {
            navigationListener.onFunctionalItemClick(view, index);
        } else {
            if(index >= 0 && index < itemCount){
                if (selectedPosition != index) {
                    // The listener runs before updateItemStates, so during onItemSelected the old
                    // selectedPosition is still stored.
                    navigationListener.onItemSelected(view, index);
                    updateItemStates(index, selectedPosition);
                } else {
                    navigationListener.onItemReselected(view, index);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Items are collected here, once the XML children exist.
        initItems();
    }

    public void setCurrentItem(int position) {
        // Done first so the performClick below is not swallowed by the fast-click check in
        // onClick.
        NotesStaticUtils.resetLastClickTime();
        // An out-of-range position falls back to item 0; for example, 7 with four items selects
        // item 0. With no items at all, items.get(0) throws IndexOutOfBoundsException.
        if (position >= itemCount || position < 0) {
            position = 0;
        }
        // Goes through onClick, so the listener fires; if the item is already selected,
        // onItemReselected is called instead.
        items.get(position).performClick();
    }

    public void setOnNavigationItemSelectedListener(
            OnNavigationItemSelectedListener listener) {
        navigationListener = listener;
    }

    public interface OnNavigationItemSelectedListener {
        void onItemSelected(View v, int index);

        void onFunctionalItemClick(View v, int index);

        void onItemReselected(View v, int index);
    }
}
