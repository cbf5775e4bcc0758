/*
 * Keeps a collapsing toolbar header in step with a list below it. The constructor inflates the
 * toolbar layout and registers an AppBarLayout offset listener, and after XML inflation the header
 * child moves into the header container. The offset listener measures the collapsible range on its
 * first call and later hands flings near the collapsed end on to the list. onListScroll and
 * onListScrollStateChanged, which the owner forwards, collapse or expand the bar. setListView must
 * run before the bar moves past its first offset callback, because the listener reads the list
 * without a null check.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.VCollapsingToolbarLayout;
import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;
import com.vos.widget.VToolBar;

import java.lang.reflect.Field;

import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class NotesScaleToolbarLayout extends CoordinatorLayout {

    private int maxFlingVelocity = 2800;
    private static int baseMargin = 10;
    private static int zeroMargin = 0;
    private VCollapsingToolbarLayout collapsingLayout;
    private FrameLayout headerContainer;
    private VToolBar toolBar;
    private CustomListView mListView;
    private AppBarLayout appBar;
    private int collapseThreshold;
    private int lastFirstVisibleItem;
    private boolean scrolling;
    private int touchOffset;
    private int lastScrollOffset;
    private int scrollRange;
    private AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            final int absOffset = -verticalOffset;
            // the first callback only measures the collapsible range
            if (NotesScaleToolbarLayout.this.scrollRange == 0) {
                int statusBarHeight = 0;
                int resourceId = NotesApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen",
                        "android");
                if (resourceId > 0) {
                    statusBarHeight = NotesApplication.getInstance().getResources()
                            .getDimensionPixelSize(resourceId);
                }
                int collHeight  = NotesScaleToolbarLayout.this.collapsingLayout.getHeight();
                int toolHeight  = toolBar.getHeight();
                // For a 600px collapsing layout, a 168px toolbar and a 72px status bar, the range
                // is 360. If the computed range is 0, this branch stays active and measuring
                // repeats on the next callback.
                NotesScaleToolbarLayout.this.scrollRange = collHeight  - toolHeight  - statusBarHeight;
                return;
            }
            // Repeated callbacks for the same offset are skipped, so one fling handoff is not
            // repeated at that offset.
            if (NotesScaleToolbarLayout.this.lastScrollOffset == absOffset) {
                return;
            }

            int state = NotesScaleToolbarLayout.this.mListView.getTouchState();
            // A touch state of 0 is used only once. The offset at that moment is kept in
            // touchOffset, and the state moves to -1 so later callbacks do not overwrite it.
            if (state == 0) {
                touchOffset = absOffset;//use to compare when touch-fling end
                NotesScaleToolbarLayout.this.mListView.setTouchState(-1);
            }
            int flingVelocity = NotesScaleToolbarLayout.this.mListView.getFlingVelocity();
            // If the list reports that the gesture began collapsed, any fling just animates the
            // bar to collapsed and clears that state.
            if ((flingVelocity > 0) && NotesScaleToolbarLayout.this.mListView.getStartCollapsedState()) {
                NotesScaleToolbarLayout.this.appBar.setExpanded(false, true);
                NotesScaleToolbarLayout.this.mListView.setCollapsedState(false);
                return;
            }
            // During a fling, offsets moving back toward the expanded end are ignored.
            if (flingVelocity > 0 && absOffset < NotesScaleToolbarLayout.this.lastScrollOffset) {
                return;
            }
            // hand a fling that started in the upper half on to the list, capped in speed
            if (absOffset >= NotesScaleToolbarLayout.this.scrollRange - collapseThreshold && (touchOffset < (int)(NotesScaleToolbarLayout.this.scrollRange / 2))
                && (flingVelocity > 0) && NotesScaleToolbarLayout.this.mListView.getTouchState() == 1) {
                NotesScaleToolbarLayout.this.mListView.setTouchState(-1);
                if (flingVelocity > maxFlingVelocity) {
                    flingVelocity = maxFlingVelocity;
                }
                NotesScaleToolbarLayout.this.mListView.fling(flingVelocity);
                NotesScaleToolbarLayout.this.lastScrollOffset = absOffset;
            }
            int margin = baseMargin - (int)((baseMargin - zeroMargin) * ((float)Math.abs(verticalOffset) / NotesScaleToolbarLayout.this.scrollRange));

            NotesScaleToolbarLayout.this.lastScrollOffset = absOffset;
        }
    };

    public NotesScaleToolbarLayout(Context context) {
        super(context);
        inflateView(context);
    }

    public NotesScaleToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public NotesScaleToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
    }

    private void inflateView(Context context) {
        inflate(context, R.layout.notes_scale_toolbar, this);
        headerContainer = findViewById(R.id.header_container);
        initViews();
    }

    private void initViews() {
        // Both fields are static and overwritten with pixel values below, so they are first reset
        // to their dp values. Otherwise a later instance would convert a number that was already
        // converted.
        baseMargin = 10;
        zeroMargin = 0;
        baseMargin = NotesStaticUtils.dpToPxInt(getContext(), baseMargin);
        zeroMargin = NotesStaticUtils.dpToPxInt(getContext(), zeroMargin);
        toolBar = findViewById(R.id.maintoolbar);
        try {
            // Any exception from this call is printed, and setup continues with the remaining
            // views.
            toolBar.b(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        collapsingLayout = findViewById(R.id.collapsing_toolbar);
        collapsingLayout.setTitleEnabled(true);
        appBar  = findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(offsetListener);
        collapseThreshold = NotesStaticUtils.dpToPxInt(getContext(), 18);
    }

    public void forceUpdateRange() {
        LogUtils.info("NotesScaleToolbarLayout", "forceUpdateRange:");
        try {
            // Zeroes the collapsing layout's private mMaxOffest field by reflection. If the field
            // is missing or inaccessible, the error is logged and nothing else changes.
            Field field = VCollapsingToolbarLayout.class.getDeclaredField("mMaxOffest");
            field.setAccessible(true);
            field.set(collapsingLayout, 0);
        } catch (Exception e) {
            LogUtils.errorWithThrowable("NotesScaleToolbarLayout", "forceUpdateRange: ", e);
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View header = findViewById(R.id.edit_note_item);
        // The header is declared in XML as a direct child, so it must leave this parent first;
        // addView rejects a view that already has a parent.
        removeView(header);
        headerContainer.addView(header);
    }

    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view == mListView) {
            // Moving down the list collapses the bar at once. Moving up expands it only during a
            // fling that reaches the first item: going from 1 to 0 while flinging expands it, but
            // going from 3 to 2 does not.
            if (firstVisibleItem > lastFirstVisibleItem) {
                appBar.setExpanded(false, true);
            } else if (firstVisibleItem < lastFirstVisibleItem) {
                if (scrolling) {
                    if (firstVisibleItem == 0) {
                        appBar.setExpanded(true, true);
                    }
                }
            }
            lastFirstVisibleItem = firstVisibleItem;
        }
    }
    
    public void onListScrollStateChanged(AbsListView view, int scrollState) {
        if (view == mListView) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                scrolling = true;
            } else {
                scrolling = false;
            }
        }
    }

    public void setScrollFlagsEnabled(ListView listView, boolean enabled) {
        if (listView == mListView) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams)collapsingLayout.getLayoutParams();
            // When enabled, the flags let the bar scroll away, stop at its collapsed height and
            // snap to either end, while NO_SCROLL pins it in place. Setting the params again is
            // what applies the change.
            params.setScrollFlags(enabled?
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED|AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP:
                    AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
            collapsingLayout.setLayoutParams(params);
        }
    }

    public void setListView(CustomListView listView) {
        mListView = listView;
        // Nested scrolling lets the list's scrolls reach the AppBarLayout through this
        // CoordinatorLayout.
        mListView.setNestedScrollingEnabled(true);
    }
}
