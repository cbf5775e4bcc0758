/*
 * Builds a bottom sheet whose content is a vertical list of icon-and-label rows taken from the
 * items passed to the constructor. The constructor copies the items, inflates the layout and wires
 * the list adapter before the dialog is shown. onCreate then pins the window to the bottom, and
 * onStart attaches the sheet callback and sets skipCollapsed on the behavior. A row tap calls
 * onItemSelected with the row's id and visible label and then dismisses; cancel additionally calls
 * onCancel.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;

import java.util.ArrayList;
import java.util.List;

import app.util.LogUtils;
import app.util.NotesStaticUtils;

/**
 * Bottom sheet listing items. A tap reports the item id and label and dismisses; a cancel reports
 * onCancel.
 */
public class BottomSheetListDialog extends BottomSheetDialog {
    /**
     * The dialog's own copy of the caller's items; the adapter reads this same list, so the rows
     * follow it rather than the caller's list.
     */
    private List<BottomSheetItem> items = new ArrayList();
    /**
     * May be null; both the row click and cancel check for null before calling it.
     */
    private ItemClickListener listener;
    private RecyclerView recyclerView;
    // Keeps the sheet from staying fully expanded
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Snapping back keeps the sheet at the peek height set in setupView.
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                BottomSheetListDialog.this.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };

    public interface ItemClickListener {
        void onCancel();

        /**
         * Receives the item's id and the label text read back from the row view.
         */
        void onItemSelected(int i, String str);
    }

    /**
     * Plain data holder for one row; the no-argument constructor leaves the id and icon at 0 and
     * the label null.
     */
    public static class BottomSheetItem {
        private int iconRes;
        private int itemId;
        private String label;

        public BottomSheetItem() {
        }

        public BottomSheetItem(int itemId, String label, int iconRes) {
            this.itemId = itemId;
            this.label = label;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return this.iconRes;
        }

        public int getItemId() {
            return this.itemId;
        }

        public String getLabel() {
            return this.label;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setItemId(int itemId) {
            this.itemId = itemId;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    /**
     * Inner, non-static class, so row holders can reach the dialog's listener, context and
     * dismiss.
     */
    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
        private List<BottomSheetItem> items;

        public ItemAdapter(List<BottomSheetItem> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // The position indexes the shared items list, and getItemCount bounds it by that same
            // list's size.
            BottomSheetItem item = this.items.get(position);
            holder.iconView.setImageResource(item.getIconRes());
            holder.labelView.setText(item.getLabel());
            // The id is kept on the holder so the click handler, which is set once per holder,
            // reports whichever item is currently bound.
            holder.itemId = item.getItemId();
            // Both branches set a background because holders are recycled; a holder first bound at
            // position 0 must lose the top-row drawable when it is rebound elsewhere.
            if (position > 0) {
                holder.itemView.setBackgroundResource(R.drawable.bolink_bg_item_ripple);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.bolink_bg_item_ripple_top);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for layout params but not attached, since RecyclerView
            // attaches it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_sheet, parent, false);
            view.setClickable(true);
            return new ItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * Stays 0 until onBindViewHolder sets it.
             */
            int itemId = 0;
            ImageView iconView;
            TextView labelView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                this.iconView = (ImageView) itemView.findViewById(R.id.item_icon);
                this.labelView = (TextView) itemView.findViewById(R.id.item_title);
                // The text colour is picked once per holder from the static flag, not on each
                // bind.
                if (NotesStaticUtils.sIsApi33Allowed) {
                    this.labelView.setTextColor(BottomSheetListDialog.this.getContext().getColor(R.color.item_title_color));
                } else {
                    this.labelView.setTextColor(BottomSheetListDialog.this.getContext().getColor(R.color.own_item_title_color));
                }
                itemView.setClickable(true);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BottomSheetListDialog.this.listener != null) {
                            BottomSheetListDialog.this.listener.onItemSelected(ItemViewHolder.this.itemId, ItemViewHolder.this.labelView.getText().toString());
                        }
                        // Selection goes through dismiss, not cancel, so onCancel is not called
                        // on a selection.
                        BottomSheetListDialog.this.dismiss();
                    }
                });
            }
        }
    }

    public BottomSheetListDialog(Context context, List<BottomSheetItem> items, ItemClickListener listener) {
        super(context);
        // addAll throws NullPointerException on a null list; later changes to the caller's list do
        // not reach the dialog, though the item objects themselves are shared.
        this.items.addAll(items);
        this.listener = listener;
        // Runs from the constructor, so the content view and the list exist before the dialog is
        // shown.
        setupView();
    }

    private void setupView() {
        setContentView(getLayoutInflater().inflate(R.layout.layout_bottom_sheet, null));
        setupRecyclerView();
        // The peek height is the bottomsheet_height dimension plus the navigation bar height, e.g.
        // 300 px plus a 48 px bar gives 348 px.
        getBehavior().setPeekHeight(((int) NotesApplication.getInstance().getResources().getDimension(R.dimen.bottomsheet_height)) + NotesStaticUtils.getNavigationBarHeight());
    }

    private void setupRecyclerView() {
        // Needs the content view set by setupView first, or findViewById finds no list.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        this.recyclerView.setAdapter(new ItemAdapter(this.items));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void cancel() {
        // super.cancel runs first, so the sheet is already closing when onCancel fires.
        super.cancel();
        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    @Override
    public void dismiss() {
        // Any Exception from the superclass dismiss is logged and swallowed, so callers of
        // dismiss, including the row tap handler, never see it.
        try {
            super.dismiss();
        } catch (Exception e) {
            LogUtils.errorWithThrowable("NoteBottomSheetDialog", "dismiss", e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // getWindow can return null, in which case neither the layout flag nor the gravity is
        // applied.
        if (window != null) {
            // The stable-layout flag is set only when the helper reports it is needed; the gravity
            // is set regardless.
            if (NotesStaticUtils.needsStableLayout(NotesApplication.getInstance())) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered each time the dialog starts; together with the callback, any expand is turned
        // back into a collapse.
        getBehavior().addBottomSheetCallback(this.sheetCallback);
        // With skipCollapsed set, the behavior skips the collapsed state when hiding after an
        // expand, so a hide goes straight down instead of stopping at the peek height.
        getBehavior().setSkipCollapsed(true);
    }
}
