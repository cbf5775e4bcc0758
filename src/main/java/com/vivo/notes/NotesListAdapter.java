/*
 * Adapts a list of note cards for a drag-sortable list view. updateData wraps each bean in a
 * CardItem and refreshes the list, and getView inflates or reuses a row and fills its NoteListItem
 * from the bean's flags, thumbnails and colour setting. getView also shows the pinned-section
 * header after the last pinned card. Selection lives in selectedMap, whose keys selectAll and
 * getSelectedNotes treat as note ids cast to int, and it feeds the count, id and note queries.
 * removeWithAnimation needs setListView and setRemoveListener first: it fades the row, slides the
 * rows below it up, then has the listener remove the entry and resets the views.
 */
package com.vivo.notes;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ListView;

import com.vivo.listanimation.ListAnimator;
import com.vivo.notes.notescard.AbstractNotesAdapter;
import com.vivo.notes.notescard.NotesCardBean;
import com.vivo.notes.notescard.NotesCardThumbs;
import com.vivo.notes.widget.common.list.DragSortListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.util.FileUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;

public class NotesListAdapter extends AbstractNotesAdapter {
    /**
     * Optional; when set, getView registers every bound row through updateControlList, and any
     * exception from that is logged and swallowed.
     */
    private ListAnimator animationHelper;
    private Context appContext;
    LayoutInflater inflater;
    /**
     * Rows in display order; adapter positions index straight into this list.
     */
    private ArrayList<CardItem> items;
    private OnItemRemoveListener removeListener;
    private boolean selectMode;
    private String searchKeyword;
    private DragSortListView listView;
    /**
     * Selection flags per key; a key set to false stays in the map, so readers must check the
     * value and not just the key.
     */
    public HashMap<Integer, Boolean> selectedMap;
    /**
     * List header that fades out with the first pinned card when that card is removed; may be
     * null, and both removeWithAnimation and its end handler check for that.
     */
    public View headerView;
    public boolean searchMode;
    /**
     * Only the second constructor sets this; when true, the folder-colour list style falls back to
     * the default background.
     */
    private boolean folderView;
    /**
     * True only when the cached folder count is above 1; recomputed on construction and in
     * updateData.
     */
    private boolean folderColorEnabled;

    /**
     * Row views cached in the row's tag, so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {
        public NoteListItem itemView;
        public View headerView;
        public View dateView;
        public View footerView;


    }

    /**
     * Pairs a bean with a position; setItems stores 0 for every entry.
     */
    private static class CardItem {
        final int position;
        final NotesCardBean bean;

        CardItem(int position, NotesCardBean bean) {
            this.position = position;
            this.bean = bean;
        }
    }

    /**
     * Called with the adapter position when the removal animation ends; it is expected to drop
     * that entry from the data.
     */
    public interface OnItemRemoveListener {
        void remove(int i);
    }

    /**
     * Plain list adapter: no search and no folder view.
     */
    public NotesListAdapter(Context context, int mode) {
        super(context, mode);
        this.selectedMap = new HashMap<>();
        this.items = new ArrayList<>();
        this.selectMode = false;
        this.searchMode = false;
        this.folderView = false;
        this.folderColorEnabled = false;
        this.headerView = null;
        this.appContext = context.getApplicationContext();
        this.inflater = LayoutInflater.from(this.appContext);
        initialize();
        // Read after initialize so the folder-colour flag reflects the cache at construction time.
        this.folderColorEnabled = NotesUtils.getFolderCountCached() > 1;
    }

    /**
     * Folder-view variant; viewFolder turns off folder colours in getView.
     */
    public NotesListAdapter(Context context, int mode, boolean viewFolder) {
        super(context, mode);
        this.selectedMap = new HashMap<>();
        this.items = new ArrayList<>();
        this.selectMode = false;
        this.searchMode = false;
        this.folderView = false;
        this.folderColorEnabled = false;
        this.headerView = null;
        this.appContext = context.getApplicationContext();
        this.inflater = LayoutInflater.from(this.appContext);
        this.folderView = viewFolder;
        initialize();
        this.folderColorEnabled = NotesUtils.getFolderCountCached() > 1;
    }

    /**
     * Search variant; with searchMode true, getView binds rows through bindCard together with
     * searchKeyword.
     */
    public NotesListAdapter(Context context, int mode, boolean searchMode, String searchKeyword) {
        super(context, mode);
        this.selectedMap = new HashMap<>();
        this.items = new ArrayList<>();
        this.selectMode = false;
        this.searchMode = false;
        this.folderView = false;
        this.folderColorEnabled = false;
        this.headerView = null;
        this.appContext = context.getApplicationContext();
        this.inflater = LayoutInflater.from(this.appContext);
        this.searchMode = searchMode;
        this.searchKeyword = searchKeyword;
        initialize();
        this.folderColorEnabled = NotesUtils.getFolderCountCached() > 1;
    }

    public void initialize() {
    }

    /**
     * Replaces the rows wholesale; null or empty input leaves the list empty. It does not notify
     * the view, so updateData follows it with notifyDataSetChanged.
     */
    private void setItems(ArrayList<NotesCardBean> newItems) {
        this.items.clear();
        if (newItems != null) {
            if (newItems.size() > 0) {
                for (int i = 0; i < newItems.size(); i++) {
                    this.items.add(new CardItem(0, newItems.get(i)));
                }
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the rows.
     */
    public NotesCardBean getNote(int position) {
        return this.items.get(position).bean;
    }

    public int getCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * The bean id is the row id, which hasStableIds promises stays with the same note.
     */
    public long getItemId(int position) {
        return this.items.get(position).bean.getId();
    }

    /**
     * Rows are recycled, so every section view is hidden and the background cleared before the
     * header is re-decided. Date and header show only on the last pinned card, meaning a pinned
     * card followed by an unpinned one or by nothing. For example, pinned, pinned, unpinned shows
     * them on position 1 only. The footer is never made visible here.
     */
    private void updateSectionHeaders(ViewHolder viewHolder, int position) {
        if (viewHolder.headerView.getVisibility() == View.VISIBLE) {
            viewHolder.headerView.setVisibility(View.GONE);
        }
        if (viewHolder.dateView.getVisibility() == View.VISIBLE) {
            viewHolder.dateView.setVisibility(View.GONE);
        }

        if (viewHolder.footerView.getVisibility() == View.VISIBLE) {
            viewHolder.footerView.setVisibility(View.GONE);
        }
        ((View) viewHolder.itemView).setBackgroundColor(Color.TRANSPARENT);

        final boolean stickTop = items.get(position).bean.isStickTop();
        final int nextIndex = position + 1;
        final int lastIndex = position - 1;

        if (stickTop) {
            if (nextIndex < items.size()) {
                if (!items.get(nextIndex).bean.isStickTop()) {
                    viewHolder.dateView.setVisibility(View.VISIBLE);
                    viewHolder.headerView.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.dateView.setVisibility(View.VISIBLE);
                viewHolder.headerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (lastIndex >= 0) {
                items.get(lastIndex).bean.isStickTop();
            }
        }
    }

    /**
     * Builds or reuses a row, then binds every indicator, background and thumbnail from the bean
     * at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewBase;
        ViewHolder viewHolder;
        NoteListItem noteListItem;
        String path;
        boolean isTempPicture = false;
        NotesCardBean notesCardBean = this.items.get(position).bean;
        // Fresh inflation: looks up the section views once and caches them in a ViewHolder stored
        // as the view's tag.
        if (convertView == null) {
            viewBase = inflater.inflate(R.layout.notes_list_row_item_content, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemView = (NoteListItem) viewBase;
            viewHolder.headerView = viewBase.findViewById(R.id.section_header);
            viewHolder.dateView = viewBase.findViewById(R.id.section_date);
            viewHolder.footerView = viewBase.findViewById(R.id.section_footer);
            viewBase.setTag(viewHolder);
            ((NoteListItem) viewBase).applyThemeColors();
        } else {
            viewBase = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        noteListItem = viewHolder.itemView;
        // A bean without content returns the row with nothing bound.
        if (!NotesCardThumbs.hasContent(notesCardBean)) {
            return viewBase;

        }
        noteListItem.setSuperBigFontSize(notesCardBean.getIsSuperBigFontSize());
        noteListItem.setStampShow(notesCardBean.isShowStampIcon());
        String date = notesCardBean.getDate();
        // A missing date is replaced by the current time in milliseconds, as a string.
        noteListItem.setDate(date == null ? String.valueOf(System.currentTimeMillis()) : date, false);
        boolean is_encry = notesCardBean.isEncrypted();
        // The lock icon shows only when the secret-password feature is on, but is_encry still
        // hides the content below even when the icon is hidden.
        if (NotesStaticUtils.sIsSecretPasswordOpen) {
            is_encry = notesCardBean.isEncrypted();
            noteListItem.setEncryptedFlagVisible(is_encry);
        } else {
            noteListItem.setEncryptedFlagVisible(false);
        }
        noteListItem.setIsTable(notesCardBean.isTable());
        updateSectionHeaders(viewHolder, position);
        noteListItem.setStickTop(notesCardBean.isStickTop());
        // Style 0 uses the default background 5 and style 1 the note's own colour. Style 2 uses
        // the folder colour outside folder view when more than one folder exists, else background
        // 5. Any other value leaves the transparent background set in updateSectionHeaders.
        int listStyle = NotesUtils.getListDisplayStyle(appContext);
        if (listStyle == 0) {
            noteListItem.setBackground(5);
        } else if (listStyle == 1) {
            noteListItem.setBackground(notesCardBean.getColor());
        } else if (listStyle == 2) {
            if (!this.folderView && this.folderColorEnabled) {
                noteListItem.setFolderColor(NotesUtils.getFolderColorByIndex(NotesUtils.getFolderColorFromCache(notesCardBean.getFolderId())));
            } else {
                noteListItem.setBackground(5);
            }
        }
        noteListItem.setIsStamped(notesCardBean.isStamped());
        path = notesCardBean.getPath();
        // If the photo is missing at the private path but exists at the external path, it is
        // copied over synchronously during binding.
        if (!FileUtils.isPrivatePhotoExists(path) && FileUtils.isPrivatePhotoExists(FileUtils.getExternalFilePath(path))) {
            File oldPicFile = new File(FileUtils.getExternalFilePath(path));
            File newPicFile = new File(path);
            FileUtils.copyFileLegacy(oldPicFile, newPicFile);
        }
        noteListItem.setSketchIconVisible(notesCardBean.isHiboardSketch());
        if (!is_encry) {
            noteListItem.setClockVisible(notesCardBean.isAlarm());
            noteListItem.setRecordVisible(notesCardBean.isRecord());
            noteListItem.setCheckTagVisible(notesCardBean.isCheck());
            noteListItem.setImageTag(notesCardBean.getThumbPath());
            noteListItem.setStampImageTag(notesCardBean.getStampThumbPath());
            // A stamped note reads its stamp thumbnail and any other note its plain thumbnail.
            File file = notesCardBean.isStamped() ? new File(notesCardBean.getStampThumbPath()) : new File(notesCardBean.getThumbPath());
            String newContent = notesCardBean.getNotesNewContent();
            // Only content containing this marker gets a thumbnail loaded; otherwise both the
            // thumbnail and the stamp are cleared.
            if (newContent.contains("__END_OF_PART__")) {
                if (notesCardBean.isStamped()) {
                    noteListItem.setThumbnail(null, notesCardBean.getThumbPath(), false);
                } else {
                    noteListItem.hideStamp(null, notesCardBean.getStampThumbPath());
                }
                isTempPicture = file.exists();
                // When the thumbnail file is missing it is generated first and then loaded;
                // isTempPicture records whether the file exists afterwards and is passed to bind.
                if (isTempPicture) {
                    NotesCardThumbs.loadThumbnail(noteListItem, file);
                } else {
                    if (notesCardBean.isStamped()) {
                        NotesStaticUtils.createThumbPictureForListStampThumb(appContext, path, notesCardBean.getStampThumbPath());
                    } else {
                        NotesStaticUtils.createThumbPictureForListThumb(appContext, path, notesCardBean.getThumbPath());
                    }
                    if (notesCardBean.isStamped()) {
                        file = new File(notesCardBean.getStampThumbPath());
                    } else {
                        file = new File(notesCardBean.getThumbPath());
                    }
                    isTempPicture = file.exists();
                    NotesCardThumbs.loadThumbnail(noteListItem, file);
                }
            } else {
                noteListItem.setThumbnail(null, notesCardBean.getThumbPath(), false);
                noteListItem.hideStamp(null, notesCardBean.getStampThumbPath());
            }
        } else {
            // Encrypted notes hide every indicator and clear both image tags, and the thumbnail
            // call gets true for the encrypted case.
            noteListItem.setClockVisible(false);
            noteListItem.setRecordVisible(false);
            noteListItem.setCheckTagVisible(false);
            noteListItem.setImageTag(null);
            noteListItem.setStampImageTag(null);
            noteListItem.setThumbnail(null, notesCardBean.getThumbPath(), true);
            noteListItem.hideStamp(null, notesCardBean.getStampThumbPath());
        }
        // Cleared on every bind so a recycled row never keeps a stamp view from an earlier note.
        noteListItem.setStampViewVisible(false);
        if (this.searchMode) {
            noteListItem.bindCard(notesCardBean, this.searchKeyword);
        } else {
            noteListItem.bind(notesCardBean, isTempPicture);
        }
        // Animation registration failures are logged so they cannot break row binding.
        try {
            if (this.animationHelper != null) {
                LogUtils.debug("NotesListAdapter", "<updateControlList>");
                this.animationHelper.updateControlList(viewBase);
            }
        } catch (Exception e) {
            LogUtils.error("NotesListAdapter", "---updateControlList FAILED!---" + e);
        }
        return viewBase;
    }

    /**
     * Two view types keep the recycling of stamped-picture rows apart from other rows, even though
     * both inflate the same layout.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        NotesCardBean bean = items.get(position).bean;
        // Type 1 needs all three: stamped, with a picture and not encrypted; anything else is type
        // 0.
        return (bean.isStamped() && bean.hasPicture() && !bean.isEncrypted()) ? 1 : 0;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * A key that was never set counts as not selected.
     */
    public boolean isSelected(int position) {
        if (this.selectedMap.get(position) == null) {
            return false;
        }
        return this.selectedMap.get(position).booleanValue();
    }

    /**
     * Counts the true values; keys cleared to false remain in the map but are not counted.
     */
    public int getSelectedCount() {
        int count = 0;
        Iterator<Integer> item;
        if (this.selectedMap != null) {
            Set<Integer> key = this.selectedMap.keySet();
            for (item = key.iterator(); item.hasNext(); ) {
                int id = item.next().intValue();
                if (this.selectedMap.get(id).booleanValue()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the keys whose value is true, as Long, in HashMap iteration order rather than list
     * order.
     */
    public ArrayList<Long> getSelectedIds() {
        ArrayList<Long> selectedIds = new ArrayList();
        Set<Integer> keyValue = this.selectedMap.keySet();
        for (Integer key : keyValue) {
            int id = key.intValue();
            if (this.selectedMap.get(id).booleanValue()) {
                selectedIds.add(Long.valueOf(id));
            }
        }
        return selectedIds;
    }

    /**
     * For each true key, scans the rows for a bean with that id and takes the first match. Keys
     * with no matching row are skipped, and the cost grows with selected keys times rows.
     */
    public ArrayList<NotesCardBean> getSelectedNotes() {
        ArrayList<NotesCardBean> noteList = new ArrayList();
        Set<Integer> selectedItems = this.selectedMap.keySet();
        for (Integer key : selectedItems) {
            int position = key.intValue();
            if (this.selectedMap.get(position).booleanValue()) {
                Iterator it = this.items.iterator();
                while (it.hasNext()) {
                    CardItem event = (CardItem) it.next();
                    if (event != null && event.bean != null && event.bean.getId() == position) {
                        noteList.add(event.bean);
                        break;
                    }
                }
            }
        }
        return noteList;
    }

    public boolean isNotEmpty() {
        if (this.items == null) {
            return false;
        }
        return this.items.size() != 0;
    }

    /**
     * Replaces the rows and requests a redraw, then refreshes the folder-colour flag that getView
     * reads.
     */
    public void updateData(ArrayList<NotesCardBean> cardlist) {
        setItems(cardlist);
        notifyDataSetChanged();
        this.folderColorEnabled = NotesUtils.getFolderCountCached() > 1;
    }

    /**
     * Animates removal of the row at this adapter position and hands the actual removal to
     * removeListener when the animation ends. Does nothing without a list view; the row must be on
     * screen, because its child view is looked up directly.
     */
    public void removeWithAnimation(final int position) {
        LogUtils.debug("NotesListAdapter", "call removeCityWithAnimation");
        if (this.listView != null) {
            ViewHolder viewHolder;
            // The child index is header count plus position minus the first visible position; for
            // example, 1 header, position 3 and first visible 2 give child 2.
            int headerCount = this.listView.getHeaderViewsCount();
            int headerPosition = headerCount + position;
            int startPos = this.listView.getFirstVisiblePosition();
            View itemView = this.listView.getChildAt(position + headerCount - startPos);

            viewHolder = (ViewHolder) this.listView.getChildAt(headerCount + position - startPos).getTag();
            List<Animator> animators = new ArrayList<>();

            // The fade takes 250 ms and the slide 350 ms, so the end handler runs after the longer
            // one.
            final long duration = 250L;
            final long translationDuration = 350L;
            ObjectAnimator headerAlphaAnimator = null;
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(itemView, "alpha", 1.0F, 0.0F);
            alphaAnimator.setInterpolator(new PathInterpolator(0.2F, 0.15F, 0.0F, 1.0F));
            alphaAnimator.setDuration(duration);
            animators.add(alphaAnimator);

            // On the last pinned card the row also holds the date and footer, so their heights are
            // subtracted to slide by the card alone. For example, 300 minus a 40 date and a 0
            // footer gives 260.
            int height = itemView.getHeight();
            if (viewHolder.dateView.getVisibility() == View.VISIBLE) {
                height = (height - viewHolder.dateView.getHeight()) - viewHolder.footerView.getHeight();
            }

            final boolean isStickItem = items.get(position).bean.isStickTop();
            final int lastIndex = position - 1;

            // The first pinned item is followed by an unpinned one: its section header disappears too
            if (isStickItem && lastIndex < 0) {
                final int nextIndex = position + 1;
                if (nextIndex < items.size() && !items.get(nextIndex).bean.isStickTop()) {
                    // The date height is added back along with the list header's height, so the
                    // rows below also close the gap left by the header, which fades together with
                    // the card.
                    height += viewHolder.dateView.getHeight();
                    if (headerView != null) {
                        height += headerView.getHeight();
                        headerAlphaAnimator = ObjectAnimator.ofFloat(headerView, "alpha", new float[]{1.0F, 0.0F});
                        headerAlphaAnimator.setInterpolator(new PathInterpolator(0.2F, 0.15F, 0.0F, 1.0F));
                        headerAlphaAnimator.setDuration(duration);
                        animators.add(headerAlphaAnimator);
                    }
                }
            }

            final int dividerHeight = this.listView.getDividerHeight();
            final int count = this.listView.getChildCount();
            // Every visible child below the removed row moves up by the divider plus the computed
            // height.
            for (int i = ((headerPosition + 1) - startPos); i < count; i++) {
                ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(listView.getChildAt(i), "translationY", new float[]{0.0F, (-dividerHeight) - height});
                translationYAnimator.setInterpolator(new PathInterpolator(0.2F, 0.15F, 0.0F, 1.0F));
                translationYAnimator.setDuration(translationDuration);
                animators.add(translationYAnimator);
            }

            AnimatorSet set = new AnimatorSet();
            set.addListener(
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            // Runs on a normal end and also after a cancel, since the empty cancel
                            // handler is followed by this one. Alpha and translation are reset on
                            // every child afterwards because those views are recycled for other
                            // rows.
                            removeListener.remove(position);
                            int count = listView.getChildCount();
                            for(int i = 0;i < count;i++){
                                View view = listView.getChildAt(i);
                                view.setAlpha(1f);
                                view.setTranslationY(0f);
                            }
                            if (headerView != null) {
                                headerView.setAlpha(1f);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator arg0) {

                        }
                    });
            set.playTogether(animators);
            set.start();
        }
    }

    /**
     * With true, marks every row's bean id as selected and does nothing on an empty list. With
     * false, sets every existing key to false instead of removing it.
     */
    public void selectAll(boolean flag) {
        if (flag) {
            if (this.items == null || this.items.size() == 0) {
                return;
            }
            for (int i = 0; i < this.items.size(); i++) {
                NotesCardBean item = (this.items.get(i)).bean;
                if (item != null) {
                    setSelected((int) item.getId(), true);
                }
            }
            return;
        }
        Set<Integer> key = this.selectedMap.keySet();
        for (Integer position : key) {
            setSelected(position.intValue(), flag);
        }
    }

    public void setAnimationHelper(ListAnimator animationHelper) {
        this.animationHelper = animationHelper;
    }

    public void setSelectMode(boolean mode) {
        this.selectMode = mode;
    }

    /**
     * Overwrites any earlier flag for the key; the key is stored exactly as passed.
     */
    public void setSelected(int position, boolean selected) {
        this.selectedMap.put(position, selected);
    }

    public void setListView(DragSortListView listView) {
        this.listView = listView;
    }

    /**
     * Must be set before a removal animation ends, since the end handler calls it without a null
     * check.
     */
    public void setRemoveListener(OnItemRemoveListener T) {
        this.removeListener = T;
    }

    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
    }
}
