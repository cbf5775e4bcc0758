/*
 * Serializes, checks and fills whole columns, treating start and end as inclusive column indices;
 * cells are visited row by row across those columns.
 */
package table.clipboard;

import android.text.TextUtils;

import table.TableController;
import table.model.TableCell;

public class RowTableClipboard extends AbstractTableClipboard {
    public RowTableClipboard(TableController table) {
        super(table);
    }

    @Override
    String serialize(int start, int end, boolean isCut) {
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < table.getRowNum(); row++) {
            for (int column = start; column <= end; column++) {
                // Order follows rows first, so columns 0 to 1 of a two-row table give (0,0),
                // (0,1), (1,0), (1,1), each followed by a tab; null cells are skipped.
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
        for (int row = 0; row < table.getRowNum(); row++) {
            TableCell item = table.getItem(row, pos);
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
        for (int row = 0; row < table.getRowNum(); row++) {
            for (int column = start; column <= end; column++) {
                TableCell item = table.getItem(row, column);
                if (item != null) {
                    item.setContent(texts[index]);
                    index++;
                }
                // Placement stops once every text is used, and cells outside the column range are
                // never written, however many texts there are.
                if (index >= texts.length) {
                    return;
                }
            }
        }
    }
}
