/*
 * Helpers shared by the check list movers: one finds the range of the check paragraph that holds
 * an offset, using a serialized style string, and one tests whether a bullet marker starts at a
 * text offset. Subclasses call both before they cut out an item's line and insert it again.
 */
package notes.checklist;

import static app.editor.NoteInfo.BULLET_EMPTY;
import static app.editor.NoteInfo.BULLET_FILLED;

import android.text.TextUtils;

import app.util.LogUtils;

abstract class CheckListMoveBase {
    /**
     * Scans each "/"-separated style that contains "CHECK". After the name, fields come in groups
     * of four, with start and end first. In each style, the first group that encloses spanStart is
     * taken, and a match in a later style overwrites an earlier one. {-1, -1} means no match.
     * Example: "CHECK,398,420,20,20" with spanStart 405 gives {398, 420}.
     */
    static int[] findParagraphRange(String fontStyle, int spanStart) {
        String[] styles = fontStyle.split("/");
        int paragraphStart = -1;
        int paragraphEnd = -1;
        int paragraphStartPosition = spanStart;
        int paragraphEndPosition = spanStart;

        for (int i = 0; i < styles.length; i++) {
            if (styles[i].contains("CHECK")) {
                String[] item = styles[i].split(",");
                for (int j = 1; j < item.length; j = j+4) {
                    if (paragraphStartPosition >= Integer.parseInt(item[j])
                            && paragraphEndPosition <= Integer.parseInt(item[j+1])) {
                        paragraphStart = Integer.parseInt(item[j]);
                        paragraphEnd = Integer.parseInt(item[j+1]);
                        break;
                    }
                }
            }
        }
        LogUtils.debug("AbstractCheckListMoveHe", "<getParagraphSection>paragraphStart: " + paragraphStart + " ;paragraphEnd: " +paragraphEnd);
        return new int[]{paragraphStart,paragraphEnd};
    }

    static boolean isCheckItemAt(String text, int position) {
        // At least one character must follow the marker, so a marker at the very end of the text
        // counts as absent, and the substring calls stay in bounds.
        if (position + BULLET_EMPTY.length() >= text.length()) {
            return false;
        }

        // Either the empty or the filled bullet is accepted.
        if (!TextUtils.equals(text.substring(position, position + BULLET_EMPTY.length()), BULLET_EMPTY)
                && !TextUtils.equals(text.substring(position, position + BULLET_FILLED.length()), BULLET_FILLED)) {
            return false;
        }

        return true;
    }
}
