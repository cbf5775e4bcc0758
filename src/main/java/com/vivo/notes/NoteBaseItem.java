/*
 * Abstract base for checkable note list rows whose subclasses report their own checked state.
 */
package com.vivo.notes;

import android.content.Context;
import android.util.AttributeSet;

import com.vivo.listanimation.CheckableRelativeLayout;

public abstract class NoteBaseItem extends CheckableRelativeLayout {
    public NoteBaseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract boolean getIsChecked();

}
