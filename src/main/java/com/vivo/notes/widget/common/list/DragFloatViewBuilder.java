/*
 * Builds the floating image that DragSortListView shows while a row is dragged. onCreateFloatView
 * copies the row's drawing cache into a bitmap and shows it in one ImageView that is reused across
 * drags. onDestroyFloatView clears that image and drops the bitmap reference.
 */
package com.vivo.notes.widget.common.list;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

public class DragFloatViewBuilder implements DragSortListView.FloatViewManager {

    private int backgroundColor = Color.BLACK;
    private ListView listView;
    private ImageView floatView;
    private Bitmap dragBitmap;

    public DragFloatViewBuilder(ListView lv) {
        listView = lv;
    }

    @Override
    public void onDestroyFloatView(View v) {
        ((ImageView) v).setImageDrawable(null);
        dragBitmap = null;
    }

    @Override
    public View onCreateFloatView(int position) {
        // Turns the adapter position into a child index by adding the header view count and
        // subtracting the first visible position; for example, position 5 with 1 header and first
        // visible position 3 gives child 3. A row that is off screen gives null.
        View v = listView.getChildAt(position + listView.getHeaderViewsCount() -
                            listView.getFirstVisiblePosition());
        if (v == null) {
            return null;
        }
        // Cleared before the snapshot so the pressed highlight is not copied into the bitmap.
        v.setPressed(false);

        // copy of the drawing cache
        v.setDrawingCacheEnabled(true);
        // The cache bitmap belongs to the view and is released once caching is disabled on the
        // next line, so a separate copy is kept.
        dragBitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        if(null == floatView) {
            floatView = new ImageView(listView.getContext());
        }
        floatView.setBackgroundColor(backgroundColor);
        floatView.setPadding(0, 0, 0, 0);
        floatView.setImageBitmap(dragBitmap);
        // Sized to the source row so the float view covers exactly the row it replaces.
        floatView.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));


        return floatView;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }
}
