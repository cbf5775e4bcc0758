/*
 * Shows the notes of one folder as a drag-sortable list, along with an in-place search list, a
 * multi-select mode and a long-press context menu. The launching intent's extras choose the
 * folder: all notes, a single folder, or the recycle bin. queryNotesList runs a NotesQueryTask
 * whose cursor mQueryNotesListDataCallBack turns into NotesCardBean rows on a private
 * HandlerThread, then posts them to mHandler. Background delete, move and restore jobs report back
 * through numbered mHandler messages that requery, leave selection mode and show snackbars.
 * Actions needing the lock screen stash their target in fields such as mTempNoteId,
 * mContextMenuPosition and mEncrytedFlag, and onActivityResult finishes them by request code.
 */
package com.vivo.notes;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vivo.listanimation.AnimationItem;
import com.vivo.listanimation.ListAnimator;
import com.vivo.notes.appwidget.WidgetNoteDataManager;
import com.vivo.notes.db.VivoNotesContract.Note;
import com.vivo.notes.db.VivoNotesContract.Picture;
import com.vivo.notes.db.VivoNotesContract.Record;
import com.vivo.notes.notescard.NotesCardBean;
import com.vivo.notes.search.NotesSearchActivity;
import com.vivo.notes.utils.CalendarManager;
import com.vivo.notes.widget.MessageDialog;
import com.vivo.notes.widget.common.FakeView;
import com.vivo.notes.widget.common.LKListView;
import com.vivo.notes.widget.common.SearchControl;
import com.vivo.notes.widget.common.SearchView;
import com.vivo.notes.widget.common.list.DragSortListView;
import com.vos.widget.VToolBar;

import app.editor.EditAction;
import folder.selector.FolderSelectorHandler;
import app.model.AlarmInfo;
import app.distribution.StatsReporter;
import app.notes.task.NoteRecord;
import app.notes.task.NotesQueryTask;
import app.notes.task.QueryCallback;
import app.util.ActivityTracker;
import app.util.BitmapCache;
import app.util.DimenUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.ReportUtils;
import app.util.ThreadPoolUtils;
import app.util.VoiceUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotesListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        SearchView.SearchListener, SearchView.ScrollLockListener {
    private static final String TAG = "NotesListActivity";
    /**
     * Broadcast action whose "picture" extra names one thumbnail that CacheClearReceiver drops
     * from BitmapCache.
     */
    private static final String THUMBNAIL_CACHE_RECEIVER = "com.vivo.cloud.action.CLEAR_NOTEPIC_CACH";
    /**
     * GalleryUpdateReceiver listens for this action and reloads the whole note list whenever it
     * arrives.
     */
    private static final String UPDATE_GALLERY_ACTION = "com.vivo.notes.action.UPDATE_GALLERY";
    private static final String FINISH_SELF_ACTION = "com.vivo.notes.action.FINISH_SELF";
    /**
     * Preference key passed to NotesUtils.updateRecentDeleteDialogTime once the user accepts the
     * move-to-recycle notice, so the notice can be rate-limited.
     */
    private static final String RECENT_DELETE_DIALOG_TIME = "recently_delete_dialog_time";
    View mEmptyLayout;
    private Dialog mDialog;
    View mEmptyView;
    private FloatingActionButton mAddNoteButton;
    VToolBar mToolbar;
    private TextView mRecycleHintView;
    GalleryUpdateReceiver galleryReceiver;
    /**
     * Index into mNoteslist or mSearchNotelist of the note last clicked or long-pressed;
     * openSearchedNote(-1) and the folder-move result read it after the other activity returns.
     */
    private int mPosition;
    CacheClearReceiver mCacheReceiver;
    private MediaEjectReceiver ejectReceiver;
    private ContentResolver mContentResolver;
    private HandlerThread mThread;
    private MessageDialog mProgressDialog;
    private Handler mThreadHandler;
    /**
     * Snapshot of the adapter's selection count, taken when the bulk delete dialog opens and
     * reused by its message and tracking call.
     */
    private int mSelectedCount;
    /**
     * True between onResume and onPause; the list query callback drops results while it is false,
     * and the batch loop on the worker thread stops early.
     */
    private boolean mResumed;
    /**
     * Text that message 5 shows as a snackbar; the bulk delete path sets it before starting.
     */
    private String mPendingToastMsg;
    private int mListBottomPadding;
    private boolean mSelectionMode;
    private int mListMenuBottomPadding;
    /**
     * Set when a context menu is built so the click that can follow a long press does not also
     * open the note; focus changes, pause, resume and selection clicks clear it.
     */
    private boolean mIgnoreClick;
    private ListAnimator listAnimator;
    /**
     * Bottom padding applied by updateListPadding; entering selection mode copies
     * mListMenuBottomPadding into it, and leaving restores mListBottomPadding, or 0 in the recycle
     * bin.
     */
    private int mBottomPadding;
    /**
     * Adapter position minus the one header row, so it indexes mNoteslist or mSearchNotelist
     * directly depending on which list is visible; single delete, restore and the lock result for
     * request 102 read it later.
     */
    private int mContextMenuPosition;
    private ViewStub mViewStub;
    /**
     * Number of encrypted notes in the current selection; when it is positive and the secret
     * password is on, bulk delete needs the lock screen (request 103) first.
     */
    private int mEncryptedSelectedCount;
    private View mStubEmptyView;
    /**
     * Set after opening, creating or moving a note; onResume overwrites it from the "save_note"
     * preference before deciding to scroll to the top.
     */
    private boolean mNeedScrollPositionToTop;
    private SearchView mSearchView;
    private RelativeLayout mRootLayout;
    private RelativeLayout mListViewContainer;
    private Dialog mConfirmDialog;
    private LKListView mSearchListView;
    private View mStickTopListViewHeader;
    private View mSearchListviewHeader;
    private LinearLayout mStickTopLinearlayout;
    private LinearLayout mSearchBoxLayout;
    private NoteItemClickListener itemClickListener;
    /**
     * Wall-clock stamp shared by several debounce checks with different windows (300, 400 and 800
     * ms), so a click on one control can block another shortly after.
     */
    private long mLastClickTime;
    private long mTimeNow;
    private Context mContext;
    DragSortListView mListView;
    private NotesListAdapter mAdapter;
    private String mFolderName;
    private NotesListAdapter mSearchNotesAdapter;
    private String mSelectFolderName;
    /**
     * Alarm time and content captured by buildNoteContextMenu, used after the lock result for
     * request 101 to re-add or cancel the note's calendar event.
     */
    private long mAlarmTime;
    private String mCurrentAlarmItem;
    private ArrayList<NotesCardBean> mNoteslist = new ArrayList<>();
    private ArrayList<NotesCardBean> mSearchNotelist = new ArrayList<>();
    /**
     * Uptime stamp of the last toolbar switch; isActionIntervalPassed measures the 400 ms guard
     * from here.
     */
    private long mLastActionTime = 0;
    private Boolean mIsAllSelected = Boolean.FALSE;
    private int mEncryptedItemPosition = 0;
    /**
     * Count of notes touched by the last bulk restore or move, written on a pool thread and read
     * by messages 7 and 9 on the main thread.
     */
    private int mNum = 0;
    private SearchControl searchControl = null;
    private FakeView mFakeView = null;
    String mInputText = "";
    String mLastSearchText = "";
    private String mSearchText = "";
    private float mTouchOffset = 0.0F;
    private boolean mIsAllNotes = false;
    private boolean isRecycleMode = false;
    /**
     * True while the in-place search list is shown, from onSearchClick until unlockScroll.
     */
    private boolean mSearchLock = false;
    /**
     * Encrypted state of the note whose context menu was last built; it decides lock versus unlock
     * in the request 101 result and whether deleteSingleNote needs the lock screen.
     */
    private boolean mEncrytedFlag = false;
    private boolean mStickTopFlag = false;
    /**
     * True while a folder selector, lock screen or bulk delete is pending; exitSelectionMode and
     * onResume keep selection mode while it is set, so the pending job can still read the
     * adapter's selected ids.
     */
    private boolean mFolderSelectorAlive = false;
    /**
     * Id of the single note an action targets across an activity round trip: opening, locking,
     * moving or deleting it.
     */
    private long mTempNoteId = 0;
    /**
     * -1 means no folder filter; onCreate sets -100 for the recycle bin, the same value
     * openSearchedNote passes for recycled notes.
     */
    private long mFolderId = -1;
    /**
     * onCreate narrows this selection to the recycle bin (has_passwd=2) or to one folder; dirty<2
     * leaves out rows that permanent deletion marked with dirty=2.
     */
    private String mQueryCondition = "dirty<2 AND has_passwd<2";
    /**
     * DragSortListView calls this when a row is removed, including through removeItemAt from
     * deleteSingleNote and the request 102 result. In the recycle bin the note goes to
     * NotesQueryTask.deleteNote; elsewhere it goes to encryptNote. The list is then requeried in
     * both cases.
     */
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {

        @Override
        public void remove(int position) {
            NotesQueryTask notesQueryTask = new NotesQueryTask();
            int data;
            if (isRecycleMode) {
                ReportUtils.trackEventVarargs("031|001|01|040", true, "delete_num", "1", "cfrom", "1");
                data = notesQueryTask.deleteNote(mContext, mAdapter.getNote(position));
            } else {
                data = notesQueryTask.encryptNote(mAdapter.getNote(position));
            }
            LogUtils.d(TAG, "remove notes ! result=" + data);
            refreshStickTopHeader();
            queryNotesList();
        }
    };
    /**
     * Posted to the thread pool by onCreate when the secret password is off. It finds every row
     * with dirty<2 and isEncrypted=1, then clears isEncrypted and sets dirty=1 with one update per
     * row. Exceptions are only logged, and the finally block closes the cursor either way.
     */
    private Runnable mUpdateEncryptedNoteRunnable = new Runnable() {
        @Override
        public void run() {
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(Note.CONTENT_URI, new String[]{"_id"},
                        "dirty<? AND isEncrypted =?", new String[]{String.valueOf(2), String.valueOf(1)},
                        NotesUtils.getNoteSortOrder());
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        Uri uri = Uri.parse(Note.CONTENT_URI + "/" + id);
                        ContentValues values = new ContentValues();
                        values.put("isEncrypted", Integer.valueOf(0));
                        values.put("dirty", Integer.valueOf(1));
                        mContext.getContentResolver().update(uri, values, null, null);
                    }
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "---mUpdateEncryptedNoteRunnable Exception:" + e);
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    };
    /**
     * Receives the folder selector's result. Either way mFolderSelectorAlive is cleared first, so
     * a later exitSelectionMode can proceed.
     */
    private FolderSelectorHandler.FolderSelectorCallback folderSelectCallback = new FolderSelectorHandler.FolderSelectorCallback() {
        @Override
        public void onCancel() {
            mFolderSelectorAlive = false;
        }

        @Override
        public void onFolderSelected(long[] noteIds, long folderId, String folderName) {
            mFolderSelectorAlive = false;
            if (noteIds == null) {
                return;
            }
            // One id, e.g. {42}, moves just that note by its uri. More ids go to
            // moveSelectedNotes, which rereads the ids from the adapter selection rather than this
            // array and narrows folderId to int.
            if (noteIds.length == 1) {
                moveNoteToFolder(noteIds[0], folderId, folderName);
            } else {
                moveSelectedNotes((int) folderId, folderName);
            }
            if (isActionIntervalPassed()) {
                exitSelectionMode();
                showNormalToolbar();
            }
        }
    };
    /**
     * Main-thread handler, since it is created with the activity's looper. Message 4 leaves
     * selection mode if 400 ms have passed since the last toolbar switch, 5 shows
     * mPendingToastMsg, 6 requeries, 7 reports a move with mNum and mSelectFolderName, 8 shows the
     * add button, and 9 reports a restore. Each message ends with refreshStickTopHeader, and
     * onDestroy nulls the field.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "---handleMessage---msg.what=" + msg.what);
            switch (msg.what) {
                case 4:
                    if (isActionIntervalPassed()) {
                        exitSelectionMode();
                        showNormalToolbar();
                    }
                    break;
                case 5:
                    ActivityTracker.showSnackbar(mPendingToastMsg);
                    break;
                case 6:
                    queryNotesList();
                    break;
                case 7: {
                    String message = getString(R.string.move_success_toast, Integer.valueOf(mNum), mSelectFolderName);
                    LogUtils.d(TAG, "=moveSuccess==moveTo=" + mSelectFolderName + "==mNum=" + mNum);
                    ActivityTracker.showSnackbar(message);
                    break;
                }
                case 8:
                    if (mAddNoteButton != null) {
                        mAddNoteButton.show();
                    }
                    break;
                case 9:
                    // msg.obj is the Boolean includeSelectedItem from batchRestoreNotes, so "true"
                    // marks the single context-menu restore and anything else the counted bulk
                    // restore.
                    if ("true".equals(msg.obj.toString())) {
                        ActivityTracker.showSnackbar(mContext.getString(R.string.restore_success));
                        break;
                    }
                    ActivityTracker.showSnackbar(mContext.getString(R.string.restore_success_count, Integer.valueOf(mNum)));
                    break;
                default:
                    break;
            }
            refreshStickTopHeader();
        }
    };
    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mTimeNow = System.currentTimeMillis();
            // Accepts the click when 300 ms have passed, or when the clock moved backwards.
            // Example: last click at 1000, a click at 1200 is ignored and one at 1300 runs.
            if (isActionIntervalPassed() && (mTimeNow - mLastClickTime >= 300L || mTimeNow <= mLastClickTime)) {
                mLastClickTime = mTimeNow;
                if (mSelectionMode) {
                    showNormalToolbar();
                    exitSelectionMode();
                } else {
                    onBackPressed();
                }
            }
        }
    };
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (System.currentTimeMillis() - mLastClickTime < 400L) {
                LogUtils.d(TAG, "---click right button TOO FAST---");
                return;
            }
            LogUtils.d(TAG, "---click edit button---");
            // folder_type is "3" in the recycle bin, "2" for all notes and "1" for a single
            // folder.
            ReportUtils.trackEventVarargs("004|011|01|040", true, "folder_from", "2", "folder_type",
                    isRecycleMode ? "3" : mIsAllNotes ? "2" : "1");
            enterSelectionMode();
            mLastClickTime = System.currentTimeMillis();
        }
    };
    private View.OnClickListener scrollTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            scrollToTop();
        }
    };
    private View.OnClickListener newNoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ignores clicks within 800 ms of the last one; the second test lets a click through
            // if the clock was set back.
            if (System.currentTimeMillis() - mLastClickTime < 800L && System.currentTimeMillis() > mLastClickTime) {
                return;
            }
            mLastClickTime = System.currentTimeMillis();
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("note_list_from", "2");
            StatsReporter.reportCounted(mContext, "003|002|01|040", StatsReporter.MODE_DAILY, paramsMap, null, Boolean.FALSE);
            openNewNote();
            // Set so the list scrolls to the top when this activity resumes after the editor.
            mNeedScrollPositionToTop = true;
        }
    };
    /**
     * Callback for queryNotesList. setCloseCursor(false) there hands the cursor to this callback,
     * which closes it on each path it takes. Results arriving while not resumed are discarded.
     */
    private QueryCallback mQueryNotesListDataCallBack = new QueryCallback() {
        @Override
        public void onError(int errorCode) {
            LogUtils.d(TAG, "queryNotesListData fail:" + errorCode);
            showEmptyView();
        }

        @Override
        public void onEmpty() {
            if (mResumed) {
                mNoteslist.clear();
                mAdapter.updateData(mNoteslist);
                updateEmptyState();
                showEmptyView();
                LogUtils.d(TAG, "queryNotesListData onQueryEncrypt");
            }
        }

        @Override
        public void onResult(final Cursor cursor) {
            if (mResumed) {
                if (cursor == null) {
                    LogUtils.d(TAG, "no list data.");
                    showEmptyView();
                    return;
                }
                if (cursor.getCount() == 0) {
                    LogUtils.d(TAG, "no list data.");
                    showEmptyView();
                    cursor.close();
                    return;
                }
                // Rows are converted on the HandlerThread so large lists do not block the main
                // thread, while showListView runs at once and the rows arrive later.
                if (mThreadHandler != null) {
                    mThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final List<NotesCardBean> list = new ArrayList<>();
                                cursor.moveToFirst();
                                int count = 0;
                                // publish the loaded rows to the list in batches of 1000
                                while (!cursor.isAfterLast() && mResumed) {
                                    NoteRecord record = NotesQueryTask.toRecord(cursor);
                                    list.add(new NotesCardBean(record));
                                    cursor.moveToNext();
                                    count++;
                                    // Every 1000 rows, a copy of everything read so far is posted,
                                    // not just the last 1000, and it replaces mNoteslist. Example:
                                    // with 2500 rows the list shows 1000, then 2000, then 2500
                                    // from the final post. The copy is needed because list keeps
                                    // growing on this thread.
                                    if (count == 1000) {
                                        Handler handler = mHandler;
                                        if (handler != null) {
                                            final List<NotesCardBean> batch = new ArrayList<>(list);
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mNoteslist.clear();
                                                    mNoteslist.addAll(batch);
                                                    mAdapter.updateData(mNoteslist);
                                                    updateEmptyState();
                                                }
                                            });
                                            count = 0;
                                        }
                                    }
                                }
                                // Posts the full list when rows remain after the last batch. With
                                // an exact multiple, e.g. 2000 rows, count ends at 0 and the batch
                                // at 2000 already held everything.
                                if (count > 0 && mHandler != null && mResumed) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mNoteslist.clear();
                                            mNoteslist.addAll(list);
                                            mAdapter.updateData(mNoteslist);
                                            updateEmptyState();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                LogUtils.e(TAG, "<mQueryNotesListDataCallBack onQuerySuccess> Exception: " + e);
                                e.printStackTrace();
                                ReportUtils.reportCode(405, "QueryNotesListDataCallBack onQuerySuccess: "
                                        + ReportUtils.getErrorMessage(e));
                            } finally {
                                // Closed here on the worker thread, after the loop, because the
                                // query task was told not to close it.
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                    });
                }
                showListView();
                LogUtils.d(TAG, "queryNotesListData onQuerySuccess");
            } else if (cursor != null) {
                cursor.close();
            }
        }
    };

    /**
     * Click handler for the search results list. Position minus one skips the search box header
     * added by addListHeaders; e.g. adapter position 3 is mSearchNotelist index 2. Encrypted notes
     * go through lock request 106, whose result reopens the note from mPosition.
     */
    public class NoteItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (System.currentTimeMillis() - NotesListActivity.this.mLastClickTime >= 800 || System.currentTimeMillis() <= NotesListActivity.this.mLastClickTime) {
                NotesListActivity.this.mLastClickTime = System.currentTimeMillis();
                int i = position - 1;
                NotesListActivity.this.mPosition = i;
                Map<String, String> map = new HashMap<>();
                map.put("pos", Integer.toString(i));
                map.put("position", "3");
                StatsReporter.reportCounted(NotesListActivity.this.mContext, "003|001|01|040", StatsReporter.MODE_DAILY, map, null,
                        Boolean.FALSE);
                if (i >= 0 && i < NotesListActivity.this.mSearchNotelist.size()) {
                    NotesCardBean note = NotesListActivity.this.mSearchNotelist.get(i);
                    if (Boolean.valueOf(note.isEncrypted()).booleanValue()) {
                        NotesListActivity.this.launchLockSettings(106);
                    } else {
                        NotesListActivity.this.openSearchedNote(i);
                    }
                }
            }
        }
    }

    private class MediaEjectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On a media eject broadcast, cached bitmaps are dropped and the activity finishes.
            BitmapCache.getInstance().clear();
            NotesListActivity.this.finish();
        }
    }

    private class CacheClearReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (THUMBNAIL_CACHE_RECEIVER.equals(intent.getAction())) {
                BitmapCache.getInstance().remove(intent.getStringExtra("picture"));
            }
        }
    }

    private class GalleryUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (!TextUtils.isEmpty(strAction)) {
                if (strAction.equals(UPDATE_GALLERY_ACTION)) {
                    NotesListActivity.this.queryNotesList();
                } else if (strAction.equals(FINISH_SELF_ACTION)) {
                }
            }
        }
    }

    private void updateTitle(String title) {
        // The folder name gets the secondary title style, while any other text, such as the
        // selection count "3", gets the primary style.
        if (TextUtils.equals(title, mFolderName)) {
            mToolbar.setTitleTextAppearance(this, R.style.NotesListTitleSecondaryStyle);
        } else {
            mToolbar.setTitleTextAppearance(this, R.style.NotesListTitleStyle);
        }
        mToolbar.setTitle(title);
    }

    private void showDialogSafely(Dialog dialog) {
        // Shows only a dialog not already showing, and only while the activity is neither
        // finishing nor destroyed, because Android rejects a dialog on a dead window.
        if (dialog != null && !dialog.isShowing() && !isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * The stub is inflated once, and its text is chosen from isRecycleMode at that time.
     */
    private void showEmptyView() {
        if (mStubEmptyView == null) {
            mStubEmptyView = mViewStub.inflate();
            ImageView emptyViewImage = (ImageView) mStubEmptyView.findViewById(R.id.empty_image);
            emptyViewImage.setImageResource(R.drawable.notes_empty_folder2);
            TextView emptyViewText = (TextView) mStubEmptyView.findViewById(R.id.empty_text);
            if (isRecycleMode) {
                emptyViewText.setText(R.string.recycle_empty_prompt);
            } else {
                emptyViewText.setText(R.string.note_info);
            }
        }
        // Hides the list and shows the stub; showListView does the reverse, and both need
        // mViewStub from initViews.
        mListView.setVisibility(View.GONE);
        mViewStub.setVisibility(View.VISIBLE);
    }

    /**
     * Shown by context action 2 when an unencrypted note is on a home-screen widget; OK continues
     * with the same lock request 101 as the direct path.
     */
    private void showPasswordDialog() {
        mDialog = new MaterialAlertDialogBuilder(this).setTitle(R.string.notes_dialog_title).setMessage(R.string.set_pwd_prompt).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NotesListActivity.this.launchLockSettings(101);
            }
        }).setNegativeButton(R.string.cancelstr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NotesListActivity.this.mDialog.dismiss();
            }
        }).create();
        mDialog.show();
    }

    /**
     * Opens note mTempNoteId in EditNote, so callers set that field first; the position and this
     * folder's id travel as extras. Both onItemClick and the request 100 result call it.
     */
    private void openEditNote(int position) {
        try {
            Intent newIntent = new Intent(this, EditNote.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putLong("folderid", mFolderId);
            bundle.putBoolean("isFromNoteFolder", true);
            newIntent.putExtras(bundle);
            newIntent.setData(Uri.parse(Note.CONTENT_URI + "/" + mTempNoteId));
            newIntent.setAction(EditAction.ACTION_VIEW);
            newIntent.putExtra("come_from", "com.notes.notes_list");
            startActivity(newIntent);
            mNeedScrollPositionToTop = true;
        } catch (Exception e) {
            LogUtils.e(TAG, "<startEditNote> Exception e: " + e);
        }
    }

    private void openSearchedNote(int pos) {
        try {
            // -1 means "reuse mPosition", the path taken by the request 106 result after
            // unlocking.
            if (pos == -1) {
                pos = mPosition;
            }
            Intent editIntent = new Intent(this, EditNote.class);
            Bundle bundleData = new Bundle();
            long id = mSearchNotelist.get(pos).getId();
            LogUtils.d(TAG, "---------------the position is " + pos + "---id:" + id);
            bundleData.putInt("position", pos);
            bundleData.putString("searchText", mSearchText);
            bundleData.putLong("id", id);
            // Recycled notes get folder id -100, the same value onCreate uses for recycle mode.
            if (mSearchNotelist.get(pos).isRecycle()) {
                bundleData.putLong("folderid", -100);
            }
            editIntent.putExtras(bundleData);
            editIntent.setData(Uri.parse(Note.CONTENT_URI + "/" + id));
            editIntent.setAction(EditAction.ACTION_VIEW);
            editIntent.putExtra("come_from", "com.notes.notes_list");
            startActivity(editIntent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "startEncryptedSearchItem fail =" + e.getMessage());
        }
    }

    /**
     * -1 means the call comes from the selection toolbar: all selected ids are sent, and a folder
     * is preselected only if every selected note shares it. Example: folders 3, 3, 5 start at 3
     * and become -1 at the third note. With nothing selected, get(0) throws, the catch logs it and
     * no selector opens.
     */
    private void startFolderSelector(int selectedID) {
        try {
            long[] noteids;
            if (selectedID == -1) {
                ArrayList<NotesCardBean> noteList = mAdapter.getSelectedNotes();
                noteids = new long[noteList.size()];
                selectedID = noteList.get(0).getFolderId();
                for (int i = 0; i < noteList.size(); i++) {
                    noteids[i] = noteList.get(i).getId();
                    if (selectedID != -1 && selectedID != noteList.get(i).getFolderId()) {
                        selectedID = -1;
                    }
                }
            } else {
                // Context-menu path: moves only mTempNoteId, with the note's own folder
                // preselected.
                noteids = new long[]{mTempNoteId};
            }
            FolderSelectorHandler.getInstance().startFolderSelector(this, noteids, selectedID, folderSelectCallback);
            mNeedScrollPositionToTop = true;
            // Keeps selection mode alive through the onPause and onResume that the selector
            // causes.
            mFolderSelectorAlive = true;
        } catch (Exception e) {
            LogUtils.e(TAG, "---startFolderSelector Exception !---", e);
        }
    }

    private void stickNoteToTop(NotesCardBean note) {
        Uri mBaseUri = Uri.parse(Note.CONTENT_URI + "/" + note.getId());
        LogUtils.d(TAG, "---stick to top, the uri is " + mBaseUri);
        ContentValues values = new ContentValues();
        // Sort time is the current time plus a large fixed offset; cancelStickNote writes back the
        // note's own time.
        values.put("time_for_top_sort", Long.valueOf(System.currentTimeMillis() + 3153600000000L));
        values.put("dirty", Integer.valueOf(1));
        values.put("is_stick_top", Integer.valueOf(1));
        mContext.getContentResolver().update(mBaseUri, values, null, null);
        if (mSearchListView.getVisibility() == View.VISIBLE) {
            refreshSearchResults();
            // While searching, only the search results are requeried; the main adapter is redrawn
            // from its current list.
            mAdapter.updateData(mNoteslist);
        } else {
            queryNotesList();
        }
    }

    private void setSearchContextMenu(boolean registerMenu) {
        if (registerMenu) {
            registerListMenu(mSearchListView);
        } else {
            unregisterListMenu(mSearchListView);
        }
    }

    /**
     * Registration calls are wrapped so a NullPointerException is printed rather than thrown to
     * the caller.
     */
    private void unregisterListMenu(View view) {
        try {
            unregisterForContextMenu(view);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of registerReceivers, called from onDestroy; each receiver is skipped if it was
     * never created.
     */
    private void unregisterReceivers() {
        if (galleryReceiver != null) {
            unregisterReceiver(galleryReceiver);
        }
        if (ejectReceiver != null) {
            unregisterReceiver(ejectReceiver);
        }
        if (mCacheReceiver != null) {
            unregisterReceiver(mCacheReceiver);
        }
    }

    private void reloadNotesList() {
        queryNotesList();
    }

    private void refreshSearchResults() {
        querySearchResults();
    }

    /**
     * Adds one non-selectable header to each list. This header is why every click and context-menu
     * handler subtracts one from the adapter position.
     */
    private void addListHeaders() {
        mListView.addHeaderView(mStickTopListViewHeader, null, false);
        mSearchListView.addHeaderView(mSearchListviewHeader, null, false);
    }

    /**
     * Restores notes out of the recycle bin on the thread pool. The ids come from mAdapter's
     * selection, plus the context-menu note when includeSelectedItem is set. One "_id IN(...)"
     * update sets has_passwd=0 and folderID=0, and calendar events are re-added for notes with
     * alarm state 1 and a positive alarm time. Example: two selected plus the menu note gives mNum
     * 3.
     */
    private void batchRestoreNotes(final boolean includeSelectedItem) {
        // Chosen on the calling thread, since which list is visible can change before the pool
        // runs the job.
        final NotesListAdapter menuAdapter = mSearchListView.getVisibility() == View.VISIBLE ? mSearchNotesAdapter : mAdapter;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Long> selectedIdList = mAdapter.getSelectedIds();
                    if (includeSelectedItem) {
                        selectedIdList.add(Long.valueOf(menuAdapter.getItemId(mContextMenuPosition)));
                    }
                    mNum = selectedIdList.size();
                    if (mNum > 0) {
                        String idsString = NotesStaticUtils.joinIdList(selectedIdList);
                        ContentValues values = new ContentValues();
                        values.put("has_passwd", Integer.valueOf(0));
                        values.put("dirty", Integer.valueOf(1));
                        values.put("folderID", Integer.valueOf(0));
                        getContentResolver().update(Note.CONTENT_URI, values, "_id IN(" + idsString + ")", null);
                        ArrayList<NotesCardBean> selectionList = mAdapter.getSelectedNotes();
                        if (includeSelectedItem) {
                            selectionList.add(menuAdapter.getNote(mContextMenuPosition));
                        }
                        if (selectionList.size() > 0) {
                            ArrayList<AlarmInfo> batchAlarm = new ArrayList<>();
                            for (NotesCardBean note : selectionList) {
                                if (1 == note.getAlarmState() && note.getAlarmTime() > 0) {
                                    batchAlarm.add(new AlarmInfo(1, note.getId(), note.getNotesNewContent(), note.getAlarmTime()));
                                }
                            }
                            CalendarManager.getInstance(mContext).batchInsertEvents(batchAlarm);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "<batchRestoreNotesToAll> thread exception, ", e);
                }
                Handler handler = mHandler;
                if (handler == null) {
                    return;
                }
                // Removing before sending leaves at most one pending copy of each message, even if
                // several jobs finish close together.
                handler.removeMessages(4);
                handler.sendEmptyMessageDelayed(4, 400);
                handler.removeMessages(6);
                handler.sendEmptyMessageDelayed(6, 400);
                Message msg = Message.obtain();
                msg.what = 9;
                // Message 9 is sent even when mNum is 0; with obj false it then shows the counted
                // text with 0.
                msg.obj = includeSelectedItem;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Unpins the note by writing its own time back as the sort key and clearing is_stick_top, then
     * refreshes whichever list is visible.
     */
    private void cancelStickNote(NotesCardBean note) {
        Uri mBaseUri = Uri.parse(Note.CONTENT_URI + "/" + note.getId());
        LogUtils.d(TAG, "---cancel stick top, the uri is " + mBaseUri);
        ContentValues values = new ContentValues();
        values.put("time_for_top_sort", Long.valueOf(note.getCurrentTime()));
        values.put("dirty", Integer.valueOf(1));
        values.put("is_stick_top", Integer.valueOf(0));
        mContext.getContentResolver().update(mBaseUri, values, null, null);
        if (mSearchListView.getVisibility() == View.VISIBLE) {
            refreshSearchResults();
            mAdapter.updateData(mNoteslist);
        } else {
            queryNotesList();
        }
    }

    /**
     * The context menu is unregistered so a long press in selection mode does not open it. While
     * the search lock is held, only the padding and menu changes happen and selection mode is not
     * entered.
     */
    private void enterSelectionMode() {
        unregisterListMenu(mListView);
        mBottomPadding = mListMenuBottomPadding;
        updateListPadding();
        mAdapter.updateData(mNoteslist);
        if (!mSearchLock) {
            mSearchView.setEnabled(false);
            mIsAllSelected = Boolean.FALSE;
            applySelectionMode(true);
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listAnimator.enterMode();
        }
    }

    /**
     * Does nothing if already in the requested mode. The loop runs to getCount()+1 so the header
     * row is covered too; e.g. 4 notes clear checks on rows 0 to 4.
     */
    private void applySelectionMode(boolean enterMode) {
        if (mSelectionMode != enterMode) {
            mSelectionMode = enterMode;
            mAdapter.setSelectMode(enterMode);
            mAdapter.selectAll(false);
            int count = mAdapter.getCount() + 1;
            for (int i = 0; i < count; i++) {
                mListView.setItemChecked(i, false);
            }
        }
    }

    /**
     * The menu is re-registered first. If a selector, lock screen or bulk delete is pending, the
     * menu is unregistered again and selection is kept, because moveSelectedNotes and
     * deleteSelectedNotes read the adapter's selected ids when they run.
     */
    private void exitSelectionMode() {
        registerListMenu(mListView);
        mAdapter.updateData(mNoteslist);
        mIgnoreClick = false;
        if (mSelectionMode) {
            if (mFolderSelectorAlive) {
                unregisterListMenu(mListView);
                return;
            }
            mSearchView.setEnabled(true);
            applySelectionMode(false);
            listAnimator.exitMode();
            mBottomPadding = isRecycleMode ? 0 : mListBottomPadding;
            updateListPadding();
            mEncryptedSelectedCount = 0;
        }
    }

    /**
     * Uses uptime rather than wall time, so changing the device clock does not break the 400 ms
     * guard after a toolbar switch.
     */
    private boolean isActionIntervalPassed() {
        return SystemClock.uptimeMillis() - mLastActionTime >= 400;
    }

    /**
     * Besides filling the menu, it stashes the note's flags and alarm data for handleContextAction
     * and onActivityResult. Item ids: 1 delete, 2 lock toggle, 3 move or restore, 4 stick toggle.
     * Recycled notes get only 1 and 3.
     */
    private ContextMenu buildNoteContextMenu(ContextMenu menu, NotesCardBean note) {
        String content = note.getNotesNewContent();
        String menuHeader = note.getEditTitle();
        // Without an edit title, a preview of the content is used, and it only feeds the log line
        // below.
        if (TextUtils.isEmpty(menuHeader)) {
            menuHeader = NotesStaticUtils.getNotePreviewText(mContext, content, note.getAlarmTime() > 0).toString();
        }
        mEncrytedFlag = note.isEncrypted();
        mStickTopFlag = note.isStickTop();
        mAlarmTime = note.getAlarmTime();
        mCurrentAlarmItem = content;
        // titles of encrypted notes are only logged shortened
        LogUtils.dp(TAG, "showDialogMenu,title:" + (menuHeader.length() > 6 && mEncrytedFlag
                && !NotesStaticUtils.isNoteContentEmpty(mContext, content)
                ? menuHeader.substring(0, 6) + "..." : menuHeader));
        if (note.isRecycle()) {
            menu.add(0, 1, 0, mContext.getString(R.string.delete)).setIcon(R.drawable.vigour_ic_delete_light_menu);
            menu.add(0, 3, 0, mContext.getString(R.string.mRestore)).setIcon(R.drawable.ic_move_light);
        } else {
            menu.add(0, 1, 0, mContext.getString(R.string.alarm_delete)).setIcon(R.drawable.vigour_ic_delete_light_menu);
            String encrytStr = mEncrytedFlag ? mContext.getString(R.string.lockNote_removeLock) : mContext.getString(R.string.lockNote);
            int encrypImg = mEncrytedFlag ? R.drawable.vigour_ic_remove_lock_light_menu : R.drawable.vigour_ic_lock_light_menu;
            menu.add(0, 2, 0, encrytStr).setIcon(encrypImg);
            menu.add(0, 3, 0, mContext.getString(R.string.move_folder)).setIcon(R.drawable.ic_move_light);
            if (mStickTopFlag) {
                menu.add(0, 4, 0, mContext.getString(R.string.cancel_sticktop)).setIcon(R.drawable.vigour_down_to_top_light);
            } else {
                menu.add(0, 4, 0, mContext.getString(R.string.sticktop)).setIcon(R.drawable.vigour_up_to_top_light);
            }
        }
        return menu;
    }

    /**
     * When NotesUtils allows it, a non-cancelable notice with a single button comes first; that
     * button records the time and then opens the usual delete dialog.
     */
    private void confirmDeleteClick() {
        LogUtils.d(TAG, "----delete button has been touched----");
        if (NotesUtils.canShowRecentDeleteDialog()) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(R.string.alert).setMessage(getString(R.string.move_to_recycle)).setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NotesUtils.updateRecentDeleteDialogTime(NotesApplication.getInstance(),
                                                            RECENT_DELETE_DIALOG_TIME);
                    showDeleteSelectedDialog();
                }
            }).setCancelable(false);
            Dialog dialog = builder.create();
            dialog.show();
        } else {
            showDeleteSelectedDialog();
        }
    }

    /**
     * Confirmation for deleting one note from the context menu; the positive button runs
     * deleteSingleNote with the note's id and recycle state.
     */
    private void showDeleteNoteDialog(final long noteId, final boolean isRecycle) {
            String message = mContext.getString(R.string.delete_message);
            mConfirmDialog = new MaterialAlertDialogBuilder(this).setMessage(message)
                                                                  .setPositiveButton(R.string.delete_ok,
                                                                                     new DialogInterface.OnClickListener() {
                                                                                         @Override
                                                                                         public void onClick(DialogInterface dialog,
                                                                                                             int which) {
                                                                                             deleteSingleNote(noteId, isRecycle);

                                                                                             mConfirmDialog.cancel();
                                                                                         }
                                                                                     })
                                                                  .setNegativeButton(R.string.cancelstr,
                                                                                     new DialogInterface.OnClickListener() {
                                                                                         @Override
                                                                                         public void onClick(DialogInterface dialog,
                                                                                                             int which) {
                                                                                             mConfirmDialog.cancel();
                                                                                         }
                                                                                     })
                                                                  .create();
            mConfirmDialog.setCanceledOnTouchOutside(true);
            mConfirmDialog.show();
            ReportUtils.trackEventVarargs("012|003|01|040", false, "position", "2", "cfrom", "1");
    }

    private void deleteSingleNote(long noteid, boolean isRecycle) {
        // Unencrypted notes and recycled notes are removed at once; an encrypted note outside the
        // recycle bin needs lock request 102, whose result repeats this removal.
        if (!mEncrytedFlag || isRecycle) {
            LogUtils.d(TAG, "the delete menu press2--mContextMenuPosition=" + mContextMenuPosition);
            // The search list has no drag removal, so NotesQueryTask is called directly and both
            // lists are requeried; on the main list, removeItemAt reaches removeListener.
            if (mSearchListView.getVisibility() == View.VISIBLE) {
                NotesQueryTask notesQueryTask = new NotesQueryTask();
                if (isRecycle) {
                    notesQueryTask.deleteNote(mContext, mSearchNotesAdapter.getNote(mContextMenuPosition));
                } else {
                    notesQueryTask.encryptNote(mSearchNotesAdapter.getNote(mContextMenuPosition));
                }
                refreshSearchResults();
                queryNotesList();
                refreshStickTopHeader();
            } else {
                mListView.removeItemAt(mContextMenuPosition);
                mAdapter.updateData(mNoteslist);
            }
            ActivityTracker.showSnackbar(mContext.getString(R.string.delete_toast));
            VoiceUtils.playDeleteSound();
        } else {
            mTempNoteId = noteid;
            launchLockSettings(102);
        }
    }

    /**
     * With nothing selected it returns at once. In the recycle bin there is no confirmation, and
     * mFolderSelectorAlive keeps selection mode alive until deleteSelectedNotes clears it.
     */
    private void showDeleteSelectedDialog() {
        mSelectedCount = mAdapter.getSelectedCount();
        if (mSelectedCount == 0) {
            return;
        }
        mPendingToastMsg = getString(R.string.delete_success);
        if (isRecycleMode) {
            mFolderSelectorAlive = true;
            deleteSelectedNotes();
        } else {
            String message;
            // One note uses the plain message; more use the counted one, e.g. "5".
            if (mSelectedCount == 1) {
                message = mContext.getString(R.string.delete_message);
            } else {
                message = getString(R.string.delete_msg_for_list, Integer.valueOf(mSelectedCount));
            }
            mConfirmDialog = new MaterialAlertDialogBuilder(this).setMessage(message)
                                                                  .setPositiveButton(R.string.delete_ok,
                                                                                     new DialogInterface.OnClickListener() {
                                                                                         @Override
                                                                                         public void onClick(DialogInterface dialog,
                                                                                                             int which) {
                                                                                             if (isRecycleMode) {
                                                                                                 ReportUtils.trackEventVarargs("031|001|01|040", true, "delete_num",
                                                                                                         String.valueOf(mSelectedCount), "cfrom", "2");
                                                                                             } else {
                                                                                                 ReportUtils
                                                                                                      .trackEventVarargs("012|003|01|040", false, "position",
                                                                                                 "2", "cfrom", "2");
                                                                                             }
                                                                                             // With encrypted notes selected and the secret
                                                                                             // password on, lock request 103 comes first, and its
                                                                                             // OK result calls deleteSelectedNotes. Setting the
                                                                                             // flag keeps the selection through the lock screen's
                                                                                             // pause and resume.
                                                                                             if (mEncryptedSelectedCount > 0 && NotesStaticUtils.sIsSecretPasswordOpen && !isRecycleMode) {
                                                                                                 launchLockSettings(103);
                                                                                                 mFolderSelectorAlive = true;
                                                                                             } else {
                                                                                                 deleteSelectedNotes();
                                                                                             }
                                                                                         }
                                                                                     })
                                                                  .setNegativeButton(R.string.cancelstr,
                                                                                     new DialogInterface.OnClickListener() {
                                                                                         @Override
                                                                                         public void onClick(DialogInterface dialog,
                                                                                                             int which) {
                                                                                             clearPendingSelection();
                                                                                             mConfirmDialog.cancel();
                                                                                         }
                                                                                     })
                                                                  .create();
            mConfirmDialog.setCanceledOnTouchOutside(true);
            mConfirmDialog.show();
        }
    }

    /**
     * Deletes the selection on the thread pool behind a progress dialog. Outside the recycle bin,
     * has_passwd=2 moves notes into the bin's query and is_default is reset. Inside it, picture
     * and record rows go first, then dirty=2 drops the notes from every dirty<2 query.
     * AlarmInfo(4, ids) is sent to the calendar sync.
     */
    private void deleteSelectedNotes() {
        LogUtils.d(TAG, "---deleteSelectedItemsThread---");
        mProgressDialog = new MessageDialog(this);
        mProgressDialog.setMessage(getString(R.string.saving_data));
        mProgressDialog.show();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    success = true;
                    ArrayList<Long> selectedIdList = mAdapter.getSelectedIds();
                    mNum = selectedIdList.size();
                    if (mNum > 0) {
                        String idsString = NotesStaticUtils.joinIdList(selectedIdList);
                        ContentValues values = new ContentValues();
                        if (!isRecycleMode) {
                            values.put("has_passwd", Integer.valueOf(2));
                            values.put("dirty", Integer.valueOf(1));
                            values.put("curtimemillis", Long.valueOf(System.currentTimeMillis()));
                            values.put("is_default", Integer.valueOf(0));
                        } else {
                            values.put("has_passwd", Integer.valueOf(0));
                            values.put("dirty", Integer.valueOf(2));
                            values.put("curtimemillis", Long.valueOf(System.currentTimeMillis()));
                            // The two delete calls sit inside the log message expression, and Java
                            // evaluates that argument before LogUtils.d runs, so removing this
                            // line would stop the picture and record deletion.
                            LogUtils.d(TAG, "deleteNoteForever,delete forever noteId: " + idsString + ", delete picture result =" + mContext.getContentResolver()
                                       .delete(Picture.CONTENT_URI, "noteid IN(" + idsString + ")", null) + ", delete record result =" +
                                       mContext.getContentResolver()
                                    .delete(Record.CONTENT_URI, "noteid IN(" + idsString + ")", null));
                        }
                        getContentResolver().update(Note.CONTENT_URI, values, "_id IN(" + idsString + ")", null);
                        CalendarManager.getInstance(mContext).submitSyncTask(new AlarmInfo(4, selectedIdList));
                        try {
                            VoiceUtils.playDeleteSound();
                        } catch (Exception e) {
                            LogUtils.e(TAG, "<deleteSelectedItemsThread> thread exception, " + e.toString());
                        }
                    } else {
                        // An empty selection counts as failure: the success snackbar is skipped,
                        // but messages 4 and 6 still leave selection mode and requery.
                        success = false;
                    }
                } catch (Exception e) {
                    success = false;
                    LogUtils.e(TAG, "<deleteSelectedItemsThread> thread exception, " + e.toString());
                }
                mProgressDialog.dismiss();
                mFolderSelectorAlive = false;
                // Copied locally because onDestroy can null mHandler while this job runs.
                Handler handler = mHandler;
                if (handler == null) {
                    return;
                }
                if (success) {
                    handler.removeMessages(5);
                    handler.sendEmptyMessage(5);
                }
                handler.removeMessages(4);
                handler.sendEmptyMessage(4);
                handler.removeMessages(6);
                handler.sendEmptyMessage(6);
            }
        });
    }

    private void dismissConfirmDialog() {
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
    }

    private void showListView() {
        mViewStub.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Ties ListAnimator to mListView and the adapter for the selection-mode animation. onBindItem
     * casts each row to NoteListItem and animates its content view, offset by two dimensions.
     */
    private void initListAnimation() {
        listAnimator = new ListAnimator(mContext);
        mAdapter.setAnimationHelper(listAnimator);
        listAnimator.setListView(mListView);
        listAnimator.setIconRes(R.drawable.vigour_icbox_vt_46_miui);
        listAnimator.setCallback(new ListAnimator.AnimationCallback() {
            @Override
            public void onProgress(float progress, boolean selected) {
            }

            @Override
            public void onBindItem(AnimationItem item, View view) {
                item.setContentView(((NoteListItem) view).getContentView());
                item.setLeftOffset(mContext.getResources().getDimensionPixelSize(R.dimen.bg_width_diff));
                item.setTopOffset(mContext.getResources().getDimensionPixelSize(R.dimen.bg_height_diff));
            }

            @Override
            public void onStart(boolean selected) {
            }

            @Override
            public void onEnd(boolean selected) {
            }
        });
    }

    private void initSearchView() {
        // The search list is built in code, hidden, and stacked in the same container over the
        // main list. Its click listener is itemClickListener, which initViews creates before
        // calling this.
        mSearchListView = new LKListView(this);
        mSearchListView.setVisibility(View.GONE);
        mSearchListView.setDividerHeight(0);
        mSearchListView.setOnItemClickListener(itemClickListener);
        mSearchListView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSearchListView.setSelector(getResources().getDrawable(android.R.color.transparent));
        mListViewContainer.addView(mSearchListView);
        mSearchView = (SearchView) findViewById(R.id.onesearchview);
        mSearchView.setSearchHint(getResources().getString(R.string.search_notes_desc));
        searchControl = this.mSearchView.getSearchControl();
        searchControl.setSearchType(1);
        searchControl.setSearchListView(mSearchListView);
        searchControl.setFakedView(mFakeView);
        mSearchListView.setNotifyText(getString(R.string.listview_no_result));
        mSearchListView.setContentDescription(getString(R.string.listview_no_result));
        try {
            // Looked up by name on the runtime class; if absent, getDeclaredMethod throws and the
            // catch only logs.
            Method setNotifyVerticalPos = mSearchListView.getClass().getDeclaredMethod("setNotifyVerticalPos", new Class[]{Integer.TYPE});
            if (setNotifyVerticalPos != null) {
                setNotifyVerticalPos.setAccessible(true);
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                int density = (int) mContext.getResources().getDisplayMetrics().density;
                // Density is truncated to an int before use. Example: height 2400 at density 3.0
                // gives 1200 - 210 = 990; at 2.75 it becomes 2, giving 1200 - 140 = 1060.
                int noResultViewVerticalPos = (dm.heightPixels / 2) - ((density * 40) + (density * 30));
                setNotifyVerticalPos.invoke(mSearchListView, new Object[]{Integer.valueOf(noResultViewVerticalPos)});
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "METHOD setNotifyVerticalPos DOES NOT EXIST");
        }
        this.mSearchView.setScrollLockImp(this);
        this.mSearchView.setSearchLinstener(this);
        this.mSearchView.setButtonTextColor(this.mContext.getResources().getColor(R.color.engine_list_text_color_blue));
        this.mSearchView.setOnButtonClickLinster(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(TAG, "mSearchView click");
            }
        });
        mSearchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.d(TAG, "searchView action move");
                // Consumes only ACTION_MOVE; downs, ups and cancels still reach the search
                // view.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        // Separate adapter for search results, created with the current search text.
        this.mSearchNotesAdapter = new NotesListAdapter(this, -1, true, this.mSearchText);
        mSearchListView.setAdapter(this.mSearchNotesAdapter);
    }

    /**
     * Starts the settings lock chooser by explicit component, passing this package's name. The
     * result comes back to onActivityResult under requestcode; if the activity is missing, only a
     * log line is written and no result arrives.
     */
    private void launchLockSettings(int requestcode) {
        LogUtils.d(TAG, "---launchSettings---requestCode:" + requestcode);
        ComponentName mCn = new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(mCn);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.vivo.notes");

        intent.putExtras(bundle);
        try {
                startActivityForResult(intent, requestcode);
            } catch (ActivityNotFoundException e) {
                LogUtils.d(TAG, "==launchSettings=ActivityNotFoundException");
            }
    }

    /**
     * Single-note move from the folder selector: folderID and dirty are set, and in the recycle
     * bin has_passwd is cleared so the note leaves it. On success it shows a snackbar and reloads;
     * failures are only logged.
     */
    private void moveNoteToFolder(long noteId, long selectedFolderID, String selectFolderName) {
        try {
            Uri mBaseUri = Uri.parse(Note.CONTENT_URI + "/" + noteId);
            LogUtils.d(TAG, "the uri is " + mBaseUri);
            ContentValues values = new ContentValues();
            values.put("folderID", Long.valueOf(selectedFolderID));
            values.put("dirty", Integer.valueOf(1));
            if (isRecycleMode) {
                values.put("has_passwd", Integer.valueOf(0));
            }
            getContentResolver().update(mBaseUri, values, null, null);
            ActivityTracker.showSnackbar(mContext.getString(R.string.move_to_folder_toast, selectFolderName));
            reloadNotesList();
        } catch (Exception e) {
            LogUtils.d(TAG, "onActivityResult---REQUEST_FOLDERID---FAIL");
        }
    }

    /**
     * Moves the selection on the thread pool. The int folder id is widened back to long, and the
     * name is kept for message 7. In the recycle bin has_passwd is cleared and calendar events are
     * re-added, as in batchRestoreNotes. Messages 7, 4 and 6 are sent 400 ms later, after the
     * toolbar guard has run.
     */
    private void moveSelectedNotes(final int selectedFolderID, final String selectFolderName) {
        mProgressDialog = new MessageDialog(this);
        mProgressDialog.setMessage(getString(R.string.move_to_folder));
        mProgressDialog.show();
        final long finalSelectedFolderID = (long) selectedFolderID;
        mSelectFolderName = selectFolderName;
        LogUtils.d(TAG, "moveSelectedItemsThread selectFolderID: " + finalSelectedFolderID + ", selectFolderName: " + mSelectFolderName);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    ArrayList<Long> selectedIdList = mAdapter.getSelectedIds();
                    mNum = selectedIdList.size();
                    if (mNum > 0) {
                        success = true;
                        String idsString = NotesStaticUtils.joinIdList(selectedIdList);
                        ContentValues values = new ContentValues();
                        if (isRecycleMode) {
                            values.put("has_passwd", Integer.valueOf(0));
                            values.put("dirty", Integer.valueOf(1));
                            values.put("folderID", Long.valueOf(finalSelectedFolderID));
                        } else {
                            values.put("dirty", Integer.valueOf(1));
                            values.put("folderID", Long.valueOf(finalSelectedFolderID));
                        }
                        getContentResolver().update(Note.CONTENT_URI, values, "_id IN(" + idsString + ")", null);
                        if (isRecycleMode) {
                            ArrayList<NotesCardBean> selectionList = mAdapter.getSelectedNotes();
                            if (selectionList.size() > 0) {
                                ArrayList<AlarmInfo> batchAlarm = new ArrayList<>();
                                for (NotesCardBean note : selectionList) {
                                    if (1 == note.getAlarmState() && note.getAlarmTime() > 0) {
                                        batchAlarm.add(new AlarmInfo(1, note.getId(), note.getNotesNewContent(), note.getAlarmTime()));
                                    }
                                }
                                CalendarManager.getInstance(mContext).batchInsertEvents(batchAlarm);
                            }
                        }
                    }
                } catch (Exception e) {
                    success = false;
                    LogUtils.e(TAG, "<moveSelectedItemsThread> thread exception, " + e.toString());
                }
                mProgressDialog.dismiss();
                mFolderSelectorAlive = false;
                Handler handler = mHandler;
                if (handler == null) {
                    return;
                }
                if (success) {
                    handler.removeMessages(7);
                    handler.sendEmptyMessageDelayed(7, 400);
                }
                handler.removeMessages(4);
                handler.sendEmptyMessageDelayed(4, 400);
                handler.removeMessages(6);
                handler.sendEmptyMessageDelayed(6, 400);
            }
        });
    }

    private void scrollToTop() {
        if (mListView != null && mListView.getVisibility() == View.VISIBLE) {
            // Redraws before jumping to row 0, the header, so the first note shows below it.
            mAdapter.updateData(mNoteslist);
            mListView.setSelection(0);
        }
    }

    /**
     * New note in this folder via ACTION_ADD; the custom transition is applied only when the
     * build-style check returns false.
     */
    private void openNewNote() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromNewNote", true);
        bundle.putLong("folderid", mFolderId);
        bundle.putBoolean("isFromNoteFolder", true);
        intent.putExtras(bundle);
        intent.setAction(EditAction.ACTION_ADD);
        intent.setClass(this, EditNote.class);
        intent.putExtra("come_from", "com.notes.notes_list");
        startActivity(intent);
        if (!NotesStaticUtils.hasVigourBuildStyle()) {
            overridePendingTransition(50593794, 50593795);
        }
    }

    /**
     * Runs the context menu item chosen for localNode, using ids from buildNoteContextMenu.
     */
    private void handleContextAction(final int itemid, final NotesCardBean localNode) {
        switch (itemid) {
            case 1:
                LogUtils.d(TAG, "the delete menu press");
                final boolean deleteRecycle = localNode.isRecycle();
                // Outside the recycle bin, deletion goes through the optional notice and then a
                // confirmation. In the bin it runs at once, and removeListener's recycle branch
                // deletes the note.
                if (!isRecycleMode) {
                    if (NotesUtils.canShowRecentDeleteDialog()) {
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                        builder.setTitle(R.string.alert).setMessage(getString(R.string.move_to_recycle)).setPositiveButton(R.string.got_it,
                                                                                                                            new DialogInterface.OnClickListener() {
                                                                                                                                @Override
                                                                                                                                public void onClick(
                                                                                                                                    DialogInterface dialog,
                                                                                                                                    int which) {
                                                                                                                                    NotesUtils
                                                                                                                                        .updateRecentDeleteDialogTime(
                                                                                                                                            NotesApplication
                                                                                                                                                .getInstance(),
                                                                                                                                            RECENT_DELETE_DIALOG_TIME);
                                                                                                                                    showDeleteNoteDialog(
                                                                                                                                        localNode
                                                                                                                                            .getId(),
                                                                                                                                        deleteRecycle);
                                                                                                                                }
                                                                                                                            })
                                .setCancelable(false);
                        showDialogSafely(builder.create());
                    } else {
                        showDeleteNoteDialog(localNode.getId(), deleteRecycle);
                    }
                } else {
                    deleteSingleNote(localNode.getId(), localNode.isRecycle());
                }
                break;
            case 2:
                LogUtils.d(TAG, "the encrypted menu press, mEncryptedFlag:" + mEncrytedFlag);
                boolean existMatch;
                if (mEncrytedFlag) {
                    StatsReporter.reportCounted(mContext, "012|004|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                    ReportUtils.trackEventVarargs("012|001|01|040", false, "position", "2", "is_secret", "0");
                } else {
                    ReportUtils.trackEventVarargs("012|001|01|040", false, "position", "2", "is_secret", "1");
                }
                // Stored for the request 101 result, which flips isEncrypted on this id.
                mTempNoteId = localNode.getId();
                existMatch = false;
                // Checks whether the note is shown on a home-screen widget; each Integer id is
                // widened to long for the comparison.
                for (Integer num : WidgetNoteDataManager.getInstance(mContext).getWidgetNoteIdMap().values()) {
                    if (num.intValue() == mTempNoteId) {
                        existMatch = true;
                        break;
                    }
                }
                // Unlocking, or locking a note not on a widget, goes straight to the lock screen;
                // locking a widget note shows the explaining dialog first.
                if (!existMatch || mEncrytedFlag) {
                    launchLockSettings(101);
                } else {
                    showPasswordDialog();
                    return;
                }
                break;
            case 3:
                // In the recycle bin, item 3 restores the selection plus this note; elsewhere it
                // opens the folder selector for this note alone.
                if (isRecycleMode) {
                    ReportUtils.trackEventVarargs("031|003|01|040", true, "cfrom", "1");
                    batchRestoreNotes(true);
                } else {
                    ReportUtils.trackEventVarargs("012|002|01|040", true, "position", "2");
                    mTempNoteId = localNode.getId();
                    LogUtils.d(TAG, "the move menu press, mTempIdForEncryptJump:" + mTempNoteId);
                    startFolderSelector(localNode.getFolderId());
                }
                break;
            case 4:
                // Toggles pinning by the note's current state; the list is then reloaded again
                // after the stick or unstick call has refreshed it.
                boolean ret = localNode.isStickTop();
                LogUtils.d(TAG, "the sticktop menu press, isStickTop:" + ret);
                Map<String, String> paramsMap = new HashMap<>();
                String isTop = ret ? "0" : "1";
                paramsMap.put("is_top", isTop);
                paramsMap.put("position", "2");
                StatsReporter.reportCounted(mContext, "012|005|01|040", StatsReporter.MODE_DAILY, paramsMap, null, Boolean.FALSE);
                if (ret) {
                    cancelStickNote(localNode);
                } else {
                    stickNoteToTop(localNode);
                }
                refreshStickTopHeader();
                this.reloadNotesList();
                break;
            default:
                break;
        }
    }

    /**
     * Only logs and hides the stick-top header; most list changes call it.
     */
    private void refreshStickTopHeader() {
            LogUtils.d(TAG, "---refreshStickTopHeaderView, mSearchListView.getVisibility()=" + mSearchListView.getVisibility() + " " +
                    "searchText=" +
                    mSearchText + "----");
            mStickTopLinearlayout.setVisibility(View.GONE);
    }

    private void registerListMenu(View view) {
        try {
            registerForContextMenu(view);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The eject filter needs the "file" data scheme because MEDIA_EJECT intents carry a file URI,
     * and a filter without a scheme would not match them.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE_GALLERY_ACTION);
        filter.addAction(FINISH_SELF_ACTION);
        registerReceiver(galleryReceiver, filter);
        filter = new IntentFilter();
        filter.addAction("android.intent.action.MEDIA_EJECT");
        filter.addDataScheme("file");
        registerReceiver(ejectReceiver, filter);
        IntentFilter cacheFilter = new IntentFilter();
        cacheFilter.addAction(THUMBNAIL_CACHE_RECEIVER);
        registerReceiver(mCacheReceiver, cacheFilter);
    }

    /**
     * The adapter selection changes only in selection mode, but row check states are set on every
     * row, header included (count + 1). When selecting all, the encrypted count comes from a
     * provider query on the main thread: all encrypted notes, or those with folderID=mFolderId
     * when a folder id is set.
     */
    private void selectAllNotes(boolean selectIt) {
        mIsAllSelected = Boolean.valueOf(selectIt);
        if (mSelectionMode) {
            mAdapter.selectAll(selectIt);
        }
        mListView.invalidate();
        int count = mAdapter.getCount() + 1;
        for (int i = 0; i < count; i++) {
            mListView.setItemChecked(i, selectIt);
        }
        if (selectIt) {
            int selectedCount = mAdapter.getSelectedCount();
            updateTitle(NotesStaticUtils.formatNumber(selectedCount));
            updateSelectionMenu(selectedCount, mIsAllSelected);
            Cursor cursor = null;
            try {
                if (-1 == mFolderId) {
                    cursor = mContext.getContentResolver().query(Note.CONTENT_URI, new String[]{"_id"}, "dirty<2 AND has_passwd<2 AND isEncrypted=1", null, NotesUtils.getNoteSortOrder());
                } else {
                    cursor = mContext.getContentResolver().query(Note.CONTENT_URI, new String[]{"_id"}, "dirty<2 AND has_passwd<2 AND folderID=" + mFolderId + " AND isEncrypted=1", null, NotesUtils.getNoteSortOrder());
                }
                if (cursor != null) {
                    mEncryptedSelectedCount = cursor.getCount();
                    LogUtils.d(TAG, "selectAllThread mEncryptedSelectNum:" + mEncryptedSelectedCount);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "selectAllThread Exception:" + e);
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            updateTitle(NotesStaticUtils.formatNumber(0L));
            updateSelectionMenu(0, mIsAllSelected);
            mEncryptedSelectedCount = 0;
        }
    }

    private void updateEmptyState() {
        // An empty list shows the empty view and hides the select and search toolbar items.
        if (mNoteslist.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            setToolbarItemsVisible(false);
            return;
        }

        mEmptyView.setVisibility(View.GONE);
        setToolbarItemsVisible(true);
    }

    private void updateListPadding() {
        // Keeps the current top padding and zeroes the sides; only the bottom comes from
        // mBottomPadding.
        mListView.setPadding(0, mListView.getPaddingTop(), 0, mBottomPadding);
    }

    private void updateSearchEmptyState() {
            // Without matches the adapter is detached, so LKListView shows its no-result text in
            // place of rows.
            boolean matchFlag = mSearchNotesAdapter.isNotEmpty();
            LogUtils.d(TAG, "setSearchEmptyTextOrNot: the matchFlag is " + matchFlag);
            if (matchFlag) {
                mSearchListView.setAdapter(mSearchNotesAdapter);
                mSearchListView.setNotifyVisible(false);
            } else {
                mSearchListView.setAdapter(null);
                mSearchListView.setNotifyVisible(true);
            }
    }

    /**
     * Items are looked up in whichever menu is inflated; lookups that return null are skipped.
     */
    public void setToolbarItemsVisible(boolean visible) {
        MenuItem allItem = this.mToolbar.getMenu().findItem(R.id.action_all_select);
        if (allItem != null) {
            allItem.setVisible(visible);
        }
        MenuItem searchItem = this.mToolbar.getMenu().findItem(R.id.action_search_notes);
        if (searchItem != null) {
            searchItem.setVisible(visible);
        }
    }

    /**
     * The argument is not read; each focus change clears mIgnoreClick.
     */
    public void resetClickFlag(boolean process) {
        this.mIgnoreClick = false;
    }

    protected void updateSelectionMenu(int selectedCount, boolean selectAllState) {
        // Delete and move are enabled only with at least one note selected; e.g. a count of 0
        // disables both.
        final boolean hasSelected2 = selectedCount > 0;
        MenuItem deleteItem = mToolbar.getMenu().findItem(R.id.action_delete);
        MenuItem moveItem = mToolbar.getMenu().findItem(R.id.action_move);
        MenuItem selectAllItem = mToolbar.getMenu().findItem(R.id.action_select_all);
        if (deleteItem != null) {
            deleteItem.setEnabled(hasSelected2);
        }
        // In the recycle bin the move item becomes restore, with its own icon and title.
        if (this.isRecycleMode) {
            if (moveItem != null) {
                moveItem.setIcon(R.drawable.vigour_ic_add_light_menu);
                moveItem.setEnabled(hasSelected2);
                moveItem.setTitle(R.string.restore_all_notes);
            }
        } else if (moveItem != null) {
            moveItem.setIcon(R.drawable.ic_move);
            moveItem.setEnabled(hasSelected2);
            moveItem.setTitle(R.string.move_notes);
        }
        if (selectAllItem != null) {
            selectAllItem.setIcon(selectAllState ? R.drawable.vigour_selected_icbox_vt_46_miui : R.drawable.vigour_select_all_icbox_vt_46_miui);
        }
    }

    protected void showSelectionToolbar() {
        updateTitle(NotesStaticUtils.formatNumber(0L));
        // The menu is cleared before inflating, or the items of both menus would pile up. Setting
        // mLastActionTime starts the 400 ms guard.
        mToolbar.getMenu().clear();
        mToolbar.setNavigationIcon(R.drawable.vigour_ic_clear_light);
        mToolbar.inflateMenu(R.menu.actionbar_select_menu);
        updateSelectionMenu(0, false);
        mLastActionTime = SystemClock.uptimeMillis();
    }

    protected void showNormalToolbar() {
        updateTitle(mFolderName);
        mToolbar.getMenu().clear();
        mToolbar.setNavigationIcon(R.drawable.vigour_back_light);
        mToolbar.inflateMenu(R.menu.actionbar_main_menu);
        mLastActionTime = SystemClock.uptimeMillis();
    }

    /**
     * Non-empty text queries the search results. Empty text hides the no-result notice, lets a tap
     * on the list leave search, and shows the empty view again.
     */
    @Override
    public void onSearchTextChanged(String changedText) {
            mEmptyView.setVisibility(View.GONE);
            mInputText = changedText;
            mSearchText = changedText;
            mLastSearchText = changedText;
            if (changedText != null && !changedText.equals("")) {
                mSearchListView.setClickWillBack(false);
                refreshSearchResults();
            } else {
                mSearchListView.setNotifyVisible(false);
                mSearchListView.setClickWillBack(true);
                mEmptyView.setVisibility(View.VISIBLE);
                updateEmptyState();
            }
            refreshStickTopHeader();
    }

    @Override
    public boolean onSearchClick() {
        LogUtils.d(TAG, "processSearchClick");
        // If the search view is partly scrolled off the top, it is put back and the list jumps to
        // the start, without entering search (false).
        if (mSearchView.getHeight() > mSearchView.getBottom()) {
            mSearchView.setTop(0);
            mListView.setSelection(0);
            return false;
        }
        // mSearchLock stops enterSelectionMode from entering selection mode until
        // unlockScroll.
        mSearchLock = true;
        mSearchListView.setVisibility(View.VISIBLE);
        mSearchView.setSearchMode(true);
        refreshStickTopHeader();
        setSearchContextMenu(true);
        mListView.disableDrag();
        return true;
    }

    /**
     * Only records where the search was opened from and hides the no-result notice.
     */
    @Override
    public void lockScroll() {
        LogUtils.d(TAG, "lockScroll");
        if (mIsAllNotes) {
            ReportUtils.trackEventVarargs("038|001|02|040", true, "from", "3");
        } else if (mFolderId == 0) {
            ReportUtils.trackEventVarargs("038|001|02|040", true, "from", "4");
        } else if (isRecycleMode) {
            ReportUtils.trackEventVarargs("038|001|02|040", true, "from", "5");
        } else {
            ReportUtils.trackEventVarargs("038|001|02|040", true, "from", "6");
        }
        mSearchListView.setNotifyVisible(false);
    }

    /**
     * Undoes onSearchClick: restores dragging and the main list, hides results, clears the search
     * text and list.
     */
    @Override
    public void unlockScroll() {
        LogUtils.d(TAG, "unLockScroll");
        mSearchLock = false;
        mSearchListView.setNotifyVisible(false);
        mListView.enableDrag();
        mListView.setEnabled(true);
        mEmptyView.setVisibility(View.VISIBLE);
        mSearchView.setSearchMode(false);
        mSearchListView.setVisibility(View.GONE);
        setSearchContextMenu(false);
        mSearchText = "";
        updateEmptyState();
        mSearchNotelist.clear();
        mSearchNotesAdapter.updateData(mSearchNotelist);
        mIgnoreClick = false;
    }

    /**
     * Needs mAdapter and mContext, so onCreate calls it after creating them. mViewStub is looked
     * up last; showEmptyView and showListView need it, and the first query starts from onResume.
     */
    public void initViews() {
        mListViewContainer = (RelativeLayout) findViewById(R.id.listview_container);
        LayoutInflater layoutInflater = getLayoutInflater();
        mStickTopListViewHeader = layoutInflater.inflate(R.layout.stick_top_listview_head_view, null);
        mStickTopLinearlayout = (LinearLayout) mStickTopListViewHeader.findViewById(R.id.stick_top_listviewheader_id);
        ImageView stickTopImageView = (ImageView) mStickTopListViewHeader.findViewById(R.id.stick_top_listviewheader_icon);
        mSearchListviewHeader = layoutInflater.inflate(R.layout.listtop_search_box, null);
        mSearchBoxLayout = (LinearLayout) mSearchListviewHeader.findViewById(R.id.top_search_box_id);
        ImageView searchBoxImageView = (ImageView) mSearchListviewHeader.findViewById(R.id.top_search_box_icon);
        mListView = (DragSortListView) findViewById(R.id.notes_list);
        // onResume re-registers only once 400 ms have passed since showNormalToolbar below, so the
        // first long press would find no menu without this.
        registerListMenu(mListView);
        // Inflated without a parent; updateEmptyState toggles mEmptyView inside it.
        mEmptyLayout = LayoutInflater.from(mContext).inflate(R.layout.empty_layout, null);
        mEmptyView = mEmptyLayout.findViewById(R.id.empty_view);
        DimenUtils.clampTopMargin(mEmptyView);
        mRootLayout = (RelativeLayout) findViewById(R.id.notes_list_root);
        mRecycleHintView = (TextView) findViewById(R.id.recycle_head_tip);
        mToolbar = (VToolBar) findViewById(R.id.toolbar);
        showNormalToolbar();
        mToolbar.setNavigationOnClickListener(navigationClickListener);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        confirmDeleteClick();
                        break;
                    // action_all_select in the main menu enters selection mode, while
                    // action_select_all in the selection menu toggles selecting every row.
                    case R.id.action_all_select:
                        if (isRecycleMode) {
                            ReportUtils.trackEventVarargs("004|011|01|040", true, "folder_from", "2", "folder_type", "3");
                            ReportUtils.trackEventVarargs("031|002|01|040", true);
                        } else {
                            ReportUtils.trackEventVarargs("004|011|01|040", true, "folder_from", "2", "folder_type", "1");
                        }
                        if (isActionIntervalPassed()) {
                            showSelectionToolbar();
                            enterSelectionMode();
                        }
                        break;
                    case R.id.action_move:
                        if (isRecycleMode) {
                            ReportUtils.trackEventVarargs("031|003|01|040", true, "cfrom", "2");
                            batchRestoreNotes(false);
                            break;
                        } else {
                            // -1 tells startFolderSelector to gather the selected notes.
                            startFolderSelector(-1);
                            break;
                        }
                    case R.id.action_search_notes:
                        Intent searchIntent = new Intent(mContext, NotesSearchActivity.class);
                        // The recycle bin uses its own search mode without a folder id; other
                        // views pass this folder's id.
                        if (isRecycleMode) {
                            searchIntent.putExtra("search_mode", 7);
                        } else {
                            searchIntent.putExtra("search_mode", 2);
                            searchIntent.putExtra("searchFolderId", mFolderId);
                        }
                        startActivity(searchIntent);
                        break;
                    case R.id.action_select_all:
                        selectAllNotes(!mIsAllSelected.booleanValue());
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        mToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the toolbar scrolls the list to the top unless clicks come too fast.
                if (!NotesStaticUtils.isFastClick() && mListView != null) {
                    mListView.smoothScrollToPosition(0);
                }
            }
        });
        mAddNoteButton = (FloatingActionButton) findViewById(R.id.add_new_note);
        mAddNoteButton.setOnClickListener(this.newNoteClickListener);
        // Outside the recycle bin, message 8 shows the button 150 ms later;
        // in the recycle bin it stays hidden.
        mAddNoteButton.setVisibility(View.INVISIBLE);
        mSelectFolderName = getString(R.string.folder_list_all_notes);
        mListView.setAdapter(mAdapter);
        mListView.setRemoveListener(this.removeListener);
        mListView.setOnItemClickListener(this);
        mListView.setDividerHeight(0);
        // In the recycle bin the hint is shown and message 8 is never sent, so the add button
        // stays invisible.
        if (isRecycleMode) {
            mRecycleHintView.setVisibility(View.VISIBLE);
        } else {
            mRecycleHintView.setVisibility(View.GONE);
            this.mHandler.removeMessages(8);
            this.mHandler.sendEmptyMessageDelayed(8, 150);
        }
        mListView.setVisibility(View.VISIBLE);
        updateListPadding();
        itemClickListener = new NoteItemClickListener();
        initSearchView();
        initListAnimation();
        addListHeaders();
        mViewStub = (ViewStub) findViewById(R.id.empty_layout_stub);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "---onActivityResult---requestCode=" + requestCode + " resultCode=" + resultCode);
        ContentValues values;
        int result;
        switch (requestCode) {
            case 100:
                // After unlocking, the encrypted content is blurred, the static flag cleared, and
                // the note saved in mEncryptedItemPosition and mTempNoteId is opened.
                if (resultCode == -1) {
                    NotesStaticUtils.blurEncryptedContent(this.mContext);
                    NotesStaticUtils.sIsFlagEEnabled = false;
                    openEditNote(mEncryptedItemPosition);
                } else if (resultCode == 0) {
                    LogUtils.d(TAG, "REQUEST_FOR_OPEN_NOTES=onActivityResult==RESULT_CANCELED");
                }
                break;
            case 101:
                if (resultCode == -1) {
                    try {
                        Uri mLockUri = Uri.parse(Note.CONTENT_URI + "/" + mTempNoteId);
                        LogUtils.d(TAG, "the uri is " + mLockUri);
                        values = new ContentValues();
                        // mEncrytedFlag comes from the context menu: an encrypted note is
                        // unlocked, an unencrypted one locked.
                        if (mEncrytedFlag) {
                            values.put("isEncrypted", Integer.valueOf(0));
                            values.put("dirty", Integer.valueOf(1));
                        } else {
                            values.put("isEncrypted", Integer.valueOf(1));
                            values.put("dirty", Integer.valueOf(1));
                        }
                        result = getContentResolver().update(mLockUri, values, null, null);
                        LogUtils.d(TAG, "set isEncrypted ,the uri is " + result);
                        // Only notes with alarms touch the calendar: unlocking re-adds the event
                        // with its content, locking submits AlarmInfo type 3 for the id.
                        if (mAlarmTime > 0) {
                            if (mEncrytedFlag) {
                                AlarmInfo alarmInfo = new AlarmInfo(1, mTempNoteId, mCurrentAlarmItem, mAlarmTime);
                                CalendarManager.getInstance(mContext).submitSyncTask(alarmInfo);
                            } else {
                                CalendarManager.getInstance(mContext).submitSyncTask(new AlarmInfo(3, mTempNoteId));
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.d(TAG, "onActivityResult---REQUEST_FOR_ENCRYPTED_NOTES---FAIL");
                    }
                }
                break;
            case 102:
                // Completes deleteSingleNote for an encrypted note, using the same branches for
                // search and main list.
                if (resultCode == -1) {
                    if (mSearchListView.getVisibility() == View.VISIBLE) {
                        new NotesQueryTask().encryptNote(mSearchNotesAdapter.getNote(mContextMenuPosition));
                        refreshSearchResults();
                        queryNotesList();
                        refreshStickTopHeader();
                    } else {
                        mListView.removeItemAt(mContextMenuPosition);
                    }
                    ActivityTracker.showSnackbar(mContext.getString(R.string.delete_toast));
                    VoiceUtils.playDeleteSound();
                }
                break;
            case 103:
                if (resultCode == -1) {
                    deleteSelectedNotes();
                } else {
                    // Cancelling the lock leaves the selection and keeps the search view disabled.
                    this.mSearchView.setEnabled(false);
                }
                break;
            case 104:
                if (resultCode == -1) {
                } else {
                    this.mSearchView.setEnabled(false);
                }
                break;
            case 105:
                if (resultCode == -1) {
                    try {
                        // Takes the target folder from the result's extras; in the recycle bin the
                        // calendar event of the note at mPosition is re-added.
                        long selectedFolderID = data.getLongExtra("selectFolderID", 0L);
                        mSelectFolderName = data.getStringExtra("selectFolderName");
                        Uri mUri = Uri.parse(Note.CONTENT_URI + "/" + mTempNoteId);
                        LogUtils.d(TAG, "the uri is " + mUri);
                        values = new ContentValues();
                        values.put("folderID", Long.valueOf(selectedFolderID));
                        values.put("dirty", Integer.valueOf(1));
                        values.put("has_passwd", Integer.valueOf(0));
                        result = getContentResolver().update(mUri, values, null, null);
                        if (isRecycleMode && result > 0) {
                            NotesCardBean note = mNoteslist.get(mPosition);
                            long id = note.getId();
                            long alarmTime = note.getAlarmTime();
                            if (alarmTime > 0) {
                                LogUtils.d(TAG, "reset calender, noteId=" + id + ", alarmTime=" + alarmTime);
                                String content = note.getNotesNewContent();
                                CalendarManager.getInstance(mContext).submitSyncTask(new AlarmInfo(1, id, content, alarmTime));
                            }
                        }
                        ActivityTracker.showSnackbar(mContext.getString(R.string.move_to_folder_toast, mSelectFolderName));
                    } catch (Exception e2) {
                        LogUtils.d(TAG, "onActivityResult---REQUEST_FOLDERID---FAIL");
                    }
                }
                break;
            case 106:
                if (resultCode == -1) {
                    NotesStaticUtils.sIsFlagEEnabled = false;
                    NotesStaticUtils.blurEncryptedContent(this.mContext);
                    openSearchedNote(-1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
         // Back first leaves selection mode (once 400 ms have passed since the toolbar switch),
         // then exits search when the control is in state 4097, then falls back to the default.
         if (mSelectionMode && isActionIntervalPassed()) {
            showNormalToolbar();
            exitSelectionMode();
        } else if (searchControl.getSearchState() == 4097) {
            searchControl.exitSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        LogUtils.d(TAG, "---onContextItemSelected---id=" + item.getItemId() + ", mContextMenuPosition=" + this.mContextMenuPosition);
        // Copied to mPosition for the folder-move result, which reads mNoteslist at that index.
        mPosition = mContextMenuPosition;
        // The note is taken from whichever list is visible, at the header-adjusted position stored
        // by onCreateContextMenu.
        if (mSearchListView.getVisibility() == View.VISIBLE) {
            handleContextAction(item.getItemId(),
                                mSearchNotelist.get(mContextMenuPosition));
        } else {
            handleContextAction(item.getItemId(),
                                mNoteslist.get(mContextMenuPosition));
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and setContentView to affect the inflated
        // views.
        if (!NotesStaticUtils.sIsApi33Allowed) {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_list);
        mContext = getApplicationContext();
        NotesStaticUtils.sIsFlagDEnabled = false;
        NotesStaticUtils.showEncryptedContent(getApplicationContext());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing extras leave mFolderId at -1, meaning no folder filter.
            mFolderId = bundle.getLong("folderid", -1);
            mFolderName = bundle.getString("foldername");
            mIsAllNotes = bundle.getBoolean("isallnote");
            isRecycleMode = bundle.getBoolean("is_recycle", false);
        }
        mAdapter = new NotesListAdapter(this, -1, isRecycleMode);
        // Title and filter follow the same order: all notes, then folder 0, then the recycle bin,
        // which also forces mFolderId to -100. Example: folderid 0 without isallnote gives the
        // my-folder title and condition folderID=0.
        if (mIsAllNotes) {
            mFolderName = getString(R.string.notes_all_title);
        } else if (mFolderId == 0) {
            mFolderName = getString(R.string.notes_my_folder_title);
        } else if (isRecycleMode) {
            mFolderName = getString(R.string.folder_name_recently_delete);
            mFolderId = -100;
        }
        mAdapter.updateData(mNoteslist);
        if (isRecycleMode) {
            mQueryCondition = "dirty<2 AND has_passwd=2";
        } else if (!mIsAllNotes) {
            mQueryCondition = "dirty<2 AND has_passwd<2 AND folderID=" + mFolderId;
        }
        mContentResolver = mContext.getContentResolver();
        // Receivers are created before registerReceivers, which registers these fields.
        galleryReceiver = new GalleryUpdateReceiver();
        ejectReceiver = new MediaEjectReceiver();
        mCacheReceiver = new CacheClearReceiver();
        registerReceivers();
        initViews();
        if (!NotesStaticUtils.sIsSecretPasswordOpen) {
            ThreadPoolUtils.execute(this.mUpdateEncryptedNoteRunnable);
        }
        NotesUtils.loadRecentDeleteState();
        // The HandlerThread is started last; mQueryNotesListDataCallBack posts to it only once the
        // first query, started from onResume, returns.
        this.mThread = new HandlerThread("notes_list_handle_data");
        this.mThread.start();
        this.mThreadHandler = new Handler(this.mThread.getLooper());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo aInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Both branches subtract the header row; e.g. a long press at position 1 is index 0.
        if (mSearchListView.getVisibility() == View.VISIBLE) {
            mContextMenuPosition = aInfo.position - 1;
        } else {
            mContextMenuPosition = aInfo.position - 1;
            LogUtils.d(TAG, "---onCreateContextMenu---mContextMenuPosition=" + this.mContextMenuPosition);
        }
        LogUtils.d(TAG, "---onCreateContextMenu---mContextMenuPosition=" + this.mContextMenuPosition);
        // Marks that a long press happened, so onItemClick ignores the click that may follow it.
        this.mIgnoreClick = true;
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pos", Integer.toString(this.mContextMenuPosition));
        paramsMap.put("position", "2");
        StatsReporter.reportCounted(this.mContext, "003|001|13|040", StatsReporter.MODE_DAILY, paramsMap, null, Boolean.FALSE);
        ContextMenu mMenu;
        if (mSearchListView.getVisibility() == View.VISIBLE) {
            mMenu = buildNoteContextMenu(menu, mSearchNotelist.get(mContextMenuPosition));
        } else {
            // A long press on the main list's header gives -1, and no menu is built.
            if (mContextMenuPosition < 0) {
                return;
            }
            mMenu = buildNoteContextMenu(menu, mNoteslist.get(mContextMenuPosition));
        }
        if (mIsAllNotes) {
            ReportUtils.trackEventVarargs("044|002|13|040", true, "module_name", "1");
        } else if (isRecycleMode) {
            ReportUtils.trackEventVarargs("044|002|13|040", true, "module_name", "3");
        } else if (mFolderId == 0) {
            ReportUtils.trackEventVarargs("044|002|13|040", true, "module_name", "2");
        } else {
            ReportUtils.trackEventVarargs("044|002|13|040", true, "module_name", "4");
        }
        super.onCreateContextMenu(mMenu, v, menuInfo);
    }

    @Override
    public void onDestroy() {
        // Unregistering the context menu, clearing cached bitmaps and unregistering the receivers
        // come first; then both handlers are emptied.
        unregisterListMenu(mListView);
        BitmapCache.getInstance().clear();
        unregisterReceivers();
        if (this.mThread != null) {
            this.mThread.quit();
        }
        if (this.mThreadHandler != null) {
            this.mThreadHandler.removeCallbacksAndMessages(null);
        }
        // mHandler is nulled last; onResult checks it for null before posting batches.
        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
            this.mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d(TAG, "onItemClick, position=" + position);
        try {
            // In selection mode a click toggles the note and adjusts the encrypted count. The
            // title shows the new count, and all-selected holds when it equals the list size; e.g.
            // selecting the fifth of five notes sets it.
            if (mSelectionMode) {
                mIgnoreClick = false;
                int realPosition = position - 1;
                if (realPosition >= 0 && realPosition < mNoteslist.size()) {
                    mPosition = realPosition;
                    NotesCardBean note = mNoteslist.get(realPosition);
                    if (mAdapter.isSelected(note.getId())) {
                        mAdapter.setSelected(note.getId(), false);
                        if (note.isEncrypted()) {
                            mEncryptedSelectedCount--;
                        }
                    } else {
                        mAdapter.setSelected(note.getId(), true);
                        if (note.isEncrypted()) {
                            mEncryptedSelectedCount++;
                        }
                    }
                    int selectedCount = mAdapter.getSelectedCount();
                    if (selectedCount > 0) {
                        updateTitle(NotesStaticUtils.formatNumber(selectedCount));
                        if (selectedCount == mNoteslist.size()) {
                            mIsAllSelected = Boolean.TRUE;
                        } else {
                            mIsAllSelected = Boolean.FALSE;
                        }
                        updateSelectionMenu(selectedCount, mIsAllSelected);
                    } else {
                        mIsAllSelected = Boolean.FALSE;
                        updateTitle(NotesStaticUtils.formatNumber(0L));
                        updateSelectionMenu(0, mIsAllSelected);
                    }
                }
            } else if (System.currentTimeMillis() - this.mLastClickTime < 800 && System.currentTimeMillis()
                        > this.mLastClickTime) {
                LogUtils.d(TAG, "onItemClick, click listview item may not response! Please check here!");
            } else {
                this.mLastClickTime = System.currentTimeMillis();
                // Skipped when a context menu was just built; position minus one removes the
                // header row.
                if (!this.mIgnoreClick && this.mNoteslist != null) {
                    this.mIgnoreClick = false;
                    position--;
                    if (position >= 0) {
                        Map<String, String> paramsMap = new HashMap<>();
                        paramsMap.put("pos", Integer.toString(position));
                        paramsMap.put("position", "2");
                        StatsReporter.reportCounted(this.mContext, "003|001|01|040", StatsReporter.MODE_DAILY, paramsMap, null, Boolean.FALSE);
                        if (mIsAllNotes) {
                            ReportUtils.trackEventVarargs("044|002|01|040", true, "module_name", "1");
                        } else if (isRecycleMode) {
                            ReportUtils.trackEventVarargs("044|002|01|040", true, "module_name", "3");
                        } else if (mFolderId == 0) {
                            ReportUtils.trackEventVarargs("044|002|01|040", true, "module_name", "2");
                        } else {
                            ReportUtils.trackEventVarargs("044|002|01|040", true, "module_name", "4");
                        }
                        mPosition = position;
                        NotesCardBean note = this.mNoteslist.get(position);
                        // Encrypted notes go through lock request 100, which opens the note at
                        // mEncryptedItemPosition after unlocking.
                        if (Boolean.valueOf(note.isEncrypted()).booleanValue()) {
                            this.mEncryptedItemPosition = position;
                            this.mTempNoteId = note.getId();
                            launchLockSettings(100);
                        } else {
                            this.mTempNoteId = note.getId();
                            openEditNote(position);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissConfirmDialog();
        this.mIgnoreClick = false;
        // This exit is held back while mFolderSelectorAlive is set, so a selector or lock screen
        // keeps the selection.
        exitSelectionMode();
        // Cleared last, so callbacks arriving after this point drop their results.
        this.mResumed = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.d(TAG, "-----onRestart-----");
        // When the static flag was set elsewhere, it is cleared and showEncryptedContent runs
        // again.
        if (NotesStaticUtils.sIsFlagDEnabled) {
            NotesStaticUtils.sIsFlagDEnabled = false;
            NotesStaticUtils.showEncryptedContent(getApplicationContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before querying so the callback accepts the result.
        this.mResumed = true;
        dismissConfirmDialog();
        LogUtils.d(TAG, "==onResume==mSearchLockFlag:" + this.mSearchLock);
        if (this.mSearchLock && this.mSearchText.length() > 0) {
            refreshSearchResults();
        }
        queryNotesList();
        // Leaves selection mode unless a selector or lock job is pending or a toolbar switch
        // happened within 400 ms. The flag is then cleared regardless, so the next pause can exit
        // normally.
        if (!this.mFolderSelectorAlive && isActionIntervalPassed()) {
            exitSelectionMode();
            showNormalToolbar();
        }
        LogUtils.d(TAG, "=onResume==currentFolderName=" + this.mFolderName);
        this.mIgnoreClick = false;
        this.mFolderSelectorAlive = false;
        this.mAdapter.updateData(this.mNoteslist);
        // The "save_note" preference decides whether to scroll to the top on this resume.
        this.mNeedScrollPositionToTop = NotesUtils.getBooleanPref(this, "save_note");
        if (this.mNeedScrollPositionToTop) {
            scrollToTop();
            this.mNeedScrollPositionToTop = false;
        }
        refreshStickTopHeader();
        if (NotesStaticUtils.sIsApi33Allowed) {
            listAnimator.setIconRes(R.drawable.ic_fake_avatar);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // resetClickFlag ignores hasFocus, so gaining or losing focus both clear mIgnoreClick.
        resetClickFlag(hasFocus);
    }

    public void queryNotesList() {
        LogUtils.d(TAG, "queryNotesListData");
        NotesQueryTask tnoteQuery;
        // Mode code 0 queries all notes, 3 the recycle bin, and 1 one folder, whose id is narrowed
        // to int.
        if (mIsAllNotes) {
            tnoteQuery = new NotesQueryTask(this.mQueryNotesListDataCallBack, 0);
        } else if (isRecycleMode) {
            tnoteQuery = new NotesQueryTask(this.mQueryNotesListDataCallBack, 3);
        } else {
            tnoteQuery = new NotesQueryTask(this.mQueryNotesListDataCallBack, 1, (int) mFolderId);
        }
        // The cursor is left open for mQueryNotesListDataCallBack, which closes it once its rows
        // are converted.
        tnoteQuery.setCloseCursor(false);
        tnoteQuery.start();
    }

    public void querySearchResults() {
        LogUtils.d(TAG, "querySearchNotesListData");
        String searchText = this.mSearchText;
        // Null or empty text starts no query, and the old results stay.
        if (searchText != null && !"".equals(searchText)) {
            this.mSearchNotesAdapter.setSearchKeyword(this.mSearchText);
            new NotesQueryTask(new QueryCallback() {
                @Override
                public void onResult(Cursor cursor) {
                    if (!isFinishing()) {
                        mSearchNotelist.clear();
                        if (cursor == null) {
                            LogUtils.d(TAG, "no list data.");
                        } else if (cursor.getCount() == 0) {
                            LogUtils.d(TAG, "no list data.");
                        } else {
                            cursor.moveToFirst();
                            // Rows are converted on the thread that delivers this callback,
                            // without the batching used for the main list.
                            while (!cursor.isAfterLast()) {
                                    NoteRecord note = NotesQueryTask.toRecord(cursor);
                                    mSearchNotelist.add(new NotesCardBean(note));
                                cursor.moveToNext();
                            }
                            LogUtils.d(TAG, "the searchView state is " + mSearchView.getVisibility() + "---0");
                            LogUtils.d(TAG, "queryNotesListData onQuerySuccess");
                        }
                        mSearchNotesAdapter.updateData(mSearchNotelist);
                        updateSearchEmptyState();
                    }
                }

                @Override
                public void onEmpty() {
                    if (!isFinishing()) {
                        mSearchNotelist.clear();
                        mSearchNotesAdapter.updateData(mSearchNotelist);
                        updateSearchEmptyState();
                        LogUtils.d(TAG, "queryNotesListData onQueryEncrypt");
                    }
                }

                // Errors are only logged; the previous results stay in place.
                @Override
                public void onError(int errorMsg) {
                    LogUtils.d(TAG, "queryNotesListData fail:" + errorMsg);
                }
            }, 2, this.mSearchText).start();
        }
    }

    private void clearPendingSelection() {

    }

    /**
     * Required by View.OnClickListener; the buttons use the listeners set up in initViews.
     */
    @Override
    public void onClick(View v) {

    }
}
