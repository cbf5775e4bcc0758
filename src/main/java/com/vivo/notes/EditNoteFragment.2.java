package com.vivo.notes;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.bitmapcache.ImageSpanLoader;
import app.command.StartStopListener;
import app.editor.EditAction;
import app.editor.EditorUtils;
import editor.NoteData;
import editor.SpeechHelper;
import app.input.TableSpan;
import keyboard.KeyboardInputConnection;
import recorder.RecordManager;
import app.undo.CommandFlags;
import app.undo.CommandQueue;
import app.undo.TextCommand;
import app.util.ActivityTracker;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.TextViewNumber;
import com.vivo.notes.widget.TitleEditText;

/**
 * Fragment that edits a note's title and content. It records content changes as undo commands,
 * updates the word count and save button, and caps content size.
 */
public class EditNoteFragment extends BaseNoteFragment implements
        View.OnClickListener,
        LinedEditText.LinedEditListener,
        RecordManager.RecordListener,
        KeyboardInputConnection.KeyboardListener,
        TableSpan.OnSpanClickListener {

    private EditNote editNote;
    private View mNoteFragmentView;

    private LinedEditText contentEditText;   // 正文文本框
    private TitleEditText titleEditText;      // 标题文本框

    private TextView wordCountView;
    private TextView dateView;

    private ViewGroup bottomContainer;

    private boolean clickHandled = false;
    public static int charLimitState;

    private ImageSpanLoader pictureHelper;
    private SpeechHelper callback;

    private ImageView imageView;

    private PopupWindow popupWindow;
    private LinearLayout contentLayout;
    private LinearLayout bottomBar;

    private String mode;
    private CursorHolder focusState;
    private NoteData noteData;
    private MotionEvent event;

    private Context context;

    private int cursorOffset = 0;
    private long lastSaveTime2 = 0;
    public boolean isEncrypted = false;

    private SkinButton skinButton;

    private ImageTextButton fontButton, undoButton;

    private LinearLayout bottomLayout;

    private int editPolicy = 0;
    private boolean editable = false;
    private boolean dialogShowing = false;
    private boolean isNoteChanged = false;

    private int lastSelectionStart = 0;
    private int contentLengthSaved = 0;

    private TextViewNumber mNumberView;

    private int mRecordMode = -1;
    private boolean switchEnabled = false;

    /**
     * Watches the content editor. It builds undo commands and keeps record and part markers on
     * their own lines.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        private CharSequence lastText = "";
        private CharSequence beforeText = null;
        private int editPosition;
        private StartStopListener command;

        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // start表示编辑内容起始位置，count表示替换文字数，after表示新加文字数
            editPosition = start;

            if (isNoteEditable()) {
                // Snapshot of the whole text before the change. onTextChanged uses it as the undo
                // "before" state.
                beforeText = s.subSequence(0, s.length());
                // A command is started only while the flag stack is empty. Otherwise this change
                // is not recorded.
                if (CommandQueue.getInstance().isFlagStackEmpty()) {
                    command = new TextCommand(contentEditText);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // start表示编辑内容起始位置，before表示替换文字数，count表示新加文字数
            LogUtils.debug("EditNoteFragment", "onTextChanged start:" + start + ", before:" + before + ", count:" + count + ", length:" + s.length());
            // A positive before means existing characters were removed or replaced, so the
            // selection spans are refreshed first.
            if (before > 0) {
                updateSelectionSpans(true);
            }
            if (isNoteEditable() && beforeText != null && CommandQueue.getInstance().isFlagStackEmpty()) {
                LogUtils.debug("EditNoteFragment", "CommandQueue.isReady!");
                // Negative counts leave the change unrecorded, but the spacing and word count
                // below still run.
                if (before < 0 || count < 0) {
                    return;
                }
                CharSequence before_text = beforeText;
                CharSequence after_text = s.subSequence(0, s.length());
                // Reuses the command created in beforeTextChanged. If there is none, a complete
                // command is built from both snapshots.
                if (command != null) {
                    ((TextCommand) command).initCommand2(before_text, after_text, start, before, count, s.length());
                } else {
                    command = new TextCommand(before_text, after_text, start, before, count, contentEditText);
                }

                CommandQueue.getInstance().addCommand(command);

                if (editNote != null) {
                    editNote.updateRightButtonState();
                }
            }

            float spaceExtra = contentEditText.getLineSpacingExtra();
            float spaceMultiplier = contentEditText.getLineSpacingMultiplier();
            // TextView skips the relayout when setLineSpacing gets its current values, so
            // switching to 0 and 1 first and then restoring the old values forces the lines to be
            // measured again.
            contentEditText.setLineSpacing(0, 1);
            contentEditText.setLineSpacing(spaceExtra, spaceMultiplier);
            updateWordCount(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any text change to an unencrypted note in edit or add mode calls
            // setNoteLocked(true).
            boolean state = noteData.getNoteInfo().isEncrypted();
            if (!state && (EditAction.ACTION_EDIT.equals(mode) || EditAction.ACTION_ADD.equals(mode))) {
                setNoteLocked(true);
            }

            if (isNoteEditable()) {
                CommandQueue.getInstance().restoreSelection();
                // While the flag stack is not empty and CommandFlags reports no work in progress,
                // only the save button state is updated. The marker line breaks, the limit checks
                // and the span updates below are skipped.
                if (!CommandQueue.getInstance().isFlagStackEmpty() && !CommandFlags.isInProgress()) {
                    lastText = contentEditText.getText().toString();
                    if (lastText.length() <= 0 && isContentEmpty()) {
                        editNote.disableTitleSaveButton();
                    } else if (EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditText, titleEditText)) {
                        editNote.enableTitleSaveButton();
                    } else {
                        editNote.disableTitleSaveButton();
                    }
                    LogUtils.debug("EditNoteFragment", "afterTextChanged return");
                    return;
                }
            }

            // A record marker or a part end marker must be followed by a line break
            if (((editPosition - 10) >= 0)
                    && "__RECORD__".equals(contentEditText.getText().toString().substring((editPosition - 10), editPosition))
                    && ((editPosition >= contentEditText.length())
                    || !"\n".equals(contentEditText.getText().toString().substring(editPosition, (editPosition + 1))))) {
                // The watcher is detached while the line break is inserted, so that edit does not
                // re-enter these callbacks or get recorded as another undo command.
                contentEditText.removeTextChangedListener(textWatcher);
                insertText(editPosition, "\n");
                contentEditText.addTextChangedListener(textWatcher);
                LogUtils.debug("EditNoteFragment", "---afterTextChanged---insert [Enter Key] 1---");
            } else if (((editPosition - 15) >= 0)
                    && "__END_OF_PART__".equals(contentEditText.getText().toString().substring((editPosition - 15), editPosition))
                    && ((editPosition >= contentEditText.length())
                    || !"\n".equals(contentEditText.getText().toString().substring(editPosition, (editPosition + 1))))) {
                contentEditText.removeTextChangedListener(textWatcher);
                insertText(editPosition, "\n");
                contentEditText.addTextChangedListener(textWatcher);
                LogUtils.debug("EditNoteFragment", "---afterTextChanged---insert [Enter Key] 2---");
            }

            int imageCount = NotesStaticUtils.countImageParts(contentEditText.getText().toString());

            // The selection is read after any line break insertion, so the limit trimming works on
            // current offsets.
            selectionStart = focusState.getContent().getSelectionStart();
            selectionEnd = focusState.getContent().getSelectionEnd();

            // The note counts as empty only if it has no image parts and its content is empty.
            // Then only the save button is updated.
            boolean isEmpty = (imageCount <= 0) && isContentEmpty();
            if (!isEmpty) {
                if (imageCount < 9999) {
                    charLimitState = 0;
                } else if (imageCount == 9999) {
                    if (charLimitState == 0) {
                        // At exactly 9999 the snackbar shows only while the flag is 0, no click is
                        // being handled, and the mode is not view.
                        if (!clickHandled && !EditAction.ACTION_VIEW.equals(mode)) {
                            String msg = context.getResources().getString(R.string.char_limit_text);
                            ActivityTracker.showSnackbar(msg);
                            charLimitState = 0;
                            if (callback != null && callback.isListening()) {
                                LogUtils.debug("EditNoteFragment", "<afterTextChanged> Maximum number of characters reached, stop speech recognize.");
                                callback.stop();
                            }
                        }
                    }
                } else {
                    if (imageCount >= 10000) {
                        if (!EditAction.ACTION_VIEW.equals(mode)) {
                            String msg = context.getResources().getString(R.string.char_limit_text);
                            ActivityTracker.showSnackbar(msg);
                            // The flag is static, so all instances share it. A count below 9999
                            // resets it to 0.
                            charLimitState = 1;
                            int editEnd = selectionEnd;
                            // Removes the overflow just before the selection end. With imageCount
                            // 10003 and selectionEnd 50, startIndex is 46, so the four characters
                            // 46 to 50 are deleted.
                            int startIndex = editEnd - (imageCount - 9999);
                            // Nothing is trimmed when the overflow is larger than selectionEnd,
                            // because startIndex would be negative.
                            if (startIndex < editEnd) {
                                if (startIndex >= 0) {
                                    LogUtils.debug("EditNoteFragment", "---afterTextChanged replace startIndex=" + startIndex + " editEnd=" + editEnd);
                                    focusState.getContent().getText().replace(startIndex, editEnd, "");
                                }
                            }
                            if (callback != null && callback.isListening()) {
                                LogUtils.debug("EditNoteFragment", "<afterTextChanged> Maximum number of characters reached, stop speech recognize.");
                                callback.stop();
                            }
                        }
                    }
                }

                // The save button is enabled exactly when EditorUtils.isNoteEmpty returns true.
                if (EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditText, titleEditText)) {
                    editNote.enableTitleSaveButton();
                } else {
                    editNote.disableTitleSaveButton();
                }
            } else {
                if (!EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditText, titleEditText)) {
                    editNote.disableTitleSaveButton();
                } else {
                    editNote.enableTitleSaveButton();
                }
            }

            // Spans and records are updated last, after marker line breaks and limit trimming have
            // changed the text.
            updateParagraphSpans();
            updateRecordsAfterTextChanged();
            adjustFontSizeSpans();
        }
    };

    private int beforeCursor = 0;
    private int afterCursor = 0;
    private boolean cursorMoved = false;

    private View.OnClickListener styleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            LogUtils.debug("EditNoteFragment", "Style Button is clicked,viewId=" + viewId);
            // Inline styles set editable; number and bullet lists set dialogShowing; close hides
            // bottomLayout.
            switch (viewId) {
                case R.id.bt_menu_bold: {// 加粗
                    applyBoldStyle();
                    editable = true;
                    break;
                }

                case R.id.bt_menu_italic: {// 斜体
                    applyItalicStyle();
                    editable = true;
                    break;
                }

                case R.id.bt_menu_underline: {// 下划线
                    applyUnderlineStyle();
                    editable = true;
                    break;
                }

                case R.id.bt_menu_strikethrough: {// 删除线
                    applyStrikethroughStyle();
                    editable = true;
                    break;
                }

                case R.id.bt_menu_highlight: {// 高亮
                    applyHighlightStyle();
                    editable = true;
                    break;
                }

                case R.id.bt_menu_number: {// 数字列表
                    clickNumberStyle();
                    dialogShowing = true;
                    break;
                }

                case R.id.bt_menu_bullet: {// 项目列表
                    clickBulletStyle();
                    dialogShowing = true;
                    break;
                }

                case R.id.bt_menu_close: {
                    hideTargetLayoutAnimation(bottomLayout);
                    break;
                }

                default:
                    break;
            }
        }
    };

}
