package com.vivo.notes;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.bitmapcache.GalleryBitmapCache;
import app.bitmapcache.ImageSpanLoader;
import notes.checklist.EditCheckListMoveHelper;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.MessageDialog;
import com.vivo.notes.widget.StyleButton;
import com.vivo.notes.widget.TitleEditText;
import com.vivo.notes.widget.VoiceAnimatedView;
import app.distribution.StatsReporter;
import app.editor.EditAction;
import app.editor.NotesSaveLoadHelper;
import app.editor.NotesSpeechHelper;
import app.input.TableSpan;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import keyboard.KeyboardInputConnection;
import app.notes.StyleSpanRenderer;
import recorder.AudioRecorder;
import recorder.RecordManager;
import recorder.RecordSpan;
import app.undo.CommandQueue;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import util.PermissionUtils;
import app.util.ReportUtils;

/**
 * Fragment that shows and edits one note inside the EditNote activity. It is the click,
 * lined-edit, record, keyboard and table-span listener for its own views.
 */
public class EditNoteFragment extends BaseNoteFragment implements View.OnClickListener,
        LinedEditText.LinedEditListener, RecordManager.RecordListener,
        KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {

    private static final String TAG = "EditNoteFragment";

    /**
     * Sent in onPause while the record state is 1, and removed again in onResume.
     */
    private static final int MSG_PERIODIC_RECORD_CHECK = 4097;

    public static int charLimitState;

    private HorizontalScrollView horizontalScroll;
    private String mode;
    private ImageView backIcon;
    private Dialog configDialog;
    private ImageView titleImage;
    private ImageTextButton boldButton;
    private ImageTextButton italicButton;
    private String action;
    private ImageTextButton undoButton;
    private ImageTextButton imageTextButton;
    private RecordManager mRecordPlayer;
    private ImageTextButton recordButton;
    private CloseDialogReceiver receiver;
    private ImageTextButton deleteButton;
    private AudioRecorder mAudioEncoder;
    private RelativeLayout completeLayout;
    private TelephonyManager telephonyManager;
    private PhoneStatusHelper mAudioFocusMonitor;
    private int bulletIndent;
    private ArrayList<String> imagePaths;
    private ImageTextButton fontButton;
    private boolean titleEdited;
    private boolean contentEdited;
    private ImageSpanLoader pictureHelper;
    private ImageTextButton boldButton2;
    private MessageDialog editorView;
    private EditNote editNote;
    private ImageTextButton decryptButton;
    CloseSelfReceiver actionReceiver;
    private Context context;
    private ImageTextButton checkButton;
    private FinishReceiver clearCacheReceiver;
    private TextView countView;
    private ImageTextButton listButton;
    private ViewGroup bottomContainer;
    private TextView titleView;
    private ImageTextButton deleteButton2;
    private View mRootView;
    private View contentView;
    private LinearLayout contentLayout;
    private LinearLayout contentContainer;
    private LinearLayout bottomBar2;
    private LinearLayout alignLayout;
    private LinearLayout bottomLayout;
    private boolean isPaused;
    private LinearLayout extraBar;
    private StyleButton checkButton2;
    private LinearLayout extraLayout;
    private ImageView imageView;
    private NotesSaveLoadHelper noteData;
    private ImageView backgroundImage;
    private NotesSpeechHelper callback;
    private ImageView centerIcon;
    private LayoutInflater layoutInflater;
    ClearPicCacheReceiver clearPicCacheReceiver;
    private RelativeLayout footerLayout;
    private StyleSpanRenderer spanHelper;
    private RelativeLayout toolbarLayout;
    private EditCheckListMoveHelper checkListHelper;
    private RelativeLayout footerLayout2;
    private LinedEditText contentEditText;
    private Uri noteUri;
    private TitleEditText titleEditText;
    private CustomScrollView scrollView;
    /**
     * Starts at -1 and is passed to handleQuickLaunchMode on every resume. Values 9 to 12 also
     * suppress the automatic soft keyboard in add mode.
     */
    private int cursorPosition = -1;
    private HashMap<String, ArrayList<String>> imagePathMap = new HashMap<>();
    private int layoutMode = 0;
    private int textStyle = 0;
    private int fontMode = 0;
    private int scrollState = 0;
    private boolean dirty = false;
    private boolean noteChanged = false;
    private int cursorOffset = 0;
    private long lastSaveTime = 0L;
    private boolean layoutAdjusted = false;
    private int selectionIndex = 0;
    private boolean inputAnimating = false;
    private boolean skipAutoInput = false;
    private boolean skipAutoFocus = false;
    private RecordSpan activeRecordSpan = null;
    private boolean phoneListening = false;
    /**
     * Holds 48 in dp until initViews converts it to pixels. After that, the bottom sheet's layout
     * listener overwrites it with that sheet's measured height.
     */
    private int defaultBottomMargin = 48;
    private boolean noteLocked = false;
    private int lastSelectionStart = 0;
    private VoiceAnimatedView voiceAnimView = null;
    /**
     * The same map instance is handed to StyleSpanRenderer, so clearing it in onDestroy empties
     * the renderer's view of it too.
     */
    private HashMap<String, RecordSpan> mRecordSpanMap = new HashMap<>();
    private float touchDownX = 0.0F;

    /**
     * Clears the whole shared bitmap cache before finishing the host activity, not just this
     * note's images.
     */
    private class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            GalleryBitmapCache.getInstance().clearAll();
            editNote.finish();
        }
    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Other broadcasts delivered to this receiver are ignored. Only this action evicts a
            // cache entry, keyed by the "picture" extra.
            if ("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH".equals(intent.getAction())) {
                String pic = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(pic);
            }
        }
    }

    /**
     * The host activity must be an EditNote; any other activity fails the cast here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.editNote = (EditNote) activity;
        // The application context is kept so that resolver, resource and system-service calls do
        // not hold on to the activity.
        this.context = editNote.getApplicationContext();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        LogUtils.debug(TAG, "FunctionButton is clicked,viewId=" + id);
        // The log line above is written even for rejected fast repeats. The early return stops any
        // case from running twice.
        if (NotesStaticUtils.isFastClick()) {
            return;
        }
        switch (id) {
            case 2131296349:
            case 2131296350:
            case 2131296352:
            case 2131296356:
            case 2131296676:
            case R.id.bt_style_italic:
                // Handled after the switch
                break;
            case R.id.bt_theme:
                // Opening the folder dialog is ignored while speech input is listening.
                if (callback != null && callback.isListening()) {
                    return;
                }
                NotesUtils.showFolderInfoDialog(editNote, this);
                ReportUtils.trackEventVarargs("013|014|01|040", true);
                return;
            case R.id.sv_iv:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "8");
                confirmDeleteNote();
                return;
            case R.id.fiv_cancel:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "3");
                onAddPictureClick();
                return;
            case R.id.activity_title:
                launchSecretLockSettings(10);
                return;
            case R.id.img_background:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "4");
                // If the storage permission request does not return true, the click is dropped and
                // the user must tap again.
                if (!PermissionUtils.requestStoragePermission(editNote)) {
                    return;
                }
                onShareClick(view);
                return;
            case R.id.activity_record_play:
                if (callback != null) {
                    callback.start();
                }
                return;
            case 2131296557:
                ReportUtils.trackEventVarargs("012|003|01|040", false, "position", "2", "cfrom", "5");
                deleteNoteForever();
                return;
            case R.id.bt_record:
                // Open dialogs are closed first so the more-options popup is the only one showing.
                dismissAllDialogs(0);
                popEditMoreDialog(view);
                return;
            case R.id.bt_style_bold:
                // From API 33, image access uses the media-images permission. Older releases use
                // the storage permission.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (!PermissionUtils.requestMediaImagesPermission(editNote)) {
                        return;
                    }
                } else if (!PermissionUtils.requestStoragePermission(editNote)) {
                    return;
                }
                showOptionsMenu(view);
                return;
            case R.id.Record_image:
                ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "4");
                if (!PermissionUtils.requestStoragePermission(editNote)) {
                    return;
                }
                onRecordButtonClick();
                return;
            case 2131296562:
                ReportUtils.trackEventVarargs("031|003|01|040", true, "cfrom", "3");
                removePasswordAndResetAlarm();
                return;
            case R.id.bt_undo:
                StatsReporter.reportCounted(context, "006|007|01|040",
                        StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                // The style panel is created lazily. initViews nulls it, so each new view builds
                // its own panel on first use.
                if (bottomLayout == null) {
                    initStyleButtons();
                }
                showTargetLayoutAnimation(bottomLayout);
                updateStyleButtons();
                contentEditText.getSelectionStart();
                contentEditText.getSelectionEnd();
                // Keeps the soft keyboard from popping up when the editor regains focus while the
                // style panel is shown.
                contentEditText.setShowSoftInputOnFocus(false);
                ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "1");
                refreshEditText2();
                return;
            case R.id.complete:
                onEnterKeyPressed();
                return;
            case R.id.xjlz_symbol:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "7");
                checkWidgetBinding();
                return;
            case R.id.activity_encrypt:
                ReportUtils.trackEventVarargs("013|018|01|040", true, "module_name", "2");
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "7");
                prepareEncrypt();
                showEncryptOptions();
                return;
            case R.id.bt_style_strikethrough:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "5");
                showAlarmDialog();
                return;
            case R.id.bt_style_checklist:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "6");
                ReportUtils.trackEventVarargs("013|008|01|040", true);
                toggleSkinPanel();
                return;
            default:
                return;
        }
        // Only the cases that break out of the switch reach this point. Nothing happens while
        // speech input is listening, and a locked note gets the exit dialog instead of the alarm
        // dialog.
        if (PermissionUtils.isPermissionRequestAllowed(editNote)) {
            if (callback == null || !callback.isListening()) {
                StatsReporter.reportCounted(context, "006|001|01|040",
                        StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "5");
                if (noteLocked) {
                    showExitDialog();
                } else {
                    showAlarmDialog();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog is dismissed before the layout is reloaded for the new configuration.
        if (configDialog != null) {
            configDialog.dismiss();
        }
        reloadLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "--onCreate==getPageScrollState():" + editNote.hasScrolled());
        // Descendant notifications are enabled, so changes to any URI under the notes content URI
        // reach the observer.
        context.getContentResolver().registerContentObserver(
                VivoNotesContract.Note.CONTENT_URI, true, contentObserver);
        bulletIndent = context.getResources().getDimensionPixelSize(R.dimen.bullet_span_indent_gap);
        // Below the API 31 target the telephony service is used directly. Otherwise an audio
        // callback is set up instead.
        if (NotesStaticUtils.isTargetBelowApi31()) {
            // Get TelephonyManager object
            telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        } else {
            initAudioCallback();
        }
        mRecordPlayer = new RecordManager(context);
        mRecordPlayer.setListener(this);
        receiver = new CloseDialogReceiver();
        actionReceiver = new CloseSelfReceiver();
        clearCacheReceiver = new FinishReceiver();
        clearPicCacheReceiver = new ClearPicCacheReceiver();
        // All four receivers must exist before registration.
        registerReceivers();
        mAudioEncoder = new AudioRecorder();
        initFontParameters();
        // Picture loading initialization
        pictureHelper = new ImageSpanLoader(context);
        noteData = NotesSaveLoadHelper.getInstance(0);
        // The command queue is a shared singleton. It is cleared on every creation so earlier
        // commands do not carry into this editor.
        CommandQueue.getInstance().clear();
        callback = NotesSpeechHelper.getInstance();
        // Speech is initialised only on non-overseas ROMs with internet permission, and only when
        // the permission check succeeds.
        if (!NotesStaticUtils.isOverseasRom() && NotesUtils.hasInternetPermission(context)
                && PermissionUtils.checkAndRequestPermissions(editNote, false)) {
            initSpeechSdk();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.v5_activity_note_container, null);
        contentView = mRootView.findViewById(R.id.left_layout);
        action = editNote.getAction();
        LogUtils.debug(TAG, "---onCreateView-- :action =" + action);
        initViews();
        initTitleAndContent();

        // Only ADD and VIEW load content; any other action leaves the editor unloaded.
        if (EditAction.ACTION_ADD.equals(action)) {
            switchToNormalMode();
            switchMode(true, true);
            // create new note
            loadNoteFromIntent(null);
            updateTextSize();

        } else if (EditAction.ACTION_VIEW.equals(action)) {
            resetEditorState();
            Intent intent = editNote.getIntent();
            noteUri = intent.getData();
            // View or edit the note
            loadNoteFromIntent(intent);
            if (editNote.isCurrentFragmentShowing(this)) {
                editNote.updateTitleBar();
            }
        }
        postRecordCallback();
        // Style display helper
        spanHelper = new StyleSpanRenderer(this,
                contentEditText, mRecordPlayer, voiceCallback, mRecordSpanMap);
        // Depends on spanHelper, so it must be created after it.
        checkListHelper = new EditCheckListMoveHelper(spanHelper);
        if (EditAction.ACTION_VIEW.equals(action)) {
            setViewEditTextContent2();
            if (noteData.getType() == editNote.getPosition()) {
                String textContent = EditActionDispatcher.getManager(1, this)
                        .extractText(contentEditText.getText());
                // is_form is "2" when the extracted text is empty and "1" otherwise.
                ReportUtils.trackEventVarargs("015|000|02|040", true,
                        "is_form", TextUtils.isEmpty(textContent) ? "2" : "1",
                        "row_num", textContent, "note_num", String.valueOf(cursorOffset));
            }
        }
        finishEditing();

        if (EditAction.ACTION_VIEW.equals(action)) {
            // Only VIEW reads the lock flag; in ADD it keeps its initial false.
            noteLocked = noteData.getNoteInfo().isLocked();
            if (noteLocked) {
                inflateBottomBar();
            }
        }

        refreshNoteInfo();
        updateRecordDisplay();
        showTransitionLayout();
        if (editNote.isCurrentFragmentShowing(this)) {
            NotesUtils.setNavigationBarColorByStyle(editNote, noteData.getNoteInfo().getSkin());
        }
        // Runs last so the cached length reflects the fully loaded and rendered content.
        cacheEditTextLength();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "--onDestroy--");
        super.onDestroy();
        // Checked first so that getInstance is only called on an existing cache.
        if (!GalleryBitmapCache.isInstanceNull()) {
            GalleryBitmapCache.getInstance().clearAll();
            GalleryBitmapCache.getInstance().closeThreadPool2();
        }
        // This set is static and shared, so clearing it affects every loader.
        HashSet<CharSequence> pendingThumbs = ImageSpanLoader.pendingThumbs;
        if (pendingThumbs != null) {
            pendingThumbs.clear();
        }
        titleEdited = false;
        contentEdited = false;
        if (editorView != null && editorView.isShowing()) {
            editorView.dismiss();
        }
        stopRecordingOnError();
        mRecordSpanMap.clear();
    }

    @Override
    public void onDestroyView() {
        LogUtils.debug(TAG, "--onDestroyView--");
        hideAllDialogs();
        // Drops pending messages and delayed runnables, including the keyboard-and-fade runnable
        // posted in onResume, so none run against a destroyed view.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        contentContainer.removeAllViews();
        unregisterReceivers();
        context.getContentResolver().unregisterContentObserver(contentObserver);
        if (callback != null) {
            callback.clearCallback();
        }
        dirty = true;
        if (voiceAnimView != null) {
            voiceAnimView.stopVoiceAnim();
        }
        scrollState = 0;
        mRootView = null;
        // Stopped only if listening was actually started.
        if (phoneListening && mAudioFocusMonitor != null) {
            mAudioFocusMonitor.stopListening();
        }
        // The superclass is called after the fragment's own teardown.
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        LogUtils.debug(TAG, "---onPause----");
        // Set before the superclass call so the paused state is visible during the rest of this
        // method.
        isPaused = true;
        super.onPause();
        dismissAllDialogs(0);
        hideSoftInput();
        // In VIEW mode the scroll container takes focus, so neither editor keeps focus or the
        // keyboard.
        if (EditAction.ACTION_VIEW.equals(mode) && scrollView != null) {
            scrollView.setFocusable(true);
            scrollView.setFocusableInTouchMode(true);
            scrollView.requestFocus();
        }
        hideSkinLayoutAnimation(false);
        LogUtils.debug(TAG, "onPause(),recordState:" + mRecordPlayer.getRecordState());

        // Record states 1 to 4 keep the player running. Any other state stops everything, and
        // state 1 also starts the periodic check.
        if (mRecordPlayer.getRecordState() == 1 ||
                mRecordPlayer.getRecordState() == 4 ||
                mRecordPlayer.getRecordState() == 2 || mRecordPlayer.getRecordState() == 3) {
            if (mRecordPlayer.getRecordState() == 1) {
                handler.sendEmptyMessage(MSG_PERIODIC_RECORD_CHECK);
            }
        } else {
            mRecordPlayer.stopAll();
        }
        // Active speech listening is released, because the speech helper is a shared singleton.
        if (callback != null && callback.isListening()) {
            callback.release();
        }
    }

    @Override
    public void onResume() {
        LogUtils.debug(TAG, "---------onResume---------mUri=" + noteUri + ", mPosition=" + noteData.getType());
        isPaused = false;
        super.onResume();
        dismissAllDialogs(0);
        refreshEditorState();
        layoutAdjusted = false;
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // The layout grew taller
                if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > 0) {
                    scrollView.adjustScroll();
                }
            }
        });

        // The keyboard opens automatically only when adding, when neither skip flag is set, and
        // when cursorPosition is not 9 to 12.
        if (EditAction.ACTION_ADD.equals(mode)
                && !skipAutoInput && !skipAutoFocus
                && cursorPosition != 9
                && cursorPosition != 10
                && cursorPosition != 11
                && cursorPosition != 12) {
            skipAutoInput = false;
            skipAutoFocus = false;
            inputAnimating = true;
            // inputAnimating stays true until this runnable runs. Timeline: the keyboard shows at
            // 210 ms, the 150 ms sleep ends near 360 ms, and the 250 ms fade ends near 610 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInputMethod(contentEditText);
                    try {
                        Thread.currentThread();
                        Thread.sleep(150);
                    } catch (Exception exception) {
                        LogUtils.error(TAG, exception.toString());
                    }

                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                    valueAnimator.setDuration(250);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Object obj = animation.getAnimatedValue();
                            if (obj != null) {
                                float alpha = (Float) obj;
                                bottomBar2.setAlpha(alpha);
                            }
                        }
                    });
                    inputAnimating = false;
                    // On overseas ROMs the fade does not start, so the bar keeps whatever alpha it
                    // already had.
                    if (!NotesStaticUtils.isOverseasRom()) {
                        valueAnimator.start();
                    }
                }
            }, 210);
        }

        // The bottom bar is shown in add mode only while the title does not hold focus.
        if ((EditAction.ACTION_ADD.equals(mode) && !titleEditText.hasFocus())) {
            bottomBar2.setVisibility(View.VISIBLE);
            setEditorEnabled(true);
        }
        // In VIEW mode the title cannot take focus until something re-enables it.
        if (EditAction.ACTION_VIEW.equals(mode)) {
            titleEditText.clearFocus();
            titleEditText.setFocusable(false);
            titleEditText.setFocusableInTouchMode(false);
        }
        if (!EditAction.ACTION_VIEW.equals(mode)) {
            contentEditText.requestLayout();
        }

        LogUtils.debug(TAG, "onResume()");

        restoreAllRecordImageSpans();
        // Without the record-audio permission the play service is stopped.
        if (!PermissionUtils.hasPermission(editNote, "android.permission.RECORD_AUDIO")) {
            if (mRecordPlayer != null) {
                mRecordPlayer.stopPlayService();
            }
        }
        // Cancels the periodic record check that onPause may have started.
        handler.removeMessages(MSG_PERIODIC_RECORD_CHECK);
        NotesUtils.deleteTempNotes();
        // Icon height is 1.1 times the editor line height, truncated. For example, a 45 px line
        // gives 49.5, which becomes 49 px.
        CheckSpanUtils.setIconHeight((int) (contentEditText.getLineHeight() * 1.1));
        handleQuickLaunchMode(cursorPosition);
        if (voiceAnimView != null) {
            voiceAnimView.resumeVoiceAnim();
        }
    }

    @Override
    public void onStop() {
        LogUtils.debug(TAG, "---onStop---");
        super.onStop();
    }

    @Override
    public RecordSpan getPlayingSpan() {
        return activeRecordSpan;
    }

    public void initSpeechSdk() {
        LogUtils.debug(TAG, "<initSpeechSDK>");
        if (callback != null) {
            callback.stop();
        } else {
            LogUtils.debug(TAG, "<initSpeechSDK> mSpeechHelper == null, init!");
            callback = NotesSpeechHelper.getInstance();
            callback.stop();
        }
    }

    @Override
    public EditText getEditText() {
        return contentEditText;
    }

    public void initViews() {
        layoutInflater = editNote.getLayoutInflater();
        toolbarLayout = mRootView.findViewById(R.id.activity_buttons);
        titleView = mRootView.findViewById(R.id.activity_title);
        titleImage = mRootView.findViewById(R.id.titlebar_img);
        italicButton = mRootView.findViewById(R.id.bt_style_italic);
        contentContainer = mRootView.findViewById(R.id.activity_normal_content_container);
        boldButton = mRootView.findViewById(R.id.bt_style_bold);
        undoButton = mRootView.findViewById(R.id.bt_undo);
        completeLayout = mRootView.findViewById(R.id.complete);
        checkButton2 = mRootView.findViewById(R.id.complete_button);
        imageTextButton = mRootView.findViewById(R.id.bt_record);
        recordButton = mRootView.findViewById(R.id.Record_image);
        deleteButton = mRootView.findViewById(R.id.bt_style_strikethrough);
        checkButton = mRootView.findViewById(R.id.bt_style_checklist);
        footerLayout = mRootView.findViewById(R.id.activity_record_container2);
        bottomBar2 = mRootView.findViewById(R.id.bottom_bar2);
        alignLayout = mRootView.findViewById(R.id.fl_list_bottom);
        footerLayout2 = mRootView.findViewById(R.id.bottom_sheet);
        scrollView = mRootView.findViewById(R.id.odsv_main_container);
        horizontalScroll = mRootView.findViewById(R.id.hsv_title);
        horizontalScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The title image is at least as wide as the add-note string drawn in the title's paint.
        int textViewWidth = (int) titleView.getPaint().measureText(context.getString(R.string.add_note));
        titleImage.setMinimumWidth(textViewWidth);
        fontButton = mRootView.findViewById(R.id.sv_iv);
        boldButton2 = mRootView.findViewById(R.id.xjlz_symbol);
        decryptButton = mRootView.findViewById(R.id.activity_encrypt);
        listButton = mRootView.findViewById(R.id.fiv_cancel);
        deleteButton2 = mRootView.findViewById(R.id.img_background);
        fontButton.setOnClickListener(this);
        boldButton2.setOnClickListener(this);
        decryptButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        deleteButton2.setOnClickListener(this);
        checkButton2.setType(9);
        imageTextButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        completeLayout.setOnClickListener(this);
        imagePaths = new ArrayList<>();
        scrollView.setOnTouchListener(touchListener);
        layoutMode = 16;
        textStyle = 1;
        fontMode = 32770;
        recordButton.setImgResource(R.drawable.notes_rtf_record);
        extraLayout = mRootView.findViewById(R.id.title_container);
        imageView = mRootView.findViewById(R.id.img);
        backgroundImage = mRootView.findViewById(R.id.add_face_text);
        centerIcon = mRootView.findViewById(R.id.bottom_badge_linearlayout);

        // Panels left over from a previous view are stopped and dropped so they are not reused
        // with the new root.
        if (extraBar != null) {
            extraBar.clearAnimation();
            extraBar = null;
        }
        if (bottomLayout != null) {
            bottomLayout.clearAnimation();
            bottomLayout = null;
        }
        if (bottomContainer != null) {
            bottomContainer.clearAnimation();
            bottomContainer = null;
        }
        updateTopSpaceHeight();
        // Converts the initial dp value to pixels; for example, 48 dp at density 3.0 gives 144 px.
        defaultBottomMargin = NotesStaticUtils.dpToPxInt(context, defaultBottomMargin);

        // Every layout of the bottom sheet re-measures its height and re-applies the skin
        // background and scroll margin for the current skin.
        footerLayout2.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            defaultBottomMargin = v.getMeasuredHeight();
            LogUtils.debug(TAG, "mFunctionBottomHeight = " + defaultBottomMargin);
            setSkinBackground2(noteData.getNoteInfo().getSkin());
            applySkinScrollMargin(noteData.getNoteInfo().getSkin());
        });

        // Russian and Dutch get adjusted button weights
        if ("ru".equals(Locale.getDefault().getLanguage())) {
            // A zero width with a weight makes the parent LinearLayout share the free width in
            // proportion to the weights.
            deleteButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.4f));
            italicButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.4f));
            boldButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.4f));
            boldButton2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.4f));
        } else if ("nl".equals(Locale.getDefault().getLanguage())) {
            boldButton2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.9f));
            decryptButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.9f));
            checkButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f));
            imageTextButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f));
            undoButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f));
            listButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f));
            fontButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.9f));
        }
    }

    public void reloadLayout() {
        updateTopSpaceHeight();

        if (!EditAction.ACTION_VIEW.equals(mode)) {
            switchMode(false, true);
            // In multi-window mode the editor is set to the disabled state
            if (NotesStaticUtils.isInMultiWindowModeReflect(editNote)) {
                setEditorEnabled(false);
            } else {
                setEditorEnabled(true);
            }
        }
    }

    @Override
    public NotesSaveLoadHelper getEditorHelper() {
        return noteData;
    }
}
