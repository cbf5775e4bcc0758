package com.vivo.notes;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemProperties;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import checklist.CheckedItemSpan;
import com.vivo.notes.span.NotesFontSizeSpan;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.TitleEditText;
import app.editor.EditAction;
import app.editor.NoteInfo;
import app.editor.NotesSaveLoadHelper;
import app.bitmapcache.EmptyImageSpan;
import input.KeyboardInputConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import recorder.RecordInfo;
import recorder.RecordManager;
import recorder.RecordSpan;
import app.span.LocationSpan;
import app.span.TypedSpan;
import app.input.TableSpan;
import app.util.ActivityTracker;
import app.util.LayoutUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.ReportUtils;
import app.util.VoiceUtils;

public class EditWidgetFragment extends BaseNoteFragment implements
        View.OnClickListener, LinedEditText.EditListener, RecordManager.RecordListener,
        KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {
    private static final String TAG = "EditWidgetFragment";

    private ImageTextButton recordButton;
    private boolean isActivityLaunching;
    EditReceiver broadcastReceiver;
    private Context context;
    private TextView titleView;
    private View rootView;
    private TextView dateView;
    private TextView dateView2;
    private String titleText;
    private TextView timeView;
    private String contentText;
    private LinearLayout formatLayout;
    private LinearLayout toolbarLayout;
    private LinearLayout bottomLayout;
    private boolean isEditInListItem;
    private LinearLayout bottomBar2;
    private NotesSaveLoadHelper noteData;
    private boolean isEncrypted2;
    private RelativeLayout bottomBar3;
    private RelativeLayout backgroundLayout;
    private LinedEditText contentEditor;
    private String currentState;
    private TitleEditText titleEditor;
    private RecordManager recordManager;
    private int cursorIndex = 0;
    private boolean isEditing = false;
    private int cursorPosition2 = 0;
    private int scrollOffset = 0;
    private int lastCursorPosition = 0;
    public boolean needTransition = false;
    private boolean isSaving = false;
    private RecordSpan currentRecordSpan = null;
    private boolean isLocked = false;
    private boolean canEdit = true;
    private boolean isEditable2 = false;
    private boolean isAlarmSet = false;
    private int selectedIndex = -1;
    public boolean needRefresh = false;
    private DialogInterface.OnClickListener dialogConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            NotesUtils.handleDialogConfirm(EditWidgetFragment.this.context);
            EditWidgetFragment.this.refreshAfterDialogConfirm();
        }
    };
    private int lastPlayedIndex = 0;

    /**
     * The title item takes the current cursorIndex, and the index then advances. A long press is
     * consumed in view mode and passed on otherwise.
     */
    public void initTitleView() {
        View title = createListItem("", cursorIndex);
        cursorIndex++;
        titleEditor.setOnTouchListener(mTouchListener2);
        titleEditor.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (EditAction.ACTION_VIEW.equals(currentState)) {
                    return true;
                }
                return false;
            }
        });
        titleEditor.setOnEditorActionListener(mEditorActionListener);
        addParagraphView(title, -1);
    }

    private class NoteSaveCallback implements NotesSaveLoadHelper.SaveCallback {

        @Override
        public void onSaveStart() {
            LogUtils.debug(TAG, "---enter onNoteSaving---");
            charLimitState = 0;
            contentChanged = true;
            VoiceUtils.inEditMode = false;
        }

        /**
         * The title update is posted through messageHandler. It is skipped when there is no
         * handler.
         */
        @Override
        public void onSaveEnd() {
            noteUri = noteData.getNoteInfo().getUri();
            setNoteType(noteData.getState());
            if (messageHandler != null) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(noteData.getNoteInfo().subject);
                    }
                });
            }
        }

    }

    public void registerSaveListener() {
        noteData.setCallBacks(new NoteSaveCallback());
    }

    /**
     * Syncs the current record span's state with the recorder's state. Each branch changes
     * record.state only when it holds the expected prior value: recorder 4 turns 2 into 4,
     * recorder 3 turns 18 into 19, recorder 2 turns 19 into 18, and recorder 1 turns 4 into 2. Any
     * other combination leaves the record as it is.
     */
    @Override
    public void onStateChanged(int state) {
        
        if (currentRecordSpan != null && recordManager != null) {
            LogUtils.debug(TAG, "onStateChanged,recordState:"+recordManager.getRecordState());
            RecordInfo record = currentRecordSpan.getRecord();
            if (record == null) {
                return;
            }
            // The note's current font size is copied onto the record before it is written back, so
            // the span's text size matches the note.
            record.fontSize = noteData.getNoteInfo().getFontSize();
            if (recordManager.getRecordState() == 4) {
                LogUtils.debug(TAG, "Recorder.RECORDING_PAUSE_STATE:4");
                if (messageHandler != null) {
                    LogUtils.debug(TAG, "onStateChanged,removeMessages,MSG_UPDATE_NOTIFY_RECORD_TIME");
                    messageHandler.removeMessages(4097);
                    // This clears every pending callback and message on the handler, not only
                    // 4097.
                    messageHandler.removeCallbacksAndMessages(null);
                }
                if (record.state == 2) {
                    record.state = 4;
                    currentRecordSpan.setRecord(record);
                }
                setNoteDirty(true);
                refreshPlayTimeInside();
            } else if (recordManager.getRecordState() == 3) {
                if (record.state == 18) {
                    record.state = 19;
                    currentRecordSpan.setRecord(record);
                }
                refreshPlayTimeInside();
            } else if (recordManager.getRecordState() == 2) {
                if (record.state == 19) {
                    record.state = 18;
                    currentRecordSpan.setRecord(record);
                }
                refreshPlayTimeInside();
            } else if (recordManager.getRecordState() == 1) {
                if (record.state == 4) {
                    record.state = 2;
                    currentRecordSpan.setRecord(record);
                }
                refreshPlayTimeInside();
                if (isEncrypted2) {
                    messageHandler.removeMessages(4097);
                    messageHandler.sendEmptyMessage(4097);
                }
            }
        } else if (recordManager != null && recordManager.getRecordState() == 0) {
            recordManager.stopPlayService();
        }

        // The notification is refreshed on every state change whenever a recorder exists, even
        // after the early paths above.
        if (recordManager != null) {
            recordManager.refreshNotification();
        }
    }

    /**
     * Removes the first LeadingMarginSpan overlapping the selection. It then re-applies a span of
     * the same type to the parts of the old span that lie outside the selected paragraphs.
     * Example: span 0..30, a '\n' at 9 and 15, and selection 10..15 give a middle-paragraph case,
     * which restores 0..9 and 16..30.
     */
    public void clearCurrentParagraphSpan(int selectionStart, int selectionEnd) {
        try {
            LeadingMarginSpan ls[] = contentEditor.getEditableText().getSpans(selectionStart,
                    selectionEnd, LeadingMarginSpan.class);
            if (null != ls && ls.length > 0) {
                int spanStart = contentEditor.getEditableText().getSpanStart(ls[0]);
                int spanEnd = contentEditor.getEditableText().getSpanEnd(ls[0]);
                int spanType = NotesStaticUtils.getSpanType(ls[0]);
                contentEditor.getEditableText().removeSpan(ls[0]);

                // Index of the line break before the selection, or -1 when selectionStart is 0.
                int lastLineEnd = contentEditor.getEditableText().toString()
                        .lastIndexOf("\n", selectionStart - 1);
                int nextLineEnd = contentEditor.getEditableText().toString()
                        .indexOf("\n", selectionEnd);
                boolean isFirstParagraph = false;
                boolean isLastParagraph = false;
                // The selection is in the span's first paragraph when no '\n' lies between the
                // span start and the selection start. The last-paragraph test mirrors this after
                // the selection end.
                isFirstParagraph = !contentEditor.getEditableText().toString()
                        .substring(spanStart, selectionStart).contains("\n");
                isLastParagraph = !contentEditor.getEditableText().toString()
                        .substring(selectionEnd, spanEnd).contains("\n");
                LogUtils.debug(TAG, "---clearCurrentParagraphSpan---" + "spanStart:" + spanStart
                        + " spanEnd:" + spanEnd + " isFirstParagraph:" + isFirstParagraph
                         + " isLastParagraph:" + isLastParagraph);

                if (isFirstParagraph && isLastParagraph) {
                    // the span covered only the cleared paragraphs, nothing to restore
                } else if (isFirstParagraph && !isLastParagraph) {
                    if (nextLineEnd < spanEnd) {
                        LogUtils.debug(TAG, "------include first paragraph-----setSpan:"
                                +(nextLineEnd+1)+ " "+ spanEnd);
                        if ((nextLineEnd+1) < spanEnd) {
                            contentEditor.getEditableText().setSpan(
                                getSpanProvider(spanType, -1), (nextLineEnd + 1),
                                spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                } else if (!isFirstParagraph && isLastParagraph) {
                    LogUtils.debug(TAG, "------include last paragraph-----setSpan:"
                            +spanStart+ " "+ lastLineEnd);
                    if (spanStart < lastLineEnd) {
                        contentEditor.getEditableText().setSpan(getSpanProvider(spanType, -1),
                                spanStart, lastLineEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else {
                    LogUtils.debug(TAG, "------middle paragraph-----setSpan:"
                            +spanStart+ " "+ lastLineEnd+"/"+ (nextLineEnd + 1)+" "+spanEnd);
                    contentEditor.getEditableText().setSpan(getSpanProvider(spanType, -1),
                            spanStart, lastLineEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    // If the paragraph after the selection starts with another empty line, the
                    // restored tail begins one character later.
                    if ((nextLineEnd + 1) < spanEnd) {
                        if('\n' == contentEditor.getEditableText().charAt(nextLineEnd + 1)){
                            LogUtils.debug(TAG,"-----exist extra enter, shift right------");
                            nextLineEnd++;
                        }
                        contentEditor.getEditableText().setSpan(getSpanProvider(spanType, -1),
                                (nextLineEnd + 1), spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                // Checkbox cleanup and the refresh run only after the spans are re-applied, so
                // they see the final layout.
                cleanSelectionCheckbox(selectionStart, selectionEnd);
                refreshEditText();
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "---clearCurrentParagraphSpan Exception---" + e);
            e.printStackTrace();
        }
    }

    /**
     * Runs on a snapshot of the text taken before the loop. The '.*' does not cross line breaks,
     * and it is greedy, so it spans from the first to the last __END_OF_PART__ on one line.
     */
    public void clearMarkedParagraphSpans() {
        String regEx = "__RECORD__|__END_OF_PART__.*__END_OF_PART__";
        final Pattern pattern = Pattern.compile(regEx);
        final Matcher matcher = pattern.matcher(contentEditor.getText().toString());

        while (matcher.find()) {
            int currentElementStart = matcher.start();
            // End + 1 pulls in the character after the marker. A marker at the very end of the
            // text fails the length check and is skipped.
            int currentElementEnd = (matcher.end() + 1);
            if (currentElementStart >= 0 && currentElementEnd >= 0
                    && currentElementEnd <= contentEditor.length()) {
                clearCurrentParagraphSpan(currentElementStart, currentElementEnd);
            }
        }
    }

    /**
     * Every backspace is handled here. The method always returns true, so the default deletion
     * never runs. When the content has a non-empty selection, nothing is deleted.
     */
    @Override
    public boolean onKeyboardBackspace() {
        int titleSelStart = titleEditor.getSelectionStart();
        LogUtils.debug(TAG, "---onKeyboardBackspace---" + "getSelectionStart()="
                + contentEditor.getSelectionStart() + ", titleSelStart=" + titleSelStart);
        if (titleEditor.hasFocus()) {
            LogUtils.debug(TAG, "is deleting TITLE");
            // At title position 0 there is nothing before the caret, so nothing is deleted.
            if (titleSelStart - 1 >= 0) {
                titleEditor.getEditableText().delete(titleSelStart - 1, titleSelStart);
            }
        } else {
            if (contentEditor.getSelectionStart() == contentEditor.getSelectionEnd()) {
                LeadingMarginSpan[] ls = contentEditor.getEditableText().getSpans(
                        contentEditor.getSelectionStart(), contentEditor.getSelectionStart(),
                        LeadingMarginSpan.class);
                RecordSpan[] recordSpans = contentEditor.getEditableText().getSpans(
                        contentEditor.getSelectionStart(), contentEditor.getSelectionStart(),
                        RecordSpan.class);
                EmptyImageSpan[] emptyImageSpans = contentEditor.getEditableText().getSpans(
                        contentEditor.getSelectionStart(), contentEditor.getSelectionStart(),
                        EmptyImageSpan.class);
                LocationSpan[] locationSpans = contentEditor.getEditableText().getSpans(
                        contentEditor.getSelectionStart(), contentEditor.getSelectionStart(),
                        LocationSpan.class);
                TableSpan[] tableSpans = contentEditor.getEditableText().getSpans(
                        contentEditor.getSelectionStart(), contentEditor.getSelectionStart(),
                        TableSpan.class);
                int spanType = -1;

                if (null != ls && ls.length > 0) {
                    spanType = NotesStaticUtils.getSpanType(ls[0]);
                }
                // "__RECORD__" is 10 characters, and with its '\n' the window is 11. Example:
                // caret 20 checks text 9..20. If the marker line ends the text or is followed by a
                // non-empty line, the caret only steps back one and the break is kept. The '> 0'
                // test means a marker starting at index 0 is not matched.
                if (((contentEditor.getSelectionStart() - 10 - 1) > 0)
                        && "__RECORD__\n".equals(contentEditor.getText().toString().substring(
                                contentEditor.getSelectionStart() - 10
                                        - 1, contentEditor.getSelectionStart()))
                        && ((contentEditor.getSelectionStart() < contentEditor.getText().length() && '\n' != contentEditor
                                .getText().toString().charAt(contentEditor.getSelectionStart()))
                                || (contentEditor.getSelectionStart() >= contentEditor.getText()
                                        .length()))) {
                    LogUtils.debug(TAG, "---/n after record span shouldn't be deleted---");
                    setContentSelection(contentEditor.getSelectionStart() - 1);
                    return true;
                } else if (((contentEditor.getSelectionStart() - 15 - 1) > 0)
                        && "__END_OF_PART__\n".equals(contentEditor.getText().toString()
                                .substring(
                                        contentEditor.getSelectionStart()
                                                - 15 - 1,
                                        contentEditor.getSelectionStart()))
                        && ((contentEditor.getSelectionStart() < contentEditor.getText().length() && '\n' != contentEditor
                                .getText().toString().charAt(contentEditor.getSelectionStart()))
                                || (contentEditor.getSelectionStart() >= contentEditor.getText()
                                        .length()))) {
                    LogUtils.debug(TAG, "---/n after image span shouldn't be deleted---");
                    setContentSelection(contentEditor.getSelectionStart() - 1);
                    return true;
                } else if (spanType == 8
                        || spanType == 7) {
                    if ((contentEditor.getSelectionStart() - 1 >= 0)
                            && "\u200B".equals(contentEditor.getText().toString()
                                    .substring(contentEditor.getSelectionStart() - 1,
                                            contentEditor.getSelectionStart()))) {
                        LogUtils.debug(TAG, "---delete extra space---onKeyDown");
                        contentEditor.getEditableText().delete(
                                contentEditor.getSelectionStart() - 1,
                                contentEditor.getSelectionStart());
                        onDeleteSpan(contentEditor.getSelectionStart(), 4);
                        return true;
                    } else if (((contentEditor.getSelectionStart() - 2 >= 0) && "\n".equals(contentEditor
                            .getText().toString()
                            .substring(contentEditor.getSelectionStart() - 2,
                                    contentEditor.getSelectionStart() - 1)))
                            || ((contentEditor.getSelectionStart() == 1) && !"\u200B"
                                    .equals(contentEditor.getText().toString().substring(0, 1)))) {
                        LogUtils.debug(TAG, "---add extra space---onKeyDown");
                        contentEditor.getEditableText().replace(
                                contentEditor.getSelectionStart() - 1,
                                contentEditor.getSelectionStart(), "\u200B");
                        return true;
                    } else if (((contentEditor.getSelectionStart() - 1 >= 0) && "\n"
                            .equals(contentEditor.getText().toString()
                                    .substring(contentEditor.getSelectionStart() - 1,
                                            contentEditor.getSelectionStart())))
                            || contentEditor.getSelectionStart() == 0) {
                        // delete leading space span of "\n"
                        LogUtils.debug(TAG, "---clear leadingSpan---onKeyDown");
                        onDeleteSpan(contentEditor.getSelectionStart(), 4);
                        return true;
                    }
                }

                // Playback is stopped before anything inside a record span is removed.
                int editStart = contentEditor.getSelectionStart();
                boolean isInRecordSpan = contentEditor.hasRecordSpanInRange(editStart, editStart);
                if (isInRecordSpan) {
                    onSpanRangeTouched();
                }
                // A true result means the record span was dealt with by the editor, and this key
                // press is consumed.
                if (contentEditor.isDeleteRecordSpanInRange(editStart, editStart)) {
                    return true;
                }
                // Only the first span of each kind is checked. Priority is record, then image,
                // then location, then table, then a single character. A hit deletes the span's
                // whole range in one press.
                if (recordSpans.length > 0) {
                    LogUtils.debug(TAG,
                            "is deleting RECORD, start="
                                    + contentEditor.getEditableText().getSpanStart(recordSpans[0])
                                    + ", end="
                                    + contentEditor.getEditableText().getSpanEnd(recordSpans[0]));
                    contentEditor.getEditableText().delete(
                            contentEditor.getEditableText().getSpanStart(recordSpans[0]),
                            contentEditor.getEditableText().getSpanEnd(recordSpans[0]));

                } else if (emptyImageSpans.length > 0) {
                    LogUtils.debug(TAG,
                            "is deleting PICTURE, start="
                                    + contentEditor.getEditableText().getSpanStart(
                                            emptyImageSpans[0])
                                    + ", end="
                                    + contentEditor.getEditableText().getSpanEnd(
                                            emptyImageSpans[0]));
                    contentEditor.getEditableText().delete(
                            contentEditor.getEditableText().getSpanStart(emptyImageSpans[0]),
                            contentEditor.getEditableText().getSpanEnd(emptyImageSpans[0]));

                } else if (locationSpans.length > 0) {
                    LogUtils.debug(TAG,
                            "is deleting LOCATION, start="
                                    + contentEditor.getEditableText().getSpanStart(
                                            locationSpans[0])
                                    + ", end="
                                    + contentEditor.getEditableText().getSpanEnd(locationSpans[0]));
                    contentEditor.getEditableText().delete(
                            contentEditor.getEditableText().getSpanStart(locationSpans[0]),
                            contentEditor.getEditableText().getSpanEnd(locationSpans[0]));
                } else if (tableSpans.length > 0) {
                    LogUtils.debug(TAG,
                            "is deleting Table, start="
                                    + contentEditor.getEditableText().getSpanStart(tableSpans[0])
                                    + ", end="
                                    + contentEditor.getEditableText().getSpanEnd(tableSpans[0]));
                    contentEditor.getEditableText().delete(
                            contentEditor.getEditableText().getSpanStart(tableSpans[0]),
                            contentEditor.getEditableText().getSpanEnd(tableSpans[0]));
                } else {
                    LogUtils.debug(TAG, "is deleting WORD");
                    // At position 0 a plain backspace deletes nothing.
                    if (editStart > 0) {
                        contentEditor.getEditableText().delete(editStart - 1, editStart);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onCompleted() {
        refreshPlayComplete();
    }

    @Override
    public void onSpanRangeTouched() {
        refreshStopPlayingBeforeDelete();
    }

    /**
     * Fast repeated clicks and locked notes are ignored. The clicked span is cast to TypedSpan, so
     * it must be one.
     */
    @Override
    public void onSpanClick(ReplacementSpan clickedSpan) {
        if (NotesStaticUtils.isFastClick()) {
            // prevent click too quick
            return;
        }
        if (isLocked) {
            return;
        }

        EditActionDispatcher dispacher = EditActionDispatcher.getManager(1, this);
        dispacher.onSpanChanged((TypedSpan) clickedSpan);
        LogUtils.debug(TAG, "<onClickTableSpan>");
    }

    /**
     * Selection state is refreshed before extra spaces are cleared.
     */
    @Override
    public void onSelectionChanged2() {
        refreshSelectionState(false);
        clearCurrentParagraphExtraSpace();
    }

    /**
     * Despite the name, this is the line-break path. Position is the caret after the new break,
     * and the previous paragraph ends at position - 1.
     */
    @Override
    public void onKeyDelete(int position, boolean hasSelection) {
        // With a selection, only the paragraph span is cleared. Height and finish state are not
        // updated on this path.
        if (hasSelection) {
            clearCurrentParagraphSpan(contentEditor.getSelectionStart(),
                    contentEditor.getSelectionEnd());
            return;
        }
        // A set isAlarmSet skips all list, font and space handling for exactly one call, because
        // it is reset below.
        if (contentEditor != null && !isAlarmSet) {
            String contentStr = contentEditor.getText().toString();
            if (contentStr.lastIndexOf(NoteInfo.BULLET_EMPTY, position) != -1
                    || contentStr.lastIndexOf(NoteInfo.BULLET_FILLED, position) != -1) {
                if ((contentStr.lastIndexOf(NoteInfo.BULLET_EMPTY, position) > contentStr
                        .lastIndexOf("\n", position - 2))
                        || (contentStr.lastIndexOf(NoteInfo.BULLET_FILLED, position) > contentStr
                                .lastIndexOf("\n", position - 2))) {
                    LogUtils.debug(TAG, "---enter after checkbox---" + "char before selection is:\""
                            + contentStr.substring((position - 2), (position - 1)) + "\"");
                    // A bullet right before the new break, followed by '\n' or the text end, means
                    // the line held only the bullet. Both characters are removed, and the
                    // checklist ends there.
                    if (NoteInfo.BULLET_EMPTY.equals(contentStr.substring((position - 2),
                            (position - 1)))
                            || NoteInfo.BULLET_FILLED.equals(contentStr.substring((position - 2),
                                    (position - 1)))) {
                        if (((position + 1) <= contentEditor.getText().length() && "\n"
                                .equals(contentEditor.getText().toString()
                                        .substring(position, (position + 1))))
                                || position == contentEditor.getText().length()) {
                            contentEditor.getEditableText().delete(position - 2, position);
                            clearCurrentParagraphSpan((position - 2), (position - 2));
                            updateFinishState();
                            return;
                        }
                    }
                    LogUtils.debug(TAG, "---add checkbox---");

                    // Otherwise the checklist continues. The current CheckedItemSpan is cut back
                    // to end at position - 1, and then a new checkbox is placed at position.
                    CheckedItemSpan mSpans[] = contentEditor.getEditableText().getSpans(
                            position - 1, position, CheckedItemSpan.class);
                    if (null != mSpans && mSpans.length > 0) {
                        int spanStart = contentEditor.getEditableText().getSpanStart(mSpans[0]);
                        contentEditor.getEditableText().removeSpan(mSpans[0]);
                        if (spanStart > position - 1) {
                            int spanEnd = contentEditor.getEditableText().getSpanEnd(mSpans[0]);
                            LogUtils.debug(TAG,
                                    "mSpans.length=" + mSpans.length + " | spanStart=" + spanStart
                                            + " | spanEnd=" + spanEnd + " | (selectionStart - 1)="
                                            + (position - 1));
                        } else {
                            contentEditor.getEditableText().setSpan(new CheckedItemSpan(),
                                    spanStart, (position - 1),
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                    switchCheckboxImageSpan(true, false, position);
                    updateFinishState();
                    return;
                }
            }

            int currentParagraphStart = contentEditor.getEditableText().toString()
                    .lastIndexOf("\n", position - 1) + 1;
            int nextParagraphStart = contentEditor.getEditableText().toString()
                    .indexOf("\n", position);
            if (-1 == nextParagraphStart) {
                nextParagraphStart = contentEditor.getEditableText().length();
            }

            // Each font-size span at the caret is split in two with the same level. One part runs
            // up to the end of the previous paragraph, and the other covers the new paragraph.
            // Example: span 0..12, break at 5, caret 6 gives 0..5 and 6..12, where 12 is the next
            // '\n' or the text length.
            NotesFontSizeSpan[] pfs = contentEditor.getEditableText().getSpans(position, position,
                    NotesFontSizeSpan.class);
            if (null != pfs && pfs.length > 0) {
                for (NotesFontSizeSpan notesFontSizeSpan : pfs) {
                    int spanStart = contentEditor.getEditableText().getSpanStart(notesFontSizeSpan);
                    contentEditor.getEditableText().getSpanEnd(notesFontSizeSpan);
                    int fontLevel = notesFontSizeSpan.getLevel();
                    contentEditor.getEditableText().removeSpan(notesFontSizeSpan);
                    contentEditor.getEditableText().setSpan(
                            getSpanProvider(6, fontLevel), spanStart,
                            (currentParagraphStart - 1), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    contentEditor.getEditableText().setSpan(
                            getSpanProvider(6, fontLevel),
                            currentParagraphStart, nextParagraphStart,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            LeadingMarginSpan[] ls = contentEditor.getEditableText().getSpans(
                    contentEditor.getSelectionStart(), contentEditor.getSelectionStart(),
                    LeadingMarginSpan.class);
            if (null != ls && ls.length > 0) {
                for (LeadingMarginSpan leadingMarginSpan : ls) {
                    int spanType = NotesStaticUtils.getSpanType(leadingMarginSpan);
                    // A new line inside span types 8 or 7 gets a zero-width space. The backspace
                    // handling above relies on it.
                    if (spanType == 8
                            || spanType == 7) {
                        LogUtils.debug(TAG,
                                "---insert extra space---" + "onEditTextEnter   mContent.getSelectionStart()="
                                        + contentEditor.getSelectionStart());
                        insertContentAt(contentEditor.getSelectionStart(), "\u200B");
                    }
                }
            }
        }
        isAlarmSet = false;
        fixEditorHeight();
        updateFinishState();
    }

    /**
     * Dialogs are dismissed and playback stopped before the power-save and storage checks. Either
     * check failing shows a snackbar and skips the event report.
     */
    public void onRecordClick(View view) {
        dismissAllDialogs(0);
        refreshStopPlayingBeforeDelete();
        if (SystemProperties.getBoolean("sys.super_power_save", false)) {
            ActivityTracker.showSnackbar(context.getString(2131755875));
            return;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ActivityTracker.showSnackbar(context.getString(2131755364));
            return;
        }
        // This guards against opening the menu twice. The flag is not cleared in this method.
        if (!isActivityLaunching) {
            isActivityLaunching = true;
            showShareMenu(view);
            NotesStaticUtils.sIsFlagFEnabled = true;
        }
        ReportUtils.trackEventVarargs("013|018|01|040", true, "module_name", "3");
    }

    /**
     * Does nothing unless the editor holds at least one record span. An early return keeps
     * currentRecordSpan set; only a full run clears it.
     */
    public void refreshStopPlayingBeforeDelete() {
        if (contentEditor != null && contentEditor.hasRecordSpanInRange(0, contentEditor.getEditableText().toString().length())) {

            if (recordButton != null) {
                recordButton.setImgResource((isEditable2) ? 2131231637 : 2131231636);
                recordButton.setEnabled(true);
            }

            if (currentRecordSpan == null || contentEditor == null || recordManager == null) {
                return;
            }
            recordManager.stopPlayService();
            if (!hasSelectedRecordSpan()) {
                return;
            }

            RecordInfo record = currentRecordSpan.getRecord();
            if (record == null) {
                return;
            }
            // A stop in states 18, 19 or 20 forces the record to its end: playTime becomes
            // duration, and state becomes 21.
            if (record.state == 18 || record.state == 19 || record.state == 20) {
                recordManager.stopPlayback();
                record.playTime = record.duration;
                record.state = 21;
            }
            LogUtils.debug(
                    TAG,
                    "refreshStopPlayingBeforeDelete,recordPlayTime:" + record.playTime + ",recordDuration:" + record.duration
                            + ",index:" + currentRecordSpan.getRecordName());

            record.fontSize = noteData.getNoteInfo().getFontSize();
            currentRecordSpan.setRecord(record);
            currentRecordSpan.setSelected(false);
            String placeholder = getRecordPlaceholder();
            int length = contentEditor.getEditableText().length();
            // The span is re-attached at startPosition..startPosition + placeholder length. If the
            // text has become shorter than that end, the span is left as is. If the recording file
            // is gone, the data is forwarded instead of being re-attached.
            int recordSpanEnd = record.startPosition
                    + placeholder.length();
            if (length >= recordSpanEnd) {
                contentEditor.getEditableText().removeSpan(currentRecordSpan);

                if (LayoutUtils.hasRecording(record.path)) {
                    contentEditor.getEditableText().setSpan(currentRecordSpan, record.startPosition,
                            recordSpanEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    forwardSpanData(record);
                }
            }
            currentRecordSpan = null;
        }
    }

    @Override
    public void onError(int error) {
        LogUtils.debug(TAG, "onError,error:" + error);
        refreshAfterRecordingError();
    }

    public void showTransitionLayout() {
        try {
            LogUtils.debug(TAG, "showTransitionLayout()..");
            // The layout changes only when needTransition is set. Exceptions are logged and
            // swallowed.
            if (needTransition) {
                bottomBar3.setVisibility(View.GONE);
                backgroundLayout.setVisibility(View.VISIBLE);
                backgroundLayout.setBackgroundResource(2131231516);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "---showTransitionLayout Exception !---", e);
        }
    }

    /**
     * Example: sBaseOffset 100 with cursorPosition2 30 gives 70.
     */
    @Override
    public int getContentOffset() {
        return NotesStaticUtils.sBaseOffset - cursorPosition2;
    }

    public void refreshAfterRecordingError() {
        refreshAfterRecording(true);
    }
}
