package com.vivo.notes;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.widget.BottomSheetListDialog;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.MessageDialog;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.TitleEditText;
import app.bitmapcache.EmptyImageSpan;
import app.bitmapcache.ImageSpanLoader;
import folder.selector.FolderSelectorHandler;
import keyboard.KeyboardInputConnection;
import app.editor.EditAction;
import note.NoteData;
import note.SpeechHelper;
import note.TextMarkers;
import record.RecordManager;
import record.RecordSpan;
import app.span.LocationSpan;
import app.distribution.StatsReporter;
import app.input.TableSpan;
import app.util.ActivityTracker;
import app.util.LanguageUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.ReportUtils;
import app.util.ThreadPoolUtils;

import java.io.File;

/**
 * Note editing screen that works against the EditWidget activity held in editWidget. It covers
 * title and body editing, inserting images, drawings, locations and recordings, and moving the
 * note to another folder.
 */
public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener,LinedEditText.LinedEditListener,RecordManager.RecordListener
        , KeyboardInputConnection.KeyboardListener,TableSpan.OnSpanClickListener{

    private static final String TAG = "EditWidgetFragment";
    /**
     * Static, so every instance shares the last down coordinates.
     */
    private static float defaultMargin;
    private static float downX2;
    public static int sState;
    /**
     * currentState is compared against these three, which take the EditAction constants.
     */
    public static String stateNew =EditAction.ACTION_ADD;
    public static String stateEdit =EditAction.ACTION_VIEW;
    public static String stateEditing = EditAction.ACTION_EDIT;
    private HorizontalScrollView horizontalScrollView;
    private AlertDialog alertDialog2;
    private Dialog dialog;
    private PhoneStatusHelper audioFocusHelper;
    private ImageTextButton firstToolButton;
    private AudioManager audioManager;
    private ImageTextButton secondToolButton;
    private int lastEditPosition;
    private SkinButton skinButton;
    private ImageSpanLoader attachmentCache;
    private MessageDialog activityDelegate;
    private ImageTextButton thirdToolButton;
    EditReceiver broadcastReceiver;
    private EditWidget editWidget;
    private Context context;
    private ImageTextButton fourthToolButton;
    private TextView primaryTextView;
    private TextView secondaryTextView;
    private String savedText;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private LinearLayout toolbarLayout;
    private LinearLayout formatLayout;
    private LinearLayout recordLayout;
    private NoteData noteData;
    private SpeechHelper speechHelper;
    private String photoPath;
    private LinedEditText contentEditor;
    private String currentState;
    private TitleEditText titleEditor;
    private MotionEvent lastTouchEvent;
    private CustomScrollView scrollView;
    private RecordManager recordManager;
    private int activeIndex = 0;
    private boolean hasPendingEdit = false;
    private boolean isEditing = false;
    private int scrollOffset = 0;
    private int afterEditCount = 0;
    private boolean isRecording = false;
    private RecordSpan currentRecordSpan = null;
    private boolean audioReady = false;
    private boolean callActive = false;
    private int bottomBarHeight = 48;
    private boolean isLocked = false;
    private float mPreTouchPositionX = 0;
    private float mPreTouchPositionY = 0;
    private boolean isFirstShow = true;
    private long savedNoteId = -1L;
    private boolean isAlarmSet = false;
    private int characterCount = 0;
    private int lastContentLength = 0;
    private int recordMode = -1;
    private int bottomMargin = 0;
    private FolderSelectorHandler.FolderSelectorCallback mOnMoveNoteListener = new FolderSelectorHandler.FolderSelectorCallback() {
        @Override
        public void onFolderSelected(long[] ids, long id, String name) {
            int resultCode = 0;
            String showText;
            try {
                // The failure text is the default. It is replaced only on success, and any
                // exception falls back to it, so a snackbar is always shown.
                showText=context.getString(R.string.note_move_fail_too_long);
                Uri noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteData.getNoteInfo().getId());
                if (noteUri != null) {
                    LogUtils.debug(TAG, "the uri is " + noteUri);
                    ContentValues values = new ContentValues();
                    values.put("folderID", id);
                    values.put("dirty", 1);
                    // Moving a locked note also clears its password flag in the stored row.
                    if (isLocked) {
                        values.put("has_passwd", 0);
                    }
                    if (editWidget.getContentResolver().update(noteUri, values, null, null) > 0) {
                        resultCode = 1;
                    } else {
                        LogUtils.debug(TAG, "the move fail!");
                    }

                } else {
                    LogUtils.debug(TAG, "the url is null");
                }
                // The in-memory folder and the pages change only after the provider reports at
                // least one updated row. A failed move leaves them as they were.
                if(resultCode != 0) {
                    showText = context.getString(R.string.note_move, name);
                    noteData.getNoteInfo().setFolderId(id);
                    editWidget.onPagesReady();
                }
            }catch (Exception e){
                LogUtils.debug(TAG, "onActivityResult---REQUEST_FOLDERID---FAIL");
                showText=context.getString(R.string.note_move_fail_too_long);
            }
            ActivityTracker.showSnackbar(showText);
        }

        @Override
        public void onCancel() {
        }
    };

    private View.OnTouchListener touchListener2 = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // While speech input is listening, every touch is consumed and none reaches the views.
            if (speechHelper != null && speechHelper.isListening()) {
                return true;
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // defaultMargin is static and holds the down Y used for the tap test on
                    // release.
                    defaultMargin = motionEvent.getY();
                    downX2 = motionEvent.getX();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    Math.abs(motionEvent.getY() - defaultMargin);
                    return false;
                case MotionEvent.ACTION_UP:
                    float upY = motionEvent.getY();
                    // In view state an open record panel takes the tap. It only closes the panel
                    // and consumes the event.
                    if (recordLayout != null && recordLayout.getVisibility() == View.VISIBLE
                            && stateEdit.equals(currentState)) {
                        hideBottomPanel(false);
                        return true;
                    }
                    if (null != formatLayout && formatLayout.getVisibility() == View.VISIBLE) {
                        formatLayout.setVisibility(View.GONE);
                    }
                    // A short vertical movement counts as a tap
                    if (Math.abs(upY - defaultMargin) < 15) {
                        // A locked note asks for confirmation instead of entering edit mode.
                        if (isLocked) {
                            showConfirmDialog();
                            return true;
                        }
                        refreshContent(contentEditor.getText().length(), false);
                        titleEditor.setFocusable(true);
                        titleEditor.setFocusableInTouchMode(true);
                        titleEditor.requestFocus();
                        ReportUtils.trackEventRaw("006|000|01|040", true);
                        // Returns false so the editor still receives the tap.
                        hideBottomBar();
                        return false;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
            LogUtils.debug(TAG,"--onEditorAction-- click");
            // IME_NULL is the action id used when the Enter key triggers this callback. It moves
            // focus from the title to the body and shows the bottom bar. Other actions get the
            // default handling.
            if (i == EditorInfo.IME_NULL) {
                if (titleEditor != null ) {
                 titleEditor.clearFocus();
                }
                if (contentEditor != null) {
                    contentEditor.setCursorVisible(true);
                    contentEditor.requestFocus();
                    bottomLayout.setVisibility(View.VISIBLE);
                    setWidgetState(true);
                    changeScrollMarginBottom(bottomBarHeight);
                }
                isAlarmSet = true;
                return true;
            }
            return false;
        }
    };

    private ThreadPoolUtils.ResultCallback<String> locationListener = new ThreadPoolUtils.ResultCallback<String>() {
        @Override
        public void onResult(final String result) {
            if (editWidget == null || editWidget.isFinishing()) {
                return;
            } else {
                // Editor changes are posted to the UI thread. Nothing happens once the activity is
                // missing or finishing.
                editWidget.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder contentIns = new StringBuilder();
                        int start = contentEditor.getSelectionStart();
                        int spanStart = start;
                        // A newline is put in front unless the character before the cursor already
                        // is one; start then moves past it so the span won't cover it. At offset 0
                        // a newline is always put in front.
                        if (start > 0) {
                            String nextContent = contentEditor.getText().toString().substring(start - 1, start);
                            if (nextContent.contains("\n")) {
                                start = start;
                            } else {
                                start += 1;
                                contentIns.append("\n");
                            }
                        } else if (start == 0) {
                            start += 1;
                            contentIns.append("\n");
                        }
                        final String dotEnd = "\u25c0 ";
                        final String dotStart = " \u25b6";
                        contentIns.append(dotStart).append(result).append(dotEnd).append("\n");
                        String contentInsStr = contentIns.toString();
                        contentEditor.getEditableText().insert(spanStart, contentInsStr);
                        int contentInsLen = contentInsStr.length();
                        LocationSpan span = new LocationSpan((int) context.getResources().getDimension(R.dimen.text_size_large));
                        span.setMode(noteData.getNoteInfo().getFontSize());
                        // The span starts after any added newline and stops before the trailing
                        // one. With the cursor at 5 after "Hello" and a result of "Paris", the
                        // text "\n ▶Paris◀ \n" (11 characters) goes in at 5, so start is 6 and
                        // point is 5 + 11 - 1 = 15.
                        int point = spanStart + contentInsLen - 1;
                        contentEditor.getEditableText().setSpan(span, start, point, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Near the 9999 character limit, dictation is stopped and both counters
                        // are reset to the cursor position instead of being advanced.
                        if (characterCount + contentInsLen + 1 >= 9999) {
                            LogUtils.debug(TAG,"mLocationCallBack Maximum number of characters reached!");
                            if (speechHelper != null) {
                                speechHelper.stop();
                            }
                            characterCount = contentEditor.getSelectionStart();
                            lastContentLength = characterCount;
                        } else {
                            characterCount = characterCount + contentInsLen;
                            lastContentLength = lastContentLength + contentInsLen;
                        }
                        clearCurrentParagraphSpan(start, start + 1);
                    }
                });

            }
        }
    };

    TitleEditText.TitleListener titleListener = new TitleEditText.TitleListener() {
        @Override
        public void onPaste(int start, int end, String text) {
            LogUtils.debug(TAG, "---onTitleEditTextPaste---");
            if (start >= 0 && end >= 0) {
                // A paste position past the end turns into an insertion at the last index.
                if (start > titleEditor.length()) {
                    start = titleEditor.length() - 1;
                    end = start;
                }
                if (!TextUtils.isEmpty(text) && titleEditor != null) {
                    titleEditor.getEditableText().replace(start, end, text);
                }
            }
        }

        @Override
        public void onTitleChanged(int start, int count, String before, String after) {
            LogUtils.debug(TAG, "Note title has changed, mState=" + currentState);
            // Title changes count only in the new and editing states. In view state nothing is
            // marked or truncated.
            if (stateNew.equals(currentState) || stateEditing.equals(currentState)) {
                setContentChanged(true);
                CharSequence title = titleEditor.getText();
                // Titles are limited to 64 characters
                if (title.length() > 64) {
                    ActivityTracker.showSnackbar(context.getString(2131755386));
                    // The overflow is deleted from the start of the changed range, so the front of
                    // the inserted text is dropped. A 60-character title with a 10-character paste
                    // at 60 is 70 long: excess 6 removes [60, 66) and keeps the last 4 pasted
                    // characters.
                    int excess = title.length() - 64;
                    titleEditor.getEditableText().delete(start, excess + start);
                }
            }
        }

        @Override
        public void onTitleEmptyChanged(boolean hasTitle) {
            String content = contentEditor.getText().toString().toString()
                    .replaceAll(" |\n|\u200b|" + TextMarkers.PLACEHOLDER_MARK + "|" + TextMarkers.SEPARATOR_MARK, "");
            if (!hasTitle && content.length() <= 0) {
                editWidget.disableSave();
            } else {
                editWidget.enableSave();
            }
        }
    };

    private BottomSheetListDialog.OnItemSelectListener itemSelectListener = new BottomSheetListDialog.OnItemSelectListener() {
        @Override
        public void onSelect(int id, String text) {
            LogUtils.debug(TAG, "onSelect id:" + id);
            // Ids 0 and 1 close open dialogs and prepare image insertion before the camera or
            // picker starts. Ids 2 and 3 leave dialogs open.
            if (id == 0) {
                dismissAllDialogs(0);
                prepareInsertImage();
                StatsReporter.reportCounted(context, "007|001|01|040", StatsReporter.MODE_MANUAL, null, null, Boolean.FALSE);
                takePhoto();
            } else if (id == 1) {
                dismissAllDialogs(0);
                prepareInsertImage();
                StatsReporter.reportCounted(context, "007|002|01|040", StatsReporter.MODE_MANUAL, null, null, Boolean.FALSE);
                pickImage(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            } else if (id == 2) {
                StatsReporter.reportCounted(context, "006|005|01|040", StatsReporter.MODE_MANUAL, null, null, Boolean.FALSE);
                startDrawing();
            } else if (id == 3) {
                if (contentEditor != null) {
                    // Kept in a static field, so it is still there after the external activity
                    // returns.
                    NotesStaticUtils.scanCursorPosition = contentEditor.getSelectionStart();
                }
                ReportUtils.trackClickEvent("006|011|01|040", true);
                Intent intent = new Intent();
                intent.setClassName("com.vivo.scanner", "com.vivo.scanner.view.SingleModelActivity");
                intent.putExtra("mode", 103);
                intent.putExtra("come_from", "fromNote");
                intent.putExtra("from_activity", "com.android.notes.EditWidget");
                // Started from the fragment with request code 12, so the result is delivered to
                // this fragment's onActivityResult.
                EditWidgetFragment.this.startActivityForResult(intent, 12);
            }
        }

        @Override
        public void onCancel() {
        }
    };
    private float lastTouchX = 0.0F;
    private float lastTouchY = 0.0F;
    private String lastState = stateEdit;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public  EditWidgetFragment(){
        activeIndex=0;
    }

    /**
     * Closes every dialog the fragment may hold. A missing delegate passes null instead of calling
     * getDialog().
     */
    private void dismissAllDialogs(){
        dismissAllDialogs(0);
        dismissDialog2(alertDialog2);
        dismissDialog2(dialog);
        dismissDialog2(activityDelegate==null?null:activityDelegate.getDialog());

    }

    private void insertTuyaFromIntent(Intent data) {
        String tuyaPath = data.getStringExtra("tuya");
        if (!TextUtils.isEmpty(tuyaPath)) {
            File bitmapFile = new File(tuyaPath);
            String imgName = ImageSpanLoader.getFileName(tuyaPath);
            String[] itemAttachmentPath = null;
            if (imgName != null) {
                itemAttachmentPath = attachmentCache.resolveThumbPaths(imgName);
            }
            String view = null;
            if (itemAttachmentPath != null) {
                view = itemAttachmentPath[0];
            }
            String mItemAttachmentPathThumb = null;
            if (itemAttachmentPath != null) {
                mItemAttachmentPathThumb = itemAttachmentPath[1];
            }
            // The thumbnail path is used only when both resolved paths are non-blank.
            if (!(view == null || TextUtils.isEmpty(view.trim())) && mItemAttachmentPathThumb != null && !TextUtils.isEmpty(mItemAttachmentPathThumb.trim())) {
                tuyaPath = mItemAttachmentPathThumb;
            }
            int start = 0;
            LogUtils.debug(TAG,"insertTuya: getBitmapFromMemCache path=" + tuyaPath + "  mPhotoPath=" + photoPath);
            EmptyImageSpan imageSpan = attachmentCache.createImageSpan(tuyaPath,2,8);
            photoPath = attachmentCache.getBasePath();
            Editable edit = contentEditor.getEditableText();
            int cursorPos = contentEditor.getSelectionStart();
            int contentLen;
            String insertContent;
            if ((cursorPos - 1) >= 0 && "\n".equals(contentEditor.getText().toString().substring(cursorPos - 1, cursorPos))) {
                // The image is kept in the text as its file name between two __END_OF_PART__
                // markers. For "a.png" that part is 35 characters. With the trailing newline it is
                // 36, and the span covers [0, 35). The name comes from the original path even when
                // the span loads the thumbnail.
                insertContent = "__END_OF_PART__" + bitmapFile.getName().toString() + "__END_OF_PART__\n";
                contentLen = (0 + insertContent.length()) - 1;
            } else {
                // Away from a line start, a newline goes first. For "a.png" that is 37 characters
                // with span [1, 36), and cursorPos moves past the added newline for the paragraph
                // clearing below.
                insertContent = "\n__END_OF_PART__" + bitmapFile.getName().toString() + "__END_OF_PART__\n";
                contentLen = (1 + insertContent.length()) - 2;
                start = 1;
                cursorPos++;
            }
            if (imageSpan != null) {
                SpannableString spannable = new SpannableString(insertContent);
                spannable.setSpan(imageSpan, start, contentLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A negative selection start means there is no cursor, so the image goes at the
                // end.
                if (contentEditor.getSelectionStart() >= 0) {
                    LogUtils.debug(TAG,"---insert [Enter Key] 5=" + insertContent + "---" + "SelectionStart=" + contentEditor.getSelectionStart());
                    edit.insert(contentEditor.getSelectionStart(), spannable);
                } else {
                    LogUtils.debug(TAG,"---insert [Enter Key] 6=" + insertContent + "---");
                    edit.insert(contentEditor.getText().length(), spannable);
                }
            } else {
                // If no span could be created, a placeholder bitmap is used instead, picked by
                // whether the UI language is Simplified Chinese.
                if (LanguageUtils.isSimplifiedChinese()) {
                    Bitmap imageLoader = BitmapFactory.decodeResource(this.getResources(), R.drawable.insert_image_failed);
                    addPictureSpan(ImageSpanLoader.getFileName(tuyaPath), imageLoader);
                } else {
                    Bitmap imageLoader = BitmapFactory.decodeResource(this.getResources(), R.drawable.insert_image_failed_en);
                    addPictureSpan(ImageSpanLoader.getFileName(tuyaPath), imageLoader);
                }

            }
            clearCurrentParagraphSpan(cursorPos, cursorPos);
            updateFinishState();
        }
    }

    private void initAudioHelper() {
        audioReady = true;
        audioFocusHelper = new PhoneStatusHelper(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioFocusHelper.startListening(new PhoneStatusHelper.ModeCallback() {
            @Override
            public void onModeChanged(int state) {
                LogUtils.debug(TAG,"setAudioCallback type: " + state);
                // Only mode 2 sets callActive and calls resumePresenter. Any other value clears
                // callActive.
                callActive = state == 2;
                if (state == 2) {
                    resumePresenter();
                }
            }
        });
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            // Dismisses only while the host activity is neither finishing nor destroyed, since
            // dismissing against a window being torn down can throw.
            Activity activity = editWidget;
            if (activity != null && !activity.isFinishing() && !editWidget.isDestroyed()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Routes a cancelled touch to the record span under it. Returns true only when a span took the
     * event; false leaves it to the caller.
     */
    private boolean handleSpanTouchCancel(MotionEvent event) {
        LogUtils.debug(TAG,"isClickNotesRecordSpanCancel" + " mPreTouchPositionX:" + mPreTouchPositionX + " mPreTouchPositionY:" + mPreTouchPositionY);
        // Hit-testing uses the stored previous touch position, not this event's coordinates. The
        // event's X is used only for the span's own button checks.
        int clickPositionCancel = contentEditor.getOffsetForPosition(mPreTouchPositionX, mPreTouchPositionY);
        RecordSpan[] spans = contentEditor.getEditableText().getSpans(0, contentEditor.getText().length(), RecordSpan.class);
        for (RecordSpan mRecordSpan : spans) {
            int spanStart = contentEditor.getEditableText().getSpanStart(mRecordSpan);
            int spanEnd = contentEditor.getEditableText().getSpanEnd(mRecordSpan);
            LogUtils.debug(TAG,"isClickNotesRecordSpanCancel,ACTION_CANCEL,spanStart:" + spanStart + ",spanEnd:" + spanEnd
                    + ",clickPositionCancel:" + clickPositionCancel + ",index:" + mRecordSpan.getIndex()
                    + ",span:" + mRecordSpan  + ",XCoord:" + event.getX() + ",YCoord:" + event.getY());
            // Only spans containing the touched offset are handled
            if ((!darkMode && (clickPositionCancel >= 0 && clickPositionCancel >= spanStart && clickPositionCancel <= spanEnd))
                    || (darkMode && (clickPositionCancel + 1 >= spanStart && clickPositionCancel + 1 <= spanEnd))
                    || (darkMode && (clickPositionCancel >= spanStart && clickPositionCancel <= spanEnd))) {

                if (mRecordSpan.isTouchable(event.getX())) {
                    LogUtils.debug(TAG,"isClickRecordSpanNotExisttrue");
                    return false;
                }
                // While another span is active, a touch outside this span's button goes to the
                // active span as the last recorded event, and that span stays active.
                if (currentRecordSpan != null && mRecordSpan.getIndex() != currentRecordSpan.getIndex()) {
                    if (!mRecordSpan.isTouchInButton(event.getX())) {
                        currentRecordSpan.onTouch(null, lastTouchEvent);
                        return false;
                    }
                }
                if (null == currentRecordSpan) {
                    currentRecordSpan = mRecordSpan;
                    LogUtils.debug(TAG,"isClickNotesRecordSpanCancel,ACTION_CANCEL,mImageSpan == null,mImageSpan:"
                            + currentRecordSpan);
                }
                if (isTouchOnMargin(event)) {
                    return false;
                }
                if (isClickSpanBelowMargin(spanEnd, event)) {
                    currentRecordSpan.onTouch(null, event);
                    return true;
                }
                // The event goes to the span that was active before the switch. The touched span
                // becomes active only afterwards.
                currentRecordSpan.onTouch(null, event);
                currentRecordSpan = mRecordSpan;
                return  true;
            }
        }
        return false;
    }

    private void shrinkScrollBottomMargin() {
        int fontSize = noteData.getNoteInfo().getFontSize();
        // Only these font size values shrink the margin. Each call subtracts bottomBarHeight from
        // the current bottom margin again: at 48 with a margin of 100, two calls leave 4.
        if (fontSize == 1 || fontSize == 8 || fontSize == 11 || fontSize == 3 || fontSize == 4 || fontSize == 5) {
            int offset = -bottomBarHeight;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
            setScrollMargins(layoutParams.topMargin, layoutParams.bottomMargin + offset);
        }
    }
}
