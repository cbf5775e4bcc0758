/*
 * Abstract CursorAdapter that inflates one layout resource for both normal and dropdown rows. It
 * leaves binding cursor data to the views to subclasses.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

public abstract class LayoutCursorAdapter extends CursorAdapter {
    private int itemLayoutRes;
    private int dropDownLayoutRes;
    private LayoutInflater inflater;

    /**
     * autoRequery is passed straight to CursorAdapter. The dropdown layout is set to the item
     * layout, so both row kinds look the same.
     */
    @Deprecated
    public LayoutCursorAdapter(Context context, int itemLayoutRes, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.itemLayoutRes = itemLayoutRes;
        this.dropDownLayoutRes = itemLayoutRes;

        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot false lets the parent supply layout params while the adapter view adds the
        // row itself.
        return inflater.inflate(itemLayoutRes, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(dropDownLayoutRes, parent, false);
    }
}
