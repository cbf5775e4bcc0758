/*
 * Runs a note search screen: each edit of the search field starts a NotesQueryTask, whose callback
 * fills notesList, hands it to NotesListAdapter and switches between the result list and the empty
 * layout. Tapping a result opens EditNote, going first through the settings screen named in
 * launchSettings when the note is encrypted. A long press builds a context menu for delete,
 * encrypt toggle, move or restore, and stick-to-top. Steps that need that settings screen use a
 * request code and finish in onActivityResult, so the menu handlers first store the note's state
 * in fields (tempNoteId, contextMenuPosition, selectedPosition, encryptedFlag, alarmTime,
 * notesContent) for the result branch to read back.
 */
package com.vivo.notes.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.BaseActivity;
import com.vivo.notes.EditNote;
import com.vivo.notes.NotesApplication;
import com.vivo.notes.NotesListAdapter;
import com.vivo.notes.R;
import com.vivo.notes.appwidget.WidgetNoteDataManager;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.notescard.NotesCardBean;
import com.vivo.notes.utils.CalendarManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.model.AlarmInfo;
import app.util.ActivityTracker;
import app.util.IntentExtras;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.ReportUtils;
import app.util.ThreadPoolUtils;
import app.util.VoiceUtils;
import app.editor.EditAction;
import folder.selector.FolderSelectorHandler;
import app.notes.task.NoteRecord;
import app.notes.task.NotesQueryTask;
import app.notes.task.QueryCallback;
import app.distribution.StatsReporter;

/**
 * Search screen over notes; it keeps notesList and the adapter in step, and routes each note
 * action through dialogs, the settings screen or the folder selector.
 */
public class NotesSearchActivity extends BaseActivity {
    private static final String TAG = "NotesSearchActivity";
    /**
     * Context menu item ids, offset from Menu.FIRST; the recycle-bin "restore" entry reuses
     * CONTEXT_MENU_MOVE_ID, so handleContextMenuAction tells the two apart by the note's recycle
     * state.
     */
    private static final int CONTEXT_MENU_DELETE_ID = Menu.FIRST;
    private static final int CONTEXT_MENU_ENCRYPT_ID = Menu.FIRST + 1;
    private static final int CONTEXT_MENU_MOVE_ID = Menu.FIRST + 2;
    private static final int CONTEXT_MENU_STICK_TOP = Menu.FIRST + 3;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, and only a
     * RESULT_OK reply is acted on.
     */
    private static final int REQUEST_FOR_ENCRYPTED_NOTES = 101;
    private static final int REQUEST_FOR_DECRYPTED_NOTES = 102;
    private static final int REQUEST_FOR_SELECT_FOR_MOVE = 105;
    private static final int REQUEST_FOR_SEARCH_ITEM = 106;
    /**
     * Rows of the latest query, in adapter order; index i here is list position i + 1 because of
     * the header view.
     */
    private ArrayList<NotesCardBean> notesList = new ArrayList<NotesCardBean>();
    /**
     * Current contents of the search field; an empty value means no query is run and the result
     * views are hidden.
     */
    private String searchText = "";
    private ImageView clearButton;
    private ListView resultList;
    private LinearLayout emptyLayout;
    private LinearLayout headerLayout;
    private Context appContext;
    private NotesListAdapter searchAdapter;
    /**
     * True when the note last long-pressed was encrypted; set in buildContextMenu and read later
     * by deleteNote and onActivityResult to choose between encrypting and decrypting.
     */
    private boolean encryptedFlag = false;
    private Dialog deleteDialog;
    /**
     * Index into notesList of the long-pressed row, already shifted past the header; read again in
     * onContextItemSelected, deleteNote and the decrypt result.
     */
    private int contextMenuPosition;
    /**
     * Id of the note that an encrypt, decrypt-for-delete or move is pending on, kept across the
     * settings screen or folder selector round trip.
     */
    private long tempNoteId = 0;
    private Dialog encryptDialog;
    /**
     * Selection clause that the last NotesQueryTask built, forwarded to EditNote as
     * "search_selection".
     */
    private String searchSelection;
    /**
     * Index of the last tapped result, reused by startEncryptedSearchItem(-1) once the settings
     * screen returns for an encrypted note.
     */
    private int selectedPosition;
    private Toolbar toolbar;
    private EditText searchEditText;
    /**
     * Query mode passed to NotesQueryTask; defaults to 2 when the intent has no "search_mode".
     */
    private int searchMode;
    /**
     * Alarm time and content of the long-pressed note, saved so the encrypt result can resubmit or
     * remove its calendar entry.
     */
    private long alarmTime;
    private String notesContent;
    /**
     * Folder to restrict the search to, from the "searchFolderId" extra; -1 when none is given.
     */
    private int searchFolderId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView, otherwise the
        // toolbar style would not take effect.
        if(!NotesStaticUtils.sIsApi33Allowed) {
            setTheme(R.style.Theme_SearchToolbarTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        appContext = getApplicationContext();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // initViews must run before the voice text is set below, because the text watcher it
        // installs uses clearButton, resultList and the layouts.
        initViews();
        // The folder id arrives as a long extra and is narrowed to int for NotesQueryTask.
        searchMode = IntentExtras.getIntExtra(getIntent(), "search_mode", 2);
        searchFolderId = (int) IntentExtras.getLongExtra(getIntent(), "searchFolderId", -1);
        // A voice search hands its text over; the field's watcher runs the query.
        String voiceSearchContent = IntentExtras.getStringExtra(getIntent(), "voice_search_content", null);
        if (voiceSearchContent != null) {
            searchEditText.setText(voiceSearchContent);
        }
    }

    private void initViews() {
        searchEditText = findViewById(R.id.search_edit_text);
        // Clicking and focusing the field up front puts the cursor in the search box as the screen
        // opens.
        searchEditText.performClick();
        searchEditText.requestFocus();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke starts a new query; clearing the text
                // to empty hides every result view instead of querying.
                searchText = searchEditText.getText().toString();
                if (searchText.isEmpty()) {
                    clearButton.setVisibility(View.GONE);
                    resultList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    headerLayout.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    querySearchNotesListData();
                }
            }
        });

        // 设置清空按钮的点击事件
        clearButton = findViewById(R.id.clear_button);
        // Setting the text to "" fires the watcher above, which hides the list, empty layout and
        // header.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText = "";
                searchEditText.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });

        resultList = findViewById(R.id.search_list);
        // The adapter starts with an empty keyword; querySearchNotesListData updates it to the
        // real search text before each query.
        searchAdapter = new NotesListAdapter(appContext, -1, true, searchText);
        resultList.setAdapter(searchAdapter);
        resultList.setDividerHeight(0);

        resultList.setOnItemClickListener(new MySearchListItemClickListener());
        registerForContextMenu(resultList);
        emptyLayout = findViewById(R.id.empty_content_layout);
        // The header is added as non-selectable, yet it still takes adapter position 0, which is
        // why click and context-menu positions are reduced by one.
        View header = LayoutInflater.from(appContext).inflate(R.layout.recently_header, null);
        headerLayout = header.findViewById(R.id.recent_delete_header);
        resultList.addHeaderView(header, null, false);
        headerLayout.setVisibility(View.GONE);
    }


    /**
     * Opens the tapped search result, detouring through the settings screen for encrypted notes.
     */
    public class MySearchListItemClickListener implements AdapterView.OnItemClickListener {
        /**
         *
         * Callback method to be invoked when an item in this AdapterView has
         * been clicked.
         * <p>
         * Implementers can call getItemAtPosition(position) if they need to access the
         * data associated with the selected item.
         *
         * @param parent   The AdapterView where the click happened.
         * @param view     The view within the AdapterView that was clicked (this
         *                 will be a view provided by the adapter)
         * @param position The position of the view in the adapter.
         * @param rowId    The row id of the item that was clicked.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            LogUtils.debug(TAG, "MySearchListItemClickListener onItemClick, position=" + position + ", rowId=" + rowId);
            // Ignores rapid repeat taps so the editor or settings screen is not launched twice.
            if (NotesStaticUtils.isFastClick()) {
                return;
            }
            // Shifts past the header view: tapping the first result gives position 1, which maps
            // to notesList index 0.
            int positionTemp = position - 1;

            Map<String, String> maps = new HashMap<>();
            maps.put("pos", Integer.toString(positionTemp));
            maps.put("position", "3");
            StatsReporter.reportCounted(appContext, "003|001|01|040", StatsReporter.MODE_DAILY, maps, null, false);
            // Saved so the REQUEST_FOR_SEARCH_ITEM result can reopen the same row; the range check
            // below drops taps on the header (index -1) or on stale rows.
            selectedPosition = positionTemp;
            if (positionTemp >= 0 && positionTemp < notesList.size()) {
                if (notesList.get(positionTemp).isEncrypted()) {
                    launchSettings(REQUEST_FOR_SEARCH_ITEM);
                } else {
                    startEncryptedSearchItem(positionTemp);
                }
            }
        }
    }

    /**
     * In multi-window mode, centres the empty layout in the upper half of the window, below the
     * status bar and toolbar.
     */
    private void adjustLayoutForMultiWindow() {
        boolean isInMulWin = isInMultiWindowMode();
        int statusBarHeight = NotesStaticUtils.getStatusBarHeight(appContext);
        if (isInMulWin) {
            int height = getResources().getDisplayMetrics().heightPixels;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) emptyLayout.getLayoutParams();
            // With a window height of 2000, status bar 80 and toolbar 150, the margin is ((2000 >>
            // 1) - 80 - 150) >> 1 = 385 px.
            layoutParams.topMargin = ((height >> 1) - statusBarHeight - toolbar.getHeight()) >> 1;
            emptyLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Opens the note at the given index in EditNote for viewing; -1 means "use selectedPosition",
     * the form used after the settings screen returns.
     */
    private void startEncryptedSearchItem(int positionTemp) {
        try {
            if (positionTemp == -1) {
                positionTemp = selectedPosition;
            }
            int pos = positionTemp;
            Intent intent = new Intent(this, EditNote.class);
            Bundle bundle = new Bundle();
            // Throws if the list changed and the index no longer exists; the catch below only logs
            // it, so the note is simply not opened.
            long id = notesList.get(pos).getId();
            LogUtils.debug(TAG, "<startEncryptedSearchItem> position is: " + positionTemp + "; id: " + id);
            bundle.putInt("position", positionTemp);
            bundle.putString("searchText", searchText);
            bundle.putLong("id", id);
            bundle.putString("search_selection", searchSelection);
            // Recycle-bin notes are passed folder id -100 so the editor opens them in that
            // context.
            if (notesList.get(positionTemp).isRecycle()) {
                bundle.putLong("folderid", -100L);
            }
            intent.putExtras(bundle);
            // The note is addressed both by the "id" extra and by a content URI ending in the same
            // id.
            intent.setData(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + id));
            intent.setAction(EditAction.ACTION_VIEW);
            intent.putExtra("come_from", "com.notes.notes_list");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, "startEncryptedSearchItem fail =" + e.getMessage());
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs the search each time the screen returns to the front, so edits made in EditNote
        // or by actions in this screen show up.
        querySearchNotesListData();
    }

    /**
     * Starts an asynchronous query for searchText and applies its rows through the callback; does
     * nothing when the text is empty or null.
     */
    public void querySearchNotesListData() {
        LogUtils.debug(TAG, "querySearchNotesListData");
        if (searchText != null && !searchText.isEmpty()) {
            searchAdapter.setSearchKeyword(searchText);
            QueryCallback queryCallback = new QueryCallback() {
                @Override
                public void onError(int queryType) {
                    LogUtils.debug(TAG, "queryNotesListData fail:" + queryType);
                }

                @Override
                public void onResult(final Cursor cursor) {
                    // Skips the update once the activity is finishing, so views are not touched
                    // during teardown.
                    if (!isFinishing()) {
                        notesList.clear();
                        // On a null or zero-row cursor the backing list is cleared and the method
                        // returns, leaving the adapter and visible views as they were.
                        if (cursor == null) {
                            LogUtils.debug(TAG, "no list data.");
                            return;
                        }

                        if (cursor.getCount() == 0) { // 搜索结果为空.
                            LogUtils.debug(TAG, "no list data.");
                            return;
                        }
                        cursor.moveToFirst();
                        // Converts every row, in cursor order, into a NotesCardBean; that order is
                        // the list order, and so the order of the positions the click and menu
                        // handlers use.
                        while (!cursor.isAfterLast()) {
                            NoteRecord tempRecord = NotesQueryTask.toRecord(cursor);
                            notesList.add(new NotesCardBean(tempRecord));
                            cursor.moveToNext();
                        }
                        resultList.setVisibility(View.VISIBLE);
                        // updateData comes before updateEmptyState, since the empty check reads
                        // the adapter's new contents.
                        searchAdapter.updateData(notesList);
                        updateEmptyState();
                        hideHeader();
                        LogUtils.debug(TAG, "queryNotesListData onQuerySuccess");
                    }
                }

                @Override
                public void onEmpty() {
                    if (!isFinishing()) {
                        notesList.clear();

                        searchAdapter.updateData(notesList);

                        updateEmptyState();
                        LogUtils.debug(TAG, "queryNotesListData onQueryEncrypt");
                    }
                }
            };
            NotesQueryTask queryNotes = new NotesQueryTask(queryCallback, searchMode, searchText, searchFolderId);
            queryNotes.start();
            // Read after start so the selection built for this query is forwarded to the editor on
            // a later tap.
            searchSelection = queryNotes.getSelection();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Drops the header offset, as in the click listener; the result indexes notesList and is
        // kept for onContextItemSelected.
        contextMenuPosition = info.position - 1;
        LogUtils.debug(TAG, "---onCreateContextMenu---mContextMenuPosition=" + contextMenuPosition + ", info.position=" + info.position);

        HashMap<String, String> params = new HashMap<>();
        params.put("pos", Integer.toString(contextMenuPosition));
        params.put("position", "3");
        StatsReporter.reportCounted(appContext, "003|001|13|040", StatsReporter.MODE_DAILY, params, null, false);

        // Building the menu also records the note's encryption state, alarm time and content in
        // fields for the later action.
        ContextMenu contextMenu = buildContextMenu(menu, notesList.get(contextMenuPosition));
        super.onCreateContextMenu(contextMenu, v, menuInfo);
    }

    /**
     * Adds the menu entries for the given note and stores its encryption flag, alarm time and
     * content for the action that follows.
     */
    private ContextMenu buildContextMenu(ContextMenu menu, NotesCardBean notesCardBean) {
        String notesNewContent = notesCardBean.getNotesNewContent();
        String title = notesCardBean.getEditTitle();
        // Notes without a title fall back to preview text made from the content, for the log line
        // below.
        if (TextUtils.isEmpty(title)) {
            CharSequence text = NotesStaticUtils.getNotePreviewText(appContext, notesNewContent, notesCardBean.getAlarmTime() > 0);
            title = text.toString();
        }
        boolean isEncrypted = notesCardBean.isEncrypted();
        encryptedFlag = isEncrypted;
        boolean isStickTop = notesCardBean.isStickTop();
        alarmTime = notesCardBean.getAlarmTime();
        notesContent = notesNewContent;
        // For an encrypted note with content, only the first 6 characters of a longer title are
        // logged, followed by "...".
        LogUtils.debugPrivileged(TAG, "showDialogMenu,title:" + ((title.length() > 6) && isEncrypted && !NotesStaticUtils.isNoteContentEmpty(appContext, notesNewContent) ? title.substring(0, 6) + "..." : title));
        // Recycle-bin notes get only "delete forever" and "restore"; the restore entry shares the
        // move id.
        if (notesCardBean.isRecycle()) {
            MenuItem deleteItem = menu.add(0, CONTEXT_MENU_DELETE_ID, 0, appContext.getString(R.string.delete_forever));
            deleteItem.setIcon(R.drawable.notes_ic_delete);
            MenuItem backupItem = menu.add(0, CONTEXT_MENU_MOVE_ID, 0, appContext.getString(R.string.mobile_restore));
            backupItem.setIcon(R.drawable.notes_ic_move);
        } else {
            MenuItem deleteItem = menu.add(0, CONTEXT_MENU_DELETE_ID, 0, appContext.getString(R.string.delete));
            deleteItem.setIcon(R.drawable.notes_ic_delete);
            // The encrypt entry's label and icon flip on the current state, but both states use
            // CONTEXT_MENU_ENCRYPT_ID; the handler tells them apart by encryptedFlag.
            if (isEncrypted) {
                MenuItem encryptedItem = menu.add(0, CONTEXT_MENU_ENCRYPT_ID, 0, appContext.getString(R.string.notes_remove_encryption));
                encryptedItem.setIcon(R.drawable.notes_ic_passwd_remove_n);
            } else {
                MenuItem encryptedItem = menu.add(0, CONTEXT_MENU_ENCRYPT_ID, 0, appContext.getString(R.string.encrypt_resume_str));
                encryptedItem.setIcon(R.drawable.notes_ic_passwd_n);
            }
            MenuItem moveItem = menu.add(0, CONTEXT_MENU_MOVE_ID, 0, appContext.getString(R.string.move_note_to));
            moveItem.setIcon(R.drawable.notes_ic_move);
            if (isStickTop) {
                MenuItem stickTopItem = menu.add(0, CONTEXT_MENU_STICK_TOP, 0, appContext.getString(R.string.unstick_top));
                stickTopItem.setIcon(R.drawable.notes_ic_cancel_sticktop_n);
            } else {
                MenuItem stickTopItem = menu.add(0, CONTEXT_MENU_STICK_TOP, 0, appContext.getString(R.string.stick_top));
                stickTopItem.setIcon(R.drawable.notes_ic_sticktop_n);
            }
        }
        return menu;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        LogUtils.debug(TAG, "---onContextItemSelected---id=" + item.getItemId() + ", mContextMenuPosition=" + contextMenuPosition);
        // Relies on contextMenuPosition from onCreateContextMenu for the same long press; the
        // event is always reported as handled.
        NotesCardBean notesCardBean = notesList.get(contextMenuPosition);
        handleContextMenuAction(item.getItemId(), notesCardBean);
        return true;
    }

    /**
     * Dispatches a context menu choice for the given note; steps that need a password or folder
     * choice return early and finish in onActivityResult or the folder callback.
     */
    private void handleContextMenuAction(int itemId, NotesCardBean notesCardBean) {
        switch (itemId) {
            case CONTEXT_MENU_DELETE_ID:
                LogUtils.debug(TAG, "the delete menu press");
                //回收站中的笔记直接删除
                boolean isRecycle = notesCardBean.isRecycle();
                // Notes outside the recycle bin go through a confirmation, preceded by a one-time
                // reminder when NotesUtils says it is due; recycle-bin notes fall through to
                // deleteNote directly.
                if (!isRecycle) {//判断是否是最近删除
                    if (NotesUtils.canShowRecentDeleteDialog()) {//判断是否需要提醒最近删除
                        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
                        alertDialogBuilder.setTitle(R.string.reminder)
                                .setMessage(getString(R.string.recently_dialog))
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Recording the reminder time before the confirmation
                                        // keeps the reminder from showing again until NotesUtils
                                        // allows it.
                                        NotesUtils.updateRecentDeleteDialogTime(NotesApplication.getInstance(), "recently_delete_dialog_time");
                                        showDeleteConfirm(notesCardBean.getId(), isRecycle);
                                    }
                                }).setCancelable(false);
                        AlertDialog dialog = alertDialogBuilder.create();
                        showDialog(dialog);
                        return;
                    } else {
                        showDeleteConfirm(notesCardBean.getId(), isRecycle);
                        return;
                    }
                }
                deleteNote(notesCardBean.getId(), notesCardBean.isRecycle());
                break;
            case CONTEXT_MENU_ENCRYPT_ID:
                LogUtils.debug(TAG, "the encrypted menu press, mEncryptedFlag:" + encryptedFlag);
                if (encryptedFlag) {
                    StatsReporter.reportCounted(appContext, "012|004|01|040", StatsReporter.MODE_DAILY, null, null, false); //解密
                    ReportUtils.trackEventVarargs("012|001|01|040", false, "position", "3", "is_secret", "0");
                } else {
                    ReportUtils.trackEventVarargs("012|001|01|040", false, "position", "3", "is_secret", "1");
                }
                // Checks whether the note is shown in a home-screen widget by scanning the widget
                // map's values for its id; the int values are widened to long for the comparison.
                boolean isExist = false;
                tempNoteId = notesCardBean.getId();
                Collection<Integer> widgetNoteIdMap = WidgetNoteDataManager.getInstance(appContext).getWidgetNoteIdMap().values();
                Iterator<Integer> it = widgetNoteIdMap.iterator();
                while (it.hasNext()) {
                    Integer widgetNotePosition = it.next();
                    if (widgetNotePosition.intValue() == tempNoteId) {
                        isExist = true;
                        break;
                    }
                }
                // Only encrypting a note that a widget shows gets the explanatory dialog first;
                // every other case goes straight to the settings screen, and the toggle itself
                // happens in onActivityResult.
                if (isExist && !encryptedFlag) {
                    showEncryptDialog();
                    return;
                } else {
                    launchSettings(REQUEST_FOR_ENCRYPTED_NOTES);
                    return;
                }
            case CONTEXT_MENU_MOVE_ID:
                if (notesCardBean.isRecycle()) {
                    ReportUtils.trackEventVarargs("031|003|01|040", true, "cfrom", "1");

                    // Restoring from the recycle bin runs on a worker thread: it clears the
                    // password flag, marks the row dirty, moves it to folder 0, and resubmits the
                    // calendar entry if the note has an alarm.
                    ThreadPoolUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            ContentValues values = new ContentValues();
                            values.put("has_passwd", Integer.valueOf(0));
                            values.put("dirty", Integer.valueOf(1));
                            values.put("folderID", Integer.valueOf(0));
                            getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(notesCardBean.getId())});
                            long tempId = notesCardBean.getId();
                            long currentAlarmTime = notesCardBean.getAlarmTime();
                            if (currentAlarmTime > 0) {
                                LogUtils.debug(TAG, "reset calender, noteId=" + tempId + ", alarmTime=" + currentAlarmTime);
                                String contentBefore = notesCardBean.getNotesNewContent();
                                AlarmInfo alarmInfo = new AlarmInfo(1, tempId, contentBefore, currentAlarmTime);
                                CalendarManager.getInstance(appContext).submitSyncTask(alarmInfo);
                            }
                        }
                    });
                    // The re-query starts right after the restore is queued, on this thread.
                    querySearchNotesListData();
                } else { //移动功能
                    ReportUtils.trackEventVarargs("012|002|01|040", true, "position", "3");

                    // Stored so the folder selector callback knows which note to move.
                    tempNoteId = notesCardBean.getId();
                    LogUtils.debug(TAG, "the move menu press, mTempIdForEncryptJump:" + tempNoteId);
                    showFolderSelector(REQUEST_FOR_SELECT_FOR_MOVE);
                }
                break;
            case CONTEXT_MENU_STICK_TOP:
                boolean isStickTop = notesCardBean.isStickTop();
                LogUtils.debug(TAG, "the sticktop menu press, isStickTop:" + isStickTop);

                Map<String, String> params = new HashMap<>();
                // The reported value is the new state: a stuck note being unstuck reports "0".
                params.put("is_top", isStickTop ? "0" : "1");
                params.put("position", "3");
                StatsReporter.reportCounted(appContext, "012|005|01|040", StatsReporter.MODE_DAILY, params, null, false);
                if (isStickTop) {
                    cancelStickTop(notesCardBean);
                } else {
                    stickToTop(notesCardBean);
                }
                hideHeader();
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses only a showing dialog, and only while the activity is alive, so no dialog call
     * reaches a window being torn down.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing() && !isFinishing() && !isDestroyed()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Same guard for showing: a dialog shown on a finishing or destroyed activity can throw
     * because its window is gone.
     */
    private void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing() && !isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * Tells the user that encrypting a note shown in a widget needs the password step; the
     * positive button starts that step with REQUEST_FOR_ENCRYPTED_NOTES.
     */
    private void showEncryptDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.notes_encrypt_title).setMessage(R.string.notes_encrypt_tips)
                .setPositiveButton(R.string.set_password, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchSettings(REQUEST_FOR_ENCRYPTED_NOTES);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(encryptDialog);
                    }
                });
        encryptDialog = builder.create();
        showDialog(encryptDialog);
    }

    /**
     * Starts the settings screen named below for a result under the given request code, passing
     * this app's package name; if it is missing the exception is only logged and no result
     * arrives, so the pending action is dropped.
     */
    private void launchSettings(int requestId) {
        LogUtils.debug(TAG, "---launchSettings---requestCode:" + requestId);
        ComponentName componentName = new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.vivo.notes");
        intent.putExtras(bundle);
        try {
            startActivityForResult(intent, requestId);
        } catch (ActivityNotFoundException e) {
            LogUtils.debug(TAG, "==launchSettings=ActivityNotFoundException");
        }
    }

    /**
     * For an encrypted note outside the recycle bin, defers to the settings screen and finishes in
     * the REQUEST_FOR_DECRYPTED_NOTES branch of onActivityResult.
     */
    private void deleteNote(final long mNoteId, final boolean isRecycle) {
        // 加密笔记需先验证密码
        if (encryptedFlag && !isRecycle) {
            tempNoteId = mNoteId;
            launchSettings(REQUEST_FOR_DECRYPTED_NOTES);
        } else {
            LogUtils.debug(TAG, "the delete menu press2--mContextMenuPosition=" + contextMenuPosition);
            // Acts only while the result list is visible, on the adapter's note at
            // contextMenuPosition; recycle-bin notes go to the task's deleteNote, other notes to
            // its encryptNote.
            if (resultList.getVisibility() == View.VISIBLE) {
                NotesQueryTask queryNotes = new NotesQueryTask();
                if (isRecycle) {
                    queryNotes.deleteNote(appContext, searchAdapter.getNote(contextMenuPosition));
                } else {
                    queryNotes.encryptNote(searchAdapter.getNote(contextMenuPosition));
                }
                querySearchNotesListData();
                hideHeader();
                ActivityTracker.showSnackbar(appContext.getString(R.string.notelist_delete_completed_feedback));
                VoiceUtils.playDeleteSound();
            }
        }
    }

    private void hideHeader() {
        headerLayout.setVisibility(View.GONE);
    }

    /**
     * When the adapter has rows it is reattached and the empty layout hidden; otherwise the
     * adapter is detached, the empty layout shown and placed for multi-window.
     */
    private void updateEmptyState() {
        boolean isEmpty = !searchAdapter.isNotEmpty();
        LogUtils.debug(TAG, "setSearchEmptyTextOrNot: the matchFlag is " + !isEmpty);
        if (!isEmpty) {
            resultList.setAdapter(searchAdapter);
            emptyLayout.setVisibility(View.GONE);
            return;
        }
        resultList.setAdapter(null);
        emptyLayout.setVisibility(View.VISIBLE);
        adjustLayoutForMultiWindow();
        headerLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the delete confirmation; its delete button runs deleteNote with the same id and
     * recycle flag, then closes the dialog.
     */
    private void showDeleteConfirm(final long mNoteId, final boolean isRecycle) {
        String deleteHintMessage = appContext.getString(R.string.delete_confirm_message);
        MaterialAlertDialogBuilder deleteDialogBuilder = new MaterialAlertDialogBuilder(this);
        deleteDialog = deleteDialogBuilder.setMessage(deleteHintMessage).
                setPositiveButton(R.string.dialog_delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //删除笔记
                                deleteNote(mNoteId, isRecycle);
                                // Works because deleteDialog is assigned by create() before any
                                // button can be pressed.
                                deleteDialog.cancel();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDialog.cancel();
            }
        }).create();
        deleteDialog.setCanceledOnTouchOutside(true);
        showDialog(deleteDialog);

        //弹出删除确认弹窗时埋点
        ReportUtils.trackEventVarargs("012|003|01|040", false, "position", "3", "cfrom", "1");
    }

    /**
     * Marks the note as stuck and pushes its sort key 100 years ahead, so it sorts above the
     * current-time keys that cancelStickTop writes.
     */
    private void stickToTop(NotesCardBean notesCardBean) {
        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + notesCardBean.getId());
        LogUtils.debug(TAG, "---stick to top, the uri is " + uri);
        ContentValues values = new ContentValues();
        // The long literal keeps the product in long arithmetic: 100 * 365 * 24 * 60 * 60 * 1000 =
        // 3,153,600,000,000 ms, which would overflow int.
        long currentTimeMillis = System.currentTimeMillis() + (100 * 365L * 24 * 60 * 60 * 1000);
        values.put("time_for_top_sort", currentTimeMillis);
        values.put("dirty", 1);
        values.put("is_stick_top", 1);
        getContentResolver().update(uri, values, null, null);
        // Refreshes the results only while the list is on screen.
        if (resultList.getVisibility() == View.VISIBLE)
            querySearchNotesListData();
    }

    /**
     * Unsticks the note and sets its sort key back to the note's own current time from the bean.
     */
    private void cancelStickTop(NotesCardBean notesCardBean) {
        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + notesCardBean.getId());
        LogUtils.debug(TAG, "---cancel stick top, the uri is " + uri);
        ContentValues values = new ContentValues();
        long modTime = notesCardBean.getCurrentTime();
        values.put("time_for_top_sort", modTime);
        values.put("dirty", 1);
        values.put("is_stick_top", 0);
        getContentResolver().update(uri, values, null, null);
        if (resultList.getVisibility() == View.VISIBLE)
            querySearchNotesListData();
    }


    /**
     * Hook method called when a sub-activity is destroyed.  This method
     * will be called after onDestroy() of the subactivity.  It is called when
     * the subactivity was launched with startActivityForResult().
     *
     * @param requestCode The original request code as given to
     *                    startActivityForResult()
     * @param resultCode  The result code either RESULT_CANCELED or
     *                    RESULT_OK.
     * @param data        An Intent, which can return result data to the caller
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Cancelled or failed replies from the settings screen or folder selector are ignored, so
        // the pending action is dropped.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FOR_ENCRYPTED_NOTES:
                    try {
                        // Toggles encryption for tempNoteId according to encryptedFlag: an
                        // encrypted note is cleared to 0, any other note set to 1, and either way
                        // marked dirty.
                        Uri noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + tempNoteId);
                        LogUtils.debug(TAG, "the uri is " + noteUri);
                        ContentValues cv = new ContentValues();
                        if (encryptedFlag) {
                            cv.put("isEncrypted", 0);
                            cv.put("dirty", 1);
                        } else {
                            cv.put("isEncrypted", 1);
                            cv.put("dirty", 1);
                        }
                        ContentResolver resolver = getContentResolver();
                        int result = resolver.update(noteUri, cv, null, null);
                        LogUtils.debug(TAG, "set isEncrypted ,the uri is " + result);
                        // Only notes with an alarm touch the calendar: decrypting resubmits the
                        // entry with its saved content, encrypting submits a type-3 entry carrying
                        // just the id.
                        if (alarmTime > 0) {
                            if (encryptedFlag) {
                                AlarmInfo alarmInfo = new AlarmInfo(1, tempNoteId, notesContent, alarmTime);
                                CalendarManager.getInstance(appContext).submitSyncTask(alarmInfo);
                            } else {
                                CalendarManager.getInstance(appContext).submitSyncTask(new AlarmInfo(3, tempNoteId));
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.debug(TAG, "onActivityResult---REQUEST_FOR_ENCRYPTED_NOTES---FAIL");
                    }
                    break;
                case REQUEST_FOR_DECRYPTED_NOTES:
                    // After the password check this completes the delete of an encrypted note that
                    // deleteNote deferred, using the same contextMenuPosition.
                    if (resultList.getVisibility() == View.VISIBLE) {
                        NotesQueryTask queryNotes = new NotesQueryTask();
                        queryNotes.encryptNote(searchAdapter.getNote(contextMenuPosition));
                        querySearchNotesListData();
                        ActivityTracker.showSnackbar(appContext.getString(R.string.notelist_delete_completed_feedback));
                        VoiceUtils.playDeleteSound();
                    }
                    break;
                case REQUEST_FOR_SELECT_FOR_MOVE:
                    // Moves tempNoteId to the returned folder, clearing its password flag; when no
                    // row is updated or anything throws, the move_progress message is shown
                    // instead of the success text.
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            String message = getString(R.string.move_progress);
                            long newMoveFolderID = data.getLongExtra("selectFolderID", 0);
                            String oldFolderName = data.getStringExtra("selectFolderName");
                            Uri noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + tempNoteId);
                            LogUtils.debug(TAG, "the uri is " + noteUri);
                            ContentValues cv = null;
                            boolean result = false;
                            if (noteUri != null) {
                                cv = new ContentValues();
                                cv.put("folderID", newMoveFolderID);
                                cv.put("dirty", 1);
                                cv.put("has_passwd", 0);
                                ContentResolver resolver = getContentResolver();
                                int count = resolver.update(noteUri, cv, null, null);
                                if (count > 0) {
                                    result = true;
                                } else {
                                    LogUtils.debug(TAG, "the move fail!");
                                }
                            } else {
                                LogUtils.debug(TAG, "the url is null");
                            }
                            if (result == false) {
                                ActivityTracker.showSnackbar(message);
                            } else {
                                ActivityTracker.showSnackbar(appContext.getString(R.string.move_note_to_folder, oldFolderName));
                            }
                        } catch (Exception e) {
                            LogUtils.debug(TAG, "onActivityResult---REQUEST_FOLDERID---FAIL");
                            String message = getString(R.string.move_progress);
                            ActivityTracker.showSnackbar(message);
                        }
                    }
                    break;
                case REQUEST_FOR_SEARCH_ITEM:
                    // Clears the static flag and applies blurEncryptedContent before reopening the
                    // note saved in selectedPosition.
                    NotesStaticUtils.sIsFlagEEnabled = false;
                    NotesStaticUtils.blurEncryptedContent(appContext);
                    startEncryptedSearchItem(-1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Take care of menu item selection. Subclasses should override this when they want
     * to use the home button.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 判断是否是“返回”按钮
        if (item.getItemId() == android.R.id.home) {
            // The home/up arrow closes the search; every item is reported as consumed.
            finish();
        }
        return true;
    }

    /**
     * 显示文件夹选择器界面
     *
     * @param requestCode 请求码
     */
    private void showFolderSelector(int requestCode) {

        // Hands the folder selector a one-element array holding tempNoteId; results come back
        // through folderMoveListener, and exceptions are only printed.
        try {
            long[] ids = new long[1];
            ids[0] = tempNoteId;
            FolderSelectorHandler.getInstance().startFolderSelector(this, ids, -1, folderMoveListener);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    /*
   进入文件夹选择界面的回调
     */
    private FolderSelectorHandler.FolderSelectorCallback folderMoveListener = new FolderSelectorHandler.FolderSelectorCallback() {

        // Cancelling the selector needs no work here.
        @Override
        public void onCancel() {

        }

        // Moves the note by tempNoteId, not by the ids array passed in, and shows a success or
        // progress message as the REQUEST_FOR_SELECT_FOR_MOVE branch does.
        @Override
        public void onFolderSelected(long[] ids, long folderId, String folderName) {
            try {
                String message = getString(R.string.move_progress);
                long newMoveFolderID = folderId;
                String oldFolderName = folderName;
                Uri noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + tempNoteId);
                LogUtils.debug(TAG, "the uri is " + noteUri);

                ContentValues cv = null;
                boolean result = false;
                if (noteUri != null) {
                    cv = new ContentValues();
                    cv.put("folderID", newMoveFolderID);
                    cv.put("dirty", 1);
                    cv.put("has_passwd", 0);
                    ContentResolver resolver = getContentResolver();
                    int count = resolver.update(noteUri, cv, null, null);
                    // A count of 0 means no row matched the id, so the move is reported as not
                    // done.
                    if (count > 0) {
                        result = true;
                    } else {
                        LogUtils.debug(TAG, "the move fail!");
                    }
                } else {
                    LogUtils.debug(TAG, "the url is null");
                }
                if (result == false) {
                    ActivityTracker.showSnackbar(message);
                } else {
                    ActivityTracker.showSnackbar(appContext.getString(R.string.move_note_to_folder, oldFolderName));
                }
            } catch (Exception e) {
                LogUtils.debug(TAG, "onActivityResult---REQUEST_FOLDERID---FAIL");
                String message = getString(R.string.move_progress);
                ActivityTracker.showSnackbar(message);
            }
        }

    };
}
