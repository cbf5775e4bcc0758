package table;

import table.model.TableCell;

/**
 * Cell access takes the row before the column.
 */
public interface TableController {

    void insertRow(int row);

    void insertColumn(int column);

    TableCell getItem(int row, int column);

    void deleteRows(int startRow, int endRow);

    void deleteColumns(int startColumn, int endColumn);

    int getColumnNum();

    int getRowNum();
}
