package com.vivo.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import app.bitmapcache.GalleryBitmapCache;
import app.bitmapcache.ImageSpanLoader;
import notes.checklist.EditCheckListMoveHelper;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.MessageDialog;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.StyleButton;
import com.vivo.notes.widget.TitleEditText;
import com.vivo.notes.widget.VoiceAnimatedView;
import app.editor.EditAction;
import editor.NoteData;
import editor.SpeechHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import keyboard.KeyboardInputConnection;
import recorder.AudioRecorder;
import recorder.RecordManager;
import recorder.RecordSpan;
import app.notes.StyleSpanRenderer;
import report.StatisticsReporter;
import spans.SpanTouchHelper;
import table.TableUtils;
import app.undo.CommandQueue;
import app.util.ActivityTracker;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import util.PermissionUtils;
import app.util.ReportUtils;

/**
 * 便签小组件编辑界面Fragment
 */
public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener,
        LinedEditText.OnEditTextSizeChangeListener, RecordManager.RecordListener,
        KeyboardInputConnection.KeyboardListener, SpanTouchHelper.OnSpanClickListener {

    /**
     * stateEdit holds ACTION_VIEW, not ACTION_EDIT; ACTION_EDIT is stateEdit2. These are public
     * static and shared by every instance.
     */
    public static String stateNew = EditAction.ACTION_ADD;
    public static String stateEdit = EditAction.ACTION_VIEW;
    public static String stateEdit2 = EditAction.ACTION_EDIT;

    private RelativeLayout bottomBar3;
    private TitleEditText titleEditor;
    private ImageView checkIcon;
    private Context context;
    private ImageSpanLoader attachmentCache;
    private TextView titleView;
    private View contentView;
    private LinedEditText contentEditor;
    private ImageTextButton alarmButton2;
    private ImageTextButton addButton;
    private ImageTextButton moreButton;
    private TextView dateView;
    private TextView wordCountView;


    private EditWidget editWidget;
    /**
     * Stays stateEdit only until onCreateView reads the action from the host activity.
     */
    private String action = stateEdit;
    private NoteData noteData;
    private boolean hasPendingEdit = false;
    private boolean isRecording = false;
    private String currentState;
    private String callerActivity;
    private ArrayList<Uri> imageUris;
    private String photoPath;
    private Uri noteUri;
    private Uri photoUri;

    private int cursorPosition2 = 0;
    private boolean isWaitingForResult = false;
    private int scrollOffset = 0;
    private int lastCursorPosition = 0;
    public boolean isEncrypted = false;
    private boolean isContentChanged;
    private boolean isStopped;
    private boolean isEncrypted2;
    private Dialog dialog2;
    private AlertDialog alertDialog;
    private TelephonyManager telephonyManager;
    private int cursorMode;


    private LinearLayout bodyLayout;
    private LinearLayout attachmentContainer;
    private LinearLayout toolPanel;
    private LinearLayout stylePanel;
    private LinearLayout fontPanel;
    private View rootView;

    private RelativeLayout rootLayout;
    private RelativeLayout editLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout bottomLayout;
    private ImageView imageView;
    private ImageView extraIcon;
    private CustomScrollView scrollView;
    private SkinButton skinButton;
    private StyleButton boldButton;
    private StyleButton italicButton;
    private StyleButton bulletButton;
    private SeekBar fontSizeSeekBar;
    private MessageDialog messageDialog;

    private boolean isRecording2 = false;
    private RecordSpan currentRecordSpan = null;
    private AudioRecorder audioRecorder;
    private RecordManager recordManager;
    private SpeechHelper speechHelper;


    private boolean audioReady = false;
    private boolean isLocked = false;
    private int cursorPosition = -1;
    private boolean isEditable = true;

    private HorizontalScrollView horizontalScrollView;

    private boolean hasExternalShare = false;
    private boolean isSaving;

    private VoiceAnimatedView voiceAnimView = null;

    private HashMap<String, RecordSpan> recordMap = new HashMap<>();

    private StyleSpanRenderer attachmentLoader;
    private EditCheckListMoveHelper checkboxEditor;

    private float lastTouchX = 0.0F;
    private float lastTouchY = 0.0F;

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // The host must be an EditWidget, otherwise this cast throws ClassCastException.
        editWidget = (EditWidget) act;
        // The application context is kept so that the receivers, the observer and the cache, which
        // are released in onDestroy, do not hold the activity.
        context = editWidget.getApplicationContext();
    }

    EditReceiver broadcastReceiver;
    ClearCacheReceiver pictureCacheReceiver;
    private FinishReceiver cleanupReceiver;
    private MediaStateReceiver mDocShareReceiver;

    private PhoneStatusHelper audioFocusHelper;

    private boolean isCameraPending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(2131492894, null);

        contentView = rootView.findViewById(2131297238);
        action = editWidget.getCurrentAction();
        LogUtils.debug("EditWidgetFragment", "<onCreateView> mAction="
                + action + ", mIsFromHiboard=" + editWidget.isFromHiboard);
        initViews();
        initTitleView();
        // Only the add and view actions are handled here; any other action skips both branches and
        // keeps the views from initViews.
        if (action.equals(stateNew)) {
            initEditor();
            switchToEditMode(true, true);
            initCursor(null);
            registerSaveListener();
        } else if (action.equals(stateEdit)) {
            enterNewNoteMode();
            Intent intent = editWidget.getIntent();
            noteUri = intent.getData();
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                callerActivity = bundle.getString("context");
            }
            initCursor(intent);
            if (editWidget.isCurrentFragmentShowing(this)) {
                editWidget.updateTitleBar();
            }
        }
        initListeners();
        // The renderer shares recordManager and recordMap with this fragment, so clearing
        // recordMap in onDestroy also empties the renderer's map.
        StyleSpanRenderer renderer = attachmentLoader = new StyleSpanRenderer(this, contentEditor, recordManager,
                recordCallback, recordMap);
        checkboxEditor = new EditCheckListMoveHelper(renderer);
        if (stateEdit.equals(action)) {
            refreshHeader();
            if (noteData.getType() == editWidget.getCurrentPosition()) {
                String text = null;
                String form_display = null;
                text = EditActionDispatcher.getManager(1, this).extractText(
                        contentEditor.getText());
                // The event reports "2" for empty extracted text and "1" otherwise.
                if (TextUtils.isEmpty(text)) {
                    form_display = "2";
                } else {
                    form_display = "1";
                }

                ReportUtils.trackEventVarargs(
                        "015|000|02|040",
                        true,
                        "is_form",form_display,"row_num",text,
                        "note_num",String.valueOf(cursorPosition2));

            }
        }
        updateFontSizeButtons();
        updateTextSizes();
        loadHiboardSketch();
        updateSkin();
        // Each flag is reset as it is read, so the transition layout is skipped only on this one
        // creation.
        if (editWidget.isAlarmDialog) {
            editWidget.isAlarmDialog = false;
        } else if (editWidget.isEncrypted) {
            editWidget.isEncrypted = false;
        } else {
            showTransitionLayout2();
        }
        // In multi-window mode the keyboard is shown after a 400 ms delay rather than at once.
        if (NotesStaticUtils.isInMultiWindowModeReflect(editWidget) && isEditable) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug("EditWidgetFragment",
                            "change to floating window first time, show keyboard");
                    showKeyboardIfNeeded(contentEditor);
                }
            }, 400);
        }
        if (stateEdit.equals(action)) {
            // A note with a password is treated as locked, which also routes the attachment
            // buttons in onClick to the unlock dialog.
            isLocked = noteData.getNoteInfo().hasPassword();
            if (isLocked) {
                refreshStopPlayingBeforeDelete();
            }
        }
        if (editWidget.isCurrentFragmentShowing(this)) {
           NotesUtils.setNavigationBarColorByStyle(editWidget, noteData
                   .getNoteInfo().getStyle());
        }

        restoreDraftText();
        initToolbar();
        initExternalShareData();
        initUpnpDocShare();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        LogUtils.debug("EditWidgetFragment", " WidgetFragment onDestroy()!");
        dismissAllDialogs();
        // Pending callbacks are removed before the handler is dropped, so the delayed keyboard
        // runnables posted in onCreateView, onResume and onActivityResult never run against a
        // destroyed view.
        if (null != messageHandler) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (speechHelper != null) {
            speechHelper.clearCallback();
        }
        isRecording = true;
        if (null != voiceAnimView) {
            voiceAnimView.stopVoiceAnim();
        }
        // stopListening is called only when audioReady is set.
        if (audioReady && audioFocusHelper != null) {
            audioFocusHelper.stopListening();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogUtils.debug("EditWidgetFragment", "--onDestroy--");
        super.onDestroy();
        // The bitmap cache is a singleton, so it is cleared and recycled only when isInUse()
        // reports no other user.
        if (!GalleryBitmapCache.isInUse()) {
            GalleryBitmapCache.getInstance().clearAll();
            GalleryBitmapCache.getInstance().recycle();
        }
        // loadingSet is static and outlives this fragment; it is emptied so a later editor starts
        // with no entries.
        HashSet<CharSequence> loadingSet = ImageSpanLoader.loadingSet;
        if (loadingSet != null) {
            loadingSet.clear();
        }
        isContentChanged = false;
        isStopped = false;
        attachmentContainer.removeAllViews();
        rootView = null;
        // Matches the registration in onCreate; without it the resolver keeps a reference to this
        // fragment after it is destroyed.
        context.getContentResolver().unregisterContentObserver(alarmObserver);
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        unregisterReceivers();
        recordMap.clear();
        releaseResources();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // dialog2 is dismissed on every configuration change, so it never survives a rotation or
        // resize.
        if (dialog2 != null) {
            dialog2.dismiss();
        }
    }

    @Override
    public void onPause() {
        LogUtils.debug("EditWidgetFragment", "---onPause---");
        // Set to true while paused and reset to false in onResume.
        isEncrypted2 = true;
        super.onPause();
        dismissPopups(0);
        hideSoftKeyboard();
        // In view state the scroll view takes focus, so neither editor keeps it while paused.
        if (stateEdit.equals(currentState)) {
            FrameLayout scroll = scrollView;
            if (scroll != null) {
                scroll.setFocusable(true);
                scrollView.setFocusableInTouchMode(true);
                scrollView.requestFocus();
            }
        }
        hideBottomPanel(false);
        // Record states 1 to 4 keep the recorder running across the pause; any other state stops
        // all playback and recording. In state 1 a message is posted instead, and onResume removes
        // it if the fragment comes back before the handler runs it.
        if (this.recordManager.getRecordState() != 1
            && this.recordManager.getRecordState() != 4
                && this.recordManager.getRecordState() != 2
                    && this.recordManager.getRecordState() != 3) {
            this.recordManager.stopAll();
        } else {
            if (this.recordManager.getRecordState() == 1) {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(4097);
                }
            }
        }
        if (speechHelper != null && speechHelper.isListening()) {
            speechHelper.release();
        }

    }

    @Override
    public void onResume() {
        LogUtils.debug("EditWidgetFragment", "---------onResume---------mUri=" + noteUri
                + ", mPosition=" + noteData.getType());
        isEncrypted2 = false;
        super.onResume();
        updateFinishState();
        isWaitingForResult = false;
        final int MIN_HEIGHT = 0;
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // Scrolls only when the view grew and neither edge is zero. The first layout, with
                // oldBottom 0, is ignored; a change from 900 to 1200 scrolls to the bottom, and a
                // change from 1200 to 900 does not.
                if (oldBottom != MIN_HEIGHT && bottom != MIN_HEIGHT
                        && (bottom - oldBottom) > MIN_HEIGHT) {
                    scrollView.scrollToBottom();
                }
            }
        });

        if (stateNew.equals(currentState)
                && NotesStaticUtils.isInMultiWindowModeReflect(editWidget)) {
            // Reset to -1, the field's initial value, before handleQuickAction receives it below.
            cursorPosition = -1;
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentEditor.setFocusable(true);
                    contentEditor.setFocusableInTouchMode(true);
                    showKeyboardIfNeeded(contentEditor);
                }
            }, 300);
        }

        LogUtils.debug("EditWidgetFragment", "onResume()");
        restoreAllRecordImageSpans();
        // Without the record-audio permission the play service is stopped on every resume.
        if (!PermissionUtils.hasPermission(editWidget, "android.permission.RECORD_AUDIO")) {
            if (recordManager != null) {
                recordManager.stopPlayService();
            }

        }
        // Remove pending messages which were posted in onPause
        if (messageHandler != null) {
            messageHandler.removeMessages(4097);
        }
        // In view state the title cannot take focus until something makes it focusable again.
        if (stateEdit.equals(currentState)) {
            titleEditor.clearFocus();
            titleEditor.setFocusable(false);
            titleEditor.setFocusableInTouchMode(false);
        }
        if (!EditAction.ACTION_VIEW.equals(currentState)) {
            contentEditor.requestLayout();
        }
        NotesUtils.deleteTempNotes();

        handleQuickAction(cursorPosition);
        // Icon height is 1.1 times the editor line height, truncated. A 40 px line gives 44; a 45
        // px line gives 49, not 49.5.
        CheckSpanUtils.setIconHeight((int) (contentEditor.getLineHeight() * 1.1));
        if (null != voiceAnimView) {
            voiceAnimView.resumeVoiceAnim();
        }
        if (editWidget.isFromHiboard) {
            LogUtils.debug("EditWidgetFragment",
                    "launch from hiboard, viewToEdit. mState=" + currentState);
            refreshContent(contentEditor.getText().length(), true);
            // When the note is encrypted the keyboard is not shown.
            if (!isEncrypted) {
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboardIfNeeded(contentEditor);
                    }
                }, 300);
            }
        }

    }

    @Override
    public void onStop() {
        LogUtils.debug("EditWidgetFragment", "---onStop---");
        super.onStop();
    }

    /**
     * Declares no methods, so every callback it receives uses the interface's default
     * implementation.
     */
    private class EmptyCallback implements SpeechHelper.SpeechCallback {
    }


    @Override
    public RecordSpan getPlayingSpan() {
        return currentRecordSpan;
    }

    @Override
    public void onClick(View view) {
        LogUtils.debug("EditWidgetFragment", "onClick");
        int id = view.getId();
        // The repeated-click check runs before the switch, so a fast second tap is dropped for
        // every button.
        if (NotesStaticUtils.isRepeatedClick()) {
            return;
        }
        switch (id) {
            case 2131296349:
            case 2131296350:
            case 2131296352:
            case 2131296356:
            case 2131296561:
            case 2131296676:
                if (PermissionUtils.checkPermissions(editWidget)) {
                    // While speech input is listening these buttons do nothing.
                    if (speechHelper != null && speechHelper.isListening()) {
                        break;
                    }
                    StatisticsReporter.report(context, "006|001|01|040", StatisticsReporter.EVENT_TYPE,
                            null, null, Boolean.FALSE);
                    ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "5");
                    // A locked note shows the unlock dialog instead of the attachment panel.
                    if (isLocked) {
                        showUnlockDialog();
                        break;
                    }
                    showAttachmentPanel(true);
                }
                break;
            case 2131296425:
                if (speechHelper != null && speechHelper.isListening()) {
                    break;
                }
                NotesUtils.showMoreOptions(editWidget, this);
                ReportUtils.trackEventVarargs("013|014|01|040", true);
                break;
            case 2131296520:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "8");
                handleShareClick();
                break;
            case 2131296558:
                dismissPopups(0);
                showFontSizePopup(view);
                break;
            case 2131296559:
                // On API 33 and above the media permission is requested, on older releases
                // storage. The handler returns without opening the picker until it is granted.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (!PermissionUtils.requestMediaPermission(editWidget)) {
                        return;
                    }
                } else if (!PermissionUtils.requestStoragePermission(editWidget)) {
                    return;
                }
                showImagePicker(view);
                break;
            case 2131296560:
                ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "4");
                if (!PermissionUtils.requestStoragePermission(editWidget)) {
                    return;
                }
                startCamera();
                break;
            case 2131296563:
                StatisticsReporter.report(context, "006|007|01|040", StatisticsReporter.EVENT_TYPE,
                        null, null, Boolean.FALSE);
                if (stylePanel == null) {
                    initStylePanel();
                }
                showPanel(stylePanel);
                updateStyleButtons();
                contentEditor.getSelectionStart();
                contentEditor.getSelectionEnd();
                contentEditor.setShowSoftInputOnFocus(false);
                ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "1");
                refreshStylePanel();
                break;
            case 2131296564:
                toggleRecordPanel();
                break;
            case 2131296616:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "3");
                handleAlarmClick();
                break;
            case 2131296905:
                startLockActivity(10);
                break;
            case 2131297043:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "4");
                if (!PermissionUtils.requestStoragePermission(editWidget)) {
                    return;
                }
                showRecordView(view);
                break;
            case 2131297218:
                if (speechHelper != null) {
                    speechHelper.cancel();
                }
                break;
            case 2131297231:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "7");
                handleDeleteClick();
                break;
            case 2131297232:
                ReportUtils.trackEventVarargs("013|018|01|040", true, "module_name", "2");
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "7");
                exitStyleMode();
                decryptNote();
                break;
            case 2131297233:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "5");
                showAttachmentPanel(true);
                break;
            case 2131297234:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "6");
                ReportUtils.trackEventVarargs("013|008|01|040", true);
                handleCheckListClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug("EditWidgetFragment", "----onActivityResult--requestCode=" + requestCode
                + ", resultCode=" + resultCode);
        // A non-OK result goes to the second switch, which handles only the camera, alarm, lock
        // and password codes.
        if (resultCode == Activity.RESULT_OK) {
            // Read once for all cases. Cases that need storage call finish() when it is missing.
            boolean PERMISSION = PermissionUtils.hasStoragePermission(editWidget);
            switch (requestCode) {
                case 105:
                    try {
                        context.getString(2131755512);
                        // When the extra is absent the folder id defaults to 0.
                        long folderID = data.getLongExtra("selectFolderID", 0);
                        String folderName = data.getStringExtra("selectFolderName");
                        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/"
                                + noteData.getNoteInfo().getId());
                        int isSuccess = 0;
                        if (uri == null) {
                            LogUtils.debug("EditWidgetFragment", "the url is null");
                            isSuccess = 0;
                        } else {
                            LogUtils.debug("EditWidgetFragment", "the uri is " + uri);
                            ContentValues values = new ContentValues();
                            values.put("folderID", folderID);
                            values.put("dirty", 1);
                            // Moving a locked note also clears its password flag in the row.
                            if (isLocked) {
                                values.put("has_passwd", 0);
                            }
                            int updatecount = editWidget.getContentResolver().update(uri,
                                    values, null, null);
                            // The move counts as successful only when at least one row was
                            // updated.
                            if (updatecount > 0) {
                                isSuccess = 1;
                            } else {
                                LogUtils.debug("EditWidgetFragment", "the move fail!");
                                isSuccess = 0;
                            }
                        }
                        String ordertitle = null;
                        if (isSuccess != 0) {
                            ordertitle = context.getString(2131755515, folderName);
                            noteData.getNoteInfo().setFolderId(folderID);
                            editWidget.refreshFolderInfo();
                        } else {
                            ordertitle = context.getString(2131755512);
                        }
                        ActivityTracker.showSnackbar(ordertitle);

                    } catch (Exception e) {
                        LogUtils.debug("EditWidgetFragment", "onActivityResult---REQUEST_FOLDERID---"
                                + "FAIL");
                        ActivityTracker.showSnackbar(
                                context.getString(2131755512));
                    }
                    break;
                case 22:
                    if (!PERMISSION) {
                        editWidget.finish();
                    }
                    int tableStartPos = EditActionDispatcher.getManager(1,
                            this).getSelectionRange(contentEditor)[0];
                    LogUtils.debug("EditWidgetFragment", "onActivityResult table startPos:"
                            + tableStartPos);
                    // A negative start from getSelectionRange means there is no range, and nothing
                    // is cleared or saved.
                    if (tableStartPos >= 0) {
                        clearCurrentParagraphSpan(tableStartPos, (tableStartPos + 1));
                        // In view state the change is marked dirty and saved at once.
                        if (EditAction.ACTION_VIEW.equals(currentState)) {
                            setNoteDirty(true);
                            saveNote();
                        }
                    }
                    TableUtils.setTableSkin(contentEditor.getEditableText(), noteData
                            .getNoteInfo().getStyle());
                    fixEditorHeight();
                    break;
                case 2:
                    if (!PERMISSION) {
                        editWidget.finish();
                    }
                    editWidget.getWindow().setSoftInputMode(21);
                    handleCameraResult();
                    break;
                case 6:
                    if (!PERMISSION) {
                        editWidget.finish();
                    }
                    // A missing op_type is treated as 1, which inserts from the intent.
                    int opType = data.getIntExtra("op_type", 1);
                    if (opType == 1) {
                        insertTuyaFromIntent(data);
                    } else {
                        handleTuyaResult(data);
                    }
                    fixEditorHeight();
                    break;
                case 3:
                    // A missing alarm time arrives as -1 and is passed on as is.
                    long alarmTime = data.getLongExtra("alarmTimeMillis", -1);
                    if (TextUtils.equals(currentState, stateNew)
                            || TextUtils.equals(currentState, stateEdit2)) {
                        editWidget.getWindow().setSoftInputMode(21);
                    }
                    showAlarmTime(alarmTime);
                    editWidget.enableTitleSaveButton();
                    break;
                // 插入图片
                case 1:
                    if (!PERMISSION) {
                        editWidget.finish();
                    }
                    ArrayList<Uri> uris = null;
                    int size = 0;
                    // imageUris is replaced only when the stream extra is present; otherwise the
                    // list stored by an earlier result, if any, is inserted.
                    if (data.getParcelableArrayListExtra("android.intent.extra.STREAM") != null) {
                        size = data.getParcelableArrayListExtra("android.intent.extra.STREAM").size();
                        uris = data.getParcelableArrayListExtra("android.intent.extra.STREAM");
                        imageUris = uris;
                    }
                    LogUtils.debug("EditWidgetFragment", "----onActivityResult---count:"
                            + size);
                    if (imageUris != null) {
                        insertPicturesFromGallery(imageUris, 0, imageUris.size());
                    }
                    break;
                case 4:
                    // Lock and password-clear results run the same calls whether the result is OK
                    // or cancelled.
                    noteData.lockNote();
                    break;
                case 5:
                    noteData.clearPasswordFlag();
                    break;
                case 8:
                    encryptNote();
                    break;
                case 9:
                    NotesStaticUtils.showEncryptedContent(context);
                    break;
                case 10:
                    // A successful password check shows the edit layout and hides the root layout.
                    editLayout.setVisibility(View.VISIBLE);
                    rootLayout.setVisibility(View.GONE);
                    NotesStaticUtils.sPasswordVerifying = false;
                    editWidget.updateTitleBar();
                    NotesStaticUtils.blurEncryptedContent(context);
                    if (editWidget.isFromHiboard) {
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showKeyboardIfNeeded(contentEditor);
                            }
                        }, 300);
                    }
                    break;
                case 11:
                    decryptNote();
                    addNoteToDesktop();
                    break;
                default:
                    break;
            }
        } else {
            switch (requestCode) {
                // 拍照--从照相机直接返回
                case 2:
                    // A cancelled capture deletes the file prepared at photoPath.
                    FileUtils fileUtils = FileUtils.getInstance(context);
                    fileUtils.deleteFile(photoPath);
                    if (editWidget != null) {
                        editWidget.getWindow().setSoftInputMode(21);
                    }
                    break;
                case 3:
                    if (TextUtils.equals(currentState, stateNew)
                            || TextUtils.equals(currentState, stateEdit2)) {
                        if (editWidget != null) {
                            editWidget.getWindow().setSoftInputMode(21);
                        }
                    }
                    if (checkAndClearFirstFocus()) {
                        if (data != null) {
                            long alarmTime = data.getLongExtra(
                                    "alarmTimeMillis", -1);
                            // A cancelled alarm result carrying 0 deletes the note, if it has a
                            // URI, and closes the screen. A missing extra yields -1 and leaves the
                            // note alone.
                            if (alarmTime == 0) {
                                if (editWidget != null) {
                                    if (null != noteData.getNoteInfo().getUri()) {
                                        editWidget.getContentResolver().delete(
                                                noteData.getNoteInfo().getUri(),
                                                null, null);
                                    }
                                    editWidget.finish();
                                }
                            }
                        }
                    }
                    break;
                case 4:
                    noteData.lockNote();
                    break;
                case 5:
                    noteData.clearPasswordFlag();
                    break;
                case 10:
                    if (editWidget != null && isAdded()) {
                        NotesStaticUtils.sPasswordVerifying = false;
                        // CLEAR_TASK only takes effect together with NEW_TASK; the pair replaces
                        // the whole task with the note list, so a cancelled password check leaves
                        // no editor behind.
                        Intent intent = new Intent(editWidget, Notes.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        editWidget.startActivity(intent);
                        editWidget.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class ClearCacheReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action is handled; it removes the single bitmap named by the "picture"
            // extra from the cache.
            if ("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH".equals(action)) {
                String picPath = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(picPath);
            }
        }

    }

    private class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast received here empties the whole bitmap cache and closes the screen.
            GalleryBitmapCache.getInstance().clearAll();
            editWidget.finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.debug("EditWidgetFragment", "<onCreate>");
        super.onCreate(savedInstanceState);
        // Passing true for descendants makes changes to any individual note URI under the content
        // URI reach the observer, not only the collection URI.
        context.getContentResolver().registerContentObserver(VivoNotesContract.Note.CONTENT_URI, true,
                alarmObserver);
        cursorMode = context.getResources().getDimensionPixelSize(2131165535);
        // The telephony manager is fetched only on overseas ROMs; otherwise initAudioHelper runs
        // instead.
        if (NotesStaticUtils.isOverseasRom()) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } else {
            initAudioHelper();
        }
        recordManager = new RecordManager(context);
        recordManager.setListener(this);
        mDocShareReceiver = new MediaStateReceiver();
        broadcastReceiver = new EditReceiver();
        pictureCacheReceiver = new ClearCacheReceiver();
        cleanupReceiver = new FinishReceiver();
        registerReceivers();
        audioRecorder = new AudioRecorder();
        initFontParameters();
        attachmentCache = new ImageSpanLoader(context);
        noteData = NoteData.getInstance(1);
        // The undo queue is a shared instance and is cleared, so this editor starts with no undo
        // history.
        CommandQueue.getInstance().clear();
        speechHelper = SpeechHelper.getInstance();
        // The speech SDK starts only when the click is not a fast click, internet permission is
        // held and the permission check passes.
        if (!NotesStaticUtils.isFastClick() && NotesUtils.hasInternetPermission(context)
                && PermissionUtils.checkAndRequestPermissions(editWidget, false)) {
            initSpeechSdk();
        }
    }

    /**
     * Replaces whatever callbacks the speech helper held with an EmptyCallback.
     */
    public void registerListener() {
        EmptyCallback emptyCallback = new EmptyCallback();
        if (speechHelper != null) {
            speechHelper.setCallBacks(emptyCallback);
        }
    }

}
