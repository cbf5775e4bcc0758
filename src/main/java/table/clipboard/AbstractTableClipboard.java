/*
 * Copies, cuts and pastes a range of table cells through the system clipboard as one tab-separated
 * string, and passes insert and delete calls on to the TableController. Subclasses decide which
 * cells a range covers by implementing serialize, hasContentAt and fillFromTexts. This class owns
 * the ClipboardManager and the clip format.
 */
package table.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.vivo.notes.NotesApplication;

import java.util.Arrays;

import app.util.LogUtils;
import table.TableController;

public abstract class AbstractTableClipboard {
    TableController table;
    private ClipboardManager clipboardManager;
    Context context;

    public AbstractTableClipboard(TableController table) {
        this.table = table;
        context = NotesApplication.getInstance();
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void insertColumn(int position) {
        table.insertColumn(position);
    }

    public void insertRow(int position) {
        table.insertRow(position);
    }

    public void copyToClipboard(int start, int end, boolean isCut) {
        // Replaces the primary clip. With isCut the subclass clears the cells while serializing
        // them, so each cell's text is read before it is emptied.
        ClipData clip = ClipData.newPlainText("text", serialize(start, end, isCut));
        clipboardManager.setPrimaryClip(clip);
    }

    public boolean hasClipboardContent() {
        return clipboardManager.hasPrimaryClip();
    }

    public boolean hasContent(int start, int end) {
        boolean ret = false;
        // Bounds are inclusive and the scan stops at the first non-empty position; if start is
        // greater than end, the result is false.
        for (int pos = start; pos <= end; pos++) {
            if (hasContentAt(pos)) {
                ret = true;
                break;
            }
        }
        LogUtils.debug("AbstractTableControl", "hasContent start:" + start + " end:" + end + " ret:" + ret);
        return ret;
    }

    abstract String serialize(int start, int end, boolean isCut);

    abstract boolean hasContentAt(int pos);

    abstract void fillFromTexts(String[] texts, int start, int end);

    public void pasteFromClipboard(int start, int end) {
        if (clipboardManager.hasPrimaryClip()) {
            ClipData clip = clipboardManager.getPrimaryClip();
            if (clip != null) {
                // Only the first clip item is read; coerceToText turns non-text items such as URIs
                // or intents into text.
                ClipData.Item item = clip.getItemAt(0);
                String text = item.coerceToText(NotesApplication.getInstance()).toString();
                // String.split drops trailing empty strings, so the tab after the last value adds
                // no element: a\tb\t gives two texts.
                String[] texts = text.split("\t");
                LogUtils.debugPrivileged("AbstractTableControl_TEMP", "pasteDataToTable start:" + start + " end:" + end + " text:" + Arrays.toString(texts));
                fillFromTexts(texts, start, end);
            }
        }
    }

    public void deleteColumns(int start, int end){
        table.deleteColumns(start, end);
    }

    public void deleteRows(int start, int end){
        table.deleteRows(start, end);
    }

    public void onDataChanged() {
    }
}
