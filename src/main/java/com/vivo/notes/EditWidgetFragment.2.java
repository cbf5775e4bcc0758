package com.vivo.notes;

import android.app.Dialog;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.StyleButton;
import com.vivo.notes.widget.TitleEditText;
import app.command.StartStopListener;
import app.editor.EditorUtils;
import editor.NoteData;
import editor.NoteState;
import app.editor.NotesSpeechHelper;
import java.util.Calendar;
import keyboard.KeyboardInputConnection;
import recorder.RecordManager;
import app.input.TableSpan;
import app.undo.CommandFlags;
import app.undo.CommandQueue;
import app.undo.TextCommand;
import app.util.ActivityTracker;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.ThreadPoolUtils;

public class EditWidgetFragment extends NotesBaseFragment implements
        View.OnClickListener, LinedEditText.LinedEditListener,
        RecordManager.RecordListener, KeyboardInputConnection.KeyboardListener,
        TableSpan.OnSpanClickListener {

    /**
     * stateEdit holds NoteState.VIEW, while stateEdit2 holds NoteState.EDIT.
     */
    public static String stateNew = NoteState.NEW;
    public static String stateEdit = NoteState.VIEW;
    public static String stateEdit2 = NoteState.EDIT;
    private static float downX2;
    private static float downScrollY;
    private static float defaultMargin;
    /**
     * This field is static, so every instance shares it. It is 0 while input is allowed and 1
     * after overflow has been trimmed.
     */
    public static int charLimitState;
    private Context context;
    private EditWidget editWidget;
    private Uri noteUri;
    private String currentState;
    private ImageView checkIcon;
    private Dialog dialog;
    private NoteData noteData;
    private NotesSpeechHelper speechHelper;
    private TitleEditText titleEditor;
    private LinedEditText contentEditor;
    private ImageTextButton recordButton;
    private TextView dateView;
    private TextView timeView;
    private LinearLayout recordLayout;
    private LinearLayout formatLayout;
    private LinearLayout alignLayout;
    private ImageTextButton decryptButton;
    private StyleButton strikeButton;
    private ImageTextButton btnBullet;
    private LinearLayout bottomExtra;
    private ImageTextButton alarmButton2;
    private ImageTextButton addButton;
    private CursorState currentItem;
    private LinearLayout toolbarLayout;
    private RelativeLayout rootLayout;
    private boolean contentChanged = false;
    private int scrollOffset = 0;
    private int lastCursorPosition = 0;
    private boolean isInitialized = false;
    private boolean isRecording2 = false;
    private long noteId = -1;
    private boolean isPlaying = false;
    EditReceiver broadcastReceiver;
    private boolean isAlarmSet = false;
    private String contentText;
    private String photoPath;
    private boolean hasExternalShare = false;

    private int characterCount = 0;
    private int recordMode = -1;


    /**
     * Reloads the alarm of the viewed note when its row changes and refreshes the shown date.
     */
    private ContentObserver alarmObserver = new ContentObserver(new Handler()) {
        // Returning true means changes caused by this app's own writes to the note row also reach
        // onChange.
        public boolean deliverSelfNotifications() {
            return true;
        }

        public void onChange(boolean selfChange) {
            // The alarm is reloaded only in the view state and while the activity is alive and not
            // finishing.
            if (!stateEdit.equals(currentState) || editWidget == null || editWidget.isFinishing()) {
                return;
            }
            // The query runs on a pool thread. The date text is handed back to the UI thread
            // further down.
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = null;
                    try {
                        cursor = context.getContentResolver().query(noteUri,
                                new String[]{"state", "alarmtime", "alarm_old_time"},
                                null, null, NotesUtils.getNoteSortOrder());
                        if (editWidget == null || noteData == null || cursor == null || cursor.getCount() <= 0) {
                            return;
                        }

                        Calendar calendar;
                        while (cursor.moveToNext()) {
                            noteData.loadAlarm(cursor);
                            if (noteData.hasAlarm()) {
                                calendar = Calendar.getInstance();
                                // When an old alarm exists, its time is shown instead of the
                                // current alarm time.
                                if (noteData.hasOldAlarm()) {
                                    calendar.setTimeInMillis(noteData.getNoteInfo().oldAlarmTime);
                                } else {
                                    calendar.setTimeInMillis(noteData.getNoteInfo().alarmTime);
                                }
                                final String[] dateParts = NotesStaticUtils.formatDateParts(context, calendar);
                                // If alarmTime has already passed, all three date parts show the
                                // no-alarm text and the alarm state is reset to 0. This happens
                                // even when the shown time came from the old alarm.
                                if (noteData.getNoteInfo().alarmTime < System.currentTimeMillis()) {
                                    dateParts[0] = context.getString(R.string.str_no_alarm);
                                    dateParts[1] = context.getString(R.string.str_no_alarm);
                                    dateParts[2] = context.getString(R.string.str_no_alarm);
                                    noteData.getNoteInfo().setAlarmState(0);
                                }
                                editWidget.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateDateText(true, dateParts);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.debug("EditWidgetFragment", "---ContentObserver Exception:" + e);
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            });
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
                private CharSequence currentText = "";
                private  CharSequence textBeforeChange = null;
                private StartStopListener command;
                private int changeStart;
                private int selectionStart, selectionEnd;

                public void afterTextChanged(Editable editable) {
                    // The note is marked dirty only once, and only in the edit or new state.
                    // Changes made while viewing never set it.
                    if (!noteData.getNoteInfo().isDirty() && (stateEdit2.equals(currentState) || stateNew.equals(currentState))) {
                        setNoteDirty(true);
                    }
                    if (isWidgetAttached()) {
                        CommandQueue.getInstance().restoreSelection();
                        // When the flag stack holds entries and no command is in progress, only
                        // the save button is refreshed. Marker breaks, the length limit and span
                        // updates are all skipped.
                        if (!CommandQueue.getInstance().isFlagStackEmpty()
                                && !CommandFlags.isInProgress()) {
                            currentText = contentEditor.getText().toString();
                            // Empty content together with an empty title always disables saving,
                            // without asking canSave.
                            if (currentText.length() <= 0 && isTitleEmpty()) {
                                editWidget.disableTitleSaveButton();
                            } else if (EditorUtils.canSave(noteData.getNoteInfo(), contentEditor, titleEditor)) {
                                editWidget.enableTitleSaveButton();
                            } else {
                                editWidget.disableTitleSaveButton();
                            }
                            LogUtils.debug("EditWidgetFragment", "afterTextChanged return");
                            return;
                        }
                    }

                    // A record or end-of-part marker right before the change is kept followed by a line break
                    boolean breakInserted = false;
                    String RECORD = "__RECORD__";
                    // This guard keeps the substring start from going negative. For example, with
                    // changeStart 5 and the 10-character "__RECORD__" marker, the start would be
                    // -5.
                    if (changeStart-RECORD.length()>=0){
                        String recordString = contentEditor.getText().toString().substring(changeStart-RECORD.length(),changeStart);
                        if (RECORD.equals(recordString)){
                            // The length check comes first so that the one-character substring
                            // never reads past the end. A marker at the very end of the text
                            // always gets a break.
                            if (changeStart >= contentEditor.length() || !"\n".equals(contentEditor.getText().toString().substring(changeStart, changeStart + 1))){
                                // The watcher is detached around the insertion so that adding the
                                // line break does not call back into this watcher or record a
                                // separate undo command. It is attached again right after.
                                contentEditor.removeTextChangedListener(textWatcher);
                                insertContentAt(changeStart, "\n");
                                contentEditor.addTextChangedListener(textWatcher);
                                LogUtils.debug("EditWidgetFragment","---afterTextChanged---insert [Enter Key] 1---");
                                breakInserted = true;
                            }
                        }

                    }
                    String END_OF_PART = "__END_OF_PART__";
                    // When a break was already added after a record marker, this check is skipped,
                    // so a single change inserts at most one line break.
                    if (!breakInserted && changeStart-END_OF_PART.length()>=0){
                        String endOfPart = contentEditor.getText().toString().substring(changeStart-END_OF_PART.length(),changeStart);
                        if (END_OF_PART.equals(endOfPart)){
                            if (changeStart >= contentEditor.length() || !"\n".equals(contentEditor.getText().toString().substring(changeStart, changeStart + 1))){
                                contentEditor.removeTextChangedListener(textWatcher);
                                insertContentAt(changeStart, "\n");
                                contentEditor.addTextChangedListener(textWatcher);
                                LogUtils.debug("EditWidgetFragment","---afterTextChanged---insert [Enter Key] 2---");
                            }
                        }
                    }

                    int imageCount = NotesStaticUtils.countImageParts(contentEditor.getText().toString());
                    // The selection comes from currentItem's editor, and the trim below edits that
                    // same editor.
                    selectionStart = currentItem.getEditor().getSelectionStart();
                    selectionEnd = currentItem.getEditor().getSelectionEnd();
                    if (imageCount > 0 || !isTitleEmpty()) {
                        // Content is limited to 9999 characters; the overflow before the cursor is cut off
                        if (currentText.length() < 9999) {
                            charLimitState = 0;
                        } else if (imageCount == 9999 && charLimitState == 0 && !contentChanged && !stateEdit.equals(currentState)) {
                            ActivityTracker.showSnackbar(context.getResources().getString(R.string.max_input_number));
                            charLimitState = 0;
                            if (speechHelper != null && speechHelper.isListening()) {
                                LogUtils.debug("EditWidgetFragment", "<afterTextChanged> Maximum number of characters reached, stop speech recognize.");
                                speechHelper.stop();
                            }
                        } else if (imageCount >= 10000 && !stateEdit.equals(currentState)) {
                            ActivityTracker.showSnackbar(context.getResources().getString(R.string.max_input_number));
                            charLimitState = 1;
                            // The number of characters to drop is imageCount minus 9999, taken
                            // back from the cursor. For example, imageCount 10003 with
                            // selectionEnd 50 gives a start of 46, and 4 characters before the
                            // cursor are removed.
                            int beginCursorPosition = selectionEnd - (imageCount - 9999);

                            // The trim runs only when the start lies in the range 0 up to
                            // selectionEnd. Otherwise the text is left as it is and only the
                            // snackbar shows.
                            if ((beginCursorPosition < selectionEnd) && (beginCursorPosition >= 0)) {
                                LogUtils.debug("EditWidgetFragment", "---afterTextChanged replace startIndex=" + beginCursorPosition + " editEnd=" + selectionEnd);
                                currentItem.getEditor().getText().replace(beginCursorPosition, selectionEnd, "");
                            }

                            if (speechHelper != null && speechHelper.isListening()) {
                                LogUtils.debug("EditWidgetFragment", "<afterTextChanged> Maximum number of characters reached, stop speech recognize.");
                                speechHelper.stop();
                            }
                        }
                        if (EditorUtils.canSave(noteData.getNoteInfo(), contentEditor, titleEditor)) {
                            editWidget.enableTitleSaveButton();
                        } else {
                            editWidget.disableTitleSaveButton();
                        }
                    } else {
                        if (EditorUtils.canSave(noteData.getNoteInfo(), contentEditor, titleEditor)) {
                            editWidget.enableTitleSaveButton();
                        } else {
                            editWidget.disableTitleSaveButton();
                        }
                    }
                    toggleFontSizeSpan();
                    checkLeadingSpan();
                    updateRecordAfterTextChanged();
                }

                public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
                    // The start of the change is kept so afterTextChanged can look for a marker
                    // that ends right at this position.
                    changeStart = start;
                    if (isWidgetAttached()) {
                        // A copy of the whole text before the edit is kept for the undo command
                        // built in onTextChanged.
                        textBeforeChange = cs.subSequence(0, cs.length());
                        // A command is prepared only under the same empty-flag-stack condition
                        // that onTextChanged checks before adding it to the queue.
                        if (CommandQueue.getInstance().isFlagStackEmpty()) {
                            command = new TextCommand(contentEditor);
                        }
                    }
                }

                public void onTextChanged(CharSequence cs, int start, int before,
                                          int count) {
                    // A deletion refreshes the selection state.
                    if (before > 0) {
                        refreshSelectionState(true);
                    }
                    if (isWidgetAttached() && textBeforeChange != null) {
                        if (CommandQueue.getInstance().isFlagStackEmpty()) {
                            LogUtils.debug("EditWidgetFragment", "CommandQueue.isReady!");
                            if (before < 0 || count < 0) {
                                return;
                            }
                            CharSequence textAfterChange = cs.subSequence(0, cs.length());
                            // The command prepared in beforeTextChanged is reused when present.
                            // Otherwise one is built from the before and after snapshots.
                            if (command != null) {
                                ((TextCommand) command).initCommand2(textBeforeChange,
                                        textAfterChange, start, before, count, cs.length());
                            } else {
                                command = new TextCommand(textBeforeChange,
                                        textAfterChange, start, before, count, contentEditor);
                            }
                            CommandQueue.getInstance().addCommand(command);
                            if (editWidget != null) {
                                editWidget.updateSaveButtonState();
                            }
                        }
                    }
                    float oldLineSpacingExtra = contentEditor.getLineSpacingExtra();
                    float oldLineSpacingMultiplier = contentEditor.getLineSpacingMultiplier();
                    // Setting different values first makes the following call count as a real
                    // change, so the old spacing is applied again and the layout refreshed.
                    contentEditor.setLineSpacing(0f, 1f);
                    contentEditor.setLineSpacing(oldLineSpacingExtra, oldLineSpacingMultiplier);
                    updateWordCount(cs);
                }
            };

    private int beforeEditCount = 0;
    private int afterEditCount = 0;
    private boolean hasInitialized = false;

    private View.OnClickListener styleClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            LogUtils.debug("EditWidgetFragment", "Style Button is clicked,viewId=" + id);
            switch (id) {
                case R.id.button_note_style_bold:
                    applyBoldStyle();
                    // Style buttons set isInitialized, while the two speech buttons set
                    // isRecording2 instead.
                    isInitialized = true;
                    break;
                case R.id.button_note_style_italic:
                    applyItalicStyle();
                    isInitialized = true;
                    break;
                case R.id.button_note_style_strikethrough:
                    applyStrikethrough();
                    isInitialized = true;
                    break;
                case R.id.button_note_style_highlight:
                    applyHighlightStyle();
                    isInitialized = true;
                    break;
                case R.id.button_note_style_underline:
                    applyUnderline();
                    isInitialized = true;
                    break;
                case R.id.enter_speech_button:
                    handleEnterKey();
                    isRecording2 = true;
                    break;
                case R.id.line_speech_button:
                    onEnterKeyBullet();
                    isRecording2 = true;
                    break;
                case R.id.text_note_format_close:
                    hideViewWithAnimation(alignLayout);
                    break;
                default:
                    break;
            }
        }
    };
}
