/*
 * Lets the user move a set of notes into a folder picked from a bottom sheet. A singleton keeps an
 * in-memory folder list read from the database; after init, a content observer on a dedicated
 * HandlerThread reloads it when folders change. A pick either goes to the caller's callback or is
 * applied by updating the notes' folderID on that background thread. The new-folder entry opens a
 * name dialog that strips emoji, limits length and rejects duplicates, then inserts the folder and
 * carries on as if it had been picked.
 */
package folder.selector;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;
import com.vivo.notes.db.NoteDBHelper;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.widget.BottomSheetListDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import app.util.ActivityTracker;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;

public class FolderSelectorHandler implements BottomSheetListDialog.ItemClickListener {
    private static FolderSelectorHandler sInstance = new FolderSelectorHandler();
    private Context context = null;
    /**
     * Activity that opened the current selection; set by startFolderSelector and cleared on cancel
     * or once the new-folder dialog has been opened.
     */
    private Activity activity = null;
    private Dialog dialog;
    /**
     * Runs moveNotesRunnable on folderThread; both are created by init, so they are null until
     * init has run.
     */
    private Handler handler;
    private HandlerThread folderThread;
    private EditText folderNameEdit;
    /**
     * Target folder written on the UI thread by onItemSelected or createFolder, and read by
     * moveNotesRunnable on folderThread.
     */
    private long folderId;
    /**
     * Cached folders shown in the sheet, with id 0 left out; updateFolderList refills it while
     * holding its monitor, and the Save check reads it under the same lock.
     */
    private List<BottomSheetListDialog.BottomSheetItem> folderItems
            = new LinkedList<BottomSheetListDialog.BottomSheetItem>();
    private ContentObserver folderObserver;
    private boolean selecting = false;
    private boolean initialized = false;
    private long[] noteIds;
    private FolderSelectorCallback callback;
    /**
     * Checks the folder name on each edit. Text from the first emoji onward is cut, which rewrites
     * the field and re-enters this watcher through setText. Save stays disabled while the trimmed
     * name is empty, e.g. three spaces.
     */
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = folderNameEdit.getText().toString();
            String textFix = FileUtils.substringBeforeEmoji(text);
            if (textFix != null) {
                text = textFix;
                folderNameEdit.setText(text);
                folderNameEdit.setSelection(text.length());
                String tips = context.getString(R.string.note_not_support_emoji);
                ActivityTracker.showSnackbar(tips);
            }
            // The cast relies on the dialog coming from MaterialAlertDialogBuilder, whose create
            // returns an androidx AlertDialog.
            if (text != null && text.trim().length() == 0) {
                ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            } else {
                ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Moves every id in noteIds to folderId in one provider update using an IN selection, and also
     * sets dirty to 1. It reads both fields when it runs, not when it is posted; any exception is
     * only logged.
     */
    private Runnable moveNotesRunnable = new Runnable() {
        @Override
        public void run() {
            int size = noteIds.length;
            try {
                String selectionString = NotesStaticUtils.joinIdArray(noteIds);
                String selection = "_id IN(" + selectionString + ")";
                ContentValues values = new ContentValues();
                values.put("dirty", 1);
                values.put("folderID", folderId);
                ContentResolver resolver = context.getContentResolver();
                resolver.update(VivoNotesContract.Note.CONTENT_URI, values, selection, null);
            } catch (Exception e) {
                LogUtils.error("FolderSelectorHandler", "<moveSelectedItemsThread> thread exception, "
                        + e.toString());
            }
        }
    };

    private FolderSelectorHandler() {
        context = NotesApplication.getInstance();
    }

    public static FolderSelectorHandler getInstance() {
        return sInstance;
    }

    public void onDialogDismissed(Boolean clicked) {
    }

    /**
     * Returns the default label D, or D followed by one more than the highest numeric suffix in
     * use. For example, D and D3 give D4, D alone gives D1, D2 alone gives D3, and no match gives
     * D.
     */
    private String generateDefaultFolderName() {
        String defaultName = context.getString(R.string.new_folder_name);
        if (folderItems == null || folderItems.size() == 0) {
            return defaultName;
        }
        int pos = 0;
        // Loops over a copy, so a refill on folderThread after the copy is made does not affect
        // the scan.
        List<BottomSheetListDialog.BottomSheetItem> copyItems
                = new ArrayList<BottomSheetListDialog.BottomSheetItem>(folderItems);
        for (int i = 0; i < copyItems.size(); i++) {
            BottomSheetListDialog.BottomSheetItem item = copyItems.get(i);
            String name = item.getLabel();
            // The whole label must be D plus zero to nine digits, so the suffix parsed below fits
            // in an int (at most 999999999).
            if (Pattern.matches(defaultName + "\\d{0,9}$", name)) {
                if (name.equals(defaultName)) {
                    if (pos <= 0) {
                        pos = 1;
                    }
                } else {
                    String index = name.substring(defaultName.length());
                    // Adding 1 puts the new name past the highest suffix rather than into the
                    // first gap.
                    pos = Math.max(pos, Integer.parseInt(index) + 1);
                }
            }
        }
        return pos == 0 ? defaultName : defaultName + pos;
    }

    /**
     * notifyForDescendants is true, so URIs below the folder-update URI also reach onChange, which
     * then compares against the exact one.
     */
    private void registerObserver() {
        NotesApplication.getInstance().getContentResolver()
                .registerContentObserver(VivoNotesContract.NOTIFY_FOLDER_UPDATE_URI, true, folderObserver);
    }

    private void unregisterObserver() {
        if (folderObserver != null) {
            NotesApplication.getInstance().getContentResolver().unregisterContentObserver(folderObserver);
        }
        folderObserver = null;
    }

    /**
     * Tells the callback once, then clears the per-selection state so a later selection starts
     * fresh.
     */
    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }

        callback = null;
        activity = null;
        selecting = false;
    }

    @Override
    public void onItemSelected(int id, String name) {
        LogUtils.debug("FolderSelectorHandler", "onClick id:" + id);
        // 2147483646 (Integer.MAX_VALUE - 1) is the id that startFolderSelector gives the
        // new-folder entry.
        if (id == 2147483646) {
            //Create new folder.
            //clear record folder
            if (activity != null) {
                showCreateFolderDialog(activity);
                // With activity cleared, repeating this id does nothing until startFolderSelector
                // supplies an activity again.
                activity = null;
            }
        } else {
            //Move item action.
            folderId = id;
            if (callback != null) {
                callback.onFolderSelected(noteIds, folderId, name);
            } else {
                // Without a callback, the handler performs the move itself, off the UI thread.
                handler.post(moveNotesRunnable);
            }
        }
    }

    /**
     * Builds and shows the new-folder dialog, or returns silently if the activity is finishing or
     * destroyed. The builder uses the activity field, not ctx; onItemSelected passes that same
     * activity and clears the field only after this returns.
     */
    public void showCreateFolderDialog(final Activity ctx) {
        if (ctx.isFinishing() || ctx.isDestroyed()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View selectMoveOut = inflater.inflate(R.layout.alert_dialog_new_folder, null);
        folderNameEdit = (EditText) selectMoveOut
                .findViewById(R.id.folder_name_edit);
        String folderName = generateDefaultFolderName();
        folderNameEdit.setText(folderName);
        folderNameEdit.setSelection(folderName.length());
        // The watcher is attached after the default name is set, so that initial setText does not
        // run it before dialog refers to this dialog.
        folderNameEdit.addTextChangedListener(nameWatcher);
        folderNameEdit.selectAll();
        // setFilters replaces any filters set by the layout; because it is installed after
        // setText, it limits later edits to 56 characters.
        folderNameEdit.setFilters(new InputFilter[]{new MaxLengthFilter(56)});
        folderNameEdit.requestFocus();
        String title = context.getString(R.string.new_folder_name);

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogDismissed(true);
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        };
        // The listener here is null because the real handler is attached after show. It replaces
        // the default one that would dismiss the dialog, so a duplicate name can keep the dialog
        // open.
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.save), null);
        dialogBuilder.setNegativeButton(context.getResources().getString(
                R.string.cancel), clickListener);
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onDialogDismissed(true);
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        dialogBuilder.setTitle(title);
        dialogBuilder.setView(selectMoveOut);
        dialog = dialogBuilder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();

        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String folderName = folderNameEdit.getText().toString().trim();

                // Exact, case-sensitive match against every cached label; on a match a toast is
                // shown and the dialog stays open.
                synchronized (folderItems) {
                    for (BottomSheetListDialog.BottomSheetItem folderInfo : folderItems) {
                        if (folderInfo.getLabel().equals(folderName)) {
                            // If we reach here ,the new folder name had been already exist in db
                            // and we must alert user user and keep the dialog.
                            LogUtils.debug("FolderSelectorHandler",
                                    "---The folder name already exists!---");
                            Toast.makeText(context, context.getString(R.string.folder_exist),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // The all-notes label is also rejected as an existing folder name.
                if (context.getString(R.string.all_notes).equals(folderName)) {
                    LogUtils.debug("FolderSelectorHandler",
                            "---The folder name already exists!---");
                    Toast.makeText(context, context.getString(R.string.folder_exist),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is dismissed first; createFolder then inserts on this UI thread.
                dialog.dismiss();
                createFolder(folderName);
            }
        });
    }

    /**
     * quitSafely lets moves already queued finish before the thread stops. Resetting initialized
     * lets the next startFolderSelector build a new thread and observer.
     */
    public void release() {
        unregisterObserver();
        if (folderThread != null) {
            folderThread.quitSafely();
        }
        initialized = false;
    }

    /**
     * Loads the list synchronously on the calling thread before the observer exists, then starts
     * folderThread. The observer's onChange runs on that thread, so later reloads happen off the
     * caller's thread.
     */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        updateFolderList();
        folderThread = new HandlerThread("folderSelector");
        folderThread.start();
        handler = new Handler(folderThread.getLooper());
        folderObserver = new ContentObserver(new Handler(folderThread.getLooper())) {

            @Override
            public void onChange(boolean selfUpdate, Uri uri) {
                super.onChange(selfUpdate, uri);
                // Only the exact folder-update URI triggers a reload; every notification,
                // descendants included, resets the folder count cache.
                if (uri.compareTo(VivoNotesContract.NOTIFY_FOLDER_UPDATE_URI) == 0) {
                    updateFolderList();
                }
                //reset folder count cache
                NotesUtils.resetFolderCountCache();
            }

        };
        registerObserver();
    }

    /**
     * Inserts the folder and carries on as if it had been picked. Any failure is only logged,
     * including a null result from insert that makes parseId throw; in that case neither the
     * callback nor the move runs.
     */
    public void createFolder(String folderName) {
        try {
            ContentValues values = new ContentValues();
            values.put("folder_name", folderName);
            values.put("create_time", System.currentTimeMillis());
            Uri result = context.getContentResolver().insert(
                    VivoNotesContract.Folder.CONTENT_URI, values);
            LogUtils.debug("FolderSelectorHandler", "insert folder ,the uri is " + result);
            folderId = (int) ContentUris.parseId(result);
            if (callback != null) {
                callback.onFolderSelected(noteIds, folderId, folderName);
            } else {
                handler.post(moveNotesRunnable);
            }
        } catch (Exception e) {
            LogUtils.error("FolderSelectorHandler", "=creatFolder fail=e" + e);
        }
    }

    /**
     * Calls init if needed, then returns without showing anything when there are no notes or no
     * activity. The sheet gets a copy of the folders with the new-folder entry first, and the
     * current folder is left out unless folderID is -1 or the new-folder id. For example, cached
     * folders 3 and 5 with folderID 5 show the new entry and folder 3.
     */
    public void startFolderSelector(Activity activity, long[] noteIds, int folderID,
                                    FolderSelectorCallback callback) {
        try {
            if (!initialized) {
                init();
            }
            if (noteIds == null || noteIds.length == 0 || activity == null) {
                return;
            }
            this.callback = callback;
            selecting = true;
            this.noteIds = noteIds;
            this.activity = activity;
            LogUtils.debug("FolderSelectorHandler", "startFolderSelector folderID: " + folderID);
            final List<BottomSheetListDialog.BottomSheetItem> newFolderItems
                    = new LinkedList<BottomSheetListDialog.BottomSheetItem>(folderItems);
            newFolderItems.add(0, new BottomSheetListDialog.BottomSheetItem(
                    2147483646,
                    NotesApplication.getInstance().getResources().getString(R.string.new_folder_name),
                    getFolderIconRes(-1)));
            //current folder and create folder
            if (folderID != -1 && folderID != 2147483646) {
                newFolderItems.removeIf(new Predicate<BottomSheetListDialog.BottomSheetItem>() {
                    @Override
                    public boolean test(BottomSheetListDialog.BottomSheetItem targetFolder) {
                        return targetFolder.getItemId() == folderID;
                    }
                });
            }
            BottomSheetListDialog bottomSheetListDialog
                    = new BottomSheetListDialog(activity, newFolderItems, this);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                bottomSheetListDialog.show();
            }
        } catch (Exception e) {
            LogUtils.error("FolderSelectorHandler", "<startFolderSelector> Exception e: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Called from init on the caller's thread and from the observer on folderThread. Rows with id
     * 0 are skipped and the cursor is closed in finally. An exception part-way through is logged,
     * and the folders read so far are kept.
     */
    public void updateFolderList() {
        Cursor c = NoteDBHelper.getInstance(context).queryFolderList();
        try {
            synchronized (folderItems) {
                folderItems.clear();
                while (c.moveToNext()) {
                    int id = c.getInt(c.getColumnIndex("_id"));
                    if (id == 0) {
                        continue;
                    }
                    BottomSheetListDialog.BottomSheetItem folderInfo = new BottomSheetListDialog.BottomSheetItem();
                    folderInfo.setItemId(id);
                    folderInfo.setIconRes(getFolderIconRes(c.getInt(c.getColumnIndex("folder_color"))));
                    folderInfo.setLabel(c.getString(c.getColumnIndex("folder_name")));
                    folderItems.add(folderInfo);
                }
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable("FolderSelectorHandler", "updateFolderList", e);
        } finally {
            NotesStaticUtils.closeQuietly(c);
        }
    }

    /**
     * Maps a stored color code to a drawable: -1 is grey (also used for the new-folder entry), 1
     * to 8 are distinct colors, and any other value, including 0, is red.
     */
    private int getFolderIconRes(int folderColor) {
        switch (folderColor) {
            case -1:
                return R.drawable.vivo_folder_grey;
            case 1:
                return R.drawable.vivo_folder_purple;
            case 2:
                return R.drawable.vivo_folder_orange;
            case 3:
                return R.drawable.vivo_folder_yellow;
            case 4:
                return R.drawable.vivo_folder_light_blue;
            case 5:
                return R.drawable.vivo_folder_blue;
            case 6:
                return R.drawable.vivo_folder_golden;
            case 7:
                return R.drawable.vivo_folder_green;
            case 8:
                return R.drawable.vivo_folder_pink;
            default:
                return R.drawable.vivo_folder_red;
        }
    }


    /**
     * When a callback is supplied, the handler reports the choice here and does not update the
     * notes itself.
     */
    public interface FolderSelectorCallback {
        public void onFolderSelected(long[] noteIds, long folderId, String name);

        void onCancel();
    }

    public class MaxLengthFilter implements InputFilter {
        private int maxLength;

        public MaxLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Room left after the edit is maxLength minus the text kept outside the replaced
            // range. With a limit of 56, 50 existing characters and nothing replaced, appendLen is
            // 6; pasting 10 characters shows the toast and keeps the first 6.
            int appendLen = maxLength - (dest.length() - (dend - dstart));
            int textLen = end - start;
            if (appendLen < textLen) {
                Toast.makeText(context, context.getString(R.string.error_name_too_long),
                        Toast.LENGTH_SHORT).show();
            }
            // With no room, the input is blocked entirely; returning null accepts the source
            // unchanged.
            if (appendLen <= 0) {
                return "";
            } else {
                if (appendLen >= textLen) {
                    // Allow entered character
                    return null;
                }
                // Disallow entered character
                return source.subSequence(start, appendLen + start);
            }
        }
    }
}
