/*
 * Contract for one table cell: its row and column numbers, its text content and its backing View.
 */
package table.model;

import android.view.View;

public interface TableCell {

    int getRowNo();
    int getColumnNo();

    void setRowNo(int rowNo);
    void setColumnNo(int columnNo);

    String getContent();

    void setContent(String content);

    View getItemView();
}
