/*
 * Abstract ArrayAdapter of untyped items that only forwards the context and layout resource.
 */
package com.vivo.notes.notescard;

import android.content.Context;
import android.widget.ArrayAdapter;

public abstract class AbstractNotesAdapter extends ArrayAdapter<Object> {

    public AbstractNotesAdapter(Context context, int resource) {
        super(context, resource);
    }



}
