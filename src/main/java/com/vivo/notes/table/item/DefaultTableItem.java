/*
 * A blank table cell: a plain View that meets TableCell but keeps no state, so row and column
 * always read 0, content reads null and every setter discards its argument.
 */
package com.vivo.notes.table.item;

import android.content.Context;
import android.view.View;

import table.model.TableCell;

public class DefaultTableItem extends View implements TableCell {

    public DefaultTableItem(Context context) {
        super(context);
    }

    @Override
    public int getRowNo() {
        return 0;
    }

    @Override
    public void setRowNo(int rowNo) {

    }

    @Override
    public int getColumnNo() {
        return 0;
    }

    @Override
    public void setColumnNo(int columnNo) {

    }

    @Override
    public View getItemView() {
        return this;
    }

    /**
     * Returns -1, which sets this cell apart from the editable cell's type of 1.
     */
    public int getType() {
        return -1;
    }

    @Override
    public String getContent() {
        return null;
    }

    @Override
    public void setContent(String s) {

    }
}
