/*
 * Hosts a swipeable pager of note editor pages and drives the shared title bar, an autosave timer
 * and lifecycle cleanup around it. onCreate reads the launch extras, builds a SQL filter and sort
 * order, and fills pageItems either with one new-note page or with the note ids returned by the
 * notes content provider. The adapter turns each PageItem into an EditNoteFragment, while
 * instantiateItem, destroyItem and onPageSelected keep the fragments list and currentFragment in
 * step with the pager. The title bar is rebuilt in normal, edit (undo, redo and save through the
 * CommandQueue singleton) or recycle-bin mode to match the current page. onResume starts a timer
 * on a HandlerThread that hands a save of the current page to a single-thread executor about four
 * seconds after the last one; onPause stops it and onDestroy tears everything down.
 */
package com.vivo.notes;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.autolink.TelephonyConfig;
import app.bitmapcache.BitmapCacheHelper;
import app.bitmapcache.HalfBitmapCache;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.compat.ActivityCompatHelper;
import app.distribution.StatsReporter;
import app.editor.EditAction;
import app.recorder.RecordSpan;
import app.undo.CommandQueue;
import app.util.ActivityTracker;
import app.util.BitmapCache;
import app.util.LaunchFromUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import util.PermissionUtils;
import app.util.ReportUtils;
import app.util.ResUtils;
import app.util.StatusBarUtils;
import app.util.ThreadPoolUtils;
import com.vivo.notes.common.ImeInsetsListener;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.widget.CustomViewPager;
import com.vivo.notes.widget.NotesEditTitleView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditNote extends FragmentActivity {
    /**
     * Static, so once onCreate sets it for the matching home package it stays true for every later
     * instance in the process; the code here never sets it back to false.
     */
    public static boolean isSimpleLauncher = false;
    /**
     * Local broadcast action; when it arrives, innerFinishReceiver makes the current page save the
     * way a back press would.
     */
    private static final String ACTION_INNER_FINISH = "com.vivo.notes.inner.finish";

    /**
     * Runs on the looper of handlerThread, not the main thread. It holds the activity through a
     * WeakReference so that a delayed tick still sitting in the queue does not keep a destroyed
     * activity reachable.
     */
    private static class SaveTimerHandler extends Handler {
        private WeakReference<EditNote> activityRef;

        SaveTimerHandler(Looper looper, EditNote editNote){
            super(looper);
            activityRef = new WeakReference<>(editNote);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EditNote activity = activityRef.get();
            // A tick that arrives after the activity was collected or has started finishing is
            // dropped. Message 0 is the only one sent, by startTimerTask and by the save runnable,
            // and it triggers one background save.
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case 0:
                        activity.saveInBackground();
                        break;
                }
            }
        }
    }

    /**
     * Only raises the static screen-off flag; onWindowFocusChanged reads it later to decide
     * whether an encrypted note must go back through the settings screen when focus returns.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug("EditNote", "---ScreenOff---");
            NotesStaticUtils.sIsScreenOff = true;
        }
    }
    private CustomViewPager viewPager;
    private NotePagerAdapter pagerAdapter;
    /**
     * Fragments the adapter currently has instantiated. Entries are added in instantiateItem and
     * removed in destroyItem by matching getPosition(), and onPageSelected searches this list to
     * find the page's fragment.
     */
    private ArrayList<EditNoteFragment> fragments = new ArrayList();
    /**
     * One entry per pager page, in the same order as the cursor rows, so a page index is also an
     * index into this list.
     */
    private ArrayList<PageItem> pageItems = new ArrayList();
    private EditNoteFragment currentFragment;
    /**
     * Index of the page last handled by onPageSelected or set by loadNotes and
     * refreshFragmentLists; instantiateItem compares against it to pick currentFragment.
     */
    private int position;
    /**
     * Starts as the "position" extra from the launch intent; refreshFragmentLists moves it to the
     * row where the saved note ended up.
     */
    private int savedPosition;
    private String action;
    /**
     * Stays -1 until the first page selection, which is how onPageSelected skips showing hidden
     * content on that first selection.
     */
    private int lastPosition = -1;
    private String searchText;
    private String searchSelection;
    public boolean isSearch = false;
    public boolean isFromNewNote = false;
    public boolean isFromNoteFolder = false;
    private boolean hasScrolled = false;
    public boolean isLoaded = false;
    public long folderId = -1;
    /**
     * Default provider filter; onCreate narrows it for a folder, for the folderId -100 case and
     * for the folderId -110 case.
     */
    public String selection = "dirty<2 AND has_passwd<2";
    public String sortOrder = NotesUtils.getNoteSortOrder();
    BitmapCache bitmapCache = BitmapCache.getInstance();
    private RelativeLayout rootLayout;
    private NotesEditTitleView titleView;
    private ScreenOffReceiver screenOffReceiver;

    /**
     * Per-page snapshot handed to each new fragment through setEditSnapshot. position holds the
     * cursor row, noteId the row's _id, and viewPosition the launch source for a new note or -1
     * otherwise.
     */
    public static class PageItem {
        public String action = "view";
        public int position = -1;
        public int viewPosition = -1;
        public boolean showsTitleBar;
        public boolean isRecycle;
        public boolean isSearchResult = true;
        public int noteId = 0;
    }

    /**
     * The state adapter keeps saved state for pages that leave the offscreen window and creates a
     * brand-new EditNoteFragment for each page from its PageItem.
     */
    private class NotePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public NotePagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            LogUtils.debug("EditNote", "<getItem> position:" + position + " mPosition:" + EditNote.this.position);
            PageItem data = pageItems.get(position);
            EditNoteFragment editNoteFragment = new EditNoteFragment();
            editNoteFragment.setEditSnapshot(data);
            return editNoteFragment;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        // -2 (POSITION_NONE) makes the pager recreate every page after a data change
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        /**
         * The loop removes only the first fragment with the same page position and then breaks;
         * removing from a list during a for-each and continuing would throw
         * ConcurrentModificationException on the next step.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            EditNoteFragment item = (EditNoteFragment) object;
            LogUtils.debug("EditNote", "<destroyItem> position:" + position + " mPosition:" + EditNote.this.position + " fragment.getPosition():" + item.getPosition());
            for (EditNoteFragment fragment : fragments) {
                if (fragment.getPosition() == item.getPosition()) {
                    fragments.remove(fragment);
                    break;
                }
            }
        }

        /**
         * super returns either an existing fragment or a new one from getItem; either way it is
         * tracked. When the page is the selected index, it becomes currentFragment here, which is
         * how currentFragment is first set before any page change event fires.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            EditNoteFragment fragment = (EditNoteFragment) super.instantiateItem(container, position);
            fragments.add(fragment);
            if (position == EditNote.this.position) {
                EditNote.this.currentFragment = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageItems.size();
        }
    }

    public boolean isRecycleBin = false;
    /**
     * The "launch" extra, -1 when absent; for a new note it is stored as the page's viewPosition.
     */
    private int launchSource = -1;
    private SaveTimerHandler timerHandler;
    private HandlerThread handlerThread;
    /**
     * Read by the save runnable and written by stopTimerTask under the activity's lock, so a save
     * that finishes after onPause cannot re-arm the timer.
     */
    private boolean isTimerStopped = false;
    /**
     * A single worker thread runs saves one at a time, in order, off both the main thread and the
     * timer thread.
     */
    private ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
    private LocalBroadcastManager localBroadcastHelper;

    /**
     * The thread and handler are created once and reused on later resumes. Clearing pending
     * messages first keeps a repeated onResume from stacking timers. Example: resume at 0 s, first
     * save at 4 s, and the next tick is queued 4 s after that save finishes.
     */
    private void startTimerTask() {
        LogUtils.debug("EditNote", "start startTimerTask-----------");
        if (handlerThread == null) {
            handlerThread = new HandlerThread("notes_handler_thread");
            handlerThread.start();
            timerHandler = new SaveTimerHandler(handlerThread.getLooper(), this);
        }
        isTimerStopped = false;
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler.sendEmptyMessageDelayed(0, 4000);
    }

    /**
     * Unregisters whatever registerReceivers set up; the null checks cover an activity destroyed
     * before onCreate got that far.
     */
    private void unregisterReceivers() {
        if (localBroadcastHelper != null) {
            localBroadcastHelper.unregisterReceiver(innerFinishReceiver);
        }
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
        }
    }

    /**
     * Marks the decor view so neither it nor any descendant takes part in autofill. The call goes
     * through reflection, and any failure is only logged.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void disableAutoFill() {
        LogUtils.debug("EditNote", "<disableAutoFill>");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        View rootView = getWindow().getDecorView();
        try {
            Method method = rootView.getClass().getMethod("setImportantForAutofill", int.class);
            method.setAccessible(true);
            method.invoke(rootView, View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        } catch (Exception e) {
            LogUtils.exception("EditNote", "disableAutoFill e:" + e.getClass().toString() + "; ", e);
        }
    }

    /**
     * Called on the timer thread. After onDestroy has shut the executor down it returns quietly,
     * and if shutdown happens between the check and execute, the rejection is caught and logged.
     */
    private void saveInBackground() {
        if (saveExecutor == null || saveExecutor.isShutdown()) {
            return;
        }
        try {
            saveExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // currentFragment is read on the executor thread. If it is null at that
                    // moment, no save runs and the timer is not re-armed, so autosave stays off
                    // until the next startTimerTask.
                    if (currentFragment != null) {
                        currentFragment.doSaveTask();
                        // Only reschedule timer if not stopped
                        synchronized (EditNote.this) {
                            // This check and stopTimerTask use the same lock, so either the new
                            // tick is queued before stopTimerTask clears the queue, or the stopped
                            // flag is already visible here.
                            if (!isTimerStopped && timerHandler != null) {
                                timerHandler.sendEmptyMessageDelayed(0, 4000);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.error("EditNote", "handleDoSaveMsg exception, " + e.toString());
        }
    }

    /**
     * Must run after setContentView, because it looks up views in the inflated layout; every title
     * bar method below depends on titleView being set here.
     */
    private void initViews() {
        titleView = findViewById(R.id.edit_note_title_bar);
        titleView.setBackgroundResource(2131231162);
        titleView.setOnTitleClickListener(titleClickListener);
        titleView.setLeftButtonClickListener(leftButtonClickListener);
        rootLayout = findViewById(R.id.edit_note_root_layout);
        viewPager = findViewById(R.id.edit_note_viewpager);
    }

    /**
     * False when no page is current, so callers that change edit-mode buttons do nothing before
     * the first fragment exists.
     */
    private boolean isNewOrEditState() {
        return currentFragment != null
            && (EditAction.ACTION_ADD.equals(currentFragment.getState())
            || EditAction.ACTION_EDIT.equals(currentFragment.getState()));
    }

    /**
     * Precondition: screenOffReceiver and localBroadcastHelper are already assigned, as onCreate
     * does just before the call. Screen-off is a system broadcast, so it is registered on the
     * activity; the finish action goes through the local broadcast manager.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter);
        IntentFilter innerFinishFilter = new IntentFilter();
        innerFinishFilter.addAction(ACTION_INNER_FINISH);
        localBroadcastHelper.registerReceiver(innerFinishReceiver, innerFinishFilter);
    }

    /**
     * Uses the activity's action, which refreshFragmentLists switches to view after a save, so a
     * note that has been saved once no longer counts as new.
     */
    private void updateNewNoteFlag() {
        NotesUtils.sIsDefaultNote = EditAction.ACTION_ADD.equals(action);
    }

    /**
     * The insets listener pads the root's bottom with the height it is given and relays out only
     * when that value changes. Example: the keyboard reports 800 while the padding is 0, so the
     * padding becomes 800 and the page relays its content; a second report of 800 does nothing.
     */
    private void setupInsets() {
        StatusBarUtils.initStatusBar(this);
        StatusBarUtils.fitStatusBar(titleView);
        adjustTitleTopMargin();
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new ImeInsetsListener() {
            @Override
            public void onImeInsetsChanged(boolean imeVisible, int loacNavigationBarHeight) {
                if (loacNavigationBarHeight != rootLayout.getPaddingBottom()) {
                    rootLayout.setPadding(
                        rootLayout.getPaddingLeft(),
                        rootLayout.getPaddingTop(),
                        rootLayout.getPaddingRight(),
                        loacNavigationBarHeight
                    );
                    rootLayout.requestLayout();
                    if (currentFragment != null) {
                        currentFragment.relayoutContent();
                    }
                }
            }
        });
    }

    private void resetTitleBar() {
        titleView.hideRightButtons();
    }

    /**
     * Pushes the title bar below the status bar, or uses 0 in multi-window mode. It casts to
     * RelativeLayout.LayoutParams, so the title must stay a direct child of a RelativeLayout.
     * onConfigurationChanged calls it again.
     */
    private void adjustTitleTopMargin() {
        int statusBarHeight = NotesStaticUtils.getStatusBarHeight(this);
        if (NotesStaticUtils.isInMultiWindowModeReflect(this)) {
            statusBarHeight = 0;
        }
        if (titleView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.topMargin = statusBarHeight;
            titleView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Title layout for the recycle-bin case: the right icon and buttons 1 and 2 are hidden, and
     * the more/done listener is attached.
     */
    private void setupMoreMode() {
        titleView.setRightIconVisiable(View.GONE);
        titleView.setButtonVisibility(1, View.GONE);
        titleView.setButtonVisibility(2, View.GONE);
        titleView.setMoreOrDoneButtonClickListener(moreOrDoneClickListener);
        titleView.updateIcons();
    }

    /**
     * Special note types get white status-bar icons and all others get dark ones; the same choice
     * goes to the title view and the stamp override so all of them match.
     */
    public void updateStatusBarIcon() {
        if (currentFragment == null) {
            return;
        }
        boolean useWhiteIcon = NotesUtils.isSpecialNoteType(currentFragment.getEditorHelper());
        NotesUtils.setStampOverride(useWhiteIcon);
        titleView.setIsUseWhiteIcon(useWhiteIcon);
        if (useWhiteIcon) {
            StatusBarUtils.useWhiteIcons(this);
        } else {
            StatusBarUtils.useDarkIcons(this);
        }
    }

    /**
     * Only acts in add or edit state. The right button mirrors canUndo and button 1 mirrors
     * canRedo on the shared CommandQueue, and outside those states the buttons are left as they
     * are.
     */
    public void updateRightButtonState() {
        if (isNewOrEditState()) {
            if (CommandQueue.getInstance().canUndo()) {
                titleView.setRightButtonEnable(true);
            } else {
                titleView.setRightButtonEnable(false);
            }
            if (CommandQueue.getInstance().canRedo()) {
                titleView.setButtonEnabled(1, true);
            } else {
                titleView.setButtonEnabled(1, false);
            }
        }
    }

    /**
     * Fast repeated clicks are ignored. The new-note flag is refreshed before the fragment handles
     * the left button, because the fragment's exit path may read it.
     */
    private View.OnClickListener leftButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.debug("EditNote", "---click title left btn---");
            if (NotesStaticUtils.isFastClick()) {
                return;
            }
            if (currentFragment != null) {
                updateNewNoteFlag();
                currentFragment.clickTitleLeftButton();
                return;
            }
            LogUtils.debug("EditNote", "<mTitleLeftBtnListener> mEditNoteFragment is null! position:" + position);
        }
    };
    private View.OnClickListener fragmentActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            currentFragment.onClick(v);
        }
    };
    /**
     * Tapping the title scrolls the current page back to the top.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NotesStaticUtils.isFastClick()) {
                LogUtils.debug("EditNote", "---click title, scroll to top---");
                if (currentFragment != null) {
                    currentFragment.scrollToTop();
                }
            }
        }
    };
    /**
     * Attached to button 2 in edit mode. Saving here stores true under "save_note", and
     * onBackPressed stores false under the same key, so the preference records how the last edit
     * was left.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NotesStaticUtils.isFastClick()) {
                LogUtils.debug("EditNote", "Title right save btn is clicked!");
                currentFragment.saveNote(true);
                NotesUtils.putBooleanPref(EditNote.this, "save_note", true);
                NotesUtils.handleHiBoardCardTipsAfterNote(EditNote.this);
            }
        }
    };
    /**
     * Attached to button 1 in edit mode, and it performs a redo. Only a successful redo refreshes
     * the undo and redo enabled states and notifies the page.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NotesStaticUtils.isFastClick()) {
                ReportUtils.trackEventVarargs("006|012|01|040", true, "is_cancel", "false");
                if (CommandQueue.getInstance().redoCommand()) {
                    updateRightButtonState();
                    if (currentFragment != null) {
                        currentFragment.onRedone();
                        currentFragment.onUndoRedoFinished();
                    }
                }
            }
        }
    };
    private View.OnClickListener moreOrDoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NotesStaticUtils.isFastClick()) {
                List<String> items = new ArrayList();
                items.add(getString(R.string.delete));
                items.add(getString(R.string.edit_complete));
            }
        }
    };
    /**
     * Attached to button 2 in normal mode; it opens the page's more dialog and reports the click.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!NotesStaticUtils.isFastClick()) {
                if (currentFragment != null) {
                    currentFragment.popEditMoreDialog(view);
                }
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "4");
            }
        }
    };
    /**
     * Right button in normal mode; the stamp toggle finishes through markCallback.
     */
    private View.OnClickListener markClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.debug("EditNote", "mark notes btn click");
            if (!NotesStaticUtils.isFastClick()) {
                NotesUtils.toggleNoteStamp(currentFragment, markCallback);
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "2");
            }
        }
    };
    private View.OnClickListener moveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.debug("EditNote", "move notes btn click");
            if (!NotesStaticUtils.isFastClick()) {
                currentFragment.onAddPictureClick();
            }
        }
    };
    /**
     * May be called off the main thread, so the work is posted to it. The normal title is rebuilt
     * so the right icon shows the new stamp state, and a result of true shows the marked message
     * while false shows the unmarked one.
     */
    private ThreadPoolUtils.ResultCallback<Boolean> markCallback = new ThreadPoolUtils.ResultCallback<Boolean>() {
        @Override
        public void onResult(final Boolean result) {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupNormalTitle();
                        if (result) {
                            ActivityTracker.showSnackbar(NotesApplication.getInstance().getResources().getString(R.string.mark_notes));
                        } else {
                            ActivityTracker.showSnackbar(NotesApplication.getInstance().getResources().getString(R.string.unmark_notes));
                        }
                    }
                });
            }
        }
    };
    private View.OnClickListener showMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NotesStaticUtils.isFastClick()) {
                return;
            }
            ArrayList<String> menuTitle = new ArrayList();
            menuTitle.add(getString(R.string.delete));
            menuTitle.add(getString(R.string.move));
            menuTitle.add(getString(R.string.lock_folder));
            if (NotesUtils.isStampedNote(currentFragment)) {
                menuTitle.add(getString(R.string.share));
            } else {
                menuTitle.add(getString(R.string.move_out));
            }
            currentFragment.showOptionsMenu(v);
        }
    };
    /**
     * Right button in edit mode, which performs an undo.
     */
    private View.OnClickListener rightButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NotesStaticUtils.isFastClick()) {
                Pair<Boolean, Boolean> currentRedoUndo = CommandQueue.getInstance().getCurrentCommandState();
                // When the first flag of the command state is true, undo is refused with a toast and the
                // queue is left untouched.
                if (currentRedoUndo.first.booleanValue()) {
                    ActivityTracker.showSnackbar(getResources().getString(R.string.editactionfailed));
                } else {
                    // When the second flag of the command state is true, the page stops its
                    // recording before the undo runs.
                    if (currentRedoUndo.second.booleanValue() && currentFragment != null) {
                        currentFragment.stopRecordingOnError();
                    }
                    if (CommandQueue.getInstance().undoCommand()) {
                        updateRightButtonState();
                        if (currentFragment != null) {
                            currentFragment.onUndoRedoFinished();
                        }
                    }
                }
                // The event is reported whether the undo was refused or carried out.
                ReportUtils.trackEventVarargs("006|012|01|040", true, "is_cancel", "true");
            }
        }
    };
    private boolean showRightIcon = true;
    /**
     * Sets button 1's icon from the count on the main thread, except in add or edit state, where
     * button 1 is the redo button.
     */
    private ThreadPoolUtils.ResultCallback<Integer> countCallback = new ThreadPoolUtils.ResultCallback<Integer>() {
        @Override
        public void onResult(final Integer count) {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isNewOrEditState()) {
                            titleView.setButtonIcon(1, count);
                        }
                    }
                });
            }
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // The counted event goes out once per activity instance, while hasScrolled is set on
            // every scroll state change and is cleared again only by refreshFragmentLists.
            if (!hasReportedScroll) {
                StatsReporter.reportCounted(getApplicationContext(), "013|002|10|040", StatsReporter.MODE_ONCE, null, null, Boolean.FALSE);
                hasReportedScroll = true;
            }
            hasScrolled = true;
            // If the current page is not in view state when the pager moves, an error event of
            // type 7 is reported. A null currentFragment ends in the catch and is only logged.
            try {
                if (!EditAction.ACTION_VIEW.equals(currentFragment.getState())) {
                    Map<String, String> dataError = new HashMap();
                    dataError.put("errortype", "7");
                    StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(), "00006|040", Long.toString(System.currentTimeMillis()), "0", dataError);
                }
            } catch (Exception e) {
                LogUtils.error("EditNote", e.getMessage());
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        }

        // Example, moving from page 2 to 3: page 2 stops recording, the fragment tracked for page
        // 3 becomes current, the title and navigation bar follow page 3, position becomes 3,
        // hidden content is shown again because lastPosition was 2, page 2 gets onPageUnselected,
        // and lastPosition becomes 3.
        @Override
        public void onPageSelected(int position) {
            LogUtils.debug("EditNote", "myOnPagerChangeListener onPageSelected position: " + position + " mPosition:" + EditNote.this.position);
            if (EditNote.this.position != position && currentFragment != null) {
                currentFragment.stopRecordingOnError();
            }
            EditNoteFragment previousFragment = currentFragment;
            // Only fragments already instantiated can match. If page 3's fragment is not tracked
            // yet, currentFragment stays the previous page's.
            for (EditNoteFragment fragment : fragments) {
                if (fragment.getPosition() == position) {
                    currentFragment = fragment;
                    break;
                }
            }
            PageItem pageItem = pageItems.get(position);
            // Title and navigation bar colours change only when the index actually changes, so
            // selecting the same page again leaves them alone.
            if (EditNote.this.position != position) {
                isRecycleBin = pageItem.isRecycle;
                LogUtils.debug("EditNote", "myOnPagerChangeListener onPageSelected mIsRecyle: " + isRecycleBin);
                if (pageItem.showsTitleBar) {
                    resetTitleBar();
                    if (NotesStaticUtils.sIsApi33Allowed) {
                        getWindow().setNavigationBarColor(ResUtils.getMonsterColor(R.color.notes_navigation_bar_color));
                    } else {
                        getWindow().setNavigationBarColor(ResUtils.getMonsterColor(R.color.notes_background));
                    }
                } else {
                    updateTitleBar();
                    if (currentFragment != null) {
                        NotesUtils.setNavigationBarColorByStyle(EditNote.this, currentFragment.getEditorHelper().getNoteInfo().getColor());
                    }
                }
            }
            EditNote.this.position = position;
            // The very first selection does not show the hidden content again.
            if (-1 != lastPosition) {
                NotesStaticUtils.showEncryptedContent(getApplicationContext());
            }
            // The previous page is told it lost selection only when there was one and it is a
            // different fragment.
            if (!(previousFragment == null || previousFragment == currentFragment)) {
                previousFragment.onPageUnselected();
            }
            lastPosition = position;
        }
    };
    private boolean hasReportedScroll = false;

    /**
     * Saves the current page as on a back press but does not finish the activity itself.
     */
    BroadcastReceiver innerFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.debug("EditNote", "action========" + action);
            if (ACTION_INNER_FINISH.equals(action)) {
                LogUtils.debug("EditNote", "--InnerActionUtils.ACTION_INNER_FINISH--");
                if (currentFragment != null) {
                    currentFragment.saveOnBackPressed();
                }
            }
        }
    };

    /**
     * The recycle-bin flag picks between the more-mode layout and the normal layout.
     */
    public void updateTitleBar() {
        if (isRecycleBin) {
            updateStatusBarIcon();
            setupMoreMode();
            return;
        }
        setupNormalTitle();
    }

    /**
     * Normal mode: the right button becomes the mark toggle, with its icon chosen from the current
     * page, and buttons 1 and 2 are hidden while button 2 still gets the more listener.
     */
    public void setupNormalTitle() {
        updateStatusBarIcon();
        titleView.showRightButtons();
        titleView.setRightButtonIcon(NotesUtils.getNoteIconRes(this.currentFragment));
        titleView.setRightButtonClickListener(markClickListener);
        titleView.setButtonVisibility(1, View.GONE);
        titleView.setButtonVisibility(2, View.GONE);
        titleView.setButtonClickListener(2, moreClickListener);
    }

    /**
     * Edit mode: the right button undoes, button 1 redoes and button 2 saves; the enabled states
     * are then taken from the undo queue. The last value passed to setRightIconVisible is applied
     * again so that choice survives the rebuild.
     */
    public void setupEditTitle() {
        updateStatusBarIcon();
        titleView.showEditMode();
        titleView.setRightButtonClickListener(rightButtonClickListener);
        titleView.setButtonVisibility(1, View.VISIBLE);
        titleView.setButtonVisibility(2, View.VISIBLE);
        titleView.setButtonClickListener(1, cancelClickListener);
        titleView.setButtonClickListener(2, saveClickListener);
        updateRightButtonState();
        setRightIconVisible(showRightIcon);
    }

    /**
     * Remembers the choice for later setupEditTitle calls and shows or hides the right icon and
     * button 1 together.
     */
    public void setRightIconVisible(boolean show) {
        showRightIcon = show;
        if (showRightIcon) {
            titleView.setRightIconVisiable(View.VISIBLE);
            titleView.setButtonVisibility(1, View.VISIBLE);
        } else {
            titleView.setRightIconVisiable(View.GONE);
            titleView.setButtonVisibility(1, View.GONE);
        }
    }

    /**
     * Precondition: startTimerTask has created timerHandler, which holds because onResume always
     * runs before onPause.
     */
    public void stopTimerTask() {
        LogUtils.debug("EditNote", "stop startTimerTask-----------");
        synchronized (this) {
            isTimerStopped = true;
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Picks edit or normal mode from the current page's state; with no current page it falls back
     * to normal mode.
     */
    public void refreshTitleBar() {
        updateStatusBarIcon();
        if (isNewOrEditState()) {
            setupEditTitle();
        } else {
            setupNormalTitle();
        }
    }

    /**
     * Only acts in add or edit state; button 2 is disabled and its icon picked by the API flag.
     */
    public void disableTitleSaveButton() {
        LogUtils.debug("EditNote", "==disableTitleSaveButton==");
        if (isNewOrEditState()) {
            titleView.setButtonEnabled(2, false);
            NotesUtils.isSpecialNoteType(currentFragment.getEditorHelper());
            titleView.setButtonIcon(2, NotesStaticUtils.sIsApi33Allowed ? R.drawable.vigour_menu_done_sec_dark_bg : R.drawable.vigour_menu_done_sec_bg);
        }
    }

    public void disablePagerScroll() {
        viewPager.disableSwipe();
    }

    /**
     * Counterpart of disableTitleSaveButton: in add or edit state it re-enables button 2 with the
     * same icon choice.
     */
    public void enableTitleSaveButton() {
        LogUtils.debug("EditNote", "==enableTitleSaveButton==");
        if (isNewOrEditState()) {
            titleView.setButtonEnabled(2, true);
            titleView.setButtonIcon(2, NotesStaticUtils.sIsApi33Allowed ? R.drawable.vigour_menu_done_sec_dark_bg : R.drawable.vigour_menu_done_sec_bg);
        }
    }

    public void enablePagerScroll() {
        viewPager.enableSwipe();
    }

    public int getSavedPosition() {
        return savedPosition;
    }

    /**
     * Reads the pager directly, unlike getPosition, which returns the index last recorded by this
     * activity.
     */
    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    /**
     * Returns the live list, so callers see and share every later rebuild.
     */
    public List<PageItem> getPageItems() {
        return pageItems;
    }

    /**
     * The current page gets the first chance at each key event, and an event it consumes never
     * reaches the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (currentFragment != null && currentFragment.handleKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public String getAction() {
        return action;
    }

    public boolean hasScrolled() {
        return hasScrolled;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Compares by identity, so only the exact fragment instance that is current counts as showing.
     */
    public boolean isCurrentFragmentShowing(NotesBaseFragment fragment) {
        boolean show = fragment == currentFragment;
        LogUtils.debug("EditNote", "isCurrentFragmentShowing isFragmentShowing:" + show);
        return show;
    }

    public void refreshLayout() {
        rootLayout.requestLayout();
    }

    /**
     * Precondition: pagerAdapter already exists, because the old adapter is notified after the
     * lists are cleared so the pager drops its pages. The requested index is clamped into the rows
     * found. Example: 7 rows and position 9 give 6, and position -3 gives 0.
     */
    public void loadNotes(int position) {
        pageItems.clear();
        fragments.clear();
        pagerAdapter.notifyDataSetChanged();
        Cursor c = null;
        try {
            // In search mode the search filter is used with a freshly read sort order; otherwise
            // the folder filter and sortOrder from onCreate are used.
            if (searchText != null) {
                c = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, searchSelection, null, NotesUtils.getNoteSortOrder());
            } else {
                c = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, selection, null, sortOrder);
            }
            // With no matching notes there is nothing to show, so the activity finishes.
            if (c == null || c.getCount() <= 0) {
                pagerAdapter.notifyDataSetChanged();
                finish();
            } else {
                while (c.moveToNext()) {
                    PageItem page = new PageItem();
                    page.action = action;
                    page.position = c.getPosition();
                    page.viewPosition = -1;
                    page.noteId = c.getInt(c.getColumnIndex("_id"));
                    pageItems.add(page);
                }
                LogUtils.debug("EditNote", "---------position=" + position + "----cursor.getCount()=" + c.getCount() + "----mFragmentList.size=" + pageItems.size());
                if (position > c.getCount() - 1) {
                    position = c.getCount() - 1;
                } else if (position < 0) {
                    position = 0;
                }
                this.position = position;
                // A fresh adapter makes the pager rebuild every page from the new list; the page
                // change listener from onCreate stays attached to the pager.
                pagerAdapter = new NotePagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(position);
                // The title mode follows the page that was selected.
                isRecycleBin = pageItems.get(position).isRecycle;
                if (pageItems.get(position).showsTitleBar) {
                    resetTitleBar();
                } else {
                    updateTitleBar();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug("EditNote", "---onActivityResult---requestCode=" + requestCode + ", resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fast repeated presses are ignored. When the page's save returns true, super.onBackPressed is
     * skipped and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        LogUtils.debug("EditNote", "-----onBackPressed-----");
        if (!NotesStaticUtils.isFastClick()) {
            NotesUtils.putBooleanPref(this, "save_note", false);
            LogUtils.debug("EditNote", "onBackPressed mEditNoteFragment:" + currentFragment);
            boolean isResumeDeleted = false;
            if (currentFragment != null) {
                isResumeDeleted = currentFragment.saveOnBackPressed();
            }
            updateNewNoteFlag();
            if (!isResumeDeleted) {
                super.onBackPressed();
            }
            // The custom exit transition applies only to new notes, and only when the system has
            // the matching build style.
            if (EditAction.ACTION_ADD.equals(action) && NotesStaticUtils.hasVigourBuildStyle()) {
                overridePendingTransition(50593792, 50593793);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustTitleTopMargin();
    }

    /**
     * The theme has to be set before super.onCreate so it applies to the window being created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!NotesStaticUtils.sIsApi33Allowed) {
            setTheme(R.style.NotesNoEditTheme);
        }
        super.onCreate(savedInstanceState);
        LogUtils.debug("EditNote", "---onCreate---");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.edit_note_layout);
        initViews();
        TelephonyConfig.getInstance().init(this);
        Cursor c = null;
        screenOffReceiver = new ScreenOffReceiver();
        localBroadcastHelper = LocalBroadcastManager.getInstance(this);
        registerReceivers();
        Intent intent = getIntent();
        action = intent.getAction();
        Bundle arguments = intent.getExtras();
        // Extras are optional; without them position stays 0 and folderId stays -1, so the default
        // filter is used.
        if (arguments != null) {
            position = arguments.getInt("position");
            searchText = arguments.getString("searchText");
            searchSelection = arguments.getString("search_selection");
            folderId = arguments.getLong("folderid", -1);
            // folderId -100 turns on recycle-bin mode even when the launch did not come from a
            // note folder.
            if (folderId == -100) {
                isRecycleBin = true;
            }
            isFromNewNote = arguments.getBoolean("isFromNewNote", false);
            isFromNoteFolder = arguments.getBoolean("isFromNoteFolder", false);
            launchSource = arguments.getInt("launch", -1);
            if (!(searchText == null || searchText.isEmpty())) {
                isSearch = true;
            }
            LaunchFromUtils.recordNotesSource(this, getIntent());
        }
        NotesApplication.setFloating(false);
        savedPosition = position;
        // Example: folderId 5 from a note folder gives "dirty<2 AND has_passwd<2 AND folderID=5".
        // folderId -110 uses the alarm filter and sorts by alarm time ascending whether or not the
        // launch came from a folder.
        if (folderId >= 0 && isFromNoteFolder) {
            selection = "dirty<2 AND has_passwd<2 AND folderID=" + folderId;
        } else if (folderId == -100 && isFromNoteFolder) {
            selection = "dirty<2 AND has_passwd=2";
        } else if (folderId == -110) {
            selection = "dirty<2 AND has_passwd<2 AND has_alarm=1";
            sortOrder = "alarmtime ASC";
        }
        if (NotesStaticUtils.isHomePackage("com.vivo.simplelauncher")) {
            isSimpleLauncher = true;
        }
        LogUtils.debug("EditNote", "onCreate==mAction:" + action + "==searchText:" + searchText + "==mPosition:" + position + "==mFolderID:" + folderId);
        // Runs before any page exists, so the status-bar icon update returns early and the title
        // is only prepared.
        updateTitleBar();
        // A new note gets exactly one page with no note id. The requested position is passed to
        // the pager unchanged.
        if (EditAction.ACTION_ADD.equals(action)) {
            PageItem page = new PageItem();
            page.action = action;
            page.position = 0;
            page.viewPosition = launchSource;
            pageItems.add(page);
            viewPager.setOffscreenPageLimit(1);
            pagerAdapter = new NotePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(pageChangeListener);
            LogUtils.debug("EditNote", "EditNote.ADD  mPosition=" + position);
            viewPager.setCurrentItem(position);
        } else if (EditAction.ACTION_VIEW.equals(action)) {
            try {
                if (searchText != null) {
                    c = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, searchSelection, null, NotesUtils.getNoteSortOrder());
                } else {
                    c = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, selection, null, sortOrder);
                }
                if (c != null && c.getCount() > 0) {
                    LogUtils.debug("EditNote", "onCreate==getCount:" + c.getCount());
                    while (c.moveToNext()) {
                        PageItem page2 = new PageItem();
                        page2.action = action;
                        page2.position = c.getPosition();
                        page2.viewPosition = -1;
                        page2.noteId = c.getInt(c.getColumnIndex("_id"));
                        pageItems.add(page2);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // A requested position past the end is pulled back to the last page.
            if (position >= pageItems.size()) {
                position = pageItems.size() - 1;
            }
            if (position == 0) {
                lastPosition = 0;
            }
            viewPager.setOffscreenPageLimit(1);
            pagerAdapter = new NotePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(pageChangeListener);
            viewPager.setCurrentItem(position);
        } else {
            finish();
        }
        if (EditAction.ACTION_ADD.equals(action)) {
            // getIdentifier returns 0 when the style is missing, in which case the default window
            // animation is kept.
            int resid = getResources().getIdentifier("vigourNewBuildActivity", "style", "android");
            LogUtils.debug("EditNote", "<onCreate> resid:" + resid);
            if (resid != 0) {
                getWindow().setWindowAnimations(resid);
            }
        }
        disableAutoFill();
        setupInsets();
    }

    /**
     * Hidden content is shown again unless the home key was pressed. The shared undo queue and the
     * bitmap caches are cleared, the timer thread is stopped and its handler dropped, and
     * shutdownNow interrupts any running save; saveInBackground then returns at once because the
     * executor reports shutdown.
     */
    @Override
    protected void onDestroy() {
        LogUtils.debug("EditNote", "---onDestroy---");
        // Hidden content is shown again on exit unless the home key was pressed.
        if (!NotesStaticUtils.sIsHomeKeyPressed) {
            NotesStaticUtils.showEncryptedContent(getApplicationContext());
        }
        unregisterReceivers();
        CommandQueue.getInstance().clear();
        pageItems.clear();
        fragments.clear();
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        if (BitmapCacheHelper.getInstance(getApplicationContext()) != null) {
            BitmapCacheHelper.getInstance(getApplicationContext()).clearAll();
            BitmapCacheHelper.getInstance(getApplicationContext()).closeThreadPool();
        }
        if (HalfBitmapCache.getInstance() != null) {
            HalfBitmapCache.getInstance().clearAll();
        }
        this.bitmapCache.clear();
        if (this.handlerThread != null) {
            this.handlerThread.quit();
        }
        if (this.timerHandler != null) {
            this.timerHandler.removeCallbacksAndMessages(null);
            this.timerHandler = null;
        }
        if (saveExecutor != null) {
            saveExecutor.shutdownNow();
        }
        RecordSpan.clearCache();
        ComponentManager.destroyAll();
        super.onDestroy();
    }

    /**
     * Content or an image path in the new intent is added to the current page; when there is no
     * current page it is dropped.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.debug("EditNote", "---onNewIntent---");
        super.onNewIntent(intent);
        if (intent != null) {
            String content = intent.getStringExtra("note_content");
            String imagePath = intent.getStringExtra("image_path");
            boolean active = false;
            boolean activeView = content != null || imagePath != null;
            if (activeView && currentFragment != null) {
                active = true;
            }
            if (active) {
                currentFragment.addContentFromScanner(content, imagePath);
            }
        }
    }

    /**
     * The timer stops after super.onPause, and onResume starts it again.
     */
    @Override
    protected void onPause() {
        if (currentFragment != null) {
            LogUtils.debug("EditNote", "---onPause---mEditNoteFragment.getState()=" + currentFragment.getState());
        }
        super.onPause();
        stopTimerTask();
    }

    /**
     * An empty result array is ignored. A result of 0 means granted. For 127 and 129 nothing
     * happens on grant; on denial, 127 shows dialog 1 when no rationale is needed and 129 shows
     * dialog 3 when one is. For 131, a grant starts recording on the current page and a denial
     * shows dialog 3 only when a rationale is needed. For 126, 128 and 132, a denial shows dialog
     * 0, 2 or 4, and a grant clears the requested flag.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.debug("EditNote", "---onRequestPermissionsResult---requestCode=" + requestCode + ", permissions=" + permissions + ", grantResults=" + grantResults);
        if (grantResults != null && grantResults.length != 0) {
            switch (requestCode) {
                case 127:
                    if ((grantResults.length <= 0 || grantResults[0] != 0) && !ActivityCompatHelper.shouldShowRationale(this, "android.permission.READ_PHONE_STATE")) {
                        PermissionUtils.showPermissionDeniedDialog(this, 1);
                        return;
                    }
                    return;
                case 131:
                    if (grantResults.length <= 0 || grantResults[0] != 0) {
                        if (ActivityCompatHelper.shouldShowRationale(this, "android.permission.RECORD_AUDIO")) {
                            PermissionUtils.showPermissionDeniedDialog(this, 3);
                            return;
                        }
                        return;
                    }
                    currentFragment.onRecordButtonClick();
                    return;
                case 126:
                    if (grantResults.length <= 0 || grantResults[0] != 0) {
                        PermissionUtils.showPermissionDeniedDialog(this, 0);
                        return;
                    } else {
                        PermissionUtils.permissionRequested = false;
                        return;
                    }
                case 128:
                    if (grantResults.length <= 0 || grantResults[0] != 0) {
                        PermissionUtils.showPermissionDeniedDialog(this, 2);
                        return;
                    } else {
                        PermissionUtils.permissionRequested = false;
                        return;
                    }
                case 129:
                    if ((grantResults.length <= 0 || grantResults[0] != 0) && ActivityCompatHelper.shouldShowRationale(this, "android.permission.READ_CALENDAR")) {
                        PermissionUtils.showPermissionDeniedDialog(this, 3);
                        return;
                    }
                    return;
                case 132:
                    if (grantResults.length <= 0 || grantResults[0] != 0) {
                        PermissionUtils.showPermissionDeniedDialog(this, 4);
                        return;
                    } else {
                        PermissionUtils.permissionRequested = false;
                        return;
                    }
                default:
                    return;
            }
        }
    }

    @Override
    protected void onRestart() {
        LogUtils.debug("EditNote", "-----onRestart-----");
        super.onRestart();
    }

    /**
     * Saved state is kept only when it was written in multi-window mode, which adds the marker
     * extra. Example: the process is killed while full screen; on return the main Notes screen
     * starts in a new cleared task and this editor finishes instead of restoring.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (!isInMultiWindowMode() && !savedInstanceState.getBoolean("intent_key_save_instance_no_finish", false)) {
            LogUtils.info("EditNote", "onRestoreInstanceState: finish");
            try {
                Intent intent = new Intent(getApplicationContext(), Notes.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            } catch (Exception e) {
                LogUtils.exception("EditNote", "onRestoreInstanceState:", e);
            }
            finish();
            return;
        }
        LogUtils.info("EditNote", "onRestoreInstanceState: no finish");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Marks the editor active and arms the autosave timer, which onPause stops again.
     */
    @Override
    protected void onResume() {
        LogUtils.debug("EditNote", "---onResume---");
        super.onResume();
        refreshLayout();
        NotesApplication.setEditNoteActive(true);
        startTimerTask();
    }

    /**
     * The marker written here in multi-window mode is what onRestoreInstanceState checks.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtils.debug("EditNote", "---onSaveInstanceState---");
        if (isInMultiWindowMode()) {
            LogUtils.info("EditNote", "onSaveInstanceState: ");
            outState.putBoolean("intent_key_save_instance_no_finish", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        LogUtils.debug("EditNote", "---onStop---");
        super.onStop();
        refreshLayout();
        NotesApplication.setEditNoteActive(false);
    }

    /**
     * After the screen went off while an encrypted note was open, regaining focus shows hidden
     * content and opens settings with request 10, unless notes are locked or focus came back from
     * the note chooser. Focus changes always reach the page.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (currentFragment != null) {
            LogUtils.debug("EditNote", "-----StaticUtils.isScreenOff=" + NotesStaticUtils.sIsScreenOff + "    isEncrypted=" + currentFragment.isEncrypted + "    hasFocus=" + hasFocus + "    !StaticUtils.isNoteChooserActivityFocus=" + (!NotesStaticUtils.sIsNoteChooserActivityFocus));
            if (NotesStaticUtils.sIsScreenOff && currentFragment.isEncrypted && !NotesUtils.isNoteLocked() && hasFocus && !NotesStaticUtils.sIsNoteChooserActivityFocus) {
                LogUtils.debug("EditNote", "---onWindowFocusChanged launchSettings---");
                NotesStaticUtils.sIsScreenOff = false;
                NotesStaticUtils.showEncryptedContent(getApplicationContext());
                currentFragment.launchSettings(10);
            }
            // Focus returning clears the chooser flag, so later focus gains are not treated as
            // coming back from the chooser.
            if (hasFocus) {
                NotesStaticUtils.sIsNoteChooserActivityFocus = false;
            }
            currentFragment.onHostWindowFocusChanged(hasFocus);
        }
    }

    public void setSavedPosition(int position) {
        savedPosition = position;
    }

    /**
     * Lets a page keep a touch gesture from being taken over by the pager's swipe.
     */
    public void setDisallowIntercept(boolean disallow) {
        if (viewPager != null) {
            viewPager.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * Rebuilds every page after a save, in view state, with isSearchResult set from success. The
     * page whose _id equals id becomes the current, saved and last position. Example: id 42 found
     * at row 3 opens page 3. If the id is not found, page 0 is used, and an empty result finishes
     * the activity.
     */
    public void refreshFragmentLists(int viewPosition, long id, boolean success) {
        hasScrolled = false;
        Cursor cursor = null;
        try {
            if (searchText != null) {
                cursor = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, searchSelection, null, NotesUtils.getNoteSortOrder());
            } else {
                cursor = getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, selection, null, sortOrder);
            }
            pageItems.clear();
            fragments.clear();
            // The lists are cleared and the old adapter notified before the new one is set, so the
            // pager drops fragments built from the old list.
            pagerAdapter.notifyDataSetChanged();
            int positionAfterSave = 0;
            action = EditAction.ACTION_VIEW;
            if (cursor == null || cursor.getCount() <= 0) {
                LogUtils.debug("EditNote", "---setFragmentLists has no search result---");
                finish();
            } else {
                LogUtils.debug("EditNote", "setFragmentLists==getCount:" + cursor.getCount() + " viewPosition:" + viewPosition + " id:" + id);
                while (cursor.moveToNext()) {
                    if (cursor.getLong(cursor.getColumnIndex("_id")) == id) {
                        positionAfterSave = cursor.getPosition();
                        setSavedPosition(positionAfterSave);
                        lastPosition = positionAfterSave;
                        LogUtils.debug("EditNote", "---setFragmentLists positionAfterSave=" + positionAfterSave);
                    }
                    PageItem page = new PageItem();
                    page.action = action;
                    page.position = cursor.getPosition();
                    page.viewPosition = -1;
                    page.isSearchResult = success;
                    page.noteId = cursor.getInt(cursor.getColumnIndex("_id"));
                    pageItems.add(page);
                }
                position = positionAfterSave;
                viewPager.setOffscreenPageLimit(1);
                pagerAdapter = new NotePagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setOnPageChangeListener(pageChangeListener);
                viewPager.setCurrentItem(positionAfterSave);
            }
        } catch (Exception e) {
            LogUtils.debug("EditNote", "---setFragmentLists FAILED!---" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void onReservedHook() {
    }

    public void onEmptyHook() {
    }
}
