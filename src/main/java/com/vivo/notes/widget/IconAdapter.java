/*
 * Adapter that supplies one image cell per entry of a fixed array of drawable ids. getView reuses
 * recycled cells through a holder kept in the view tag, so findViewById runs only when a cell is
 * first inflated.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vivo.notes.R;

public class IconAdapter extends BaseAdapter {
    private Context context;
    /**
     * Array order is display order, and getCount returns this array's length.
     */
    private int[] iconIds = new int[]{2131231938, 2131231933, 2131231945, 2131231930, 2131231915, 2131231914, 2131231918, 2131231935};

    public final class IconViewHolder {
        public ImageView imageView;
    }

    public IconAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.iconIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Boxes the drawable id at that position; a position outside the array throws
        // ArrayIndexOutOfBoundsException.
        return Integer.valueOf(this.iconIds[position]);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new IconViewHolder();
            view = View.inflate(this.context, R.layout.gridview_item, null);
            holder.imageView = (ImageView) view.findViewById(R.id.iv_image);
            view.setTag(holder);
        } else {
            // Recycled views were made by this method, so their tag is the holder set in the other
            // branch.
            holder = (IconViewHolder) convertView.getTag();
            view = convertView;
        }
        holder.imageView.setImageResource(this.iconIds[position]);
        return view;
    }
}
