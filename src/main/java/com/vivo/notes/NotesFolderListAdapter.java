/*
 * Lists note folders from a cursor returned by NoteDBHelper.queryFolderList and never shows the
 * cursor's first row. getView moves to row position+1 and binds the name, note count, clickability
 * and colour icon. A folder with no stored colour gets one derived from its id, written back on a
 * background thread. Selection is kept per folder id in a static map that every instance shares.
 * Its counting methods query the folder table again, while hasNoNotesInSelection reads the
 * adapter's own cursor. The adapter owns its cursor: refresh replaces it and closeCursor releases
 * it.
 */
package com.vivo.notes;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.R;
import com.vivo.listanimation.ListAnimator;
import com.vivo.notes.db.NoteDBHelper;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.widget.SearchTextSnippet;

import java.util.HashMap;

import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.ThreadPoolUtils;

public class NotesFolderListAdapter extends BaseStringAdapter {

    /**
     * Static, so selections outlive an adapter and are shared by every instance; entries are only
     * ever put, never removed.
     */
    private static HashMap<String, Boolean> selectedFolders = new HashMap<>();
    private Context context;
    LayoutInflater inflater;
    private Cursor cursor;
    private ListAnimator animationHelper;
    /**
     * Checked only when showFolderCount is false, to make the current folder's row unclickable.
     */
    private long currentFolderId = -1L;
    private int folderCount = 0;
    private boolean selectionMode = false;
    private boolean showFolderCount = true;

    public NotesFolderListAdapter(Context context, int resource) {
        super(context, resource);

        this.context = context;
        inflater = LayoutInflater.from(context);

        if (cursor != null) {
            cursor.close();
        }
        // This cursor belongs to the adapter; refresh and closeCursor are the only places it is
        // closed.
        cursor = NoteDBHelper.getInstance(context).queryFolderList();
        animationHelper = new ListAnimator(context);
    }

    /**
     * Colours 1 to 8 each pick a drawable; any other value leaves the icon as it was.
     */
    private void setFolderColor(NoteFolderListItem item, int folderColor) {
        switch (folderColor) {
            case 1:
                item.setFolderColorIconView(2131231939);
                break;
            case 2:
                item.setFolderColorIconView(2131231934);
                break;
            case 3:
                item.setFolderColorIconView(2131231946);
                break;
            case 4:
                item.setFolderColorIconView(2131231931);
                break;
            case 5:
                item.setFolderColorIconView(2131231916);
                break;
            case 6:
                item.setFolderColorIconView(2131231917);
                break;
            case 7:
                item.setFolderColorIconView(2131231919);
                break;
            case 8:
                item.setFolderColorIconView(2131231936);
                break;
            default:
                break;
        }
    }

    /**
     * The content resolver update runs on the thread pool; getView does not wait and draws the
     * computed colour at once.
     */
    private void updateFolderColor(final long folderId, final int folderColor) {
        LogUtils.debug("NotesFolderListAdapter"
                , "<updateFolderColor> folderId: " + folderId + ", folderColor: " + folderColor);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("folder_color", folderColor);
                Uri uri = Uri.parse(VivoNotesContract.Folder.CONTENT_URI + "/" + folderId);
                context.getContentResolver().update(uri, values, null, null);
            }
        });
    }

    /**
     * Closes the cursor but keeps the reference; refresh is what installs a new one.
     */
    public void closeCursor() {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Uses the raw cursor row, not the adapter position that getView shifts by one: position 0
     * reads the hidden first row. Out-of-range positions or a null cursor give 0.
     */
    public int getFolderNoteCount(int position) {
        if (position < 0 || cursor == null || position >= cursor.getCount()) {
            return 0;
        }
        if (cursor != null && cursor.moveToPosition(position)) {
            return cursor.getInt(cursor.getColumnIndex("num"));
        }
        return 0;
    }

    /**
     * A folder id with no entry counts as not selected.
     */
    public boolean isSelected(String folderId) {
        if (selectedFolders.get(folderId) == null) {
            return false;
        }
        return selectedFolders.get(folderId);
    }

    /**
     * Counts over a new folder-table query rather than the adapter cursor. Errors are logged and
     * the count reached so far is returned; the finally block closes the query.
     */
    public int getSelectedCount() {
        Cursor cursor = null;
        int selectedCount = 0;
        try {
            cursor = context.getContentResolver().query(VivoNotesContract.Folder.CONTENT_URI,
                    null, null, null, "create_time DESC");

            if (cursor != null && cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    if (isSelected(
                            cursor.getString(cursor.getColumnIndex("_id")))) {
                        selectedCount++;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error("NotesFolderListAdapter"
                    , "<getSelectItemCount> e," + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return selectedCount;
    }

    /**
     * Walks the adapter cursor from its first row and returns false at the first selected folder
     * holding notes. A null or empty cursor gives true. The cursor position moves, but getView
     * sets it again before reading.
     */
    public boolean hasNoNotesInSelection() {
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                if (isSelected(
                        cursor.getString(cursor.getColumnIndex("_id")))) {
                    if (cursor.getInt(cursor.getColumnIndex("num")) > 0) {
                        return false;
                    }
                }
                cursor.moveToNext();
            }
        }
        return true;
    }

    @Override
    public int getCount() {
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        // One item fewer than the cursor rows because the first row is hidden; 5 rows show 4
        // items, and 0 or 1 row shows none.
        return (count > 1) ? count - 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public String getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Holder pattern: the inflated root is the NoteFolderListItem and is stored as the view
        // tag for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(2131493067,
                    parent, false);
            holder = new ViewHolder();
            holder.itemView = (NoteFolderListItem) convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageView imageView = (ImageView) convertView
                .findViewById(2131296428);
        SearchTextSnippet snippet = (SearchTextSnippet) convertView
                .findViewById(R.id.content);
        if (NotesStaticUtils.sIsApi33Allowed) {
            snippet.setTextColor(getContext().getColor(2131099780));
        } else {
            snippet.setTextColor(getContext().getColor(2131099782));
        }

        NoteFolderListItem item = holder.itemView;

        item.updateContentWidth();

        try {

            Resources res = context.getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();

            // Example: with sFontScale 1, a 48px dimension and scaledDensity 3, the width is 16,
            // and setTextSize(float) reads it in sp.
            float width = NotesStaticUtils.sFontScale
                    * context.getResources().getDimension(2131165998)
                    / metrics.scaledDensity;
            snippet.setTextSize(width);

        } catch (Exception e) {
            LogUtils.errorWithThrowable("NotesFolderListAdapter"
                    , "---getView Exception !---", e);
        }

        if (cursor != null) {
            // The +1 skips the hidden first row; the return value is not checked.
            cursor.moveToPosition(position + 1);
            String folderName = cursor
                    .getString(cursor.getColumnIndex("folder_name"));
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            // Folder id 0 always shows a fixed string resource instead of its stored name.
            if (id == 0L) {
                folderName = context
                        .getString(2131755943);

            }

            // A folder with a null name is deleted through the content resolver on this thread,
            // and the view is returned without binding the rest.
            if (folderName == null) {
                Uri uri = Uri.parse(VivoNotesContract.Folder.CONTENT_URI + "/" + id);
                LogUtils.debug("NotesFolderListAdapter"
                        , "it is error message,the uri is " + uri);
                context.getContentResolver().delete(uri, null, null);
                return convertView;
            }

            StringBuilder builder = new StringBuilder();
            builder.append(folderName);

            LogUtils.debug("NotesFolderListAdapter"
                    , "<getView> item.setContent: builder: " + builder);
            item.setSnippetText(builder, null);

            // In selection mode the id-0 folder cannot be clicked.
            if (selectionMode && (id == 0L)) {
                item.setItemClickable(false);
            } else {
                item.setItemClickable(true);
            }

            // When counts are hidden, this decision replaces the selection-mode one above, so only
            // the current folder ends up unclickable.
            if (!showFolderCount) {
                item.hideLeftIcon();

                if (id == currentFolderId) {
                    item.setItemClickable(false);
                } else {
                    item.setItemClickable(true);
                }
            } else {

                int num = cursor.getInt(cursor
                        .getColumnIndex("num"));
                LogUtils.verboseIfEnabled("NotesFolderListAdapter"
                        , "notesfolder folderID: " + id + ", count: " + num);
                item.setDateText(NotesStaticUtils.formatNumber(num), false);
            }

            int folderColorId = cursor.getInt(cursor
                    .getColumnIndex("folder_color"));
            // A colour of -1 becomes id % 8 + 1, in the range 1 to 8; for example id 13 gives 6,
            // and id 0 gives 0. The value is saved in the background and used for this bind.
            if (folderColorId == -1) {
                int id2 = (id == 0L) ? 0 : ((int) id) % 8 + 1;
                updateFolderColor(id, id2);
                folderColorId = id2;
            }

            // The id-0 folder always has its own icon, whatever its colour value.
            if (id == 0L) {
                item.setFolderColorIconView(2131231942);
            } else {
                setFolderColor(item, folderColorId);
            }

            // The row is registered with the list animator only when the context's class simple
            // name is "Notes", and never for id 0.
            if (context.getClass().getSimpleName().equals("Notes")) {
                try {
                    if (id != 0L) {
                        this.animationHelper.updateControlList(convertView);
                    }
                } catch (Exception e) {
                    LogUtils.error("NotesFolderListAdapter"
                            , "---updateControlList FAILED!---" + e);
                }
            }

        }
        return convertView;
    }

    /**
     * Swaps in a new folder cursor and redraws; the old cursor is closed first.
     */
    public void refresh() {
        if (cursor != null) {
            cursor.close();
        }
        cursor = NoteDBHelper.getInstance(context).queryFolderList();

        notifyDataSetChanged();
    }

    /**
     * Marks every row of a fresh query except its first, then closes that query; a null cursor
     * does nothing.
     */
    public void selectAll(boolean isSelected) {
        Cursor cursor = context.getContentResolver().query(VivoNotesContract.Folder.CONTENT_URI,
                null, null, null, "create_time DESC");
        if (cursor == null) {
            return;
        }
        for (int i = 1; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String folderId = cursor.getString(cursor.getColumnIndex("_id"));
            setSelected(folderId, isSelected);
        }
        cursor.close();
    }

    public void setAnimationHelper(ListAnimator animationHelper) {
        this.animationHelper = animationHelper;
    }

    /**
     * Takes effect on the next getView; no setter here calls notifyDataSetChanged.
     */
    public void setShowFolderCount(boolean showFolderCount) {
        this.showFolderCount = showFolderCount;
    }

    public void setCurrentFolderId(long currentFolderId) {
        this.currentFolderId = currentFolderId;
    }

    /**
     * Writes to the static map, so every adapter instance sees the change.
     */
    public void setSelected(String folderId, boolean isSelected) {
        selectedFolders.put(folderId, isSelected);
    }

    public void setSelectionMode(boolean mSelectedMode) {
        this.selectionMode = mSelectedMode;
    }

    public static class ViewHolder {
        public NoteFolderListItem itemView;
    }

}
