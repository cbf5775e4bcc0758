/*
 * Abstract ArrayAdapter of String whose constructor only passes the context and text view resource
 * id through to ArrayAdapter.
 */
package com.vivo.notes;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 该类专门用于ArrayAdapter模版类定义了String型的Adapter
 * @see ArrayAdapter
 */
public abstract class BaseStringAdapter extends ArrayAdapter<String> {

    public BaseStringAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }
}
