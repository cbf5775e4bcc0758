/*
 * Chooses the table cell implementation for a type code: code 1 yields an editable item, every
 * other code a default item, both built with the given context.
 */
package table;

import android.content.Context;

import com.vivo.notes.table.item.DefaultTableItem;
import com.vivo.notes.table.item.EditableTableItem;

import table.model.TableCell;

public class TableItemFactory {

    public static TableCell createItem(int code, Context context) {
        TableCell tableCell;

        if (code != 1) {
            tableCell = new DefaultTableItem(context);
        } else {
            tableCell = new EditableTableItem(context);
        }
        return tableCell;
    }
}
