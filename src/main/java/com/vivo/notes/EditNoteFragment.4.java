package com.vivo.notes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bitmapcache.EmptyImageSpan;
import app.bitmapcache.ImageSpanLoader;
import app.distribution.StatsReporter;
import app.editor.EditAction;
import app.editor.NoteInfo;
import app.editor.NotesSaveLoadHelper;
import app.editor.NotesSpeechHelper;
import input.SpanClickHandler;
import keyboard.KeyboardInputConnection;
import app.model.AlarmInfo;
import recorder.RecordManager;
import recorder.RecordSpan;
import app.span.AlignedImageSpan;
import app.span.LocationSpan;
import app.span.TypedSpan;
import app.util.ActivityTracker;
import app.util.FileUtils;
import app.util.LanguageUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.ReportUtils;
import app.util.ThreadPoolUtils;
import app.util.VoiceUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.span.NotesFontSizeSpan;
import com.vivo.notes.utils.CalendarManager;
import com.vivo.notes.widget.BottomSheetListDialog;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.StyleButton;
import com.vivo.notes.widget.TextViewNumber;
import com.vivo.notes.widget.TitleEditText;
import folder.selector.FolderSelectorHandler;
import java.util.regex.Matcher;

/**
 * Editing screen for one note: title and content editors, toolbar and bottom bars, record spans,
 * location and picture spans, and the move, delete and attach actions. Dialogs are built on
 * mEditNote, so it must be set before any of them are shown.
 */
public class EditNoteFragment extends NotesBaseFragment implements View.OnClickListener,
        LinedEditText.LinedEditListener, RecordManager.RecordListener, KeyboardInputConnection.KeyboardListener,
        SpanClickHandler.OnSpanClickListener {
    private static float downY;
    private static float downX;
    private static float defaultTextSize;
    private int mCursorPosition = -1;
    private int mLastSelectionStart = 0;
    private String mPhotoPath;
    private long mLastSaveTime = 0L;
    private RelativeLayout editLayoutContainer;
    private String mMode;

    private TextView dateView;
    private TextView titleView;
    private TextView countView;
    private View mainView;

    private TitleEditText titleEditText;
    private LinedEditText contentEditText;
    private EditNote mEditNote;
    private Context mContext;
    private NoteBroadcastReceiver mNoteReceiver;
    private NotesSaveLoadHelper noteData;
    private Uri noteUri;
    private Dialog activeDialog;
    private boolean hasPassword = false;
    private FolderSelectorHandler.FolderSelectorCallback folderSelectListener = new FolderSelectorHandler.FolderSelectorCallback() {

        @Override
        public void onFolderSelected(long[] noteIds, long folderId, String folderName) {
            try {
                String retStr = mContext.getString(R.string.move_note_to_folder_fail);
                boolean moveNoteSuccess;
                // The row URI is CONTENT_URI plus "/" plus the note's getRemindTime(). The same
                // value is used as the row id when deleting.
                Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteData.getNote().getRemindTime());
                if (uri != null) {
                    LogUtils.d("EditNoteFragment", "the uri is " + uri);
                    ContentValues values = new ContentValues();
                    values.put("folderID", folderId);
                    values.put("dirty", 1);

                    // Moving a note that has a password also writes has_passwd = 0 into the same
                    // update.
                    if (hasPassword) {
                        values.put("has_passwd", 0);
                    }

                    int affectedNum = NotesApplication.getInstance().getContentResolver().update(uri, values, null, null);

                    // Success means at least one row was updated. Zero rows reports the failure
                    // text.
                    if (affectedNum > 0) moveNoteSuccess = true;
                    else {
                        LogUtils.d("EditNoteFragment", "the move fail!");
                        moveNoteSuccess = false;
                    }

                } else {
                    moveNoteSuccess = false;
                    LogUtils.d("EditNoteFragment", "the url is null");
                }
                if (moveNoteSuccess) {
                    retStr = mContext.getString(R.string.move_note_to_folder_success,
                            folderName);
                    // After a successful move, folderId is written back to the in-memory note
                    // through setCreatedTime. When the screen came from the view note screen, the
                    // note is reloaded and the title bar refreshed.
                    noteData.getNote().setCreatedTime(folderId);
                    mEditNote.onReservedHook();
                    if (mEditNote.isFromViewNote) {
                        reloadNote();
                        mEditNote.updateTitleBar();

                    }
                }
                ActivityTracker.showSnackbar(retStr);
            } catch (Exception e) {
                LogUtils.d("EditNoteFragment", "onActivityResult---REQUEST_FOLDERID---FAIL");
                ActivityTracker.showSnackbar(mContext.getString(R.string.move_note_to_folder_fail));
            }
        }

        @Override
        public void onCancel() {
        }
    };

    private HorizontalScrollView horizontalScroll;

    private RelativeLayout toolbarLayout;

    private SkinButton fontButton;

    private StyleButton styleButton;

    private ImageTextButton deleteButton;

    private ImageTextButton recordButton;

    private ImageTextButton extraButton;

    private NotesSpeechHelper callback;

    private ImageView imageView;

    private int mCursorOffset = 0;

    private LinearLayout mBottomBar;

    private LinearLayout mBottomBar2;
    private AlertDialog alertDialog2;

    private TextViewNumber mDurationView;
    private LinearLayout mRecordBar;
    private LinearLayout extraBar;

    private SkinButton buttonBullet;
    private SkinButton buttonIndent;
    private boolean isViewCreated;

    private boolean recordSpanHorizontalMove = false;
    private ThreadPoolUtils.ResultCallback<String> spanCallback = new ThreadPoolUtils.ResultCallback<String>() {
        @Override
        public void onResult(final String s) {
            if (mEditNote != null && !mEditNote.isFinishing()) {
                mEditNote.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder locationContent = new StringBuilder();
                        int locationOffset;
                        int selectionStart = contentEditText.getSelectionStart();
                        // The location goes on its own line. A newline is added first unless the
                        // character before the cursor is already a newline. At position 0 a
                        // newline is always added.
                        if (selectionStart > 0) {
                            String text = contentEditText.getText().toString().substring(selectionStart - 1, selectionStart);
                            if (text.contains("\n")) {
                                locationOffset = selectionStart;
                            } else {
                                locationContent.append("\n");
                                locationOffset = selectionStart + 1;
                            }
                        } else if (selectionStart == 0) {
                            locationContent.append("\n");
                            locationOffset = selectionStart + 1;
                        } else {
                            locationOffset = selectionStart;
                        }
                        // Worked example: cursor at 10 after a non-newline character and s =
                        // "Park". The text becomes "\n ▶Park◀ \n" (length 10) and is inserted at
                        // 10. The span then runs from 11 to 19, covering " ▶Park◀ " and leaving
                        // out both newlines.
                        locationContent.append(" \u25b6").append(s).append("\u25c0 ").append("\n");
                        contentEditText.getEditableText().insert(selectionStart, locationContent.toString());
                        int contentLength = locationContent.length();
                        LocationSpan span = new LocationSpan((int) mContext.getResources().getDimension(R.dimen.note_location_image_widths));
                        span.setMode(noteData.getNote().getFontSize());
                        // The end is selectionStart + contentLength - 1, so the trailing newline
                        // always stays outside the span. A leading newline added above also stays
                        // outside, because locationOffset skips it.
                        contentEditText.getEditableText().setSpan(span, locationOffset, selectionStart + contentLength - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // 9999 is the content cap. When the insert would reach it,
                        // callback.start() runs and both counters are resynced from the real
                        // cursor instead of being advanced.
                        if (mLastSelectionStart + contentLength + 1 >= 9999) {
                            LogUtils.d("EditNoteFragment", "mLocationCallBack Maximum number of characters reached!");
                            if (callback != null) {
                                callback.start();
                            }
                            mLastSelectionStart = contentEditText.getSelectionStart();
                            mContentLengthSaved = mLastSelectionStart;
                        } else {
                            mLastSelectionStart += contentLength;
                            mContentLengthSaved += contentLength;
                        }
                        // Paragraph spans are cleared on the first character of the location text,
                        // so the location line does not take on the surrounding paragraph style.
                        clearCurrentParagraphSpan(locationOffset, locationOffset + 1);
                    }
                });
            }
        }
    };


    TitleEditText.TextChangeListener titleWatcher = new TitleEditText.TextChangeListener() {

        @Override
        public void replaceSelection(int selectionStart, int selectionEnd, String text) {
            LogUtils.d("EditNoteFragment", "---onTitleEditTextPaste---");

            // Negative selection bounds or empty text are ignored.
            if(selectionStart < 0 || selectionEnd < 0) {
                return;
            }

            // A start beyond the end is clamped to the last index, and the selection collapses
            // there.
            if(selectionStart > titleEditText.length()) {
                selectionStart = titleEditText.length() - 1;
                selectionEnd = selectionStart;
            }

            if (TextUtils.isEmpty(text)) {
                return;
            }

            if (null != titleEditText) {
                LogUtils.d("EditNoteFragment", "---onTitleEditTextPaste--- selectionStart=" + selectionStart + ", selectionEnd=" + selectionEnd);
                final Editable localEditable = titleEditText.getEditableText();
                localEditable.replace(selectionStart, selectionEnd, text);
            }
        }


        @Override
        public void onTextChange(int i, int i2, String s1, String s2) {
            int name_len;
            LogUtils.d("EditNoteFragment", "Note title has changed, mState=" + mMode);
            // Title changes only lock the note and apply the cap in add or edit mode.
            if (EditAction.ACTION_ADD.equals(mMode) ||
                    EditAction.ACTION_EDIT.equals(mMode)) {
                setNoteLocked(true);
                CharSequence sequence = titleEditText.getText();

                // The title is capped at 64 characters, and the excess is deleted starting at i.
                // Example: pasting at i = 5 makes the length 70, so characters 5 to 10 are
                // removed.
                if (sequence.length() > 64) {
                    ActivityTracker.showSnackbar(mContext.getString(R.string.max_notes_length));
                    name_len = 64;
                    name_len = sequence.length() - name_len;
                    titleEditText.getEditableText().delete(i, name_len + i);
                }
            }
        }

        @Override
        public void onEmptyStateChanged(boolean empty) {
            // The content is checked with spaces, newlines, zero-width spaces and both bullet
            // marks removed. The save button is disabled when the flag is false and nothing else
            // is left.
            String content = String.valueOf(contentEditText.getText().toString())
                    .replaceAll(" |\n|\u200b|" + NoteInfo.BULLET_EMPTY + "|"
                            + NoteInfo.BULLET_FILLED, "");
            if (!empty && content.length() <= 0) {
                mEditNote.disableTitleSaveButton();
            } else {
                mEditNote.enableTitleSaveButton();
            }
        }
    };

    private boolean hasChanged = false;

    private LinearLayout bottomLayout;

    private BottomSheetListDialog.ItemClickListener popupMenuListener = new BottomSheetListDialog.ItemClickListener() {
        @Override
        public void onItemSelected(int index, String name) {
            LogUtils.d("EditNoteFragment", "onSelect id:" + index);
            // Index order is camera, gallery, drawing, scanner. It must match the order of the
            // bottom sheet items.
            if (index == 0) {
                dismissAllDialogs(0);
                hideSoftInput();

                StatsReporter.reportCounted(mContext, "007|001|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                launchCamera();
            } else if (index == 1) {
                dismissAllDialogs(0);
                hideSoftInput();

                StatsReporter.reportCounted(mContext, "007|002|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                launchGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            } else if (index == 2) {
                StatsReporter.reportCounted(mContext, "006|005|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                openTuyaDrawing();
            } else if (index == 3) {
                if (contentEditText != null) {
                    // The cursor position is kept in sLastSelectionStart before the scanner opens.
                    NotesStaticUtils.sLastSelectionStart = contentEditText.getSelectionStart();
                }
                ReportUtils.trackEventVarargs("006|011|01|040", true);
                addScanner();
            }
        }

        @Override
        public void onCancel() {
        }
    };

    private void showDeleteDialog() {
        LogUtils.d("EditNoteFragment", "----deleteCurNote");
        String message = mContext.getString(R.string.confirm_delete_note);
        activeDialog = new MaterialAlertDialogBuilder(mEditNote)
                .setMessage(message)
                .setPositiveButton(R.string.label_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LogUtils.d("EditNoteFragment", " delete note");
                        // Nothing is written unless getRemindTime() is positive. The dialog is
                        // still cancelled afterwards.
                        if (noteData.getNote().getRemindTime() > 0) {
                            int numdele;
                            noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteData.getNote().getRemindTime());

                            // The row is updated, not removed: has_passwd = 2, dirty = 1, a time
                            // stamp, and is_default = 0.
                            ContentValues values = new ContentValues();
                            values.put("has_passwd", 2);
                            values.put("dirty", 1);
                            long currentTime = System.currentTimeMillis();
                            values.put("curtimemillis", currentTime);
                            values.put("is_default", 0);
                            // 将当前文件夹id保存
                            NotesStaticUtils.sLastEventTime = noteData.getNote().getFolderId();
                            numdele = mContext.getContentResolver().update(noteUri, values, null, null);
                            LogUtils.d("EditNoteFragment", "---------deleteCurNote---numDele:" + numdele);

                            FileUtils.getInstance(mContext);

                            // parseId reads back the same value appended to the URI above. That id
                            // goes to the calendar entry update with AlarmInfo code 3.
                            long localMid = ContentUris.parseId(noteUri);
                            AlarmInfo alarmInfo = new AlarmInfo(3, localMid);
                            CalendarManager.getInstance(mContext).updateEvent(alarmInfo);

                            mEditNote.setSavedPosition(-1);
                            mEditNote.loadNotes(noteData.getType());

                            NotesStaticUtils.sFolderVerified = false;
                            NotesStaticUtils.showEncryptedContent(mContext);
                            // If the activity is already finishing, the snackbar is shown on the
                            // previous activity so it stays visible.
                            if(mEditNote.isFinishing()) {
                                ActivityTracker.showSnackbarOnPrevious(mContext.getString(R.string.confirm_delete_deleted_note));
                            } else {
                                ActivityTracker.showSnackbar(mContext.getString(R.string.confirm_delete_deleted_note));
                            }
                            VoiceUtils.playDeleteSound();
                        }
                        activeDialog.cancel();
                    }
                })
                .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LogUtils.d("EditNoteFragment", " cancel delete");
                        dismissDialog(activeDialog);
                        enableAllButtons();

                    }
                })
                .create();
        // Tapping outside cancels the dialog. It goes through neither button, so enableAllButtons
        // is not called on that path.
        activeDialog.setCanceledOnTouchOutside(true);
        showDialogIfAlive(activeDialog);
    }


    private View.OnTouchListener touchListener2 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // While speech input is listening, every touch is consumed and the editor gets none.
            if (callback != null) {
                if (callback.isListening()) {
                    return true;
                }
            }

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = motionEvent.getY();
                    downX = motionEvent.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveDistanceY = Math.abs(motionEvent.getY() - downY);
                    break;

                case MotionEvent.ACTION_UP:
                    float mTouchUpY = motionEvent.getY();

                    // In view mode, lifting a finger while the extra bar is open only closes that
                    // bar.
                    if (extraBar != null && extraBar.getVisibility() == View.VISIBLE &&
                            EditAction.ACTION_VIEW.equals(mMode)) {
                        hideSkinLayoutAnimation(false);
                        return true;
                    }
                    if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
                        bottomLayout.setVisibility(View.GONE);
                    }

                    // 如果滑动距离太小（<15px）按照点击已有便签对待
                    if (Math.abs(mTouchUpY - downY) < 15)
                    {
                        // A tap on a note with a password opens the exit dialog instead of
                        // entering edit mode.
                        if (hasPassword)
                        {
                            showExitDialog();
                            return true;
                        }
                        // The editor switches to edit mode with the cursor at the end of the
                        // content, and focus goes to the title.
                        viewToEdit(contentEditText.getText().length(), false);

                        titleEditText.setFocusable(true);
                        titleEditText.setFocusableInTouchMode(true);
                        titleEditText.requestFocus();
                        ReportUtils.trackEvent("006|000|01|040", true);

                        hideToolbar();
                    }
                    break;
            }
            // Returning false lets the EditText still handle the event itself.
            return false;
        }
    };
    private boolean editable = false;
    private boolean isEditStarted = false;
    private boolean isRecording = false;
    private boolean isNoteChanged = false;
    private int lastSelectionStart = 0;
    private int defaultBottomMargin = 48;
    private RecordSpan activeRecordSpan = null;
    private ImageSpanLoader pictureHelper;
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            LogUtils.d("EditNoteFragment", "--onEditorAction-- click");
            // IME_ACTION_UNSPECIFIED from the title keyboard moves focus into the content. It also
            // shows the second bottom bar, enables editing and marks the note as changed.
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                if (titleEditText != null) {
                    titleEditText.clearFocus();
                }
                if (contentEditText != null) {
                    contentEditText.setCursorVisible(true);
                    contentEditText.requestFocus();
                    mBottomBar2.setVisibility(View.VISIBLE);
                    setEditorEnabled(true);
                    changeScrollMarginBottom(defaultBottomMargin);
                }
                isNoteChanged = true;
                return true;
            }
            return false;
        }
    };
    private int mContentLengthSaved = 0;
    private int mRecordMode = -1;
    private boolean isRicherTextClick = false;
    private boolean isBottomSheetReturned = false;
    private float touchDownX = 0.0F;
    private float touchDownY = 0.0F;


    private boolean handleRecordSpanMove(MotionEvent motionEvent) {
        LogUtils.d("EditNoteFragment", "isClickNotesRecordSpanMove");
        LogUtils.d("EditNoteFragment", "mRecordSpanHorizontalMove=" + recordSpanHorizontalMove + ", mImageSpan=" + activeRecordSpan);

        // Once a horizontal move has started on a span, every later move goes straight to that
        // span and parent interception stays off. No hit test is repeated.
        if (recordSpanHorizontalMove == true && null != activeRecordSpan) {
            mEditNote.setDisallowIntercept(true);
            activeRecordSpan.onTouch(null, motionEvent);
            return true;
        }

        int offset = contentEditText.getOffsetForPosition(motionEvent.getX(), motionEvent.getY());
        RecordSpan[] recordSpans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        int count = recordSpans.length;
        for (int i = 0; i < count; i++) {
            RecordSpan span = recordSpans[i];

            final int spanStart = contentEditText.getEditableText().getSpanStart(span);
            final int spanEnd = contentEditText.getEditableText().getSpanEnd(span);
            LogUtils.d("EditNoteFragment", "spanStart=" + spanStart + ", spanEnd=" + spanEnd);
            // Right-to-left layouts also accept the offset one past the touch point
            if ((!isRtl && offset >= 0 && offset >= spanStart && offset <= spanEnd) ||
                    (isRtl && (offset + 1 >= spanStart) && (offset + 1 <= spanEnd)) ||
                    (isRtl && (offset >= spanStart && offset <= spanEnd))) {
                LogUtils.d("EditNoteFragment", "touch on recordSpan range!");

                // Touches below the span's margin, or those the span reports as isTouchable, are
                // left to the editor.
                if (isClickSpanBelowMargin(spanEnd, motionEvent)) {
                    return false;
                }
                if (span.isTouchable(motionEvent.getX())) {
                    LogUtils.d("EditNoteFragment", "isClickRecordSpanNotExisttrue");
                    return false;
                }
                if (null != activeRecordSpan) {
                    LogUtils.d("EditNoteFragment", "span.getRecordSpanIndex()=" + span.getRecordName() + ", mImageSpan.getRecordSpanIndex()=" + activeRecordSpan.getRecordName());
                }
                // While one span is active, a different span only takes the move when the touch is
                // inside its button.
                if (activeRecordSpan != null && !span.getRecordName().equals(activeRecordSpan.getRecordName())
                        && !span.isTouchInButton(motionEvent.getX())) {
                    LogUtils.d("EditNoteFragment", "return false;");
                    return false;
                }
                LogUtils.d("EditNoteFragment", "isClickNotesRecordSpanMove,ACTION_MOVE,spanStart:" + spanStart + ",spanEnd:" + spanEnd + ",clickPositionMove:" + offset + ",index:" + span.getRecordName() + ",XCoord:" + motionEvent.getX());
                // Parent interception is turned off only when the motion stays on the span's line,
                // so vertical scrolling still works elsewhere.
                if (isMotionOnSpanLine(spanEnd, motionEvent)) {
                    mEditNote.setDisallowIntercept(true);
                }
                recordSpanHorizontalMove = true;

                activeRecordSpan = span;
                span.onTouch(null, motionEvent);
                return true;
            }
        }
        return false;
    }


    private void updateSpanFlag(int spanFlag, int flag, int start, int end, int intUnComposing, int intComposing, TypedSpan typeSpan, boolean flag2) {
        TypedSpan newSpan = null;
        int level = -1;
        // Only spanFlag 6 carries a level, read from the NotesFontSizeSpan. For every other flag,
        // -1 goes to createStyleSpan.
        if (spanFlag == 6) {
            level = ((NotesFontSizeSpan) typeSpan).getLevel();
        }
        newSpan = createStyleSpan(spanFlag, level);
        if (null != newSpan) {
            // With flag2 set, the span is removed only for a collapsed selection (start == end). A
            // real range returns without any change.
            if (flag2) {
                if (start != end) {
                    return;
                }
                try {
                    contentEditText.getEditableText().removeSpan(typeSpan);
                } catch (Exception e) {
                    LogUtils.e("EditNoteFragment", "---updateSpanFlag FAILED!---", e);
                }
            } else {
                try {
                    // An INCLUSIVE_INCLUSIVE style over a real range is swapped for
                    // EXCLUSIVE_INCLUSIVE. After that, text typed at the start of the range no
                    // longer picks up the style, but text typed at the end still does. spanFlag
                    // values 6 to 9 are left as they are.
                    if (start < end && flag == Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            && spanFlag != 7 && spanFlag != 8 && spanFlag != 9 && spanFlag != 6) {
                        contentEditText.getEditableText().removeSpan(typeSpan);
                        contentEditText.getEditableText().setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                } catch (Exception e) {
                    LogUtils.e("EditNoteFragment", "---updateSpanFlag FAILED!---", e);
                }

            }
        }
    }


    private boolean handleRecordSpanUp(MotionEvent motionEvent) {
        LogUtils.d("EditNoteFragment", "---isClickNotesRecordSpanUp---");

        int offset = contentEditText.getOffsetForPosition(motionEvent.getX(), motionEvent.getY());
        // In right-to-left layouts the offset is moved forward by 10 before the hit test below.
        if (isRtl) {
            offset += 10;
        }
        RecordSpan[] recordSpans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        for (RecordSpan span : recordSpans) {
            final int spanStart = contentEditText.getEditableText().getSpanStart(span);
            final int spanEnd = contentEditText.getEditableText().getSpanEnd(span);

            LogUtils.d("EditNoteFragment", "isClickNotesRecordSpanUp,ACTION_UP,spanStart:" + spanStart + ",spanEnd:" + spanEnd + ",clickPositionUp:" + offset + ",index:" + span.getRecordName() + ",span:" + span + ",isRTL:" + isRtl);
            // Right-to-left layouts also accept the offset one past the touch point
            if ((!isRtl && offset >= 0 && offset >= spanStart && offset <= spanEnd) || (isRtl && (offset + 1 >= spanStart) && (offset + 1 <= spanEnd)) || (isRtl && (offset >= spanStart && offset <= spanEnd))) {
                if (span.isTouchable(motionEvent.getX())) {
                    LogUtils.d("EditNoteFragment", "isClickRecordSpanNotExisttrue");
                    return false;
                }

                // Touching another record span's button first stops the active span when its
                // record state is 2, 4, 18 or 19. Control then passes to the touched span. A touch
                // outside the button is ignored.
                if (null != activeRecordSpan && span.getRecordName() != activeRecordSpan.getRecordName()) {
                    if (span.isTouchInButton(motionEvent.getX())) {
                        if (isNeedTriggerCursor(motionEvent)) {
                            return false;
                        }
                        if (activeRecordSpan.getRecord().state == 2 || activeRecordSpan.getRecord().state == 4 || activeRecordSpan.getRecord().state == 18 || activeRecordSpan.getRecord().state == 19) {
                            if (recordButton != null) {
                                recordButton.setImgResource(isRecording ? R.drawable.note_ic_play : R.drawable.note_ic_stop);
                                recordButton.setEnabled(true);
                            }
                            // The argument is false for states 18 and 19 and true for states 2 and
                            // 4.
                            stopRecordingAndRefresh(activeRecordSpan.getRecord().state != 18 && activeRecordSpan.getRecord().state != 19);
                        }
                    } else {
                        return false;
                    }
                    activeRecordSpan = span;
                    LogUtils.d("EditNoteFragment", "isClickNotesRecordSpanUp,ACTION_UP,mImageSpan:" + activeRecordSpan);
                }
                if (null == activeRecordSpan) {
                    activeRecordSpan = span;
                    LogUtils.d("EditNoteFragment", "isClickNotesRecordSpanUp,ACTION_UP,mImageSpan == null,mImageSpan:" + activeRecordSpan);
                }
                if (isNeedTriggerCursor(motionEvent)) {
                    return false;
                }
                // Below the span's margin, the up event reaches the span only if a horizontal move
                // was already under way. Otherwise the touch falls through to the editor.
                if (isClickSpanBelowMargin(spanEnd, motionEvent)) {
                    if (recordSpanHorizontalMove == true) {
                        span.onTouch(null, motionEvent);
                        if (contentEditText.getSelectionStart() <= spanStart && spanEnd <= contentEditText.getSelectionEnd()) {
                            // When the selection covers the whole span, the cursor moves just past
                            // it, clamped to the text length. Example: span ending at 20 in text
                            // of length 20 puts the cursor at 20, not 21.
                            setNotesSelection(spanEnd + 1 > contentEditText.getText().length() ? contentEditText.getText().length() : spanEnd + 1);
                        }
                        return true;
                    }
                } else {
                    span.onTouch(null, motionEvent);

                    if (contentEditText.getSelectionStart() <= spanStart && spanEnd <= contentEditText.getSelectionEnd()) {
                        setNotesSelection(spanEnd + 1 > contentEditText.getText().length() ? contentEditText.getText().length() : spanEnd + 1);
                    }
                    return true;
                }
            }
        }
        return false;

    }

    private void updateSpeechDuration() {
        // The text shown is getRecognizerState() formatted as minutes and seconds.
        String recordCurTime = NotesStaticUtils.formatDurationMinSec(callback.getRecognizerState());
        LogUtils.v("EditNoteFragment", "<updateSpeechDuration> recordCurTime: " + recordCurTime);
        mDurationView.setText(recordCurTime);
    }

    private void addPictureSpans(String content) {

        // Existing EmptyImageSpans are removed first, so repeated calls never stack spans on the
        // same tag.
        EmptyImageSpan[] imageSpans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), EmptyImageSpan.class);
        LogUtils.d("EditNoteFragment", "--addAllPictureImageSpan---: ContentLength=" + contentEditText.getText().length());

        for (EmptyImageSpan span : imageSpans) {
            contentEditText.getEditableText().removeSpan(span);
        }
        Matcher matcher = NoteInfo.PICTURE_PATTERN.matcher(contentEditText.getText().toString());
        String start;
        String path;
        while (matcher.find()) {
            // The "__END_OF_PART__" marker is stripped before the tag is parsed.
            start = matcher.group().replaceAll("__END_OF_PART__", "");
            String[] filePathAndName = pictureHelper.parseImageTag(start);
            path = filePathAndName != null ? filePathAndName[0] : null;
            String pathTemp = filePathAndName != null ? filePathAndName[1] : null;
            EmptyImageSpan span = null;
            // A loadable span is built only when both parsed parts are non-blank. mPhotoPath keeps
            // the path from the last one built.
            if (pathTemp != null && !pathTemp.trim().equals("") && !TextUtils.isEmpty(pathTemp) && path != null && !path.trim().equals("") && !TextUtils.isEmpty(path)) {
                span = pictureHelper.createEmptyImageSpan(pathTemp, 2, 8);
                mPhotoPath = pictureHelper.getPhotoPath();
            }
            if (span != null) {
                contentEditText.getEditableText().setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Placeholder image for pictures that cannot be loaded
                if (LanguageUtils.isSimplifiedChinese()) {
                    contentEditText.getEditableText().setSpan(new AlignedImageSpan(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nimg_damage_img_sc)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    contentEditText.getEditableText().setSpan(new AlignedImageSpan(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nimg_damage_img_tc)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

}
