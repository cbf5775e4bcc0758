package com.vivo.notes;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.vivo.notes.span.NotesCheckLeadingSpan;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.TitleEditText;
import editor.EditorState;
import input.InputSpanView;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.editor.EditAction;
import note.NoteData;
import note.NoteTags;
import recorder.RecordInfo;
import recorder.RecordManager;
import recorder.RecordSpan;
import app.span.AlignedImageSpan;
import storage.NoteStorage;
import app.input.TableSpan;
import app.undo.CommandFlags;
import app.undo.CommandQueue;
import util.EventReporter;
import app.util.LogUtils;
import util.NotesUtils;
import app.util.ResUtils;
import util.ToastUtils;

/**
 * This fragment displays and edits notes.
 */
public class EditNoteFragment extends BaseNoteFragment implements View.OnClickListener, LinedEditText.LinedEditListener, RecordManager.RecordListener,
        InputSpanView.KeyboardListener, TableSpan.OnSpanClickListener {

    private static float downX;
    private static float downY;
    public static int charLimitState;
    private String mode;
    private RelativeLayout headerLayout;
    private RelativeLayout itemLayout;
    private String action;
    private RecordManager mRecordPlayer;
    private SkinButton toolButtonOne;
    private SkinButton toolButtonThree;
    private SkinButton toolButtonFour;
    private SkinButton toolButtonFive;
    private SkinButton toolButtonSix;
    private SkinButton toolButtonSeven;
    private SkinButton toolButtonNine;
    private SkinButton toolButtonEight;
    private SkinButton toolButtonTen;
    private SkinButton toolButtonEleven;
    private SkinButton toolButtonTwelve;
    private boolean pendingFlag;
    private SkinButton toolButtonThirteen;
    private SkinButton toolButtonFourteen;
    private SkinButton toolButtonFifteen;
    private NoteStorage noteStorage;
    private EditNote editNote;
    private Context context;
    private FinishReceiver finishReceiver;
    private TextView dateView;
    private TextView timeView;
    private View contentView;
    private TextView countView;
    private LinearLayout menuLayout;
    private boolean recordNotificationShown;
    private LinearLayout skinPanel;
    private NoteData noteData;
    private RelativeLayout colorLayout;
    private EditorState editorState;
    private RelativeLayout footerLayout;
    private LinedEditText contentEditText;
    private TitleEditText titleEditText;
    private CustomScrollView scrollView;
    private int editMode = 0;
    private int quickLaunchMode = -1;
    private boolean readOnly = false;
    private int clickCount = 0;
    private long lastSaveTime = 0L;
    private int attachmentCount = 0;
    private int recordCount = 0;
    public boolean isEncrypted = false;
    private boolean contentChanged = false;
    private RecordSpan activeRecordSpan = null;
    private boolean extraEnterInserted = false;
    private int lastSelectionStart = 0;
    private int lastCursorIndex = -1;
    private boolean hasPasted = false;

    /**
     * The settings screen is started by an explicit component name and given this package's name.
     * If that activity does not exist, the exception is only logged and no result ever comes back
     * for requestCode.
     */
    public void launchSettings(int requestCode) {
        LogUtils.debug("EditNoteFragment", "---launchSettings---requestCode:" + requestCode);
        ComponentName name = new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(name);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.vivo.notes");
        intent.putExtras(bundle);
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.debug("EditNoteFragment", "==launchSettings=ActivityNotFoundException");
        }
    }

    /**
     * Passing false leaves the flag as it is. This method never sets it.
     */
    public void clearPendingFlag(boolean clear) {
        if (clear) {
            pendingFlag = false;
        }
    }

    /**
     * This also replaces the itemLayout and contentEditText fields. colorLayout, scrollView and
     * titleEditText must already be set before it is called.
     */
    public View getListItemForCreate(String content, int index) {
        View view = LayoutInflater.from(editNote).inflate(2131492986, null);
        itemLayout = (RelativeLayout) view;
        LinedEditText text = (LinedEditText) view.findViewById(2131296744);
        contentEditText = text;
        if (NotesUtils.nightMode) {
            text.setTextColor(ResUtils.getColor(2131099799));
        } else {
            text.setTextColor(ResUtils.getColor(2131099801));
        }
        (headerLayout = (RelativeLayout) LayoutInflater.from(editNote).inflate(2131492988, null)).setId(74271);
        headerLayout.setOnClickListener(this);
        String state = mode;
        // Placement falls back to action when mode is null.
        if (state == null) {
            state = action;
        }
        LogUtils.debug("EditNoteFragment", "<getListItemForCreate> state: " + state);
        if (EditAction.ACTION_VIEW.equals(state)) {
            colorLayout.addView(headerLayout, 2);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
            layoutParams.addRule(3, 2131297238);
            headerLayout.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            layoutParams1.addRule(3, 74271);
            scrollView.setLayoutParams(layoutParams1);
        } else {
            itemLayout.addView(headerLayout, 0);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentEditText.getLayoutParams();
            layoutParams.addRule(3, 74271);
            contentEditText.setLayoutParams(layoutParams);
        }
        // The view is set up only after the header has been placed.
        initContentView();
        String currentState = mode;
        // Focusability is set only when mode is non-null; otherwise the views keep their inflated
        // defaults.
        if (currentState != null) {
            if (!EditAction.ACTION_VIEW.equals(currentState) && !readOnly) {
                contentEditText.setFocusable(true);
                contentEditText.setFocusableInTouchMode(true);
            } else {
                contentEditText.setFocusable(false);
                contentEditText.setFocusableInTouchMode(false);
                titleEditText.setFocusable(false);
                titleEditText.setFocusableInTouchMode(false);
            }
        }
        // Focus is requested only in edit or insert mode, which the branch above has already made
        // focusable.
        if (EditAction.ACTION_EDIT.equals(mode) || EditAction.ACTION_INSERT.equals(mode)) {
            contentEditText.requestFocus();
        }
        contentEditText.setOnTextViewChangeListener(this);
        titleEditText.setOnTextChangedListener(titleTextChangedListener);
        contentEditText.setKeyboardLisetener(this);
        titleEditText.setKeyboardLisetener(this);
        contentEditText.setIndex(index);
        return view;
    }

    public void onAddPictureClick() {
        shareRecord(105);
    }

    public int getEditMode() {
        return editMode;
    }

    public String getState() {
        return mode;
    }

    /**
     * Code 2 and any unknown code do nothing.
     */
    public void deactivateButton(int buttonCode) {
        switch (buttonCode) {
            case 1:
                toolButtonOne.setActiveState(false);
                break;
            case 3:
                toolButtonThree.setActiveState(false);
                break;
            case 4:
                toolButtonFour.setActiveState(false);
                break;
            case 5:
                toolButtonFive.setActiveState(false);
                break;
            case 6:
                toolButtonSix.setActiveState(false);
                break;
            case 7:
                toolButtonSeven.setActiveState(false);
                break;
            case 8:
                toolButtonEight.setActiveState(false);
                break;
            case 9:
                toolButtonNine.setActiveState(false);
                break;
            case 10:
                toolButtonTen.setActiveState(false);
                break;
            case 11:
                toolButtonEleven.setActiveState(false);
                break;
            case 12:
                toolButtonTwelve.setActiveState(false);
                break;
            case 13:
                toolButtonThirteen.setActiveState(false);
                break;
            case 14:
                toolButtonFourteen.setActiveState(false);
                break;
            case 15:
                toolButtonFifteen.setActiveState(false);
                break;
            default:
                break;
        }
    }

    /**
     * Codes 1, 4 and 9 to 12 start an action, and any other code is ignored. The stored mode is
     * always reset to -1 so the same launch is not handled twice.
     */
    public void handleQuickLaunchMode(int launchMode) {
        if (launchMode > 0) {
            LogUtils.debug("EditNoteFragment", "quick launch mode =" + launchMode);
        }
        if (launchMode != 1) {
            if (launchMode != 4) {
                switch (launchMode) {
                    case 9:
                        addScanner();
                        break;
                    case 10:
                        openTuyaDrawing();
                        break;
                    case 11:
                        showAlarmDialog();
                        break;
                    case 12:
                        onSpeechBtnClick();
                        break;
                    default:
                        break;
                }
            } else {
                addRecord();
            }
        } else {
            addCheckList();
        }
        quickLaunchMode = -1;
    }

    @Override
    public void onEditTextPaste(int upper, int lower, String clipText) {
        String text = clipText;
        // The note text is captured before anything changes. After the paste it is put back and
        // the pasted result is set again, so undo sees the whole paste as one step.
        Editable editable = snapshotText(contentEditText);
        if (clipText != null) {
            LogUtils.debug("EditNoteFragment", "---onEditTextPaste  notes inner paste---selectionStart=" + upper);
            hasPasted = true;
            int recordsLeft = 0;
            int picturesLeft;
            pasteDone: {
                try {
                    Exception error;
                    countFailed: {
                        try {
                            // Recording is paused so the separate edits below do not each become
                            // undo entries. The finally block always sets RESUME, even when an
                            // exception ends the paste early.
                            CommandQueue.getInstance().setState(CommandQueue.PAUSE);
                            // order the bounds so that lower <= upper
                            if (upper <= lower) {
                                int swap = lower;
                                lower = upper;
                                upper = swap;
                            }
                            // Flag 2 is Pattern.CASE_INSENSITIVE. The lazy ".*?" makes each image
                            // marker match on its own, so two adjacent images count as 2, not 1.
                            Matcher matcher = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", 2)
                                    .matcher(contentEditText.getEditableText().toString());
                            attachmentCount = 0;
                            while (matcher.find()) {
                                attachmentCount++;
                            }
                            LogUtils.debug("EditNoteFragment", "--PastePIC-- already =" + attachmentCount);
                            // This is worked out from the images already in the note, before the
                            // clip's images are added. For example, 47 existing images leave 3,
                            // and that number is what the toast shows.
                            picturesLeft = 50 - attachmentCount;
                            recordsLeft = 0;
                        } catch (Exception e) {
                            // If counting fails, picturesLeft becomes 0 and control jumps straight
                            // to the error log. Nothing is inserted, but the snapshot restore and
                            // toasts still run.
                            error = e;
                            picturesLeft = 0;
                            break countFailed;
                        }
                        insertFailed: {
                            inserted: {
                                try {
                                    Matcher matcher = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", 2)
                                            .matcher(clipText);
                                    while (matcher.find()) {
                                        attachmentCount++;
                                    }
                                    // From here attachmentCount is existing plus clip images. Past
                                    // 50, every image and record marker is removed from the clip,
                                    // not just the excess: 48 existing plus 5 pasted gives 53, and
                                    // all 5 are dropped. The "\n" forms are removed first so no
                                    // empty lines are left behind.
                                    if (attachmentCount > 50) {
                                        LogUtils.debug("EditNoteFragment", "--PastePIC-- clip + already =" + attachmentCount);
                                        text = clipText.replaceAll("__END_OF_PART__IMG_.*?__END_OF_PART__\n", "")
                                                .replaceAll("__END_OF_PART__IMG_.*?__END_OF_PART__", "")
                                                .replaceAll(getRecordTag() + "\n", "").replaceAll(getRecordTag(), "");
                                    }
                                    Matcher matcher1 = Pattern.compile(getRecordTag(), 2).matcher(contentEditText.getEditableText().toString());
                                    recordCount = 0;
                                    while (matcher1.find()) {
                                        recordCount++;
                                    }
                                    LogUtils.debug("EditNoteFragment", "--PasteREC-- already =" + recordCount);
                                    // As with pictures, this counts only records already in the
                                    // note. The clip's records are added to recordCount next.
                                    recordsLeft = 50 - recordCount;
                                    Matcher matcher2 = Pattern.compile(getRecordTag(), 2).matcher(text);
                                    while (matcher2.find()) {
                                        recordCount++;
                                    }
                                    if (recordCount > 50) {
                                        LogUtils.debug("EditNoteFragment", "--PasteREC-- clip + already =" + recordCount);
                                        text = matcher2.replaceAll("");
                                        NotesUtils.copyContentStyle = text;
                                    }
                                    // The paste position is inside a list or checkbox paragraph.
                                    if (contentEditText.getEditableText().getSpans(lower, upper, LeadingMarginSpan.class).length > 0) {
                                        LogUtils.debug("EditNoteFragment",
                                                "---paste location include leadingSpans---mClipText=");
                                        // Plain single-line text with no markers goes in place
                                        // when the selection is collapsed and the copied style is
                                        // neither NUMBER nor BULLET. Because the bounds were
                                        // ordered, lower >= upper means lower == upper. The text
                                        // then keeps the paragraph's style.
                                        if (!text.contains("__END_OF_PART__") && !text.contains("__RECORD__")
                                                && !text.contains(NoteTags.CHECKBOX_CHECKED) && !text.contains(NoteTags.CHECKBOX_UNCHECKED) && lower >= upper
                                                && !text.contains("\n")) {
                                            String copyStyle = NotesUtils.copyContentStyle;
                                            if (copyStyle == null || !copyStyle.contains("NUMBER") && !NotesUtils.copyContentStyle.contains("BULLET")) {
                                                LogUtils.debug("EditNoteFragment",
                                                        "---onEditTextPaste replace mClipText=--where=" + lower + " " + upper);
                                                contentEditText.getEditableText().replace(lower, upper, text);
                                                break inserted;
                                            }
                                        }
                                        extraEnterInserted = true;
                                        LogUtils.debug("EditNoteFragment",
                                                "---onEditTextPaste insert double [Enter Key], selectionStart=" + lower);
                                        // In every other case the text gets its own paragraph
                                        // between two new line breaks. Its leading style is
                                        // cleared at lower + 1 so it does not inherit the list
                                        // formatting.
                                        insertText(lower, "\n\n");
                                        int insertPos = lower + 1;
                                        resetParagraphStyle(insertPos);
                                        clearCurrentParagraphSpan(insertPos, insertPos);
                                        Editable editableText = contentEditText.getEditableText();
                                        int checkPos = lower + 2;
                                        // If the paragraph after the inserted text is a checklist
                                        // line, it gets a fresh unchecked box. For example, with
                                        // lower = 10 the box goes at 12 and the image span covers
                                        // 12 to 13. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
                                        if (editableText.getSpans(checkPos, checkPos, NotesCheckLeadingSpan.class).length > 0) {
                                            insertText(checkPos, NoteTags.CHECKBOX_UNCHECKED);
                                            Bitmap bitmap = getCheckboxBitmap(false);
                                            Editable editableText1 = contentEditText.getEditableText();
                                            AlignedImageSpan imageSpan = new AlignedImageSpan(editNote, bitmap, 1);
                                            lower += 3;
                                            editableText1.setSpan(imageSpan, checkPos, lower, 33);
                                        }
                                        LogUtils.debug("EditNoteFragment",
                                                "---onEditTextPaste insert mClipText=--where=" + insertPos);
                                        contentEditText.getEditableText().insert(insertPos, text);
                                        // The selection step below receives insertPos, where the
                                        // pasted text begins.
                                        lower = insertPos;
                                        break inserted;
                                    }
                                } catch (Exception e) {
                                    error = e;
                                    break insertFailed;
                                }
                                try {
                                    // Outside a list paragraph, plain marker-free text replaces
                                    // the selection directly. This happens only when both bounds
                                    // lie inside the text; otherwise nothing is inserted.
                                    if (!text.contains("__END_OF_PART__") && !text.contains("__RECORD__")
                                            && !text.contains(NoteTags.CHECKBOX_CHECKED) && !text.contains(NoteTags.CHECKBOX_UNCHECKED)) {
                                        String copyStyle = NotesUtils.copyContentStyle;
                                        if (copyStyle == null || !copyStyle.contains("NUMBER") && !NotesUtils.copyContentStyle.contains("BULLET")) {
                                            if (lower >= 0 && lower <= upper && upper <= contentEditText.getText().length()) {
                                                contentEditText.getEditableText().replace(lower, upper, text);
                                            }
                                            break inserted;
                                        }
                                    }
                                    if (lower > upper) {
                                        LogUtils.warn("EditNoteFragment",
                                                "[B180518-140]outOfBounds selectionStart=" + lower + "  selectionEnd=" + upper);
                                    } else {
                                        // Text with image, record or checkbox markers, or a copied
                                        // NUMBER or BULLET style, is wrapped in line breaks so it
                                        // starts and ends on lines of its own. The lower++ below
                                        // points just past the leading break.
                                        contentEditText.getEditableText().replace(lower, upper, "\n" + text + "\n");
                                    }
                                    lower++;
                                } catch (Exception e) {
                                    // A failed replace is logged and reported, and control still
                                    // goes on to set the selection and build picture spans. Only a
                                    // failure while reporting jumps to the error log.
                                    try {
                                        LogUtils.errorWithThrowable("EditNoteFragment", "---Exception !---", e);
                                        EventReporter.report("NotesEditTextPaste", "IndexOutOfBoundsException");
                                    } catch (Exception reportError) {
                                        error = reportError;
                                        break insertFailed;
                                    }
                                }
                            }
                            try {
                                setNotesSelection(lower);
                                // Image markers in the final text are turned into picture spans.
                                // When the count was over 50 there are none left to turn.
                                addPictureSpans(text);
                                break pasteDone;
                            } catch (Exception e) {
                                error = e;
                            }
                        }
                    }
                    LogUtils.errorWithThrowable("EditNoteFragment", "onEditTextPaste: ", error);
                } finally {
                    CommandQueue.getInstance().setState(CommandQueue.RESUME);
                }
            }
            // The restoring flag is set around the rebuild and cleared afterwards.
            CommandFlags.setRestoring(true);
            Editable editable1 = snapshotText(contentEditText);
            // If either snapshot is null, the paste stays as it was made while recording was
            // paused.
            if (editable != null && editable1 != null) {
                // restore the old text without recording, then set the pasted text as one recorded step
                CommandQueue.getInstance().setState(CommandQueue.PAUSE);
                contentEditText.setTextKeepState(editable);
                CommandQueue.getInstance().setState(CommandQueue.RESUME);
                contentEditText.setTextKeepState(editable1);
            }
            CommandFlags.setRestoring(false);
            refreshEditorState();
            LogUtils.debug("EditNoteFragment", "---onEditTextPaste after paste, mContent=");
            // When the note is longer than 9999 characters, only the length toast appears and the
            // method returns here.
            if (NotesUtils.getTextLength(contentEditText.getEditableText().toString()) > 9999) {
                ToastUtils.show(context.getResources().getString(2131755721));
                return;
            }
            // Both toasts show how many slots were free before the paste, not how many items were
            // dropped.
            if (attachmentCount > 50) {
                ToastUtils.show(context.getString(2131755165, Integer.valueOf(picturesLeft)));
            }
            if (recordCount > 50) {
                ToastUtils.show(context.getString(2131755724, Integer.valueOf(recordsLeft)));
            }
        }
        editorState.isPasting = false;
    }

    @Override
    public void onEditTextCut(int start, int end) {
        // The style of the cut range is stored statically. A later paste reads it and treats
        // NUMBER or BULLET content as a separate paragraph.
        NotesUtils.copyContentStyle = getCopyContentStyle(start, end, contentEditText.getEditableText());
        LogUtils.debug("EditNoteFragment", "---onEditTextCut,mCopyContentStyleForNotes=" + NotesUtils.copyContentStyle);
    }

    @Override
    public void onEditTextDelete(int selectionStart, int deleteChangeCheckbox) {
        LogUtils.debug("EditNoteFragment", "---onEditTextDelete---selectionStart=" + selectionStart + "--isDeleteChangeCheckbox=" + deleteChangeCheckbox);
        // Only a value of 4 passes this guard.
        if (deleteChangeCheckbox > 0 && deleteChangeCheckbox != 1 && deleteChangeCheckbox != 2 && deleteChangeCheckbox != 3 && deleteChangeCheckbox == 4) {
            clearCurrentParagraphSpan(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd());
        }
        // The style buttons are refreshed after every delete, whether or not a span was cleared.
        refreshStyleButtons();
    }

    public void changeSkinOperation() {
        if (contentView == null) {
            LogUtils.error("EditNoteFragment", "changeSkinOperation fragment is not initialized, layout is null!");
            return;
        }
        LinearLayout panel = skinPanel;
        // A visibility of 0 is View.VISIBLE, so this toggles the panel.
        if (panel != null && panel.getVisibility() == 0) {
            dismissSkinPanel(false);
        } else {
            showSkinPanel();
        }
    }

    public void closeSkinPanel() {
        dismissSkinPanel(false);
    }

    public void showTransitionLayout() {
        try {
            boolean showTransition;

            // The transition shows only for an encrypted note. It also needs the editor to have
            // scrolled, or its saved position to differ from the note's type.
            if ((editNote.hasScrolled() && isEncrypted)
                    || (!editNote.hasScrolled() && editNote.getSavedPosition() != noteData.getType() && isEncrypted)) {
                showTransition = true;
            } else {
                showTransition = false;
            }
            if (showTransition) {
                colorLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.VISIBLE);
                footerLayout.setBackgroundResource(2131231516);
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable("EditNoteFragment", "---showTransitionLayout Exception !---", e);
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (activeRecordSpan != null && mRecordPlayer != null) {
            LogUtils.debug("EditNoteFragment", "onStateChanged,recordState:" + mRecordPlayer.getRecordState());
            RecordInfo rModels = activeRecordSpan.getRecord();
            // A span without a record returns here before the notification refresh below.
            if (rModels == null) {
                return;
            }
            rModels.fontSize = noteData.getNoteInfo().getFontSize();
            // The log names state 4 as the recording pause state. All pending handler messages are
            // dropped, so the notification timer stops updating.
            if (mRecordPlayer.getRecordState() == 4) {
                LogUtils.debug("EditNoteFragment", "Recorder.RECORDING_PAUSE_STATE:4");
                if (handler != null) {
                    LogUtils.debug("EditNoteFragment", "onStateChanged,removeMessages,MSG_UPDATE_NOTIFY_RECORD_TIME");
                    // 4097 is the message the log names MSG_UPDATE_NOTIFY_RECORD_TIME.
                    handler.removeMessages(4097);
                    handler.removeCallbacksAndMessages(null);
                }
                // Each recorder state moves the span's record between two paired values. A value
                // outside the pair is left unchanged.
                if (rModels.state == 2) {
                    rModels.state = 4;
                    activeRecordSpan.setRecord(rModels);
                }
                setNoteLocked(true);
                onVoiceRecordStart();
            } else if (mRecordPlayer.getRecordState() == 3) {
                if (rModels.state == 18) {
                    rModels.state = 19;
                    activeRecordSpan.setRecord(rModels);
                }
                onVoiceRecordStart();
            } else if (mRecordPlayer.getRecordState() == 2) {
                if (rModels.state == 19) {
                    rModels.state = 18;
                    activeRecordSpan.setRecord(rModels);
                }
                onVoiceRecordStart();
            } else if (mRecordPlayer.getRecordState() == 1) {
                if (rModels.state == 4) {
                    rModels.state = 2;
                    activeRecordSpan.setRecord(rModels);
                }
                onVoiceRecordStart();
                if (recordNotificationShown) {
                    // Any queued timer message is removed before one is sent, so only one update
                    // loop runs.
                    handler.removeMessages(4097);
                    handler.sendEmptyMessage(4097);
                }
            }
        } else if (mRecordPlayer != null && mRecordPlayer.getRecordState() == 0) {
            mRecordPlayer.stopPlayService();
        }
        if (mRecordPlayer != null) {
            mRecordPlayer.refreshNotification();
        }
    }

    @Override
    public void onCompleted() {
        refreshPlayComplete();
    }

    @Override
    public void onKeyboardHidden() {
        updateKeyboardState(false);
        updateBottomBar();
    }

    public void clearCurrentParagraphSpan(int start, int end) {
        try {
            LeadingMarginSpan[] spans = contentEditText.getEditableText().getSpans(start, end, LeadingMarginSpan.class);
            if (spans != null && spans.length > 0) {
                Editable editableText = contentEditText.getEditableText();
                boolean isLastParagraph = false;
                int spanStart = editableText.getSpanStart(spans[0]);
                int spanEnd = contentEditText.getEditableText().getSpanEnd(spans[0]);
                int spanType = NotesUtils.getSpanType(spans[0]);
                contentEditText.getEditableText().removeSpan(spans[0]);
                // These are the line breaks just before start and just after end. They bound the
                // paragraph or paragraphs the range touches.
                int lastIndexOf = contentEditText.getEditableText().toString().lastIndexOf("\n", start - 1);
                int indexOf = contentEditText.getEditableText().toString().indexOf("\n", end);
                boolean isFirstParagraph;
                // The touched paragraph is the first one the span covers when no line break lies
                // between spanStart and start. It is the last when none lies between end and
                // spanEnd.
                if (!contentEditText.getEditableText().toString().substring(spanStart, start).contains("\n")) {
                    isFirstParagraph = true;
                } else {
                    isFirstParagraph = false;
                }
                if (!contentEditText.getEditableText().toString().substring(end, spanEnd).contains("\n")) {
                    isLastParagraph = true;
                }
                LogUtils.debug("EditNoteFragment",
                        "---clearCurrentParagraphSpan---spanStart:" + spanStart + " spanEnd:" + spanEnd
                        + " isFirstParagraph:" + isFirstParagraph + " isLastParagraph:" + isLastParagraph);
                // Only the first span found is handled. If it covers just the touched paragraph,
                // removing it is enough. Otherwise the same type is applied again to the parts
                // outside the touched paragraphs, with flag 18 (SPAN_INCLUSIVE_INCLUSIVE).
                if (!isFirstParagraph || !isLastParagraph) {
                    if (isFirstParagraph && !isLastParagraph) {
                        if (indexOf < spanEnd) {
                            int nextStart = indexOf + 1;
                            LogUtils.debug("EditNoteFragment",
                                    "------include first paragraph-----setSpan:" + nextStart + " " + spanEnd);
                            if (nextStart < spanEnd) {
                                contentEditText.getEditableText().setSpan(createLeadingSpan(spanType, -1), nextStart, spanEnd, 18);
                            }
                        }
                    } else if (!isFirstParagraph && isLastParagraph) {
                        LogUtils.debug("EditNoteFragment",
                                "------include last paragraph-----setSpan:" + spanStart + " " + lastIndexOf);
                        if (spanStart < lastIndexOf) {
                            contentEditText.getEditableText().setSpan(createLeadingSpan(spanType, -1), spanStart, lastIndexOf, 18);
                        }
                    } else {
                        // In "a\nb\nc" with a span over 0..5 and the cursor at 2, the span is
                        // restored over 0..1 and 4..5, so only "b" loses its style.
                        int nextStart = indexOf + 1;
                        LogUtils.debug("EditNoteFragment",
                                "------middle paragraph-----setSpan:" + spanStart + " " + lastIndexOf + "/" + nextStart + " "
                                + spanEnd);
                        contentEditText.getEditableText().setSpan(createLeadingSpan(spanType, -1), spanStart, lastIndexOf, 18);
                        if (nextStart < spanEnd) {
                            // If a second line break directly follows the touched paragraph, the
                            // lower piece starts after it, so the empty line is not styled.
                            if ('\n' == contentEditText.getEditableText().charAt(nextStart)) {
                                LogUtils.debug("EditNoteFragment", "-----exist extra enter, shift right------");
                                indexOf = nextStart;
                            }
                            contentEditText.getEditableText().setSpan(createLeadingSpan(spanType, -1), indexOf + 1, spanEnd, 18);
                        }
                    }
                }
                refreshParagraphSpans(start, end);
                updateListButtons();
            }
        } catch (Exception e) {
            // Out-of-range substring or span positions end up here and are only logged. The span
            // may already have been removed by then.
            LogUtils.errorWithThrowable("EditNoteFragment", "---clearCurrentParagraphSpan Exception---", e);
        }
    }
}
