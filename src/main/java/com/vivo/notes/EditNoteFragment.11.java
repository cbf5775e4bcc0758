package com.vivo.notes;

import android.app.ActivityManagerNative;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.bitmapcache.ImageSpanLoader;
import app.distribution.StatsReporter;
import app.editor.EditAction;
import app.editor.NotesSaveLoadHelper;
import app.editor.NotesSpeechHelper;
import input.KeyboardInputConnection;
import app.input.TableSpan;
import recorder.AudioRecorder;
import recorder.RecordInfo;
import recorder.RecordManager;
import recorder.RecordSpan;
import app.span.TypedSpan;
import app.undo.CommandQueue;
import app.util.ActivityTracker;
import app.util.FileUtils;
import app.util.LayoutUtils;
import app.util.LogUtils;
import app.util.NetworkUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import util.PermissionUtils;
import app.util.ReportUtils;
import app.util.VoiceUtils;
import com.vivo.notes.appwidget.WidgetNoteDataManager;
import folder.selector.FolderSelectorHandler;
import com.vivo.notes.span.NotesBoldSpan;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.StyleButton;
import com.vivo.notes.widget.TextViewNumber;
import com.vivo.notes.widget.VoiceAnimatedView;
import com.vivo.provider.VivoSettings;
import java.util.List;

/**
 * Editor screen for one note. It handles style buttons, plain audio recording and playback through
 * RecordManager, speech input through NotesSpeechHelper, and the delete and lock flows.
 */
public class EditNoteFragment extends BaseNoteFragment implements View.OnClickListener, LinedEditText.LinedEditListener, RecordManager.RecordListener, KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {
    private String mode;
    private static float defaultTextSize = 0;
    private static float downX = 0;
    public boolean isEncrypted = false;
    private RelativeLayout mRootLayout;
    private View mRootView;
    private LinedEditText contentEditText;
    private NotesSaveLoadHelper noteData;
    private EditNote editNote;
    private TextView titleView;
    private TextView extraTextView;
    private TextView wordCountView;
    private long lastSaveTime;
    private TextViewNumber mNumberView;
    private LinearLayout bottomBar;
    private RecordManager mRecordPlayer;
    private AudioRecorder mAudioEncoder;
    private SkinButton buttonBold;
    private SkinButton buttonStrike;
    private SkinButton buttonItalic;
    private SkinButton buttonUnderline;
    private SkinButton buttonNumber;
    private SkinButton buttonBullet;
    private SkinButton buttonQuote;
    private SkinButton buttonAlignRight;
    private SkinButton buttonIndent;
    private SkinButton buttonOutdent;
    private SkinButton buttonAlignLeft;
    private SkinButton buttonAlignCenter;
    private SkinButton skinButton;
    private SkinButton bottomButton;
    private ViewGroup bottomContainer;
    private View auxiliaryView;
    private ImageTextButton recordButton;
    private LinearLayout bottomLayout;
    private StyleButton boldStyleButton;
    private StyleButton italicStyleButton;
    private StyleButton underlineStyleButton;
    private StyleButton strikeStyleButton;
    private StyleButton centerStyleButton;
    private StyleButton leftStyleButton;
    private StyleButton rightStyleButton;
    private LinearLayout extraBar;
    private AudioManager mAudioManager;
    private int cursorMode;
    private NotesSpeechHelper callback;
    private TelephonyManager telephonyManager;
    private ImageSpanLoader pictureHelper;

    private int cursorPos = 0;
    private int changeCount = 0;
    private int wordCount = 0;
    private long previousSaveTime = 0L;
    private int selectionIndex = 0;
    private boolean isPending = false;
    private RecordSpan activeRecordSpan = null;
    private boolean isAudioCallActive = false;
    private Uri noteUri;
    private Context context;
    private FinishReceiver receiver;
    private int defaultBottomMargin = 48;
    private int initialFontType = 0;
    private float initialFontScale = 0;
    private boolean useAlternateIcon = false;
    private boolean isNoteChanged = false;
    private int lastSelectionStart = 0;
    private int contentLengthSaved = 0;
    private VoiceAnimatedView voiceAnimView = null;
    private int mRecordMode = -1;
    private boolean pendingSpeechStart = false;
    private boolean isExiting = false;

    /**
     * If the paragraph at the cursor carries a list or quote style and starts with
     * a single " " followed by text, that leading space is removed.
     */
    private void clearParagraphExtraSpace() {
        // Applies only in edit or add mode. View mode never changes the text here.
        if ((EditAction.ACTION_EDIT.equals(mode) || EditAction.ACTION_ADD.equals(mode))
                && contentEditText != null) {
            // Only the first span overlapping the selection decides the style. Other overlapping
            // spans are not looked at.
            LeadingMarginSpan[] listParagraphSpans = (contentEditText.getEditableText()).getSpans(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd(), LeadingMarginSpan.class);
            // The paragraph start is one past the last newline before the cursor. With no earlier
            // newline, lastIndexOf returns -1 and start becomes 0. Example: text "ab\n cd" with
            // the cursor at 5 gives lastIndexOf("\n", 4) = 2, so start = 3.
            int start = contentEditText.getText().toString().lastIndexOf("\n", contentEditText.getSelectionStart() - 1) + 1;
            if (listParagraphSpans != null && listParagraphSpans.length > 0) {
                int spanStyle = NotesStaticUtils.getSpanType(listParagraphSpans[0]);
                if (-1 == start) {
                    start = 0;
                }
                // Only span types 7 and 8 are trimmed. Paragraphs with any other leading-margin
                // style keep their leading space.
                if (spanStyle == 7 || spanStyle == 8) {
                    //The paragraph starts with " "
                    if (start + 1 <= contentEditText.getText().length() && " ".equals(contentEditText.getText().toString().substring(start, start + 1))) {
                        //The next character is not a " "
                        if (start + 2 <= contentEditText.getText().length() && !" ".equals(contentEditText.getText().toString().substring(start + 1, start + 2))) {
                            LogUtils.debug("EditNoteFragment", "---clear extra space---" + "clearCurrentParagraphExtraSpace");
                            deleteText(contentEditText.getEditableText(), start, start + 1);
                        }
                    }
                }
            }
        }
    }

    ///===========================================================
    /// 用于切换到正常的模式
    ///===========================================================
    private void switchToNormalMode() {
        // Returning to normal mode restores the default bottom scroll margin of 48.
        setMode(EditAction.ACTION_ADD);
        VoiceUtils.inEditMode = true;
        changeScrollMarginBottom(defaultBottomMargin);
    }

    ///===========================================================
    /// 判断是否有通话状态
    ///===========================================================
    private boolean isPhoneCallActive() {
        boolean callActive = false;
        // Apps targeting API 31 or later need READ_PHONE_STATE for getCallState. On that path the
        // audio mode and the isAudioCallActive flag are used instead. Only OFFHOOK counts as a
        // call, so a ringing phone does not block recording.
        if (NotesStaticUtils.isTargetBelowApi31()) {
            LogUtils.debug("EditNoteFragment", "readPhoneStatus with Telephony, state: " + telephonyManager.getCallState());
            callActive = telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
        } else {
            LogUtils.debug("EditNoteFragment", "readPhoneStatus with AudioCallback, state: " + isAudioCallActive + " mode: " + mAudioManager.getMode());
            // Only MODE_IN_CALL is checked. Any other audio mode counts as a call only when
            // isAudioCallActive is set.
            callActive = isAudioCallActive || mAudioManager.getMode() == AudioManager.MODE_IN_CALL;
        }
        return callActive;
    }

    ///===========================================================
    /// 语音录制点击响应
    ///===========================================================
    private void onSpeechButtonClick() {
        // The checks run in a fixed order: call state, internet permission, then network. Each
        // failure shows its own message and returns before any recorder or speech state changes.
        if (isPhoneCallActive()) {
            LogUtils.debug("EditNoteFragment", "TelephonyManager.getCallState is CALL_STATE_OFFHOOK");
            String tipMessage = context.getResources().getString(2131755161);
            ActivityTracker.showSnackbar(tipMessage);
            LogUtils.debug("EditNoteFragment", "speechBtnOperation--return reason: " + tipMessage);
            return;
        }
        if (!NotesUtils.hasInternetPermission(context)) {
            LogUtils.debug("EditNoteFragment", "onClick speechBtn, internet permission is not allow!!!");
            showTipDialog();
            return;
        }
        int networkType = NetworkUtils.getInstance().getNetworkType();
        // A network type of -1 is treated as no connection.
        if (networkType == -1) {
            LogUtils.debug("EditNoteFragment", "onClick speechBtn, Network is not connected, return!");
            showNetDisconnectDialog();
            return;
        }
        if (callback == null) {
            callback = NotesSpeechHelper.getInstance();
        }
        if (contentEditText != null) {
            LogUtils.debug("EditNoteFragment", "EditNoteFragment,insert a new NotesRecordSpan,editLength:" + contentEditText.length());
            if (callback.isStoreEnabled()) {
                getRecordTag();
            }
        }
        // The record-span limit matters only when speech audio is stored. Without storage
        // refreshVoiceUi inserts no span, so the limit is skipped.
        if (callback.isStoreEnabled() && NotesStaticUtils.checkSpanLimit(editNote, context, contentEditText)) {
            LogUtils.debug("EditNoteFragment", "EditNoteFragment,insert a new NotesRecordSpan, exceed 50 records");
        } else {
            registerPlaybackCallback();
            if (callback.isReady()) {
                refreshVoiceUi();
            } else {
                LogUtils.debug("EditNoteFragment", "onClick speechBtn, the speechSDK need to init!");
                // pendingSpeechStart is set only when the permission check returns true. Otherwise
                // nothing is remembered, and speech starts only on a later tap.
                if (PermissionUtils.checkAndRequestPermissions(editNote, true)) {
                    pendingSpeechStart = true;
                    initSpeechSdk();
                }
            }
        }
    }

    ///===========================================================
    /// 刷新笔记的信息
    ///===========================================================
    private void refreshNoteInfo() {
        titleView.setText(noteData.getNoteInfo().title);

        // getQuantityString picks the plural form from wordCount and also formats it into the
        // text.
        wordCountView.setText(getResources().getQuantityString(2131623936, wordCount, wordCount));
        lastSaveTime = 0;

        // The alarm line is shown or hidden only in view mode.
        if (EditAction.ACTION_VIEW.equals(mode)) {
            if (noteData.hasAlarm()) {
                showAlarmTime(true, noteData.getNoteInfo().getAlarmInfo());
            } else {
                showAlarmTime(false, null);
            }
        }
    }

    ///===========================================================
    /// 保持当前光标/滚动条位置
    ///===========================================================
    private void refreshEditTextKeepState() {
        try {
            // The two flag updates bracket the text reset. If setTextKeepState throws, the second
            // update is skipped and the queue keeps flagUndo.
            CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
            // Re-setting the same Editable keeps the selection and scroll position.
            contentEditText.setTextKeepState(contentEditText.getEditableText());
            CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
        } catch (Exception e) {
            LogUtils.debug("EditNoteFragment", "---refreshEditText FAILED---" + e);
            e.printStackTrace();
        }
    }

    ///===========================================================
    /// 为当前笔记打开文件夹选择
    ///===========================================================
    private void shareRecord(int curPage) {
        long noteId = noteData.getNoteInfo().getId();
        // The folder selector receives a single-element id array, and the folder id is narrowed to
        // int.
        long[] ids = {noteId};
        int noteFolderId = (int) noteData.getNoteInfo().getFolderId();
        FolderSelectorHandler.getInstance().startFolderSelector(editNote, ids, noteFolderId, folderSelectListener);
    }

    private void updateRecordDisplay() {
        refreshLayoutAt(noteData.getNoteInfo().getLayoutType());
    }

    ///===========================================================
    /// 刷新播放完成之后图标和相应的状态
    ///===========================================================
    private void refreshPlayComplete() {
        if (recordButton != null) {
            int playImg = useAlternateIcon ? 2131231637 : 2131231636;
            recordButton.setImgResource(playImg);
            recordButton.setEnabled(true);
        }
        if (activeRecordSpan != null && contentEditText != null && mRecordPlayer != null) {
            RecordInfo record = activeRecordSpan.getRecord();
            if (record == null) {
                return;
            }
            // On completion playTime and duration are both set to the full length, so the span
            // shows the whole recording.
            record.playTime = record.duration = mRecordPlayer.getPlaybackDuration();
            record.state = 20;
            record.sampleDuration = noteData.getNoteInfo().getLayoutType();

            activeRecordSpan.setRecord(record);
            LogUtils.debug("EditNoteFragment", "refreshPlayComplete,recordPlayTime:" + record.playTime + ",recordDuration:" + record.duration + ",index:" + activeRecordSpan.getRecordName() + ",state:" + record.state);

            String tag = getRecordTag();
            // Same bound as in onVoiceRecordStart. A span whose tag would run past the end of the
            // text is left off.
            if (record.position + tag.length() <= contentEditText.getText().length()) {
                contentEditText.getEditableText().setSpan(activeRecordSpan, record.position, record.position + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    ///=============================================
    /// 开始普通的录制，不带有录制语音的记录方式
    ///=============================================
    private void startOrdinaryRecord() {
        LogUtils.debug("EditNoteFragment", "<startOrdinaryRecord>");
        if (isDiskSpaceAvailable(4)) {
            if (activeRecordSpan != null) {
                activeRecordSpan.setPlaying(false);
            }
            // Any running recording is stopped before a new one starts.
            stopRecordingOnError();
            if (recordButton != null) {
                recordButton.setImgResource(2131232099);
                // The record button stays disabled until playback completion or stop re-enables
                // it.
                recordButton.setEnabled(false);
            }
            if (mRecordPlayer != null) {
                mRecordPlayer.resetState();
            }
            mRecordMode = 0;
            // The span is inserted before recording starts because its RecordInfo supplies the
            // file path to record to.
            insertRecordImageSpan(0);
            if (activeRecordSpan != null) {
                RecordInfo record = activeRecordSpan.getRecord();
                startRecordingAt(record.filePath);
            } else {
                LogUtils.error("EditNoteFragment", "startOrdinaryRecord mImageSpan is null!");
            }
        } else {
            LogUtils.debug("EditNoteFragment", "Disk storage is insufficient, return");
        }
    }

    ///===========================================================
    /// 确认删除笔记
    ///===========================================================
    private void confirmDeleteNote() {
        dismissAllDialogs(0);
        stopPlayingBeforeDelete();
        // The delete prompt appears only when isDeleteRecordSpanInRange is false for the whole
        // text. The report event below is sent in every case.
        if (contentEditText != null && !contentEditText.isDeleteRecordSpanInRange(0, contentEditText.getEditableText().toString().length())) {
            if (NotesUtils.canShowRecentDeleteDialog()) {
                MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(editNote);
                alertDialog.setTitle(2131755908)
                        .setMessage(this.context.getString(2131755733))
                        .setPositiveButton(2131755117,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface,
                                                        int which) {
                                        NotesUtils.updateRecentDeleteDialogTime(NotesApplication.getInstance(), "recently_delete_dialog_time");
                                        EditNoteFragment.this.showDeleteDialog();
                                    }
                                }).setCancelable(false);
                showDialogIfAlive(alertDialog.create());
            } else {
                showDeleteDialog();
            }
        }
        ReportUtils.trackEventVarargs("013|018|01|040", true, "module_name", "4");
    }

    ///===========================================================
    /// 刷新录音的播放时间和时长
    ///===========================================================
    private void onVoiceRecordStart() {
        if (activeRecordSpan != null && contentEditText != null && mRecordPlayer != null) {
            RecordInfo info = activeRecordSpan.getRecord();
            // Playback (state 18) takes the live position. Recording (states 2 and 4) sets
            // playTime and duration to the same growing value. State 20 keeps the stored values.
            switch (info.state) {
                case 18: {
                    info.playTime = mRecordPlayer.getPlaybackPosition();
                    // A zero or negative duration from the player never replaces the stored one.
                    // The note row is rewritten only when a positive, different duration arrives.
                    if (info.duration != mRecordPlayer.getPlaybackDuration()) {
                        if (mRecordPlayer.getPlaybackDuration() > 0) {
                            info.duration = mRecordPlayer.getPlaybackDuration();

                            LogUtils.debug("EditNoteFragment", "refreshPlayTimeInside,recordDuration:" + info.duration);
                            if (noteUri != null) {
                                ContentValues values = new ContentValues();
                                // Spans are refreshed before the text and style string are
                                // written, so both columns describe the same content.
                                refreshSpans(contentEditText.getEditableText());

                                LogUtils.debugPrivileged("EditNoteFragment", "refreshPlayTimeInside,NEW_CONTENT:");
                                values.put("new_content", contentEditText.getText().toString());
                                String spanInfo = buildStyleString(-1, -1, contentEditText.getEditableText());
                                values.put("font_style_position", spanInfo);
                                // sLastEventTime is set before the update is issued, not after.
                                NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getEventTime();
                                context.getContentResolver().update(noteUri, values, null, null);
                            }
                        }
                    }
                    break;
                }
                case 20:
                    break;
                case 2:
                case 4:
                    // mRecordMode 0 is an ordinary recording, measured by the player's sample
                    // length. Any other mode takes its length from the speech helper.
                    if (mRecordMode == 0) {
                        info.playTime = mRecordPlayer.getSampleLength();
                        info.duration = mRecordPlayer.getSampleLength();
                    } else {
                        info.playTime = callback.getRecognizerState();
                        info.duration = callback.getRecognizerState();
                    }
                    break;
                default:
                    break;
            }

            info.sampleDuration = noteData.getNoteInfo().getLayoutType();
            activeRecordSpan.setRecord(info);
            String tag = getRecordTag();
            // The span is put back only if its whole tag still fits in the text. Example: position
            // 10 and tag length 3 need a text length of at least 13.
            if (info.position + tag.length() <= contentEditText.getText().length()) {
                // A record whose file holds no recording goes to handleSpanUpdate instead of being
                // re-attached.
                if (!LayoutUtils.hasRecording(info.filePath)) {
                    handleSpanUpdate(info);
                } else {
                    contentEditText.getEditableText().setSpan(activeRecordSpan, info.position, info.position + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    ///===========================================================
    /// 从指定路径播放录音
    ///===========================================================
    private void onVoicePlaybackPath(String path) {
        initFontParameters();
        if (extraBar != null && extraBar.getVisibility() == View.VISIBLE) {
            hideSkinLayoutAnimation(false);
        }
        if (recordButton != null) {
            recordButton.setImgResource(2131232098);
            recordButton.setEnabled(false);
        }
        if (mRecordPlayer != null && activeRecordSpan != null) {
            // Playback resumes from the player's current position, not from the start.
            mRecordPlayer.startPlayback(path, mRecordPlayer.getPlaybackPosition(), activeRecordSpan.getRecordName());
        }
    }

    ///===========================================================
    /// 检查笔记是否绑定了小部件，再进入密码设置
    ///===========================================================
    private void checkWidgetBinding() {
        String[] keys = {"is_secret", "1"};
        ReportUtils.trackEventVarargs("013|001|01|040", false, keys);
        // Without a note URI only the first event is reported.
        if (noteUri == null) {
            return;
        }
        ReportUtils.trackEventVarargs("013|018|01|040", true, "module_name", "2");
        boolean bindingWidget = false;
        stopPlayingBeforeDelete();
        for (Integer widgetNoteId : WidgetNoteDataManager.getInstance(this.context).getWidgetNoteIdMap().values()) {
            // parseId reads the last path segment as a long. The widget id is widened before
            // comparing. Any match sends the user to the confirmation dialog instead of the lock
            // settings.
            if (widgetNoteId.intValue() == ContentUris.parseId(noteUri)) {
                bindingWidget = true;
                break;
            }
        }
        if (bindingWidget) {
            showConfirmDialog();
        } else {
            launchSecretLockSettings(8);
        }
    }

    ///===========================================================
    /// 在指定的path录制
    ///===========================================================
    private void startRecordingAt(String path) {
        LogUtils.debug("EditNoteFragment", "startRecordingInside");
        initFontParameters();
        if (mRecordPlayer == null) {
            LogUtils.debug("EditNoteFragment", "mRecorder is null, return");
            return;
        }
        // 128 * 1000 bits per second, i.e. 128 kbps.
        mAudioEncoder.setBitRate(128 * 1000);
        mRecordPlayer.startRecording(this.editNote, 2, path, ".m4a", true, 50000000L);
    }

    private void showOptionsMenu(View view) {
        StatsReporter.reportCounted(this.context, "006|003|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
        ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "3");
        hideSoftInput();
        dismissAllDialogs(0);
        switchMode(false, true);
        showInsertMenu(view);
    }

    ///===========================================================
    /// 装载Note数据
    ///===========================================================
    private void loadNoteFromIntent(Intent intent) {
        // State and type must be set before initCursor reads them.
        noteData.setState(mode);
        noteData.setType(cursorPos);
        if (intent != null) {
            String keyword = intent.getStringExtra("searchText");
            String selection = editNote.selection;
            // Folder id -110 orders notes by alarm time ascending. Every other folder uses the
            // configured sort order.
            String order = (-110L == editNote.folderId) ? "alarmtime ASC" : NotesUtils.getNoteSortOrder();
            noteData.initCursor(keyword, selection, order, cursorMode);
            noteUri = noteData.getNoteInfo().getUri();
            setCheckedState(noteData.getNoteInfo().getSecretFlag() == 1);
            showEditContent();
            // changeCount starts from zero once the loaded content is shown.
            changeCount = 0;
        } else {
            // Without an intent the cursor is opened with empty keyword, selection and order, and
            // noteUri is not refreshed.
            noteData.initCursor("", "", "", cursorMode);
        }
        List<EditNote.PageItem> pageItems = editNote.getPageItems();
        // cursorPos is bounds-checked, so an empty list or an out-of-range position leaves the
        // page items untouched.
        if (pageItems != null && !pageItems.isEmpty() && cursorPos >= 0 && cursorPos < pageItems.size()) {
            pageItems.get(cursorPos).isRecycle = noteData.getNoteInfo().getRecycleState();
            pageItems.get(cursorPos).showsTitleBar = isEncrypted;
        }
    }

    ///===========================================================
    /// 开始语音识别录音并刷新语音UI
    ///===========================================================
    private void refreshVoiceUi() {
        LogUtils.debug("EditNoteFragment", "<startSpeechRecord>");
        stopRecordingOnError();
        String path = "";
        // Mode 1 makes onVoiceRecordStart take lengths from the speech helper.
        mRecordMode = 1;
        // A record span, and so a stored file path, exists only when storage is enabled. Otherwise
        // a fresh file name is made and no span is inserted.
        if (callback.isStoreEnabled()) {
            insertRecordImageSpan(1);
            if (activeRecordSpan != null) {
                RecordInfo record = activeRecordSpan.getRecord();
                path = record.filePath;
            }
        } else {
            FileUtils fileUtils = FileUtils.getInstance(context);
            path = fileUtils.createRecordFileName(editNote);
        }
        callback.onResult(path);
        // Both saved positions take the cursor position at the moment speech starts.
        contentLengthSaved = lastSelectionStart = contentEditText.getSelectionStart();
        callback.cancel();
        if (bottomContainer == null) {
            inflateRecordView();
        }
        voiceAnimView.init(context);
        voiceAnimView.startVoiceAnim();
        showTargetLayoutAnimation(bottomContainer);
        // The soft keyboard and editor stay disabled, and the screen stays on, while speech input
        // runs.
        contentEditText.setShowSoftInputOnFocus(false);
        // Removing before sending leaves at most one 4098 message queued.
        handler.removeMessages(4098);
        handler.sendEmptyMessage(4098);
        setEditorEnabled(false);
        editNote.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    ///===========================================================
    /// 录制按钮点击的响应
    ///===========================================================
    private void onRecordButtonClick() {
        LogUtils.debug("EditNoteFragment", "EditNoteFragment,insert a new NotesRecordSpan");
        if (isPhoneCallActive()) {
            String tipMessage = context.getResources().getString(2131755161);
            ActivityTracker.showSnackbar(tipMessage);
            LogUtils.debug("EditNoteFragment", "clickListenerRecordButton--return reason: " + tipMessage);
            return;
        }
        // getRecordTag runs even when contentEditText is null.
        getRecordTag();
        if (contentEditText != null) {
            LogUtils.debug("EditNoteFragment", "EditNoteFragment,insert a new NotesRecordSpan,editLength:" + contentEditText.length());
            // When the audio permission request returns false no recording starts, but the editor
            // is still expanded. Only the span-limit case returns before expanding.
            if (PermissionUtils.requestRecordAudioPermission(editNote)) {
                if (NotesStaticUtils.checkSpanLimit(editNote, context, contentEditText)) {
                    LogUtils.debug("EditNoteFragment", "EditNoteFragment,insert a new NotesRecordSpan, exceed 50 records");
                    return;
                } else {
                    StatsReporter.reportCounted(this.context, "006|004|01|040", StatsReporter.MODE_ONCE, null, null, Boolean.FALSE);
                    startOrdinaryRecord();
                }
            }
            expandEditText();
        }
    }

    ///===========================================================
    /// 读取当前的字体类型和字体缩放
    ///===========================================================
    private void initFontParameters() {
        try {
            // getInt without a default throws when the setting is missing. The catch then leaves
            // the font type and scale at their previous values.
            initialFontType = Settings.System.getInt(
                    context.getContentResolver(),
                    VivoSettings.System.BBK_CUR_FONT_TYPE);
            initialFontScale = ActivityManagerNative.getDefault().getConfiguration().fontScale;
            LogUtils.debug("EditNoteFragment", "initFontParameters,mInitialFontType:" + initialFontType + ",mInitialFontScale:" + initialFontScale);
        } catch (Exception e) {
            LogUtils.debug("EditNoteFragment", "initFontParameters,exception:" + e);
        }
    }

    ///===========================================================
    /** 带切换动画打开页面
     * @param intent 需要打开的Activity意图 */
    ///===========================================================
    private void openActivityWithTransition(Intent intent) {
        // Request code 3 identifies this result in onActivityResult.
        startActivityForResult(intent, 3);
        editNote.overridePendingTransition(2130772036, 2130772038);
    }

    private void initSpeechToolbar() {
        // A ViewStub inflates once and then leaves the hierarchy, so this must run only once per
        // root view.
        extraBar = (LinearLayout) ((ViewStub) mRootView.findViewById(R.id.item_stub_split)).inflate();

        buttonBold = ((SkinButton) extraBar.findViewById(R.id.notes_bold_btn));
        // Each description is the same string with a different number appended, so accessibility
        // services can tell the buttons apart.
        buttonBold.setContentDescription(context.getString(2131755609) + 7);
        buttonStrike = ((SkinButton) extraBar.findViewById(R.id.notes_delete_btn));
        buttonStrike.setContentDescription(context.getString(2131755609) + 1);
        buttonItalic = ((SkinButton) extraBar.findViewById(R.id.notes_italics_btn));
        buttonItalic.setContentDescription(context.getString(2131755609) + 8);
        buttonUnderline = ((SkinButton) extraBar.findViewById(R.id.notes_underline_btn));
        buttonUnderline.setContentDescription(context.getString(2131755609) + 9);
        buttonNumber = ((SkinButton) extraBar.findViewById(R.id.notes_number_btn));
        buttonNumber.setContentDescription(context.getString(2131755609) + 2);
        buttonBullet = ((SkinButton) extraBar.findViewById(R.id.notes_bullet_btn));
        buttonBullet.setContentDescription(context.getString(2131755609) + 3);
        buttonQuote = ((SkinButton) extraBar.findViewById(R.id.notes_quote_btn));
        buttonQuote.setContentDescription(context.getString(2131755609) + 4);
        buttonAlignRight = ((SkinButton) extraBar.findViewById(R.id.notes_right_btn));
        buttonAlignRight.setContentDescription(context.getString(2131755609) + 5);
        buttonIndent = ((SkinButton) extraBar.findViewById(R.id.notes_indent_btn));
        buttonIndent.setContentDescription(context.getString(2131755609) + 6);
        buttonOutdent = ((SkinButton) extraBar.findViewById(R.id.notes_outdent_btn));
        buttonOutdent.setContentDescription(context.getString(2131755609) + 10);
        buttonAlignLeft = ((SkinButton) extraBar.findViewById(R.id.notes_left_btn));
        buttonAlignLeft.setContentDescription(context.getString(2131755609) + 11);
        buttonAlignCenter = ((SkinButton) extraBar.findViewById(R.id.notes_center_btn));
        buttonAlignCenter.setContentDescription(context.getString(2131755609) + 12);

        skinButton = ((SkinButton) extraBar.findViewById(R.id.notes_picture_btn));
        skinButton.setContentDescription(context.getString(2131755609) + 13);
        bottomButton = ((SkinButton) extraBar.findViewById(R.id.notes_camera_btn));
        bottomButton.setContentDescription(context.getString(2131755609) + 14);

        buttonBold.setType(1);
        buttonStrike.setType(5);
        buttonItalic.setType(3);
        buttonUnderline.setType(4);
        buttonNumber.setType(6);
        buttonBullet.setType(7);
        buttonQuote.setType(8);
        buttonAlignRight.setType(9);
        buttonIndent.setType(10);
        buttonOutdent.setType(11);
        buttonAlignLeft.setType(12);
        buttonAlignCenter.setType(13);
        skinButton.setType(14);
        bottomButton.setType(15);
        // Runs after every setType so the buttons are refreshed with their final types.
        updateTypeButtons();
        buttonBold.setOnClickListener(clickListener);
        buttonItalic.setOnClickListener(clickListener);
        buttonUnderline.setOnClickListener(clickListener);
        buttonStrike.setOnClickListener(clickListener);
        buttonNumber.setOnClickListener(clickListener);
        buttonBullet.setOnClickListener(clickListener);
        buttonQuote.setOnClickListener(clickListener);
        buttonAlignRight.setOnClickListener(clickListener);
        buttonIndent.setOnClickListener(clickListener);
        buttonOutdent.setOnClickListener(clickListener);
        buttonAlignLeft.setOnClickListener(clickListener);
        buttonAlignCenter.setOnClickListener(clickListener);
        skinButton.setOnClickListener(clickListener);
        bottomButton.setOnClickListener(clickListener);
    }

    ///===========================================================
    /// 更新所有的按钮
    ///===========================================================
    private void updateStyleButtons() {
        // Nothing is refreshed until the bottom layout exists.
        if (bottomLayout == null) {
            return;
        }
        // Value 6 has no case, so seven buttons are refreshed.
        for (int i = 1; i <= 8; ++i) {
            switch (i) {
                case 1: {
                    (boldStyleButton).updateIcon();
                    break;
                }
                case 2: {
                    (italicStyleButton).updateIcon();
                    break;
                }
                case 3: {
                    underlineStyleButton.updateIcon();
                    break;
                }
                case 4: {
                    strikeStyleButton.updateIcon();
                    break;
                }
                case 5: {
                    centerStyleButton.updateIcon();
                    break;
                }
                case 7: {
                    leftStyleButton.updateIcon();
                    break;
                }
                case 8: {
                    rightStyleButton.updateIcon();
                    break;
                }
            }
        }
    }

    ///===========================================================
    /// 停止播放录音
    ///===========================================================
    private void onVoicePlayComplete() {
        if (recordButton != null) {
            int playImg = useAlternateIcon ? 2131231637 : 2131231636;
            recordButton.setImgResource(playImg);
            recordButton.setEnabled(true);
        }
        if (mRecordPlayer != null) {
            // The button is reset before playback stops, and the reset happens even when there is
            // no player.
            mRecordPlayer.stopPlayback();
        }
    }

    ///===========================================================
    /// 更新粗体按钮的状态
    ///===========================================================
    private void updateBoldButtonState() {
        int iStart = contentEditText.getSelectionStart();
        int iEnd = contentEditText.getSelectionEnd();
        // A selection made backwards has start after end. The swap gives getSpans an ordered
        // range.
        if (iStart > iEnd) {
            int iTemp = iStart;
            iStart = iEnd;
            iEnd = iTemp;
        }

        // The bold spans are read through the TypedSpan array type that processFontStyleTouch
        // takes.
        TypedSpan[] typedSpans = contentEditText.getEditableText().getSpans(iStart, iEnd, NotesBoldSpan.class);
        processFontStyleTouch(boldStyleButton, typedSpans);
    }

}
