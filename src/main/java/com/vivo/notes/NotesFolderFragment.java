/*
 * Shows the notes app's folder list inside the host Notes activity, backed by a folder cursor that
 * FolderQueryHandler loads off the main thread from the folder content URI, newest first, and
 * swaps into folderCursor when the load completes. A content observer on the folder and note
 * change URIs sets needsRefresh and triggers a new query. The handler field turns worker-thread
 * results, such as a finished batch delete or a colour change, into UI work like querying again
 * and refreshing the adapter. Single folders are deleted, renamed or recoloured through a
 * long-press context menu that first records selectedPosition and selectedFolderId; several
 * folders are deleted in an edit mode whose selection lives in the adapter, keyed by folder id.
 * Deletes that involve encrypted notes first open a lock screen in system settings and finish in
 * onActivityResult. onAttach must run before onCreate, because registering the observer uses
 * mContext, and the query handler exists only after onCreateView.
 */
package com.vivo.notes;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.vivo.listanimation.AnimationItem;
import com.vivo.listanimation.ListAnimator;
import com.vivo.notes.db.NoteDBHelper;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.utils.CalendarManager;
import com.vivo.notes.widget.IconAdapter;
import com.vivo.notes.widget.MessageDialog;
import com.vivo.notes.widget.NotesScaleToolbarLayout;
import com.vivo.notes.widget.SearchTextSnippet;
import com.vivo.notes.widget.common.list.DragSortListView;

import java.util.ArrayList;

import app.model.AlarmInfo;
import app.notes.task.QueryCallback;
import app.util.ActivityTracker;
import app.util.DimenUtils;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.ReportUtils;
import app.util.ThreadPoolUtils;
import app.util.VoiceUtils;

/**
 * 便签文件夹列表
 */
public class NotesFolderFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Request codes passed to launchSettingsForLock; onActivityResult uses them to decide whether
     * to finish a single-folder delete or a multi-folder delete.
     */
    private static final int REQUEST_FOR_DELETE_SINGLE_FOLDER = 0;
    private static final int REQUEST_FOR_DELETE_MORE_FOLDER = 1;
    /**
     * Message codes handled by handler.handleMessage; a value with no case there is ignored.
     */
    private static final int MSG_QUERY_NOTES = 0;
    private static final int MSG_QUERY_FOLDERS = 1;
    private static final int MSG_BATCH_DELETE_NOTE_START = 2;
    private static final int MSG_REFRESH = 3;
    private static final int MSG_SHOW_FAB = 5;
    /**
     * Largest folder name, counted in characters, that LengthLimitFilter lets the name dialog
     * hold.
     */
    private static final int MAX_DOC_NAME_LENGTH = 56;
    private static final String TAG = "NotesFolderFragment";

    /**
     * Header rows that changeEditView dims to 0.3 alpha and makes unclickable while in edit mode,
     * and that changeNormalView restores; onClick opens the all-notes list when allNotesItem is
     * the clicked view.
     */
    private NoteFolderListItem allNotesItem; // 所有便签
    private NoteFolderListItem recycleBinItem; // 回收站
    private NoteFolderListItem notesItem;
    private View headView;
    private View emptyView;

    /**
     * Besides feeding the list, the adapter holds the edit-mode selection keyed by folder id
     * strings, which deleteFoldersAndNotes and showDeleteSelectedFoldersDialog read back.
     */
    NotesFolderListAdapter folderAdapter;
    /**
     * Changed only through changeMarkedState; changeNormalView restores the normal UI only while
     * this is true, which also stops it repeating itself when changeMarkedState calls back into
     * it.
     */
    private boolean isEditMode;
    private SmartRefreshLayout refreshLayout;
    DragSortListView folderListView;
    private SearchTextSnippet headerNoteCountView;
    private SearchTextSnippet headerRecycleCountView;
    private SearchTextSnippet headerTrashCountView;
    private boolean isBatchDeleting = false; // 是否正在批量删除表示符
    /**
     * Set by newFolder to true and by the rename menu item to false before showFolderNameDialog
     * runs. getFolderName and bindNameValidation read it to pick a generated default name and
     * createFolder, or the cursor's current name and renameFolder.
     */
    private boolean isNewFolder; // 是否是新创建的文件夹
    private EditText mSearchEditText;
    AlertDialog folderNameDialog; // 输入文件名重命名对话框
    EditText folderNameEdit;
    /**
     * Created in initListView; queryFolders does nothing while it is null, so observer callbacks
     * that arrive before onCreateView start no query.
     */
    private FolderQueryHandler queryHandler;
    /**
     * Owned by this fragment: onQueryComplete closes the previous cursor before storing the new
     * one, and onDestroy closes it. List rows map to cursor rows as rawPosition - headerOffset +
     * 1, so with one header the first folder row, at raw position 1, is cursor row 1, and cursor
     * row 0 is never reached from a click.
     */
    protected Cursor folderCursor;
    private int itemCount;
    private Context mContext;
    /**
     * Set in onCreateContextMenu. The remove listener, renameFolder, updateFolderColor and
     * deleteNotesInFolder read it, and their background runnables read it when they run, not when
     * they are posted.
     */
    private long selectedFolderId; // 选中的文件夹ID
    private Notes activity;
    private AlertDialog colorChoiceDialog;
    private MessageDialog loadingDialog; // 加载对话框
    /**
     * Recomputed each time one of the two delete dialogs opens; its positive button reads it to
     * decide between going through the lock screen and deleting at once.
     */
    private boolean hasEncryptedNotes; // 标识文件夹里是否有加密便签
    /**
     * Cursor row of the long-pressed folder, from onCreateContextMenu; used for removeItem, for
     * the note count in the delete choice, and by onActivityResult after the lock screen returns.
     */
    private int selectedPosition; // 选择的位置
    private int lastSelectedPosition; // 上次最后选择的位置
    /**
     * One header view is added in initHeadView, and positions reported by list callbacks include
     * it, so every position-to-row conversion subtracts this.
     */
    private int headerOffset = 1; // 列表偏移量
    private AlertDialog pendingDialog;
    private int selectedCount = 0;
    private int pendingCount = 0;
    /**
     * Filled by loadFolderNames from every cursor row after each query. getFolderName uses it to
     * pick an unused default name, and bindNameValidation uses it to reject duplicates.
     */
    private ArrayList<String> folderNames; // 文件夹名称列表
    /**
     * True only when the last query returned more than one row; the host reads it through
     * hasFolderItems after updateMenuVisibility is called.
     */
    private boolean hasFolders = true;
    /**
     * Starts true so the first onResume queries folders; the observer sets it again on each
     * change.
     */
    private boolean needsRefresh = true;
    private ListAnimator listAnimator;
    /**
     * Deletes the folder whose id is selectedFolderId; the position argument is not used for that,
     * so selectedFolderId must already match the removed row.
     */
    private DragSortListView.RemoveListener folderRemoveListener = position -> {
        Uri folderUri = Uri.parse(VivoNotesContract.Folder.CONTENT_URI + "/" + selectedFolderId);
        LogUtils.d(TAG, "the folderUri is " + folderUri);
        mContext.getContentResolver().delete(folderUri, null, null);
        VoiceUtils.playDeleteSound();
        // The cursor is not queried again here, so its count still includes the folder just
        // deleted; a count of 1 or less means no folders remain beyond cursor row 0.
        if (folderCursor != null && folderCursor.getCount() <= 1) {
            hasFolders = false;
            activity.updateMenuVisibility();
        }
        activity.refreshMainList();
    };

    /**
     * Created with the looper of the thread that constructs the fragment. Worker threads post here
     * to get back to the UI. onDestroy clears its queue and sets it to null, so later posts must
     * check for null.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Sent 150 ms after onResume so the host shows its floating button a moment after the
            // page becomes visible.
            case MSG_SHOW_FAB:
                activity.showFab();
                break;
            // Sent after a batch delete finishes, to leave edit mode once isBatchDeleting has been
            // cleared.
            case MSG_QUERY_NOTES:
                changeNormalView();
                break;
            case MSG_BATCH_DELETE_NOTE_START:
                showLoadingDialog();
                break;
            // Sent after a colour change: the adapter is refreshed and the host updates its notes
            // without a new folder query.
            case MSG_REFRESH:
                refreshAdapter();
                activity.refreshNotesIfNeeded();
                break;
            // Sent after a batch delete: the folders are queried again and the host's main list is
            // refreshed as well.
            case MSG_QUERY_FOLDERS:
                queryFolders();
                refreshAdapter();
                activity.refreshMainList();
                break;
            }
        }
    };
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A non-null result from substringBeforeEmoji replaces the field text and moves the
            // cursor to its end; setting the text fires this watcher again with the shortened
            // value.
            String modifiedText = null;
            String searchString = mSearchEditText.getText().toString();
            modifiedText = FileUtils.substringBeforeEmoji(searchString);
            if (modifiedText != null) {
                mSearchEditText.setText(modifiedText);
                mSearchEditText.setSelection(modifiedText.length());
                ActivityTracker.showSnackbar(mContext
                    .getString(R.string.cannot_enter_emoji));
            } else {
                modifiedText = mSearchEditText.getText().toString();
            }
            if (modifiedText != null && modifiedText.trim().length()==0) {
            } else {
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    // 弹框输入文件夹名称
    private TextWatcher folderNameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same emoji handling as the search watcher, applied to the folder name field; the
            // setText call re-enters this method with the shortened text.
            String modifiedText = null;
            String searchString = folderNameEdit.getText().toString();
            modifiedText = FileUtils.substringBeforeEmoji(searchString);
            if (modifiedText != null) {
                folderNameEdit.setText(modifiedText);
                folderNameEdit.setSelection(modifiedText.length());
                ActivityTracker.showSnackbar(mContext
                    .getString(R.string.cannot_enter_emoji));
            } else {
                modifiedText = folderNameEdit.getText().toString();
            }
            // Whitespace-only input such as "  " trims to length 0 and disables the positive
            // button. Because this dereferences folderNameDialog, showFolderNameDialog adds the
            // watcher only after its initial setText.
            if (modifiedText != null && modifiedText.trim().length()==0) {
                folderNameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            } else {
                folderNameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * @return 是否有文件夹
     */
    public boolean hasFolderItems() {
        return hasFolders;
    }

    private boolean allChecked = false;

    /**
     * 便笺是否全部选中
     */
    public boolean isAllChecked() {
        return allChecked;
    }

    /**
     * Deletes every folder selected in the adapter and then deals with the notes those folders
     * held, on a pool thread. A message posted to handler shows the loading dialog and, when the
     * work ends, triggers a new folder query. cloudLock chooses between marking the notes as
     * locked and clearing their folder id.
     */
    private void deleteFoldersAndNotes(boolean cloudLock) {
        // The loading dialog appears only if the work takes longer than 200 ms, because the
        // finally block removes the pending message; a fast delete never shows it.
        handler.removeMessages(MSG_BATCH_DELETE_NOTE_START);
        handler.sendEmptyMessageDelayed(MSG_BATCH_DELETE_NOTE_START, 200);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // This local cursor hides the field of the same name. It is a fresh query over all
                // folder ids, independent of the displayed cursor, and selected folders are
                // matched by id rather than by list position.
                Cursor folderCursor = null;
                Cursor batchDeleteCursor = null;
                try {
                    folderCursor = mContext.getContentResolver().query(VivoNotesContract.Folder.CONTENT_URI,
                            new String[] { "_id" }, null, null, null);
                    if (folderCursor != null && folderCursor.getCount() > 0) {
                        int count = 0;
                        ArrayList<Long> arrayList = new ArrayList<Long>();
                        while (folderCursor.moveToNext()) {
                            String id = folderCursor.getString(folderCursor
                                    .getColumnIndex("_id"));
                            boolean isSelected = folderAdapter.isSelected(id);
                            if (isSelected) {
                                Uri folderUri = Uri.parse(VivoNotesContract.Folder.CONTENT_URI
                                        + "/"
                                        + folderCursor
                                                .getLong(folderCursor
                                                        .getColumnIndex("_id")));
                                arrayList.add(folderCursor.getLong(folderCursor
                                        .getColumnIndex("_id")));
                                // Each selected folder row is deleted as it is found, so if a
                                // later step fails the folders already deleted stay deleted; the
                                // collected ids and count are used below.
                                mContext.getContentResolver().delete(folderUri, null, null);
                                count++;
                            }
                        }
                        try {
                            // The notes of the deleted folders are found through NoteDBHelper
                            // using the collected folder ids. An empty or null result skips the
                            // note update but still plays the delete sound.
                            batchDeleteCursor = NoteDBHelper.getInstance(NotesApplication.getInstance()).queryDeleteNotesList(arrayList);
                            if (batchDeleteCursor != null
                                    && batchDeleteCursor.getCount() > 0) {
                                int noteInfoNum = batchDeleteCursor.getCount();
                                ArrayList<String> noteInfoIds = new ArrayList<String>();
                                ArrayList<Long> noteDeleteIds = new ArrayList<Long>();
                                while (batchDeleteCursor.moveToNext()) {
                                    noteDeleteIds
                                            .add(batchDeleteCursor.getLong(batchDeleteCursor
                                                    .getColumnIndex("_id")));
                                }
                                try {
                                    ContentValues updateValuesItem = new ContentValues();
                                    // With cloudLock the notes get has_passwd 2, a fresh
                                    // curtimemillis and is_default 0, and a sync task is submitted
                                    // with their ids. Otherwise they get dirty 1 and folderID 0,
                                    // which detaches them from the removed folder. Only the
                                    // cloudLock branch reports the note count.
                                    if (cloudLock) {
                                        updateValuesItem.put("has_passwd", 2);
                                        updateValuesItem.put("curtimemillis",
                                                Long.valueOf(System.currentTimeMillis()));
                                        updateValuesItem.put("is_default", 0);
                                        CalendarManager manager = CalendarManager
                                                .getInstance(mContext);
                                        manager.submitSyncTask(new AlarmInfo(4, noteDeleteIds));
                                        ReportUtils.trackEventVarargs("001|002|01|040", true, "del_folder", String.valueOf(count), "del_file", String.valueOf(noteInfoNum), "oper_type", "1");
                                    } else {
                                        updateValuesItem.put("dirty", 1);
                                        updateValuesItem.put("folderID", 0);
                                        ReportUtils.trackEventVarargs("001|002|01|040", true, "del_folder", String.valueOf(count), "del_file", "0", "oper_type", "1");
                                    }
                                    Uri noteUri = VivoNotesContract.Note.CONTENT_URI;
                                    // A single update with an IN list built from all note ids
                                    // covers every note, instead of one update per note.
                                    mContext.getContentResolver().update(
                                            noteUri,
                                            updateValuesItem,
                                            "_id IN("
                                                    + NotesStaticUtils
                                                            .joinIdList(noteDeleteIds)
                                                    + ")", null);
                                } catch (Exception e) {
                                    // A failed note update is only logged; the folders deleted
                                    // above stay deleted.
                                    LogUtils.e(TAG, "---batchDeleteNotesInFolder APPLYBATCH FAIL e1---" + e);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG,
                                    "---batchDeleteNotesInFolder FAIL e2---", e);
                        } finally {
                            if (batchDeleteCursor != null) {
                                batchDeleteCursor.close();
                            }
                        }
                        VoiceUtils.playDeleteSound();
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "---batchDeleteNotesInFolder FAIL e3---", e);
                } finally {
                    if (folderCursor != null) {
                        folderCursor.close();
                    }
                    // The handler is copied because onDestroy may set the field to null while this
                    // thread runs; each later use checks the copy instead.
                    Handler uiHandler = handler;
                    if (uiHandler != null) {
                        uiHandler.removeMessages(MSG_BATCH_DELETE_NOTE_START);
                    }
                    // Reads loadingDialog as it is when the work finishes; if the 200 ms message
                    // never fired, nothing is showing and dismissDialog does nothing.
                    dismissDialog(loadingDialog == null ? null
                            : loadingDialog.getDialog());
                    // Cleared before MSG_QUERY_NOTES is posted, because changeNormalView skips
                    // leaving edit mode while the flag is set.
                    isBatchDeleting = false;
                    LogUtils.d(TAG, "batchDeleteNotesInFolder thread set mIsBatchDelete false");
                    if (uiHandler != null) {
                        uiHandler.removeMessages(MSG_QUERY_NOTES);
                        uiHandler.sendEmptyMessage(MSG_QUERY_NOTES);
                        uiHandler.removeMessages(MSG_QUERY_FOLDERS);
                        uiHandler.sendEmptyMessage(MSG_QUERY_FOLDERS);
                    }
                }
            }
        });
    }

    /**
     * 查询
     */
    private QueryCallback notesCountCallback = new QueryCallback() {

        @Override
        public void onError(int error) {
            LogUtils.e(TAG, "queryNotesNumData fail:" + error);
        }

        @Override
        public void onEmpty() {
            if (activity != null && !activity.isFinishing()) {
                LogUtils.d(TAG, "queryNotesNumData , notes num is 0");
                allNotesItem.setDateText(
                        NotesStaticUtils.formatNumber(0), false);
            }
        }

        @Override
        public void onResult(Cursor cursor) {
            if (activity != null && !activity.isFinishing()) {
                if (cursor != null) {
                    int count = cursor.getCount();
                    LogUtils.d(TAG, "queryNotesNumData onQuerySuccess count: " + count);
                    allNotesItem.setDateText(
                            NotesStaticUtils.formatNumber(count), false);
                }
            }
        }
    };
    private QueryCallback folderCountCallback = null;
    /**
     * Same pattern as notesCountCallback, writing the count to the recycle bin row.
     */
    private QueryCallback recycleCountCallback = new QueryCallback() {
        @Override
        public void onError(int error) {
            LogUtils.d(TAG, "queryRecycleNotesNumData fail:" + error);
        }

        @Override
        public void onEmpty() {
            if (activity != null && !activity.isFinishing()) {
                LogUtils.d(TAG, "queryRecycleNotesNumData , recycle num is 0");
                recycleBinItem.setDateText(
                        NotesStaticUtils.formatNumber(0), false);
            }
        }

        @Override
        public void onResult(Cursor cursor) {
            if (activity != null && !activity.isFinishing()) {
                if (cursor != null) {
                    int count = cursor.getCount();
                    LogUtils.d(TAG, "queryRecycleNotesNumData onQuerySuccess count: " + count);
                    recycleBinItem.setDateText(
                        NotesStaticUtils.formatNumber(count), false);
                }
            }
        }
    };

    /**
     * A folder or note change reloads at once while the fragment is resumed; otherwise the reload
     * waits for the next onResume through needsRefresh. onChange is delivered through handler.
     */
    private ContentObserver contentObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Each change on either URI sets needsRefresh. The query runs now only while the
            // fragment is resumed; otherwise onResume runs it.
            super.onChange(selfChange);
            LogUtils.d(TAG, "<onChange> selfChange=" + selfChange + ", uri=" + uri);
            if (uri.compareTo(VivoNotesContract.NOTIFY_FOLDER_UPDATE_URI) == 0) {
                needsRefresh = true;
                if (isResumed()) {
                    refreshIfNeeded();
                }
            } else if (uri.compareTo(VivoNotesContract.NOTIFY_NOTE_UPDATE_URI) == 0) {
                needsRefresh = true;
                if (isResumed()) {
                    refreshIfNeeded();
                }
            }
        }
    };

    /**
     * Builds a new MessageDialog each time and keeps it in loadingDialog, so the finally block of
     * deleteFoldersAndNotes dismisses the most recent one.
     */
    private void showLoadingDialog() {
        loadingDialog = new MessageDialog(activity);
        loadingDialog.setMessage(mContext.getString(R.string.loading));
        showDialogSafely(loadingDialog.getDialog());
    }

    /**
     * Shows the dialog only if it is not already showing and the activity is neither finishing nor
     * destroyed; in any other case the call does nothing.
     */
    private void showDialogSafely(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                dialog.show();
            }
        }
    }

    /**
     * Reads the folder id and name from the cursor's current row, so the caller must move the
     * cursor to that row first. A negative position sends no folder extras. Any exception, such as
     * a bad cursor row, is logged and no activity is started.
     */
    private void startNotesListActivity(int position) {
        try {
            activity.hideFab();
            Intent intent = new Intent(activity, NotesListActivity.class);
            Bundle bundle = new Bundle();
            if (position >= 0) {
                long folderId = folderCursor.getLong(folderCursor
                        .getColumnIndex("_id"));
                String folderName = folderCursor.getString(folderCursor
                        .getColumnIndex("folder_name"));
                bundle.putLong("folderid", folderId);
                bundle.putString("foldername", folderName);
            }
            LogUtils.d(TAG, "=onItemClick==startNotesListActivity==clickPosition=" + position);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "startNotes==Exception=" + e);
        }

    }

    private void queryFolders() {
        LogUtils.d(TAG, "<startQuery>");
        if (queryHandler == null) {
            return;
        }
        // Token 0 with no cookie; the result is delivered to FolderQueryHandler.onQueryComplete,
        // newest folders first by create_time.
        queryHandler.startQuery(0, null,
                VivoNotesContract.Folder.CONTENT_URI, null, null, null,
                "create_time DESC");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's cursor is closed here, then the fragment's own cursor, which keeps the two
        // lifetimes separate.
        folderAdapter.closeCursor();
        if (folderCursor != null) {
            folderCursor.close();
            folderCursor = null;
        }
        if (handler != null) {
            // Dropping every pending message before setting the field to null keeps a late fab or
            // refresh message from running against a destroyed fragment.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Registered in onCreate, so it is unregistered in the matching onDestroy rather than with
        // the view.
        unregisterObserver();
        LogUtils.d(TAG, "==onDestroy==");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMenu(folderListView);
        if (queryHandler != null) {
            // Drops query completions not yet delivered so onQueryComplete does not touch the list
            // after the view has gone.
            queryHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clears the flag before querying, so a change that arrives during the query sets it again and
     * is not lost.
     */
    private void refreshIfNeeded() {
        if (needsRefresh) {
            needsRefresh = false;
            queryFolders();
            refreshAdapter();
        }
    }

    @Override
    public void onAttach(Context activityContext) {
        super.onAttach(activityContext);
        // Any Activity context is cast to Notes. mContext is the application context, used for
        // resolver work that may outlive the activity, while dialogs and intents use the activity.
        if (activityContext instanceof Activity) {
            activity = (Notes) activityContext;
            this.mContext = this.activity.getApplicationContext();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs mContext, which onAttach sets before onCreate is called.
        registerObserver();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d(TAG, "==onStop==");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_FOR_DELETE_SINGLE_FOLDER:
            if (resultCode == Activity.RESULT_OK) {
                // Same steps as the positive button of the single-folder dialog without encrypted
                // notes: remove the row, then mark the folder's notes with cloudLock.
                folderListView.removeItem(selectedPosition);
                deleteNotesInFolder(true);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                LogUtils.d(TAG,
                        "REQUEST_FOR_DELETE_SINGLE_FOLDER=onActivityResult==RESULT_CANCELED");
            }
            break;
        case REQUEST_FOR_DELETE_MORE_FOLDER:
            if (resultCode == Activity.RESULT_OK) {
                // The multi-folder selection is still in the adapter because isBatchDeleting, set
                // before launching the lock screen, keeps onResume from leaving edit mode and
                // clearing it.
                deleteFoldersAndNotes(true);
            }
            break;
        }
    }

    private void unregisterMenu(View view) {
        // A NullPointerException here is logged and ignored, so a missing view does not stop the
        // caller.
        try {
            unregisterForContextMenu(view);
        } catch (NullPointerException e) {
            LogUtils.e(TAG, "unRegForContextMenu Exception: ", e);
        }
    }

    private void unregisterObserver() {
        mContext.getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Inserts a row with the name and the current time as create_time, then queries again; since
     * the order is create_time DESC, the new folder comes first. Errors are only logged.
     */
    public void createFolder(String folderName) {
        try {
            ContentValues folderContentValues = new ContentValues();
            folderContentValues.put("folder_name", folderName);
            folderContentValues.put("create_time", Long.valueOf(System.currentTimeMillis()));
            Uri uri = mContext.getContentResolver().insert(
                    VivoNotesContract.Folder.CONTENT_URI, folderContentValues);
            LogUtils.d(TAG, "insert folder ,the uri is " + uri);
            queryFolders();
        } catch (Exception e) {
            LogUtils.e(TAG, "=creatFolder fail=e" + e);
        }
    }

    /**
     * Renames the folder at selectedFolderId, queries the list again, then on a pool thread marks
     * that folder's notes dirty so their changed folder name is picked up later.
     */
    public void renameFolder(String folderName) {
        try {
            ContentValues folderContentValues = new ContentValues();
            folderContentValues.put("folder_name", folderName);
            Uri folderUri = Uri.parse(VivoNotesContract.Folder.CONTENT_URI + "/" + selectedFolderId);
            LogUtils.d(TAG, "update folderUri is " + folderUri);
            mContext.getContentResolver().update(folderUri, folderContentValues, null, null);
            queryFolders();
            refreshAdapter();
            ThreadPoolUtils.execute(new Runnable() {

                @Override
                public void run() {
                    Cursor noteCursor = null;
                    // Picks notes in the folder whose dirty value is below 2; each matching note
                    // gets dirty 1 in its own batch operation, with yields allowed between
                    // operations.
                    String where = "dirty<? AND folderID=?";
                    try {
                        noteCursor = mContext.getContentResolver().query(
                                VivoNotesContract.Note.CONTENT_URI,
                                new String[] { "_id" },
                                where,
                                new String[] {
                                        String.valueOf(2),
                                        String.valueOf(selectedFolderId) },
                                NotesUtils.getNoteSortOrder());
                        if (noteCursor != null && noteCursor.getCount() > 0) {
                            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                            while (noteCursor.moveToNext()) {
                                long noteId = noteCursor.getLong(noteCursor
                                        .getColumnIndex("_id"));
                                Uri noteUri = ContentUris.withAppendedId(
                                        VivoNotesContract.Note.CONTENT_URI, noteId);
                                operations.add(ContentProviderOperation
                                        .newUpdate(noteUri)
                                        .withValue("dirty", Integer.valueOf(1))
                                        .withYieldAllowed(true).build());
                            }
                            try {
                                mContext.getContentResolver().applyBatch(
                                        "com.provider.notes",
                                        operations);
                            } catch (Exception e) {
                                LogUtils.e(TAG, "---REName update dirty APPLYBATCH FAIL---"+ e);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "---setAllItemSelect Exception:", e);
                    } finally {
                        if (noteCursor != null) {
                            noteCursor.close();
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "=renameFolder fail=e" + e);
        }
    }

    /**
     * For a rename, returns the name at the cursor's current row, which onCreateContextMenu has
     * already moved to the long-pressed folder. For a new folder, returns the default name, or
     * that name followed by a formatted counter if it is taken.
     */
    private String getFolderName() {
        String oldFolderName;
        if (!isNewFolder) {
            oldFolderName = folderCursor.getString(folderCursor
                    .getColumnIndex("folder_name"));
            return oldFolderName;
        }
        oldFolderName = mContext.getString(R.string.folder_normal_name);
        if (folderNames == null || folderNames.size() == 0) {
            return oldFolderName;
        }
        // The loop tries at most one candidate per stored name. For example, if the stored names
        // contain the default and the default followed by formatNumber(1), the first pass yields
        // the default plus 1, the second pass the default plus 2, and that is returned.
        for (int j = 1, i = 0; i < folderNames.size(); i++) {
            if (folderNames.contains(oldFolderName)) {
                oldFolderName = mContext.getString(R.string.folder_normal_name)
                        + NotesStaticUtils.formatNumber(j);
                j++;
            }
        }
        return oldFolderName;
    }

    /**
     * Replaces the positive button's click handler after the dialog is shown, so the dialog stays
     * open when the name is rejected. getButton returns a button only once the dialog has been
     * shown, which is why showFolderNameDialog calls this last.
     */
    private void bindNameValidation() {
        if (folderNameDialog != null) {
            folderNameDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String name = folderNameEdit.getText().toString().trim();
                            // The trimmed name is rejected if it matches any stored folder name or
                            // the reserved nosync folder name. Because the folder's own name is in
                            // folderNames, submitting a rename without changing the name is
                            // rejected too.
                            if (folderNames.contains(name)
                                || mContext.getString(R.string.nosync_folder_name).equals(name)) {
                                LogUtils.d(TAG, "---The folder name already exists!---");
                                Toast.makeText(mContext,
                                    mContext.getString(R.string.folder_exist), Toast.LENGTH_SHORT)
                                    .show();
                            } else {
                                dismissDialog(folderNameDialog);
                                if (isNewFolder) {
                                    createFolder(name);
                                } else {
                                    renameFolder(name);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is registered only on the folder list, whose adapter views supply
        // AdapterContextMenuInfo, so the cast holds for this fragment's own menu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LogUtils.d(TAG, "onCreateContextMenu info.position: " + info.position);
        ReportUtils.trackEventVarargs("037|003|13|040", true, "folder_type", String.valueOf(info.position));
        // For example, a long press on raw position 2 with one header gives selectedPosition 2,
        // which is also the cursor row the folder is read from.
        selectedPosition = info.position - headerOffset + 1;
        int position = selectedPosition;
        // With no cursor, the method returns before adding items, so no menu items are offered.
        if (folderCursor == null) {
            return;
        }
        folderCursor.moveToPosition(position);
        folderCursor.getString(folderCursor
                .getColumnIndex("folder_name"));
        // Recorded here so that the later delete, rename and colour actions all act on this
        // folder.
        selectedFolderId = folderCursor.getLong(folderCursor
                .getColumnIndex("_id"));
        // Item ids 1, 2 and 3 are the ids onContextItemSelected switches on for delete, rename and
        // colour.
        MenuItem menuItemDelete = menu.add(0, 1, 0, mContext.getString(R.string.delete));
        menuItemDelete.setIcon(R.drawable.ic_delete_gray);
        MenuItem menuItemRename = menu.add(0, 2, 0, mContext.getString(R.string.rename));
        menuItemRename.setIcon(R.drawable.ic_rename_gray);
        MenuItem menuItemFolderColor = menu.add(0, 3, 0, mContext.getString(R.string.folder_color));
        menuItemFolderColor.setIcon(R.drawable.ic_folder_color_gray);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // initListView must run first: it creates the adapter and list view that initHeadView adds
        // the header to and initAnimation attaches to.
        View view = inflater.inflate(R.layout.notes_folderlist, null);
        initListView(view);
        initHeadView(inflater);
        initAnimation();
        return view;
    }

    private void initHeadView(LayoutInflater inflater) {
        LogUtils.d(TAG, "<initHeadView>");
        // The header is added as not selectable, so taps on it never reach onItemClick and it only
        // takes up position 0.
        headView = LayoutInflater.from(mContext).inflate(
                R.layout.notes_folder_head_item, null);
        emptyView = headView.findViewById(R.id.drawer_empty_view);
        // The header's empty view is shown or hidden by updateEmptyView according to the adapter
        // count.
        DimenUtils.clampTopMargin(emptyView);
        headView.findViewById(R.id.category_layout);
        TextView categoryList = (TextView) headView.findViewById(R.id.category_list);
        categoryList.setText(R.string.folder_cloud_name);
        folderListView.addHeaderView(headView, null, false);
    }

    private void initAnimation() {
        // The animator is shared with the adapter and drives the edit-mode enter and exit
        // animations started in changeEditView and changeNormalView.
        listAnimator = new ListAnimator(activity);
        folderAdapter.setAnimationHelper(listAnimator);
        listAnimator.setListView(folderListView);
        listAnimator.setSelectedBackground(R.drawable.vigour_animation_list_selected_bg_light);
        listAnimator.setAnimationCallback(new ListAnimator.AnimationCallback() {
            @Override
            public void onBindItem(AnimationItem item, View want) {
                // Each animated row is a NoteFolderListItem; its content view plus fixed top and
                // bottom offsets bound the selected-background rectangle.
                NoteFolderListItem itemView = (NoteFolderListItem) want;
                item.setContentView(itemView.getContentView());
                item.setTopOffset(mContext.getResources().getDimensionPixelSize(
                    R.dimen.vigour_animation_selected_bg_rect_top_offset));
                item.setBottomOffset(mContext.getResources().getDimensionPixelSize(
                    R.dimen.vigour_animation_selected_bg_rect_bottom_offset));
            }

            @Override
            public void onAnimationStart(boolean flag) {

            }

            @Override
            public void onAnimationEnd(boolean flag) {

            }

            @Override
            public void onAnimationUpdate(float value, boolean flag) {

            }
        });
    }

    private void initListView(View view) {
        // A cubic Bezier curve with control points (0, 0) and (0.2, 1), passed to the refresh
        // layout.
        PathInterpolator interpolator = new PathInterpolator(0f, 0f, 0.2f, 1f);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_layout);
        refreshLayout.G(interpolator);
        // The adapter, folder name list and query handler are all created here, so queryFolders
        // and loadFolderNames have nothing to work with before onCreateView.
        folderAdapter = new NotesFolderListAdapter(activity, -1);
        folderNames = new ArrayList<String>();
        queryHandler = new FolderQueryHandler(mContext.getContentResolver());
        folderListView = (DragSortListView) view.findViewById(R.id.folder_list_view);
        folderListView.setAdapter(folderAdapter);
        folderListView.setRemoveListener(folderRemoveListener);
        folderListView.setOnItemClickListener(this);
        folderListView.setDividerHeight(0);
        // Both scroll callbacks are forwarded to the host's scaling toolbar when it exists, so the
        // toolbar follows the list's scrolling.
        folderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (activity != null) {
                    NotesScaleToolbarLayout scaleLayout = activity.getScaleToolbarLayout();
                    if (scaleLayout != null) {
                        scaleLayout.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (activity != null) {
                    NotesScaleToolbarLayout scaleLayout = activity.getScaleToolbarLayout();
                    if (scaleLayout != null) {
                        scaleLayout.onListScrollStateChanged(view, scrollState);
                    }
                }
            }
        });
        // Long presses open the folder context menu only while registered; edit mode unregisters
        // it and normal mode registers it again.
        registerMenu(folderListView);
    }

    private void registerMenu(View view) {
        try {
            registerForContextMenu(view);
        } catch (NullPointerException e) {
            LogUtils.e(TAG, "regForContextMenu Exception: ", e);
        }
    }

    private void registerObserver() {
        mContext.getContentResolver().registerContentObserver(VivoNotesContract.NOTIFY_FOLDER_UPDATE_URI, true,
                contentObserver);
        mContext.getContentResolver().registerContentObserver(VivoNotesContract.NOTIFY_NOTE_UPDATE_URI, true,
                contentObserver);
    }

    @Override
    public void onClick(View view) {
        // Only allNotesItem is handled: it opens the note list with isallnote set and no folder
        // id.
        if (view == allNotesItem) {
            LogUtils.d(TAG, "<onClick> mNoteFolderHeaderView");
            Intent intent = new Intent(activity, NotesListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isallnote", true);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            ReportUtils.trackEventVarargs("044|001|01|040", true, "module_name", "1");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        LogUtils.d(TAG, "---onContextItemSelected---getUserVisibleHint()=" + getUserVisibleHint());
        // Fragments that are not visible return false, which lets the context item reach the
        // fragment that created the menu.
        if (!getUserVisibleHint()) {
            return false;
        }
        switch (item.getItemId()) {
        case 1:
            // A folder with no notes gets a plain confirmation; otherwise the dialog offers a
            // choice for what happens to the notes.
            int noteCount = folderAdapter.getFolderNoteCount(selectedPosition);
            LogUtils.d(TAG, "the delete menu press, note count=" + noteCount);
            if (noteCount == 0) {
                showDeleteEmptyFolderDialog(selectedPosition);
            } else {
                showDeleteSingleFolderDialog();
            }
            break;
        case 2:
            LogUtils.d(TAG, "the rename menu press");
            // The rename dialog is filled from the cursor row set in onCreateContextMenu.
            isNewFolder = false;
            showFolderNameDialog(-1);
            break;
        case 3:
            LogUtils.d(TAG, "the folder color menu press");
            showFolderColorDialog();
            break;
        }
        ReportUtils.trackEventVarargs("037|004|01|040", true, "button_type", String.valueOf(item.getItemId()));
        return true;
    }

    /**
     * Writes the colour on a pool thread, updates the colour cache, then posts MSG_REFRESH so the
     * adapter redraws on the handler thread.
     */
    private void updateFolderColor(final int newColor) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("folder_color", Integer.valueOf(newColor));
                Uri folderUri = Uri.parse(VivoNotesContract.Folder.CONTENT_URI + "/" + selectedFolderId);
                LogUtils.d(TAG, "updateFolderColor folderUri is: " + folderUri + ", newColor is: " + newColor);
                mContext.getContentResolver().update(folderUri, values, null, null);
                NotesUtils.updateFolderColorCache(selectedFolderId, newColor);
                // Removing an earlier pending refresh first means quick successive changes cause a
                // single redraw.
                handler.removeMessages(MSG_REFRESH);
                handler.sendEmptyMessage(MSG_REFRESH);
            }
        });
    }

    protected void newFolder() {
        LogUtils.d(TAG, "<newFolder>");
        // Must be set before showFolderNameDialog, since getFolderName and the dialog title read
        // it.
        isNewFolder = true;
        showFolderNameDialog(-1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page ends edit mode, unless a batch delete is in progress.
        changeNormalView();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "==onResume==");
        updateTextSize();
        LogUtils.d(TAG, "onResume mIsBatchDelete:" + isBatchDeleting);
        // isBatchDeleting is true here when returning from the lock screen, so edit mode and its
        // selection stay in place for onActivityResult. The flag is then cleared unconditionally.
        if (!isBatchDeleting) {
            changeNormalView();
        }
        isBatchDeleting = false;
        refreshIfNeeded();
        handler.removeMessages(MSG_SHOW_FAB);
        // The fab is shown 150 ms later through MSG_SHOW_FAB; any earlier pending request is
        // removed first.
        handler.sendEmptyMessageDelayed(MSG_SHOW_FAB, 150);
        // When this static flag is set, the animator switches to the dark selected-background
        // drawable.
        if (NotesStaticUtils.sIsApi33Allowed) {
            listAnimator.setSelectedBackground(R.drawable.vigour_animation_list_selected_bg_dark);
        }
    }

    private void refreshAdapter() {
        if (folderAdapter != null) {
            // The empty view is updated right after the adapter refresh, so it matches the
            // adapter's new count.
            folderAdapter.refresh();
            updateEmptyView();
        }
    }

    /**
     * A public way for the host to query the folders again and redraw, without waiting for the
     * observer.
     */
    public void refreshFolderList() {
        queryFolders();
        refreshAdapter();
    }

    private void changeMarkedState(boolean editView) {
        LogUtils.d(TAG, "changeMarkedState mIsEditView:" + editView);
        // A repeated call with the same state returns at once. When leaving edit mode, isEditMode
        // is already false by the time changeNormalView runs, so that call skips its restore block
        // and does not call back here.
        if (isEditMode == editView) {
            return;
        }
        isEditMode = editView;
        if (editView) {
            activity.onPrepareMultiChoice();
        } else {
            changeNormalView();
        }
        folderAdapter.setSelectionMode(isEditMode);
        // Entering or leaving edit mode always starts with no folders selected.
        folderAdapter.selectAll(false);
    }

    public void onPageEnter() {
        // This page does not require implementation.
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
        ReportUtils.trackEventVarargs("037|003|01|040", true, "folder_type", String.valueOf(rawPosition));
        LogUtils.d(TAG, "<onItemClick> position: " + rawPosition + ", mIsEditView:" + isEditMode);
        // In edit mode a tap toggles selection by folder id and updates the host toolbar; in
        // normal mode it opens the folder's notes.
        if (isEditMode) {
            if (folderCursor == null) {
                LogUtils.e(TAG, "<onItemClick> cursor == null, return");
                return;
            }
            int count = folderCursor.getCount();
            LogUtils.d(TAG, "<onItemClick> cursor count: " + count);
            // For example, with one header a tap on raw position 2 gives position 1, which passes
            // the bounds check and becomes cursor row 2.
            int position = rawPosition - headerOffset;
            if (position < 0 || position >= count) {
                LogUtils.e(TAG, "<onItemClick> CursorIndexOutOfBounds！");
                return;
            }
            position += 1;
            folderCursor.moveToPosition(position);
            if (folderAdapter.isSelected(folderCursor.getString(folderCursor.getColumnIndex(
                    "_id")))) {
                folderAdapter.setSelected(folderCursor.getString(folderCursor.getColumnIndex(
                        "_id")), false);
            } else {
                folderAdapter.setSelected(folderCursor.getString(folderCursor.getColumnIndex(
                        "_id")), true);
                this.lastSelectedPosition = position;
            }

            int selectCount = folderAdapter.getSelectedCount();
            if (selectCount > 0) {
                // Any selection switches the host out of its prepare state, shows the selected
                // count as the title and updates the mark-all or unmark-all label.
                activity.onExitMultiChoice();
                activity.setToolbarTitle(NotesStaticUtils.formatNumber(selectCount));
                // The cursor count includes row 0, which is not a selectable list row, so all
                // folders are selected when the count of selected folders equals getCount() - 1.
                if (selectCount == folderCursor.getCount() - 1) {
                    allChecked = true;
                    activity.onVoiceQueryChanged(getString(R.string.unmark_all));
                } else {
                    allChecked = false;
                    activity.onVoiceQueryChanged(getString(R.string.mark_all));
                }
                activity.updateToolbarMenuState(selectCount, allChecked);
            } else {
                allChecked = false;
                activity.onPrepareMultiChoice();
                activity.setToolbarTitle(NotesStaticUtils.formatNumber(0));
                activity.updateToolbarMenuState(0, allChecked);
                activity.onVoiceQueryChanged(getString(R.string.mark_all));
            }
        } else {
            if (folderCursor != null){
                ReportUtils.trackEventVarargs("044|001|01|040", true, "module_name", "4");
                int position = rawPosition - headerOffset + 1;
                folderCursor.moveToPosition(position);
                startNotesListActivity(position);
            } else {
                LogUtils.e(TAG, "onItemClick error, cursor is null!");
            }
        }
    }

    /**
     * Only acts in edit mode. A single selected folder that has no notes gets the simple
     * confirmation; any other selection gets the dialog that offers a choice for the notes.
     */
    public void onDeleteButtonClicked() {
        LogUtils.d(TAG, "----delete folder button has been touched----");
        if (!this.isEditMode) {
            return;
        }
        int selectedCount = folderAdapter.getSelectedCount();
        boolean singleSelected = (selectedCount == 1);
        boolean allSelectedAreNoNote = folderAdapter.hasNoNotesInSelection();
        if (allSelectedAreNoNote && singleSelected) {
            showConfirmDeleteDialog();
        } else {
            showDeleteSelectedFoldersDialog(selectedCount);
        }
    }

    public void selectAllFolders(boolean isChecked) {
        if (isEditMode) {
            // The adapter selection changes only in edit mode, but the list's checked state and
            // the toolbar are updated in either case.
            folderAdapter.selectAll(isChecked);
        }
        allChecked = isChecked;
        int count = folderAdapter.getCount();
        // List indices start after the header; for example, with 3 adapter items and headerOffset
        // 1, rows 1 to 3 are checked or cleared.
        for (int i = headerOffset; i < headerOffset + count; i++) {
            folderListView.setItemChecked(i, isChecked);
        }
        if (isChecked) {
            activity.onExitMultiChoice();
            activity.setToolbarTitle(NotesStaticUtils
                    .formatNumber(count));
            activity.updateToolbarMenuState(count, allChecked);
            activity.onVoiceQueryChanged(mContext.getString(R.string.unmark_all));
        } else {
            activity.onPrepareMultiChoice();
            activity.setToolbarTitle(NotesStaticUtils
                    .formatNumber(0));
            activity.updateToolbarMenuState(0, allChecked);
            activity.onVoiceQueryChanged(mContext.getString(R.string.mark_all));
        }
    }

    /**
     * Returns true when the back press was used to leave edit mode, so the host should not handle
     * it further.
     */
    public boolean handleBackPressed() {
        if (isEditMode) {
            changeNormalView();
            return true;
        }
        return false;
    }

    public void changeEditView() {
        LogUtils.d(TAG, "<changeEditView>");
        // Header rows are dimmed and disabled and the pager is locked before edit mode begins, so
        // swiping or tapping outside the folder list does nothing during selection.
        if (notesItem != null) {
            notesItem.setItemClickable(false);
            notesItem.setAlpha(0.3f);
        }
        if (allNotesItem != null) {
            allNotesItem.setItemClickable(false);
            allNotesItem.setAlpha(0.3f);
        }
        if (recycleBinItem != null) {
            recycleBinItem.setItemClickable(false);
            recycleBinItem.setAlpha(0.3f);
        }
        dimToolbar(true);
        if (folderListView != null) {
            // Long presses are turned off during multi-select; changeNormalView registers the menu
            // again.
            unregisterMenu(folderListView);
            refreshAdapter();
            allChecked = false;
            if (!isEditMode) {
                // changeMarkedState(true) runs only when the list has rows, but the choice mode,
                // animation and toolbar setup run either way, as long as edit mode was not already
                // on.
                if (folderListView.getCount() > 0) {
                    changeMarkedState(true);
                }
                folderListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                listAnimator.startEditAnimation();
                // 初始化ToolBar
                activity.setToolbarTitle(NotesStaticUtils
                        .formatNumber(0));
                activity.setupMultiChoiceToolbar();
                activity.updateToolbarMenuState(0, allChecked);
            }
        }
    }

    public void changeNormalView() {
        LogUtils.d(TAG, "changeNormalView mIsEditView:" + isEditMode +
                ", mIsBatchDelete:" + isBatchDeleting);
        try {
            // During a batch delete the edit UI is kept until deleteFoldersAndNotes clears the
            // flag and posts MSG_QUERY_NOTES. Any exception from the restore steps is logged, and
            // the pending dialog is still cancelled afterwards.
            if (isEditMode && !isBatchDeleting) {
                if (notesItem != null) {
                    notesItem.setItemClickable(true);
                    allNotesItem.setAlpha(1.0f);
                }
                if (allNotesItem != null) {
                    allNotesItem.setItemClickable(true);
                    allNotesItem.setAlpha(1.0f);
                }
                if (recycleBinItem != null) {
                    recycleBinItem.setItemClickable(true);
                    recycleBinItem.setAlpha(1.0f);
                }
                dimToolbar(false);
                registerMenu(folderListView);
                refreshAdapter();
                // Clears isEditMode and the adapter selection; the call back into this method then
                // skips this block because isEditMode is already false.
                changeMarkedState(false);
                listAnimator.endEditAnimation();
                activity.onRefreshData();
                activity.setupNormalToolbar();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "changeNormalView FAILED!", e);
        }
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.cancel();
        }
    }

    private void dimToolbar(boolean flag) {
        // true locks pager scrolling and dims to 0.3 alpha; false unlocks it at full alpha.
        boolean scrollable = !flag;
        float alpha = flag ? 0.3f : 1.0f;
        activity.setPagerScrollEnabled(scrollable, alpha);
    }

    public void attachScaleToolbar() {
        if (activity != null) {
            NotesScaleToolbarLayout scaleToolbarLayout = activity.getScaleToolbarLayout();
            if (scaleToolbarLayout != null) {
                // Connects the host's scaling toolbar to this list, then updates its scroll flags
                // for the current empty state.
                scaleToolbarLayout.setListView(folderListView);
            }
        }
        updateScaleLayout();
    }

    private void loadFolderNames() {
        // Reads forward from the cursor's current position, which is before the first row right
        // after a query, so every row's name is collected. It leaves the cursor past the last row,
        // so later readers must move it themselves.
        folderNames.clear();
        if (folderCursor != null) {
            while (folderCursor.moveToNext()) {
                String name = folderCursor.getString(folderCursor.getColumnIndex("folder_name"));
                folderNames.add(name);
            }
        }
    }

    private void showFolderColorDialog() {
        LogUtils.d(TAG, "<folderColorChoice>");
        // The dialog shows a grid of colour icons; picking one applies the colour and closes it,
        // and touching outside closes it without a change.
        colorChoiceDialog = new AlertDialog.Builder(activity)
                   .setTitle(R.string.folder_color_choice)
                   .setView(createColorChoiceView())
                   .create();
        colorChoiceDialog.setCanceledOnTouchOutside(true);
        showDialogSafely(colorChoiceDialog);
    }

    private View createColorChoiceView() {
        View layout = LayoutInflater.from(activity).inflate(R.layout.folder_color_choice_layout, null);
        GridView gridView = (GridView) layout.findViewById(R.id.folder_color_choice_grid);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setAdapter(new IconAdapter(activity));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(TAG, "colorChoiceView onItemClick position: " + position);
                // Grid positions are 0-based while stored colour values start at 1: the first
                // icon, at position 0, stores colour 1.
                updateFolderColor(position+1);
                dismissDialog(colorChoiceDialog);
            }
        });
        return layout;
    }

    /**
     * Confirmation for a folder with no notes: OK removes its row from the list and resets the
     * folder count cache, and no note update is needed.
     */
    private void showDeleteEmptyFolderDialog(final int position) {
        Dialog dialog = new MaterialAlertDialogBuilder(activity)
                .setTitle(mContext.getString(R.string.delete_folder_title))
                .setMessage(mContext.getString(R.string.dialog_delete_message))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReportUtils.trackEventVarargs("001|002|01|040", true, "del_folder", "1", "del_file", "0", "oper_type", "2");
                        folderListView.removeItem(position);
                        NotesUtils.resetFolderCountCache();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        showDialogSafely(dialog);
    }

    /**
     * Before building the dialog, checks on the calling thread whether the selected folder holds
     * encrypted notes that are not already marked, and if so uses a different title and sets
     * hasEncryptedNotes.
     */
    private void showDeleteSingleFolderDialog() {
        hasEncryptedNotes = false;
        String title, contentText;
        title = mContext.getString(R.string.dialog_delete_message) ;
        contentText = "";
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    VivoNotesContract.Note.CONTENT_URI,
                    new String[]{"_id"},
                    "dirty<2 AND has_passwd<2 AND folderID=" + selectedFolderId
                            + " AND isEncrypted =1",
                    null, null);
            if (cursor != null && cursor.getCount() > 0) {
                title = mContext.getString(R.string.dialog_delete_message_one);
                hasEncryptedNotes = true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "---deleteSingleFolder Exception:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        contentText = mContext.getString(R.string.delete_folder_content);
        // When automatic sync is on, the message gets an extra notice appended.
        if (NotesStaticUtils.isNoteAutoSyncOn(mContext)) {
            contentText += mContext.getString(R.string.delete_dialog_notice_note);
        }
        builder.setTitle(title)
                .setMessage(contentText)
                .setPositiveButton(R.string.I_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With encrypted notes, the delete waits for the lock screen and is
                        // finished in onActivityResult under REQUEST_FOR_DELETE_SINGLE_FOLDER;
                        // otherwise the row is removed and the notes are marked with cloudLock at
                        // once.
                        if (hasEncryptedNotes) {
                            launchSettingsForLock(REQUEST_FOR_DELETE_SINGLE_FOLDER);
                        } else {
                            folderListView.removeItem(selectedPosition);
                            deleteNotesInFolder(true);
                            NotesUtils.resetFolderCountCache();
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton(R.string.delete_all, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This button removes the folder too, but calls
                        // deleteNotesInFolder(false), which clears the notes' folder id instead of
                        // marking them.
                        folderListView.removeItem(selectedPosition);
                        deleteNotesInFolder(false);
                        NotesUtils.resetFolderCountCache();
                        dialog.dismiss();
                    }
                }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(true);
        showDialogSafely(builder.create());
    }

    /**
     * Confirmation used by onDeleteButtonClicked for a single selected folder with no notes; OK
     * runs deleteFoldersAndNotes without cloudLock.
     */
    private void showConfirmDeleteDialog() {
        Dialog dialog = new MaterialAlertDialogBuilder(activity)
                .setTitle(mContext.getString(R.string.delete_folder_title))
                .setMessage(mContext.getString(R.string.dialog_delete_message))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFoldersAndNotes(false);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(true);
        showDialogSafely(dialog);
    }

    /**
     * Updates the notes of the folder at selectedFolderId on a pool thread. The selection skips
     * notes whose dirty or has_passwd value is already 2 or more; an empty result changes nothing
     * and reports nothing.
     */
    private void deleteNotesInFolder(boolean cloudLock) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String selection = "dirty<2 AND has_passwd<2 AND folderID =?";
                String[] selectionArgs = new String[] {String.valueOf(selectedFolderId)};
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(
                            VivoNotesContract.Note.CONTENT_URI,
                            new String[] { "_id" },
                            selection, selectionArgs, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        int noteInfoNum = cursor.getCount();
                        ArrayList<Long> noteDeleteIds = new ArrayList<Long>();
                        while (cursor.moveToNext()) {
                            noteDeleteIds.add(cursor.getLong(cursor.getColumnIndex("_id"))); // 需要删除的便签ID集合
                        }
                        ContentValues values = new ContentValues();
                        // Unlike deleteFoldersAndNotes, the cloudLock branch here also sets dirty
                        // 1. The other branch sets dirty 1 and folderID 0, so the notes stay with
                        // no folder.
                        if (cloudLock) {
                            values.put("has_passwd", 2);
                            values.put("dirty", 1);
                            values.put("curtimemillis", System.currentTimeMillis());
                            values.put("is_default", 0);
                        }else {
                            values.put("dirty", 1);
                            values.put("folderID", 0);
                        }
                        Uri uri = VivoNotesContract.Note.CONTENT_URI;
                        mContext.getContentResolver().update(uri, values, "_id IN(" + NotesStaticUtils.joinIdList(noteDeleteIds) + ")", null);
                        // The sync task and the report with the note count are sent only after the
                        // update succeeds, and only for cloudLock.
                        if (cloudLock) {
                            CalendarManager manager = CalendarManager.getInstance(mContext);
                            manager.submitSyncTask(new AlarmInfo(4, noteDeleteIds));
                            ReportUtils.trackEventVarargs("001|002|01|040", true, "del_folder", "1", "del_file", String.valueOf(noteInfoNum), "oper_type", "2");
                        } else {
                            ReportUtils.trackEventVarargs("001|002|01|040", true, "del_folder", "1", "del_file", "0", "oper_type", "2");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.d(TAG, "---deleteNotesInFolder Exception:" + e);
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Gets the distinct folder ids of unmarked encrypted notes and checks whether any is selected
     * in the adapter; the first match changes the title and sets hasEncryptedNotes.
     */
    private void showDeleteSelectedFoldersDialog(int selectedCount) {
        hasEncryptedNotes = false;
        String title = getString(R.string.delete_folder_button_dialog_message, selectedCount);
        String contentText = null;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    VivoNotesContract.Note.CONTENT_URI, new String[]{"distinct folderID"},
                    "dirty<2 AND has_passwd<2 AND isEncrypted =1",
                    null, null);
            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // folderID is read as a string because the adapter's selection is keyed by id
                    // strings.
                    String folderID = cursor.getString(cursor.getColumnIndex("folderID"));
                    if (folderAdapter.isSelected(folderID)) {
                        title = getString(R.string.delete_folder_button_dialogwithenprypted_message, selectedCount);
                        hasEncryptedNotes = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "---deleteSelectedFolders Exception:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        contentText = mContext.getString(R.string.delete_folder_content);
        if (NotesStaticUtils.isNoteAutoSyncOn(mContext)) {
            contentText += mContext.getString(R.string.delete_dialog_notice_note);
        }
        builder.setTitle(title)
                .setMessage(contentText)
                .setPositiveButton(R.string.I_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before the lock screen opens, so the onResume that
                        // follows does not leave edit mode and clear the selection that
                        // deleteFoldersAndNotes(true) reads from onActivityResult.
                        if(hasEncryptedNotes){
                            isBatchDeleting = true;
                            launchSettingsForLock(REQUEST_FOR_DELETE_MORE_FOLDER);
                        }else{
                            deleteFoldersAndNotes(true);
                            NotesUtils.resetFolderCountCache();
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton(R.string.delete_all, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the selected folders without cloudLock, so their notes get dirty
                        // 1 and folderID 0.
                        deleteFoldersAndNotes(false);
                        NotesUtils.resetFolderCountCache();
                        dialog.dismiss();
                    }
                }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(true);
        showDialogSafely(builder.create());
    }

    /**
     * InputFilter that caps the total length at mMaxLength: it returns "" to reject an insertion,
     * null to accept it as is, or a prefix of the insertion that just fits, and shows a toast
     * whenever input is cut.
     */
    public class LengthLimitFilter implements InputFilter {

        private int mMaxLength;

        public LengthLimitFilter(int max) {
            mMaxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            int dindex = dest.length();
            // remaining room once the replaced range is taken out
            int d = mMaxLength - (dindex - (dend - dstart));
            if (d < (end - start)) {
                Toast.makeText(mContext,
                        mContext.getString(R.string.folder_name_limit),
                        Toast.LENGTH_SHORT).show();
            }
            if (d <= 0) {
                return "";
            }
            if (d >= end - start) {
                return null;
            }
            return source.subSequence(start, start + d);
        }
    }


    /**
     * Builds and shows the name dialog for creating or renaming a folder, using isNewFolder as set
     * by the caller. The click handler for the positive button is bound only after the dialog is
     * shown.
     */
    public void showFolderNameDialog(int position) {
        this.pendingRequestCode = position;
        View view = LayoutInflater.from(activity).inflate(
                R.layout.alert_dialog_edittext_layout, null);
        folderNameEdit = (EditText) view.findViewById(R.id.content_edit);
        String oldFolderName = getFolderName();
        // The initial text is set before the watcher and the length filter are added, so it fires
        // no watcher call while folderNameDialog is still unset, and it is not truncated by the
        // filter.
        folderNameEdit.setText(oldFolderName);
        folderNameEdit.setSelection(oldFolderName.length());
        folderNameEdit.addTextChangedListener(
            folderNameWatcher);
        // Selecting all the text means the first keystroke replaces the suggested name.
        folderNameEdit.selectAll();
        folderNameEdit
                .setFilters(new InputFilter[] {new LengthLimitFilter(
                        MAX_DOC_NAME_LENGTH)});
        folderNameEdit.requestFocus();
        String dialogTitle = mContext.getString(R.string.folder_normal_name);
        if (!isNewFolder) {
            dialogTitle = mContext.getString(R.string.rename_folder);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onFolderNameCancelled(Boolean.TRUE);
                dialog.dismiss();
            }
        };

        // A null listener here is replaced in bindNameValidation; without that, any click would
        // close the dialog before validation.
        builder.setPositiveButton(mContext.getResources().
                getString(R.string.create_dialog_button_position), null);
        builder.setNegativeButton(mContext.getResources().
                getString(R.string.dialog_button_negative), cancelListener);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onFolderNameCancelled(Boolean.TRUE);
                dialog.dismiss();
            }
        });
        builder.setTitle(dialogTitle);
        builder.setView(view);
        folderNameDialog = builder.create();
        // Asks for the soft keyboard to be shown when the dialog's window appears.
        Window dialogWindow = folderNameDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        showDialogSafely(folderNameDialog);
        // Must follow showDialogSafely: the positive button exists only once the dialog has been
        // shown.
        bindNameValidation();

    }

    /**
     * Delivers the folder query to the thread that created it. On completion it swaps in the new
     * cursor, updates hasFolders and the host menu, and reloads folderNames. Only completed
     * queries are handled.
     */
    private class FolderQueryHandler extends AsyncQueryHandler {

        private FolderQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            LogUtils.d(TAG, "=onQueryComplete=");
            // A result that arrives while the activity is finishing is closed at once, and the
            // current cursor and UI are left unchanged.
            if (activity == null || activity.isFinishing()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            refreshAdapter();
            // The previous cursor is closed before the new one is stored, so only one
            // fragment-owned cursor is open at a time.
            if (folderCursor != null) {
                folderCursor.close();
            }
            folderCursor = cursor;
            if (cursor != null && cursor.getCount() != 0) {
                int count = folderCursor.getCount();
                LogUtils.d(TAG, "=onQueryComplete= count: " + count);
                // More than one row is needed for hasFolders, matching the count - 1 rule used for
                // selection; for example, a 1-row result counts as having no folders.
                if (count > 1) {
                    hasFolders = true;
                    activity.updateMenuVisibility();
                } else {
                    hasFolders = false;
                    activity.updateMenuVisibility();
                }
                loadFolderNames();
                // The adapter count plus the header plus 1.
                itemCount = folderAdapter.getCount() + headerOffset + 1;
            } else {
                hasFolders = false;
                activity.updateMenuVisibility();
                // An empty result is closed and the field set to null, so every reader of
                // folderCursor checks it for null.
                if (folderCursor != null) {
                    folderCursor.close();
                    folderCursor = null;
                }
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
        }
    }

    public void onPageLeave() {
        // This page does not require implementation.
    }

    /**
     * Turns the scaled dimension back into a value divided by scaledDensity and multiplied by the
     * app font scale. For example, 54 px at scaledDensity 3 with scale 1.0 gives 18, which is
     * applied to each count view that exists.
     */
    private void updateTextSize() {
        float fontscale = NotesStaticUtils.sFontScale;
        float textSizePX = (fontscale * mContext.getResources().getDimension(
                R.dimen.scaling_18sp)) / mContext.getResources().getDisplayMetrics().scaledDensity;
        if (headerNoteCountView != null) {
            headerNoteCountView.setTextSize(textSizePX);
        }
        if (headerRecycleCountView != null) {
            headerRecycleCountView.setTextSize(textSizePX);
        }
        if (headerTrashCountView != null) {
            headerTrashCountView.setTextSize(textSizePX);
        }
    }

    public void returnToTop() {
        LogUtils.d(TAG, "returnToTop");
        if (folderListView != null) {
            folderListView.smoothScrollToPosition(0);
        }
    }

    private int pendingRequestCode = -1;
    /**
     * Opens a fixed component in the system settings app for result, passing this package's name.
     * If it cannot be started, the exception is logged and the pending delete never completes.
     */
    private void launchSettingsForLock(int requestCode) {
        LogUtils.d(TAG, "---launchSettings---requestCode:" + requestCode);
        ComponentName comp = new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(comp);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.vivo.notes");
        intent.putExtras(bundle);
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            LogUtils.e(TAG, "==launchSettings=Exception" + e);
        }
    }

    /**
     * Dismisses only a showing dialog, and only while the activity is neither finishing nor
     * destroyed; otherwise the call does nothing.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                dialog.dismiss();
            }
        }
    }

    public void onFolderNameCancelled(Boolean isCancelled) {
    }

    private void updateEmptyView() {
        // The empty view tracks the adapter count, and the scaling layout is updated right after,
        // because it reads that visibility.
        if (folderAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        updateScaleLayout();
    }

    private void updateScaleLayout() {
        if (emptyView != null) {
            // Passes !isEmpty to the refresh layout and to the toolbar's scroll flags for this
            // list, so an empty list neither scrolls the toolbar nor sets those refresh flags.
            boolean isEmpty = emptyView.getVisibility() == View.VISIBLE;
            refreshLayout.D(!isEmpty);
            refreshLayout.E(!isEmpty);
            refreshLayout.C(!isEmpty);
            if (activity != null) {
                NotesScaleToolbarLayout scaleToolbarLayout = activity.getScaleToolbarLayout();
                if (scaleToolbarLayout != null) {
                    scaleToolbarLayout.setScrollFlagsEnabled(folderListView, !isEmpty);
                }
            }
        }
    }
}
