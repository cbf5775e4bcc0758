/*
 * Represents one text edit in a LinedEditText that can be undone and redone by swapping the
 * editor's whole content between two stored texts. initCommand or the full constructor stores the
 * before text (undoText), the after text (redoText), the inserted segment and a cursor position
 * for each direction. onStart restores the before text and onStop the after text, both through
 * replaceText, which hides the cursor and remembers where it should go. restoreSelection must be
 * called afterwards to post that selection and show the cursor again. getStyleState inspects
 * RecordSpans in the inserted segment for the queue.
 */
package app.undo;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;

import com.vivo.notes.CheckSpanUtils;
import com.vivo.notes.widget.LinedEditText;

import java.util.ArrayList;

import app.command.StartStopListener;
import app.recorder.RecordSpan;
import app.util.LogUtils;

public class TextCommand implements StartStopListener {
    protected int beforeEnd;
    protected int afterEnd;
    protected CharSequence undoText;
    protected CharSequence redoText;
    protected int start;
    protected LinedEditText editor;
    protected boolean ready;
    protected ArrayList<Object> extras;
    protected int count;
    private boolean initialized;
    private int undoCursor;
    private int redoCursor;
    /**
     * The part of redoText that starts at start and spans afterEnd characters, that is, the text
     * this edit put in.
     */
    private CharSequence replacedText;
    /**
     * -1 means no selection is waiting; replaceText sets it and restoreSelection consumes it.
     */
    private int pendingSelection;

    @Override
    public void onStart() {
        LogUtils.debugPrivileged("SuperTextCommand", "==unExecute mStart=" + this.start + ", mAfterEnd=" + this.afterEnd + ", undoString=" + this.undoText + "=");
        // Check spans are added to a fresh copy each time before the text is put back.
        this.undoText = CheckSpanUtils.addCheckSpans(new SpannableStringBuilder(this.undoText));
        replaceText(this.start, this.afterEnd, this.undoText, this.undoCursor);
    }

    @Override
    public void onStop() {
        LogUtils.debugPrivileged("SuperTextCommand", "==reExecute mStart=" + this.start + ", mBeforeEnd=" + this.beforeEnd + ", redoString=" + this.redoText + "=");
        this.redoText = CheckSpanUtils.addCheckSpans(new SpannableStringBuilder(this.redoText));
        replaceText(this.start, this.beforeEnd, this.redoText, this.redoCursor);
    }

    /**
     * st and en are only logged; the whole editor content is replaced with text. The push and pop
     * around setTextKeepState keep CommandQueue.isFlagStackEmpty false while the text changes.
     * Because an IndexOutOfBoundsException is caught and logged, the pop still runs after one.
     */
    public void replaceText(int st, int en, CharSequence text, int cursor) {
        LogUtils.debug("SuperTextCommand", "editableTextReplace st:" + st + ", en:" + en + ", length:" + text.length());
        CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
        if (cursor >= 0) {
            this.editor.setCursorVisible(false);
            this.pendingSelection = cursor;
        }
        try {
            this.editor.setTextKeepState(text);
        } catch (IndexOutOfBoundsException e) {
            if (this.editor.getText() != null) {
                LogUtils.errorWithThrowable("SuperTextCommand", "new length = " + this.editor.getText().length(), e);
            }
        }
        CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
    }

    public Pair<Boolean, Boolean> getStyleState() {
        boolean floating = false;
        boolean inlay = false;
        if (!TextUtils.isEmpty(this.replacedText)) {
            RecordSpan[] replaceSpans = new SpannableStringBuilder(this.replacedText).getSpans(0, this.replacedText.length(), RecordSpan.class);
            if (replaceSpans != null) {
                RecordSpan[] spans = replaceSpans;
                int length = replaceSpans.length;
                for (int i = 0; i < length; i++) {
                    RecordSpan spanItem = spans[i];
                    if (spanItem != null) {
                        int state = spanItem.getRecordState();
                        // States 2 or 4 set the first pair value and 18 or 19 set the second; a
                        // span can set neither.
                        if (state == 2 || state == 4) {
                            inlay = true;
                        }
                        if (state == 18 || state == 19) {
                            floating = true;
                        }
                    }
                }
            }
        }
        return new Pair<>(Boolean.valueOf(inlay), Boolean.valueOf(floating));
    }

    public void initCommand(CharSequence undoString, CharSequence redoString, int start, int beforeEnd, int afterEnd, int unNormalCursorStart) {
        LogUtils.debug("SuperTextCommand", "--initCommand()--");
        this.initialized = true;
        this.undoText = undoString;
        this.redoText = redoString;
        // subSequence requires start + afterEnd to be within redoString's length; otherwise it
        // throws.
        this.replacedText = redoString.subSequence(start, afterEnd + start);
        this.start = start;
        // beforeEnd and afterEnd act as the removed and inserted lengths. Example with start 5:
        // replacing 3 characters with 2 gives undo cursor 8 and redo cursor 7; deleting 3 gives 8
        // and 5; inserting 2 gives 5 and 7, but only if 7 is within unNormalCursorStart. When no
        // branch applies, both cursors stay at their default of 0.
        if (beforeEnd > 0 && afterEnd > 0) {
            this.undoCursor = beforeEnd + start;
            this.redoCursor = start + afterEnd;
        } else if (beforeEnd > 0) {
            this.undoCursor = beforeEnd + start;
            this.redoCursor = start;
        } else if (start + afterEnd <= unNormalCursorStart) {
            this.undoCursor = start;
            this.redoCursor = start + afterEnd;
        }
        LogUtils.debugPrivileged("SuperTextCommand", "mUndoString=" + this.undoText + ", \nmRedoString=" + this.redoText);
    }

    public void restoreSelection() {
        LogUtils.debug("SuperTextCommand", "setSelection " + this.pendingSelection);
        int selection = this.pendingSelection;
        // The selection is posted so it runs after the editor has processed the new text. A
        // position past the current length is skipped, but the cursor is shown either way, and
        // resetting to -1 makes a second call do nothing.
        if (selection >= 0) {
            this.editor.post(new Runnable() {
                @Override
                public void run() {
                    if (selection <= TextCommand.this.editor.length()) {
                        TextCommand.this.editor.setSelection(selection);
                    }
                    TextCommand.this.editor.setCursorVisible(true);
                }
            });
            this.pendingSelection = -1;
        }
    }

    /**
     * Only the editor is set; the texts stay null until initCommand is called.
     */
    public TextCommand(LinedEditText editor) {
        this.ready = true;
        this.extras = new ArrayList<>();
        this.count = 0;
        this.initialized = false;
        this.pendingSelection = -1;
        LogUtils.debug("SuperTextCommand", "--SuperTextCommand()--");
        this.editor = editor;
    }

    public TextCommand(CharSequence undoString, CharSequence redoString, int start, int beforeEnd, int afterEnd, LinedEditText editor) {
        this.ready = true;
        this.extras = new ArrayList<>();
        this.count = 0;
        this.initialized = false;
        this.pendingSelection = -1;
        this.initialized = true;
        this.undoText = undoString;
        this.redoText = redoString;
        this.replacedText = redoString.subSequence(start, afterEnd + start);
        this.start = start;
        this.editor = editor;
        if (beforeEnd > 0 && afterEnd > 0) {
            this.undoCursor = beforeEnd + start;
            this.redoCursor = start + afterEnd;
        } else if (beforeEnd > 0) {
            this.undoCursor = beforeEnd + start;
            this.redoCursor = start;
        } else if (start + afterEnd <= editor.length()) {
            this.undoCursor = start;
            this.redoCursor = start + afterEnd;
        }
        LogUtils.debugPrivileged("SuperTextCommand", "mUndoString=" + this.undoText + ", \nmRedoString=" + this.redoText);
    }
}
