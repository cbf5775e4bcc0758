package com.vivo.notes;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityManagerNative;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.vivo.notes.span.NotesBoldSpan;
import com.vivo.notes.span.NotesBulletSpan;
import com.vivo.notes.span.NotesHighlightSpan;
import com.vivo.notes.span.NotesItalicSpan;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.StyleButton;
import com.vivo.notes.widget.TitleEditText;
import com.vivo.provider.VivoSettings;
import java.util.ArrayList;
import java.util.List;

import app.editor.EditAction;
import editor.NoteData;
import editor.SpeechHelper;
import folder.selector.FolderSelectorHandler;
import keyboard.KeyboardInputConnection;
import recorder.RecordInfo;
import recorder.RecordManager;
import recorder.RecordSpan;
import app.span.TypedSpan;
import app.distribution.StatsReporter;
import app.notes.StyleSpanRenderer;
import app.input.TableSpan;
import app.undo.CommandQueue;
import app.util.ActivityTracker;
import util.FileUtils;
import app.util.LogUtils;
import app.util.NetworkUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import util.PermissionUtils;
import app.util.ReportUtils;
import app.util.ResUtils;
import app.util.ThreadPoolUtils;

/**
 * Note editor fragment that hosts text styling, audio and speech record spans, and the insert
 * panels. It reacts to clicks, editor callbacks, recorder events, keyboard events and table span
 * clicks.
 */
public class EditWidgetFragment extends BaseNoteFragment implements View.OnClickListener, LinedEditText.LinedEditListener, RecordManager.RecordListener,
        KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {
    private static final String TAG = "EditWidgetFragment";
    public static String stateNew = EditAction.ACTION_ADD;
    public static String stateEdit = EditAction.ACTION_VIEW;
    public static String stateEdit2 = EditAction.ACTION_EDIT;

    private int activeIndex = 0;
    private int cursorIndex = 0;
    private boolean isEditing = false;
    private RelativeLayout bottomBar;
    private StyleSpanRenderer attachmentLoader;
    private Uri noteUri;
    private int scrollOffset = 0;
    private int queryLimit;
    private LinedEditText contentEditor;
    private NoteData noteData;
    private TitleEditText titleEditor;
    public boolean isEncrypted = false;
    private LinearLayout formatLayout;
    private LinearLayout recordLayout;
    private EditWidget editWidget;
    private LinearLayout toolbarLayout;
    private SkinButton boldButton, fontButton5, fontButton3, fontButton4;
    private SkinButton alignLeftButton, alignCenterButton, fontButton8, fontButton9, skinButton;
    private SkinButton fontButton11, fontButton12, fontButton13, colorButton, fontButton15;
    private StyleButton boldButton2, italicButton, bulletButton, bulletButton2;
    private ImageTextButton alarmButton2;
    private ImageTextButton recordButton;
    private static float defaultMargin;
    EditReceiver broadcastReceiver;
    private RecordManager recordManager;
    private boolean isRecording2 = false;
    private RecordSpan currentRecordSpan = null;
    private Uri pendingUri;
    private String titleText;
    private String contentText;
    private boolean callActive = false;
    private int initialFontType = 0;
    private float initialFontScale = 0.0f;
    private String recordPath = null;
    private long noteId = -1;
    private boolean isPlaying = false;
    private AudioManager audioManager;
    private TelephonyManager telephonyManager;
    private boolean hasExternalShare = false;
    private ArrayList<Uri> attachmentUris2;
    private int characterCount = 0;
    private int lastContentLength = 0;
    private TextView dateView;
    /**
     * -1 until a record starts. startOrdinaryRecord sets 0, and refreshPlayTimeInside reads
     * recorder times for 0 and speech helper times for any other value.
     */
    private int recordMode = -1;
    private ViewGroup emojiPanel;
    private ArrayList<Uri> imageUris;
    private SpeechHelper speechHelper;
    private boolean isKeyboardShown = false;
    private int lastPlayedIndex = 0;
    private float downX = 0f;
    private float downY = 0f;
    private int lastCursorPosition = 0;
    private Dialog confirmDialog2;
    private TextView titleView;
    private String currentState;
    private View rootView;
    private Context context;

    private void showTargetLayout(final View view) {
        hideSoftKeyboard();
        Handler handler = messageHandler;
        if (handler != null) {
            // Runs 100 ms after the keyboard is asked to hide. Without messageHandler, the panel
            // is never shown.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    // measure(0, 0) gives the view's natural height before layout. That height
                    // sets both the scroll margin and the slide-in start offset.
                    view.measure(0, 0);
                    final int height = view.getMeasuredHeight();
                    changeScrollMarginBottom(height);
                    if (view == emojiPanel) {
                        // Near the 9999 character cap the emoji panel is not animated in. The
                        // speech helper is started and the runnable stops. With no speech helper,
                        // the normal path runs anyway.
                        if (characterCount + 1 >= 9999) {
                            LogUtils.debug(TAG, "<showTargetLayoutAnimation> Maximum number of characters reached!");
                            if (speechHelper != null) {
                                speechHelper.start();
                                return;
                            }
                        }
                        // These two edits sit between flagUndo and flagRedo, the same bracket
                        // refreshEditText uses around its rewrite.
                        CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
                        // The text between characterCount and lastContentLength is replaced by one
                        // space, and that space is then deleted, so the whole range is removed.
                        // For example, with characterCount 5 and lastContentLength 8, the replace
                        // shrinks the text by 2 and the delete removes the space, so 3 characters
                        // go. The replace throws if characterCount > lastContentLength or either
                        // is past the text end.
                        contentEditor.getEditableText().replace(characterCount, lastContentLength, " ");
                        contentEditor.getEditableText().delete(characterCount, characterCount + 1);
                        CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
                    }
                    PathInterpolator interpolator = new PathInterpolator(0.28f, 0.81f, 0.36f, 1.0f);
                    // Slides the panel up from its own height to its resting place over 300 ms.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", height ,0f).setDuration(300);
                    animator.setInterpolator(interpolator);
                    animator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (NotesStaticUtils.sIsApi33Allowed) {
                                editWidget.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(R.color.app_tool_bar_bg));
                            } else {
                                editWidget.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(R.color.divider_color));
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    animator.start();
                }
            }, 100);
        }
    }

    private void onTargetButtonClick(View view) {
        StatsReporter.reportCounted(context, "006|003|01|040", StatsReporter.MODE_DAILY, null, null, false);
        ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "3");
        hideSoftKeyboard();
        dismissAllDialogs(0);
        switchToEditMode(false, true);
        showInsertMenu(view);
    }

    /**
     * Below API 31 only an off-hook call counts, so a ringing phone does not block. From API 31
     * on, the callActive flag or MODE_IN_CALL audio mode counts.
     */
    private boolean isPhoneBusy() {
        if (NotesStaticUtils.isTargetBelowApi31()) {
            LogUtils.debug(TAG, "readPhoneStatus with Telephony, state: " + telephonyManager.getCallState());
            return (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK);
        } else {
            LogUtils.debug(TAG, "readPhoneStatus with AudioCallback, state: " + callActive + " mode: " + audioManager.getMode());
            return callActive || audioManager.getMode() == AudioManager.MODE_IN_CALL;
        }
    }

    private void onClickRecord() {
        LogUtils.debug(TAG, "EditWidgetFragment,insert a new NotesRecordSpan");
        // Recording is refused during a call, and the reason is shown as a snackbar.
        if (isPhoneBusy()) {
            String tips = context.getResources().getString(R.string.record_is_editing_or_playing_tips);
            ActivityTracker.showSnackbar(tips);
            LogUtils.debug(TAG, "clickListenerRecordButton--return reason: " + tips);
            return;
        }
        getRecordPlaceholder();
        if (contentEditor != null) {
            contentEditor.length();
            // Recording starts only when this returns true. fixEditorHeight below runs either way.
            if (PermissionUtils.requestRecordAudioPermission(editWidget)) {
                // A true result means no more record spans may be added, so nothing is inserted.
                if (NotesStaticUtils.checkSpanLimit(editWidget, context, contentEditor)) {
                    LogUtils.debug(TAG, "EditWidgetFragment,insert a new NotesRecordSpan, exceed 50 records");
                    return;
                }
                StatsReporter.reportCounted(context, "006|004|01|040", StatsReporter.MODE_ONCE, null, null, false);
                startOrdinaryRecord();
            }
            fixEditorHeight();
        }
    }

    private void initCursor(Intent intent) {
        LogUtils.debug(TAG, "<initCursor>");
        // State and type must be set on noteData before initCursor builds its query.
        noteData.setState(currentState);
        noteData.setType(activeIndex);
        if (intent != null) {
            if (editWidget.isRecycle) {
                noteData.initCursor(intent.getStringExtra("searchText"), "dirty<2", "", queryLimit);
            } else if (editWidget.isFromHiboard) {
                // Hiboard notes add is_default=3 and use id sort order, and they ignore any search
                // text. Recycle mode keeps encrypted notes, and the default query drops them.
                noteData.initCursor("", "dirty<2 AND has_passwd<2 AND is_default=3", NotesUtils.getIdSortOrder(), queryLimit);
            } else {
                noteData.initCursor(intent.getStringExtra("searchText"), "dirty<2 AND has_passwd<2", "", queryLimit);
            }

            // noteUri, isEncrypted and cursorIndex change only when an intent is given. A null
            // intent queries with empty selection and sort and keeps the old values.
            noteUri = noteData.getNoteInfo().getUri();
            isEncrypted = noteData.getNoteInfo().getEncryptState() == 1;
            showViewLayout();
            cursorIndex = 0;
        } else {
            noteData.initCursor("", "", "", queryLimit);
        }
        List<EditWidget.NotePageInfo> infos = editWidget.getPageInfos();
        if (infos != null && !infos.isEmpty()) {
            // The page entry is updated only when activeIndex is a valid index into the page list.
            if (activeIndex >= 0 && activeIndex < infos.size()) {
                infos.get(activeIndex).noteId = noteData.getNoteInfo().getNoteId();
                infos.get(activeIndex).encrypted = isEncrypted;
            }
        }
    }

    private void refreshEditText() {
        try {
            CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
            // Re-sets the editor's own text to rebuild its layout while keeping the selection. Any
            // failure is logged and swallowed.
            contentEditor.setTextKeepState(contentEditor.getEditableText());
            CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
        } catch (Exception e) {
            LogUtils.debug(TAG, "---refreshEditText FAILED---" + e);
            e.printStackTrace();
        }
    }

    private TypedSpan getSpanProvider(int start, int end) {
        return attachmentLoader.createStyleSpan(start, end);
    }

    private void restoreDraftText() {
        if (recordPath != null) {
            contentEditor.setText(recordPath);
            // The color is set to 9 first, so the color passed below is always 9.
            noteData.setColor(9);
            refreshEditorState(noteData.getNoteInfo().getColor());
        }
    }

    private void refreshPlayComplete() {
        // The record button is reset even when there is no span to update.
        if (recordButton != null) {
            recordButton.setImgResource(isPlaying ? R.drawable.scroll_play : R.drawable.scroll_default);
            recordButton.setEnabled(true);
        }
        if (currentRecordSpan == null || contentEditor == null || recordManager == null) {
            return;
        }
        RecordInfo recordInfo = currentRecordSpan.getRecord();
        if (recordInfo == null) {
            return;
        }
        // When playback completes, play time and duration both become the player's duration, and
        // the state is set to 20.
        recordInfo.playTime = recordInfo.duration = recordManager.getPlaybackDuration();
        recordInfo.state = 20;
        recordInfo.noteColor = noteData.getNoteInfo().getColor();
        currentRecordSpan.setRecord(recordInfo);
        LogUtils.debug(TAG, "refreshPlayComplete,recordPlayTime:" + recordInfo.playTime + ",recordDuration:" + recordInfo.duration + ",index:" + currentRecordSpan.getRecordName() + ",state:" + recordInfo.state);
        String pageInfo = getRecordPlaceholder();
        // The span is re-attached only if its placeholder still fits inside the text. 33 is
        // SPAN_EXCLUSIVE_EXCLUSIVE.
        if (recordInfo.start + pageInfo.length() <= contentEditor.getText().length()) {
            contentEditor.getEditableText().setSpan(currentRecordSpan, recordInfo.start, recordInfo.start + pageInfo.length(), 33);
        }
    }

    private void onSpeechButtonClick() {
        if (isPhoneBusy()) {
            LogUtils.debug(TAG, "TelephonyManager.getCallState is CALL_STATE_OFFHOOK");
            String tips = context.getResources().getString(R.string.record_is_editing_or_playing_tips);
            ActivityTracker.showSnackbar(tips);
            LogUtils.debug(TAG, "speechBtnOperation--return reason: " + tips);
            return;
        }

        // Checks run in this order: call state, internet permission, then connectivity. A network
        // type of -1 means there is no connection.
        if (!NotesUtils.hasInternetPermission(context)) {
            LogUtils.debug(TAG, "onClick speechBtn, internet permission is not allow!!!");
            showHiboardDialog();
            return;
        }
        int network = NetworkUtils.getInstance().getNetworkType();
        if (network == -1) {
            LogUtils.debug(TAG, "onClick speechBtn, Network is not connected, return!");
            showNetDisconnectDialog();
            return;
        }

        if (speechHelper == null) {
            speechHelper = SpeechHelper.getInstance();
        }
        if (contentEditor != null) {
            int editLength = contentEditor.length();
            LogUtils.debug(TAG, "EditNoteFragment,insert a new NotesRecordSpan,editLength:" + editLength);
            if (speechHelper.isStoreEnabled()) {
                getRecordPlaceholder();
            }
        }

        // The record span limit applies only when the speech helper stores a record in the note.
        if (speechHelper.isStoreEnabled() && NotesStaticUtils.checkSpanLimit(editWidget, context, contentEditor)) {
            LogUtils.debug(TAG, "EditNoteFragment,insert a new NotesRecordSpan, exceed 50 records");
            return;
        }
        // The listener is registered before either starting or initializing the SDK.
        registerListener();
        boolean ready = speechHelper.isReady();
        if (ready) {
            startSpeechRecord();
        } else {
            LogUtils.debug(TAG, "onClick speechBtn, the speechSDK need to init!");
            // When the SDK is not ready, it is initialized only after permissions are granted, and
            // isKeyboardShown is set true first.
            if (PermissionUtils.checkAndRequestPermissions(editWidget, true)) {
                isKeyboardShown = true;
                initSpeechSdk();
            }
        }
    }

    private void applyBoldStyle() {
        int selStart = contentEditor.getSelectionStart();
        int selEnd = contentEditor.getSelectionEnd();
        // A backward selection is swapped so getSpans gets start <= end.
        if (selStart > selEnd) {
            int t = selStart;
            selStart = selEnd;
            selEnd = t;
        }
        TypedSpan[] foregroundSpans = contentEditor.getEditableText().getSpans(selStart, selEnd, NotesBoldSpan.class);
        applyFontStyle(boldButton2, foregroundSpans);
    }

    private void initExternalShareData() {
        if (hasExternalShare) {
            setNoteType(stateNew);
            if (!TextUtils.isEmpty(titleText)) {
                titleEditor.setText(titleText);
                setNoteDirty(true);
            }
            if (!TextUtils.isEmpty(contentText)) {
                contentEditor.setText(contentText);
                contentEditor.setSelection(contentEditor.getText().length());
                setNoteDirty(true);
            }
            if (pendingUri != null) {
                // The shared text file is read on a pool thread. The editor update comes back
                // through message 7, and any queued 7 is removed first so only one is handled.
                ThreadPoolUtils.execute(new Runnable() {

                    @Override
                    public void run() {
                        contentText = NotesStaticUtils.readTxt(pendingUri);
                        messageHandler.removeMessages(7);
                        messageHandler.sendEmptyMessage(7);
                    }
                });
            }
            if (attachmentUris2 != null && !attachmentUris2.isEmpty()) {
                // A new note's cursor moves to the end so the images go after the text.
                if (noteData.getNoteInfo().isNew()) {
                    contentEditor.setSelection(contentEditor.getText().length());
                }
                imageUris = new ArrayList<Uri>();
                imageUris.addAll(attachmentUris2);
                NotesStaticUtils.initLayoutSizes(editWidget);
                int position = imageUris.size();

                boolean bn = false;
                // At most 10 shared images are inserted. For example, 13 shared images gives the
                // first 10 plus a snackbar after insertion.
                if (position > 10) {
                    bn = true;
                    LogUtils.debug(TAG, "initExternalShareData share image over 10!");
                    position = 10;
                }
                insertPicturesFromGallery(imageUris, 0, position);
                setNoteDirty(true);
                if (bn) {
                    String toast = context.getString(R.string.note_image_over_count_toast);
                    ActivityTracker.showSnackbar(toast);
                }
            }
            updateFinishState();
        }
    }

    private void refreshPlayTimeInside() {
        if (currentRecordSpan != null && contentEditor != null && recordManager != null) {
            RecordInfo recordInfo = currentRecordSpan.getRecord();
            int state = recordInfo.state;
            // In state 18, play time follows the player. A new positive duration from the player
            // is saved into the note's new_content and font_style_position through noteUri.
            if (state == 18) {
                recordInfo.playTime = recordManager.getCurrentTime();
                if (recordInfo.duration != recordManager.getPlaybackDuration() && recordManager.getPlaybackDuration() > 0) {
                    recordInfo.duration = recordManager.getPlaybackDuration();
                    LogUtils.debug(TAG, "refreshPlayTimeInside,recordDuration:" + recordInfo.duration);
                    if (noteUri != null) {
                        ContentValues values = new ContentValues();
                        prepareContentForSave(contentEditor.getEditableText());
                        LogUtils.debug(TAG, "refreshPlayTimeInside,NEW_CONTENT:");
                        values.put("new_content", contentEditor.getText().toString());
                        values.put("font_style_position", buildFontStylePosition(-1, -1, contentEditor.getEditableText()));
                        NotesStaticUtils.sSaveState = noteData.getNoteInfo().getSaveState();
                        context.getContentResolver().update(noteUri, values, null, null);
                    }
                }
            } else if (state != 20 && (state == 2 || state == 4)) {
                // In states 2 and 4, play time and duration both follow the elapsed record time.
                if (recordMode == 0) {
                    recordInfo.playTime = recordManager.getCurrentTime();
                    recordInfo.duration = recordManager.getCurrentTime();
                } else {
                    recordInfo.playTime = speechHelper.getRecordDuration();
                    recordInfo.duration = speechHelper.getRecordDuration();
                }
            }
            recordInfo.noteColor = noteData.getNoteInfo().getColor();
            currentRecordSpan.setRecord(recordInfo);
            String pageInfo = getRecordPlaceholder();
            if (recordInfo.start + pageInfo.length() <= contentEditor.getText().length()) {
                // If the record file no longer exists, the span is replaced instead of
                // re-attached.
                if (FileUtils.exists(recordInfo.fileName)) {
                    contentEditor.getEditableText().setSpan(currentRecordSpan, recordInfo.start, recordInfo.start + pageInfo.length(), 33);
                } else {
                    replaceRecordSpan(recordInfo);
                }
            }
        }
    }

    private void updateRecordSpan(int position) {
        // The position argument is not used. This opens the folder selector for the current note
        // only.
        FolderSelectorHandler.getInstance().startFolderSelector(editWidget, new long[] {noteData.getNoteInfo().getId()}, (int)noteData.getNoteInfo().getFolderId(), folderMoveListener);
    }

    private void onEnterKeyBullet() {
        int start = contentEditor.getSelectionStart();

        // The cursor must have more than 15 characters before it for this check. A marker ending
        // at the cursor gets a newline first, so the bullet is applied to a fresh line rather than
        // to the marker's line. "__END_OF_PART__" is 15 characters and "__RECORD__" is 10.
        if (start - 15 > 0 && contentEditor.getText().toString().substring(start - 15, start).contains("__END_OF_PART__")) {

            LogUtils.debug(TAG, "---insert [" + "Enter Key"
                    + "], clickStyleButtonBullet---");
            contentEditor.getEditableText().insert(start, "\n");
            start = start + 1;
        } else if (start - 10 > 0 && contentEditor.getText().toString().substring(start - 10, start).contains("__RECORD__")) {
            LogUtils.debug(TAG, "---insert [" + "Enter Key"
                    + "], clickStyleButtonBullet---");
            contentEditor.getEditableText().insert(start, "\n");
            start = start + 1;
        }
        // Margin spans are taken from the selection only, while bullet spans are taken from the
        // whole text.
        LeadingMarginSpan[] marginSpans = contentEditor.getEditableText().getSpans(start, contentEditor.getSelectionEnd(), LeadingMarginSpan.class);
        TypedSpan[] list = contentEditor.getEditableText().getSpans(0, contentEditor.length(), NotesBulletSpan.class);
        applyParagraphStyle(bulletButton, marginSpans, list);
        refreshEditText();
    }

    private void initFontParameters() {
        // On any failure the previous values stay, which are 0 and 0.0f on first use.
        try {
            initialFontType = Settings.System.getInt(context.getContentResolver(), VivoSettings.System.BBK_CUR_FONT_TYPE);
            initialFontScale = ActivityManagerNative.getDefault().getConfiguration().fontScale;
            LogUtils.debug(TAG, "initFontParameters,mInitialFontType:" + initialFontType + ",mInitialFontScale:" + initialFontScale);
        } catch (Exception e) {
            LogUtils.debug(TAG, "initFontParameters,exception:" + e);
        }
    }

    private void startOrdinaryRecord() {
        LogUtils.debug(TAG, "<startOrdinaryRecord>");
        // Recording is refused unless checkDiskSpace(4) passes, and the current span is left
        // untouched.
        if (!checkDiskSpace(4)) {
            LogUtils.debug(TAG, "Disk storage is insufficient, return");
            return;
        }
        // The previous record span is deactivated before a new one is inserted.
        if (currentRecordSpan != null)
            currentRecordSpan.setActive(false);
        setErrorState();
        if (recordButton != null) {
            recordButton.setImgResource(R.drawable.scroll_record);
            recordButton.setEnabled(false);
        }
        if (recordManager != null) {
            recordManager.resetState();
        }
        // recordMode is set before the span is inserted, since timing updates branch on it.
        recordMode = 0;
        insertRecordImageSpan(0);
        if (currentRecordSpan != null) {
            // Recording writes to the file named by the current record span.
            startRecordingInside(currentRecordSpan.getRecord().fileName);
        } else {
            LogUtils.error(TAG, "startOrdinaryRecord mImageSpan is null!");
        }
    }

    private void applyHighlightStyle() {
        int selStart = contentEditor.getSelectionStart();
        int selEnd = contentEditor.getSelectionEnd();
        if (selStart > selEnd) {
            int t = selStart;
            selStart = selEnd;
            selEnd = t;
        }
        TypedSpan[] foregroundSpans = contentEditor.getEditableText().getSpans(selStart, selEnd, NotesHighlightSpan.class);
        // Highlight spans drive bulletButton2's state.
        applyFontStyle(bulletButton2, foregroundSpans);
    }

    private void initStyleButtons() {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.stub_f2fs);
        // A ViewStub can be inflated only once, so a second call to this method fails at
        // findViewById.
        recordLayout = (LinearLayout) viewStub.inflate();
        boldButton = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f7);
        // The description suffix follows the stylebutton_fN id. The type set below follows a
        // different numbering, for example f7 gets type 1 and f1 gets type 5.
        String contentDescription = context.getString(R.string.stylebutton_description) + "7";
        boldButton.setContentDescription(contentDescription);

        fontButton5 = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f1);
        contentDescription = context.getString(R.string.stylebutton_description) + "1";
        fontButton5.setContentDescription(contentDescription);

        fontButton3 = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f8);
        contentDescription = context.getString(R.string.stylebutton_description) + "8";
        fontButton3.setContentDescription(contentDescription);

        fontButton4 = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f9);
        contentDescription = context.getString(R.string.stylebutton_description) + "9";
        fontButton4.setContentDescription(contentDescription);

        alignLeftButton = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f2);
        contentDescription = context.getString(R.string.stylebutton_description) + "2";
        alignLeftButton.setContentDescription(contentDescription);

        alignCenterButton = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f3);
        contentDescription = context.getString(R.string.stylebutton_description) + "3";
        alignCenterButton.setContentDescription(contentDescription);

        fontButton8 = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f4);
        contentDescription = context.getString(R.string.stylebutton_description) + "4";
        fontButton8.setContentDescription(contentDescription);

        fontButton9 = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f5);
        contentDescription = context.getString(R.string.stylebutton_description) + "5";
        fontButton9.setContentDescription(contentDescription);

        skinButton = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f6);
        contentDescription = context.getString(R.string.stylebutton_description) + "6";
        skinButton.setContentDescription(contentDescription);

        fontButton11 = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f10);
        contentDescription = context.getString(R.string.stylebutton_description) + "10";
        fontButton11.setContentDescription(contentDescription);

        fontButton12 = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f11);
        contentDescription = context.getString(R.string.stylebutton_description) + "11";
        fontButton12.setContentDescription(contentDescription);

        fontButton13 = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f12);
        contentDescription = context.getString(R.string.stylebutton_description) + "12";
        fontButton13.setContentDescription(contentDescription);

        colorButton = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f13);
        contentDescription = context.getString(R.string.stylebutton_description) + "13";
        colorButton.setContentDescription(contentDescription);

        fontButton15 = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f14);
        contentDescription = context.getString(R.string.stylebutton_description) + "14";
        fontButton15.setContentDescription(contentDescription);

        boldButton.setType(1);
        fontButton5.setType(5);
        fontButton3.setType(3);
        fontButton4.setType(4);
        alignLeftButton.setType(6);
        alignCenterButton.setType(7);
        fontButton8.setType(8);
        fontButton9.setType(9);
        skinButton.setType(10);
        fontButton11.setType(11);
        fontButton12.setType(12);
        fontButton13.setType(13);
        colorButton.setType(14);
        fontButton15.setType(15);

        // Called after every button has its type.
        updateFontSizeButtons();

        // All fourteen buttons share backgroundClickListener, which tells them apart by type.
        boldButton.setOnClickListener(backgroundClickListener);
        fontButton3.setOnClickListener(backgroundClickListener);
        fontButton4.setOnClickListener(backgroundClickListener);
        fontButton5.setOnClickListener(backgroundClickListener);

        alignLeftButton.setOnClickListener(backgroundClickListener);
        alignCenterButton.setOnClickListener(backgroundClickListener);
        fontButton8.setOnClickListener(backgroundClickListener);
        fontButton9.setOnClickListener(backgroundClickListener);
        skinButton.setOnClickListener(backgroundClickListener);

        fontButton11.setOnClickListener(backgroundClickListener);
        fontButton12.setOnClickListener(backgroundClickListener);
        fontButton13.setOnClickListener(backgroundClickListener);
        colorButton.setOnClickListener(backgroundClickListener);
        fontButton15.setOnClickListener(backgroundClickListener);
    }

    private void playRecord(String recordFile) {
        // Font settings are captured again each time playback starts.
        initFontParameters();
        if (recordLayout != null && recordLayout.getVisibility() == View.VISIBLE) {
            hideBottomPanel(false);
        }
        if (recordButton != null) {
            // The record button stays disabled while playing, and refreshPlayComplete re-enables
            // it.
            recordButton.setImgResource(R.drawable.scroll_playing);
            recordButton.setEnabled(false);
        }
        if (recordManager != null && currentRecordSpan != null)
            recordManager.startPlayback(recordFile, recordManager.getPlaybackPosition(), currentRecordSpan.getRecordName());
    }

    private void applyItalicStyle() {
        int selStart = contentEditor.getSelectionStart();
        int selEnd = contentEditor.getSelectionEnd();
        if (selStart > selEnd) {
            int t = selStart;
            selStart = selEnd;
            selEnd = t;
        }
        TypedSpan[] foregroundSpans = contentEditor.getEditableText().getSpans(selStart, selEnd, NotesItalicSpan.class);
        applyFontStyle(italicButton, foregroundSpans);
    }
}
