package com.vivo.notes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import app.autolink.AutolinkClickHandler;
import app.bitmapcache.ImageSpanLoader;
import app.editor.EditAction;
import editor.NoteData;
import app.input.TableSpan;
import keyboard.KeyboardInputConnection;
import app.model.AlarmInfo;
import recorder.RecordManager;
import recorder.RecordSpan;
import app.undo.CommandQueue;
import app.util.ActivityTracker;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.ReportUtils;
import app.util.VoiceUtils;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.utils.CalendarManager;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.TextViewNumber;
import com.vivo.notes.widget.TitleEditText;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import table.TableUtils;

/**
 * Note editing fragment: record spans, toolbar buttons, scanner input and dialogs.
 */
public class EditNoteFragment extends BaseNoteFragment implements View.OnClickListener, LinedEditText.LinedEditListener,
        RecordManager.RecordListener, KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {
    private View mRootView;
    private View contentView;
    private LinedEditText contentEditText;
    private TitleEditText titleEditText;
    private TextViewNumber wordCountView;
    private EditNote editNote;
    private Context context;
    private NoteData noteData;
    private ImageSpanLoader imageSpanLoader;
    private MotionEvent downEvent;
    private String action;
    private RelativeLayout headerLayout;
    private RelativeLayout recordLayout;
    private RelativeLayout footerLayout;
    private LinearLayout bottomBar;
    private LinearLayout alignLayout;
    private int layoutOffset;
    private int pagePosition;
    private ImageTextButton recordButton;
    private ImageTextButton layerButton;
    private ImageTextButton cameraButton;
    private ImageTextButton encryptButton;
    private ImageTextButton decryptButton;
    private SkinButton buttonBold;
    private SkinButton buttonItalic;
    private SkinButton buttonUnderline;
    private SkinButton buttonStrike;
    private SkinButton buttonNumber;
    private SkinButton buttonBullet;
    private SkinButton buttonAlignRight;
    private SkinButton buttonQuote;
    private SkinButton buttonIndent;
    private SkinButton buttonOutdent;
    private SkinButton buttonAlignLeft;
    private SkinButton buttonAlignCenter;
    private SkinButton skinButton;
    private SkinButton bottomButton;
    private int cursorPos = 0;
    private int selectionIndex=0;
    private boolean suppressInputMethod=false;
    private int cursorOffset = 0;
    private boolean editable=false;
    private long lastSaveTime = 0L;

    /** 语音播放器 */
    private RecordManager mRecordPlayer;
    /** 当前选中的Span */
    private RecordSpan activeRecordSpan=null;
    /**
     * Static, so these values are shared by every instance of this fragment.
     */
    private static float downX, downY;
    private static float defaultTextSize;

    private float lastTouchX = 0;
    private float lastTouchY = 0;
    private boolean isTouchMoved = false;
    private boolean isNightMode = false;
    private int lastSelectionStart = 0;
    /**
     * Keyed by record name; entries leave only in updateRecordsAfterTextChanged.
     */
    private HashMap<String, RecordSpan> mRecordSpanMap = new HashMap<>();
    private int beforeCursor = 0;
    private int afterCursor = 0;
    private float touchDownX = 0;
    /**
     * Handles a cancelled touch on the first record span under the last touch point; every
     * matching branch returns. Returns true only when the event was passed to the active span.
     * Returns false for a touchable area, a switch away from the previous span, a touch that
     * should move the cursor, or no match.
     */
    private boolean isClickNotesRecordSpanCancel(MotionEvent e) {
        LogUtils.debug("EditNoteFragment","isClickNotesRecordSpanCancel mPreTouchPositionX:" + lastTouchX + " mPreTouchPositionY:" + lastTouchY);
        // The offset comes from the last stored touch point. isTouchable and isTouchInButton below
        // use the x of the cancel event itself.
        int clickPositionCancel = contentEditText.getOffsetForPosition(lastTouchX, lastTouchY);
        RecordSpan[] imageSpans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        RecordSpan span;
        for (RecordSpan imageSpan : imageSpans) {
            span = imageSpan;
            int spanStart = contentEditText.getEditableText().getSpanStart(span);
            int spanEnd = contentEditText.getEditableText().getSpanEnd(span);
            LogUtils.debug("EditNoteFragment","isClickNotesRecordSpanCancel,ACTION_CANCEL,spanStart:" + spanStart
                    + ",spanEnd:" + spanEnd + ",clickPositionCancel:" + clickPositionCancel
                    + ",index:" + span.getRecordName() + ",span:" + span + ",XCoord:" + e.getX() + ",YCoord:" + e.getY());
            // Outside darkMode the offset must be non-negative and inside [spanStart, spanEnd],
            // both ends included. In darkMode either the offset or offset + 1 may fall inside, so
            // offset 9 matches a span starting at 10.
            if ((!darkMode && (clickPositionCancel >= 0)
                    && (clickPositionCancel >= spanStart && clickPositionCancel <= spanEnd))
                    || (darkMode && (clickPositionCancel + 1) >= spanStart && (clickPositionCancel + 1) <= spanEnd)
                    || (darkMode && (clickPositionCancel >= spanStart && clickPositionCancel <= spanEnd))) {
                // 录音按钮可点击
                if (span.isTouchable(e.getX())) {
                    LogUtils.debug("EditNoteFragment","isClickRecordSpanNotExisttrue");
                    return false;
                }

                // 判断是否需要更改当前选中图片的项目
                if (activeRecordSpan != null
                        && span.getRecordName() != activeRecordSpan.getRecordName()
                        && !span.isTouchInButton(e.getX())) {
                    // 判断上一个选中图片是否要隐藏删除按钮
                  activeRecordSpan.onTouch(null, downEvent);
                    return false;
                }

                if (activeRecordSpan == null) {
                    activeRecordSpan = span;
                    LogUtils.debug("EditNoteFragment","isClickNotesRecordSpanCancel,ACTION_CANCEL,mImageSpan == null,mImageSpan:" + activeRecordSpan);
                }

                if (isNeedTriggerCursor(e)) return false;

                // 录音项下边距空白区域
                if (isClickSpanBelowMargin(spanEnd, e)) {
                    activeRecordSpan.onTouch(null, e);
                    return true;
                } else {
                    activeRecordSpan.onTouch(null, e);
                    activeRecordSpan = span;
                    return true;
                }
            }
        }
        return false;
    }

        /**
         * Applies one skin index to every part of the page, the table skin last on the current
         * text.
         */
        private void refreshLayoutAt(int index) {
        resetLayoutBackgrounds();
        applySkinScrollMargin(index);
        applyTextColor(index);
        setSkinBackground(index);
        setToolbarTheme(index);
        applySpanColorIndex(index);
        applyFontColor(index);
        TableUtils.setTableSkin(contentEditText.getEditableText(), index);
    }

    /**
     * Copies each span's current position into its record, with the note type, after an edit. Map
     * entries whose span has left the text are then dropped.
     */
    private void updateRecordsAfterTextChanged() {
        RecordSpan span;
        RecordSpan[] imageSpans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        ArrayList list = new ArrayList<>();
        boolean hasRecordRecording = false;
        for(RecordSpan imageSpan : imageSpans) {
            span = imageSpan;
            if(span != null) {
                int spanStart = contentEditText.getEditableText().getSpanStart(span);
                int spanEnd = contentEditText.getEditableText().getSpanEnd(span);
                recorder.RecordInfo record = span.getRecord();
                LogUtils.debug("EditNoteFragment","updateRecordAfterTextChanged,recordIndex:" + span.getRecordName());
                if(record != null) {
                    LogUtils.debug("EditNoteFragment","updateRecordAfterTextChanged,oldStart:" + record.start + ",oldEnd:" + record.end + ",newStart:" + spanStart + ",newEnd:" + spanEnd);
                    record.start = spanStart;
                    record.end = spanEnd;
                    record.noteType = noteData.getNoteInfo().getType();
                    // A type 19 record still in the text keeps the button as is. With the player
                    // in state 3 and no type 19 left, the insert icon comes back and the button is
                    // enabled.
                    if(record.type == 19) hasRecordRecording = true;
                    list.add(span.getRecordName());
                }
                // Runs for null records too, so the span's record is set even when it has none.
                span.setRecord(record);
            }
        }

        if(mRecordPlayer != null && mRecordPlayer.getRecordState() == 3
                && !hasRecordRecording && recordButton != null) {
            LogUtils.debug("EditNoteFragment","updateRecordAfterTextChanged, change icon from Playing to Insert");
            recordButton.setImgResource(isNightMode ? R.drawable.fun_edit_sound_night : R.drawable.fun_edit_sound_default);
            recordButton.setEnabled(true);
        }

        Iterator<Map.Entry<String, RecordSpan>> iterator = mRecordSpanMap.entrySet().iterator();
        while(iterator != null && iterator.hasNext()) {
            Map.Entry<String, RecordSpan> next = iterator.next();
            if(next != null) {
                String key = next.getKey();
                // list holds the record names of spans still present that carry a record. Any key
                // missing from it belongs to a removed span.
                if(!list.contains(key)) {
                    RecordSpan recordSpan = mRecordSpanMap.get(key);
                    // Only on an overseas ROM, and only for a span in state 2 or 4, is playback
                    // stopped before its entry is removed.
                    if (recordSpan != null && NotesStaticUtils.isOverseasRom() && (recordSpan.getRecordState() ==
                            2 || recordSpan.getRecordState() == 4)) {
                        if (mRecordPlayer != null) {
                            mRecordPlayer.stopAll();
                        }
                        stopRecordingOnError();
                        LogUtils.debug("EditNoteFragment", "进入到删除录音部分" + key);
                    }
                    mRecordSpanMap.remove(key);
                    LogUtils.debug("EditNoteFragment","updateRecordAfterTextChanged, remove recordIndex:" + key);
                    // Removing through the map while its entry iterator is live makes the next
                    // hasNext or next throw ConcurrentModificationException. The scan therefore
                    // restarts from a fresh iterator after each removal. Kept keys are checked
                    // again, but removed keys are gone, so the loop ends.
                    iterator = mRecordSpanMap.entrySet().iterator();
                }
            }
        }
    }

    public boolean isEncrypted=false;

    private void decryptNote() {
        ReportUtils.trackEventVarargs("013|001|01|040", false, "is_secret", "0");
        LogUtils.debug("EditNoteFragment","decryptNote");

        // The id is appended after "/", so ContentUris.parseId below reads the same id back.
        Uri mNoteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteData.getNoteInfo().getNoteId());
        ContentValues values = new ContentValues();

        values.put("isEncrypted", 0);
        values.put("dirty", 1);
        NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getFolderId();
        editNote.getContentResolver().update(mNoteUri, values, null, null);
        setCheckedState(false);
        encryptButton.setVisibility(View.VISIBLE);
        decryptButton.setVisibility(View.GONE);
        NotesStaticUtils.showEncryptedContent(context);

        // 删除加密便签的日程提醒
        try {
            long alarm = noteData.getNoteInfo().getAlarmTime();
            if (alarm > 0) {
                AlarmInfo alarmInfo = new AlarmInfo(1, ContentUris.parseId(mNoteUri),
                        noteData.getNoteInfo().getContent(), alarm);
                CalendarManager.getInstance(context).submit(alarmInfo);
            }
        } catch (Exception e) {
            LogUtils.debug("EditNoteFragment","decryptNote, delete calender FAILED!+" + e);
        }
    }

    /**
     * Returns true only when the down event was passed to the matched span's onTouch; false leaves
     * the touch to the editor.
     */
    private boolean checkRecordSpanDown(MotionEvent e) {
        LogUtils.debug("EditNoteFragment","---isClickNotesRecordSpanDown---");
        int clickPositionDown = contentEditText.getOffsetForPosition(e.getX(), e.getY());
        if (darkMode) {
            // In darkMode the hit offset is shifted by 10 before matching, and the match below
            // also accepts offset + 1. A touch at offset 5 becomes 15, so it hits a span at [14,
            // 16] directly or one at [16, 17] through the +1 test.
            clickPositionDown = clickPositionDown + 10;
        }
        RecordSpan span;
        RecordSpan[] imageSpans = contentEditText.getEditableText().getSpans(0,
                contentEditText.getText().length(), RecordSpan.class);
        for (RecordSpan imageSpan : imageSpans) {
            span = imageSpan;
            int spanStart = contentEditText.getEditableText().getSpanStart(span);
            int spanEnd = contentEditText.getEditableText().getSpanEnd(span);
            LogUtils.debug("EditNoteFragment","isClickNotesRecordSpanDown,ACTION_DOWN,spanStart:" + spanStart
                    + ",spanEnd:" + spanEnd + ",clickPositionDown:" + clickPositionDown + ",index:" + span.getRecordName()
                    + ",YCoord:" + e.getY() + ",XCoord:" + e.getX());
            if ((!darkMode && (clickPositionDown >= 0) && (clickPositionDown >= spanStart
                    && clickPositionDown <= spanEnd))
                    || (darkMode && (clickPositionDown + 1) >= spanStart && (clickPositionDown + 1) <= spanEnd)
                    || (darkMode && (clickPositionDown >= spanStart && clickPositionDown <= spanEnd))) {

                // 录音项下边距空白区域
                if (isClickSpanBelowMargin(spanEnd, e)) return false;

                // 切换
                if (span.isTouchable(e.getX())) {
                    LogUtils.debug("EditNoteFragment","isClickRecordSpanNotExisttrue");
                    return false;
                } else if (activeRecordSpan != null) {
                    LogUtils.verboseIfEnabled("EditNoteFragment","span.getRecordSpanIndex()=" + span.getRecordName()
                            + ", mImageSpan.getRecordSpanIndex()dex()=" + activeRecordSpan.getRecordName());
                    if (!span.getRecordName().equals(activeRecordSpan.getRecordName())) {
                        // When another span is already active, the switch continues only for a
                        // touch inside the new span's button.
                        if (!span.isTouchInButton(e.getX())) return false;
                        if (isNeedTriggerCursor(e)) return false;
                        // Leaving a span of type 2, 4, 18 or 19 resets the record button to the
                        // insert icon and stops recording. The argument is true only for types 2
                        // and 4.
                        if (activeRecordSpan.getRecord().type == 2
                                || activeRecordSpan.getRecord().type == 4
                                || activeRecordSpan.getRecord().type == 18
                                || activeRecordSpan.getRecord().type == 19) {
                            if (recordButton != null) {
                                recordButton.setImgResource(
                                        isNightMode ? R.drawable.fun_edit_sound_night : R.drawable.fun_edit_sound_default);
                                recordButton.setEnabled(true);
                            }
                            stopRecordingAndRefresh(activeRecordSpan.getRecord().type != 18
                                    && activeRecordSpan.getRecord().type != 19);
                        }

                       activeRecordSpan = span;
                        LogUtils.debug("EditNoteFragment","isClickNotesRecordSpanDown,ACTION_DOWN,mImageSpan:" + activeRecordSpan);
                    } else {
                        // A repeat touch on the active span continues only for types 2, 4, 18 and
                        // 19.
                        if (activeRecordSpan.getRecord().type != 2
                                && activeRecordSpan.getRecord().type != 4
                                && activeRecordSpan.getRecord().type != 18
                                && activeRecordSpan.getRecord().type != 19) {
                            return false;
                        }
                    }
                }

                if (activeRecordSpan == null) {
                    activeRecordSpan = span;
                    LogUtils.debug("EditNoteFragment","isClickNotesRecordSpanDown,ACTION_DOWN,mImageSpan == null,mImageSpan:" + activeRecordSpan);
                }

                if (isNeedTriggerCursor(e)) return false;

                span.onTouch(null, e);
                return true;
            }
        }
        return false;
    }

    private boolean pageFlag=true;

    /**
     * Does nothing in view mode or when no active span or record exists. Types 2/4 and 18/19 each
     * disable the button with their own icon; other types leave it unchanged.
     */
    private void updateRecordButton() {
        if (activeRecordSpan == null
                || activeRecordSpan.getRecord() == null) {
            LogUtils.error("EditNoteFragment","updateRecordBtn mImageSpan or RecordSpanData is null");
            return;
        }
        if (EditAction.ACTION_VIEW.equals(mode)) {
            return;
        }
        if (activeRecordSpan.getRecord().type == 2
                || activeRecordSpan.getRecord().type == 4) {
            if (recordButton != null) {
                recordButton.setImgResource(2131232099);
                recordButton.setEnabled(false);
            }
        } else if (activeRecordSpan.getRecord().type == 18
                || activeRecordSpan.getRecord().type == 19) {
            if (recordButton != null) {
                recordButton.setImgResource(2131232098);
                recordButton.setEnabled(false);
            }
        }
    }

    public void setEditTitle(String content) {
        LogUtils.debug("EditNoteFragment","---setEditTitle---");
        if (titleEditText == null) {
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            SpannableStringBuilder sp = new SpannableStringBuilder(content);
            titleEditText.setText(addSearchHighlight(sp, titleEditText));
        }
    }

    private int cursorPosition=-1;
    /**
     * Only turns one button on and never clears the others. Type 2 and unlisted types fall to the
     * strike button.
     */
    public void updateTypeButtons() {
        switch (noteData.getNoteInfo().getType()) {
            case 1:
                buttonBold.setActiveState(true);
                break;
            case 3:
                buttonItalic.setActiveState(true);
                break;
            case 4:
                buttonUnderline.setActiveState(true);
                break;
            case 5:
                buttonStrike.setActiveState(true);
                break;
            case 6:
                buttonNumber.setActiveState(true);
                break;
            case 7:
                buttonBullet.setActiveState(true);
                break;
            case 8:
                buttonQuote.setActiveState(true);
                break;
            case 9:
                buttonAlignRight.setActiveState(true);
                break;
            case 10:
                buttonIndent.setActiveState(true);
                break;
            case 11:
                buttonOutdent.setActiveState(true);
                break;
            case 12:
                buttonAlignLeft.setActiveState(true);
                break;
            case 13:
                buttonAlignCenter.setActiveState(true);
                break;
            case 14:
                skinButton.setActiveState(true);
                break;
            case 15:
                bottomButton.setActiveState(true);
                break;
            default:
                buttonStrike.setActiveState(true);
                break;
        }
        if (noteData.isColorChanged()) {
            deactivateToolbarButton(noteData.getNoteInfo().getColor());
        }
    }

    /**
     * Runs only for a positive note id. The note row is updated to dirty 2 with has_passwd 0,
     * while picture and record rows for that id are deleted.
     */
    public void deleteNoteForever() {
        long noteId = noteData.getNoteInfo().getNoteId();
        LogUtils.debug("EditNoteFragment"," delete note forever, noteId: " + noteId);
        if (noteId > 0) {
            noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteId);

            ContentValues values = new ContentValues();
            values.put("has_passwd", 0);
            values.put("dirty", 2);

            NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getFolderId();
            int numDele = context.getContentResolver().update(noteUri, values, null, null);
            LogUtils.debug("EditNoteFragment","---------deleteNoteforeverOperation---numDele:" + numDele);
            // 删除便签的日程提醒
            AlarmInfo info = new AlarmInfo(3, noteId);
            CalendarManager.getInstance(context).submit(info);

            // 强制删除图片和录音
            Uri uri = ContentUris.withAppendedId(VivoNotesContract.Picture.CONTENT_URI, noteId);
            int deletePicture = context.getContentResolver().delete(uri, null, null);
            Uri uriRefRecord = ContentUris.withAppendedId(VivoNotesContract.Record.CONTENT_URI, noteId);
            LogUtils.debug("EditNoteFragment","deleteNoteForever,delete noteId : " + noteId
                    + ", delete picture result =" + deletePicture
                    + ", delete record result =" + context.getContentResolver().delete(uriRefRecord, null, null));

            ReportUtils.trackEventVarargs("031|001|01|040", true, "delete_num", "1", "cfrom", "5");
            editNote.setSavedPosition(-1);
            editNote.loadNotes(noteData.getType());
            NotesStaticUtils.sIsEditPageOpen = false;
            NotesStaticUtils.showEncryptedContent(context);
            // When the activity is finishing, the snackbar goes to the previous screen so it stays
            // visible.
            if (editNote.isFinishing()) {
                ActivityTracker.showSnackbarOnPrevious(context.getString(R.string.delete_success));
            } else {
                ActivityTracker.showSnackbar(context.getString(R.string.delete_success));
            }

            VoiceUtils.playDeleteSound();
        }
    }

    public void updateEncryptViews() {
        if (isEncrypted) {
            encryptButton.setVisibility(View.GONE);
            decryptButton.setVisibility(View.VISIBLE);
        } else {
            encryptButton.setVisibility(View.VISIBLE);
            decryptButton.setVisibility(View.GONE);
        }
    }

    private Uri noteUri;

    private Dialog configDialog;

    private Dialog alarmDialog;

    private Dialog deleteDialog;

    private Dialog activeDialog;

    private AlertDialog alertDialog2;
    private AlertDialog alertDialog3;
    public static int charLimitState = 0;

    /**
     * Each dialog is dismissed only while showing, so repeat calls are harmless.
     */
    public void dismissAllDialogs(int position) {
        if (configDialog != null && configDialog.isShowing()) {
            configDialog.dismiss();
        }

        if (alarmDialog != null && alarmDialog.isShowing()) {
            alarmDialog.dismiss();
        }

        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }

        if (alertDialog2 != null && alertDialog2.isShowing()) {
            alertDialog2.dismiss();
        }

        if (alertDialog3 != null && alertDialog3.isShowing()) {
            alertDialog3.dismiss();
        }

        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
        // 分享高亮弹窗移除
        AutolinkClickHandler.dismissDialog();
    }

    /**
     * Text wins over uri. The insertion point is the current selection start, then the stored
     * scanner position, then the end of the content; length() is never negative, so the last
     * branch always applies. The stored position is reset to -1 even when no editor exists.
     */
    public void addContentFromScanner(String str, String uri) {
        LogUtils.debug("EditNoteFragment","---addContentFromScanner()---");
        if (contentEditText != null) {
            if (str != null) {
                if (contentEditText.getSelectionStart() >= 0 && contentEditText.getSelectionStart() <= contentEditText.length()) {
                    LogUtils.debug("EditNoteFragment","getSelectionStart(" + contentEditText.getSelectionStart() + ") >= 0");
                    contentEditText.getEditableText().insert(contentEditText.getSelectionStart(), str);

                } else if (NotesStaticUtils.sScannerSelectionStart >= 0 && NotesStaticUtils.sScannerSelectionStart <= contentEditText.length()) {
                    LogUtils.debug("EditNoteFragment","SCANNER_SELECTION_START(" + NotesStaticUtils.sScannerSelectionStart + ") >= 0");
                    contentEditText.getEditableText().insert(NotesStaticUtils.sScannerSelectionStart, str);
                } else if (contentEditText.length() >= 0) {
                    LogUtils.debug("EditNoteFragment","content.length(" + contentEditText.getText().length() + ") >= 0");
                    contentEditText.getEditableText().insert(contentEditText.getText().length(), str);
                }
            } else if (uri != null) {
                addPictureFromScanner(uri);
            }
        }
        NotesStaticUtils.sScannerSelectionStart = -1;
    }

    public void setEditSnapshot(EditNote.PageItem item) {
        action = item.action;
        cursorPos = item.cursorPos;
        cursorPosition = item.cursorPosition;
        pageFlag = item.pageFlag;
        pagePosition = item.pagePosition;
    }

    /**
     * A non-zero autolink mask means the content still shows view-mode rendering from
     * setViewEditTextContent. It is then rebuilt from stored content without links, and the
     * title's color spans are removed.
     */
    public void viewToEdit(int clickPositon, boolean isContent) {
        if (EditAction.ACTION_VIEW.equals(mode)) {
            prepareEditMode();
            TableUtils.removeTableHighlight(contentEditText);
        }
        LogUtils.debug("EditNoteFragment","viewToEdit, clickPosititon=" + clickPositon + ", isContent=" + isContent);

        int type = contentEditText.getAutoLinkMask();
        if (type != 0) {
            contentEditText.setAutoLinkMask(0);
            contentEditText.setMovementMethod(ArrowKeyMovementMethod.getInstance());

            if (titleEditText != null) {
                ForegroundColorSpan[] spans =
                        titleEditText.getEditableText().getSpans(0, titleEditText.getText().length(),
                                ForegroundColorSpan.class);
                if (spans != null && spans.length > 0) {
                    for (ForegroundColorSpan span : spans) {
                        titleEditText.getEditableText().removeSpan(span);
                    }
                }
            }

            SpannableStringBuilder content = applyCheckSpans(new SpannableStringBuilder(noteData.getNoteInfo().getContent()));
            // Each programmatic change here sits between flagUndo and flagRedo on the
            // CommandQueue; keep each pair around its change.
            CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
            contentEditText.setText(content);
            CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
            updateMenuState(-1);

            addPictureSpans(content.toString());
            CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
            refreshEditText();
            CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
            setNotesSelection(clickPositon);
        }

        contentEditText.setFocusable(true);
        contentEditText.setFocusableInTouchMode(true);
        setEditorEnabled(true);

        expandEditText();
        switchMode(true, isContent);

        // 解绑滑动翻页
        editNote.disablePagerScroll();

        if (!suppressInputMethod) {
            showInputMethod(contentEditText);
        }

        // charLimitState is static, so this tip appears at most once per process while it stays 0.
        // It fires when the content holds more than 9999 image parts.
        if (NotesStaticUtils.countImageParts(contentEditText.getText().toString())
                > 9999
                && charLimitState == 0) {
            ActivityTracker.showSnackbar(context.getString(R.string.pcitures_too_much_tips));
            charLimitState = 1;
        }
        hideSkinLayoutAnimation(true);
        dismissAllDialogs(0);
    }

    private int defaultBottomMargin = 48;

    /**
     * A ViewStub leaves the hierarchy once inflated, so the footer buttons are found and wired
     * only on the first call.
     */
    public void inflateBottomBar() {
        footerLayout.setVisibility(View.GONE);
        ViewStub stub = (ViewStub) mRootView.findViewById(R.id.footer_stub);
        if (stub != null) {
            View stubView = stub.inflate();
            layerButton = (ImageTextButton) stubView.findViewById(R.id.layer_button);
            cameraButton = (ImageTextButton) stubView.findViewById(R.id.camera_button);
            layerButton.setOnClickListener(this);
            cameraButton.setOnClickListener(this);
        }
    }

    /**
     * Saves only in add or edit mode and only when the note is marked modified.
     */
    public void doSaveTask() {
        LogUtils.debug("EditNoteFragment",this + " doSaveTask mState:" + mode);
        if (EditAction.ACTION_ADD.equals(mode) || EditAction.ACTION_EDIT.equals(mode)) {
            if (noteData != null && noteData.getNoteInfo() != null && noteData.getNoteInfo().isModified()) {
                LogUtils.debug("EditNoteFragment","doSaveTask start");
                long before = System.currentTimeMillis();
                saveNote(true);

                long after = System.currentTimeMillis();
                LogUtils.debug("EditNoteFragment","doSaveTask end, " + (after - before));
            }
        }
    }

    public void deleteText(Editable editable, int start, int end) {
        editable.delete(start, end);
    }

    public void insertText(int where, CharSequence text) {
        CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
        contentEditText.getEditableText().insert(where, text);
        CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
    }

    /**
     * Only the title is checked; a missing title view counts as empty.
     */
    public boolean isContentEmpty() {
        return titleEditText == null
                || (titleEditText.getEditableText() == null
                || (NotesStaticUtils.isBlankText(titleEditText.getEditableText().toString())));
    }

    public void setViewEditTextContent() {
        try {
            // The finally block restores flagRedo on the null-content early return too.
            CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
            String data = noteData.getNoteInfo().getContent();
            if (data == null) {
                LogUtils.error("EditNoteFragment","setViewEditTextContent == null");
                return;
            }
            // View mode turns on Linkify.ALL with LinkMovementMethod. viewToEdit relies on this
            // mask to detect view rendering.
            contentEditText.setAutoLinkMask(Linkify.ALL);
            contentEditText.setMovementMethod(LinkMovementMethod.getInstance());
            LogUtils.debug("EditNoteFragment","setViewEditTextContent() & setCurrentBG()");
            SpannableStringBuilder sp = new SpannableStringBuilder(data);
            sp = addAutolinks(sp, contentEditText);
            sp = addSearchHighlight(sp, contentEditText);
            updateTextSize();
            sp = applyCheckSpans(sp);
            contentEditText.setText(sp);

            setEditTitle(noteData.getNoteInfo().getTitle());
            updateMenuState(-1);
            addLoadingImageSpans();
            TableUtils.highlightSearchText(editNote, contentEditText);
        } finally {
            CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
        }
    }

    /**
     * Enters view mode, hides the toolbar and turns pager swiping back on after viewToEdit.
     */
    public void showEditContent() {
        setMode(EditAction.ACTION_VIEW);
        changeScrollMarginBottom(defaultBottomMargin);
        bottomBar.setVisibility(View.GONE);
        alignLayout.setVisibility(View.VISIBLE);
        updateEncryptViews();
        // 绑定滑动翻页
        editNote.enablePagerScroll();
    }

    private String mode;
}
