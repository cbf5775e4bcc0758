/*
 * An editable table cell: an EditText that stores its own row and column numbers and treats its
 * text as the cell content. Construction styles it with padding and text size read once from the
 * application resources, a background colour, black text and a cursor drawable set through
 * reflection. Paste from the context menu is handled here by inserting the clipboard's first item
 * as plain text over the selection, while every other menu action goes to EditText.
 */
package com.vivo.notes.table.item;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;

import table.model.TableCell;

import java.lang.reflect.Field;

import app.util.LogUtils;

public class EditableTableItem extends EditText implements TableCell {

    private Context context;
    private int rowNo;
    private int columnNo;
    /**
     * These values are read once, when the class loads, from the application's resources.
     * NotesApplication.getInstance() must therefore be usable before the first cell is created.
     */
    private static final int paddingLeft = (int)(NotesApplication.getInstance().getResources().
            getDimension(R.dimen.table_text_padding_left));
    private static final int paddingRight = (int)(NotesApplication.getInstance().getResources().
            getDimension(R.dimen.table_text_padding_right));
    private static final int paddingTop = (int)(NotesApplication.getInstance().getResources().
            getDimension(R.dimen.table_text_padding_top));
    private static final int paddingBottom = (int)(NotesApplication.getInstance().getResources().
            getDimension(R.dimen.table_text_padding_bottom));
    private static final int textSize = (int)(NotesApplication.getInstance().getResources().
            getDimension(R.dimen.table_text_default_size));

    public EditableTableItem(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        setBackgroundColor(context.getResources().getColor(R.color.table_normal_background_color));
        setCursorDrawable();
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // The unit is raw pixels because getDimension has already converted the resource to
        // pixels, and the default sp unit would scale the size a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setTextColor(Color.BLACK);
    }

    // Sets the cursor drawable through reflection on TextView's private field
    private void setCursorDrawable() {
        try {
            // If the private field is missing or cannot be written, the exception is logged and
            // construction continues without the custom cursor.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(this, R.drawable.table_input_cursor);
        } catch (Exception e) {
            LogUtils.errorWithThrowable("TableEditView", "setCursorDrawable", e);
        }
    }

    @Override
    public int getRowNo() {
        return rowNo;
    }

    @Override
    public void setRowNo(int rowNo) {
        this.rowNo = rowNo;
    }

    @Override
    public int getColumnNo() {
        return columnNo;
    }

    @Override
    public void setColumnNo(int columnNo) {
        this.columnNo = columnNo;
    }

    @Override
    public View getItemView() {
        return this;
    }

    /**
     * Type 1 marks an editable cell.
     */
    public int getType() {
        return 1;
    }

    @Override
    public String getContent() {
        // Converting the Editable to a String keeps only the characters and drops any spans.
        return getText().toString();
    }

    @Override
    public void setContent(String s) {
        setText(s);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Only paste is intercepted, and returning true stops the default paste from also running.
        if(id == android.R.id.paste) {
            ClipboardManager clipMan = (ClipboardManager)NotesApplication.getInstance().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            ClipData clip = clipMan.getPrimaryClip();
            Editable edit = getEditableText();
            int start = getSelectionStart();
            int end = getSelectionEnd();
            // The selection ends can come in either order and read -1 when there is no selection,
            // so they are sorted and clamped at 0; for example, start 7 and end 3 replace
            // characters 3 to 7, and -1 and -1 insert at position 0.
            int min = Math.max(0, Math.min(start, end));
            int max = Math.max(0, Math.max(start, end));
            // With no clip nothing is changed, yet the action still counts as handled.
            if(clip != null) {
                // coerceToText turns the first item into text even when it holds a URI or an
                // intent, so the inserted content is always plain characters.
                edit.replace(min, max, clip.getItemAt(0).coerceToText(
                        NotesApplication.getInstance()).toString());
            }
            return true;

        }
        return super.onTextContextMenuItem(id);
    }
}
