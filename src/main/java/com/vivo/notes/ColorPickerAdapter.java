/*
 * Backs a swatch picker with a list of colour strings, one view per entry, and marks one selected
 * position with a foreground. setSelectedPosition stores the choice and redraws; -1 means nothing
 * is selected.
 */
package com.vivo.notes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ColorPickerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> colors;
    private int selectedPosition = -1;

    public ColorPickerAdapter(Context context, ArrayList<String> colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ColorViewHolder holder;
        View v;
        if (convertView == null) {
            holder = new ColorViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_color_picker, null);
            holder.colorView = v.findViewById(R.id.color_item);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ColorViewHolder) convertView.getTag();
        }
        // Color.parseColor runs for every entry, including those at the special positions, so each
        // string must parse as a colour; a bad string throws IllegalArgumentException.
        holder.colorView.setBackgroundColor(Color.parseColor(colors.get(position)));
        // Positions 0, 11, 108 and 119 replace the swatch colour with the none, wipe, custom and
        // eyedropper drawables.
        if (position == 0) {
            holder.colorView.setBackground(context.getResources().getDrawable(R.drawable.color_picker_none_bg));
        } else if (position == 11) {
            holder.colorView.setBackground(context.getResources().getDrawable(R.drawable.color_picker_wipe_bg));
        } else if (position == 108) {
            holder.colorView.setBackground(context.getResources().getDrawable(R.drawable.color_picker_custom_bg));
        } else if (position == 119) {
            holder.colorView.setBackground(context.getResources().getDrawable(R.drawable.color_picker_eyedropper_bg));
        }
        // Every row sets a foreground, so a recycled view never keeps an old selection mark.
        if (selectedPosition == position) {
            holder.colorView.setForeground(context.getResources().getDrawable(R.drawable.folder_background));
        } else {
            holder.colorView.setForeground(context.getResources().getDrawable(R.drawable.color_picker_none_foreground));
        }
        return v;
    }

    class ColorViewHolder {
        public ImageView colorView;
    }
}
