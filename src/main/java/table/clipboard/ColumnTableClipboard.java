/*
 * Serializes, checks and fills whole rows, treating start and end as inclusive row indices and
 * covering every column of each row in row-major order.
 */
package table.clipboard;

import android.text.TextUtils;

import table.TableController;
import table.model.TableCell;

public class ColumnTableClipboard extends AbstractTableClipboard {
    public ColumnTableClipboard(TableController table) {
        super(table);
    }

    @Override
    String serialize(int start, int end, boolean isCut) {
        StringBuilder sb = new StringBuilder();
        for (int row = start; row <= end; row++) {
            for (int column = 0; column < table.getColumnNum(); column++) {
                // Null cells are skipped with no placeholder, so a paste fills the same cells in
                // the same order. Example: rows 1 to 2 of a three-column table give six values,
                // each followed by a tab.
                TableCell item = table.getItem(row, column);
                if (item != null) {
                    sb.append(item.getContent());
                    sb.append("\t");
                    if (isCut) {
                        item.setContent("");
                    }
                }
            }
        }
        return sb.toString();
    }

    @Override
    boolean hasContentAt(int pos) {
        for (int column = 0; column < table.getColumnNum(); column++) {
            TableCell item = table.getItem(pos, column);
            if (item != null && !TextUtils.isEmpty(item.getContent())) {
                return true;
            }
        }
        return false;
    }

    @Override
    void fillFromTexts(String[] texts, int start, int end) {
        if (texts == null || texts.length == 0) {
            return;
        }
        int index = 0;
        for (int row = start; row <= end; row++) {
            for (int column = 0; column < table.getColumnNum(); column++) {
                TableCell item = table.getItem(row, column);
                if (item != null) {
                    item.setContent(texts[index]);
                    index++;
                }
                // Stops as soon as the texts run out, leaving later cells unchanged; texts beyond
                // the range are ignored. Example: two texts pasted into one row of three columns
                // set columns 0 and 1 only.
                if (index >= texts.length) {
                    return;
                }
            }
        }
    }
}
