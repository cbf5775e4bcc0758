/*
 * Shows the notes list inside the Notes activity: a DragSortListView with five fixed header rows
 * above the note cards, so a list position p of 5 or more maps to noteCards index p - 5. Queries
 * run on a private HandlerThread through NotesHandler, which reads the provider and posts
 * NotesCardBean snapshots back to uiHandler on the main thread. Broadcast receivers, a content
 * observer and a debounced runnable set listDirty and call queryNotesListData to start them.
 * Long-press menus and a multi-select edit mode drive deletes, moves, pinning and encryption,
 * which write straight to the notes content provider. For encrypted notes these first go through a
 * lock screen in the settings app via startActivityForResult, so the ids, positions and flags they
 * need are saved in fields before the launch and read back in onActivityResult.
 */
package com.vivo.notes;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.vivo.listanimation.AnimationItem;
import com.vivo.listanimation.ListAnimator;
import com.vivo.notes.appwidget.WidgetNoteDataManager;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.notescard.NotesCardBean;
import com.vivo.notes.utils.CalendarManager;
import com.vivo.notes.widget.MessageDialog;
import com.vivo.notes.widget.NotesScaleToolbarLayout;
import com.vivo.notes.widget.common.FakeView;
import com.vivo.notes.widget.common.LoadingView;
import com.vivo.notes.widget.common.list.DragSortListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.editor.EditAction;
import app.editor.EditorUtils;
import folder.selector.FolderSelectorHandler;
import app.model.AlarmInfo;
import preload.ViewPreloader;
import app.distribution.StatsReporter;
import app.notes.task.NoteRecord;
import app.notes.task.NotesQueryTask;
import app.util.ActivityTracker;
import app.util.AllowUtils;
import app.util.BitmapCache;
import app.util.ClearUtils;
import app.util.DimenUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import util.PermissionUtils;
import app.util.ReportUtils;
import app.util.ResUtils;
import app.util.ThreadPoolUtils;
import app.util.VoiceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * As the list's item click listener, onItemClick toggles selection in edit mode and opens notes
 * otherwise.
 */
public class NotesFragment extends Fragment implements AdapterView.OnItemClickListener {
    private final static String TAG = "NotesFragment";

    /**
     * Item ids for the long-press menu. onContextItemSelected passes them to handleNoteMenuAction
     * or handleEmptyMenuAction, and the reduced header menu reuses DELETE_MENU and
     * SET_SECRET_MENU.
     */
    private static final int DELETE_MENU = 1;
    private static final int SET_SECRET_MENU = 2;
    private static final int MOVE_MENU = 3;
    private static final int STICK_TOP_MENU = 4;

    /**
     * Request codes used only by handleEmptyMenuAction when it calls launchSecretLockSettings.
     */
    private static final int QUERY_ENCRYPTED_NOTE = 107;
    private static final int CANCEL_SECRET_ENCRYPTED_NOTE = 108;
    private static final int DELETE_ENCRYPTED_NOTE = 109;
    // request codes
    private static final int REQUEST_FOR_OPEN_NOTES = 100;
    /**
     * Request codes for startActivityForResult. Each one names the action that onActivityResult
     * completes once the launched screen returns RESULT_OK.
     */
    private static final int REQUEST_FOR_ENCRYPTED_NOTES = 101;
    private static final int REQUEST_FOR_DELETE_ENCRYPTED_NOTES = 102;
    private static final int REQUEST_FOR_DELETE_ENCRYPTED_NOTES_ALL = 103;
    private static final int REQUEST_FOLDERID = 105;

    // msg code
    private static final int MSG_SHOW_DELETE_HINT = 3;
    /**
     * What codes for uiHandler. MSG_DELETE_DONE has no case in handleMessage, so its only effect
     * is the hideStickTopHeader call that ends every message.
     */
    private static final int MSG_DISMISS_PROG_DLG = 4;
    private static final int MSG_SHOW_TOAST = 5;
    private static final int MSG_DELETE_DONE = 6;
    private static final int MSG_MOVE_NOTE_SUCCESS = 7;
    private static final int MSG_MOVE_NOTE_FAIL = 8;
    /**
     * MSG_FOLDERDIRTY and MSG_QUERY_NOTES_EXTERNAL are handled by uiHandler.
     * MSG_QUERY_NOTES_ENCRYPT and MSG_INIT_FOLDER_SELECTOR are handled only by the worker's
     * NotesHandler.
     */
    private static final int MSG_FOLDERDIRTY = 300;
    private static final int MSG_QUERY_NOTES_EXTERNAL = 303;
    private static final int MSG_QUERY_NOTES_ENCRYPT = 304;
    private static final int MSG_NOTES_EMPTY = 305;
    private static final int MSG_INIT_FOLDER_SELECTOR = 306;

    /**
     * True when every note is selected. It is set by setAllSelected, or by onItemClick when the
     * selected count equals noteCards.size(). With folderId == -1, deleteSelectedNotes then
     * deletes by listQueryWhere instead of by id.
     */
    public Boolean selectAll = Boolean.FALSE;
    DragSortListView listView;
    private Notes notesActivity;
    private Context appContext;
    private boolean suppressClick;
    private String currentFolderName;
    private boolean editMode;
    /**
     * Number of selected notes that are encrypted. onItemClick adds or subtracts one per toggle,
     * select-all sets it from a provider count, and deselect-all and exitEditMode reset it to 0.
     * Any value above 0 while the secret password is open makes a batch delete pass through the
     * lock screen first.
     */
    private int encryptedSelectNum;
    /**
     * -1 stands for all folders. onCreate reads it from the "folderid" extra, and any value of 0
     * or more narrows listQueryWhere to that folder.
     */
    private long folderId = -1L; // the id of the folder which the notes belong
    /**
     * One timestamp shared by every 800 ms click debounce here (new note, checklist, drawing, list
     * item), so a tap on one target also blocks a tap on another inside that window.
     */
    private long lastClickTime;
    /**
     * True between onResume and onPause. queryNotesList reads it on the worker thread to stop
     * scanning and to skip posting rows, and MSG_NOTES_EMPTY is ignored while it is false.
     */
    private boolean isForeground;
    private boolean returnedFromEditor;
    private int selectedCount;
    /**
     * Written on pool threads by the batch delete and move, and read by uiHandler when it builds
     * the move-success snackbar.
     */
    private int affectedCount = 0; // number of notes selected for some operation
    private boolean fromFolder;
    private boolean hasNotes = true;
    /**
     * One selection serves both the list query and the select-all delete, so select-all deletes
     * exactly the rows the list shows. onCreate appends a folderID clause when a folder is given.
     * Deleting sets has_passwd to 2, which this clause then leaves out.
     */
    private String listQueryWhere = "dirty<2 AND has_passwd<2";
    private NotesListAdapter notesAdapter;
    private boolean itemSelectEnabled = true;
    /**
     * deleteDialog holds whichever delete confirmation was shown last, single or batch. onPause
     * and onResume dismiss it through dismissDeleteDialog.
     */
    private Dialog deleteDialog, encryptDialog, confirmDialog;
    private MessageDialog progressDialog;
    private AlertDialog alertDialog;
    private LinearLayout quickEntryHeaderView;
    private RelativeLayout quickEntryNote;
    private RelativeLayout quickEntryPhoto;
    private RelativeLayout quickEntryRecord;
    private RelativeLayout quickEntryCheckList;
    private RelativeLayout quickEntryTodo;
    /**
     * Child index of the quick-entry header among the list's attached children, found lazily in
     * onScroll. indexOfChild returns -1 while the header is not attached, so the lookup repeats on
     * every scroll until it succeeds.
     */
    private int quickEntryIndex = -1;
    private boolean quickEntryShown = false;
    private RelativeLayout billHeaderView;
    private int billHeaderIndex = -1;
    private boolean billHeaderShown = false;
    private LinearLayout stickTopContainer;
    private View stickTopHeaderView;
    private CardView billCardView;
    private View billIcon;
    private RelativeLayout billContentView;
    private View billExtraView;
    View emptyView;
    View headerView;
    private String selectedNoteContent;
    private boolean encryptedFlag = false;
    private long alarmTime;
    private long noteIdForOperation = 0L; // id of the note being operated on
    /**
     * Index into noteCards of the last long-pressed row, computed as the adapter position minus
     * the 5 headers. Header rows give negative values, and -3 marks the position-2 header that
     * gets the reduced menu. Deletes read this field after their dialogs or the lock screen
     * return, so it must not change in between.
     */
    private int contextMenuPosition;

    /**
     * Folder handed to the selector from the move menu: the note's own folder, or -100 for a
     * recycled note.
     */
    private long targetFolderId = -1L;
    private String moveTargetFolderName;

    private boolean passwordSet = false;
    private int selectedPosition;
    private LoadingView loadingView;
    private SmartRefreshLayout refreshLayout;
    private long lastUpdateTime = -1L;
    private String toastMessage;

    private boolean stickTop = false;
    private int slideDistance;
    private FrameLayout bottomBar;
    /**
     * Both sets stay null until the listView.post in initSlideAnimators runs, which is why their
     * users check for null.
     */
    private AnimatorSet showAnimatorSet;
    private AnimatorSet hideAnimatorSet;
    /**
     * Keeps edit mode alive while another screen is in front during a batch action. It is set
     * before the lock screen or the folder selector opens. While set, exitEditMode only
     * unregisters the context menu and onResume does not leave edit mode. It is cleared by the
     * action's completion, by folderSelectCallback or by onResume.
     */
    private boolean batchDeleting = false;
    private boolean fromFolderFlagUnused;
    /**
     * Sort order seen by the previous queryNotesListData call. A change forces a re-query even
     * when listDirty is false.
     */
    private int lastListOrder;
    String pendingTitle = "";
    String pendingSubtitle = "";
    /**
     * noteCards index of an encrypted note waiting for the lock screen. REQUEST_FOR_OPEN_NOTES
     * opens it on RESULT_OK.
     */
    private int pendingOpenIndex = 0;
    /**
     * Replaced wholesale on the main thread by the posts from queryNotesList. Every position-5
     * lookup in this class indexes into it.
     */
    private ArrayList<NotesCardBean> noteCards = new ArrayList<>(); // Card列表数据
    private FakeView fakeView = null;
    private float dragOffset = 0.0F;
    private boolean pendingRefresh = false;
    /**
     * Worker thread and its handler, created in onCreate and quit in onDestroy. List queries and
     * folder-selector init run here one at a time in arrival order, so two queued queries never
     * overlap.
     */
    private HandlerThread workerThread;
    private NotesHandler backgroundHandler;
    private ListAnimator listAnimator;
    private NoteListItem currentListItem;

    GalleryUpdateReceiver galleryReceiver;
    PictureCacheReceiver pictureCacheReceiver;
    FinishSelfReceiver finishSelfReceiver;
    RefreshNotesReceiver refreshReceiver;
    private MediaEjectReceiver mediaEjectReceiver;

    /**
     * Deferred refresh. It marks the list dirty in every case but queries only while the fragment
     * is resumed; otherwise the dirty flag makes the next onResume query.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.debug(TAG, "UpdateListRunnable");
            listDirty = true;
            if (isResumed()) {
                queryNotesListData();
                hideStickTopHeader();
            }
        }
    };
    /**
     * Debounces LIST_DATA_UPDATE broadcasts. Each one cancels the pending refreshRunnable and
     * reposts it 2000 ms later, so broadcasts at 0, 500 and 1500 ms produce one refresh at 3500
     * ms. The null check covers broadcasts that arrive after onDestroy cleared uiHandler.
     */
    private final BroadcastReceiver listDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (uiHandler != null) {
                uiHandler.removeCallbacks(refreshRunnable);
                uiHandler.postDelayed(refreshRunnable, 2000L);
            }
        }
    };

    /**
     * Main-thread handler, bound to the looper of the thread that creates the fragment. Worker and
     * pool threads reach UI state only through it. onDestroy sets it to null, which is why
     * background senders copy and check it first.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            LogUtils.debug(TAG, "---handleMessage---msg.what="
                    + msg.what);
            switch (msg.what) {
                case MSG_SHOW_DELETE_HINT:
                    ActivityTracker.showSnackbar(getString(R.string.notes_hint_dismissed));
                    break;
                // Sent after a batch delete or move finishes. batchDeleting is cleared first so
                // that exitEditMode really leaves edit mode instead of only unregistering the
                // context menu.
                case MSG_DISMISS_PROG_DLG:
                    LogUtils.debug(TAG,
                            "handleMessage(4): mIsBatchDelete = "
                                    + batchDeleting);
                    batchDeleting = false;
                    exitEditMode();
                    break;
                case MSG_SHOW_TOAST:
                    ActivityTracker.showSnackbar(toastMessage);
                    break;
                // Reports the batch move with affectedCount and moveTargetFolderName, both written
                // by moveSelectedNotes, which sends this message 400 ms late.
                case MSG_MOVE_NOTE_SUCCESS: {
                    String toastMessage = getString(R.string.toast_notes_moved_batch, affectedCount, moveTargetFolderName);
                    LogUtils.debug(TAG, "=moveSuccess==moveTo=" + moveTargetFolderName
                            + "==mNum=" + affectedCount);
                    ActivityTracker.showSnackbar(toastMessage);
                }
                break;
                case MSG_MOVE_NOTE_FAIL: {
                    String toastMessage = NotesFragment.this.getString(R.string.toast_notes_move_spec);
                    LogUtils.debug(TAG, "=moveFail==moveTo=" + NotesFragment.this.moveTargetFolderName
                            + "==mNum=" + NotesFragment.this.affectedCount);
                    ActivityTracker.showSnackbar(toastMessage);
                }
                break;
                // Clears the list only in the foreground. An empty result that arrives in the
                // background leaves the old cards, and the next resumed query replaces them.
                case MSG_NOTES_EMPTY:
                    LogUtils.debug(TAG, "notes list is empty");
                    if (isForeground) {
                        noteCards.clear();
                        notesAdapter.updateData(noteCards);
                        updateEmptyState();
                        LogUtils.debug(TAG, "queryNotesListData onQueryEncrypt");
                    }
                    break;
                case MSG_QUERY_NOTES_EXTERNAL:
                    LogUtils.debug(TAG, "update notes list");
                    lastUpdateTime = System.currentTimeMillis();
                    queryNotesListExternal();
                    break;
                case MSG_FOLDERDIRTY:
                    notesActivity.refreshMainList();
                    break;
                default:
                    break;
            }

            // Runs after every message, unknown codes such as MSG_DELETE_DONE included, so each UI
            // message ends with the stick-top header hidden.
            hideStickTopHeader();
        }
    };

    /**
     * Called by DragSortListView when a row is removed from the list itself. It passes the
     * adapter's note to NotesQueryTask.encryptNote and asks the activity to reload, leaving
     * noteCards alone, unlike deleteListener.
     */
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            int result = new NotesQueryTask().encryptNote(notesAdapter.getNote(which));
            LogUtils.debug(TAG, "remove notes ! result=" + result);
            hideStickTopHeader();
            notesActivity.refreshMainList();
        }
    };

    /**
     * Pool-thread pass started from onCreate only while the secret password is not open. It clears
     * isEncrypted and sets dirty=1 on every note with dirty<2 and isEncrypted=1, one update per
     * row, so N such notes cost N provider updates. Errors are logged, and the cursor is closed in
     * every case.
     */
    private Runnable migrateEncryptedRunnable = new Runnable() {
        @Override
        public void run() {
            Cursor globalCursor = null;
            try {
                globalCursor = appContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                        new String[]{"_id"},
                        "dirty<? AND isEncrypted =?",
                        new String[]{String.valueOf(2), String.valueOf(1)},
                        NotesUtils.getNoteSortOrder());
                if (globalCursor != null && globalCursor.getCount() > 0) {
                    while (globalCursor.moveToNext()) {
                        long noteId = globalCursor.getLong(globalCursor.getColumnIndex("_id"));
                        Uri noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/"
                                + noteId);
                        ContentValues cv = new ContentValues();
                        cv.put("isEncrypted", Integer.valueOf(0));
                        cv.put("dirty", Integer.valueOf(1));
                        appContext.getContentResolver().update(noteUri, cv, null, null);
                    }
                }
            } catch (Exception e) {
                LogUtils.debug(TAG, "---mUpdateEncryptedNoteRunnable Exception:" + e);
                e.printStackTrace();
            } finally {
                if (globalCursor != null) {
                    globalCursor.close();
                }
            }
        }
    };
    private boolean initialLoadPending = true;
    /**
     * Set whenever the data may have changed. queryNotesListData clears it before queuing a query,
     * and queryNotesList sets it again when it stops before the last row.
     */
    private boolean listDirty = true;
    private String pendingDeleteName = null;
    /**
     * Callback for the animated single delete that confirmDeleteNote starts. Only when encryptNote
     * returns more than -1 does it drop the card from noteCards at contextMenuPosition and from
     * the adapter at which, then rebind the adapter. On failure the list is left as it is.
     */
    private NotesListAdapter.OnItemRemoveListener deleteListener = new NotesListAdapter.OnItemRemoveListener() {
        @Override
        public void remove(int which) {
            int result = new NotesQueryTask().encryptNote(notesAdapter.getNote(which));
            hideStickTopHeader();
            if (result > -1) {
                noteCards.remove(contextMenuPosition);
                notesAdapter.remove(notesAdapter.getItem(which));
                notesAdapter.updateData(noteCards);
            }
        }
    };
    private ContentObserver notesObserver = new ContentObserver(uiHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }
    };
    /**
     * 800 ms debounce: a click under 800 ms after the last accepted one is ignored, e.g. last at
     * 10000 ms and now at 10500 ms, while 10900 ms passes. The clickTime > lastClickTime test lets
     * a click through if the clock has gone backwards.
     */
    private View.OnClickListener newNoteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long clickTime = System.currentTimeMillis();
            if (clickTime - lastClickTime < 800L
                    && clickTime > lastClickTime) {
                return;
            }
            lastClickTime = clickTime;
            openNewNote();
        }
    };
    private View.OnClickListener checkListClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long clickTime = System.currentTimeMillis();
            if (clickTime - lastClickTime < 800L
                    && clickTime > lastClickTime) {
                return;
            }
            lastClickTime = clickTime;
            // The checklist opens only when PermissionUtils allows the request. Otherwise the
            // click is used up by the debounce and nothing opens.
            if (PermissionUtils.isPermissionRequestAllowed(notesActivity)) {
                openNewCheckList();
                ReportUtils.trackEventVarargs("004|014|01|040", true, "note_list_from", "1");
            }
        }
    };
    private View.OnClickListener drawingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long clickTime = System.currentTimeMillis();
            if (clickTime - lastClickTime < 800L
                    && clickTime > lastClickTime) {
                return;
            }
            lastClickTime = clickTime;
            openNewDrawing();
            ReportUtils.trackEventVarargs("004|018|01|040", true, "page_from", "1");
        }
    };
    /**
     * Consecutive empty results from external-update queries. queryNotesList ignores the first
     * three and clears the list on the fourth.
     */
    private int emptyQueryCount = 0;
    /**
     * Registered in registerSyncObserver for two notify URIs. On NOTIFY_NOTE_UPDATE_URI it drops
     * any pending debounced refresh and re-queries at once, unless isSaveEnabledFlag() is false:
     * then it calls setSaveEnabled(true) and skips that notification. The external-update URI only
     * marks the list dirty, so the query waits for the next queryNotesListData caller such as
     * onResume.
     */
    private ContentObserver syncObserver = new ContentObserver(uiHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            boolean isSyncCompleted = NotesStaticUtils.isSaveEnabledFlag();
            LogUtils.debug(TAG, "<onChange> selfChange " + selfChange + " mEnableSynOnObserver:" + isSyncCompleted);

            if (uri.compareTo(VivoNotesContract.NOTIFY_NOTE_UPDATE_URI) == 0) {
                if (!isSyncCompleted) {
                    NotesStaticUtils.setSaveEnabled(true);
                    return;
                }
                if (uiHandler != null) {
                    uiHandler.removeCallbacks(refreshRunnable);
                }
                listDirty = true;
                if (isResumed()) {
                    queryNotesListData();
                    hideStickTopHeader();
                }
            } else if (uri.compareTo(VivoNotesContract.NOTIFY_NOTE_UPDATE_BY_EXTERNAL_URI) == 0) {
                listDirty = true;
            }
        }
    };
    /**
     * Result path for startFolderSelector. Both outcomes clear batchDeleting, which
     * startFolderSelector set to keep edit mode alive across the selector. One id is moved
     * synchronously on this thread, while several go to moveSelectedNotes, which takes the folder
     * id as an int. Edit mode is then left.
     */
    private FolderSelectorHandler.FolderSelectorCallback folderSelectCallback = new FolderSelectorHandler.FolderSelectorCallback() {
        @Override
        public void onCancel() {
            batchDeleting = false;
        }

        @Override
        public void onFolderSelected(long[] noteIds, long selectFolderId, String selectFolderName) {
            batchDeleting = false;
            if (noteIds == null) {
                return;
            }
            if (noteIds.length == 1) {
                moveSingleNote(noteIds[0], selectFolderId, selectFolderName);
            } else {
                moveSelectedNotes(noteIds, (int) selectFolderId, selectFolderName);
            }
            if (notesActivity != null) {
                exitEditMode();
            }
        }
    };


    /**
     * Menu for the header row at list position 2: delete and set-secret only. It resets
     * passwordSet, which handleEmptyMenuAction reads to choose its branches.
     */
    private ContextMenu fillEmptyContextMenu(ContextMenu menu) {
        menu.setHeaderTitle(appContext.getString(R.string.context_menu_title));
        MenuItem deleteItem = menu.add(0, DELETE_MENU, 0,
                appContext.getString(R.string.menu_trash));
        deleteItem.setIcon(R.drawable.ic_delete);

        passwordSet = false;
        MenuItem itemEncry = menu.add(0, SET_SECRET_MENU, 0,
                appContext.getString(R.string.menu_set_secret));
        itemEncry.setIcon(R.drawable.ic_secret);
        return menu;
    }


    /**
     * Pins a note by setting is_stick_top=1 and giving time_for_top_sort the current time plus a
     * large fixed offset. cancelStickTop undoes it by putting back the card's own current time.
     * dirty=1 is written in both cases.
     */
    private void stickToTop(NotesCardBean notesCardBean) {
        Uri noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + notesCardBean.getId());
        LogUtils.debug(TAG, "---stick to top, the uri is "
                + noteUri);
        ContentValues cv = new ContentValues();
        cv.put("time_for_top_sort", Long.valueOf(System.currentTimeMillis() + 3153600000000L));
        cv.put("dirty", Integer.valueOf(1));
        cv.put("is_stick_top", Integer.valueOf(1));
        notesActivity.getContentResolver().update(noteUri, cv, null, null);
    }


    /**
     * Besides filling the menu, it records encryptedFlag, alarmTime, selectedNoteContent and
     * stickTop from the pressed card. The delete and encrypt paths read these later, after dialogs
     * or the lock screen return. Recycled notes get only delete-for-good and move; other notes get
     * delete, set or cancel secret, move, and pin or unpin. The title is built and shortened but
     * only logged.
     */
    private ContextMenu buildNoteContextMenu(ContextMenu menu, NotesCardBean cardBean) {
        String content = cardBean.getNotesNewContent();
        String title = cardBean.getEditTitle();
        if (TextUtils.isEmpty(title)) {
            title = NotesStaticUtils.getNotePreviewText(appContext, content, cardBean.getAlarmTime() > 0L).toString();
        }
        encryptedFlag = cardBean.isEncrypted();
        alarmTime = cardBean.getAlarmTime();
        selectedNoteContent = content;
        stickTop = cardBean.isStickTop();

        // Encrypted notes with content get a shortened title: the 13-character "Shopping list"
        // becomes "Shoppi...".
        if (title.length() > 6 && encryptedFlag && !NotesStaticUtils.isNoteContentEmpty(appContext, content)) {
            title = title.substring(0, 6) + "...";
        }
        LogUtils.debug(TAG, "showDialogMenu,title:" + title);
        if (cardBean.isRecycle()) {
            MenuItem deleteItem = menu.add(0, DELETE_MENU, 0, appContext.getString(R.string.delete_for_good));
            deleteItem.setIcon(R.drawable.ic_delete);
            MenuItem itemMove = menu.add(0, MOVE_MENU, 0, appContext.getString(R.string.menu_move));
            itemMove.setIcon(R.drawable.ic_move);
        } else {
            MenuItem itemDelete = menu.add(0, DELETE_MENU, 0, appContext.getString(R.string.menu_trash));
            itemDelete.setIcon(R.drawable.ic_delete);
            if (!encryptedFlag) {
                MenuItem itemSetSecret = menu.add(0, SET_SECRET_MENU, 0, appContext.getString(R.string.menu_set_secret));
                itemSetSecret.setIcon(R.drawable.ic_secret);
            } else {
                MenuItem itemCancelSecret = menu.add(0, SET_SECRET_MENU, 0, appContext.getString(R.string.context_menu_title_no_secret));
                itemCancelSecret.setIcon(R.drawable.ic_no_secret);
            }
            MenuItem itemMove = menu.add(0, MOVE_MENU, 0, appContext.getString(R.string.menu_move));
            itemMove.setIcon(R.drawable.ic_move);

            if (stickTop) {
                MenuItem cancelStick = menu.add(0, STICK_TOP_MENU, 0, appContext.getString(R.string.cancel_stick_top));
                cancelStick.setIcon(R.drawable.ic_stick_cancel);
            } else {
                MenuItem addStick = menu.add(0, STICK_TOP_MENU, 0, appContext.getString(R.string.menu_sticktop));
                addStick.setIcon(R.drawable.ic_stick_top);
            }
        }
        return menu;
    }


    /**
     * unregisterForContextMenu throws when listView is still null, before onCreateView or during
     * teardown. The exception is printed so that callers such as onDestroyView and enterEditMode
     * go on.
     */
    private void unregisterContextMenuSafely(View view) {
        try {
            unregisterForContextMenu(view);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms deleting the long-pressed note. An encrypted note that is not yet in the recycle
     * bin is not removed here: its id is saved and the lock screen opens, and onActivityResult
     * removes the row on RESULT_OK. Otherwise the adapter animates removal of contextMenuPosition
     * with deleteListener installed as its remove callback. encryptedFlag comes from the menu
     * built for this same long press.
     */
    private void confirmDeleteNote(long id, boolean recycle) {
        final long noteId = id;
        final boolean isRecycle = recycle;
        String title = appContext.getString(R.string.title_delete_note);
        if (isRecycle) {
            title = appContext.getString(R.string.msg_delete_for_good);
        }

        deleteDialog = new MaterialAlertDialogBuilder(notesActivity, R.style.MessageDialog).setMessage(title)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isRecycle) {
                            ReportUtils.trackEventVarargs("031|001|01|040", true, "delete_num", "1", "cfrom", "1");
                        } else {
                            ReportUtils.trackEventVarargs("012|003|01|040", false, "position", "1", "cfrom", "1");
                        }
                        if (encryptedFlag && !isRecycle) {
                            noteIdForOperation = noteId;
                            launchSecretLockSettings(REQUEST_FOR_DELETE_ENCRYPTED_NOTES);
                        } else {
                            LogUtils.debug(TAG,
                                    "the delete menu press2--mContextMenuPosition=" + contextMenuPosition + ", isRecycle:" + isRecycle);
                            // The adapter needs the list view, the stick-top container and the
                            // remove callback before removeWithAnimation runs.
                            notesAdapter.setListView(listView);
                            notesAdapter.headerView = stickTopContainer;
                            notesAdapter.setRemoveListener(deleteListener);
                            notesAdapter.removeWithAnimation(contextMenuPosition);
                            ActivityTracker.showSnackbar(appContext.getString(R.string.notes_hint_delete_item));
                            VoiceUtils.playDeleteSound();
                        }
                        deleteDialog.cancel();
                    }
                }).setNegativeButton(R.string.No,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                deleteDialog.cancel();
                            }
                        }).create();
        deleteDialog.setCanceledOnTouchOutside(true);
        showDialogSafely(deleteDialog);
    }


    private void unregisterContentObserver() {
        appContext.getContentResolver().unregisterContentObserver(syncObserver);
    }


    /**
     * Mirrors registerReceivers. The four receivers registered on the activity come off the
     * activity, and the refresh and list-data receivers come off LocalBroadcastManager, matching
     * where each was registered. Only onDestroy calls it, as onCreate is where they are
     * registered.
     */
    private void unregisterReceivers() {
        if (galleryReceiver != null)
            notesActivity.unregisterReceiver(galleryReceiver);

        if (mediaEjectReceiver != null)
            notesActivity.unregisterReceiver(mediaEjectReceiver);

        if (pictureCacheReceiver != null)
            notesActivity.unregisterReceiver(pictureCacheReceiver);

        if (finishSelfReceiver != null)
            notesActivity.unregisterReceiver(finishSelfReceiver);

        if (refreshReceiver != null)
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(listDataReceiver);
    }

    /**
     * Confirms deleting the edit-mode selection and returns without a dialog when nothing is
     * selected. One note gets the single-note title; more get a count, e.g. 3 selected formats
     * msg_delete_selected with 3. If any selected note is encrypted and the secret password is
     * open, the lock screen opens with REQUEST_FOR_DELETE_ENCRYPTED_NOTES_ALL and batchDeleting
     * keeps edit mode until deleteSelectedNotes runs from onActivityResult.
     */
    @SuppressLint("StringFormatInvalid")
    private void showDeleteSelectedDialog() {
        selectedCount = notesAdapter.getSelectedCount();
        if (selectedCount == 0)
            return;
        String title;
        if (selectedCount == 1) {
            title = appContext.getString(R.string.title_delete_note);
        } else {
            title = getString(R.string.msg_delete_selected, selectedCount);
        }
        toastMessage = getString(R.string.hint_selected_deleted);
        deleteDialog = new MaterialAlertDialogBuilder(notesActivity).setMessage(title)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    ReportUtils.trackEventVarargs("012|003|01|040", false, "position", "1", "cfrom", "2");
                    if (encryptedSelectNum > 0 && NotesStaticUtils.sIsSecretPasswordOpen) {
                        launchSecretLockSettings(REQUEST_FOR_DELETE_ENCRYPTED_NOTES_ALL);
                        batchDeleting = true;
                    } else {
                        deleteSelectedNotes();
                    }

                })
                .setNegativeButton(R.string.No, (dialog, which) -> {
                    onPrepareMultiChoiceHook();
                    deleteDialog.cancel();
                }).create();
        deleteDialog.setCanceledOnTouchOutside(true);
        showDialogSafely(deleteDialog);
    }

    /**
     * Soft-deletes the selection on a pool thread by setting has_passwd=2, dirty=1, is_default=0
     * and a fresh curtimemillis, which takes the rows out of listQueryWhere. Select-all in the
     * all-folders view updates by listQueryWhere in one statement; any other case uses an _id IN
     * list of the selected ids. Each branch also submits a calendar sync task, and the UI
     * follow-up goes through uiHandler, whose MSG_DISMISS_PROG_DLG leaves edit mode.
     */
    private void deleteSelectedNotes() {
        LogUtils.debug(TAG, "---deleteSelectedItemsThread---");
        progressDialog = new MessageDialog(notesActivity);
        progressDialog.setMessage(getString(R.string.waitting));
        showDialogSafely(progressDialog.getDialog());
        ThreadPoolUtils.execute(() -> {
            affectedCount = 0;
            // affectedCount here is the adapter's selected count, not the number of rows the
            // update reports.
            if (selectAll && folderId == -1L) {
                affectedCount = notesAdapter.getSelectedCount();
                ContentValues values = new ContentValues();
                values.put("has_passwd", Integer.valueOf(2));
                values.put("dirty", Integer.valueOf(1));
                values.put("curtimemillis", Long.valueOf(System.currentTimeMillis()));
                values.put("is_default", Integer.valueOf(0));
                int ret = notesActivity.getContentResolver().update(VivoNotesContract.Note.CONTENT_URI,
                        values, listQueryWhere, null);
                LogUtils.debug(TAG, "delete all,we put all number 2 " + ret);
                CalendarManager calendarManager = CalendarManager.getInstance(appContext);
                AlarmInfo alartInfo = new AlarmInfo(5, -1L);
                calendarManager.submitSyncTask(alartInfo);
            } else {
                ArrayList<Long> selectedIds = notesAdapter.getSelectedIds();
                affectedCount = selectedIds.size();
                String ids = NotesStaticUtils.joinIdList(selectedIds);
                ContentValues values = new ContentValues();
                values.put("has_passwd", Integer.valueOf(2));
                values.put("dirty", Integer.valueOf(1));
                values.put("curtimemillis", Long.valueOf(System.currentTimeMillis()));
                values.put("is_default", Integer.valueOf(0));
                notesActivity.getContentResolver().update(VivoNotesContract.Note.CONTENT_URI,
                        values, "_id IN(" + ids + ")", null);
                CalendarManager calendarManager = CalendarManager.getInstance(appContext);
                AlarmInfo alartInfo = new AlarmInfo(4, selectedIds);
                calendarManager.submitSyncTask(alartInfo);
            }
            VoiceUtils.playDeleteSound();
            // dismissDialog does nothing when the activity is finishing or destroyed, so a delete
            // that outlives the screen leaves no dialog work behind.
            dismissDialog(progressDialog != null ? progressDialog.getDialog() : null);
            batchDeleting = false;

            // Copied once because onDestroy may null the field at any time. Each message is
            // removed before it is sent, so repeated deletes never queue duplicates.
            Handler handler = uiHandler;
            if (handler == null) {
                return;
            }
            handler.removeMessages(MSG_SHOW_TOAST);
            handler.sendEmptyMessage(MSG_SHOW_TOAST);

            handler.removeMessages(MSG_DISMISS_PROG_DLG);
            handler.sendEmptyMessage(MSG_DISMISS_PROG_DLG);

            handler.removeMessages(MSG_DELETE_DONE);
            handler.sendEmptyMessage(MSG_DELETE_DONE);
        });

    }

    /**
     * Dismisses only a dialog that is showing while the activity is still alive; a null dialog is
     * ignored.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()
                && notesActivity != null
                && !notesActivity.isFinishing()
                && !notesActivity.isDestroyed()) {
            dialog.dismiss();
        }
    }

    /**
     * Overseas ROMs hide the whole quick-entry bar and drop its padding. The record entry's
     * visibility is then set separately from AllowUtils.isScannerAllowed(), so it can be made
     * visible again inside the hidden bar.
     */
    private void updateQuickEntryLayout() {
        LogUtils.debug(TAG, "--divisibleQucikEntryLayout--");
        if (NotesStaticUtils.isOverseasRom()) {
            quickEntryHeaderView.setVisibility(View.GONE);
            quickEntryHeaderView.setPadding(0, 0, 0, 0);
            quickEntryNote.setVisibility(View.GONE);
            quickEntryPhoto.setVisibility(View.GONE);
            quickEntryCheckList.setVisibility(View.GONE);
            quickEntryRecord.setVisibility(View.GONE);
            quickEntryTodo.setVisibility(View.GONE);
        }

        if (!AllowUtils.isScannerAllowed()) {
            quickEntryRecord.setVisibility(View.GONE);
        } else {
            quickEntryRecord.setVisibility(View.VISIBLE);
        }
    }

    private int getDimensionPixelSize(int resId) {
        return appContext.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Stores defaults only the first time, with -1 meaning unset. The display style becomes 1 if
     * any note has a color other than "5", else 2, and a failed query still stores 2. An unset
     * sort order is stored as 1. Every worker query starts here, but once values are stored no
     * query is made. The local listOrder is only logged.
     */
    private void initDisplayPreference() {
        int displayStyle = NotesUtils.getListDisplayStyle(appContext);
        int listOrder = 1;
        if (displayStyle == -1) {
            Cursor cursor = null;
            try {
                displayStyle = 2;
                cursor = appContext.getContentResolver().query(
                        VivoNotesContract.Note.CONTENT_URI,
                        new String[]{"_id"},
                        "color<>?",
                        new String[]{"5"},
                        NotesUtils.getNoteSortOrder() + " limit 1", null);
                if (cursor != null && cursor.getCount() > 0) {
                    displayStyle = 1;
                    LogUtils.debug(TAG, "<initDisplayPreference>, displayStyle is skin!");
                } else {
                    LogUtils.debug(TAG, "<initDisplayPreference>, displayStyle is folder color!");
                }

            } catch (Exception e) {
                LogUtils.error(TAG, "<initDisplayPreference> error : " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            NotesUtils.setListDisplayStyle(appContext, displayStyle);
        }

        int savedOrder = NotesUtils.getListSortOrder(appContext);
        if (savedOrder == -1) {
            NotesUtils.setListSortOrder(appContext, 1);
        } else {
            listOrder = savedOrder;
        }
        LogUtils.debug(TAG, "<initDisplayPreference> displayStyle: " + displayStyle + ", listOrder: " + listOrder);
    }

    /**
     * Hides the bill header on overseas ROMs or while the "is_bill_empty" preference is true,
     * which is also its default when never written. Nothing in this class shows it again, and
     * updateEmptyState depends on its visibility.
     */
    private void initHeaderViewStatus() {

        SharedPreferences prefs = NotesUtils.getPrefs(appContext, "note_file");

        if (NotesStaticUtils.isOverseasRom()
                || (prefs.getBoolean("is_bill_empty", true))) {
            LogUtils.debug(TAG, "initHeadViewStatus == is_bill_empty");
            billHeaderView.setVisibility(View.GONE);
            billHeaderView.setPadding(0, 0, 0, 0);
            billCardView.setVisibility(View.GONE);
            billIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Connects ListAnimator to the adapter and list. prepareItem keeps the last prepared row in
     * currentListItem, which onResume later recolors, and sets the row's start and end offsets
     * from dimension resources; the other callbacks are empty.
     */
    private void initListAnimator() {
        listAnimator = new ListAnimator(notesActivity);
        notesAdapter.setAnimationHelper(listAnimator);
        listAnimator.setListView(listView);
        listAnimator.setIconRes(R.drawable.list_common_clear);
        listAnimator.setCallback(new ListAnimator.AnimationCallback() {
            @Override
            public void prepareItem(AnimationItem animationItem, View view) {
                currentListItem = (NoteListItem) view;
                animationItem.setContentView(currentListItem.getContentView());
                animationItem.setStartOffset(getDimensionPixelSize(R.dimen.notes_list_item_delete_start_offset));
                animationItem.setEndOffset(getDimensionPixelSize(R.dimen.notes_list_item_delete_end_offset));
            }

            @Override
            public void onDragStateChanged(boolean isDragging) {
            }

            @Override
            public void onAnimationEnd(boolean singleton) {
            }

            @Override
            public void onSlideProgress(float slideProgress, boolean isDragging) {
            }
        });
    }

    /**
     * Built in a post to listView so it runs on the UI thread after the current pass, once
     * bottomBar is set. The show set waits for the 100 ms delay animator, then slides bottomBar
     * from slideDistance to 0 in 250 ms and makes it visible as the slide starts. The hide set
     * slides it back down in 250 ms alongside the delay.
     */
    private void initSlideAnimators() {
        listView.post(() -> {
            slideDistance = appContext.getResources().getDimensionPixelSize(R.dimen.bottom_bar_slide_distance);
            PathInterpolator interpolator = new PathInterpolator(0.4f, 0.14f, 0.2f, 1f);

            ObjectAnimator showObjectAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", slideDistance, 0).setDuration(250);
            showObjectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    bottomBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            showObjectAnimator.setInterpolator(interpolator);
            ObjectAnimator hideObjectAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", 0, slideDistance).setDuration(250);
            hideObjectAnimator.setInterpolator(interpolator);

            ValueAnimator delayAnimator = ValueAnimator.ofInt(0, 1).setDuration(100);

            showAnimatorSet = new AnimatorSet();
            showAnimatorSet.play(showObjectAnimator).after(delayAnimator);

            hideAnimatorSet = new AnimatorSet();
            hideAnimatorSet.play(hideObjectAnimator).with(delayAnimator);
        });
    }

    /**
     * Looks up the five quick-entry tiles, and in dark mode sets their titles to the night text
     * color. All five share the activity's quickEntryClickListener, so the tiles are told apart
     * there.
     */
    private void initQuickEntryViews() {
        quickEntryNote = (RelativeLayout) quickEntryHeaderView.findViewById(R.id.ll_quick_entry_note);
        quickEntryPhoto = (RelativeLayout) quickEntryHeaderView.findViewById(R.id.ll_quick_entry_photo);
        quickEntryRecord = (RelativeLayout) quickEntryHeaderView.findViewById(R.id.ll_quick_entry_record);
        quickEntryCheckList = (RelativeLayout) quickEntryHeaderView.findViewById(R.id.ll_quick_entry_check_list);
        quickEntryTodo = (RelativeLayout) quickEntryHeaderView.findViewById(R.id.ll_quick_entry_todo);
        if (NotesStaticUtils.isDarkMode(appContext)) {
            TextView quickEntryTitleNote = (TextView) quickEntryHeaderView.findViewById(R.id.item_quick_entry_title_note);
            TextView quickEntryTitlePhoto = (TextView) quickEntryHeaderView.findViewById(R.id.item_quick_entry_title_photo);
            TextView quickEntryTitleRecord = (TextView) quickEntryHeaderView.findViewById(R.id.item_quick_entry_title_record);
            TextView quickEntryTitleCheckList = (TextView) quickEntryHeaderView.findViewById(R.id.item_quick_entry_title_check_list);
            TextView quickEntryTitleTodo = (TextView) quickEntryHeaderView.findViewById(R.id.item_quick_entry_title_todo);
            quickEntryTitleNote.setTextColor(getResources().getColor(R.color.color_f7f7fa_night));
            quickEntryTitlePhoto.setTextColor(getResources().getColor(R.color.color_f7f7fa_night));
            quickEntryTitleRecord.setTextColor(getResources().getColor(R.color.color_f7f7fa_night));
            quickEntryTitleCheckList.setTextColor(getResources().getColor(R.color.color_f7f7fa_night));
            quickEntryTitleTodo.setTextColor(getResources().getColor(R.color.color_f7f7fa_night));
        }
        ImageView ivNote = (ImageView) quickEntryHeaderView.findViewById(R.id.item_quick_entry_note);
        ImageView ivPhoto = (ImageView) quickEntryHeaderView.findViewById(R.id.item_quick_entry_photo);
        ImageView ivRecord = (ImageView) quickEntryHeaderView.findViewById(R.id.item_quick_entry_record);
        ImageView ivCheckList = (ImageView) quickEntryHeaderView.findViewById(R.id.item_quick_entry_check_list);
        ImageView ivTodo = (ImageView) quickEntryHeaderView.findViewById(R.id.item_quick_entry_todo);
        ResUtils.setMonsterDrawable(ivNote, R.drawable.item_quick_entry_note, true);
        ResUtils.setMonsterDrawable(ivPhoto, R.drawable.item_quick_entry_photo, true);
        ResUtils.setMonsterDrawable(ivRecord, R.drawable.item_quick_entry_record, true);
        ResUtils.setMonsterDrawable(ivCheckList, R.drawable.item_quick_entry_note_checklist, true);
        ResUtils.setMonsterDrawable(ivTodo, R.drawable.item_quick_entry_todo, true);

        quickEntryNote.setOnClickListener(notesActivity.quickEntryClickListener);
        quickEntryPhoto.setOnClickListener(notesActivity.quickEntryClickListener);
        quickEntryRecord.setOnClickListener(notesActivity.quickEntryClickListener);
        quickEntryCheckList.setOnClickListener(notesActivity.quickEntryClickListener);
        quickEntryTodo.setOnClickListener(notesActivity.quickEntryClickListener);
    }


    /**
     * The inflated headerView becomes one of the five list headers, and the emptyView inside it is
     * what updateEmptyState shows and hides.
     */
    private void initEmptyView() {
        headerView = LayoutInflater.from(appContext).inflate(
                R.layout.empty_view_note, null);
        emptyView = headerView.findViewById(R.id.empty_note);
        DimenUtils.clampTopMargin(emptyView);
    }

    /**
     * Opens the settings app's secret-lock screen for a result, with this package name as an
     * extra. The requestCode tells onActivityResult what to finish, so the fields it uses
     * (noteIdForOperation, contextMenuPosition, pendingOpenIndex) must be set first. If the screen
     * cannot be found only a log line is written, no result comes back, and the pending action is
     * dropped.
     */
    private void launchSecretLockSettings(int requestCode) {
        LogUtils.debug(TAG, "---launchSettings---requestCode:" + requestCode);
        ComponentName SecretLock = new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(SecretLock);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.vivo.notes");
        intent.putExtras(bundle);
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.debug(TAG, "==launchSettings=ActivityNotFoundException");
        }
    }

    /**
     * Same new-note intent as openNewNote plus a "launch" extra of 11. The custom transition is
     * skipped when hasVigourBuildStyle() is true.
     */
    private void openNewCheckList() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromNewNote", true);
        bundle.putLong("folderid", 0L);
        bundle.putInt("launch", 11);
        intent.putExtras(bundle);
        intent.setAction(EditAction.ACTION_ADD);
        intent.setClass(appContext, EditNote.class);
        intent.putExtra("come_from", "com.notes.home");
        startActivity(intent);
        if (!NotesStaticUtils.hasVigourBuildStyle()) {
            notesActivity.overridePendingTransition(50593794, 50593795);
        }
        NotesStaticUtils.showEncryptedContent(appContext);
    }

    /**
     * Like openNewCheckList with "launch" 12, but the transition is applied on every build style.
     */
    private void openNewDrawing() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromNewNote", true);
        bundle.putLong("folderid", 0L);
        bundle.putInt("launch", 12);
        intent.putExtras(bundle);
        intent.setAction(EditAction.ACTION_ADD);
        intent.setClass(appContext, EditNote.class);
        intent.putExtra("come_from", "com.notes.home");
        startActivity(intent);
        notesActivity.overridePendingTransition(50593794, 50593795);
        NotesStaticUtils.showEncryptedContent(appContext);
    }

    /**
     * Actions for the reduced header menu. Delete shows a confirmation whose hint is extended when
     * auto sync is on, and it opens the lock screen only when passwordSet is true. Set-secret
     * reports a stat and chooses CANCEL_SECRET_ENCRYPTED_NOTE or QUERY_ENCRYPTED_NOTE by that same
     * flag.
     */
    private void handleEmptyMenuAction(int itemId) {
        switch (itemId) {
            case DELETE_MENU:
                String hint = appContext.getString(R.string.hint_delete_all);
                if (NotesStaticUtils.isNoteAutoSyncOn(appContext)) {
                    hint += appContext.getString(R.string.hint_delete_cloud);
                }
                confirmDialog = new MaterialAlertDialogBuilder(notesActivity).setTitle(hint)
                        .setPositiveButton(R.string.OK, (dialog, which) -> {
                            if (passwordSet) {
                                launchSecretLockSettings(DELETE_ENCRYPTED_NOTE);
                            }
                        })
                        .setNegativeButton(R.string.No, (dialog, which) -> confirmDialog.cancel()).create();
                confirmDialog.setCanceledOnTouchOutside(true);
                showDialogSafely(confirmDialog);
                break;
            case SET_SECRET_MENU:
                if (passwordSet) {
                    StatsReporter.reportCounted(
                            appContext,
                            "004|005|01|040",
                            StatsReporter.MODE_DAILY, null, null,
                            Boolean.FALSE);
                    launchSecretLockSettings(CANCEL_SECRET_ENCRYPTED_NOTE);
                } else {
                    StatsReporter.reportCounted(
                            appContext,
                            "004|004|01|040",
                            StatsReporter.MODE_DAILY, null, null,
                            Boolean.FALSE);
                    launchSecretLockSettings(QUERY_ENCRYPTED_NOTE);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Actions for the note menu, applied to the card at contextMenuPosition.
     */
    private void handleNoteMenuAction(int popupMenuItemId, NotesCardBean cardBean) {
        switch (popupMenuItemId) {
            case DELETE_MENU:
                LogUtils.debug(TAG, "the delete menu press");
                boolean isRecycle = cardBean.isRecycle();
                // When the recently-deleted notice is due and the note is not already recycled,
                // the notice comes first. Its OK saves the time and goes on to confirmDeleteNote,
                // and because it cannot be cancelled the user must accept it.
                if (NotesUtils.canShowRecentDeleteDialog() && !isRecycle) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(notesActivity);
                    builder.setTitle(R.string.title_recently_delete_dialog)
                            .setMessage(getString(R.string.msg_recently_delete_dialog))
                            .setPositiveButton(R.string.ok_known, (dialog, which) -> {
                                NotesUtils.updateRecentDeleteDialogTime(NotesApplication.getInstance(), "recently_delete_dialog_time");
                                confirmDeleteNote(cardBean.getId(), isRecycle);
                            })
                            .setCancelable(false);
                    showDialogSafely(builder.create());
                } else {
                    confirmDeleteNote(cardBean.getId(), isRecycle);
                }
                break;
            case SET_SECRET_MENU:
                LogUtils.debug(TAG, "the encrypted menu press, mEncryptedFlag:" + encryptedFlag);
                if (encryptedFlag) {
                    StatsReporter.reportCounted(
                            appContext,
                            "012|004|01|040",
                            StatsReporter.MODE_DAILY, null, null,
                            Boolean.FALSE);
                    ReportUtils.trackEventVarargs("012|001|01|040", false, "position", "1", "is_secret", "0");
                } else {
                    ReportUtils.trackEventVarargs("012|001|01|040", false, "position", "1", "is_secret", "1");
                }
                // Widget values in the map are note ids, compared with this note's id. Encrypting
                // a note that a widget shows brings up showEncryptedPrompt first; decrypting, or a
                // note no widget shows, goes straight to the lock screen.
                noteIdForOperation = cardBean.getId();
                boolean hasWidget = false;
                for (int id : WidgetNoteDataManager.getInstance(appContext).getWidgetNoteIdMap().values()) {
                    if (id == noteIdForOperation) {
                        hasWidget = true;
                        break;
                    }
                }
                if (hasWidget && !encryptedFlag) {
                    showEncryptedPrompt();
                } else {
                    launchSecretLockSettings(REQUEST_FOR_ENCRYPTED_NOTES);
                }

                break;
            case STICK_TOP_MENU:
                // Pins or unpins according to the card's current state, after reporting the stat
                // with is_top set to the new state.
                boolean stickTop = cardBean.isStickTop();
                LogUtils.debug(TAG, "the sticktop menu press, isStickTop:" + stickTop);
                Map<String, String> RecentCount = new HashMap<>();
                RecentCount.put("is_top", !stickTop ? "1" : "0");
                RecentCount.put("position", "1");
                StatsReporter.reportCounted(
                        appContext,
                        "012|005|01|040",
                        StatsReporter.MODE_DAILY, RecentCount, null,
                        Boolean.FALSE);
                if (stickTop) {
                    cancelStickTop(cardBean);
                } else {
                    stickToTop(cardBean);
                }
                break;
            // Stores the note id for the single-note branch of startFolderSelector. The selector
            // gets -100 for recycled notes and the note's own folder otherwise.
            case MOVE_MENU:
                ReportUtils.trackEventVarargs("012|002|01|040", true, "position", "1");
                noteIdForOperation = cardBean.getId();

                if (cardBean.isRecycle()) {
                    targetFolderId = -100L;
                } else {
                    targetFolderId = cardBean.getFolderId();
                }
                LogUtils.debug(TAG, "the move menu press, mNoteIdForOperation:"
                        + noteIdForOperation);
                startFolderSelector((int) targetFolderId);
                break;
            default:
                break;
        }

    }

    /**
     * Only hides the container; nothing in this class makes it visible again.
     */
    private void hideStickTopHeader() {
        LogUtils.debug(TAG, "---refreshStickTopHeaderView----");
        stickTopContainer.setVisibility(View.GONE);
    }

    /**
     * registerForContextMenu throws when listView is null; the exception is printed so that
     * exitEditMode goes on.
     */
    private void registerContextMenuSafely(View view) {
        try {
            registerForContextMenu(view);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * notifyForDescendants is true, so changes under either URI reach syncObserver, but onChange
     * compares the exact URI and a descendant matches neither branch.
     */
    private void registerSyncObserver() {
        appContext.getContentResolver().registerContentObserver(
                VivoNotesContract.NOTIFY_NOTE_UPDATE_URI, true, syncObserver);
        appContext.getContentResolver().registerContentObserver(
                VivoNotesContract.NOTIFY_NOTE_UPDATE_BY_EXTERNAL_URI, true, syncObserver);
    }

    /**
     * Called from onCreate before the view exists, so receivers can fire before the list is built.
     * The media-eject filter needs the "file" scheme because that broadcast carries a file URI.
     * Refresh and list-data use LocalBroadcastManager, so they only see broadcasts sent inside
     * this process.
     */
    private void registerReceivers() {
        IntentFilter galleryFilter = new IntentFilter();
        galleryFilter.addAction("com.vivo.notes.action.UPDATE_GALLERY");
        galleryFilter.addAction("com.vivo.notes.action.FINISH_SELF");
        notesActivity.registerReceiver(galleryReceiver, galleryFilter);
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);

        mediaFilter.addDataScheme("file");
        notesActivity.registerReceiver(mediaEjectReceiver, mediaFilter);
        IntentFilter mediaPicFilter = new IntentFilter();
        mediaPicFilter.addAction("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH");
        notesActivity.registerReceiver(pictureCacheReceiver, mediaPicFilter);
        IntentFilter mediaFinishSelfFilter = new IntentFilter();
        mediaFinishSelfFilter.addAction("com.vivo.notes.finishself");
        notesActivity.registerReceiver(finishSelfReceiver, mediaFinishSelfFilter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vivo.notes.ACTION_NOTES_CHANGED");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(refreshReceiver, intentFilter);
        LocalBroadcastManager.getInstance(appContext).registerReceiver(listDataReceiver, new IntentFilter("com.vivo.notes.action.LIST_DATA_UPDATE"));
    }


    /**
     * Updates hasNotes and the activity menu from noteCards. With no notes the empty view shows
     * only while the bill header is hidden, so the two never appear together. The refresh state
     * then follows the empty view.
     */
    private void updateEmptyState() {
        if (noteCards.size() == 0) {
            hasNotes = false;
            notesActivity.updateMenuVisibility();
            if (billHeaderView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            hasNotes = true;
            notesActivity.updateMenuVisibility();
            emptyView.setVisibility(View.GONE);
        }
        updateRefreshState();
    }


    /**
     * true makes the quick-entry tiles and bill header unclickable at 0.3 alpha and stops pager
     * scrolling; false restores them at full alpha.
     */
    private void setAllSelectedDisabled(boolean disabled) {
        boolean enabled = !disabled;
        float enabledAlpha = disabled ? 0.3f : 1.0f;

        setViewEnabled(quickEntryNote, enabled, enabledAlpha);
        setViewEnabled(quickEntryPhoto, enabled, enabledAlpha);
        setViewEnabled(quickEntryRecord, enabled, enabledAlpha);
        setViewEnabled(quickEntryCheckList, enabled, enabledAlpha);
        setViewEnabled(quickEntryTodo, enabled, enabledAlpha);

        setViewEnabled(billHeaderView, enabled, enabledAlpha);
        setViewEnabled(billContentView, enabled, enabledAlpha);

        notesActivity.setPagerScrollEnabled(enabled, enabledAlpha);
    }

    private void exitEditModeHook() {
        notesActivity.onExitMultiChoice();
    }

    private void onPrepareMultiChoiceHook() {
        notesActivity.onPrepareMultiChoice();
    }

    /**
     * 无数据时禁用下拉刷新
     */
    private void updateRefreshState() {
        // Does nothing before initEmptyView. The refresh layout's D, E and C and the toolbar's
        // scroll flags all get the inverse of the empty view's visibility.
        if (emptyView != null) {
            boolean isEmptyVisible = emptyView.getVisibility() == View.VISIBLE;
            refreshLayout.D(!isEmptyVisible);
            refreshLayout.E(!isEmptyVisible);
            refreshLayout.C(!isEmptyVisible);
            if (notesActivity != null) {
                NotesScaleToolbarLayout scaleToolbarLayout = notesActivity.getScaleToolbarLayout();
                if (scaleToolbarLayout != null) {
                    scaleToolbarLayout.setScrollFlagsEnabled(listView, !isEmptyVisible);
                }
            }
        }

    }

    private void setViewEnabled(View view, boolean enabled, float alpha) {
        if (view != null) {
            view.setClickable(enabled);
            view.setEnabled(enabled);
            view.setAlpha(alpha);
        }
    }

    /**
     * Shows nothing when the dialog is null or already showing, or when the activity is missing,
     * finishing or destroyed, so a dialog is never attached to a dead window.
     */
    private void showDialogSafely(Dialog dialog) {
        if (dialog == null
                || dialog.isShowing()
                || notesActivity == null
                || notesActivity.isFinishing()
                || notesActivity.isDestroyed()) return;
        dialog.show();
    }

    /**
     * Warns before encrypting a note that a widget shows; its positive button continues to the
     * same lock screen as the direct path.
     */
    private void showEncryptedPrompt() {
        encryptDialog = new MaterialAlertDialogBuilder(notesActivity)
                .setTitle(R.string.dialog_prompt)
                .setMessage(R.string.sec_warning_msg)
                .setPositiveButton(R.string.set_encrypt, (dialog, which) -> launchSecretLockSettings(REQUEST_FOR_ENCRYPTED_NOTES))
                .setNegativeButton(R.string.No, (dialog, which) -> {
                    dismissDialog(encryptDialog);
                }).create();
        showDialogSafely(encryptDialog);
    }

    /**
     * Unpins by restoring the card's own current time as the top-sort key and clearing
     * is_stick_top, with dirty=1 as in stickToTop.
     */
    private void cancelStickTop(NotesCardBean notesCardBean) {
        Uri noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + notesCardBean.getId());
        LogUtils.debug(TAG, "---cancel stick top, the uri is "
                + noteUri);
        ContentValues cv = new ContentValues();
        cv.put("time_for_top_sort", Long.valueOf(notesCardBean.getCurrentTime()));
        cv.put("dirty", Integer.valueOf(1));
        cv.put("is_stick_top", Integer.valueOf(0));
        notesActivity.getContentResolver().update(noteUri, cv, null, null);
    }

    /**
     * Opens the editor for the note at position. The intent data comes from noteIdForOperation,
     * not from the card, so callers must set that field first. returnedFromEditor is set here,
     * though onResume then overwrites it from the "save_note" preference. Any failure, such as a
     * position outside noteCards, is only logged.
     */
    private void openNote(int position) {
        try {
            Intent intent;
            intent = new Intent(notesActivity, EditNote.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putLong("folderid", noteCards.get(position).getFolderId());
            intent.putExtras(bundle);
            intent.setData(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/"
                    + noteIdForOperation));
            intent.setAction(EditAction.ACTION_VIEW);
            startActivity(intent);
            returnedFromEditor = true;
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "---startEditNote Exception !---", e);
        }
    }

    /**
     * Does nothing when the state does not change, so repeated exitEditMode calls do not clear the
     * selection again. A real change also clears every selection.
     */
    private void setEditState(boolean isEdit) {
        if (editMode == isEdit) {
            return;
        }
        editMode = isEdit;
        if (notesAdapter != null) {
            notesAdapter.setSelectMode(isEdit);
            notesAdapter.selectAll(false);
        }
    }

    /**
     * Runs on the worker thread through NotesHandler. Reads the notes matching listQueryWhere,
     * runs the one-time picture repair when due, and hands rows to the UI thread in
     * batches.
     */
    private void queryNotesList(boolean isExternalUpdate) {
        LogUtils.debug(TAG, "startQueryNotesListAsync");
        // Makes sure the display and sort defaults exist before the sort order is read for the
        // query.
        initDisplayPreference();
        final int NOTE_QUERY_BATCH = 1000;
        Cursor cursor = null;
        // A negative stored value means the one-time picture repair has not run yet; it is set to
        // 0 after the scan below so later queries skip it.
        int needRepair = NotesUtils.getIntPref(NotesApplication.getInstance(), "repair_defective_picdb_for_cloud");
        boolean tryRepair = (needRepair < 0);

        ArrayList<Long> noteIds = new ArrayList<Long>();
        ArrayList<ContentProviderOperation> operationItems = new ArrayList<>();

        try {
            cursor = appContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, null, listQueryWhere,
                    null, NotesUtils.getNoteSortOrder());
            LogUtils.debug(TAG, "startQueryNotesListAsync cursor is null:" + (cursor == null));
            if (cursor == null) {
                return;
            }
            if (cursor.moveToFirst()) {
                emptyQueryCount = 0;
                if (isForeground) {
                    List<NotesCardBean> cardTempList = new ArrayList<>();
                    int scaned = 0;
                    while (!cursor.isAfterLast() && isForeground) {
                        // column 0 holds the note id
                        if (tryRepair && cursor.getInt(9) == 1) {
                            // During the repair pass, rows whose column 9 equals 1 collect
                            // picture-db operations from EditorUtils, and all other rows have
                            // their pictures deleted.
                            ArrayList<ContentProviderOperation> ops = EditorUtils.savePictureDb(
                                    cursor.getInt(0), cursor.getString(17), false);
                            if (ops != null && ops.size() > 0) {
                                // Ids collected here are marked dirty after the loop, in the same
                                // batch as the collected operations.
                                noteIds.add((long) cursor.getInt(0));
                                operationItems.addAll(ops);
                            }
                        } else if (tryRepair) {
                            EditorUtils.deleteNotePictures(cursor.getInt(0));
                        }
                        NoteRecord noteBean = NotesQueryTask.toRecord(cursor);
                        cardTempList.add(new NotesCardBean(noteBean));
                        cursor.moveToNext();
                        scaned++;
                        // Every 1000 rows a copy of all rows read so far is posted, so the UI
                        // grows in steps: 2500 notes arrive as 1000, then 2000, then 2500. The
                        // copy is needed because cardTempList keeps growing on this thread while
                        // the post runs on the main thread.
                        if (scaned == NOTE_QUERY_BATCH && uiHandler != null) {
                            final List<NotesCardBean> batchSnapshot = new ArrayList<>(cardTempList);
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    noteCards.clear();
                                    noteCards.addAll(batchSnapshot);
                                    notesAdapter.updateData(noteCards);
                                    updateEmptyState();
                                }
                            });
                            scaned = 0;
                        }
                    }
                    // Posts the rest. With an exact multiple such as 2000 rows, scaned is 0 here
                    // and the last batch post already held every row.
                    if (scaned > 0 && null != uiHandler && isForeground) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                noteCards.clear();
                                noteCards.addAll(cardTempList);
                                notesAdapter.updateData(noteCards);
                                updateEmptyState();
                            }
                        });

                    }
                    LogUtils.debug(TAG, "startQueryNotesListAsync onQuerySuccess size:" + cardTempList.size());

                    // Marks the repair done. It applies the collected operations plus a dirty=1
                    // update for their notes as one batch on the "com.provider.notes" authority,
                    // after setSaveEnabled(false), the flag syncObserver checks before
                    // re-querying.
                    if (tryRepair) {
                        NotesUtils.putIntPref(NotesApplication.getInstance(), "repair_defective_picdb_for_cloud", 0);
                        if (noteIds.size() > 0) {
                            NotesStaticUtils.setSaveEnabled(false);
                            String ids = NotesStaticUtils.joinIdList(noteIds);
                            ContentValues values = new ContentValues();
                            values.put("dirty", Integer.valueOf(1));
                            operationItems.add(ContentProviderOperation.newUpdate(VivoNotesContract.Note.CONTENT_URI)
                                    .withValues(values)
                                    .withSelection("_id IN(" + ids + ")", null)
                                    .build());
                            NotesApplication.getInstance().getContentResolver().applyBatch(
                                    "com.provider.notes", operationItems);
                        }
                    }
                }
                // Leftover rows mean the scan stopped early or never started because the fragment
                // was not in the foreground, so the list is marked dirty for the next query.
                if (!cursor.isAfterLast()) {
                    listDirty = true;
                }
            } else {
                LogUtils.debug(TAG, "startQueryNotesListAsync isExternalUpdate:" + isExternalUpdate
                        + ", mGetEmptyNotesListTimes:" + emptyQueryCount);
                // An empty result from a normal query clears the list at once. For external
                // updates the first three consecutive empty results only raise emptyQueryCount
                // from 0 to 3; the fourth clears the list and resets the count. Any non-empty
                // result also resets it.
                if (!isExternalUpdate) {
                    uiHandler.sendEmptyMessage(MSG_NOTES_EMPTY);
                    emptyQueryCount = 0;
                } else if (isExternalUpdate && emptyQueryCount < 3) {
                    emptyQueryCount++;
                } else {
                    uiHandler.sendEmptyMessage(MSG_NOTES_EMPTY);
                    emptyQueryCount = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, "startQueryNotesListAsync exception:"
                    + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Ignored outside edit mode. When NotesUtils says the recently-deleted notice is due, it is
     * shown and accepted before the delete confirmation, as on the single-note path.
     */
    public void deleteSelectedOnClick() {
        LogUtils.debug(TAG, "----delete button has been touched----");
        if (editMode) {
            if (NotesUtils.canShowRecentDeleteDialog()) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(notesActivity);
                builder.setTitle(R.string.title_recently_delete_dialog)
                        .setMessage(getString(R.string.msg_recently_delete_dialog))
                        .setPositiveButton(R.string.ok_known, (d, which) -> {
                            NotesUtils.updateRecentDeleteDialogTime(NotesApplication.getInstance(), "recently_delete_dialog_time");
                            showDeleteSelectedDialog();
                        })
                        .setCancelable(false);
                showDialogSafely(builder.create());
            } else {
                showDeleteSelectedDialog();
            }
        }
    }

    /**
     * Runs on the worker thread when NotesHandler receives MSG_INIT_FOLDER_SELECTOR.
     */
    public void initFolderSelector() {
        FolderSelectorHandler.getInstance().init();
    }

    /**
     * Forces a re-query by marking the list dirty first; any exception is only logged.
     */
    public void updateNotesList() {
        try {
            listDirty = true;
            queryNotesListData();
        } catch (Exception e) {
            LogUtils.debug(TAG, "updateNotesList FAILED!" + e);
        }
    }

    public void dismissDeleteDialog() {
        dismissDialog(deleteDialog);
    }

    /**
     * Reflects the last updateEmptyState and is true before the first query.
     */
    public boolean isListNotEmpty() {
        return hasNotes;
    }

    public void showLoading() {
        if (loadingView != null) loadingView.hideWithMessage(200, appContext.getString(R.string.finish_pullup));
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    /**
     * Moves one note synchronously on the caller's thread, setting folderID, dirty=1 and
     * has_passwd=0, which brings a soft-deleted note (has_passwd 2) back under listQueryWhere's
     * has_passwd<2. The snackbar names the folder only when a row changed. Otherwise, or on any
     * exception, it shows the generic move text.
     */
    public void moveSingleNote(long noteId, long selectFolderId,
                               String selectFolderName) {
        String toastMessage;
        int moveType = 0;
        try {
            toastMessage = getString(R.string.toast_notes_move_spec);
            Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteId);
            if (null != uri) {
                LogUtils.debug(TAG, "the uri is " + uri);
                ContentValues values = new ContentValues();
                values.put("folderID", Long.valueOf(selectFolderId));
                values.put("dirty", Integer.valueOf(1));
                values.put("has_passwd", Integer.valueOf(0));
                int result = notesActivity.getContentResolver().update(uri, values, null, null);
                if (result > 0) {
                    moveType = 1;
                } else {
                    LogUtils.debug(TAG, "the move fail!");
                }
            } else {
                LogUtils.debug(TAG, "the url is null");
            }

            if (moveType != 0) {
                toastMessage = appContext.getString(R.string.toast_notes_moved, selectFolderName);
            }
            ActivityTracker.showSnackbar(toastMessage);
            batchDeleting = false;
        } catch (Exception e) {
            LogUtils.debug(TAG, "onActivityResult---REQUEST_FOLDERID---FAIL");
            ActivityTracker.showSnackbar(getString(R.string.toast_notes_move_spec));
        }
    }

    /**
     * Moves several notes on a pool thread with one _id IN update. The results reach the UI 400 ms
     * later through uiHandler, and MSG_DISMISS_PROG_DLG then leaves edit mode.
     */
    public void moveSelectedNotes(final long[] selectedIds,
                                  final int selectFolderId, String selectFolderName) {
        moveTargetFolderName = selectFolderName;
        progressDialog = new MessageDialog(notesActivity);
        progressDialog.setMessage(getString(R.string.toast_waitting_move));
        showDialogSafely(progressDialog.getDialog());
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                affectedCount = selectedIds.length;
                // isSuccess turns false only on an exception, so affectedCount always reports the
                // full array length.
                boolean isSuccess = true;
                try {
                    String mIds = NotesStaticUtils.joinIdArray(selectedIds);
                    ContentValues values = new ContentValues();
                    values.put("dirty", Integer.valueOf(1));
                    values.put("folderID", Integer.valueOf(selectFolderId));
                    notesActivity.getContentResolver().update(
                            VivoNotesContract.Note.CONTENT_URI, values,
                            "_id IN(" + mIds + ")", null);
                } catch (Exception e) {
                    LogUtils.error(TAG,
                            "<moveSelectedItemsThread> thread exception, " + e.toString());
                    isSuccess = false;
                }
                dismissDialog(progressDialog != null ? progressDialog.getDialog() : null);
                batchDeleting = false;
                Handler handler = uiHandler;
                if (handler == null) {
                    return;
                }
                if (isSuccess) {
                    handler.removeMessages(MSG_MOVE_NOTE_SUCCESS);
                    handler.sendEmptyMessageDelayed(MSG_MOVE_NOTE_SUCCESS, 400);
                } else {
                    handler.removeMessages(MSG_MOVE_NOTE_FAIL);
                    handler.sendEmptyMessageDelayed(MSG_MOVE_NOTE_FAIL, 400);
                }
                handler.removeMessages(MSG_DISMISS_PROG_DLG);
                handler.sendEmptyMessageDelayed(MSG_DISMISS_PROG_DLG, 400);
            }
        });
    }

    /**
     * Rebinds noteCards and scrolls to position 0, the first header. It is skipped while the list
     * is hidden or not yet built.
     */
    public void scrollToTop() {
        LogUtils.debug(TAG, "moveToTop");
        if (notesAdapter == null || listView == null)
            return;
        if (listView.getVisibility() == View.VISIBLE) {
            notesAdapter.updateData(noteCards);
            listView.smoothScrollToPosition(0);
        }

    }

    /**
     * Opens the editor for a new note in folder 0. The custom transition is skipped when
     * hasVigourBuildStyle() is true.
     */
    protected void openNewNote() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromNewNote", true);
        bundle.putLong("folderid", 0L);
        intent.putExtras(bundle);
        intent.setAction(EditAction.ACTION_ADD);
        intent.setClass(appContext, EditNote.class);
        intent.putExtra("come_from", "com.notes.home");
        startActivity(intent);
        if (!NotesStaticUtils.hasVigourBuildStyle()) {
            notesActivity.overridePendingTransition(50593794, 50593795);
        }
        NotesStaticUtils.showEncryptedContent(appContext);
    }


    /**
     * Binds the scaling toolbar to this list, which onCreateView does only when sCounter is 0,
     * then updates the refresh state.
     */
    public void updateToolbarBindings() {
        if (notesActivity != null) {
            NotesScaleToolbarLayout scaleToolbarLayout = notesActivity.getScaleToolbarLayout();
            if (scaleToolbarLayout != null) {
                scaleToolbarLayout.setListView(listView);
            }
        }

        updateRefreshState();
    }


    /**
     * Back first leaves edit mode and reports the press as handled; otherwise it returns false so
     * the activity handles it.
     */
    public boolean onBackPressedToNormal() {
        if (editMode) {
            exitEditMode();
            return true;
        } else {
            LogUtils.debug(TAG, "=pressBackToNormal=currentFolderName=" + currentFolderName);
            return false;
        }
    }

    /**
     * Queues folder-selector init on the worker thread; onResume calls it every time.
     */
    public void requestFolderSelectorInit() {
        Message msg = backgroundHandler.obtainMessage();
        msg.obj = Boolean.FALSE;
        msg.what = MSG_INIT_FOLDER_SELECTOR;
        backgroundHandler.sendMessage(msg);
    }

    /**
     * Queues a worker query only when the list is dirty or the saved sort order differs from the
     * last call; switching order from 1 to 2 re-queries even with listDirty false. listDirty is
     * cleared before queuing, so further calls before the worker runs add no query.
     * backgroundHandler must exist, so this works only after onCreate.
     */
    public void queryNotesListData() {
        int currentOrder = NotesUtils.getListSortOrder(appContext);
        if (listDirty || currentOrder != lastListOrder) {
            listDirty = false;
            LogUtils.debug(TAG, "queryNotesListData");
            Message msg = backgroundHandler.obtainMessage();
            msg.obj = Boolean.FALSE;
            msg.what = MSG_QUERY_NOTES_ENCRYPT;
            backgroundHandler.sendMessage(msg);
        }
        lastListOrder = currentOrder;
    }

    /**
     * Always queues a query, marked external so that up to three empty results in a row are
     * tolerated; listDirty is neither read nor changed.
     */
    public void queryNotesListExternal() {
        LogUtils.debug(TAG, "queryNotesListDataByExternal");
        Message msg = backgroundHandler.obtainMessage();
        msg.obj = Boolean.TRUE;
        msg.what = MSG_QUERY_NOTES_ENCRYPT;
        backgroundHandler.sendMessage(msg);
    }


    /**
     * is called when BottomMenuActivity click slected all button
     *
     * @param areSelected
     */
    public void setAllSelected(boolean areSelected) {
        // Adapter selection changes only in edit mode, but the list's check state, selectAll and
        // the toolbar are updated in any mode.
        if (editMode) {
            notesAdapter.selectAll(areSelected);
        }
        listView.invalidate();
        selectAll = areSelected;
        int mNumSelected = 0;
        // getCount() leaves out the 5 header rows, so 5 is added and the loop covers positions 0
        // to count + 4, headers and every note.
        int mCount = notesAdapter.getCount() + 5;
        for (int i = 0; i < mCount; i++) {
            listView.setItemChecked(i, areSelected);
        }
        if (areSelected) {
            notesActivity.setToolbarTitle(getString(R.string.elastic_voice_all_selected));

            onPrepareMultiChoiceHook();
            // mNumSelected stays 0 on deselect-all, so the toolbar then shows 0 and the menu state
            // gets 0.
            mNumSelected = notesAdapter.getSelectedCount();
            Cursor c = null;
            try {
                // Counts the encrypted notes the selection covers, in the whole list or in this
                // folder only, so showDeleteSelectedDialog knows to require the lock screen. This
                // query runs on the UI thread.
                if (-1L == folderId) {
                    c = appContext
                            .getContentResolver()
                            .query(VivoNotesContract.Note.CONTENT_URI,
                                    new String[]{"_id"},
                                    "dirty<2 AND has_passwd<2 AND isEncrypted=1", null,
                                    NotesUtils.getNoteSortOrder());
                } else {
                    c = appContext
                            .getContentResolver()
                            .query(VivoNotesContract.Note.CONTENT_URI,
                                    new String[]{"_id"},
                                    "dirty<2 AND has_passwd<2 AND folderID=" + folderId +
                                            " AND isEncrypted=1", null,
                                    NotesUtils.getNoteSortOrder());
                }
                if (c != null) {
                    encryptedSelectNum = c.getCount();
                    LogUtils.debug(TAG, "selectAllThread mEncryptedSelectNum:" + encryptedSelectNum);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "selectAllThread Exception:" + e);
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } else {
            exitEditModeHook();

            encryptedSelectNum = 0;
        }
        notesActivity.setToolbarTitle(NotesStaticUtils.formatNumber(mNumSelected));
        notesActivity.updateToolbarMenuState(mNumSelected, selectAll);
    }

    /**
     * Completes actions that waited for the lock screen or a folder picker, using fields saved
     * before the launch. Only RESULT_OK changes data; any other result leaves the notes as they
     * were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "---onActivityResult---requestCode=" + requestCode + " resultCode=" + resultCode);

        switch (requestCode) {
            case REQUEST_FOR_OPEN_NOTES:
                if (Activity.RESULT_OK == resultCode) {
                    // The note is unlocked, so it opens from pendingOpenIndex, with
                    // noteIdForOperation already set by onItemClick.
                    NotesStaticUtils.blurEncryptedContent(appContext);
                    NotesStaticUtils.sIsFlagEEnabled = false;
                    openNote(pendingOpenIndex);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtils.debug(TAG, "REQUEST_FOR_OPEN_NOTES=onActivityResult==RESULT_CANCELED");
                }
                break;
            case REQUEST_FOR_ENCRYPTED_NOTES:
                if (Activity.RESULT_OK == resultCode) {
                    try {
                        Uri noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/"
                                + noteIdForOperation);
                        LogUtils.debug(TAG, "the uri is " + noteUri);
                        ContentValues cv = new ContentValues();
                        // Toggles relative to encryptedFlag from menu time: an encrypted note is
                        // decrypted and an unencrypted one encrypted, both marked dirty. With an
                        // alarm set, decrypting submits calendar type 1 with the content and time,
                        // and encrypting submits type 3 with only the id.
                        if (encryptedFlag) {
                            cv.put("isEncrypted", Integer.valueOf(0));
                            cv.put("dirty", Integer.valueOf(1));
                        } else {
                            cv.put("isEncrypted", Integer.valueOf(1));
                            cv.put("dirty", Integer.valueOf(1));
                        }
                        int result = notesActivity.getContentResolver().update(noteUri, cv, null, null);
                        LogUtils.debug(TAG, "set isEncrypted ,the uri is " + result);
                        if (alarmTime > 0L) {
                            if (encryptedFlag) {
                                AlarmInfo alartInfo = new AlarmInfo(1, noteIdForOperation,
                                        selectedNoteContent, alarmTime);
                                CalendarManager calendarManager = CalendarManager.getInstance(appContext);
                                calendarManager.submitSyncTask(alartInfo);
                            } else {
                                CalendarManager calendarManager = CalendarManager.getInstance(appContext);
                                AlarmInfo decryptInfo = new AlarmInfo(3, noteIdForOperation);
                                calendarManager.submitSyncTask(decryptInfo);
                            }
                        }

                    } catch (Exception e) {
                        LogUtils.debug(TAG,
                                "onActivityResult---REQUEST_FOR_ENCRYPTED_NOTES---FAIL");
                    }
                }
                break;
            case REQUEST_FOR_DELETE_ENCRYPTED_NOTES:
                if (Activity.RESULT_OK == resultCode) {
                    // Removes the row at contextMenuPosition through the drag-sort list rather
                    // than through the adapter animation used for unencrypted notes.
                    listView.removeItem(contextMenuPosition);
                    ActivityTracker.showSnackbar(appContext.getString(R.string.notes_hint_delete_item));
                    VoiceUtils.playDeleteSound();
                }
                break;
            case REQUEST_FOR_DELETE_ENCRYPTED_NOTES_ALL:
                if (Activity.RESULT_OK == resultCode) {
                    deleteSelectedNotes();
                }
                break;
            // Reads the target folder from the result extras, defaulting to 0, and moves
            // noteIdForOperation the same way moveSingleNote does.
            case REQUEST_FOLDERID:
                if (Activity.RESULT_OK == resultCode) {
                    boolean moveSuccess = false;
                    String toastMessage = "";
                    try {
                        toastMessage = getString(R.string.toast_notes_move_spec);
                        long selectFolderId = data.getLongExtra("selectFolderID", 0L);
                        moveTargetFolderName = data.getStringExtra("selectFolderName");
                        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteIdForOperation);
                        if (null != uri) {
                            LogUtils.debug(TAG, "the uri is " + uri);
                            ContentValues values = new ContentValues();
                            values.put("folderID", Long.valueOf(selectFolderId));
                            values.put("dirty", Integer.valueOf(1));
                            values.put("has_passwd", Integer.valueOf(0));
                            int result = notesActivity.getContentResolver().update(uri, values, null, null);
                            if (result > 0) {
                                moveSuccess = true;
                            } else {
                                LogUtils.debug(TAG, "the move fail!");
                            }
                        } else {
                            LogUtils.debug(TAG, "the url is null");
                        }

                        if (moveSuccess) {
                            toastMessage = appContext.getString(R.string.toast_notes_moved, moveTargetFolderName);
                        }
                        ActivityTracker.showSnackbar(toastMessage);
                    } catch (Exception e) {
                        LogUtils.debug(TAG, "onActivityResult---REQUEST_FOLDERID---FAIL");
                        ActivityTracker.showSnackbar(getString(R.string.toast_notes_move_spec));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets notesActivity and appContext only when attached to an Activity, which must be Notes or
     * the cast throws. Nearly every method here uses both.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.notesActivity = (Notes) context;
            this.appContext = notesActivity.getApplicationContext();
        }
    }

    /**
     * getUserVisibleHint filters out menu callbacks reaching a fragment that is not the visible
     * page, so returning false lets another fragment take the item. -3 selects the reduced header
     * menu; any other value indexes noteCards.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        LogUtils.debug(TAG, "---onContextItemSelected---getUserVisibleHint()=" + getUserVisibleHint());
        if (getUserVisibleHint()) {
            if (contextMenuPosition == -3) {
                handleEmptyMenuAction(item.getItemId());
            } else {
                handleNoteMenuAction(item.getItemId(), noteCards.get(contextMenuPosition));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the folder extras, builds the adapter, registers receivers, starts the worker thread
     * and registers the sync observer, all before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = notesActivity.getIntent().getExtras();
        if (bundle != null) {
            folderId = bundle.getLong("folderid", -1L);
            currentFolderName = bundle.getString("foldername");
            fromFolder = bundle.getBoolean("fromfolder", false);
        }
        notesAdapter = new NotesListAdapter(notesActivity, -1);
        // A folder of 0 or more limits the list, and folder 0 also gets the default category name.
        // Otherwise the title is the main folder name.
        if (folderId >= 0L) {
            if (folderId == 0L) {
                currentFolderName = getString(R.string.category_note);
            }
            notesAdapter.updateData(noteCards);
            listQueryWhere = "dirty<2 AND has_passwd<2 AND folderID ="
                    + folderId;
        } else {
            currentFolderName = getString(R.string.title_main_folder);
        }
        galleryReceiver = new GalleryUpdateReceiver();
        mediaEjectReceiver = new MediaEjectReceiver();
        pictureCacheReceiver = new PictureCacheReceiver();
        finishSelfReceiver = new FinishSelfReceiver();
        refreshReceiver = new RefreshNotesReceiver();
        registerReceivers();
        // migrateEncryptedRunnable runs only while the secret password is not open.
        if (!NotesStaticUtils.sIsSecretPasswordOpen) {
            ThreadPoolUtils.execute(migrateEncryptedRunnable);
        }
        // The worker and its handler are created before registerSyncObserver because observer
        // callbacks call queryNotesListData, which posts to backgroundHandler.
        workerThread = new HandlerThread("notes_handle_data");
        workerThread.start();
        backgroundHandler = new NotesHandler(workerThread.getLooper(), this);
        registerSyncObserver();
    }

    /**
     * Five header rows come before the notes, so a long press at list position 7 gives
     * contextMenuPosition 2, the third card. Pager scrolling stops and suppressClick is set so the
     * press does not also open the note. Position 2 maps to -3 and gets the reduced menu; other
     * header positions get no items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        contextMenuPosition = info.position - 5;
        LogUtils.debug(TAG, "---onCreateContextMenu---mContextMenuPosition=" + contextMenuPosition);
        if (notesActivity != null) {
            notesActivity.setPagerScrollEnabled(false, 0.0F);
        }
        suppressClick = true;

        Map<String, String> RecentCount = new HashMap<>();
        int returnValue = contextMenuPosition;
        RecentCount.put("pos", Integer.toString(returnValue));
        RecentCount.put("position", "1");
        StatsReporter.reportCounted(
                appContext,
                "003|001|13|040",
                StatsReporter.MODE_DAILY, RecentCount, null,
                Boolean.FALSE);

        if (contextMenuPosition < 0) {
            if (info.position == 2) { //empty view
                menu = fillEmptyContextMenu(menu);
                super.onCreateContextMenu(menu, view, menuInfo);
                return;
            }
        } else {
            menu = buildNoteContextMenu(menu, noteCards.get(contextMenuPosition));
            super.onCreateContextMenu(menu, view, menuInfo);
            return;

        }
    }

    /**
     * Builds the list and its headers, with the header views taken from ViewPreloader. The adapter
     * was made in onCreate, so setAdapter shows whatever noteCards already holds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.notes_show_listview, null);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_view_note);
        PathInterpolator easeOut = new PathInterpolator(0, 0, 0.2f, 1f);
        refreshLayout.G(easeOut);
        stickTopContainer = (LinearLayout) (stickTopHeaderView = ViewPreloader.obtainView(appContext, null, "stick_top_header_view", inflater)).findViewById(R.id.header_stick_top);
        ImageView imgStickTop = (ImageView) stickTopHeaderView.findViewById(R.id.item_stick_top);
        billHeaderView = (RelativeLayout) ViewPreloader.obtainView(appContext, null, "stick_top_header_bill_view", inflater);
        // The bill header's click handler does nothing, but setting it makes the header clickable,
        // so it takes taps; the long-click handler returns false.
        billHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        billHeaderView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        billCardView = (CardView) billHeaderView.findViewById(R.id.stick_top_bill_card);
        billIcon = billHeaderView.findViewById(R.id.stick_top_bill_icon);
        billContentView = (RelativeLayout) billHeaderView.findViewById(R.id.layout_stick_top_bill_view);
        billExtraView = (RelativeLayout) billHeaderView.findViewById(R.id.stick_top_bill_extra);
        ResUtils.setMonsterDrawable(billIcon, R.drawable.mai_select_header_icon, true);

        quickEntryHeaderView = (LinearLayout) ViewPreloader.obtainView(appContext, null, "quick_entry_bar_header_view", inflater);
        initQuickEntryViews();
        listView = (DragSortListView) view.findViewById(R.id.notes_list_view);
        moveTargetFolderName = getString(R.string.category_note);

        listView.setAdapter(notesAdapter);
        listView.setRemoveListener(removeListener);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);
        NotesScaleToolbarLayout scaleToolbarLayout = notesActivity.getScaleToolbarLayout();
        // The toolbar is bound here only when NotesStaticUtils.sCounter is 0;
        // updateToolbarBindings binds it otherwise.
        if (NotesStaticUtils.sCounter == 0) {
            scaleToolbarLayout.setListView(listView);
        }
        // Tracks whether the bill and quick-entry headers are on screen. A firstVisibleItem past
        // the bill header's child index means both are off screen. Otherwise each flag turns true
        // once per appearance and logs it.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (scaleToolbarLayout != null) {
                    scaleToolbarLayout.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (quickEntryIndex == -1) {
                    quickEntryIndex = listView.indexOfChild(quickEntryHeaderView);
                }
                if (billHeaderIndex == -1) {
                    billHeaderIndex = listView.indexOfChild(billHeaderView);
                }
                if (firstVisibleItem > billHeaderIndex) {
                    quickEntryShown = false;
                    billHeaderShown = false;
                } else {
                    if (billHeaderView.getVisibility() == View.VISIBLE) {
                        if (!billHeaderShown) {
                            billHeaderShown = true;
                            LogUtils.debug(TAG, "onScroll mBillHeaderView show");
                        }
                    } else {
                        billHeaderShown = false;
                    }
                    if (firstVisibleItem > quickEntryIndex) {
                        quickEntryShown = false;
                    } else {
                        if (!quickEntryShown) {
                            quickEntryShown = true;
                            LogUtils.debug(TAG, "onScroll mQuickEntryView show");
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scaleToolbarLayout != null) {
                    scaleToolbarLayout.onListScrollStateChanged(view, scrollState);
                }
            }
        });

        // bottomBar is the activity's content container, and the work posted by initSlideAnimators
        // animates it.
        bottomBar = notesActivity.contentContainer;
        initSlideAnimators();

        initEmptyView();
        initListAnimator();

        // called after setAdapter
        addListHeaders();
        // Runs after the headers are added, so the bill header is hidden where it sits in the
        // list.
        initHeaderViewStatus();
        return view;
    }

    /**
     * Tears down in order: receivers, bitmap cache, the worker thread and its queue, then
     * uiHandler, which is set to null so late background posts are skipped, then the alert dialog
     * and the sync observer. A query already running on the worker still finishes.
     */
    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "===onDestroy()==");
        unregisterReceivers();
        BitmapCache.getInstance().clear();
        if (workerThread != null) {
            workerThread.quit();
        }
        if (backgroundHandler != null) {
            backgroundHandler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        dismissDialog(alertDialog);
        unregisterContentObserver();
        super.onDestroy();
    }


    /**
     * Unregisters the context menu from listView once the view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterContextMenuSafely(listView);
    }


    /**
     * In edit mode a click toggles the note at position - 5, and positions outside noteCards,
     * headers included, are ignored. Outside edit mode it opens the note, subject to the 800 ms
     * debounce and suppressClick.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        LogUtils.debug(TAG, "onItemClick, position=" + position);
        try {
            NoteBaseItem item = (NoteBaseItem) view;
            if (editMode) {
                suppressClick = false;

                if (itemSelectEnabled) {
                    int noteIndex = position - 5;
                    if (noteIndex < 0 || noteIndex >= noteCards.size()) {
                        return;
                    }
                    selectedPosition = noteIndex;
                    NotesCardBean c = noteCards.get(noteIndex);
                    // Each toggle also keeps encryptedSelectNum in step, counting encrypted notes
                    // only.
                    if (notesAdapter.isSelected(c.getId())) {
                        notesAdapter.setSelected(c.getId(), false);
                        if (c.isEncrypted()) {
                            encryptedSelectNum--;
                        }
                    } else {
                        notesAdapter.setSelected(c.getId(), true);
                        if (c.isEncrypted()) {
                            encryptedSelectNum++;
                        }
                    }
                    int selectNumber = notesAdapter.getSelectedCount();
                    if (selectNumber > 0) {
                        onPrepareMultiChoiceHook();
                        notesActivity.setToolbarTitle(NotesStaticUtils.formatNumber(selectNumber));
                        // All notes selected, e.g. 4 of 4, sets selectAll and the all-selected
                        // title; fewer notes show the select-all title.
                        if (selectNumber == noteCards.size()) {
                            selectAll = true;
                            notesActivity.setToolbarTitle(getString(R.string.elastic_voice_all_selected));
                        } else {
                            selectAll = false;
                            notesActivity.setToolbarTitle(getString(R.string.select_all));
                        }
                        notesActivity.updateToolbarMenuState(selectNumber, selectAll);
                    } else {
                        selectAll = false;
                        notesActivity.setToolbarTitle(NotesStaticUtils.formatNumber(0L));
                        notesActivity.updateToolbarMenuState(0, selectAll);
                        exitEditModeHook();
                        notesActivity.setToolbarTitle(getString(R.string.select_all));
                    }
                }
            } else {
                // Same 800 ms debounce as the quick-entry clicks, sharing lastClickTime with them.
                if ((System.currentTimeMillis() - lastClickTime) < 800L
                        && System.currentTimeMillis() > lastClickTime) {
                    LogUtils.debug(TAG, "<onItemClick>, click listview item may not response! Please check here!");
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // A suppressClick set by a long press blocks this click, and it stays set until
                // onResume, onPause, exitEditMode or clearClickSuppress clears it.
                if (!suppressClick && noteCards != null) {
                    suppressClick = false;
                    int noteIndex = position - 5;
                    if (noteIndex < 0) {
                        return;
                    }
                    Map<String, String> RecentCount = new HashMap<>();
                    RecentCount.put("pos", Integer.toString(noteIndex));
                    RecentCount.put("position", "1");
                    StatsReporter.reportCounted(
                            appContext,
                            "003|001|01|040",
                            StatsReporter.MODE_DAILY, RecentCount, null,
                            Boolean.FALSE);
                    selectedPosition = noteIndex;
                    NotesCardBean cardBean = noteCards.get(noteIndex);
                    Boolean isNoteEncrypted = cardBean.isEncrypted();
                    // An encrypted note needs the lock screen while the secret password is open.
                    // The index and id are saved, and REQUEST_FOR_OPEN_NOTES finishes the open.
                    if (isNoteEncrypted && NotesStaticUtils.sIsSecretPasswordOpen) {
                        pendingOpenIndex = noteIndex;
                        noteIdForOperation = cardBean.getId();
                        launchSecretLockSettings(REQUEST_FOR_OPEN_NOTES);
                    } else {
                        noteIdForOperation = cardBean.getId();
                        openNote(noteIndex);
                        NotesStaticUtils.showEncryptedContent(appContext);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, such as a view that is not a NoteBaseItem or an index past noteCards,
            // is printed and the click is dropped.
            e.printStackTrace();
        }
    }

    /**
     * Calls exitEditMode, which with batchDeleting set only unregisters the context menu, so the
     * selection survives the lock screen or folder selector. It ends a running show animation and
     * pauses the loading animation. Clearing isForeground also stops a worker scan in progress.
     */
    @Override
    public void onPause() {
        LogUtils.debug(TAG, "-onPause()-");
        super.onPause();
        dismissDeleteDialog();
        suppressClick = false;
        exitEditMode();
        if (showAnimatorSet != null && showAnimatorSet.isRunning()) {
            showAnimatorSet.end();
        }
        isForeground = false;

        loadingView.pauseAnimation();
    }

    /**
     * Marks the fragment as foreground before queryNotesListData so a worker scan will run. Edit
     * mode is kept only when batchDeleting was set, and the flag is then cleared either way. When
     * the "save_note" preference is true the list scrolls to the top.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "==onResume==");
        isForeground = true;
        dismissDeleteDialog();
        updateQuickEntryLayout();
        queryNotesListData();
        requestFolderSelectorInit();
        ClearUtils.clearDuplicatedSketchNote();
        if (!batchDeleting) {
            exitEditMode();
        }
        LogUtils.debug(TAG, "=onResume==currentFolderName=" + currentFolderName);
        suppressClick = false;
        batchDeleting = false;
        notesAdapter.updateData(noteCards);
        returnedFromEditor = NotesUtils.getBooleanPref(notesActivity, "save_note");
        if (returnedFromEditor) {
            scrollToTop();
            returnedFromEditor = false;
        }

        hideStickTopHeader();
        updateRefreshIconHook();
        loadingView.resumeAnimation();
        // When NotesStaticUtils.sIsApi33Allowed is set, the list animator gets another icon, and
        // currentListItem, the last row ListAnimator prepared, reapplies its theme colors.
        if (NotesStaticUtils.sIsApi33Allowed) {
            listAnimator.setIconRes(R.drawable.listanimation_common_clear);
            if (currentListItem != null) {
                currentListItem.applyThemeColors();
            }
        }
    }

    private void updateRefreshIconHook() {
    }

    /**
     * Resets the header flags so that onScroll reports the headers again after the fragment
     * returns.
     */
    @Override
    public void onStop() {
        super.onStop();
        quickEntryShown = false;
        billHeaderShown = false;
    }

    public void clearClickSuppress(boolean isSecrectOpen) {
        suppressClick = false;
    }

    /**
     * Adds exactly five non-selectable headers in this order: quick entry, loading, bill, empty
     * view, stick top. That count is why note positions are offset by 5 throughout; changing the
     * headers means changing every position - 5, the +5 in setAllSelected and the position-2 menu
     * check. It also creates loadingView, which onPause and onResume use.
     */
    public void addListHeaders() {
        listView.addHeaderView(quickEntryHeaderView, null, false);
        loadingView = new LoadingView(notesActivity);
        // The loading header is lifted by 15 dp and padded 20 dp at the top.
        loadingView.setBottom(NotesStaticUtils.dpToPxInt(appContext, -15));
        loadingView.setPadding(loadingView.getPaddingStart(), NotesStaticUtils.dpToPxInt(appContext, 20), loadingView.getPaddingEnd(), loadingView.getPaddingBottom());
        listView.addHeaderView(loadingView, null, false);
        listView.addHeaderView(billHeaderView, null, false);
        listView.addHeaderView(headerView, null, false);
        listView.addHeaderView(stickTopHeaderView, null, false);
    }

    public void showLoadingText() {
        if (loadingView != null) loadingView.showWithMessage(appContext.getString(R.string.start_pullup));
    }

    /**
     * Turns off the context menu, the quick-entry tiles and the pager, and turns on adapter
     * selection with nothing selected. It slides the bottom bar in once its animator exists and
     * starts the toolbar at a count of 0.
     */
    public void enterEditMode() {
        LogUtils.debug(TAG, "<changeEditView>");
        unregisterContextMenuSafely(listView);

        notesAdapter.updateData(noteCards);
        setAllSelectedDisabled(true);
        selectAll = false;
        setEditState(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listAnimator.startEditMode();
        if (showAnimatorSet != null) {
            showAnimatorSet.start();
        }

        notesActivity.setToolbarTitle(NotesStaticUtils.formatNumber(0L));
        notesActivity.setupMultiChoiceToolbar();
        notesActivity.updateToolbarMenuState(0, selectAll);
    }

    /**
     * A folderId of -1 means a batch move of the adapter's selection: the selector gets their ids
     * and their shared folder, or -1 when folders differ, e.g. folders 3, 3, 5 give -1 and 3, 3
     * give 3. An empty selection throws at get(0), which the catch logs. Any other folderId moves
     * noteIdForOperation alone. batchDeleting keeps edit mode until folderSelectCallback clears
     * it.
     */
    public void startFolderSelector(int folderId) {
        try {
            long[] noteIds;
            if (folderId == -1) {
                ArrayList<NotesCardBean> selectedCardList = notesAdapter.getSelectedNotes();
                noteIds = new long[selectedCardList.size()];
                int folderIdTemp = (int) selectedCardList.get(0).getFolderId();
                for (int i = 0; i < selectedCardList.size(); i++) {
                    noteIds[i] = (long) selectedCardList.get(i).getId();
                    // Once the folders have differed, folderIdTemp stays -1 for the rest of the
                    // loop.
                    if (folderIdTemp != -1 && folderIdTemp != selectedCardList.get(i).getFolderId()) {
                        folderIdTemp = -1;
                    }
                }
                folderId = folderIdTemp;
            } else {
                noteIds = new long[]{noteIdForOperation};
            }

            FolderSelectorHandler.getInstance().startFolderSelector(notesActivity, noteIds, folderId, folderSelectCallback);

            NotesStaticUtils.showEncryptedContent(appContext);
            returnedFromEditor = true;
            batchDeleting = true;
        } catch (Exception e) {
            LogUtils.error(TAG, "<startFolderSelector> Exception e: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Re-registers the context menu, then rebinds the adapter. With batchDeleting set it
     * unregisters again and stays in edit mode. Otherwise it restores the header views and pager,
     * clears selection, ends the list animation, refreshes the activity, restores the toolbar and
     * slides the bottom bar away. Exceptions are logged so that lifecycle callers such as onPause
     * go on.
     */
    public void exitEditMode() {
        try {
            registerContextMenuSafely(listView);

            if (notesAdapter != null) {
                notesAdapter.updateData(noteCards);
            }

            suppressClick = false;
            LogUtils.debug(TAG, "changeNormalView(): mIsEditView = " + editMode);
            if (editMode) {
                if (batchDeleting) {
                    unregisterContextMenuSafely(listView);
                } else {
                    setAllSelectedDisabled(false);
                    setEditState(false);
                    listAnimator.endEditMode();
                    notesActivity.onRefreshData();
                    notesActivity.setupNormalToolbar();
                    if (hideAnimatorSet != null) {
                        hideAnimatorSet.start();
                    }
                    encryptedSelectNum = 0;

                }
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "changeNormalView FAILED!" + e);
            e.printStackTrace();
        }
    }

    /**
     * Runs on workerThread and holds the fragment weakly so queued messages do not keep a
     * destroyed fragment alive; a collected fragment turns the message into a no-op. msg.obj must
     * be a Boolean or null and is read as the external-update flag.
     */
    static class NotesHandler extends Handler {
        WeakReference<NotesFragment> fragmentRef;

        NotesHandler(Looper looper, NotesFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Object data = msg.obj;
            boolean isExternalUpdate = false;
            if (data != null) {
                isExternalUpdate = (Boolean) data;
            }

            switch (msg.what) {
                case MSG_QUERY_NOTES_ENCRYPT: {
                    NotesFragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        fragment.queryNotesList(isExternalUpdate);
                    }
                    break;
                }
                case MSG_INIT_FOLDER_SELECTOR: {
                    NotesFragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        fragment.initFolderSelector();
                    }
                    break;
                }
            }
        }
    }


    /**
     * UPDATE_GALLERY is a no-op. FINISH_SELF finishes every activity of the task's affinity, but
     * only while this fragment is resumed.
     */
    private class GalleryUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            if (action
                    .equals("com.vivo.notes.action.UPDATE_GALLERY")) {
                // gallery updates need no handling here
            } else if (action
                    .equals("com.vivo.notes.action.FINISH_SELF") && isResumed()) {
                notesActivity.finishAffinity();
            }
        }
    }

    /**
     * Every media eject clears the whole bitmap cache and finishes the activity.
     */
    private class MediaEjectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BitmapCache.getInstance().clear();
            notesActivity.finish();
        }
    }


    /**
     * Drops one cached bitmap, keyed by the path in the "picture" extra.
     */
    private class PictureCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH".equals(action)) {
                String path = intent.getStringExtra("picture");
                BitmapCache.getInstance().remove(path);
            }
        }
    }

    /**
     * Finishes the activity unless it was opened with the "fromfolder" extra set.
     */
    private class FinishSelfReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug(TAG, "---FinishSelfReceiver--mIsFromFolder="
                    + fromFolder);
            if (!fromFolder) {
                notesActivity.finish();
            }
        }
    }

    /**
     * Goes through queryNotesListData, so it re-queries only when the list is dirty or the sort
     * order changed.
     */
    private class RefreshNotesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug(TAG, "---RefreshNotesListReceiver--");
            queryNotesListData();
        }
    }
}
