/*
 * A TimePicker that only stores the context it was constructed with in a private field, set
 * through setContext, and adds no other behaviour.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

public class NoteTimePicker extends TimePicker {
    private Context context;
    public NoteTimePicker(Context context,AttributeSet attrs) {
        super(context,attrs);
        setContext(context);
    }

    public NoteTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        setContext(context);
    }

    private void setContext(Context context){
        this.context = context;
    }

}
