/*
 * Shows the notes that have an alarm in a list, lets the user search them, act on one note through
 * a context menu, or select many to delete or move. onCreate sets queryCondition to notes with
 * has_alarm=1, builds mAdapter before initViews binds it, and starts a background HandlerThread.
 * Each onResume calls queryNotesList: notesQueryCallback turns cursor rows into NotesCardBean
 * objects on that thread and posts them to uiHandler, whose message 8 then runs addFooterView to
 * size a spacer footer and scroll to the first future alarm. Encrypted notes pass through
 * launchSettings first, and onActivityResult finishes the pending action from state saved in
 * fields such as mTempIdForEncryptJump, mContextMenuPosition and mEncryptedFlag. Batch delete and
 * move run on ThreadPoolUtils and report back through uiHandler messages 4 to 7.
 */
package com.vivo.notes;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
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
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vivo.listanimation.AnimationItem;
import com.vivo.listanimation.ListAnimator;
import com.vivo.notes.appwidget.WidgetNoteDataManager;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.notescard.NotesCardBean;
import com.vivo.notes.search.NotesSearchActivity;
import com.vivo.notes.security.SecurityWrappedIntent;
import com.vivo.notes.utils.CalendarManager;
import com.vivo.notes.widget.common.LKListView;
import com.vivo.notes.widget.common.SearchControl;
import com.vivo.notes.widget.common.SearchView;
import com.vivo.notes.widget.common.list.DragSortListView;
import com.vivo.notes.widget.common.list.PinnedHeaderListView;
import com.vos.widget.VToolBar;

import app.editor.EditAction;
import folder.selector.FolderSelectorHandler;
import app.model.AlarmInfo;
import app.notes.task.NoteRecord;
import app.notes.task.NotesQueryTask;
import app.notes.task.QueryCallback;
import app.distribution.StatsReporter;
import app.util.BitmapCache;
import app.util.DimenUtils;
import app.util.DisplayHelper;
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

public class AlarmListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SearchView.SearchListener,
        SearchView.ScrollLockListener {
    private static final String TAG = "AlarmListActivity";
    /**
     * Backing list handed to mAdapter. It is only replaced on the UI thread by query callbacks,
     * and in the normal list mContextMenuPosition and onItemClick index into it after
     * getRealPosition.
     */
    private ArrayList<NotesCardBean> mNotesList = new ArrayList<>();
    private LKListView mSearchListView;
    public PinnedHeaderListView mNotesListView;
    private boolean mContextMenuOpen;
    private SearchView mSearchView;
    private View mEmptyView;
    /**
     * Set by buildContextMenu from the note under the context menu. It picks the encrypt menu
     * label, the direction of the encrypt toggle in onActivityResult and whether a delete needs
     * the password screen first.
     */
    private boolean mEncryptedFlag;
    private Dialog mEncryptDialog;
    /**
     * Count of rows a batch worker changed. Worker threads reset and increase it, and uiHandler
     * message 7 reads it for the move toast.
     */
    private int mAffectedCount = 0;
    private int mSelectFooterHeight;
    private int mDefaultFooterHeight;
    private int mCurrentFooterHeight;
    private boolean mLaunchingActivity;
    private String mFolderName;
    private AlarmListAdapter mAdapter;
    /**
     * Rows of the current search. When mSearchListView is visible, mContextMenuPosition indexes
     * into this list instead of mNotesList.
     */
    private ArrayList<NotesCardBean> mSearchResultList = new ArrayList<>();
    private NotesListAdapter mSearchAdapter;
    PictureCacheReceiver mCacheReceiver;
    private ProgressDialog mProgressDialog;
    private Dialog mDialog;
    /**
     * Note id carried across a trip to another screen. It is read by startEditNote,
     * startFolderSelector, the REQUEST_FOR_ENCRYPTED_NOTES and REQUEST_MOVE_TO results, and is set
     * by onItemClick, handleMenuAction and showDeleteConfirm before they launch.
     */
    private long mTempIdForEncryptJump = 0L;
    private ViewStub mEmptyStub;
    private View emptyStubView;
    private Context mContext;
    /**
     * mAlarmTime and mNoteContent are copied from the context menu note in buildContextMenu, so
     * the calendar sync after an encrypt toggle can use them once the password screen returns.
     */
    private long mAlarmTime;
    private String mNoteContent;
    /**
     * True between onResume and onPause. The list query callback drops results while it is false,
     * and the background conversion loop stops early.
     */
    private boolean mResumed;
    private boolean mStickTopFlag;
    /**
     * Index of the note the last context menu or encrypted search tap refers to: into
     * mSearchResultList while search is visible, otherwise into mNotesList after getRealPosition.
     */
    private int mContextMenuPosition;
    /**
     * Adapter position of the long-pressed row in the normal list, header already subtracted;
     * removeItem takes this value rather than the mNotesList index.
     */
    private int mListViewPosition;
    /**
     * Number of encrypted notes among the checked ones. onItemClick adjusts it by one per toggle,
     * selectAll sets it from a query, exitSelectMode zeroes it, and a positive value can force the
     * password screen before a batch delete.
     */
    private int mEncryptedSelectNum;
    private ContentResolver mResolver;
    GalleryReceiver mGalleryReceiver;
    private ExitReceiver mMediaEjectReceiver;
    /**
     * True while rows are checkable. Changed only through setSelectMode, so the adapter's edit
     * mode and cleared checks follow it.
     */
    private boolean mSelectModeOn;
    public Boolean mSelectedAll = Boolean.FALSE;
    /**
     * Looper thread used only for turning list query cursors into beans off the UI thread; quit in
     * onDestroy.
     */
    private HandlerThread mHandlerThread;
    private Handler mBackgroundHandler;
    private RelativeLayout mFootView;
    private LinearLayout mStickTopHeader;
    View mHeaderView;
    private View mSearchHeaderView;
    private RelativeLayout mContentLayout;
    private RelativeLayout mRootLayout;
    private FrameLayout mContentFrame;
    private SearchItemClickListener mSearchItemClickListener;
    private SearchControl mSearchControl = null;

    VToolBar toolbar;
    private FloatingActionButton mAddButton;

    /**
     * Drives the edit-mode animation; enterSelectMode starts it and exitSelectMode stops it.
     */
    private ListAnimator mListAnimator;

    /**
     * Ids added in buildContextMenu and dispatched in handleMenuAction.
     */
    private static final int MENU_DELETE = 1;
    private static final int MENU_ENCRYPT = 2;
    private static final int MENU_MOVE = 3;
    private static final int MENU_STICKTOP = 4;

    /**
     * Request codes for startActivityForResult; each one selects a branch in onActivityResult,
     * where -1 is Activity.RESULT_OK.
     */
    private static final int REQUEST_OPEN_NOTES = 100;
    private static final int REQUEST_FOR_ENCRYPTED_NOTES = 101;
    private static final int REQUEST_SETTINGS = 102;
    private static final int REQUEST_MULTI_DELETE = 103;
    private static final int REQUEST_MULTI_MOVE = 104;
    private static final int REQUEST_MOVE_TO = 105;
    private static final int REQUEST_OPEN_ENCRYPTED_NOTES = 106;

    /**
     * One timestamp shared by the toolbar, add-button, list and search click listeners, so a click
     * on one of them also throttles the others for its window (300, 400 or 800 ms).
     */
    private long mLastClickTime;
    private long mCurrentClickTime;
    private int mDeleteCount;
    private String mToastText;
    /**
     * True while the search overlay is open: set in onSearchClick and cleared in unlockScroll.
     * enterSelectMode skips switching modes while it is true, and onResume reruns the search.
     */
    private boolean mExitSearchFlag;

    /**
     * mNotesList index saved before the password screen for an encrypted note; REQUEST_OPEN_NOTES
     * passes it to startEditNote.
     */
    private int mClickedPosition = 0;
    String searchKeyword = "";
    String lastSearchText = "";
    private String searchText = "";
    private float mTouchOffset = 0.0F;
    /**
     * When true, a delete becomes final (dirty=2, pictures and records removed) and a move also
     * clears has_passwd; the dialog texts change to match.
     */
    private boolean inRecycleBin = false;
    /**
     * True while the folder selector or a password screen is pending for a selection.
     * exitSelectMode then keeps select mode so the checked state survives onPause, and onResume
     * skips its reset.
     */
    private boolean mWaitingForResult = false;
    /**
     * Passed as the folderid extra to the editor and as the id argument to the folder selector;
     * handleMenuAction passes it so the selector gets the single-note array.
     */
    private long folderId = -110L;
    /**
     * Filter for the rows batch delete, batch move and selectAll scan; onCreate replaces this
     * default with one that also requires has_alarm=1. The workers still act only on rows the
     * adapter reports as checked.
     */
    private String queryCondition = "dirty<2 AND has_passwd<2";
    /**
     * Lets addFooterView set the initial scroll position once; every path through its callback
     * clears it after the first run.
     */
    private boolean mFirstTimeLoaded = true;

    /**
     * Called by the drag-sort list when it removes row which. The card goes to
     * NotesQueryTask.encryptNote, the same call the single-note delete uses outside the recycle
     * bin, and the list is queried again.
     */
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            LogUtils.debug(AlarmListActivity.TAG, "remove notes ! result=" + new NotesQueryTask().encryptNote(AlarmListActivity.this.mAdapter.getCard(which)));
            AlarmListActivity.this.queryNotesList();
        }
    };

    /**
     * Clears isEncrypted on every note with dirty<2 and isEncrypted=1 and marks each one dirty=1,
     * one update per row, so three such notes mean three update calls. onCreate runs it on the
     * thread pool only when the secret password is off.
     */
    private Runnable encryptedUpdateTask = new Runnable() {
        @Override
        public void run() {
            Cursor cursor = null;
            try {
                cursor = AlarmListActivity.this.mContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                        new String[]{"_id"}, "dirty<? AND isEncrypted =?", new String[]{String.valueOf(2), String.valueOf(1)}, NotesUtils.getNoteSortOrder());
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        long noteId = cursor.getLong(cursor.getColumnIndex("_id"));
                        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteId);
                        ContentValues values = new ContentValues();
                        values.put("isEncrypted", 0);
                        values.put("dirty", 1);
                        AlarmListActivity.this.mContext.getContentResolver().update(uri, values, null, null);
                    }
                }
            } catch (Exception e) {
                LogUtils.errorWithThrowable("AlarmListActivity", "---mUpdateEncryptedNoteRunnable Exception:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    };

    /**
     * Receives the folder selector result. mWaitingForResult is cleared first so the
     * exitSelectMode call at the end really leaves select mode; a cancel only clears the flag and
     * keeps the selection.
     */
    private FolderSelectorHandler.FolderSelectorCallback folderSelectCallback = new FolderSelectorHandler.FolderSelectorCallback() {
        @Override
        public void onCancel() {
            mWaitingForResult = false;
        }

        @Override
        public void onFolderSelected(long[] ids, long destFolderId, String destFolderName) {
            mWaitingForResult = false;
            if (ids == null) {
                return;
            }
            // One id means a single note from the context menu, since startFolderSelector then
            // sends only mTempIdForEncryptJump. Any other length came from select mode, and those
            // notes are moved by their checked state in mAdapter, with the folder id narrowed to
            // int. A select-mode list with exactly one row also goes by checked state.
            if (ids.length == 1 && !mSelectModeOn) {
                moveNoteToFolder(ids[0], destFolderId, destFolderName);
            } else {
                moveSelectedItems((int) destFolderId, destFolderName);
            }
            showNormalToolbar();
            exitSelectMode();
        }
    };

    /**
     * Created on the main thread, so its messages run there. Codes: 4 leaves select mode and
     * restores the toolbar, 5 toasts mToastText, 6 queries the list again, 7 toasts the move
     * result, 8 rebuilds the footer. onDestroy sets it to null, and the workers check for null
     * before sending.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.debug(AlarmListActivity.TAG, "---handleMessage---msg.what=" + msg.what);
            switch (msg.what) {
                case 4:
                    exitSelectMode();
                    showNormalToolbar();
                    break;
                case 5:
                    Toast.makeText(AlarmListActivity.this.mContext, AlarmListActivity.this.mToastText, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    queryNotesList();
                    break;
                case 7:
                    String folderName = AlarmListActivity.this.getString(R.string.move_tip, Integer.valueOf(AlarmListActivity.this.mAffectedCount), AlarmListActivity.this.mFolderName);
                    LogUtils.debug(AlarmListActivity.TAG, "=moveSuccess==moveTo=" + AlarmListActivity.this.mFolderName + "==mNum=" + AlarmListActivity.this.mAffectedCount);
                    Toast.makeText(AlarmListActivity.this.mContext, folderName, Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    addFooterView();
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCurrentClickTime = System.currentTimeMillis();
            // A 300 ms debounce against mLastClickTime; the second test lets the click through if
            // the clock moved backwards.
            if (mCurrentClickTime - mLastClickTime >= 300L || mCurrentClickTime <= mLastClickTime) {
                mLastClickTime = mCurrentClickTime;
                if (mSelectModeOn) {
                    AlarmListActivity.this.showNormalToolbar();
                    AlarmListActivity.this.exitSelectMode();
                    return;
                }
                AlarmListActivity.this.onBackPressed();
            }
        }
    };
    /**
     * Only a 400 ms throttle: a click within the window is logged, otherwise mLastClickTime is
     * refreshed.
     */
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (System.currentTimeMillis() - mLastClickTime < 400L) {
                LogUtils.debug(AlarmListActivity.TAG, "---click right button TOO FAST---");
            } else {
                mLastClickTime = System.currentTimeMillis();
            }
        }
    };

    private View.OnClickListener scrollTopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlarmListActivity.this.scrollToTop();
        }
    };

    /**
     * Opens a new note at most once per 800 ms. mLaunchingActivity is set after openNewNote so
     * onResume can scroll back to the top.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long clickTime = System.currentTimeMillis();
            if (clickTime - mLastClickTime >= 800L || clickTime <= mLastClickTime) {
                mLastClickTime = clickTime;
                AlarmListActivity.this.openNewNote();
                mLaunchingActivity = true;
                ReportUtils.trackEventVarargs("004|014|01|040", true, "note_list_from", "2");
            }
        }
    };

    /**
     * Callback for queryNotesList. Because that task is told not to close the cursor, this
     * callback owns it: it is closed when empty, when results arrive after pause, or by the
     * background runnable after conversion.
     */
    private QueryCallback notesQueryCallback = new QueryCallback() {
        @Override
        public void onError(int result) {
            LogUtils.debug("AlarmListActivity", "queryNotesListData fail:" + result);
            // A failed query shows the empty view but leaves mNotesList and the adapter as they
            // were.
            AlarmListActivity.this.showEmptyView();
        }

        @Override
        public void onEmpty() {
            if (AlarmListActivity.this.mResumed) {
                AlarmListActivity.this.mNotesList.clear();
                AlarmListActivity.this.mAdapter.setData(AlarmListActivity.this.mNotesList);
                AlarmListActivity.this.updateEmptyState();
                AlarmListActivity.this.showEmptyView();
                LogUtils.debug("AlarmListActivity", "queryNotesListData onQueryEncrypt");
            }
        }

        @Override
        public void onResult(final Cursor cursor) {
            // Results that arrive while paused are dropped; the else branch at the end closes
            // their cursor.
            if (AlarmListActivity.this.mResumed) {
                if (cursor == null) {
                    LogUtils.debug("AlarmListActivity", "no list data.");
                    AlarmListActivity.this.showEmptyView();
                    return;
                }
                if (cursor.getCount() == 0) {
                    LogUtils.debug("AlarmListActivity", "no list data.");
                    AlarmListActivity.this.showEmptyView();
                    cursor.close();
                    return;
                }
                if (AlarmListActivity.this.mBackgroundHandler != null) {
                    AlarmListActivity.this.mBackgroundHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final List<NotesCardBean> list = new ArrayList<>();
                            // The runnable reads the cursor on mBackgroundHandler's thread while
                            // this method returns on the calling thread, so the cursor is only
                            // closed at the end of that runnable.
                            cursor.moveToFirst();
                            int batchCount = 0;
                            // A pause between rows ends the loop early; because mResumed is tested
                            // again before the final post, a partial list is never published then.
                            while (!cursor.isAfterLast() && AlarmListActivity.this.mResumed) {
                                NoteRecord record = NotesQueryTask.toRecord(cursor);
                                list.add(new NotesCardBean(record));
                                cursor.moveToNext();
                                // publish every 1000 rows so a long list shows up early
                                if (++batchCount == 1000) {
                                    Handler handler = AlarmListActivity.this.uiHandler;
                                    if (handler != null) {
                                        // The background loop keeps adding to list, so the UI
                                        // thread gets a copy frozen at this batch.
                                        final List<NotesCardBean> snapshot = new ArrayList<>(list);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                AlarmListActivity.this.mNotesList.clear();
                                                AlarmListActivity.this.mNotesList.addAll(snapshot);
                                                AlarmListActivity.this.mAdapter.setData(AlarmListActivity.this.mNotesList);
                                            }
                                        });
                                        batchCount = 0;
                                    }
                                }
                            }
                            // Publishes the remainder. For example, 2,350 rows give posts at 1,000
                            // and 2,000 rows and this last one covering all 2,350. Only this last
                            // post sends message 8 to rebuild the footer. A count that is an exact
                            // multiple of 1000 still gets this post, and with it the footer
                            // rebuild.
                            if (!list.isEmpty()) {
                                if (AlarmListActivity.this.uiHandler != null && AlarmListActivity.this.mResumed) {
                                    AlarmListActivity.this.uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlarmListActivity.this.mNotesList.clear();
                                            // The loop has finished, so the UI thread can use list
                                            // itself with no copy.
                                            AlarmListActivity.this.mNotesList.addAll(list);
                                            AlarmListActivity.this.mAdapter.setData(AlarmListActivity.this.mNotesList);
                                            AlarmListActivity.this.uiHandler.sendEmptyMessage(8);
                                        }
                                    });
                                }
                            }
                            LogUtils.debug("AlarmListActivity", "query notes list cursor close");
                            cursor.close();
                        }
                    });
                }
                // Runs straight away, before any bean is built, so the list view shows the rows
                // already in the adapter until the first post replaces them.
                AlarmListActivity.this.showList();
                LogUtils.debug("AlarmListActivity", "queryNotesListData onQuerySuccess");
            } else if (cursor != null) {
                cursor.close();
            }
        }
    };

    /**
     * setTitleRes and setTitleText both write the toolbar title; select mode writes the checked
     * count and normal mode the app name.
     */
    private void setTitleRes(int resId) {
        toolbar.setTitle(resId);
    }

    private void setTitleText(String title) {
        toolbar.setTitle(title);
    }

    /**
     * Inflates the stub on first use and sets its image and text once. After inflation ViewStub
     * forwards setVisibility to the inflated view, so showList can hide it through the same field.
     */
    private void showEmptyView() {
        if (emptyStubView == null) {
            emptyStubView = mEmptyStub.inflate();
            ImageView mOtgImage = (ImageView) emptyStubView.findViewById(R.id.noteList_no_search_img);
            mOtgImage.setImageResource(R.drawable.no_note_bg_image);
            TextView mOtgText = (TextView) emptyStubView.findViewById(R.id.noteList_no_search_text);
            mOtgText.setText(R.string.no_note_tip);
        }
        mNotesListView.setVisibility(View.GONE);
        mEmptyStub.setVisibility(View.VISIBLE);
    }

    /**
     * Shown when the user encrypts a note that a widget displays. The positive button goes to the
     * password screen with the same request code that handleMenuAction uses when no widget holds
     * the note.
     */
    private void showEncryptDialog() {
        this.mEncryptDialog = new MaterialAlertDialogBuilder(this).setTitle(R.string.alert).setMessage(R.string.empty_password).setPositiveButton(R.string.setting_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                AlarmListActivity.this.launchSettings(REQUEST_FOR_ENCRYPTED_NOTES);
            }
        }).setNegativeButton(R.string.cancle_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                AlarmListActivity.this.mEncryptDialog.dismiss();
            }
        }).create();
        this.mEncryptDialog.show();
    }

    /**
     * Opens the editor for mTempIdForEncryptJump; position and folderId go only as extras. Callers
     * must set that id first: onItemClick does it directly, and the REQUEST_OPEN_NOTES result
     * relies on the value stored before the password screen.
     */
    private void startEditNote(int position) {
        try {
            Intent intent = new Intent(this, EditNote.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putLong("folderid", folderId);
            bundle.putBoolean("isFromNoteFolder", true);
            intent.putExtras(bundle);
            intent.setData(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + this.mTempIdForEncryptJump));
            intent.setAction(EditAction.ACTION_VIEW);
            intent.putExtra("come_from", "com.notes.notes_list");
            startActivity(intent);
            mLaunchingActivity = true;
        } catch (Exception e) {
            LogUtils.errorWithThrowable("AlarmListActivity", "---startEditNote Exception !---", e);
        }
    }

    private void openSearchItem(int position) {
        try {
            // A position of -1 falls back to mContextMenuPosition, the search index stored when
            // the last context menu was built or an encrypted search result was tapped.
            if (position == -1) {
                position = mContextMenuPosition;
            }
            Intent intent = new Intent(this, EditNote.class);
            Bundle bundle = new Bundle();
            // An index outside mSearchResultList throws here and is caught below, so no editor
            // opens.
            long id = mSearchResultList.get(position).getId();
            LogUtils.debug(AlarmListActivity.TAG, "---------------the position is " + position + "---id:" + id);
            bundle.putInt("position", position);
            bundle.putString("searchText", searchText);
            bundle.putLong("id", id);
            // Only a note in the recycle bin gets the folderid extra.
            if (mSearchResultList.get(position).isRecycle()) {
                bundle.putLong("folderid", folderId);
            }
            intent.putExtras(bundle);
            intent.setData(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + id));
            intent.setAction(EditAction.ACTION_VIEW);
            intent.putExtra("come_from", "com.notes.notes_list");
            startActivity(intent);
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "startEncryptedSearchItem fail, Exception! ", e);
        }
    }

    /**
     * An id of -1 comes from select mode: every adapter row id is sent, not only checked ones, and
     * the callback moves by checked state. Any other id sends just mTempIdForEncryptJump; with
     * five rows, -1 gives a five-id array. mWaitingForResult keeps select mode across the pause
     * the selector causes.
     */
    private void startFolderSelector(long id) {
        long[] mArray;
        try {
            if (id == -1L) {
                mArray = new long[mAdapter.getCount()];
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    mArray[i] = mAdapter.getItemId(i);
                }
            } else {
                mArray = new long[]{this.mTempIdForEncryptJump};
            }
            FolderSelectorHandler.getInstance().startFolderSelector(this, mArray, (int) id, this.folderSelectCallback);
            this.mLaunchingActivity = true;
            this.mWaitingForResult = true;
        } catch (Exception e) {
            LogUtils.errorWithThrowable("AlarmListActivity", "---startFolderSelector Exception !---", e);
        }
    }

    /**
     * Pins a note by writing is_stick_top=1 and a time_for_top_sort equal to now plus a fixed
     * offset; cancelStickTop writes the note's own getCurrentTime back. When search is visible the
     * search query runs again, otherwise the main list query does, and handleMenuAction queries
     * once more afterwards.
     */
    private void stickToTop(NotesCardBean cbean) {
        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + cbean.getId());
        LogUtils.debug("AlarmListActivity", "---stick to top, the uri is " + uri);
        ContentValues values = new ContentValues();
        values.put("time_for_top_sort", Long.valueOf(System.currentTimeMillis() + 3153600000000L));
        values.put("dirty", 1);
        values.put("is_stick_top", 1);
        this.mContext.getContentResolver().update(uri, values, null, null);
        if (this.mSearchListView.getVisibility() == View.VISIBLE) {
            refreshList();
            this.mAdapter.setData(this.mNotesList);
        } else {
            queryNotesList();
        }
    }

    /**
     * Only the search list's context menu is switched here; the main list is registered and
     * unregistered by the select mode methods.
     */
    private void setContextMenuEnabled(boolean enabled) {
        if (enabled) {
            registerMenu(this.mSearchListView);
        } else {
            unregisterMenu(this.mSearchListView);
        }
    }

    /**
     * A NullPointerException from the framework call is logged and swallowed, so teardown goes on
     * if the view is missing; registerMenu does the same.
     */
    private void unregisterMenu(View view) {
        try {
            unregisterForContextMenu(view);
        } catch (NullPointerException e) {
            LogUtils.errorWithThrowable("AlarmListActivity", "---unRegForContextMenu Exception !---", e);
        }
    }

    /**
     * Each receiver is checked for null; onCreate creates all three before registerReceivers, so a
     * normal destroy unregisters all of them.
     */
    private void unregisterReceivers() {
        if (this.mGalleryReceiver != null) {
            unregisterReceiver(this.mGalleryReceiver);
        }
        if (this.mMediaEjectReceiver != null) {
            unregisterReceiver(this.mMediaEjectReceiver);
        }
        if (this.mCacheReceiver != null) {
            unregisterReceiver(this.mCacheReceiver);
        }
    }

    /**
     * Only the search results are refreshed; the main list needs queryNotesList.
     */
    private void refreshList() {
        querySearchNotes();
    }

    /**
     * Rebuilds the bottom spacer after each full list load (message 8). Removing the old footer
     * first keeps footers from stacking on repeated loads. A type 5 query counts the future
     * alarms; with fewer than 10 it sizes a footer so the list can scroll the first future alarm
     * to the top, and on the first load it selects that row.
     */
    private void addFooterView() {
        LogUtils.debug("AlarmListActivity", "<addFooterView>");
        if (mNotesListView.getFooterViewsCount() > 0) {
            mNotesListView.removeFooterView(this.mFootView);
        }
        new NotesQueryTask(new QueryCallback() {
            @Override
            public void onError(int result) {
                LogUtils.debug("AlarmListActivity", "<addFooterView> onQueryFail");
                // With no count to work with, the first load scrolls to the last row instead,
                // footer included in getCount.
                if (AlarmListActivity.this.mFirstTimeLoaded) {
                    ListView listView = AlarmListActivity.this.mNotesListView;
                    listView.setSelection(listView.getCount() - 1);
                    AlarmListActivity.this.mFirstTimeLoaded = false;
                }
                AlarmListActivity.this.updateEmptyState();
            }

            @Override
            public void onEmpty() {
                LogUtils.debug("AlarmListActivity", "<addFooterView> onQueryNull");
                if (AlarmListActivity.this.mFirstTimeLoaded) {
                    ListView listView = AlarmListActivity.this.mNotesListView;
                    listView.setSelection(listView.getCount() - 1);
                    AlarmListActivity.this.mFirstTimeLoaded = false;
                }
                AlarmListActivity.this.updateEmptyState();
            }

            @Override
            public void onResult(Cursor cursor) {
                LogUtils.debug("AlarmListActivity", "<addFooterView> onQuerySuccess, cursor!=null:" + (cursor != null));
                if (cursor != null) {
                    int alarmCount = cursor.getCount();
                    LogUtils.debug("AlarmListActivity", "<addFooterView> future alarm count=" + alarmCount);
                    if (alarmCount < 10) {
                        // Row heights are made from dimension resources plus 30 dp; a row flagged
                        // is_stamped also adds another dimension.
                        int itemBaseHeight = AlarmListActivity.this.getResources().getDimensionPixelSize(2131166020)
                                + AlarmListActivity.this.getResources().getDimensionPixelSize(2131165288)
                                + NotesStaticUtils.dpToPxInt(AlarmListActivity.this.mContext, 30);
                        int stampItemHeight = AlarmListActivity.this.getResources().getDimensionPixelSize(2131166026) + itemBaseHeight;
                        int listHeight = 0;
                        // The cursor is read from its current position, so with a fresh cursor
                        // every future alarm adds one row height.
                        while (cursor.moveToNext()) {
                            if (cursor.getInt(cursor.getColumnIndex("is_stamped")) == 0) {
                                listHeight += itemBaseHeight;
                            } else {
                                listHeight += stampItemHeight;
                            }
                        }
                        // fill the rest of the screen so the list can scroll to the first future alarm
                        int footerHeight = DisplayHelper.getInstance().getScreenHeight()
                                - NotesStaticUtils.getStatusBarHeight(AlarmListActivity.this.mContext)
                                - AlarmListActivity.this.getResources().getDimensionPixelSize(2131166100)
                                - AlarmListActivity.this.getResources().getDimensionPixelSize(2131166114)
                                - AlarmListActivity.this.getResources().getDimensionPixelSize(2131165287) * AlarmListAdapter.getHeaderCount()
                                - (AlarmListAdapter.getHeaderCount() == 2
                                ? AlarmListActivity.this.mContext.getResources().getDimensionPixelSize(2131165289)
                                - AlarmListActivity.this.mContext.getResources().getDimensionPixelSize(2131165288) : 0)
                                - listHeight
                                - AlarmListActivity.this.getResources().getDimensionPixelSize(2131165982);
                        LogUtils.debug("AlarmListActivity", "<addFooterView> footHeight=" + footerHeight);
                        // When the alarms already fill the screen the result is zero or negative
                        // and no footer is added.
                        if (footerHeight > 0) {
                            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.height = footerHeight;
                            AlarmListActivity.this.mFootView.setLayoutParams(layoutParams);
                            AlarmListActivity.this.mNotesListView.addFooterView(AlarmListActivity.this.mFootView, null, false);
                        }
                    }
                    if (AlarmListActivity.this.mFirstTimeLoaded) {
                        // The +1 skips the header view at list position 0. If
                        // getFirstAlarmPosition returns -1 or less, the position is 0 or less and
                        // the selection is left alone.
                        int position = AlarmListAdapter.getFirstAlarmPosition() + 1;
                        LogUtils.debug("AlarmListActivity", "<addFooterView> set selection to FUTURE ALARM, position=" + position);
                        if (position > 0) {
                            AlarmListActivity.this.mNotesListView.setSelection(position);
                        }
                        AlarmListActivity.this.mFirstTimeLoaded = false;
                    }
                }
                AlarmListActivity.this.updateEmptyState();
            }
        }, 5).start();
    }

    /**
     * Unpins a note: is_stick_top=0 and the note's own time goes back into time_for_top_sort. The
     * refresh follows the same search-or-list choice as stickToTop.
     */
    private void cancelStickTop(NotesCardBean cbean) {
        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + cbean.getId());
        LogUtils.debug("AlarmListActivity", "---cancel stick top, the uri is " + uri);
        ContentValues values = new ContentValues();
        values.put("time_for_top_sort", Long.valueOf(cbean.getCurrentTime()));
        values.put("dirty", 1);
        values.put("is_stick_top", 0);
        this.mContext.getContentResolver().update(uri, values, null, null);
        if (this.mSearchListView.getVisibility() == View.VISIBLE) {
            refreshList();
            this.mAdapter.setData(this.mNotesList);
        } else {
            queryNotesList();
        }
    }

    /**
     * Unregistering the context menu stops long presses from opening it while rows are being
     * checked. The padding makes room for the select footer. While the search overlay is open the
     * list is rebound but the mode does not change.
     */
    private void enterSelectMode() {
        unregisterMenu(this.mNotesListView);
        this.mCurrentFooterHeight = this.mSelectFooterHeight;
        this.mNotesListView.setPadding(0, 0, 0, this.mCurrentFooterHeight);
        this.mAdapter.setData(this.mNotesList);
        if (!this.mExitSearchFlag) {
            this.mSearchView.setEnabled(false);
            this.mSelectedAll = false;
            setSelectMode(true);
            this.mNotesListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            this.mListAnimator.startEditAnimation();
            updateSelectAllMenu(0);
        }
    }

    /**
     * Only a real change goes through, and both entering and leaving clear every check, so a new
     * selection always starts empty.
     */
    private void setSelectMode(boolean isSelectMode) {
        if (this.mSelectModeOn != isSelectMode) {
            this.mSelectModeOn = isSelectMode;
            this.mAdapter.setEditMode(isSelectMode);
            this.mAdapter.selectAll(false);
        }
    }

    /**
     * The context menu is registered again first. If a selector or password screen is pending, it
     * is unregistered again and select mode stays on, because the batch workers read the checked
     * state once the user comes back.
     */
    private void exitSelectMode() {
        registerMenu(this.mNotesListView);
        this.mAdapter.setData(this.mNotesList);
        this.mContextMenuOpen = false;
        if (this.mSelectModeOn) {
            if (this.mWaitingForResult) {
                unregisterMenu(this.mNotesListView);
                return;
            }
            this.mSearchView.setEnabled(true);
            setSelectMode(false);
            this.mListAnimator.stopEditAnimation();
            this.mCurrentFooterHeight = this.mDefaultFooterHeight;
            this.mNotesListView.setPadding(0, 0, 0, this.mCurrentFooterHeight);
            this.mEncryptedSelectNum = 0;
        }
    }

    /**
     * Besides building the menu, this copies the note's encrypted and pinned flags, alarm time and
     * content into fields the menu actions and onActivityResult read later. Move and stick-top
     * appear only while search is visible; a pinned unencrypted note there gives delete, encrypt,
     * move and cancel stick-top.
     */
    private ContextMenu buildContextMenu(ContextMenu menu, NotesCardBean cbean) {
        String mNoteTitle;
        String content = cbean.getNotesNewContent();
        mNoteTitle = cbean.getEditTitle();
        if (TextUtils.isEmpty(mNoteTitle)) {
            mNoteTitle = NotesStaticUtils.getNotePreviewText(this.mContext, content, cbean.getAlarmTime() > 0L).toString();
        }
        this.mEncryptedFlag = cbean.isEncrypted();
        this.mStickTopFlag = cbean.isStickTop();
        this.mAlarmTime = cbean.getAlarmTime();
        this.mNoteContent = content;
        // The title is used only for this log line; for an encrypted note with content it is cut
        // to six characters plus an ellipsis.
        LogUtils.debugPrivileged("AlarmListActivity", "showDialogMenu,title:" + (mNoteTitle.length() > 6 && this.mEncryptedFlag && !NotesStaticUtils.isNoteContentEmpty(this.mContext, content) ? mNoteTitle.substring(0, 6) + "..." : mNoteTitle));
        menu.add(0, MENU_DELETE, 0, this.mContext.getString(R.string.delete_title)).setIcon(R.drawable.biz_note_format_menu_du_icon);
        if (this.mEncryptedFlag) {
            menu.add(0, MENU_ENCRYPT, 0, this.mContext.getString(R.string.menu_reset_encrypted)).setIcon(R.drawable.biz_note_format_menu_sui_icon);
        } else {
            menu.add(0, MENU_ENCRYPT, 0, this.mContext.getString(R.string.encrypt_title)).setIcon(R.drawable.biz_note_format_menu_miu_icon);
        }
        if (this.mSearchListView.getVisibility() == View.VISIBLE) {
            menu.add(0, MENU_MOVE, 0, this.mContext.getString(R.string.menu_move)).setIcon(R.drawable.biz_note_format_menu_yi_icon);
            if (this.mStickTopFlag) {
                menu.add(0, MENU_STICKTOP, 0, this.mContext.getString(R.string.cancel_sticktop)).setIcon(R.drawable.biz_note_format_menu_zhiding_icon);
            } else {
                menu.add(0, MENU_STICKTOP, 0, this.mContext.getString(R.string.stick_top)).setIcon(R.drawable.biz_note_format_menu_shouding_icon);
            }
        }
        return menu;
    }

    /**
     * When the recent-delete notice is due, a dialog that cannot be cancelled is shown first; its
     * only button records the time and then opens the usual delete dialog.
     */
    private void onDeleteClicked() {
        LogUtils.debug("AlarmListActivity", "----delete button has been touched----");
        if (NotesUtils.canShowRecentDeleteDialog()) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(2131755908).setMessage(getString(R.string.dialog_recent_delete_content)).setPositiveButton(R.string.set_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    NotesUtils.updateRecentDeleteDialogTime(NotesApplication.getInstance(), "recently_delete_dialog_time");
                    AlarmListActivity.this.showDeleteSelectedDialog();
                }
            }).setCancelable(false);
            builder.create().show();
            return;
        }
        showDeleteSelectedDialog();
    }

    /**
     * Builds the single-note delete dialog. A note outside the recycle bin that is encrypted goes
     * to the password screen instead, and the REQUEST_SETTINGS result repeats the search-or-list
     * delete.
     */
    private void showDeleteConfirm(final long noteId, final boolean isRecycle) {
        String message;
        if (this.inRecycleBin || isRecycle) {
            message = this.mContext.getString(R.string.delete_dialog_message);
        } else {
            message = this.mContext.getString(R.string.delete_one_dialog_message);
        }
        if (this.inRecycleBin && NotesStaticUtils.isNoteAutoSyncOn(this.mContext)) {
            message = message + this.mContext.getString(R.string.delete_dialog_sync_tips);
        }
        this.mDialog = new MaterialAlertDialogBuilder(this).setMessage(message).setPositiveButton(R.string.comfirm_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (AlarmListActivity.this.inRecycleBin || isRecycle) {
                    ReportUtils.trackEventVarargs("031|001|01|040", true, "delete_num", "1", "cfrom", "1");
                }
                // Recycle-bin notes and unencrypted notes are deleted straight away; only an
                // encrypted live note asks for the password.
                if (!AlarmListActivity.this.mEncryptedFlag || AlarmListActivity.this.inRecycleBin || isRecycle) {
                    if (AlarmListActivity.this.mSearchListView.getVisibility() == View.VISIBLE) {
                        LogUtils.debug("AlarmListActivity", "<deleteLongClickItem> delete search list, mContextMenuPosition=" + mContextMenuPosition + ", isRecycle=" + isRecycle);
                        NotesQueryTask nTask = new NotesQueryTask();
                        // In search, a recycled note goes to deleteNote and any other note goes to
                        // encryptNote; both lists are then queried again, since the note may show
                        // in each.
                        if (isRecycle) {
                            nTask.deleteNote(AlarmListActivity.this.mContext, AlarmListActivity.this.mSearchAdapter.getNote(AlarmListActivity.this.mContextMenuPosition));
                        } else {
                            nTask.encryptNote(AlarmListActivity.this.mSearchAdapter.getNote(AlarmListActivity.this.mContextMenuPosition));
                        }
                        AlarmListActivity.this.refreshList();
                        AlarmListActivity.this.queryNotesList();
                    } else {
                        LogUtils.debug("AlarmListActivity", "<deleteLongClickItem> delete normal list, mListViewPosition=" + AlarmListActivity.this.mListViewPosition);
                        // The normal list removes by adapter position, not by the mNotesList index
                        // that mContextMenuPosition holds.
                        AlarmListActivity.this.mNotesListView.removeItem(AlarmListActivity.this.mListViewPosition);
                        AlarmListActivity.this.mAdapter.setData(AlarmListActivity.this.mNotesList);
                    }
                    VoiceUtils.playDeleteSound();
                } else {
                    AlarmListActivity.this.mTempIdForEncryptJump = noteId;
                    AlarmListActivity.this.launchSettings(REQUEST_SETTINGS);
                }
                AlarmListActivity.this.mDialog.cancel();
            }
        }).setNegativeButton(R.string.cancle_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                AlarmListActivity.this.mDialog.cancel();
            }
        }).create();
        this.mDialog.setCanceledOnTouchOutside(true);
        this.mDialog.show();
    }

    /**
     * Uses the checked count both for the message and, through mDeleteCount, for the stats report.
     * No dialog appears when nothing is checked. If encrypted notes are checked, the secret
     * password is on and this is not the recycle bin, the password screen comes first and
     * REQUEST_MULTI_DELETE runs the delete.
     */
    private void showDeleteSelectedDialog() {
        String message;
        int num = this.mAdapter.getCheckedCount();
        this.mDeleteCount = num;
        if (num == 0) {
            return;
        }
        if (this.inRecycleBin) {
            message = getString(R.string.delete_dialog_more, Integer.valueOf(num));
        } else {
            if (num == 1) {
                message = this.mContext.getString(R.string.delete_one_dialog_message);
            } else {
                message = getString(R.string.delete_more_dialog_message, Integer.valueOf(num));
            }
        }
        this.mToastText = getString(R.string.note_delete_ok);
        if (this.inRecycleBin && NotesStaticUtils.isNoteAutoSyncOn(this.mContext)) {
            message = message + this.mContext.getString(R.string.delete_dialog_sync_tips);
        }
        this.mDialog = new MaterialAlertDialogBuilder(AlarmListActivity.this).setMessage(message).setPositiveButton(R.string.comfirm_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (AlarmListActivity.this.inRecycleBin) {
                    ReportUtils.trackEventVarargs("031|001|01|040", true, "delete_num", String.valueOf(AlarmListActivity.this.mDeleteCount), "cfrom", "2");
                }
                if (AlarmListActivity.this.mEncryptedSelectNum <= 0 || !NotesStaticUtils.sIsSecretPasswordOpen || AlarmListActivity.this.inRecycleBin) {
                    AlarmListActivity.this.deleteSelectedItems();
                    return;
                }
                AlarmListActivity.this.launchSettings(REQUEST_MULTI_DELETE);
                // Set after the launch so that the onPause caused by the password screen keeps
                // select mode and its checks.
                AlarmListActivity.this.mWaitingForResult = true;
            }
        }).setNegativeButton(R.string.cancle_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                AlarmListActivity.this.updateSelectionState();
                AlarmListActivity.this.mDialog.cancel();
            }
        }).create();
        this.mDialog.setCanceledOnTouchOutside(true);
        this.mDialog.show();
    }

    /**
     * Marks every checked row in one batch on a pool thread. Outside the recycle bin a row gets
     * has_passwd=2 and dirty=1, which takes it out of queryCondition, so the query from message 6
     * drops it. In the recycle bin a row gets dirty=2, and its picture and record rows are deleted
     * at once, outside the batch.
     */
    private void deleteSelectedItems() {
        LogUtils.debug("AlarmListActivity", "---deleteSelectedItemsThread---");
        this.mProgressDialog = new ProgressDialog(this);
        this.mProgressDialog.setMessage(getString(R.string.note_delete_wait_tip));
        // The button listener is empty, but an AlertDialog button dismisses the dialog anyway; the
        // worker then sees isShowing false and skips the rows it has not reached, while those
        // already gathered are still applied.
        this.mProgressDialog.setButton(-2, getString(2131755312), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        this.mProgressDialog.show();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                boolean isChanged = false;
                boolean batchFailed = false;
                AlarmListActivity.this.mAffectedCount = 0;
                Cursor cur = null;
                try {
                    cur = AlarmListActivity.this.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, AlarmListActivity.this.queryCondition, null, NotesUtils.getNoteSortOrder());
                    if (cur == null) {
                        LogUtils.debug("AlarmListActivity", "deleteSelectedItemsThread cur is null!");
                        return;
                    }
                    int count = cur.getCount();
                    LogUtils.debug("AlarmListActivity", "delete selected items,delete number: " + count + ", isRecycle: " + AlarmListActivity.this.inRecycleBin);
                    if (count > 0) {
                        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        ArrayList<Long> alarmArray = new ArrayList<>();
                        while (cur.moveToNext()) {
                            // Rows are matched by the id read as an int against the adapter's
                            // checked set.
                            if (AlarmListActivity.this.mAdapter.isChecked(cur.getInt(cur.getColumnIndex("_id"))) && AlarmListActivity.this.mProgressDialog.isShowing()) {
                                AlarmListActivity.this.mAffectedCount++;
                                long noteId = cur.getLong(cur.getColumnIndex("_id"));
                                Uri uri = ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, noteId);
                                if (!AlarmListActivity.this.inRecycleBin) {
                                    operations.add(ContentProviderOperation.newUpdate(uri).withValue("has_passwd", Integer.valueOf(2)).withValue("dirty", Integer.valueOf(1)).withValue("curtimemillis", Long.valueOf(System.currentTimeMillis())).withValue("is_default", Integer.valueOf(0)).withYieldAllowed(true).build());
                                    alarmArray.add(Long.valueOf(cur.getLong(cur.getColumnIndex("_id"))));
                                } else {
                                    operations.add(ContentProviderOperation.newUpdate(uri).withValue("dirty", Integer.valueOf(2)).withValue("has_passwd", Integer.valueOf(0)).withYieldAllowed(true).build());
                                    alarmArray.add(Long.valueOf(cur.getLong(cur.getColumnIndex("_id"))));
                                    Uri pictureUri = ContentUris.withAppendedId(VivoNotesContract.Picture.CONTENT_URI, noteId);
                                    int pictureNum = AlarmListActivity.this.mContext.getContentResolver().delete(pictureUri, null, null);
                                    Uri recordUri = ContentUris.withAppendedId(VivoNotesContract.Record.CONTENT_URI, noteId);
                                    int recordNum = AlarmListActivity.this.mContext.getContentResolver().delete(recordUri, null, null);
                                    LogUtils.debug("AlarmListActivity", "deleteNoteForever,delete forever noteId: " + noteId + ", delete picture result =" + pictureNum + ", delete record result =" + recordNum);
                                }
                                isChanged = true;
                                VoiceUtils.playDeleteSound();
                            }
                        }
                        try {
                            // All note updates go through one batch. The calendar call after it
                            // runs only if applyBatch did not throw; an exception here is logged,
                            // the method still dismisses the dialog and queries the list again.
                            AlarmListActivity.this.getContentResolver().applyBatch("com.provider.notes", operations);
                            // The collected ids go to the calendar with AlarmInfo type 4.
                            CalendarManager.getInstance(AlarmListActivity.this.mContext).submitSyncTask(new AlarmInfo(4, alarmArray));
                        } catch (Exception e) {
                            LogUtils.debug("AlarmListActivity", "---DELETE APPLYBATCH FAIL---" + e);
                            isChanged = false;
                            batchFailed = true;
                        }
                    }
                } catch (Exception e2) {
                    LogUtils.errorWithThrowable("AlarmListActivity", "---deleteSelectedItemsThread Exception !---", e2);
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
                // These run whether or not anything was deleted. Message 5 shows mToastText only
                // when at least one row changed, 4 leaves select mode unless the batch failed,
                // and 6 queries the list
                // again. Each removeMessages keeps a single pending copy of that message.
                AlarmListActivity.this.mProgressDialog.dismiss();
                AlarmListActivity.this.mWaitingForResult = false;
                Handler handler = AlarmListActivity.this.uiHandler;
                if (handler == null) {
                    return;
                }
                if (isChanged) {
                    handler.removeMessages(5);
                    handler.sendEmptyMessage(5);
                }
                if (!batchFailed) {
                    handler.removeMessages(4);
                    handler.sendEmptyMessage(4);
                }
                handler.removeMessages(6);
                handler.sendEmptyMessage(6);
            }
        });
    }

    /**
     * Reverse of showEmptyView; the stub call reaches the inflated view once it exists.
     */
    private void showList() {
        this.mNotesListView.setVisibility(View.VISIBLE);
        this.mEmptyStub.setVisibility(View.GONE);
    }

    /**
     * Must run after mAdapter exists and mNotesListView has been found, since the animator is
     * attached to both. Each animated row is taken as a NoteListItem and animates its content view
     * with fixed card offsets.
     */
    private void initListAnimation() {
        this.mListAnimator = new ListAnimator(this.mContext);
        this.mAdapter.setListAnimator(this.mListAnimator);
        this.mListAnimator.attachListView(this.mNotesListView);
        this.mListAnimator.setItemBackground(2131232182);
        this.mListAnimator.setAnimationCallback(new ListAnimator.AnimationCallback() {
            @Override
            public void onBindAnimationItem(AnimationItem item, View animationView) {
                item.setAnimationView(((NoteListItem) animationView).getContentView());
                item.setLeftOffset(AlarmListActivity.this.mContext.getResources().getDimensionPixelSize(R.dimen.animation_item_card_left_offset));
                item.setTopOffset(AlarmListActivity.this.mContext.getResources().getDimensionPixelSize(R.dimen.animation_item_card_top_offset));
            }

            @Override
            public void onAnimTimeChanged(boolean isInAnimTime) {
            }

            @Override
            public void onSelectChanged(boolean isSelected) {
            }

            @Override
            public void onProgress(float progress, boolean isSelected) {
            }
        });
    }

    /**
     * Opens an explicit settings component for a result, naming this app in package_name. If that
     * component is missing the exception is only logged and no onActivityResult follows, so the
     * action waiting on it never runs.
     */
    private void launchSettings(int requestCode) {
        LogUtils.debug("AlarmListActivity", "---launchSettings---requestCode:" + requestCode);
        ComponentName cn = new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(cn);
        Bundle bundler = new Bundle();
        bundler.putString("package_name", "com.vivo.notes");
        intent.putExtras(bundler);
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException exception) {
            LogUtils.debug("AlarmListActivity", "==launchSettings=ActivityNotFoundException");
        }
    }

    /**
     * Moves one note with a direct update, then toasts and reloads the list. In the recycle bin
     * has_passwd is cleared as well. Any exception, failed update included, is logged and skips
     * the toast and the reload.
     */
    private void moveNoteToFolder(long noteId, long targetFolderId, String selectFolderName) {
        String MoveTo;
        try {
            Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteId);
            LogUtils.debug("AlarmListActivity", "the uri is " + uri);
            ContentValues values = new ContentValues();
            values.put("folderID", Long.valueOf(targetFolderId));
            values.put("dirty", 1);
            if (this.inRecycleBin) {
                values.put("has_passwd", 0);
            }
            getContentResolver().update(uri, values, null, null);
            MoveTo = this.mContext.getString(R.string.move_to, selectFolderName);
            Toast.makeText(this.mContext, MoveTo, Toast.LENGTH_SHORT).show();
            reloadList();
        } catch (Exception e) {
            LogUtils.debug("AlarmListActivity", "onActivityResult---REQUEST_FOLDERID---FAIL");
        }
    }

    /**
     * Moves the checked rows in one batch on a pool thread, much like deleteSelectedItems,
     * including the progress dialog that stops the scan once dismissed. mFolderName is stored
     * first because message 7 builds its toast from it.
     */
    private void moveSelectedItems(final int selectFolderId, String selectFolderName) {
        this.mProgressDialog = new ProgressDialog(this);
        this.mProgressDialog.setMessage(getString(R.string.moving_note_text));
        this.mProgressDialog.setButton(-2, getString(2131755312), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        this.mProgressDialog.show();
        this.mFolderName = selectFolderName;
        LogUtils.debug("AlarmListActivity", "moveSelectedItemsThread selectFolderID: " + selectFolderId + ", selectFolderName: " + this.mFolderName);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                boolean moved = false;
                AlarmListActivity.this.mAffectedCount = 0;
                Cursor cur = null;
                try {
                    cur = AlarmListActivity.this.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{
                            "_id", "alarmtime", "new_content", "state"},
                            AlarmListActivity.this.queryCondition, null, NotesUtils.getNoteSortOrder());
                    if (cur != null && cur.getCount() > 0) {
                        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        ArrayList<AlarmInfo> infos = new ArrayList<>();
                        while (cur.moveToNext()) {
                            int id = cur.getInt(cur.getColumnIndex("_id"));
                            if (AlarmListActivity.this.mAdapter.isChecked(id) && AlarmListActivity.this.mProgressDialog.isShowing()) {
                                LogUtils.debug("AlarmListActivity", "move items to folder, noteId=" + id);
                                AlarmListActivity.this.mAffectedCount++;
                                Uri uri = ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, cur.getLong(cur.getColumnIndex("_id")));
                                // Leaving the recycle bin also clears has_passwd, and a note with
                                // state 1 and a positive alarmtime gets a type 1 AlarmInfo so
                                // batchInsertEvents puts its calendar event back.
                                if (AlarmListActivity.this.inRecycleBin) {
                                    operations.add(ContentProviderOperation.newUpdate(uri).withValue("has_passwd", Integer.valueOf(0)).withValue("dirty", Integer.valueOf(1)).withValue("folderID", Integer.valueOf(selectFolderId)).withYieldAllowed(true).build());
                                    if (1 == cur.getInt(cur.getColumnIndex("state"))) {
                                        long alarmTime = cur.getLong(cur.getColumnIndex("alarmtime"));
                                        if (alarmTime > 0L) {
                                            LogUtils.debug("AlarmListActivity", "reset calender, alarmTime=" + alarmTime);
                                            infos.add(new AlarmInfo(1, id, cur.getString(cur.getColumnIndex("new_content")), alarmTime));
                                        }
                                    }
                                } else {
                                    operations.add(ContentProviderOperation.newUpdate(uri).withValue("dirty", Integer.valueOf(1)).withValue("folderID", Integer.valueOf(selectFolderId)).withYieldAllowed(true).build());
                                }
                                moved = true;
                            }
                        }
                        try {
                            AlarmListActivity.this.getContentResolver().applyBatch("com.provider.notes", operations);
                            CalendarManager.getInstance(AlarmListActivity.this.mContext).batchInsertEvents(infos);
                        } catch (Exception e) {
                            LogUtils.debug("AlarmListActivity", "---MOVE APPLYBATCH FAIL---" + e);
                            moved = false;
                        }
                    }
                } catch (Exception e2) {
                    LogUtils.errorWithThrowable("AlarmListActivity", "---moveSelectedItemsThread Exception !---", e2);
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
                AlarmListActivity.this.mProgressDialog.dismiss();
                AlarmListActivity.this.mWaitingForResult = false;
                Handler handler = AlarmListActivity.this.uiHandler;
                if (handler == null) {
                    return;
                }
                // All messages wait 400 ms. The move toast is sent only when the batch succeeded,
                // but unlike the delete path, leaving select mode and the new query happen either
                // way.
                if (moved) {
                    handler.removeMessages(7);
                    handler.sendEmptyMessageDelayed(7, 400L);
                }
                handler.removeMessages(4);
                handler.sendEmptyMessageDelayed(4, 400L);
                handler.removeMessages(6);
                handler.sendEmptyMessageDelayed(6, 400L);
            }
        });
    }

    /**
     * Only acts when the main list is visible; the rebind happens before the jump to row 0.
     */
    private void scrollToTop() {
        ListView listView = this.mNotesListView;
        if (listView != null && listView.getVisibility() == View.VISIBLE) {
            this.mAdapter.setData(this.mNotesList);
            this.mNotesListView.setSelection(0);
        }
    }

    /**
     * Starts the editor in add mode with folderId and a launch code of 11, then sets the window
     * transition with two animation resource ids.
     */
    private void openNewNote() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromNewNote", true);
        bundle.putLong("folderid", folderId);
        bundle.putBoolean("isFromNoteFolder", true);
        bundle.putInt("launch", 11);
        intent.putExtras(bundle);
        intent.setAction(EditAction.ACTION_ADD);
        intent.setClass(this, EditNote.class);
        intent.putExtra("come_from", "com.notes.notes_list");
        startActivity(intent);
        overridePendingTransition(50593794, 50593795);
    }

    /**
     * Runs one context menu action on cbean. The delete, encrypt and move cases leave this screen
     * or open a dialog, so their real work finishes in a dialog callback or in onActivityResult
     * using the fields set here.
     */
    private void handleMenuAction(int menuId, final NotesCardBean cbean) {
        boolean isWidgetEdit = false;
        switch (menuId) {
            case MENU_DELETE:
                LogUtils.debug("AlarmListActivity", "the delete menu press, noteId=" + cbean.getId());
                final boolean isRecycle = cbean.isRecycle();
                // The recent-delete notice is skipped for notes already in the recycle bin.
                if (NotesUtils.canShowRecentDeleteDialog() && !isRecycle) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                    builder.setTitle(2131755908).setMessage(getString(R.string.dialog_recent_delete_content)).setPositiveButton(R.string.set_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            NotesUtils.updateRecentDeleteDialogTime(NotesApplication.getInstance(), "recently_delete_dialog_time");
                            AlarmListActivity.this.showDeleteConfirm(cbean.getId(), isRecycle);
                        }
                    }).setCancelable(false);
                    builder.create().show();
                    break;
                }
                showDeleteConfirm(cbean.getId(), isRecycle);
                break;
            case MENU_ENCRYPT:
                LogUtils.debug("AlarmListActivity", "the encrypted menu press, mEncryptedFlag:" + this.mEncryptedFlag);
                if (this.mEncryptedFlag) {
                    StatsReporter.reportCounted(this.mContext, "012|004|01|040",
                            StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                }
                this.mTempIdForEncryptJump = cbean.getId();
                // A note is widget-bound when its id is one of the values in the widget note id
                // map; the Integer is widened to long for the comparison.
                for (Integer integer : WidgetNoteDataManager.getInstance(this.mContext).getWidgetNoteIdMap().values()) {
                    if (integer.intValue() == this.mTempIdForEncryptJump) {
                        isWidgetEdit = true;
                        break;
                    }
                }
                // Only encrypting a widget note shows the warning first; decrypting, or encrypting
                // any other note, goes straight to the password screen.
                if (isWidgetEdit && !this.mEncryptedFlag) {
                    showEncryptDialog();
                    break;
                }
                launchSettings(REQUEST_FOR_ENCRYPTED_NOTES);
                break;
            case MENU_MOVE:
                if (this.inRecycleBin) {
                    ReportUtils.trackEventVarargs("031|003|01|040", true, "cfrom", "1");
                }
                this.mTempIdForEncryptJump = cbean.getId();
                LogUtils.debug("AlarmListActivity", "the move menu press, mTempIdForEncryptJump:" + this.mTempIdForEncryptJump);
                // folderId is not -1, so the selector gets only mTempIdForEncryptJump and its
                // callback takes the moveNoteToFolder branch.
                startFolderSelector(this.folderId);
                break;
            case MENU_STICKTOP:
                boolean isStickTop = cbean.isStickTop();
                LogUtils.debug("AlarmListActivity", "the sticktop menu press, isStickTop:" + isStickTop);
                HashMap<String, String> hashMap = new HashMap<>();
                if (isStickTop) {
                    hashMap.put("status", "1");
                } else {
                    hashMap.put("status", "0");
                }
                if (isStickTop) {
                    cancelStickTop(cbean);
                } else {
                    stickToTop(cbean);
                }
                // The note's pin state has already changed, so this extra query shows it in the
                // main list even when the search list was the one refreshed.
                reloadList();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the search header only while search is visible, the search text is not empty and at
     * least one pinned note matches it. Since AND binds tighter than OR, the filter is two whole
     * clauses: unencrypted notes matched on content_no_tag and encrypted notes on
     * reachable_encrypted_content, each wrapped in % for a contains match.
     */
    private void refreshStickTopHeader() {
        LogUtils.debug("AlarmListActivity", "---refreshStickTopHeaderView, mSearchListView.getVisibility()=" + this.mSearchListView.getVisibility() + " searchText=" + this.searchText + "----");
        Cursor cursor = null;
        try {
            if (this.mSearchListView.getVisibility() == View.VISIBLE) {
                cursor = this.mContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, "dirty<? AND isEncrypted =? AND content_no_tag like ? AND is_stick_top=1 OR dirty<? AND isEncrypted =? AND reachable_encrypted_content like ? AND is_stick_top=1", new String[]{String.valueOf(2), String.valueOf(0), "%" + this.searchText + "%", String.valueOf(2), String.valueOf(1), "%" + this.searchText + "%"}, NotesUtils.getNoteSortOrder());
                if (cursor == null || cursor.getCount() <= 0) {
                    this.mStickTopHeader.setVisibility(View.GONE);
                } else if (!"".equals(this.searchText)) {
                    this.mStickTopHeader.setVisibility(View.VISIBLE);
                } else {
                    this.mStickTopHeader.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable("AlarmListActivity", "---refreshStickTopHeaderView FAILED!!!---", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same swallowing of a NullPointerException as unregisterMenu.
     */
    private void registerMenu(View view) {
        try {
            registerForContextMenu(view);
        } catch (NullPointerException e) {
            LogUtils.errorWithThrowable("AlarmListActivity", "---regForContextMenu Exception !---", e);
        }
    }

    /**
     * Three receivers: gallery updates and self-finish, media eject and picture cache clearing.
     * MEDIA_EJECT is sent with a file: data URI, so its filter needs the file scheme or it would
     * never match.
     */
    private void registerReceivers() {
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.vivo.notes.action.UPDATE_GALLERY");
        filter1.addAction("com.vivo.notes.action.FINISH_SELF");
        registerReceiver(this.mGalleryReceiver, filter1);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("android.intent.action.MEDIA_EJECT");
        filter2.addDataScheme("file");
        registerReceiver(this.mMediaEjectReceiver, filter2);
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH");
        registerReceiver(this.mCacheReceiver, filter3);
    }

    /**
     * Checks or unchecks every row. The adapter changes only in select mode, but the title, menu
     * and encrypted count are updated anyway. With select on, the encrypted count is a fresh query
     * over all queryCondition rows, not over the adapter.
     */
    private void selectAll(boolean mSelect) {
        if (this.mSelectModeOn) {
            this.mAdapter.selectAll(mSelect);
        }
        this.mSelectedAll = mSelect;
        this.mNotesListView.invalidate();
        // ListView positions include the header at 0, so count+1 positions cover the header and
        // every adapter row.
        int total = this.mAdapter.getCount() + 1;
        for (int i = 0; i < total; i++) {
            this.mNotesListView.setItemChecked(i, mSelect);
        }
        if (mSelect) {
            int selectNum = this.mAdapter.getCheckedCount();
            setTitleText(NotesStaticUtils.formatNumber(selectNum));
            updateSelectAllMenu(selectNum);
            Cursor cursor = null;
            try {
                // Counts encrypted notes among the rows queryCondition matches, the same rows the
                // batch delete works on. The result becomes mEncryptedSelectNum, which the
                // batch delete checks.
                if (-1L == this.folderId) {
                    cursor = this.mContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, this.queryCondition + " AND isEncrypted=1", null, NotesUtils.getNoteSortOrder());
                } else {
                    cursor = this.mContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, this.queryCondition + " AND isEncrypted=1", null, NotesUtils.getNoteSortOrder());
                }
                if (cursor != null) {
                    this.mEncryptedSelectNum = cursor.getCount();
                    LogUtils.debug("AlarmListActivity", "selectAllThread mEncryptedSelectNum:" + this.mEncryptedSelectNum);
                }
            } catch (Exception e) {
                LogUtils.errorWithThrowable("AlarmListActivity", "selectAllThread Exception:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return;
        }
        this.mEncryptedSelectNum = 0;
        setTitleText(NotesStaticUtils.formatNumber(0L));
        updateSelectAllMenu(0);
    }

    /**
     * mEmptyView sits inside the list header, so it shows even while the list is visible. With no
     * notes, select and search are hidden from the toolbar; with notes, they come back and the
     * list is made visible.
     */
    private void updateEmptyState() {
        if (this.mNotesList.size() == 0) {
            this.mEmptyView.setVisibility(View.VISIBLE);
            setMenuItemsVisible(false);
            return;
        }
        this.mEmptyView.setVisibility(View.GONE);
        this.mNotesListView.setVisibility(View.VISIBLE);
        setMenuItemsVisible(true);
    }

    /**
     * With no matches the adapter is detached so the list's notify text (the empty-search message)
     * can show instead.
     */
    private void updateSearchAdapter() {
        boolean isNotEmpty = this.mSearchAdapter.isNotEmpty();
        LogUtils.debug("AlarmListActivity", "setSearchEmptyTextOrNot: the matchFlag is " + isNotEmpty);
        if (isNotEmpty) {
            this.mSearchListView.setAdapter(this.mSearchAdapter);
            this.mSearchListView.setNotifyVisible(false);
            return;
        }
        this.mSearchListView.setAdapter(null);
        this.mSearchListView.setNotifyVisible(true);
    }

    /**
     * findItem returns null when the current menu lacks the item, for example while the select
     * menu is shown, so each item is checked first.
     */
    public void setMenuItemsVisible(boolean mVisible) {
        MenuItem menuSelect = toolbar.getMenu().findItem(R.id.menu_select);
        if (menuSelect != null) {
            menuSelect.setVisible(mVisible);
        }
        MenuItem SearchItem = toolbar.getMenu().findItem(R.id.menu_search);
        if (SearchItem != null) {
            SearchItem.setVisible(mVisible);
        }
    }

    /**
     * Any focus change, gained or lost, clears mContextMenuOpen, so taps work again once a context
     * menu closes.
     */
    public void handleWindowFocus(boolean hasFocus) {
        this.mContextMenuOpen = false;
    }

    public void reloadList() {
        queryNotesList();
    }

    public void addHeaderViews() {
        this.mNotesListView.addHeaderView(this.mHeaderView, null, false);
        this.mSearchListView.addHeaderView(this.mSearchHeaderView, null, false);
    }

    /**
     * Delete is enabled only for a positive count; the select menu may lack the item, hence the
     * null check.
     */
    protected void updateSelectAllMenu(int selectNum) {
        boolean enable = selectNum > 0;
        MenuItem menuDelete = toolbar.getMenu().findItem(R.id.menu_delete);
        if (menuDelete != null) {
            menuDelete.setEnabled(enable);
        }
    }

    /**
     * Swaps in the select menu with a cancel icon and a count of 0; the caller then runs
     * enterSelectMode, which sets up the list.
     */
    protected void showSelectModeToolbar() {
        setTitleText(NotesStaticUtils.formatNumber(0L));
        toolbar.getMenu().clear();
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_cancel);
        toolbar.inflateMenu(R.menu.menu_select);
        updateSelectAllMenu(0);
    }

    /**
     * All three search text fields get the new text. Empty or null text runs no query; it shows
     * the empty view, which updateEmptyState hides again if the main list has notes. Any other
     * text starts a search query.
     */
    @Override
    public void onSearchTextChanged(String text) {
        this.mEmptyView.setVisibility(View.GONE);
        this.searchKeyword = text;
        this.searchText = text;
        this.lastSearchText = text;
        if (text == null || text.equals("")) {
            this.mSearchListView.setNotifyVisible(false);
            this.mSearchListView.setClickWillBack(true);
            this.mEmptyView.setVisibility(View.VISIBLE);
            updateEmptyState();
        } else {
            this.mSearchListView.setClickWillBack(false);
            refreshList();
        }
    }

    /**
     * Clears the menu before inflating main_menu so items are not duplicated when switching back
     * from select mode.
     */
    protected void showNormalToolbar() {
        setTitleRes(R.string.app_name);
        toolbar.getMenu().clear();
        toolbar.setNavigationIcon(R.drawable.icon_title_search);
        toolbar.inflateMenu(R.menu.main_menu);
    }

    /**
     * If the search view is partly scrolled off (its height greater than its bottom), it is moved
     * back to the top with the list and false is returned, so search does not open. Otherwise the
     * search list is shown, the header refreshed, its context menu enabled and the main list
     * locked.
     */
    @Override
    public boolean onSearchClick() {
        LogUtils.debug("AlarmListActivity", "processSearchClick");
        if (this.mSearchView.getHeight() > this.mSearchView.getBottom()) {
            this.mSearchView.setTop(0);
            this.mNotesListView.setSelection(0);
            return false;
        }
        this.mExitSearchFlag = true;
        this.mSearchListView.setVisibility(View.VISIBLE);
        this.mSearchView.setSearchMode(true);
        refreshStickTopHeader();
        setContextMenuEnabled(true);
        this.mNotesListView.lockScroll();
        return true;
    }

    /**
     * Undoes onSearchClick and lockScroll: hides the search list, clears the search text and
     * results, and puts back the bottom padding that lockScroll set to zero.
     */
    @Override
    public void unlockScroll() {
        LogUtils.debug("AlarmListActivity", "unLockScroll");
        this.mExitSearchFlag = false;
        this.mSearchListView.setNotifyVisible(false);
        this.mNotesListView.unlockScroll();
        this.mNotesListView.setEnabled(true);
        this.mEmptyView.setVisibility(View.VISIBLE);
        this.mSearchView.setSearchMode(false);
        this.mSearchListView.setVisibility(View.GONE);
        setContextMenuEnabled(false);
        this.searchText = "";
        updateEmptyState();
        this.mSearchResultList.clear();
        this.mSearchAdapter.updateData(this.mSearchResultList);
        this.mContextMenuOpen = false;
        this.mNotesListView.setPadding(0, 0, 0, this.mCurrentFooterHeight);
    }

    /**
     * Only mDialog is closed here; the progress dialog and the encrypt dialog are left open.
     */
    public void dismissDialog() {
        if (this.mDialog != null && this.mDialog.isShowing()) {
            this.mDialog.dismiss();
        }
    }

    /**
     * Logs the search entry for stats and removes the list's bottom padding; unlockScroll restores
     * mCurrentFooterHeight.
     */
    @Override
    public void lockScroll() {
        LogUtils.debug("AlarmListActivity", "lockScroll");
        ReportUtils.trackEventVarargs("038|001|02|040", true, "from", "2");
        this.mSearchListView.setNotifyVisible(false);
        this.mNotesListView.setPadding(0, 0, 0, 0);
    }

    /**
     * Finds and wires all views. mAdapter must already exist because the list is bound here. The
     * search list is built in code and added to the root layout, hidden until search opens. The
     * main list stays invisible until a query result or updateEmptyState shows it.
     */
    public void initViews() {
        this.mRootLayout = (RelativeLayout) findViewById(R.id.noteList_root_layout);
        LayoutInflater li = getLayoutInflater();
        this.mSearchHeaderView = li.inflate(R.layout.notes_list_search_head_view, null);
        this.mStickTopHeader = (LinearLayout) this.mSearchHeaderView.findViewById(R.id.search_head_view);
        ImageView arrowView = (ImageView) this.mSearchHeaderView.findViewById(R.id.note_list_stick_top_header_arrowhead);
        this.mNotesListView = (PinnedHeaderListView) findViewById(R.id.noteListView);
        this.mHeaderView = LayoutInflater.from(this.mContext).inflate(R.layout.notes_list_head_view, null);
        this.mEmptyView = this.mHeaderView.findViewById(R.id.note_empty_layout);
        DimenUtils.clampTopMargin(this.mEmptyView);
        this.mContentLayout = (RelativeLayout) findViewById(R.id.noteList_search_view);
        this.toolbar = (VToolBar) findViewById(R.id.vtoolbar_view);
        this.toolbar.setNavigationIcon(R.drawable.icon_title_search);
        this.toolbar.setNavigationOnClickListener(navClickListener);
        // showNormalToolbar right after clears this menu and inflates main_menu in its place.
        this.toolbar.inflateMenu(R.menu.search_main_menu);
        showNormalToolbar();
        this.toolbar.setNavigationOnClickListener(this.navClickListener);
        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_select:
                        AlarmListActivity.this.showSelectModeToolbar();
                        AlarmListActivity.this.enterSelectMode();
                        break;
                    case R.id.menu_selectAll:
                        AlarmListActivity.this.selectAll(!AlarmListActivity.this.mSelectedAll);
                        break;
                    case R.id.menu_delete:
                        AlarmListActivity.this.onDeleteClicked();
                        break;
                    case R.id.menu_move:
                        AlarmListActivity.this.startFolderSelector(-1L);
                        break;
                    case R.id.menu_search:
                        Intent intent = new Intent(AlarmListActivity.this.mContext, NotesSearchActivity.class);
                        intent.putExtra("search_mode", 2);
                        AlarmListActivity.this.startActivity(intent);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        this.mAddButton = (FloatingActionButton) findViewById(R.id.btn_add_notes);
        this.mAddButton.setOnClickListener(this.addClickListener);
        this.mFolderName = getString(R.string.all_note);
        this.mNotesListView.setAdapter(this.mAdapter);
        this.mNotesListView.setRemoveListener(this.removeListener);
        this.mNotesListView.setOnItemClickListener(this);
        this.mNotesListView.setDividerHeight(0);
        this.mContentFrame = (FrameLayout) findViewById(R.id.noteList_frameLayout);
        this.mNotesListView.setVisibility(View.INVISIBLE);
        this.mSearchItemClickListener = new SearchItemClickListener();
        this.mSearchListView = new LKListView(this);
        this.mSearchListView.setVisibility(View.GONE);
        this.mSearchListView.setDividerHeight(0);
        this.mSearchListView.setOnItemClickListener(this.mSearchItemClickListener);
        this.mSearchListView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.mSearchListView.setSelector(getResources().getDrawable(android.R.color.transparent));
        this.mRootLayout.addView(this.mSearchListView);
        this.mSearchView = (SearchView) findViewById(R.id.vivo_searchView);
        this.mSearchView.setSearchHint(getResources().getString(R.string.search));
        this.mSearchControl = this.mSearchView.getSearchControl();
        this.mSearchControl.setSearchType(1);
        this.mSearchControl.setSearchListView(this.mSearchListView);
        this.mSearchListView.setNotifyText(getString(R.string.note_search_empty));
        this.mSearchListView.setContentDescription(getString(R.string.note_search_empty));
        try {
            // setNotifyVerticalPos is looked up by reflection and called when present, else the
            // exception is logged. The value is half the screen height minus 70 times the density
            // cut to an int: with 2400 px and density 3 it is 1200 - 210 = 990, and a density of
            // 2.75 counts as 2.
            Method getDeclaredMethod = this.mSearchListView.getClass().getDeclaredMethod("setNotifyVerticalPos", int.class);
            if (getDeclaredMethod != null) {
                getDeclaredMethod.setAccessible(true);
                int height = this.mContext.getResources().getDisplayMetrics().heightPixels;
                getDeclaredMethod.invoke(this.mSearchListView, (height / 2) - (((int) this.mContext.getResources().getDisplayMetrics().density) * 70));
            }
        } catch (Exception e) {
            LogUtils.debug("AlarmListActivity", "METHOD setNotifyVerticalPos DOES NOT EXIST");
        }
        this.mSearchView.setScrollLockImp(this);
        this.mSearchView.setSearchLinstener(this);
        this.mSearchView.setButtonTextColor(this.mContext.getResources().getColor(R.color.notes_color_blue));
        this.mSearchView.setOnButtonClickLinster(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.debug("AlarmListActivity", "mSearchView click");
            }
        });
        this.mSearchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.debug("AlarmListActivity", "searchView action move");
                // Returning true for ACTION_MOVE keeps drags from reaching the search view;
                // other actions pass through.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        // Built with the search text at the time, which is empty; querySearchNotes sets the real
        // keyword before each query.
        this.mSearchAdapter = new NotesListAdapter(this, -1, true, this.searchText);
        this.mSearchListView.setAdapter(this.mSearchAdapter);
        initListAnimation();
        addHeaderViews();
        // The footer view is inflated once and reused by every addFooterView call.
        this.mFootView = (RelativeLayout) li.inflate(R.layout.notes_listview_footer, null);
        this.mEmptyStub = (ViewStub) findViewById(R.id.empty_stub);
    }

    /**
     * Finishes the action that waited for another screen; resultCode -1 is RESULT_OK and 0 is
     * RESULT_CANCELED. Every branch reads fields set before the launch, so those must not change
     * while the other screen is open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug("AlarmListActivity", "---onActivityResult---requestCode=" + requestCode + " resultCode=" + resultCode);
        switch (requestCode) {
            case REQUEST_OPEN_NOTES:
                if (resultCode == -1) {
                    NotesStaticUtils.blurEncryptedContent(this.mContext);
                    NotesStaticUtils.sIsFlagEEnabled = false;
                    // Uses mTempIdForEncryptJump, stored by onItemClick, as the note to open;
                    // mClickedPosition goes only as the position extra.
                    startEditNote(this.mClickedPosition);
                    break;
                }
                if (resultCode == 0) {
                    LogUtils.debug("AlarmListActivity", "REQUEST_FOR_OPEN_NOTES=onActivityResult==RESULT_CANCELED");
                }
                break;
            case REQUEST_FOR_ENCRYPTED_NOTES:
                if (resultCode == -1) {
                    try {
                        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + this.mTempIdForEncryptJump);
                        LogUtils.debug("AlarmListActivity", "the uri is " + uri);
                        ContentValues values = new ContentValues();
                        // The direction follows mEncryptedFlag from the last context menu: an
                        // encrypted note is decrypted and any other note is encrypted.
                        if (this.mEncryptedFlag) {
                            values.put("isEncrypted", 0);
                            values.put("dirty", 1);
                        } else {
                            values.put("isEncrypted", 1);
                            values.put("dirty", 1);
                        }
                        int result = getContentResolver().update(uri, values, null, null);
                        LogUtils.debug("AlarmListActivity", "set isEncrypted ,the uri is " + result);
                        AlarmInfo alarmInfo;
                        // Only notes with an alarm touch the calendar: a decrypt submits a type 1
                        // AlarmInfo with content and time, an encrypt a type 3 AlarmInfo with the
                        // id alone.
                        if (this.mAlarmTime > 0L) {
                            if (this.mEncryptedFlag) {
                                alarmInfo = new AlarmInfo(1, this.mTempIdForEncryptJump, this.mNoteContent, this.mAlarmTime);
                                CalendarManager.getInstance(this.mContext).submitSyncTask(alarmInfo);
                            } else {
                                alarmInfo = new AlarmInfo(3, this.mTempIdForEncryptJump);
                                CalendarManager.getInstance(this.mContext).submitSyncTask(alarmInfo);
                            }
                        }
                    } catch (Exception e2) {
                        LogUtils.debug("AlarmListActivity", "onActivityResult---REQUEST_FOR_ENCRYPTED_NOTES---FAIL");
                    }
                }
                break;
            case REQUEST_SETTINGS:
                if (resultCode == -1) {
                    // Repeats the delete that showDeleteConfirm held back, picking search or list
                    // by whichever is visible now.
                    if (this.mSearchListView.getVisibility() == View.VISIBLE) {
                        new NotesQueryTask().encryptNote(this.mSearchAdapter.getNote(this.mContextMenuPosition));
                        refreshList();
                        queryNotesList();
                    } else {
                        this.mNotesListView.removeItem(this.mListViewPosition);
                    }
                    VoiceUtils.playDeleteSound();
                }
                break;
            case REQUEST_MULTI_DELETE:
                if (resultCode == -1) {
                    deleteSelectedItems();
                    break;
                }
                // A cancelled password check leaves select mode on, because mWaitingForResult kept
                // it, so search stays disabled.
                this.mSearchView.setEnabled(false);
                break;
            case REQUEST_MULTI_MOVE:
                if (resultCode == -1) {
                    break;
                }
                this.mSearchView.setEnabled(false);
                break;
            case REQUEST_MOVE_TO:
                if (resultCode == -1) {
                    try {
                        // A null data throws here; the catch logs it and no move or toast happens.
                        long selectFolderId = data.getLongExtra("selectFolderID", 0L);
                        this.mFolderName = data.getStringExtra("selectFolderName");
                        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + this.mTempIdForEncryptJump);
                        LogUtils.debug("AlarmListActivity", "the uri is " + uri);
                        ContentValues values = new ContentValues();
                        values.put("folderID", Long.valueOf(selectFolderId));
                        values.put("dirty", 1);
                        if (this.inRecycleBin) {
                            values.put("has_passwd", 0);
                        }
                        getContentResolver().update(uri, values, null, null);
                        String MoveTo = this.mContext.getString(R.string.move_to, this.mFolderName);
                        Toast.makeText(this.mContext, MoveTo, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        LogUtils.debug("AlarmListActivity", "onActivityResult---REQUEST_FOLDERID---FAIL");
                    }
                }
                break;
            case REQUEST_OPEN_ENCRYPTED_NOTES:
                if (resultCode == -1) {
                    NotesStaticUtils.sIsFlagEEnabled = false;
                    NotesStaticUtils.blurEncryptedContent(this.mContext);
                    // -1 makes openSearchItem use mContextMenuPosition, stored by the search click
                    // listener before the password screen.
                    openSearchItem(-1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back leaves select mode first, then closes search when its state is 4097, and only otherwise
     * finishes. This path leaves the select toolbar as it is, while the navigation button also
     * restores the normal toolbar.
     */
    @Override
    public void onBackPressed() {
        if (mSelectModeOn) {
            exitSelectMode();
        } else if (this.mSearchControl.getSearchState() == 4097) {
            this.mSearchControl.exitSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Picks the note from whichever list is visible now, at the index onCreateContextMenu stored.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        LogUtils.debug("AlarmListActivity", "---onContextItemSelected---id=" + item.getItemId() + ", mContextMenuPosition=" + mContextMenuPosition);
        if (this.mSearchListView.getVisibility() == View.VISIBLE) {
            handleMenuAction(item.getItemId(), this.mSearchResultList.get(this.mContextMenuPosition));
        } else {
            handleMenuAction(item.getItemId(), this.mNotesList.get(this.mContextMenuPosition));
        }
        return true;
    }

    /**
     * The initialize function when actvity was created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!NotesStaticUtils.sIsApi33Allowed) {
            setTheme(2131820868);
        }
        super.onCreate(savedInstanceState);
        LogUtils.debug("AlarmListActivity", "<onCreate>");
        setContentView(R.layout.notes_list);
        this.mContext = getApplicationContext();
        NotesStaticUtils.sIsFlagDEnabled = false;
        NotesStaticUtils.showEncryptedContent(getApplicationContext());
        this.mAdapter = new AlarmListAdapter(this, -1, 2);
        this.mAdapter.setData(this.mNotesList);
        this.queryCondition = "dirty<2 AND has_passwd<2 AND has_alarm=1";
        this.mResolver = this.mContext.getContentResolver();
        this.mGalleryReceiver = new GalleryReceiver();
        this.mMediaEjectReceiver = new ExitReceiver();
        this.mCacheReceiver = new PictureCacheReceiver();
        registerReceivers();
        initViews();
        if (!NotesStaticUtils.sIsSecretPasswordOpen) {
            ThreadPoolUtils.execute(this.encryptedUpdateTask);
        }
        NotesUtils.loadRecentDeleteState();
        this.mHandlerThread = new HandlerThread("notes_list_handle_data");
        this.mHandlerThread.start();
        this.mBackgroundHandler = new Handler(this.mHandlerThread.getLooper());
    }

    /**
     * info.position counts the header, hence the -1. In search that index is used as it is; in the
     * main list the adapter position is kept for removeItem and mapped through getRealPosition, so
     * info.position 3 gives 2 and then getRealPosition(2). A negative mapped index shows no menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (this.mSearchListView.getVisibility() == View.VISIBLE) {
            this.mContextMenuPosition = info.position - 1;
        } else {
            this.mListViewPosition = info.position - 1;
            this.mContextMenuPosition = this.mAdapter.getRealPosition(this.mListViewPosition);
        }
        LogUtils.debug("AlarmListActivity", "---onCreateContextMenu---mContextMenuPosition=" + mContextMenuPosition + ", info.position=" + info.position);
        this.mContextMenuOpen = true;
        Map<String, String> map = new HashMap<>();
        map.put("pos", Integer.toString(this.mContextMenuPosition));
        map.put("position", "2");
        StatsReporter.reportCounted(this.mContext, "003|001|13|040",
                StatsReporter.MODE_DAILY, map, null, Boolean.FALSE);
        ContextMenu builtMenu;
        if (this.mSearchListView.getVisibility() == View.VISIBLE) {
            builtMenu = buildContextMenu(menu, this.mSearchResultList.get(this.mContextMenuPosition));
        } else {
            if (this.mContextMenuPosition < 0) {
                return;
            }
            builtMenu = buildContextMenu(menu, this.mNotesList.get(this.mContextMenuPosition));
        }
        ReportUtils.trackEventVarargs("044|002|13|040", true, "module_name", "2");
        super.onCreateContextMenu(builtMenu, view, menuInfo);
    }

    /**
     * Closing down in this order: the context menu, the bitmap cache, receivers, the background
     * looper and its queue, then uiHandler, which is set to null so pool workers still running
     * send nothing.
     */
    @Override
    public void onDestroy() {
        unregisterMenu(this.mNotesListView);
        BitmapCache.getInstance().clear();
        unregisterReceivers();
        if (this.mHandlerThread != null) {
            this.mHandlerThread.quit();
        }
        if (this.mBackgroundHandler != null) {
            this.mBackgroundHandler.removeCallbacksAndMessages(null);
        }
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
            this.uiHandler = null;
        }
        super.onDestroy();
    }

    /**
     * In select mode a tap toggles the note's check, keeps the encrypted count in step, and
     * updates title, delete item and select-all state. Otherwise an 800 ms debounce and the
     * open-menu guard apply, and the note opens, through the password screen first if it is
     * encrypted.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int paramInt, long arg3) {
        LogUtils.debug("AlarmListActivity", "onItemClick, position=" + paramInt);
        try {
            NoteBaseItem item = (NoteBaseItem) view;
            // The header is subtracted before mapping, the same as in onCreateContextMenu.
            paramInt = this.mAdapter.getRealPosition(paramInt - 1);
            NotesCardBean cbean;
            if (this.mSelectModeOn) {
                this.mContextMenuOpen = false;
                if (paramInt < 0 || paramInt >= this.mNotesList.size()) {
                    return;
                }
                cbean = this.mNotesList.get(paramInt);
                if (this.mAdapter.isChecked(cbean.getId())) {
                    this.mAdapter.setChecked(cbean.getId(), false);
                    if (cbean.isEncrypted()) {
                        this.mEncryptedSelectNum--;
                    }
                } else {
                    this.mAdapter.setChecked(cbean.getId(), true);
                    if (cbean.isEncrypted()) {
                        this.mEncryptedSelectNum++;
                    }
                }
                int checkedCountNew = this.mAdapter.getCheckedCount();
                if (checkedCountNew > 0) {
                    updateSelectionState();
                    updateSelectAllMenu(checkedCountNew);
                    setTitleText(NotesStaticUtils.formatNumber(checkedCountNew));
                    // Select-all counts as on only when every note in mNotesList is checked, so
                    // the menu toggle will uncheck all next.
                    if (checkedCountNew == this.mNotesList.size()) {
                        this.mSelectedAll = true;
                    } else {
                        this.mSelectedAll = false;
                    }
                } else {
                    this.mSelectedAll = false;
                    clearSelectionState();
                    updateSelectAllMenu(0);
                    setTitleText(NotesStaticUtils.formatNumber(0L));
                }
            } else if (System.currentTimeMillis() - this.mLastClickTime >= 800L || System.currentTimeMillis() <= this.mLastClickTime) {
                this.mLastClickTime = System.currentTimeMillis();
                if (!this.mContextMenuOpen && this.mNotesList != null) {
                    this.mContextMenuOpen = false;
                    if (paramInt < 0) {
                        return;
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("pos", Integer.toString(paramInt));
                    map.put("position", "2");
                    StatsReporter.reportCounted(this.mContext, "003|001|01|040",
                            StatsReporter.MODE_DAILY, map, null, Boolean.FALSE);
                    cbean = this.mNotesList.get(paramInt);
                    if (Boolean.valueOf(cbean.isEncrypted())) {
                        this.mClickedPosition = paramInt;
                        this.mTempIdForEncryptJump = cbean.getId();
                        launchSettings(REQUEST_OPEN_NOTES);
                    } else {
                        this.mTempIdForEncryptJump = cbean.getId();
                        startEditNote(paramInt);
                    }
                    ReportUtils.trackEventVarargs("044|002|01|040", true, "module_name", "2");
                }
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable("AlarmListActivity", "<onItemClick> FAILED! Exception! ", e);
        }
    }

    /**
     * Closes mDialog and leaves select mode unless a result is pending; clearing mResumed makes
     * query callbacks drop late results.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
        this.mContextMenuOpen = false;
        exitSelectMode();
        this.mResumed = false;
    }

    /**
     * When flag D was raised while away, it is cleared and encrypted content is shown again, as in
     * onCreate.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.debug("AlarmListActivity", "-----onRestart-----");
        if (NotesStaticUtils.sIsFlagDEnabled) {
            NotesStaticUtils.sIsFlagDEnabled = false;
            NotesStaticUtils.showEncryptedContent(getApplicationContext());
        }
    }

    /**
     * mResumed is set before queryNotesList so its callback accepts the result. Select mode is
     * reset only when no result was pending, and the pending flag is then cleared. A true
     * save_note preference scrolls to the top.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.mResumed = true;
        dismissDialog();
        LogUtils.debug("AlarmListActivity", "==onResume==mSearchLockFlag:" + this.mExitSearchFlag);
        if (this.mExitSearchFlag && this.searchText.length() > 0) {
            refreshList();
        }
        queryNotesList();
        if (!this.mWaitingForResult) {
            exitSelectMode();
            showNormalToolbar();
        }
        this.mContextMenuOpen = false;
        this.mWaitingForResult = false;
        this.mAdapter.setData(this.mNotesList);
        this.mLaunchingActivity = NotesUtils.getBooleanPref(this, "save_note");
        if (this.mLaunchingActivity) {
            scrollToTop();
            this.mLaunchingActivity = false;
        }
        if (NotesStaticUtils.sIsApi33Allowed) {
            this.mListAnimator.setItemBackground(2131232187);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        handleWindowFocus(hasFocus);
    }

    /**
     * Type 4 query handled by notesQueryCallback; closeCursor false hands the cursor's closing to
     * that callback.
     */
    public void queryNotesList() {
        LogUtils.debug("AlarmListActivity", "queryNotesListData");
        NotesQueryTask task = new NotesQueryTask(this.notesQueryCallback, 4);
        task.setCloseCursor(false);
        task.start();
    }

    /**
     * Searches only for non-empty text. Results replace mSearchResultList and rebind the search
     * adapter, then the pinned header is refreshed; nothing is changed once the activity is
     * finishing.
     */
    public void querySearchNotes() {
        LogUtils.debug("AlarmListActivity", "querySearchNotesListData");
        if (this.searchText != null && !"".equals(this.searchText)) {
            this.mSearchAdapter.setSearchKeyword(this.searchText);
            new NotesQueryTask(new QueryCallback() {
                @Override
                public void onResult(Cursor cursor) {
                    if (!AlarmListActivity.this.isFinishing()) {
                        AlarmListActivity.this.mSearchResultList.clear();
                        if (cursor == null) {
                            LogUtils.debug("AlarmListActivity", "no list data.");
                            return;
                        } else if (cursor.getCount() == 0) {
                            LogUtils.debug("AlarmListActivity", "no list data.");
                            return;
                        } else {
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                NoteRecord record = NotesQueryTask.toRecord(cursor);
                                AlarmListActivity.this.mSearchResultList.add(new NotesCardBean(record));
                                cursor.moveToNext();
                            }
                            AlarmListActivity.this.mSearchAdapter.updateData(AlarmListActivity.this.mSearchResultList);
                            AlarmListActivity.this.updateSearchAdapter();
                            AlarmListActivity.this.refreshStickTopHeader();
                            LogUtils.debug("AlarmListActivity", "the searchView state is " + AlarmListActivity.this.mSearchView.getVisibility() + "---0");
                            LogUtils.debug("AlarmListActivity", "queryNotesListData onQuerySuccess");
                            return;
                        }
                    }
                }

                @Override
                public void onEmpty() {
                    if (!AlarmListActivity.this.isFinishing()) {
                        AlarmListActivity.this.mSearchResultList.clear();
                        AlarmListActivity.this.mSearchAdapter.updateData(AlarmListActivity.this.mSearchResultList);
                        AlarmListActivity.this.updateSearchAdapter();
                        LogUtils.debug("AlarmListActivity", "queryNotesListData onQueryEncrypt");
                    }
                }

                @Override
                public void onError(int result) {
                    LogUtils.debug("AlarmListActivity", "queryNotesListData fail:" + result);
                }
            }, 2, this.searchText).start();
        }
    }

    private void clearSelectionState() {
    }

    private void updateSelectionState() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Opens a tapped search result. The position counts the header, so index is one less and only
     * indexes inside mSearchResultList act. An encrypted note stores its index in
     * mContextMenuPosition and waits for the password screen; any other opens at once. It shares
     * the 800 ms debounce with the main list.
     */
    public class SearchItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
            LogUtils.debug("AlarmListActivity", "MySearchListItemClickListener onItemClick, position=" + position + ", rowId=" + rowId);
            if (System.currentTimeMillis() - AlarmListActivity.this.mLastClickTime >= 800L || System.currentTimeMillis() <= AlarmListActivity.this.mLastClickTime) {
                AlarmListActivity.this.mLastClickTime = System.currentTimeMillis();
                int index = position - 1;
                Map<String, String> map = new HashMap<>();
                map.put("pos", Integer.toString(index));
                map.put("position", "3");
                StatsReporter.reportCounted(AlarmListActivity.this.mContext, "003|001|01|040",
                        StatsReporter.MODE_DAILY, map, null, Boolean.FALSE);
                if (index >= 0 && index < AlarmListActivity.this.mSearchResultList.size()) {
                    if (Boolean.valueOf(AlarmListActivity.this.mSearchResultList.get(index).isEncrypted())) {
                        AlarmListActivity.this.mContextMenuPosition = index;
                        AlarmListActivity.this.launchSettings(REQUEST_OPEN_ENCRYPTED_NOTES);
                    } else {
                        AlarmListActivity.this.openSearchItem(index);
                    }
                }
            }
        }
    }

    /**
     * Registered for MEDIA_EJECT; it clears every cached bitmap and closes the screen.
     */
    private class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BitmapCache.getInstance().clear();
            AlarmListActivity.this.finish();
        }
    }

    /**
     * Wraps the intent in SecurityWrappedIntent before reading it, then removes only the bitmap
     * cached under the picture extra's path.
     */
    private class PictureCacheReceiver extends BroadcastReceiver {
        private PictureCacheReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Intent caIntent = new SecurityWrappedIntent(intent);
            if ("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH".equals(caIntent.getAction())) {
                String picturePath = caIntent.getStringExtra("picture");
                BitmapCache.getInstance().remove(picturePath);
            }
        }
    }

    /**
     * An empty action is ignored; UPDATE_GALLERY queries the list again and FINISH_SELF closes the
     * screen.
     */
    private class GalleryReceiver extends BroadcastReceiver {
        private GalleryReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("com.vivo.notes.action.UPDATE_GALLERY")) {
                AlarmListActivity.this.queryNotesList();
            } else if (action.equals("com.vivo.notes.action.FINISH_SELF")) {
                AlarmListActivity.this.finish();
            }
        }
    }
}
