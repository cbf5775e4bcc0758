/*
 * A ListView that can hold an OnRemoveListener through setRemoveListener; both constructors pass
 * their arguments straight to ListView and add nothing else.
 */
package com.vivo.notes.widget.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DetailsListView extends ListView {

    private OnRemoveListener removeListener;//删除监听


    public DetailsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRemoveListener(OnRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * Declares no methods, so any class can implement it without extra code.
     */
    public interface OnRemoveListener {

    }
}
