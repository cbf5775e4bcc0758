package com.vivo.notes;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.vivo.notes.appwidget.WidgetAddHelper;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.StyleButton;
import com.vivo.notes.widget.TitleEditText;
import app.bitmapcache.GalleryBitmapCache;
import app.editor.EditAction;
import app.editor.EditorUtils;
import app.editor.NotesSaveLoadHelper;
import app.editor.NotesSpeechHelper;
import input.KeyboardInputConnection;
import recorder.RecordInfo;
import app.recorder.RecordPlaybackManager;
import recorder.RecordSpan;
import app.input.TableSpan;
import app.util.ActivityTracker;
import app.util.LayoutUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import util.PermissionUtils;
import app.util.ReportUtils;
import app.util.VoiceUtils;
import java.util.ArrayList;
import java.util.Locale;

public class EditWidgetFragment extends BaseNoteFragment implements View.OnClickListener, LinedEditText.LinedEditListener, RecordPlaybackManager.RecordListener, KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {
    public static int saveState;
    public static String stateNew = EditAction.ACTION_ADD;
    public static String stateEdit = EditAction.ACTION_VIEW;
    public static String stateEdit2 = EditAction.ACTION_EDIT;
    private String action = stateEdit;
    private RecordPlaybackManager recordManager;
    private ImageTextButton btnBold;
    private ImageTextButton btnIndent;
    private ImageTextButton btnBullet;
    private ImageTextButton btnLink;
    private ImageTextButton btnFont;
    private ImageTextButton recordButton;
    private ImageTextButton addButton;
    private ImageTextButton encryptButton;
    private ImageTextButton decryptButton;
    private RelativeLayout backgroundLayout;
    private RelativeLayout rootLayout;
    private LinedEditText contentEditor;
    private TitleEditText titleEditor;
    private StyleButton checkButton;
    private StyleButton bulletButton2;
    private ImageTextButton alarmButton;
    private ImageTextButton alarmButton2;
    private CustomScrollView scrollView;
    private LayoutInflater inflater;
    private LinearLayout recordLayout;
    private ArrayList<String> partIds;
    private RelativeLayout bottomLayout2;
    private ImageTextButton btnDrawing;
    private LinearLayout bottomLayout;
    private AlertDialog alertDialog;
    private HorizontalScrollView horizontalScrollView;
    private ImageView extraIcon;
    private ImageView ivTitleIcon;
    private TelephonyManager telephonyManager;
    EditReceiver editReceiver;
    private EditWidget editWidget;
    private Context context;
    private TextView noteLabelView;
    private View rootView;
    private TextView titleView;
    private TextView extraTextView;
    private LinearLayout extraLayout;
    private LinearLayout bottomBar2;
    private LinearLayout alignLayout;
    private ViewGroup emojiPanel;
    private LinearLayout formatLayout;
    private NotesSaveLoadHelper noteData;
    private LinearLayout bottomExtra;
    private NotesSpeechHelper speechHelper;
    private ImageView checkIcon;
    private ImageView closeIcon;
    private ImageView bulletIcon;
    private RelativeLayout bottomBar3;
    private Uri noteUri;
    private String currentState;
    private int activeIndex = 0;
    private boolean contentChanged = false;
    private int cursorStart = 0;
    private int imeOptions = 0;
    private int imeFlags = 0;
    private boolean hasPendingEdit = false;
    private boolean isEditing = false;
    private int scrollOffset = 0;
    private int lastCursorPosition = 0;
    private CursorState currentItem;

    public boolean isEncrypted = false;
    private RecordSpan currentRecordSpan = null;
    private String recordPath = null;
    private boolean isRecording2 = false;
    private int bottomBarHeight = 48;
    private int cursorPosition = -1;
    private boolean fromAppWidgetConfig = false;
    private String voiceContent = null;
    private String title = null;
    private long alarmMillis = -1L;
    private String attachmentPath = null;
    private boolean showKeyboard = true;
    private long noteId = -1L;
    private boolean isPlaying = false;
    private boolean hasExternalShare = false;
    private int recordMode = -1;
    private int appWidgetId = -1;
    private int extraState = 0;

    private String contentText;
    private String titleText;
    private Uri pendingUri;
    private String callerActivity;
    private ArrayList<Uri> attachmentUris2;
    public boolean isEditable2 = false;

    /**
     * Resets the record button first, then re-anchors the selected record span. Every missing
     * dependency returns early, so the button reset is the only step guaranteed to run.
     */
    public void refreshAfterRecording(boolean delayed) {
        if (recordButton != null) {
            // The icon depends only on isPlaying, and the button is re-enabled here even when the
            // method returns early below.
            recordButton.setImgResource(isPlaying ? 2131231637 : 2131231636);
            recordButton.setEnabled(true);
        }
        //更新Span中信息
        if (currentRecordSpan == null) {
            return;
        }
        if (contentEditor == null) {
            return;
        }
        if (recordManager == null) {
            return;
        }
        if (speechHelper == null) {
            return;
        }
        // When delayed is true, the play service is stopped before the record state is read, so
        // the switch below sees the state left after stopping.
        if (delayed) {
            recordManager.stopPlayService();
        }
        // Only the selected record span is updated. Other spans keep their state.
        boolean hasSelectedRecordSpan = hasSelectedRecordSpan();

        if (!hasSelectedRecordSpan) {
            return;
        }
        RecordInfo recordInfo = currentRecordSpan.getRecord();
        if (recordInfo == null) {
            return;
        }
        // States 2 and 4 both finish as 3 with playTime reset to 0. States 18 to 20 finish as 21
        // with playTime equal to duration. Any other state is left as it is, but the span is still
        // re-anchored below.
        switch (recordInfo.state) {
            case 2:
            case 4:
                // In mode 0 the duration comes from the recorder's sample length. In any other
                // mode it comes from the speech helper's state.
                if (recordMode == 0) {
                    recordInfo.duration = recordManager.getSampleLength();
                    recordManager.forceStopRecording();
                } else {
                    recordInfo.duration = speechHelper.getRecognizerState();
                    speechHelper.start();
                }
                recordInfo.playTime = 0;
                recordInfo.state = 3;
                //保存数据
                if (noteUri != null) {
                    ContentValues contentValues = new ContentValues();
                    // processText runs before the text is read, so both columns are built from the
                    // processed text.
                    processText(contentEditor.getEditableText());
                    LogUtils.debugPrivileged("EditWidgetFragment", "refreshStopRecording,NEW_CONTENT:");
                    contentValues.put("new_content", contentEditor.getText().toString());
                    contentValues.put("font_style_position", getSpannedText(-1, -1, contentEditor.getEditableText()));
                    // sLastEventTime is assigned before update(), the same order the other save
                    // paths in this class use.
                    NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getLastEventTime();
                    context.getContentResolver().update(noteUri, contentValues, null, null);
                }
                break;
            case 18:
            case 19:
            case 20:
                recordManager.stopPlayback();
                recordInfo.playTime = recordInfo.duration;
                recordInfo.state = 21;
                break;
            default:
                break;
        }
        LogUtils.debug("EditWidgetFragment", "refreshStopRecording,recordPlayTime:" + recordInfo.playTime + ",recordDuration:" + recordInfo.duration + ",index:" + currentRecordSpan.getRecordName());
        recordInfo.style = noteData.getNoteInfo().getStyle();
        currentRecordSpan.setRecord(recordInfo);
        currentRecordSpan.setActive(false);
        // The span covers exactly the placeholder length from recordInfo.start. With start 10 and
        // the 10-character placeholder, end is 20.
        String origin = getRecordPlaceholder();
        int orLen = contentEditor.getEditableText().length();
        int end = recordInfo.start + (origin.length());
        // The span is only touched if the text still reaches end. With text length 19 and end 20,
        // the span keeps its old range.
        if (orLen >= end) {
            // The span is removed in both branches. If the recording file is missing, the span is
            // not attached again here and forwardSpanData handles the record instead.
            contentEditor.getEditableText().removeSpan(currentRecordSpan);
            if (LayoutUtils.hasRecording(recordInfo.path)) {
                contentEditor.getEditableText().setSpan(currentRecordSpan, recordInfo.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                forwardSpanData(recordInfo);
            }
        }
    }

    @Override
    public EditText getEditText() {
        return contentEditor;
    }

    @Override
    public NotesSaveLoadHelper getEditorHelper() {
        return noteData;
    }

    /**
     * Always leaves the speech helper stopped. The helper is fetched from the singleton only on
     * first use.
     */
    public void initSpeechSdk() {
        LogUtils.debug("EditWidgetFragment", "<initSpeechSDK>");
        if (speechHelper != null) {
            speechHelper.stop();
        } else {
            LogUtils.debug("EditWidgetFragment", "<initSpeechSDK> mSpeechHelper == null, init!");
            speechHelper = NotesSpeechHelper.getInstance();
            speechHelper.stop();
        }
    }

    /**
     * Binds views and listeners, clears references to earlier bottom panels, and applies
     * locale-specific button weights.
     */
    public void initViews() {
        inflater = editWidget.getLayoutInflater();
        bottomBar3 = rootView.findViewById(R.id.bottom_bar3_btnLayout);
        titleView = rootView.findViewById(R.id.title_back);
        ivTitleIcon = rootView.findViewById(R.id.icon_title_back);
        alarmButton = rootView.findViewById(R.id.edit_add_alarm);
        bottomBar2 = rootView.findViewById(R.id.bottom_bar2_btnLayout);
        btnBold = rootView.findViewById(R.id.edit_bold);
        alarmButton2 = rootView.findViewById(R.id.edit_add_alarm2);
        rootLayout = rootView.findViewById(R.id.layoutTool);
        checkButton = rootView.findViewById(R.id.edit_add_tickup);
        btnIndent = rootView.findViewById(R.id.edit_indent);
        recordButton = rootView.findViewById(R.id.edit_audios);
        btnBullet = rootView.findViewById(R.id.edit_nigul);
        btnDrawing = rootView.findViewById(R.id.edit_drawing);
        backgroundLayout = rootView.findViewById(R.id.background_layout);
        bottomLayout = rootView.findViewById(R.id.bottom_navigation);
        alignLayout = rootView.findViewById(R.id.bottom_align);
        bottomLayout2 = rootView.findViewById(R.id.bottom_bar2);
        scrollView = rootView.findViewById(R.id.edit_content_new);
        horizontalScrollView = rootView.findViewById(R.id.title_back_icon2);
        horizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The title icon gets at least the measured width of the title string in the title's
        // paint, so it never renders narrower than that text.
        Paint p = titleView.getPaint();
        String titleString = context.getString(2131755677);
        int width = (int) p.measureText(titleString);
        ivTitleIcon.setMinimumWidth(width);
        btnFont = rootView.findViewById(R.id.edit_font_style);
        encryptButton =  rootView.findViewById(R.id.edit_encrypt);
        decryptButton =  rootView.findViewById(R.id.edit_decrypt);
        addButton = rootView.findViewById(R.id.edit_add);

        btnLink =  rootView.findViewById(R.id.edit_link);
        btnFont.setOnClickListener(this);
        encryptButton.setOnClickListener(this);
        decryptButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        btnBullet.setOnClickListener(this);
        btnDrawing.setOnClickListener(this);
        alarmButton.setOnClickListener(this);
        btnBold.setOnClickListener(this);
        alarmButton2.setOnClickListener(this);
        addButton.setOnClickListener(this);
        btnIndent.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        btnLink.setOnClickListener(this);
        checkButton.setType(9);
        rootLayout.setOnClickListener(this);

        partIds = new ArrayList<String>();
        scrollView.setOnTouchListener(touchListener);
        cursorStart = 16;
        imeOptions = 1;
        imeFlags = 32770;
        recordButton.setImgResource(2131231763);
        bottomExtra = rootView.findViewById(R.id.extra);
        checkIcon = rootView.findViewById(R.id.icon_add_tickup);
        closeIcon = rootView.findViewById(R.id.icon_good);
        bulletIcon = rootView.findViewById(R.id.icon_nigul);

        // Panels from an earlier pass are cleared and dropped so they are not reused with old
        // animations.
        if (recordLayout != null) {
            recordLayout.clearAnimation();
            recordLayout = null;
        }
        if (formatLayout != null) {
            formatLayout.clearAnimation();
            formatLayout = null;
        }
        if (emojiPanel != null) {
            emojiPanel.clearAnimation();
            emojiPanel = null;
        }
        updateSpacerHeight();

        // The 48 dp default is converted to pixels so a value exists before the first layout. The
        // listener below replaces it with the measured height.
        bottomBarHeight = NotesStaticUtils.dpToPxInt(context, bottomBarHeight);
        bottomLayout2.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Every layout change of the bar reapplies the background and the scroll margin
                // for the current style, using the new height.
                bottomBarHeight  = view.getMeasuredHeight();
                LogUtils.debug("EditWidgetFragment", "mFunctionBottomHeight = " + bottomBarHeight);
                applyStyleBackground(noteData.getNoteInfo().getStyle());
                updateScrollMarginForState(noteData.getNoteInfo().getStyle());
            }
        });

        // With width 0, the weights share the row. Russian widens four buttons to 1.4. Dutch
        // narrows and rebalances seven buttons. Other languages keep the layout's weights.
        if (Locale.getDefault().getLanguage().equals("ru")) {
            btnBold.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.4f));
            alarmButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.4f));
            btnBullet.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.4f));
            encryptButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.4f));
        } else if (Locale.getDefault().getLanguage().equals("nl")) {
            encryptButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f));
            decryptButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f));
            btnDrawing.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f));
            btnIndent.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f));
            alarmButton2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f));
            addButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f));
            btnFont.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f));
        }
    }

    /**
     * Writes nothing to the bundle and does not call super.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * May run more than once. Null args keep the previous values. Fields are filled by the key
     * strings shown, so the key names and field names differ in several places.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            action = args.getString("action", EditWidgetFragment.stateEdit);
            // Without the key, activeIndex becomes -1, not its initial 0.
            activeIndex = args.getInt("position", -1);
            cursorPosition = args.getInt("launch", -1);
            fromAppWidgetConfig = args.getBoolean("config", false);
            voiceContent = args.getString("voiceContent", null);
            title = args.getString("voiceAlarm", null);
            alarmMillis = args.getLong("alarmMillis", -1L);
            attachmentPath = args.getString("fromPackage", null);
            showKeyboard = args.getBoolean("inputkeyboard", true);//是否需要弹出输入法
            recordPath = args.getString("expressContent");
            noteId = args.getLong("expressAlarmTimeMillis", -1L);
            hasExternalShare = args.getBoolean("isFromShareIntent", false);
            titleText = args.getString("externalShareTitle");
            contentText = args.getString("externalShareText");
            pendingUri = args.getParcelable("externalShareTXTUri");
            attachmentUris2 = args.getParcelableArrayList("externalShareImages");
        }
    }

    /**
     * isEditing follows visibility and gates the saves in handleBackPressed and saveOnStop.
     * Message 4 is sent only for the stateEdit action.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            isEditing = true;
            if (action.equals(EditWidgetFragment.stateEdit)) {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(4);
                }
            }
        } else {
            isEditing = false;
        }
    }
    @Override
    public boolean isEditable() {
        // Returns the encryption flag.
        return isEncrypted;
    }
    /**
     * Saves or flags the note, then picks one exit path in this order: the isEditable2 broadcast,
     * multi-window, the alarm caller, a relaunch of the list, and finally a plain finish.
     */
    public void onTitleLeftClick() {
        LogUtils.debug("EditWidgetFragment", "<clickTitleLeftButton>");
        ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "1");
        setErrorState();
        dismissAllDialogs(0);
        VoiceUtils.inEditMode = false;
        // A non-empty note opened with ACTION_ADD only gets these three columns updated. saveNote
        // is not called on this path.
        if ((EditAction.ACTION_ADD.equals(action)) && (!EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditor, titleEditor))) {
            if (noteUri != null) {
                ContentValues values = new ContentValues();
                values.put("has_passwd", 2);
                values.put("curtimemillis", System.currentTimeMillis());
                values.put("is_default", 0);
                NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getLastEventTime();
                int count = context.getContentResolver().update(noteUri, values, null, null);
                LogUtils.debug("EditWidgetFragment", "clickTitleLeftButton delete note, count:" + count);
            }
        } else {
            // If clearHiboardSketchIfNeed returns true, the whole exit is skipped, including
            // saving.
            if (clearHiboardSketchIfNeed()) {
                return;
            }
            saveNote();
        }
        if (isEditable2 == true) {
            Intent intent = new Intent("com.vivo.upnpserver.notes.completed");
            intent.setPackage("com.vivo.upnpserver");
            // Only receivers holding this permission get the broadcast.
            context.sendBroadcast(intent, "com.vivo.notes.export.permission.BROADCAST");
            editWidget.finish();
            return;
        }
        if (editWidget == null) {
            LogUtils.error("EditWidgetFragment","clickTitleLeftButton() : mActivity == null");
            return;
        }
        if (NotesStaticUtils.isInMultiWindowModeReflect(editWidget)) {
            LogUtils.debug("EditWidgetFragment", "is Floating Window, finishAffinity");
            editWidget.finishAffinity();
            return;
        }
        if (stateEdit.equals(currentState) && !editWidget.isFromHiboard) {
            // Coming from either alarm activity, the flag is set and only this activity finishes,
            // without starting the list.
            if (callerActivity != null && (callerActivity.equals("AlarmDialogActivity") || callerActivity.equals("AlarmActivity"))) {
                NotesStaticUtils.sFinishFromAlarm = true;
                editWidget.finish();
                return;
            }
            // Outside lock task mode, Notes is started as the root of a fresh task because
            // CLEAR_TASK together with NEW_TASK wipes the existing task.
            if (!PermissionUtils.isInLockTaskMode2()) {
                Intent intent = new Intent(editWidget, Notes.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        editWidget.finish();
    }

    public void detachNote() {
        noteData.getNoteInfo().setUri(noteUri);
        noteData.getNoteInfo().setChanged(false);
    }
    /**
     * Saves first, then leaves editing. The early returns, in order, handle Hiboard, isEditable2,
     * multi-window, a missing URI, widget configuration and widget add.
     */
    public void exitEditor() {
        setErrorState();
        reportEditData();
        saveNote();
        if (editWidget.isFromHiboard) {
            editWidget.finish();
            return;
        }
        if (isEditable2 == true) {
            Intent intent = new Intent("com.vivo.upnpserver.notes.completed");
            intent.setPackage("com.vivo.upnpserver");
            context.sendBroadcast(intent, "com.vivo.notes.export.permission.BROADCAST");
            editWidget.finish();
            return;
        }
        hideSoftKeyboard();
        if (NotesStaticUtils.isInMultiWindowModeReflect(editWidget)) {
            LogUtils.debug("EditWidgetFragment", "is Floating Window, finishAffinity");
            ActivityTracker.showSnackbar(context.getResources().getString(2131755652));
            editWidget.finishAffinity();
            return;
        }
        // The editor loses its cursor and focus so no further input reaches it after saving.
        currentItem.getEditor().setCursorVisible(false);
        currentItem.getEditor().setFocusableInTouchMode(false);
        currentItem.getEditor().setFocusable(false);
        editWidget.needSaveTempNote = false;
        setNoteDirty(false);

        if (noteUri == null) {
            return;
        }
        if (fromAppWidgetConfig) {
            LogUtils.debug("EditWidgetFragment", "---isFromAppWidgetConfig---");
            Intent intent = new Intent();
            // The widget configuration caller gets the saved note id as its RESULT_OK extra.
            long noteId = ContentUris.parseId(noteUri);
            intent.putExtra("noteId", noteId);
            editWidget.setResult(Activity.RESULT_OK, intent);
            editWidget.finish();
            return;
        }
        if (appWidgetId != -1) {
            // Registers the note as an added widget with the boot-relative time, then refreshes
            // only that widget.
            WidgetAddHelper.getInstance().addAddedWidget((int) noteData.getNoteInfo().getNoteId(), SystemClock.elapsedRealtime());
            NotesStaticUtils.sWidgetPending = false;
            NotesStaticUtils.notifySpecificWidgetUpdate(context, appWidgetId);
            editWidget.finish();
            return;
        }
        // The view layout appears after 150 ms. The pager lists are rebuilt after 500 ms, once the
        // activity is confirmed still alive.
        if (messageHandler != null) {
            messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showViewLayout();
                                editWidget.updateTitleBar();
                            }
                        }, 150);
        }
        if (noteUri != null && messageHandler != null) {
            editWidget.resetPager();
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (editWidget == null || editWidget.isDestroyed() || editWidget.isFinishing()) {
                        return;
                    }
                    editWidget.setFragmentLists(noteData.getType(), ContentUris.parseId(noteUri), titleEditor.getVisibility() == View.GONE ? true : false);
                    editWidget.unlockPager();
                }
            }, 500);
        }
    }
    public void relayoutContent() {
        contentEditor.requestLayout();
    }
    /**
     * Returns true when back was consumed. Open panels close first, in this order: format, emoji,
     * record. It returns false otherwise so the caller goes on with its own back handling.
     */
    public boolean handleBackPressed() {
        if (NotesStaticUtils.isViewVisibility(formatLayout, View.VISIBLE)) {
            hideViewWithAnimation(formatLayout);
            return true;
        }
        if (emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE) {
            if (speechHelper != null) {
                speechHelper.start();
            }
            return true;
        }
        if (recordLayout != null && recordLayout.getVisibility() == View.VISIBLE) {
            hideBottomPanel(false);
            return true;
        }
        LogUtils.debug("EditWidgetFragment", "---saveBeforeBackPressed---isVisible:" + isEditing);
        if (isEditing) {
            setErrorState();
            dismissAllDialogs(0);

            if ((stateEdit2.equals(currentState)) || (stateEdit.equals(currentState))) {
                if (clearHiboardSketchIfNeed()) {
                    return true;
                }
                // By the code, a non-empty note only gets the flag columns updated, and saveNote
                // runs when isNoteEmpty is true.
                if (!EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditor, titleEditor)) {
                    if (noteUri != null) {
                        ContentValues values = new ContentValues();
                        values.put("has_passwd", 2);
                        values.put("curtimemillis", System.currentTimeMillis());
                        values.put("is_default", 0);
                        NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getLastEventTime();
                        context.getContentResolver().update(noteUri, values, null, null);
                    }
                } else {
                    saveNote();
                }
                if (isEditable2 == true) {
                    Intent intent = new Intent("com.vivo.upnpserver.notes.completed");
                    intent.setPackage("com.vivo.upnpserver");
                    context.sendBroadcast(intent, "com.vivo.notes.export.permission.BROADCAST");
                    editWidget.finish();
                }
            } else if (stateNew.equals(currentState)
                    && EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditor, titleEditor)) {
                saveNote();
            }
            // Cleared after any visible back press, whichever branch ran.
            editWidget.needSaveTempNote = false;
        }

        if (NotesStaticUtils.isInMultiWindowModeReflect(editWidget)) {
            LogUtils.debug("EditWidgetFragment", "is Floating Window, finishAffinity");
            editWidget.finishAffinity();
        }
        return false;
    }

    /**
     * Does nothing in the view state. In multi-window mode the widget state is set to false.
     */
    public void refreshEditLayout() {
        updateSpacerHeight();
        if (!EditAction.ACTION_VIEW.equals(currentState)) {
            switchToEditMode(false, true);
            if (NotesStaticUtils.isInMultiWindowModeReflect(editWidget)) {
                setWidgetState(false);
            } else {
                setWidgetState(true);
            }
        }
    }

    /**
     * Only saves while the page is visible. It uses the same empty and non-empty split as
     * handleBackPressed. For a new note in the non-empty case, only the keyboard is hidden.
     */
    protected void saveOnStop() {
        setErrorState();
        if (isEditing) {
            if (stateEdit2.equals(currentState) || stateEdit.equals(currentState)) {
                if (!EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditor, titleEditor)) {
                    if (noteUri != null) {
                        ContentValues values = new ContentValues();
                        values.put("has_passwd", 2);
                        values.put("curtimemillis", System.currentTimeMillis());
                        values.put("is_default", 0);
                        NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getLastEventTime();
                        context.getContentResolver().update(noteUri, values, null, null);
                    }
                } else {
                    saveNote();
                }
            } else if (stateNew.equals(currentState)) {
                if (!EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditor, titleEditor)) {
                    hideSoftKeyboard();
                } else {
                    saveNote();
                }
            }
        }
    }

    /**
     * A date of -1 leaves the alarm unchanged. A date at or before the current time replaces date,
     * time and weekday with one shared string.
     */
    public void showAlarmTime(long date) {
        if (date != -1L) {
            noteData.setAlarm(date);
            String dateWeek = DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_DATE);
            String time = DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_TIME);
            String weekday = DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_WEEKDAY);
            String[] drr = {dateWeek, time, weekday};
            if (date <= System.currentTimeMillis()) {
                drr[0] = context.getString(2131755907);
                drr[1] = context.getString(2131755907);
                drr[2] = context.getString(2131755907);
            }
            updateDateText(true, drr);
        }
    }

    /**
     * Skipped while speech is listening. The scroll is posted so it runs after pending layout.
     */
    public void scrollContentTop() {
        if ((speechHelper != null) && (speechHelper.isListening())) {
            return;
        }
        if (scrollView != null) {
            scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollToEdge(View.FOCUS_UP);
                    }
                });
        }
    }

    /**
     * Its length, 10, defines how many characters a record span covers.
     */
    private String getRecordPlaceholder() {
        return "__RECORD__";
    }

    private class SpeechCallbackStub implements NotesSpeechHelper.SpeechCallback {
    }

    private class NoteSaveCallback implements NotesSaveLoadHelper.SaveCallback {
        @Override
        public void onNoteSaved() {
            // Adopts the URI assigned by the helper, so a new note becomes updatable after its
            // first save.
            noteUri = noteData.getNoteInfo().getUri();
            setNoteType(noteData.getState());
            if (messageHandler != null) {
                messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The label is set from a posted runnable, which runs on the handler's
                            // thread.
                            noteLabelView.setText(noteData.getNoteInfo().label);
                        }
                    });
            }
        }


        @Override
        public void onNoteSaving() {
            LogUtils.debug("EditWidgetFragment", "---enter onNoteSaving---");
            // The shared static saveState is reset to 0 as each save starts.
            EditWidgetFragment.saveState = 0;
            contentChanged = true;
            VoiceUtils.inEditMode = false;
        }
    }

    private class FinishReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The whole bitmap cache is cleared before the activity finishes.
            GalleryBitmapCache.getInstance().clearAll();
            editWidget.finish();
        }
    }

    private class ClearCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored. Only the bitmap under the "picture" key is removed.
            if ("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH".equals(intent.getAction())) {
                String key = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(key);
            }
        }

    }
}
