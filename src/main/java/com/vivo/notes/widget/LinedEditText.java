/*
 * Implements a note-editing EditText whose text holds marker strings ("__END_OF_PART__",
 * "__RECORD__"), bullet characters, zero-width spaces and RecordSpan objects, and keeps the
 * cursor, the selection and edits from splitting them. onSelectionChanged moves the cursor or
 * selection off these markers through setNotesSelection and setSelectionSafely; each move fires
 * onSelectionChanged again, so every rule must settle on a position it accepts. onKeyDown replaces
 * or blocks backspace and Enter around list spans and record markers, and MaxLengthFilter caps
 * inserted text. Copy and cut remove markers from the clipboard text, and paste is handed to the
 * LineSelectionListener. Context-menu state (selectItemClicked, savedSelectionStart, selectedSpan)
 * and the static pending-copy text in NotesStaticUtils tie the menu handler to the selection
 * logic.
 */
package com.vivo.notes.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.span.NotesCheckLeadingSpan;
import app.util2.ReflectionUtils;

import keyboard.KeyboardInputConnection;
import app.recorder.RecordSpan;
import app.editor.NoteInfo;
import app.util.ActivityTracker;
import app.util.LogUtils;
import app.util.NotesStaticUtils;

import java.util.regex.Pattern;

public class LinedEditText extends EditText {
    /**
     * Stored and returned by getIndex/setIndex only; no logic in this class reads it.
     */
    private int index;
    /**
     * Set to 1, 2 or 3 by the backspace branches of onKeyDown and reset to 0 when the delete key
     * is released in onKeyUp.
     */
    private int deleteState = 0;
    private Context appContext;
    private LineSelectionListener textViewChangeListener;
    /**
     * Static, so one flag is shared by every instance: true from an Enter key-down until the
     * matching key-up.
     */
    public static boolean isEnterKeyPressed = false;
    /**
     * True after the "start selecting text" menu item; onSelectionChanged then clamps the
     * selection against savedSelectionStart instead of using the drag direction.
     */
    private boolean selectItemClicked = false;
    /**
     * Holds the last span that handleSpanInRange matched. It is only assigned on a match, so it
     * can still refer to an earlier span after a later call finds none.
     */
    private RecordSpan selectedSpan = null;
    /**
     * One Toast is reused for every showToast call, so a new message replaces the text of the one
     * on screen rather than queueing another.
     */
    private Toast toast = null;
    /**
     * Wrapper returned to the input method; its target is null until onCreateInputConnection
     * supplies the platform connection.
     */
    private KeyboardInputConnection inputConnection;
    /**
     * preSelectStart and preSelectEnd hold the last non-empty selection, so the next one can be
     * compared with it to tell which way a handle moved.
     */
    private int preSelectStart = 1;
    private int preSelectEnd = 1;
    /**
     * Selection start captured when "start selecting text" is chosen; it is the anchor that a
     * manual selection is kept on one side of.
     */
    private int savedSelectionStart = 1;
    private ClipboardManager clipboardManager;
    /**
     * Stays 0 until the first cut or copy, which stores the current time; later cuts and copies
     * compare the clock against that first stored time.
     */
    private long lastCopyTime = 0;

    /**
     * Callbacks to the owner of the editor. onDeleteSpan gets the cursor and 4 when a list line's
     * leading span should go; onKeyDelete gets true when Enter ends a list line and false on every
     * Enter key-up; onPasteText receives the paste text; onSpanRangeTouched fires when an edit
     * covers a record span in state 18 or 19.
     */
    public interface LineSelectionListener {
        void onDeleteSpan(int startTime, int length);

        void onKeyDelete(int start, boolean isDel);

        void onSelectionChanged();

        void onBeforeCopy(int selectionStart, int selectionEnd);

        void onPasteText(int selectionStart, int selectionEnd, String text);

        void onSpanRangeTouched();
    }

    /**
     * Builds the wrapper input connection, the clipboard service and the reusable toast from the
     * application context.
     */
    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        inputConnection = new KeyboardInputConnection(null, true);
        clipboardManager = (ClipboardManager)appContext.
                getSystemService(appContext.CLIPBOARD_SERVICE);
        if (toast == null) {
            new Toast(appContext);
            toast = Toast.makeText(appContext, "", Toast.LENGTH_SHORT);
        }
        // Adds 12 dp of extra spacing between lines at a multiplier of 1.0.
        setLineSpacing(NotesStaticUtils.dpToPxInt(appContext, 12),  1.0f);
        // setFilters replaces the whole filter array, so any length filter given by XML attributes
        // is dropped and only MaxLengthFilter applies.
        setFilters(new InputFilter[]{ new MaxLengthFilter()});
    }

    /**
     * Returns true as soon as a RecordSpan overlapping the range is in state 18 or 19; the cut and
     * backspace paths use this to call onSpanRangeTouched and then continue.
     */
    public boolean hasRecordSpanInRange(int selectionStart, int selectionEnd) {
        boolean ret = false;
        RecordSpan[] spans = getEditableText().
            getSpans(selectionStart, selectionEnd, RecordSpan.class);
        for (RecordSpan recordSpan : spans) {
            if (recordSpan != null) {
                int state = recordSpan.getRecordState();
                if (state == 18 || state == 19) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Blocking check: the first RecordSpan in the range with state 2 or 4 shows a snackbar and
     * yields true. Cut then returns before any text is removed, and backspace consumes the key.
     * States 18 and 19 do not block here.
     */
    public boolean isDeleteRecordSpanInRange(int selectionStart, int selectionEnd) {
        RecordSpan[] sps = getEditableText().
                getSpans(selectionStart, selectionEnd, RecordSpan.class);
        for (RecordSpan recordSpan : sps) {
            if (recordSpan != null) {
                int state = recordSpan.getRecordState();
                if (state == 2 || state == 4) {
                    ActivityTracker.showSnackbar(
                        appContext.getResources().getString(2131755592));
                    LogUtils.debug("LinedEditText",
                            "isDeleteRecordSpan, spanStart=" + getEditableText().
                                    getSpanStart(recordSpan) +
                                    ", end=" + getEditableText().getSpanEnd(recordSpan));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Limits inserted text by a count held in NotesStaticUtils. Returning null accepts the source
     * unchanged and returning "" rejects it, per the InputFilter contract; any other return is
     * inserted in its place.
     */
    class MaxLengthFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            // Deletions arrive with an empty source, so they always pass.
            if (TextUtils.isEmpty(source) || start == end) {
                return null;
            }
            // Only the destination text outside the range being replaced counts, because that
            // range is about to be overwritten.
            CharSequence sub1 = dest.subSequence(0, dstart);
            CharSequence sub2 = dest.subSequence(dend, dest.length());
            int available = NotesStaticUtils.sMaxRecordCount
                - NotesStaticUtils.countImageParts(sub1)
                - NotesStaticUtils.countImageParts(sub2);
            LogUtils.warn("LinedEditText_temp", "max length filter available:" + available);
            // No room left: the whole insertion is refused and a message is shown.
            if (available <= 0) {
                Toast.makeText(NotesApplication.getInstance(),
                    NotesApplication.getInstance().getString(2131755721), Toast.LENGTH_SHORT).show();
                return "";
            }
            // Walks the source until it has counted `available` visible characters. Example:
            // available = 3 and a source with five visible characters stops just after the third;
            // with two visible characters the loop ends at `end` with a count of 2.
            int validNoteCount = 0;
            int pasteIndex = start;
            for (; validNoteCount < available && pasteIndex < end; pasteIndex++) {
                if (NotesStaticUtils.isVisibleChar(source.charAt(pasteIndex))) {
                    validNoteCount++;
                }
            }
            // A count below `available` means everything fits, so the method falls through to
            // return null. When the count reached the limit, invisible characters right after the
            // cut point are still kept, and a message is shown only if visible text remains beyond
            // them.
            if (validNoteCount == available) {
                if (pasteIndex < end) {
                    while (pasteIndex < end && !NotesStaticUtils.isVisibleChar(source.charAt(pasteIndex))) {
                        ++pasteIndex;
                    }
                    if (pasteIndex < end) {
                            Toast.makeText(NotesApplication.getInstance(),
                                NotesApplication.getInstance().getString(2131755721),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                return source.subSequence(start, pasteIndex);
            }
            return null;
        }
    }

    /**
     * Does nothing when no toast exists; otherwise swaps the text of the shared toast and shows
     * it.
     */
    private void showToast(CharSequence text) {
        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }

    /**
     * Moves the cursor only when index is within 0..length inclusive, so out-of-range requests are
     * silently ignored. Because setSelection calls onSelectionChanged again, a call from there
     * re-enters that method with the new position.
     */
    private void setNotesSelection(int index) {
        try {
            if (index >= 0 && index <= getText().length()) {
                setSelection(index);
            }
        } catch (Exception e) {
            LogUtils.debug("LinedEditText", "---setNotesSelection FAILED!---" + e);
            e.printStackTrace();
        }
    }

    /**
     * Applies the range only when 0 <= start <= end <= length; a reversed or out-of-range request,
     * such as a -1 end from a failed search, leaves the selection unchanged.
     */
    private void setSelectionSafely(int start, int end) {
        try {
            if (start >= 0 && start <= end && end <= getText().length()) {
                setSelection(start, end);
            }
        } catch (Exception e) {
            LogUtils.debug("LinedEditText", "---setNotesSelection FAILED 2!---" + e);
            e.printStackTrace();
        }
    }

    /**
     * Shows a message for, and stores in selectedSpan, the first overlapping span in state 2 or 4
     * or in state 18; state 19 is not matched here, unlike hasRecordSpanInRange. Every call with a
     * match shows the toast again.
     */
    private boolean handleSpanInRange(int selectionStart, int selectionEnd) {
        boolean ret = false;
        RecordSpan[] spans = getEditableText().
            getSpans(selectionStart, selectionEnd, RecordSpan.class);
        for (RecordSpan span : spans) {
            if (span != null) {
                int state = span.getRecordState();
                if (state == 2 || state == 4) {
                    showToast(appContext.getResources().getString(2131755595));
                    selectedSpan = span;
                    ret = true;
                    break;
                } else if (state == 18) {
                    showToast(appContext.getResources().getString(2131755594));
                    selectedSpan = span;
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        LogUtils.debug("LinedEditText",
                "==onSelectionChanged=== selStart:" + selStart + ",selEnd:" + selEnd + ",mPreSelectStart:"
                + preSelectStart + ",mPreSelectEnd:" + preSelectEnd);

        // Only non-empty selections update the drag direction. Example: the previous selection was
        // 5..8; a new 3..8 gives -1 (start moved left) and 5..10 gives 1 (end moved right). A
        // collapsed cursor leaves both stored bounds as they were.
        int dragDirection = 0;
        if (selStart < selEnd) {
            if (preSelectStart > selStart) {
                dragDirection = -1;//向左移动
            } else if (preSelectEnd < selEnd) {
                //向右移动
                dragDirection = 1;
            }
            preSelectStart = selStart;
            preSelectEnd = selEnd;
        }
        try {
            // Collapsed cursor strictly before the last character, so the one-character substring
            // at selEnd is always in range.
            if (selStart == selEnd && selStart >= 0 && selEnd < getText().toString().length()) {
                LeadingMarginSpan[] spans = getEditableText().getSpans(selStart, selEnd,
                        LeadingMarginSpan.class);
                int spanTypeBefore = -1;
                if (spans != null && spans.length > 0) {

                    // Only the first LeadingMarginSpan found at the cursor decides the span type.
                    spanTypeBefore = NotesStaticUtils.getSpanType(spans[0]);
                }
                // A cursor just in front of a bullet is pushed past it. The early return skips
                // super and the listener here; the nested call from setSelection performs them for
                // the new position.
                if (NoteInfo.BULLET_FILLED
                        .equals(getText().toString().substring(selEnd, selEnd + 1))) {
                    setNotesSelection(selEnd + 1);
                    return;
                } else if (NoteInfo.BULLET_EMPTY
                        .equals((getText().toString().substring(selEnd, selEnd + 1)))) {
                    setNotesSelection(selEnd + 1);
                    return;
                } else if (selEnd + 15 < getText().length() && "__END_OF_PART__"
                        .equals(getText().toString().substring(selEnd, selEnd + 15))) {
                    if (!(NoteInfo.BULLET_FILLED
                            .equals(getText().toString().substring(selEnd - 1, selEnd)))
                            && !(NoteInfo.BULLET_EMPTY
                            .equals((getText().toString().substring(selEnd - 1, selEnd))))) {
                        setNotesSelection(selEnd - 1);
                    }
                } else {
                    // On a line with span type 7 or 8, a cursor at the start of the line that sits
                    // before a zero-width space is moved over it, so typing goes after the
                    // placeholder.
                    if (spanTypeBefore == 7
                            || spanTypeBefore == 8) {
                        if ((selStart - 1 >= 0 && "\n".equals(getText().toString()
                                .substring(selStart - 1, selStart))) ||
                                selStart == 0) {
                            if ("\u200b".equals(getText().toString()
                                    .substring(selStart, selStart + 1))) {
                                setNotesSelection(selStart + 1);
                            }
                        }
                    } else if (spanTypeBefore == -1) {
                        RecordSpan[] spans2 = getEditableText().getSpans(selEnd,
                                getText().toString().length(), RecordSpan.class);
                        for (RecordSpan span : spans2) {
                            if (selEnd == span.getRecordDuration()) {
                                if (selEnd + 10 <= getText().length()) {
                                    setNotesSelection(selEnd + 10);
                                    return;
                                }
                            }
                        }
                    }
                }
            } else if (selStart < selEnd && selStart >= 0) {
                LeadingMarginSpan[] spans = getEditableText().getSpans(selStart, 
                    selStart, LeadingMarginSpan.class);
                LeadingMarginSpan[] spans0 = getEditableText().getSpans(selEnd, 
                    selEnd, LeadingMarginSpan.class);
                RecordSpan[] spans2 = null;
                int spanTypeBefore = -1, spanTypeAfter = -1;
                if (selEnd + 1 <= getText().toString().length()) {
                    spans2 = getEditableText().getSpans(selEnd, selEnd + 1, RecordSpan.class);
                }
                if (spans != null && spans.length > 0) {
                    spanTypeBefore = NotesStaticUtils.getSpanType(spans[0]);
                }
                if (spans0 != null && spans0.length > 0) {
                    spanTypeAfter = NotesStaticUtils.getSpanType(spans0[0]);
                }

                //如果选择范围的结束光标在单选框的后面，不让选中
                if (selEnd + 1 <= getText().toString().length() && (
                        NoteInfo.BULLET_EMPTY
                        .equals(getText().toString().substring(selEnd, selEnd + 1)) ||
                        NoteInfo.BULLET_FILLED
                        .equals(getText().toString().substring(selEnd, selEnd + 1)))) {
                    setSelectionSafely(selStart, selEnd - 1);
                } else if (selEnd + 15 < getText().length() && "__END_OF_PART__"
                        .equals(getText().toString().substring(selEnd, selEnd + 15))) {
                    int count = getText().toString().indexOf("__END_OF_PART__", selEnd + 1);
                    setSelectionSafely(selStart, count + 15);
                } else if (selStart - 15 >= 0 && "__END_OF_PART__"
                        .equals(getText().toString().substring(selStart - 15, selStart))) {
                    LogUtils.debug("LinedEditText", "---selection start shouldn't locate after image---");
                    setSelectionSafely(selStart + 1, selEnd);
                } else if (selStart - 10 >= 0 && "__RECORD__"
                        .equals(getText().toString().substring(selStart - 10, selStart))) {
                    LogUtils.debug("LinedEditText", "---selection start shouldn't locate after record---");
                    setSelectionSafely(selStart + 1, selEnd);
                } else if (spans2 != null && spans2.length > 0) {
                    if (selEnd - 1 < 0 || (!NoteInfo.BULLET_EMPTY
                            .equals(getText().toString().substring(selEnd - 1, selEnd)) &&
                            !NoteInfo.BULLET_FILLED.equals(
                                    getText().toString().substring(selEnd - 1, selEnd)) &&
                            !"\u200b".equals(getText().toString().substring(selEnd - 1, selEnd)))) {
                        for (RecordSpan recordSpan : spans2) {
                            if (selEnd >= 1 && selEnd == recordSpan.getRecordDuration()) {
                                setSelectionSafely(selStart, selEnd - 1);
                            }
                        }
                    }
                } else if (spanTypeBefore >= 7 ||
                        spanTypeAfter >= 7) {
                    if (spanTypeBefore == 7
                            || spanTypeBefore == 8) {
                        if ((selStart - 1 >= 0 && "\n".equals(getText().toString()
                                .substring(selStart - 1, selStart))) || selStart == 0) {
                            if ("\u200b".equals(getText().toString()
                                    .substring(selStart, selStart + 1))) {
                                setSelectionSafely(selStart + 1, selEnd);
                            }
                        }
                    }
                    if (spanTypeAfter == 7
                            || spanTypeAfter == 8) {
                        if ((selEnd - 1 >= 0 && "\n".equals(getText().toString()
                                .substring(selEnd - 1, selEnd))) && " "
                                .equals(getText().toString().substring(selEnd, selEnd + 1))) {
                            setSelectionSafely(selStart, selEnd + 1);
                        }
                    }
                }
            }
        } catch (Exception exception) {
            LogUtils.debug("LinedEditText", "---onSelectionChanged Exception---" + exception.toString());
            exception.printStackTrace();
        }

        // Manual selection after "start selecting text" that overlaps a matched span keeps to the
        // side of savedSelectionStart. Example: span 10..20; saved start 25 gives 20..25, saved
        // start 5 gives 5..9, and saved start 20 gives a cursor at 20.
        if (selectItemClicked && selStart >= 0 && selStart < selEnd
                && handleSpanInRange(selStart, selEnd)) {

            if (selectedSpan != null) {
                int selSpanStart = getEditableText().getSpanStart(selectedSpan);
                int selSpanEnd = getEditableText().getSpanEnd(selectedSpan);
                LogUtils.debug("LinedEditText",
                        "==onSelectionChanged,select manually=== selStart=" + selStart + ",selEnd=" +
                        selEnd + "," +
                        "selSpanStart=" + selSpanStart +
                        " selSpanEnd=" + selSpanEnd + ",mSelectionStart:" + savedSelectionStart);
                if (savedSelectionStart > selSpanEnd) {
                    setSelectionSafely(selSpanEnd, savedSelectionStart);
                } else if (savedSelectionStart < selSpanStart) {
                    setSelectionSafely(savedSelectionStart, selSpanStart - 1);
                } else if (savedSelectionStart == selSpanEnd) {
                    setNotesSelection(savedSelectionStart);
                }
            }
        } else if (selStart >= 0 && selStart < selEnd
                && handleSpanInRange(selStart, selEnd) && selectedSpan != null) {
            int selSpanStart = getEditableText().getSpanStart(selectedSpan);
            int selSpanEnd = getEditableText().getSpanEnd(selectedSpan);
            LogUtils.debug("LinedEditText",
                    "==onSelectionChanged, double click=== selStart=" + selStart + ",selEnd=" + selEnd +
                    "," +
                    "selSpanStart=" + selSpanStart +
                    " selSpanEnd=" + selSpanEnd + ",mPreSelectStart:" + preSelectStart +
                    ",mPreSelectEnd:" + preSelectEnd + ",dragDirection:" + dragDirection);

            if (dragDirection == -1) {
                setSelectionSafely(selSpanEnd + 1, selEnd);
            } else if (dragDirection == 1) {
                selEnd = selSpanStart - 1;
                setSelectionSafely(selStart, selEnd);
            } else if (dragDirection == 0) {
                if (selEnd == selSpanEnd) {
                    setNotesSelection(selEnd + 1 > getText().length() ? getText().length() : selEnd + 1);
                } else if (selEnd > selSpanEnd){
                    setSelectionSafely(selStart, selSpanStart - 1);
                }
            }
        }
        // Only the early returns above skip this step; every other path informs the platform and
        // then the listener.
        super.onSelectionChanged(selStart, selEnd);
        if (textViewChangeListener != null) {
            textViewChangeListener.onSelectionChanged();
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        inputConnection.setTarget(super.onCreateInputConnection(outAttrs));
        return inputConnection;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Passes the listener through to the wrapper input connection.
     */
    public void setKeyboardLisetener(KeyboardInputConnection.KeyboardListener keyboardLisetener) {
        inputConnection.setKeyboardListener(keyboardLisetener);
    }

    public void setOnTextViewChangeListener(LineSelectionListener textViewChangeListener) {
        this.textViewChangeListener = textViewChangeListener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        LogUtils.debug("LinedEditText",
                "==onTextContextMenuItem===id:" + id + " selStart=" + selStart + " selEnd=" + selEnd);
        // Reversed selections are normalised so the range checks below always get start <= end.
        if (selStart > selEnd) {
            int tmp = selStart;
            selStart = selEnd;
            selEnd = tmp;
        }
        // Select-all over a text that holds a matched span becomes "start selecting text" with the
        // manual flag cleared. The selection is then cut back to the side of the span the cursor
        // was on, and true is returned without normal select-all.
        if (id == android.R.id.selectAll) {
            if (handleSpanInRange(0, getText().toString().length())) {
                setSelectItemClickSate(false);
                id = android.R.id.startSelectingText;
                super.onTextContextMenuItem(id);
                if (selectedSpan != null && selStart <= selEnd) {
                    int selSpanStart = getEditableText().getSpanStart(selectedSpan);
                    int selSpanEnd = getEditableText().getSpanEnd(selectedSpan);
                    if (selStart > selSpanEnd) {
                        setSelectionSafely(selSpanEnd, getText().toString().length());
                    } else if (selStart < selSpanStart) {
                        setSelectionSafely(0, selSpanStart - 1);
                    }
                }
                return true;
            }
        }
        boolean result = false;
        // The flag and anchor are set before super runs, so the selection change that super
        // triggers is already handled as a manual selection.
        if (id == android.R.id.startSelectingText) {
            setSelectItemClickSate(true);
            savedSelectionStart = selStart;
        }
        // Paste, copy and cut skip the default handling here; cut and copy call super below after
        // their own checks, while paste never calls it.
        if (id == android.R.id.paste || id == android.R.id.copy || id == android.R.id.cut) {
            result = false;
        } else {
            result = super.onTextContextMenuItem(id);
        }
        if (id != android.R.id.startSelectingText) {
            ClipData clipData = null;
            switch (id) {
                case android.R.id.selectAll:
                    setSelectItemClickSate(false);
                    break;
                // Cut: a blocking span in state 2 or 4 returns before anything is removed.
                // onBeforeCopy is called before super, so the listener still sees the selected
                // text in place.
                case android.R.id.cut:
                    setSelectItemClickSate(false);
                    if (hasRecordSpanInRange(selStart, selEnd)) {
                        if (textViewChangeListener != null) {
                            textViewChangeListener.onSpanRangeTouched();
                        }
                    }
                    if (isDeleteRecordSpanInRange(selStart, selEnd)) {
                        return true;
                    }
                    if (textViewChangeListener != null) {
                        textViewChangeListener.onBeforeCopy(selStart, selEnd);
                    }
                    result = super.onTextContextMenuItem(id);
                    clipData = clipboardManager.getPrimaryClip();
                    if (clipData == null || clipData.getItemCount() == 0
                            || (clipData.getItemCount() > 0 &&
                            clipData.getItemAt(0).getText() == null)) {
                        return result;
                    }
                    // The raw clipboard text, markers included, goes into sPendingNoteTitle before
                    // cleaning. The lazy case-insensitive pattern removes each image block
                    // separately, then record markers go. Example:
                    // "a__END_OF_PART__IMG_x__END_OF_PART__b__RECORD__" becomes "ab".
                    String ClipboardText = clipData.getItemAt(0).getText().toString();
                    NotesStaticUtils.sPendingNoteTitle = ClipboardText;
                    LogUtils.debug("LinedEditText",
                        "---cut or copy content---StaticUtils.mCopyContentForNotes=");
                    String regex = "__END_OF_PART__IMG_.*?__END_OF_PART__";
                    String sub = Pattern.compile(regex, Pattern.CASE_INSENSITIVE)
                        .matcher(ClipboardText).replaceAll("");
                    sub = sub.replaceAll("__RECORD__", "");
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("notes text", sub));
                    if (lastCopyTime == 0) {
                        lastCopyTime = System.currentTimeMillis();
                    } else {
                        long currentTime = System.currentTimeMillis();
                        if ((currentTime - lastCopyTime) < 1000) {
                            return result;
                        }
                    }
                    break;
                // Copy follows the same steps as cut but has no blocking check, since no text is
                // removed.
                case android.R.id.copy:
                    setSelectItemClickSate(false);
                    if (textViewChangeListener != null) {
                        textViewChangeListener.onBeforeCopy(selStart, selEnd);
                    }

                    result = super.onTextContextMenuItem(id);
                    clipData = clipboardManager.getPrimaryClip();
                    if (clipData == null || clipData.getItemCount() == 0
                            || (clipData.getItemCount() > 0 && clipData.getItemAt(0).getText() == null)) {
                        return result;
                    }
                    String ClipboardText2 = clipData.getItemAt(0).getText().toString();
                    NotesStaticUtils.sPendingNoteTitle = ClipboardText2;
                    LogUtils.debug("LinedEditText",
                        "---cut or copy content---StaticUtils.mCopyContentForNotes=");
                    String regex2 = "__END_OF_PART__IMG_.*?__END_OF_PART__";
                    String sub2 = Pattern.compile(regex2, Pattern.CASE_INSENSITIVE)
                        .matcher(ClipboardText2).replaceAll("");
                    sub2 = sub2.replaceAll("__RECORD__", "");
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("notes text", sub2));
                    if (lastCopyTime == 0) {
                        lastCopyTime = System.currentTimeMillis();
                    } else {
                        long currentTime = System.currentTimeMillis();
                        if ((currentTime - lastCopyTime) < 1000) {
                            return result;
                        }
                    }
                    break;
                // Paste compares the cleaned pending text with the clipboard text. When they are
                // equal, the raw pending text with its markers is pasted. When they differ,
                // sPendingNoteContent is cleared and the clipboard text is pasted. When only one
                // side exists, that side is used.
                case android.R.id.paste:
                    setSelectItemClickSate(false);
                    CharSequence mText2 = null;
                    String mText1 = NotesStaticUtils.sPendingNoteTitle;
                    if (mText1 != null) {
                        String regex3 = "__END_OF_PART__IMG_.*?__END_OF_PART__";
                        mText1 = Pattern.compile(regex3, Pattern.CASE_INSENSITIVE)
                            .matcher(mText1).replaceAll("");
                        mText1 = mText1.replaceAll("__RECORD__", "");
                    }
                    clipData = clipboardManager.getPrimaryClip();
                    if (clipData != null) {
                        ClipData.Item item = clipData.getItemAt(0);
                        mText2 = item.coerceToText(NotesApplication.getInstance());
                        LogUtils.warn("LinedEditText",
                            "---onTextContextMenuItem---mText=");
                        if (mText1 != null && mText2 != null) {
                            if (mText1.equals(mText2)) {
                                LogUtils.debug("LinedEditText", "onPaste: mCopyContentForNotes == mClipText");
                                if (textViewChangeListener != null) {
                                    textViewChangeListener.onPasteText(getSelectionStart(), getSelectionEnd(),
                                            NotesStaticUtils.sPendingNoteTitle);
                                }
                            } else {
                                LogUtils.debug("LinedEditText", "onPaste: mCopyContentForNotes != mClipText");
                                NotesStaticUtils.sPendingNoteContent = null;
                                if (textViewChangeListener != null) {
                                    textViewChangeListener.onPasteText(getSelectionStart(), getSelectionEnd(),
                                            mText2.toString());
                                }
                            }
                        } else if (mText1 != null && mText2 == null) {
                            if (textViewChangeListener != null) {
                                textViewChangeListener.onPasteText(getSelectionStart(), getSelectionEnd(),
                                        NotesStaticUtils.sPendingNoteTitle);
                            }
                        } else if (mText1 == null && mText2 != null) {
                            if (textViewChangeListener != null) {
                                textViewChangeListener.onPasteText(getSelectionStart(), getSelectionEnd(),
                                        mText2.toString());
                            }
                        }
                    }
                    // Always reports handled; nothing is inserted when the clipboard or the
                    // listener is missing.
                    return true;
                default:
                    break;
            }
        } else {
            setSelectItemClickSate(false);
            try {
                if (getSelectionEnd() - getSelectionStart() == 1) {
                    if (getSelectionStart() + 3 <= getText().toString().length() && "__E".equals(
                            getText().toString().substring(getSelectionStart(), getSelectionStart() + 3))) {
                        setNotesSelection(getSelectionStart());
                    } else if (getSelectionStart() - 2 >= 0 && "T__".equals(
                            getText().toString().substring(getSelectionStart() - 2, getSelectionEnd()))) {
                        setNotesSelection(getSelectionEnd());
                    } else if (NoteInfo.BULLET_EMPTY.equals(
                            getText().toString().substring(getSelectionStart(), getSelectionEnd()))
                            || NoteInfo.BULLET_FILLED.equals(
                            getText().toString().substring(getSelectionStart(), getSelectionEnd()))) {
                        setNotesSelection(getSelectionEnd());
                    } else if (getSelectionEnd() + 1 <= getText().toString().length() && (
                            NoteInfo.BULLET_EMPTY
                            .equals(getText().toString().substring(getSelectionEnd(), getSelectionEnd() + 1))
                            || NoteInfo.BULLET_FILLED
                            .equals(getText().toString().substring(getSelectionEnd(), getSelectionEnd() + 1)))) {
                        setNotesSelection(getSelectionEnd() - 2);
                    }
                }
            } catch(Exception exception) {
                LogUtils.debug("LinedEditText", "---startSelectingText Exception---" + exception.toString());
                exception.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.debug("LinedEditText", "keyCode =" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                LogUtils.debug("NotesRecordSpan", "onKeyDown,start:" + getSelectionStart()
                        + ",end:" + getSelectionEnd());
                if (textViewChangeListener != null) {
                    int start = 0;
                    int end = 0;
                    if (getSelectionStart() == getSelectionEnd()) {
                        LeadingMarginSpan[] spans = getEditableText().
                                getSpans(getSelectionStart(), getSelectionStart(),
                                        LeadingMarginSpan.class);
                        int spanType = -1;
                        if (spans != null && spans.length > 0) {
                            spanType = NotesStaticUtils.getSpanType(spans[0]);
                        }
                        // A newline before the cursor whose preceding character is under a
                        // NotesCheckLeadingSpan and is not "_" only records state 1; the default
                        // deletion still happens.
                        if (getSelectionStart() - 1 >= 0 && "\n"
                                .equals(String.valueOf(getText().toString()
                                        .charAt(getSelectionStart() - 1)))
                                && (getEditableText()
                                .getSpans(getSelectionStart() - 2,
                                getSelectionStart() - 1, NotesCheckLeadingSpan.class).length > 0)
                                &&
                                ! "_".equals(getText().toString().substring(
                                getSelectionStart() - 2, getSelectionStart() - 1))) {
                            deleteState = 1;
                        } else if (getSelectionStart() - 1 >= 0 && (NoteInfo.BULLET_EMPTY
                                .equals(String.valueOf(getText().toString()
                                        .charAt(getSelectionStart() - 1))) ||
                                NoteInfo.BULLET_FILLED.equals(String.valueOf(getText().toString()
                                        .charAt(getSelectionStart() - 1))))) {
                            deleteState = 2;
                        } else if (getSelectionStart() - 10 - 1 >= 0 && "__RECORD__\n"
                                .equals(getText().toString().substring(getSelectionStart() - 10 - 1,
                                        getSelectionStart())) && (getSelectionStart() < getText().length() &&
                                '\n' != getText().toString().charAt(getSelectionStart()) ||
                                        getSelectionStart() >= getText().length())) {
                            LogUtils.debug("LinedEditText",
                                    "---/n after record span shouldn't be deleted---");
                            setNotesSelection(getSelectionStart() - 1);
                            return true;
                        } else if (getSelectionStart() - 15 - 1 > 0 && "__END_OF_PART__\n"
                                .equals(getText().toString().substring(getSelectionStart() - 15 - 1,
                                        getSelectionStart())) && (getSelectionStart() < getText().length() &&
                                '\n' != getText().toString().charAt(getSelectionStart()) ||
                                        getSelectionStart() >= getText().length())) {
                            LogUtils.debug("LinedEditText",
                                "---/n after image span shouldn't be deleted---");
                            setNotesSelection(getSelectionStart() - 1);
                            return true;
                        } else if (getSelectionStart() - 2 - 1 > 0 && "\u25c0 \n"
                                .equals(getText().toString().substring(getSelectionStart() - 2 - 1,
                                        getSelectionStart())) && (getSelectionStart() < getText().length() &&
                                '\n' != getText().toString().charAt(getSelectionStart()) ||
                                        getSelectionStart() >= getText().length())) {
                            LogUtils.debug("LinedEditText",
                                "---/n after location span shouldn't be deleted---");
                            setNotesSelection(getSelectionStart() - 1);
                            return true;
                        } else if (getSelectionStart() - 2 - 1 > 0 && "\u25c0 \n"
                                .equals(getText().toString().substring(getSelectionStart() - 2 - 1,
                                        getSelectionStart())) && (getSelectionStart() < getText().length() &&
                                '\n' != getText().toString().charAt(getSelectionStart()) ||
                                        getSelectionStart() >= getText().length())) {
                            LogUtils.debug("LinedEditText",
                                "---/n after location span shouldn't be deleted---");
                            setNotesSelection(getSelectionStart() - 1);
                            return true;
                        } else if (spanType == 8
                                || spanType == 7) {

                            if (getSelectionStart() - 1 >= 0 && "\u200b"
                                    .equals(getText().toString().substring(getSelectionStart() - 1,
                                            getSelectionStart()))) {
                                LogUtils.debug("LinedEditText", "---delete extra space---onKeyDown");
                                getEditableText().delete(getSelectionStart() - 1, getSelectionStart());
                                textViewChangeListener.onDeleteSpan(getSelectionStart(), 4);
                                return true;
                            }

                            if ((getSelectionStart() - 2 >= 0 && "\n"
                                    .equals(getText().toString().substring(getSelectionStart() - 2,
                                    getSelectionStart() - 1)))
                                    || (getSelectionStart() == 1 && !"\u200b".equals(
                                    getText().toString().substring(0, 1)))) {
                                LogUtils.debug("LinedEditText", "---add extra space---onKeyDown");
                                getEditableText()
                                        .replace(getSelectionStart() - 1, getSelectionStart(), "\u200b");
                                return true;
                            }

                            if ((getSelectionStart() - 1 >= 0 && "\n"
                                    .equals(getText().toString().substring(getSelectionStart() - 1,
                                    getSelectionStart())))
                                    || (getSelectionStart() == 0)) {

                                LogUtils.debug("LinedEditText", "---clear leadingSpan---onKeyDown");
                                textViewChangeListener.onDeleteSpan(getSelectionStart(), 4);
                                return true;
                            }

                        }

                        // start is one before the cursor and end one before that, and this pair
                        // feeds the record-span checks below.
                        start = getSelectionEnd() - 1;
                        end = start - 1;
                    } else if (getSelectionStart() < getSelectionEnd()) {
                        deleteState = 3;
                        start = getSelectionStart();
                        end = getSelectionEnd();
                    }

                    if (hasRecordSpanInRange(start, end)) {
                        textViewChangeListener.onSpanRangeTouched();
                    }

                    // A span in state 2 or 4 in range consumes the key, so nothing is deleted.
                    if (isDeleteRecordSpanInRange(start, end)) {
                        return true;
                    }

                }
                break;
            case KeyEvent.KEYCODE_ENTER:
                // On list lines of type 7 or 8, Enter at the end of a line that has only its
                // zero-width space, or is empty, ends the list. The placeholder is removed,
                // onKeyDelete(true) is sent and no newline is inserted.
                isEnterKeyPressed = true;
                LeadingMarginSpan[] spans = getEditableText().
                        getSpans(getSelectionStart(), getSelectionStart(),
                                LeadingMarginSpan.class);
                int spanType = -1;
                if (spans != null && spans.length > 0) {
                    spanType = NotesStaticUtils.getSpanType(spans[0]);
                }
                if (spanType == 8 || spanType == 7) {
                    if ((getSelectionStart() + 1 > getText().length()
                            || "\n".equals(getText().toString()
                                    .substring(getSelectionStart(), getSelectionStart() + 1)))) {

                        if (getSelectionStart() - 1 >= 0 && "\u200b".equals(getText().toString()
                                .substring(getSelectionStart() - 1, getSelectionStart()))) {
                            LogUtils.debug("LinedEditText", "---delete extra space 1---onKeyDown");

                            getEditableText().delete(getSelectionStart() - 1, getSelectionStart());
                            if (textViewChangeListener != null) {
                                textViewChangeListener.onKeyDelete(getSelectionStart(), true);
                            }
                            return true;
                        }

                        if ((getSelectionStart() - 1 >= 0 && "\n"
                                .equals(getText().toString()
                                        .substring(getSelectionStart() - 1, getSelectionStart())))
                                || (getSelectionStart() == 0)) {
                            LogUtils.debug("LinedEditText", "---clear leadingSpan 2---onKeyDown");
                            if (textViewChangeListener != null) {
                                textViewChangeListener.onKeyDelete(getSelectionStart(), true);
                            }
                            return true;
                        }
                    }
                }
                break;
            // Arrow keys move the cursor through super, but the key is reported as handled
            // whatever super returned.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                boolean touch = super.onKeyDown(keyCode, event);
                LogUtils.debug("LinedEditText", "onKeyDown KEYCODE_DPAD_RIGHT touch =" + touch);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                touch = super.onKeyDown(keyCode, event);
                LogUtils.debug("LinedEditText", "onKeyDown KEYCODE_DPAD_LEFT touch =" + touch);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                isEnterKeyPressed = false;
                if (textViewChangeListener != null) {
                    int selectionStart = getSelectionStart();
                    textViewChangeListener.onKeyDelete(selectionStart, false);
                }
                break;
            case KeyEvent.KEYCODE_DEL: {
                deleteState = 0;
            }
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setOnTouchListener(final OnTouchListener touchListener) {
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    dismissMagnifier();
                }
                return touchListener != null && touchListener.onTouch(v, event);
            }
        });
    }

    /**
     * Reaches the platform Editor through reflection on TextView's mEditor field and calls dismiss
     * on its mMagnifierAnimator when that field holds a value. A missing class or field is only
     * logged.
     */
    private void dismissMagnifier(){
        try {
            LogUtils.debug("LinedEditText", "dismissMagnifier: ");
            Class<?> editorClazz = Class.forName("android.widget.Editor");
            Object mEditor = ReflectionUtils.getFieldValue(this, "mEditor", TextView.class);

            Class<?> magnifierClazz = Class.forName("android.widget.Editor$MagnifierMotionAnimator");
            Object magnifier = ReflectionUtils.getFieldValue(mEditor, "mMagnifierAnimator", editorClazz);
            if (magnifier != null) {
                ReflectionUtils.invokeMethod(magnifier, magnifierClazz, "dismiss", null, null);
            }
        } catch (IllegalAccessException | ClassNotFoundException | NoSuchFieldException e) {
            LogUtils.error("LinedEditText", "dismissMagnifier error, msg = " + e.getMessage());
        }
    }

    @Override
    public int getOffsetForPosition(float x, float y) {
        int ret = -1;
        try {
            ret = super.getOffsetForPosition(x, y);
        } catch (Exception exception) {
            LogUtils.errorWithThrowable("LinedEditText", "---getOffsetForPosition FAILED!!! Exception !---", exception);
        }
        return ret;
    }

    /**
     * Sets the flag that makes onSelectionChanged clamp against savedSelectionStart.
     */
    public void setSelectItemClickSate(boolean clicked) {
        selectItemClicked = clicked;
    }
}
