/*
 * Turns a list of note cards that carry alarms into a flat row list for a pinned-header ListView,
 * grouping cards into past, today and future sections by calendar day. setData calls buildItems,
 * which rebuilds items (note rows and header rows) and typeList (the order of the sections
 * present), then notifies the list. getView, getItemViewType and the pinned-header methods all
 * read those two lists. Note rows are bound into a NoteListItem, with a background colour from the
 * list display style and a thumbnail that is loaded or generated. Checked state is kept per card
 * id in checkedStates for selection mode, and firstAlarmPosition and headerCount are static, so
 * they reflect the latest buildItems of any instance.
 */
package com.vivo.notes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.listanimation.ListAnimator;
import com.vivo.notes.notescard.AbstractNotesAdapter;
import com.vivo.notes.notescard.NotesCardBean;
import com.vivo.notes.notescard.NotesCardThumbs;
import com.vivo.notes.widget.SearchTextSnippet;
import com.vivo.notes.widget.common.list.PinnedHeaderListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.FileUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;

public class AlarmListAdapter extends AbstractNotesAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * Row index of the first today or future header from the last buildItems, or -1 when there is
     * none; static, so every instance shares it.
     */
    public static int firstAlarmPosition = -1;
    /**
     * Number of today and future headers in the last build; the past header is not counted, so the
     * value is 0, 1 or 2.
     */
    public static int headerCount = 0;
    private ListAnimator listAnimator;
    LayoutInflater inflater;
    private ArrayList<AlarmItem> items = new ArrayList<>();
    private Context context;
    private boolean inEditMode = false;
    public boolean isEditingFlag = false;
    /**
     * Keyed by card id, not by row position; an id with no entry reads as unchecked in isChecked.
     */
    public HashMap<Integer, Boolean> checkedStates = new HashMap<>();
    private String keyword;
    private boolean isFolderMode = false;
    private boolean isAllNotesMode = false;
    private boolean hasFolderColor = false;
    /**
     * Section groups (3, 4, 5) in the order their headers were added; a section's index in this
     * list is what getSectionForPosition returns and what getPinnedHeaderView receives.
     */
    private List<Integer> typeList = new ArrayList<>();

    /**
     * mode 1 selects folder mode, mode 2 all-notes mode, and any other value neither. The
     * application context is kept rather than the caller's. hasFolderColor is true only when more
     * than one folder exists, and it decides whether folder colours are used in getView.
     */
    public AlarmListAdapter(Context context, int menuId, int mode) {
        super(context, menuId);
        this.context = context.getApplicationContext();
        inflater = LayoutInflater.from(this.context);
        switch (mode) {
            case 1:
                isFolderMode = true;
                break;
            case 2:
                isAllNotesMode = true;
                break;
        }
        initLayout();
        hasFolderColor = NotesUtils.getFolderCountCached() > 1;
    }

    /**
     * Sets the row's bottom padding from the row that follows it: the larger first-padding value
     * when the next row is a header (view type 2), the normal value otherwise. For the last row
     * nextPos equals items.size(), so getItemViewType returns -1 and the row gets the normal
     * padding.
     */
    private void applyItemPadding(NoteViewHolder holder, int position) {
        int nextPos = position + 1;
        if (nextPos <= items.size()) {
            int nextViewType = getItemViewType(nextPos);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.notes_pref_item_edge_padding);
            if (2 == nextViewType) {
                int verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.notes_list_item_bottom_padding_first);
                holder.item.getContentView().setPadding(padding, 0, padding, verticalPadding);
            } else {
                int verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.notes_list_item_bottom_padding);
                holder.item.getContentView().setPadding(padding, 0, padding, verticalPadding);
            }
        }
    }

    public void initLayout() {
    }

    public static int getFirstAlarmPosition() {
        return firstAlarmPosition;
    }

    public static int getHeaderCount() {
        return headerCount;
    }

    /**
     * Walks the cards once, compares each alarm day (as an int from NotesStaticUtils.getDateAsInt)
     * with today's, and adds a header before the first card of each group. Example: cards for
     * yesterday, today, today and tomorrow give [header 3, card 0, header 4, card 1, card 2,
     * header 5, card 3], with typeList [3,4,5], headerCount 2 and firstAlarmPosition 2.
     */
    private void buildItems(ArrayList<NotesCardBean> collection) {
        items.clear();
        typeList.clear();
        // Reset first, so a null collection leaves an empty adapter with no sections.
        headerCount = 0;
        firstAlarmPosition = -1;
        if (collection == null) {
            return;
        }

        int today = NotesStaticUtils.getDateAsInt(System.currentTimeMillis());
        // lastGroupType only moves forward (0 none, 1 past, 2 today, 3 future), so a header is
        // added only when the group advances. The input is expected in alarm-time order, because a
        // card from an earlier group than one already seen goes under the current header without
        // getting its own.
        int lastGroupType = 0;
        // position tracks the index of the last row added to items, which lets firstAlarmPosition
        // record a header's row index.
        int position = -1;
        if (collection.size() > 0) {
            for (int i = 0; i < collection.size(); i++) {
                NotesCardBean card = collection.get(i);
                int date = NotesStaticUtils.getDateAsInt(card.getAlarmTime());
                if (date < today) {
                    if (lastGroupType == 0) {
                        items.add(new AlarmItem(2, 3, null, -1));
                        position++;
                        typeList.add(3);
                        lastGroupType = 1;
                    }
                    position++;
                    items.add(new AlarmItem(0, 3, card, i));
                } else if (date == today) {
                    if (lastGroupType < 2) {
                        items.add(new AlarmItem(2, 4, null, -1));
                        headerCount++;
                        position++;
                        firstAlarmPosition = position;
                        typeList.add(4);
                        lastGroupType = 2;
                    }
                    position++;
                    items.add(new AlarmItem(0, 4, card, i));
                } else {
                    if (lastGroupType < 3) {
                        items.add(new AlarmItem(2, 5, null, -1));
                        headerCount++;
                        position++;
                        // Set only when no today header was added, so the value points to the
                        // today header if there is one, else to the future header.
                        if (firstAlarmPosition < 0) {
                            firstAlarmPosition = position;
                        }
                        typeList.add(5);
                        lastGroupType = 3;
                    }
                    position++;
                    items.add(new AlarmItem(0, 5, card, i));
                }
            }
        }
    }

    /**
     * Looks up the row's group in typeList; for example, with typeList [4,5] a future row returns
     * section 1. A group that is not listed falls back to 0.
     */
    @Override
    public int getSectionForPosition(int arg0) {
        int group = items.get(arg0).group;
        int pos = typeList.indexOf(group);
        return pos >= 0 ? pos : 0;
    }

    /**
     * A position past the end is treated as a non-header instead of throwing.
     */
    @Override
    public boolean isSectionHeader(int arg0) {
        if (arg0 >= items.size()) {
            return false;
        }
        return 2 == items.get(arg0).type;
    }

    /**
     * Builds the floating header for a section, where position is an index into typeList rather
     * than a row index. The text and colour for each group match the header rows drawn in getView,
     * and the past and future colours depend on sIsApi33Allowed.
     */
    @Override
    public View getPinnedHeaderView(int position, View convertView, ViewGroup arg2) {
        RelativeLayout relativeLayout;
        if (convertView == null) {
            relativeLayout = (RelativeLayout)inflater.inflate(R.layout.notes_alarmlist_header, null);
        } else {
            relativeLayout = (RelativeLayout)convertView;
        }
        TextView tv = relativeLayout.findViewById(R.id.title);
        int type = typeList.get(position);
        switch (type) {
            case 3:
                tv.setText(context.getString(R.string.alarm_before));
                tv.setTextColor(context.getColor(NotesStaticUtils.sIsApi33Allowed ? R.color.notes_list_heard_bg : R.color.notes_list_heard_fg));
                break;
            case 4:
                tv.setText(context.getString(R.string.alarm_today_condition));
                tv.setTextColor(context.getColor(R.color.notes_list_heard_today_fg));
                break;
            case 5:
                tv.setText(context.getString(R.string.alarm_future));
                tv.setTextColor(context.getColor(NotesStaticUtils.sIsApi33Allowed ? R.color.notes_list_heard_bg : R.color.notes_list_heard_fg));
                break;
        }
        return relativeLayout;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Header rows return -1 and note rows return their card's id.
     */
    @Override
    public long getItemId(int position) {
        int type = items.get(position).type;
        if (type == 0 || type == 1) {
            return items.get(position).card.getId();
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Header rows are type 2, a stamped card with a picture that is not encrypted is type 1, and
     * every other card is type 0. Types 0 and 1 use the same layout in getView, and positions out
     * of range return -1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < 0 || position >= items.size()) {
            return -1;
        }
        NotesCardBean card = items.get(position).card;
        if (2 == items.get(position).type) {
            return 2;
        }
        if (card != null && card.isStamped()) {
            if (card.hasPicture() && !card.isEncrypted()) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Inflates a row or reuses one by view type, binds note rows into the NoteListItem and header
     * rows with their section title, and then lets the list animator register the view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        AlarmItem item = items.get(position);
        NotesCardBean card = item.card;
        View view = convertView;
        NoteViewHolder noteViewHolder = null;
        TitleViewHolder titleViewHolder = null;
        if (view == null) {
            if (type == 0 || type == 1) {
                view = inflater.inflate(R.layout.notes_item_list_alarmlist, parent, false);
                noteViewHolder = new NoteViewHolder();
                noteViewHolder.item = (NoteListItem)view;
                view.setTag(noteViewHolder);
                // The content text colour is set only when the row is inflated; recycled rows keep
                // it.
                SearchTextSnippet content = view.findViewById(com.airbnb.lottie.R.id.content);
                if (NotesStaticUtils.sIsApi33Allowed) {
                    content.setTextColor(getContext().getColor(R.color.notes_list_item_fg_alarm));
                } else {
                    content.setTextColor(getContext().getColor(R.color.notes_list_item_fg_alarm_u));
                }
            } else if (type == 2) {
                view = inflater.inflate(R.layout.notes_alarmlist_header, parent, false);
                titleViewHolder = new TitleViewHolder();
                titleViewHolder.title = (TextView)view.findViewById(R.id.title);
                view.setTag(titleViewHolder);
            }
        } else {
            if (type == 0 || type == 1) {
                noteViewHolder = (NoteViewHolder)view.getTag();
            } else if (type == 2) {
                titleViewHolder = (TitleViewHolder)view.getTag();
            }
        }

        if (type == 0 || type == 1) {
            if (noteViewHolder != null) {
                NoteListItem itemView = noteViewHolder.item;
                // A card without content, as judged by NotesCardThumbs.hasContent, gets the view
                // back with no further binding.
                boolean done = NotesCardThumbs.hasContent(card);
                if (!done) {
                    return view;
                }

                itemView.setSuperBigFontSize(card.getIsSuperBigFontSize());
                itemView.setStampShow(card.isStamped());
                String date = card.getDate();
                // A null date falls back to the current time in milliseconds, as a string.
                if (date == null) {
                    date = String.valueOf(System.currentTimeMillis());
                }
                itemView.setDate(date, false);

                // encrypted keeps the card's value in both branches. The secret-password setting
                // only decides whether the encrypted flag is shown, while the later branch that
                // hides icons and thumbnails still follows the card.
                boolean encrypted = card.isEncrypted();
                if (NotesStaticUtils.sIsSecretPasswordOpen) {
                    encrypted = card.isEncrypted();
                    itemView.setEncryptedFlagVisible(encrypted);
                } else {
                    itemView.setEncryptedFlagVisible(false);
                }
                itemView.setIsTable(card.isTable());
                applyItemPadding(noteViewHolder, position);
                int color = -1;
                // Style 0 uses the fixed background 5, style 1 the card's own colour, and style 2
                // the folder's colour unless in folder mode or only one folder exists. Any other
                // style value leaves the background unchanged.
                int mode = NotesUtils.getListDisplayStyle(context);
                if (mode == 0) {
                    itemView.setBackground(5);
                } else if (mode == 1) {
                    color = card.getColor();
                    itemView.setBackground(color);
                } else if (mode == 2) {
                    if (isFolderMode || !hasFolderColor) {
                        itemView.setBackground(5);
                    } else {
                        int folderId = card.getFolderId();
                        int colorIndex = NotesUtils.getFolderColorFromCache(folderId);
                        color = NotesUtils.getFolderColorByIndex(colorIndex);
                        itemView.setFolderColor(color);
                    }
                }

                itemView.setAlarmTime(card.getAlarmTime());
                itemView.setSketchIconVisible(card.isHiboardSketch());
                // Source path for thumbnail generation: the photo directory plus the second
                // section of the content split on the part marker. For example,
                // "text__END_OF_PART__img.png__END_OF_PART__rest" gives sections[1] "img.png";
                // with no marker the path is the directory alone.
                String path = FileUtils.getInstance(context).getPhotoFilePath(".vivoNotes") + "/";
                if (card.getNotesNewContent() != null) {
                    String[] sections = card.getNotesNewContent().split("__END_OF_PART__", 3);
                    if (sections.length > 1) {
                        path += sections[1];
                    }
                }

                // Only rows in the today group get a highlighted alarm time.
                switch (item.group) {
                    case 4:
                        itemView.setAlarmTimeHeiglight(true);
                        break;
                    case 5:
                        itemView.setAlarmTimeHeiglight(false);
                        break;
                    case 3:
                        itemView.setAlarmTimeHeiglight(false);
                        break;

                    default:
                        break;
                }

                itemView.setIsStamped(card.isStamped());
                // success becomes true only when a thumbnail file exists for an unencrypted card
                // whose content has the part marker. It controls the stamp view's visibility and
                // is passed to bind.
                boolean success = false;
                if (!encrypted) {
                    itemView.setClockVisible(card.isAlarm());
                    itemView.setRecordVisible(card.isRecord());
                    itemView.setCheckTagVisible(card.isCheck());
                    itemView.setImageTag(card.getThumbPath());
                    itemView.setStampImageTag(card.getStampThumbPath());
                    // The file to show is the stamp thumbnail for stamped cards and the plain
                    // thumbnail otherwise.
                    File f;
                    if (card.isStamped()) {
                        f = new File(card.getStampThumbPath());
                    } else {
                        f = new File(card.getThumbPath());
                    }

                    // Only content with the part marker gets a thumbnail; the other kind (plain
                    // for stamped cards, stamp for unstamped ones) is cleared first.
                    if (card.getNotesNewContent().contains("__END_OF_PART__")) {
                        if (card.isStamped()) {
                            itemView.setThumbnail(null, card.getThumbPath(), false);
                        } else {
                            itemView.hideStamp(null, card.getStampThumbPath());
                        }
                        success = f.exists();
                        if (success) {
                            NotesCardThumbs.loadThumbnail(itemView, f);
                        } else {
                            // When the thumbnail file is missing, it is generated from path into
                            // the expected thumbnail location, then checked again and loaded.
                            if (card.isStamped()) {
                                NotesStaticUtils.createThumbPictureForListStampThumb(context, path, card.getStampThumbPath());
                            } else {
                                NotesStaticUtils.createThumbPictureForListThumb(context, path, card.getThumbPath());
                            }
                            File file;
                            if (card.isStamped()) {
                                file = new File(card.getStampThumbPath());
                            } else {
                                file = new File(card.getThumbPath());
                            }
                            success = file.exists();
                            NotesCardThumbs.loadThumbnail(itemView, file);
                        }
                    } else {
                        itemView.setThumbnail(null, card.getThumbPath(), false);
                        itemView.hideStamp(null, card.getStampThumbPath());
                    }
                } else {
                    // Encrypted cards hide every indicator and tag and pass true to setThumbnail.
                    // success stays false, so the stamp view is hidden.
                    itemView.setClockVisible(false);
                    itemView.setRecordVisible(false);
                    itemView.setCheckTagVisible(false);
                    itemView.setImageTag(null);
                    itemView.setStampImageTag(null);
                    itemView.setThumbnail(null, card.getThumbPath(), true);
                    itemView.hideStamp(null, card.getStampThumbPath());
                }
                itemView.setStampViewVisible(card.hasPicture() && success);
                // Without the editing flag the row binds with the thumbnail result; with it,
                // bindCard receives keyword instead.
                if (!isEditingFlag) {
                    itemView.bind(card, success);
                } else {
                    itemView.bindCard(card, keyword);
                }
            }
        } else if (2 == type && titleViewHolder != null) {
            // Header rows show the same text and colours for each group as getPinnedHeaderView.
            switch (item.group) {
                case 4:
                    titleViewHolder.title.setText(context.getString(R.string.alarm_today_condition));
                    titleViewHolder.title.setTextColor(context.getColor(R.color.notes_list_heard_today_fg));
                    break;
                case 5:
                    titleViewHolder.title.setText(context.getString(R.string.alarm_future));
                    titleViewHolder.title.setTextColor(context.getColor(NotesStaticUtils.sIsApi33Allowed ? R.color.notes_list_heard_bg : R.color.notes_list_heard_fg));
                    break;
                case 3:
                    titleViewHolder.title.setText(context.getString(R.string.alarm_before));
                    titleViewHolder.title.setTextColor(context.getColor(NotesStaticUtils.sIsApi33Allowed ? R.color.notes_list_heard_bg : R.color.notes_list_heard_fg));
                    break;
                default:
                    break;
            }

        }
        // Animator errors are logged and ignored, so the row is still returned.
        try {
            if (listAnimator != null) {
                listAnimator.updateControlList(view);
            }
        } catch (Exception e) {
            LogUtils.debug("AlarmListAdapter", "---updateControlList FAILED!---" + e.getMessage());
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Maps a note row to its card's index in the collection passed to setData. Header rows and
     * positions past the end return -1.
     */
    public int getRealPosition(int pos) {
        if (pos >= items.size()) {
            return -1;
        }
        AlarmItem item = items.get(pos);
        LogUtils.debug("AlarmListAdapter", "<getRealPosition> mType=" + item.type + ", mRealPos=" + item.realPosition);
        if (item.type == 0) {
            return item.realPosition;
        }
        return -1;
    }

    @Override
    public int getPositionForSection(int section) {
        return 2;
    }

    public NotesCardBean getCard(int position) {
        return items.get(position).card;
    }

    /**
     * An id with no entry counts as unchecked instead of unboxing null.
     */
    public boolean isChecked(int id) {
        if (checkedStates.get(id) == null) {
            return false;
        }
        return checkedStates.get(id);
    }

    /**
     * Counts only true entries; ids set to false stay in the map but are not counted.
     */
    public int getCheckedCount() {
        int n = 0;
        if (checkedStates != null) {
            for (int id : checkedStates.keySet()) {
                if (checkedStates.get(id)) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Rebuilds rows and sections, notifies the list, and then refreshes the folder-count check
     * used for folder colours.
     */
    public void setData(ArrayList<NotesCardBean> collection) {
        buildItems(collection);
        notifyDataSetChanged();
        hasFolderColor = NotesUtils.getFolderCountCached() > 1;
    }

    /**
     * true marks every card in the list as checked. false sets every id already in the map to
     * false and keeps the keys. Changing the values of existing keys inside the loop does not
     * change the map's structure, so the iteration carries on.
     */
    public void selectAll(boolean all) {
        if (all) {
            if (items == null || items.size() == 0) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                NotesCardBean card = items.get(i).card;
                if (card != null) {
                    setChecked(card.getId(), all);
                }
            }
        } else {
            for (int id : checkedStates.keySet()) {
                setChecked(id, all);
            }
        }
    }

    public void setListAnimator(ListAnimator listAnimator) {
        this.listAnimator = listAnimator;
    }

    public void setEditMode(boolean status) {
        inEditMode = status;
    }

    public void setChecked(int id, boolean isChecked) {
        checkedStates.put(id, isChecked);
    }

    public static class TitleViewHolder {
        public TextView title;
    }

    public static class NoteViewHolder {
        public NoteListItem item;
    }

    /**
     * type: 0 for a note row, 2 for a header row.
     * group: 3 for past alarms, 4 for today, 5 for future alarms.
     */
    private static class AlarmItem {
        final NotesCardBean card;
        final int type;
        final int group;
        /**
         * Index of the card in the collection given to buildItems; -1 for header rows.
         */
        final int realPosition;

        AlarmItem(int type, int group, NotesCardBean card, int realPosition) {
            this.type = type;
            this.group = group;
            this.card = card;
            this.realPosition = realPosition;
        }
    }
}
