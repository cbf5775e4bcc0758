package table;

import table.model.TableCell;

/**
 * Cell access takes the column before the row, unlike insertRow and deleteRow.
 */
public interface TableController {

    void insertRow(int row);

    void deleteRow(int row);

    TableCell getItem(int column, int row);

    void setItemType(int column, int row);

    void mergeCells(int column, int row);

    int getColumnNum();

    int getRowNum();
}
