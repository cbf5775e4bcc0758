package com.vivo.notes;

import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import checklist.CheckboxEditor;
import notes.checklist.StrikeThroughSpan;
import com.vivo.notes.span.NotesCheckLeadingSpan;
import com.vivo.notes.span.NotesStrikethroughSpan;
import com.vivo.notes.span.NotesUnderlineSpan;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.StyleButton;
import com.vivo.notes.widget.TextViewNumber;
import com.vivo.notes.widget.TitleEditText;
import com.vivo.notes.widget.VoiceAnimatedView;
import app.editor.EditAction;
import editor.NoteData;
import app.editor.NoteInfo;
import editor.SpeechHelper;
import app.span.AlignedImageSpan;
import app.span.OrderedListSpan;
import app.span.TypedSpan;
import java.util.HashMap;
import java.util.Map;
import keyboard.KeyboardInputConnection;
import recorder.AudioRecorder;
import recorder.RecordInfo;
import recorder.RecordManager;
import recorder.RecordSpan;
import app.distribution.StatsReporter;
import app.input.TableSpan;
import app.undo.CommandQueue;
import app.util.FileUtils;
import app.util.LayoutUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.ReportUtils;
import app.util.ResUtils;
import app.util.SharedPrefsUtil;

public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener,
        LinedEditText.LineSelectionListener, RecordManager.RecordListener,
        KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {
    /**
     * Length of the "__END_OF_PART__" marker; handleEnterKey looks back exactly this many
     * characters from the cursor, so it must stay equal to the marker's length.
     */
    private static final int END_OF_LINE_OFFSET_LENGTH = 15; // "__END_OF_PART__",长度为15位
    /**
     * Length of the "__RECORD__" placeholder; it sets the look-back window for record markers in
     * handleEnterKey.
     */
    private static final int RECORD_SPAN_OFFSET_LENGTH = 10; // "__RECORD__",长度为10位

    EditReceiver broadcastReceiver;
    ClearCacheReceiver pictureCacheReceiver;
    private MediaStateReceiver mDocShareReceiver;
    private FinishReceiver cleanupReceiver;

    private EditWidget editWidget;

    public static int charLimitState = 0;
    public static String stateNew = EditAction.ACTION_ADD;
    private boolean isEditing = false;
    private static float downScrollY = 0.0f;
    private static float downX2 = 0.0f;
    private int scrollOffset = 0;
    private Context context;
    private NoteData noteData;
    private SpeechHelper speechHelper;
    private LinedEditText contentEditor;
    private TextViewNumber pageNumberView;
    private TextView recordTimeLabel;
    private SkinButton colorButton;
    private View rootView;

    // 格式工具栏
    private LinearLayout formatLayout;
    private StyleButton boldButton2;
    private StyleButton italicButton;
    private StyleButton underlineButton;
    private StyleButton strikeButton;
    private StyleButton bulletButton;
    private StyleButton numberButton2;
    private StyleButton bulletButton2;
    private ImageButton bottomButton;
    // 录音工具栏
    private LinearLayout recordLayout;
    private SeekBar fontSizeSeekBar;
    private TextView titleView;
    private TextView timeView;
    private TitleEditText titleEditor;
    private LinearLayout toolbarLayout;
    private LinearLayout bodyLayout;
    private ImageView imageView;
    private TextView dateView;
    private String titleText;
    private String contentText;
    private View bottomView;
    private RelativeLayout bottomBar;
    private int lastCursorPosition = 0;
    private int lastPlayedIndex = 0;
    private RecordSpan currentRecordSpan = null;
    private AudioRecorder audioRecorder;
    private RecordManager recordManager;
    private String recordPath = null;
    private boolean isResumedFlag = false;
    private boolean isAlarmSet = false;
    private ImageTextButton recordButton;
    private ViewGroup emojiPanel;

    private String currentState;
    private VoiceAnimatedView voiceAnimView = null;
    private boolean isRecording2 = false;
    private boolean isPlaying = false; // 当前记事是否在播放录音
    private int recordMode = -1;
    private CheckboxEditor checkboxEditor;
    private int characterCount = 0;
    private int lastContentLength = 0;
    private int beforeEditCount = 0;
    private int afterEditCount = 0;
    private boolean hasInitialized = false;
    private String action = EditWidgetFragment.stateEdit;

    private void reportEditData() {
        afterEditCount = contentEditor.getText().length();
        HashMap<String, String> editTimeMap = new HashMap<String, String>();
        // "1" when hasInitialized is set, "2" otherwise. The same "1"/"2" pattern is used for the
        // flags below.
        editTimeMap.put("paste", hasInitialized ? "1" : "2");
        editTimeMap.put("edit_front", String.valueOf(beforeEditCount));
        editTimeMap.put("edit_after", String.valueOf(afterEditCount));
        // "revoke" is "1" when the last operation is 1 or more; "recovery" is "1" only when it is
        // 2 or more.
        editTimeMap.put("revoke", (CommandQueue.getInstance().getLastOperation() >= 1) ? "1" : "2");
        editTimeMap.put("recovery", (CommandQueue.getInstance().getLastOperation() < 2) ? "2" : "1");
        ReportUtils.trackEventWithParamsAlt("006|009|01|040", true, editTimeMap);
        // The weekly report is sent only when an existing note is being saved.
        if (EditAction.ACTION_EDIT.equals(currentState) && noteData.getNoteInfo().isSaving()) {
            try {
                Map<String, String> map = new HashMap<>();
                if (noteData.getNoteInfo().getFolderId() > 0) {
                    // The id is the remind time with the folder id in brackets: remind time 0 and
                    // folder 3 give "0(3)". Folder ids of 0 or less are not reported.
                    map.put("id", noteData.getNoteInfo().getRemindTime() + "(" + noteData.getNoteInfo().getFolderId() + ")");
                    StatsReporter.reportWeekly(NotesApplication.getInstance(), "00005|040", Long.toString(System.currentTimeMillis()), "0", map);
                }
            } catch (Exception e) {
                LogUtils.error("EditWidgetFragment", "update data collection Exception:" + e.getMessage());
            }
        }
    }

    private void handleEnterKey() {
        int cursorSelectionStart = contentEditor.getSelectionStart();
        int newCursorPosition = cursorSelectionStart + 1;
        String text = contentEditor.getText().toString();
        // Start of the look-back window. With the cursor at 20 the window is [5, 20). The window
        // is only checked when the cursor is more than 15 characters in.
        int numberOfLines = cursorSelectionStart - END_OF_LINE_OFFSET_LENGTH;
        // If the marker ends right before the cursor, a newline is put after it so the list style
        // below starts on a fresh line, and the selection start moves one past the insert.
        if (numberOfLines > 0 && text.substring(numberOfLines, cursorSelectionStart).contains("__END_OF_PART__")) {
            contentEditor.getEditableText().insert(cursorSelectionStart, "\n");
            LogUtils.debug("EditWidgetFragment", "---insert [Enter Key], clickStyleButtonNumber---");
            cursorSelectionStart = newCursorPosition;
        } else if (cursorSelectionStart - RECORD_SPAN_OFFSET_LENGTH > 0) {
            // There may be record images, which need to be processed separately.
            String recordText = text.substring(cursorSelectionStart - RECORD_SPAN_OFFSET_LENGTH, cursorSelectionStart);
            if (recordText.contains("__RECORD__")) {
                contentEditor.getEditableText().insert(cursorSelectionStart, "\n");
                LogUtils.debug("EditWidgetFragment", "---insert [Enter Key], clickStyleButtonNumber---");
                cursorSelectionStart = newCursorPosition;
            }
        }
        // Paragraph spans are read from the selection start after any newline was inserted, so
        // they belong to the line the cursor is now on.
        LeadingMarginSpan[] selectedParagraphs =
                contentEditor.getEditableText().getSpans(cursorSelectionStart, contentEditor.getSelectionEnd(),
                        LeadingMarginSpan.class);
        // Ordered list spans are read over the whole text, not just the selection, so numbering
        // can be set relative to the other lists.
        OrderedListSpan[] orderedListSpans = contentEditor.getEditableText().getSpans(0, contentEditor.length(), OrderedListSpan.class);
        applyParagraphStyle(numberButton2, selectedParagraphs, orderedListSpans);
        refreshEditText();
    }

    /**
     * 启动文本内录音
     */
    private void startRecordingInside(String strDestFilePath) {
        LogUtils.debug("EditWidgetFragment", "<startRecordingInside>");
        // Runs before the null check, so font parameters are set up even when recording does not
        // start.
        initFontParameters();
        if (null == recordManager) {
            LogUtils.debug("EditWidgetFragment", "mRecorder is null, return");
            return;
        }
        // 128 * 1000 = 128,000 bits per second.
        audioRecorder.setBitRate(128 * 1000);
        // 50 * 1000 * 1000 = 50,000,000 bytes, in decimal units.
        long maxFileSize = 50 * 1000 * 1000;
        recordManager.startRecording(editWidget, 2, strDestFilePath,
                ".m4a", true, maxFileSize);
    }

    private void initRecordViews() {
        // A ViewStub can be inflated only once and is gone from the tree afterwards, so this may
        // run only once; callers check emojiPanel for null first.
        recordLayout = (LinearLayout) ((ViewStub) rootView.findViewById(R.id.stub_record)).inflate();
        emojiPanel = recordLayout;
        recordTimeLabel = (TextView) rootView.findViewById(R.id.tv_record_total_time);
        pageNumberView = (TextViewNumber) rootView.findViewById(R.id.tv_page_num);
        voiceAnimView = (VoiceAnimatedView) rootView.findViewById(R.id.voice_anim_view);
        bottomView = rootView.findViewById(R.id.rl_record_main);
        emojiPanel.setOnClickListener(this);
        bottomView.setOnClickListener(this);
    }

    /**
     * 重置样式按钮状态
     */
    private void resetStyleButtons() {
        // The style buttons exist only after the format stub has been inflated in
        // initStyleButtons2.
        if (null == formatLayout) {
            return;
        }
        // The case values match the types set in initStyleButtons2. Type 6 has no button, so it
        // falls to default.
        for (int i = 1; i <= 8; i++) {
            switch (i) {
                case 1:
                    boldButton2.reset();
                    break;
                case 2:
                    italicButton.reset();
                    break;
                case 3:
                    underlineButton.reset();
                    break;
                case 4:
                    strikeButton.reset();
                    break;
                case 5:
                    bulletButton2.reset();
                    break;
                case 7:
                    bulletButton.reset();
                    break;
                case 8:
                    numberButton2.reset();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 文本内语音录音
     */
    private void startSpeechRecord() {
        LogUtils.debug("EditWidgetFragment", "<startSpeechRecord>");
        setErrorState();
        String recordFileName;
        recordMode = 1;
        // When storing is on, insertRecordImageSpan must set currentRecordSpan, since the file
        // name is read from it next.
        if (speechHelper.isStoreEnabled()) {
            insertRecordImageSpan(1);
            recordFileName = currentRecordSpan.getRecord().recordName;
        } else {
            recordFileName = FileUtils.getInstance(context).createRecordFileName(editWidget);
        }
        if (currentRecordSpan == null) {
            LogUtils.error("EditWidgetFragment", "startOrdinaryRecord mImageSpan is null!");
        }
        speechHelper.onResult(recordFileName);
        // The cursor position is kept as the starting point for speech text; both counters begin
        // there.
        characterCount = contentEditor.getSelectionStart();
        lastContentLength = characterCount;
        speechHelper.cancel();
        if (emojiPanel == null) {
            initRecordViews();
        }
        voiceAnimView.init(context);
        voiceAnimView.startVoiceAnim();
        // 展示里面布局，隐藏键盘
        showTargetLayout(emojiPanel);
        contentEditor.setShowSoftInputOnFocus(false);
        // Removing any pending 4098 first leaves only one such message queued.
        messageHandler.removeMessages(4098);
        messageHandler.sendEmptyMessage(4098);
        setWidgetState(false);
        // The screen stays on while recording.
        editWidget.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void applyStrikethrough() {
        int selectionStart = contentEditor.getSelectionStart();
        int selectionEnd = contentEditor.getSelectionEnd();
        // The selection can run backwards when the anchor is after the cursor; swapping gives an
        // ordered range to search.
        if (selectionStart > selectionEnd) {
            int temp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = temp;
        }

        // 使用自定义的删除线
        applyFontStyle(strikeButton, contentEditor.getEditableText().getSpans(selectionStart, selectionEnd, NotesStrikethroughSpan.class));

    }

    /**
     * register receivers
     */
    private void registerReceivers() {
        // 语音播放、停止、暂停监听广播
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction("com.android.soundrecorder.broadcast");
        mediaFilter.addAction("com.vivo.notes.Record.stopplayrecord");
        mediaFilter.addAction(Intent.ACTION_AUDIO_BECOMING_NOISY);
        mediaFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        mediaFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        mediaFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        mediaFilter.addAction("com.android.settings.font_size_changed");
        mediaFilter.addAction("com.vivo.notes.record.pauseplayrecord");
        mediaFilter.addAction("com.vivo.notes.record.startplayrecord");
        mediaFilter.addAction("com.vivo.notes.record.pauserecord");
        mediaFilter.addAction("com.vivo.notes.record.startrecord");
        // Each filter goes to its own receiver, so every receiver gets only the actions listed
        // just above it.
        context.registerReceiver(mDocShareReceiver, mediaFilter);
        // 拔卡监听广播
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // ACTION_MEDIA_EJECT is sent with a file: data URI, so the filter must name that scheme or
        // it will not match.
        finishFilter.addDataScheme("file");
        context.registerReceiver(cleanupReceiver, finishFilter);
        // 关闭系统对话框（如按Home键）广播
        IntentFilter dialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(broadcastReceiver, dialogFilter);
        IntentFilter recordReceiver = new IntentFilter();
        recordReceiver.addAction("android.intent.action.FONT_CONFIG_CHANGED");
        recordReceiver.addAction("com.vivo.notes.colse.editnotes");
        recordReceiver.addAction("com.vivo.notes.action.FINISH_SELF");
        recordReceiver.addAction("android.settings.VisitMode.action.TURN_ON");
        recordReceiver.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        context.registerReceiver(finishReceiver, recordReceiver);
        // 清除缓存监听广播
        IntentFilter cacheFilter = new IntentFilter();
        cacheFilter.addAction("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH");
        context.registerReceiver(pictureCacheReceiver, cacheFilter);
        // 时间监听广播
        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_DATE_CHANGED);
        timeFilter.addAction("com.vivo.notes.voice_share_note");
        timeFilter.addAction("com.vivo.notes.voice_create_note");
        timeFilter.addAction("com.vivo.notes.voice_cancel_note");
        timeFilter.addAction("com.vivo.notes.voice_add_alarm");
        timeFilter.addAction("com.vivo.notes.voice_save_note");
        timeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(timeReceiver, timeFilter);
    }

    private void startActivityWithAnim(Intent intent, boolean isAnim) {
        // Request code 3 identifies the result of this launch in onActivityResult.
        startActivityForResult(intent, 3);
        if (isAnim) {
            // The transition must be set right after starting the activity to apply to this
            // launch.
            editWidget.overridePendingTransition(2130772036, 2130772038);
        }
    }

    private void applyUnderline() {
        int selectionStart = contentEditor.getSelectionStart();
        int selectionEnd = contentEditor.getSelectionEnd();
        // Same swap as in applyStrikethrough, so the search range is ordered.
        if (selectionStart > selectionEnd) {
            int temp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = temp;
        }
        // 使用自定义的下划线
        applyFontStyle(underlineButton, contentEditor.getEditableText().getSpans(selectionStart, selectionEnd, NotesUnderlineSpan.class));

    }

    /**
     * 加载Hiboard传来的速记草稿
     */
    private void loadHiboardSketch() {
        // Only new notes opened from Hiboard load the draft.
        if (editWidget.isFromHiboard && (stateNew.equals(action))) {
            String sketchText = (String) SharedPrefsUtil.getFromFile(NotesApplication.getInstance(),
                    "hiboard_preference", "sketch_text", "");
            if (!TextUtils.isEmpty(sketchText)) {
                LogUtils.debug("EditWidgetFragment", "load hiboard sketch old sp");
                // An empty draft is skipped. A draft that is loaded marks the note dirty and puts
                // the cursor at the end of the text.
                contentEditor.setText(sketchText);
                setNoteDirty(true);
                setContentSelection(contentEditor.getText().length());
                // The draft is cleared synchronously after loading, so it is loaded only once.
                SharedPrefsUtil.putSync(NotesApplication.getInstance(), "hiboard_preference",
                        "sketch_text", "");
            }
        }
    }

    /**
     * 刷新录音按钮
     */
    private void refreshRecordButton() {
        if (null != recordButton) {
            // The icon follows isPlaying; the button is enabled again either way.
            recordButton.setImgResource(isPlaying? 2131231637 : 2131231636);
            recordButton.setEnabled(true);
        }
        // Playback is stopped after the button is refreshed.
        if (null != recordManager) {
            recordManager.stopPlayback();
        }
    }

    /**
     * 初始化工具栏控件
     */
    private void initStyleButtons2() {
        // 获取格式工具条控件
        formatLayout = (LinearLayout) ((ViewStub) rootView.findViewById(R.id.stub_format)).inflate();
        boldButton2 = (StyleButton) formatLayout.findViewById(R.id.bold_btn2);
        italicButton = (StyleButton) formatLayout.findViewById(R.id.italic_btn);
        underlineButton = (StyleButton) formatLayout.findViewById(R.id.underline_btn);
        strikeButton = (StyleButton) formatLayout.findViewById(R.id.strike_btn);
        bulletButton = (StyleButton) formatLayout.findViewById(R.id.bullet_btn);
        numberButton2 = (StyleButton) formatLayout.findViewById(R.id.number_btn2);
        // Both buttons share one label and are told apart by the "1" or "2" suffix.
        bulletButton.setContentDescription(context.getResources().getString(2131755600) + "1");
        numberButton2.setContentDescription(context.getResources().getString(2131755600) + "2");
        bulletButton2 = (StyleButton) formatLayout.findViewById(R.id.bullet_btn2);
        bottomButton = (ImageButton) formatLayout.findViewById(R.id.image_button);
        fontSizeSeekBar = (SeekBar) formatLayout.findViewById(R.id.font_size_seekbar);
        // These type numbers must match the cases in resetStyleButtons.
        boldButton2.setType(1);
        italicButton.setType(2);
        underlineButton.setType(3);
        strikeButton.setType(4);
        bulletButton.setType(7);
        numberButton2.setType(8);
        bulletButton2.setType(5);
        // 设置事件
        boldButton2.setOnClickListener(styleClickListener);
        italicButton.setOnClickListener(styleClickListener);
        underlineButton.setOnClickListener(styleClickListener);
        strikeButton.setOnClickListener(styleClickListener);
        bulletButton.setOnClickListener(styleClickListener);
        numberButton2.setOnClickListener(styleClickListener);
        bulletButton2.setOnClickListener(styleClickListener);
        bottomButton.setOnClickListener(styleClickListener);

        if (NotesStaticUtils.sIsApi33Allowed) {
            fontSizeSeekBar.setThumb(getResources().getDrawable(2131231706));
            fontSizeSeekBar.setProgressDrawable(getResources().getDrawable(2131232148));
        } else {
            fontSizeSeekBar.setThumb(getResources().getDrawable(2131231705));
            fontSizeSeekBar.setProgressDrawable(getResources().getDrawable(2131232147));
        }
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the font size and mark the note dirty; setProgress from
                // code does not.
                if (fromUser) {
                    applyFontSize(progress);
                    isResumedFlag = true;
                    setNoteDirty(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * 重置其他录音Span
     */
    private void resetOtherRecordSpans() {
        LogUtils.debug("EditWidgetFragment", "<resetOtherRecordSpans>");
        if (null != contentEditor && currentRecordSpan != null) {
            RecordSpan[] recordSpans = contentEditor.getEditableText().getSpans(0,
                    contentEditor.getText().length(), RecordSpan.class);
            for (RecordSpan span : recordSpans) {
                if (span != null) {
                    // 只重置不是当前录音的span
                    if (!span.getRecordName().equals(currentRecordSpan.getRecordName())) {
                        RecordInfo record = span.getRecord();
                        // State 15 with play time 0 is the reset state; spans already in state 15
                        // are skipped.
                        if (null != record && record.recordState != 15) {
                            record.recordState = 15;
                            record.recordPlayTime = 0;
                            record.fontSize = noteData.getNoteInfo().getFontSize();
                            span.setRecord(record);
                            span.setActive(false);
                            String placeholder = getRecordPlaceholder();
                            int startPos = record.startIndex;
                            if ((startPos + placeholder.length()) <= contentEditor.getText().length()) {
                                // Remove and set again over the placeholder with
                                // SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not
                                // join the span.
                                contentEditor.getEditableText().removeSpan(span);
                                if (LayoutUtils.hasRecording(record.recordName)) {
                                    contentEditor.getEditableText().setSpan(span, startPos, startPos + placeholder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    forwardSpanData(record);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            LogUtils.debug("EditWidgetFragment", "mContent is null or mImageSpan is null, return");
        }
    }

    /**
     * 停止文本内录音
     */
    private void stopRecordingInside() {
        LogUtils.debug("EditWidgetFragment", "<stopRecordingInside>.");
        if (null != recordButton) {
            recordButton.setImgResource(isPlaying? 2131231637 : 2131231636);
            recordButton.setEnabled(true);
        }
        if (null != recordManager) {
            // The play service is stopped before recording is force-stopped; the note is then
            // marked dirty so the recording is saved.
            recordManager.stopPlayService();
            recordManager.forceStopRecording();
        }
        setNoteDirty(true);
    }

    /**
     * 恢复所有录音span状态
     */
    private void restoreAllRecordImageSpans() {
        if (null == contentEditor) {
            return;
        }
        RecordSpan[] spans = contentEditor.getEditableText().getSpans(0, contentEditor.getText().length(), RecordSpan.class);
        for (RecordSpan span : spans) {
            if (span != null) {
                RecordInfo record = span.getRecord();
                if (null != record) {
                    record.fontSize = noteData.getNoteInfo().getFontSize();
                    int recordState = record.recordState;
                    // State 18: both the play position and the playback duration come from the
                    // record manager.
                    if (recordState == 18) {
                        record.recordPlayTime = recordManager.getSampleLength();
                        record.recordDuration = recordManager.getPlaybackDuration();
                    } else if (recordState == 20) {
                        return;
                    } else if (recordState == 2 || recordState == 4) {
                        record.recordPlayTime = recordManager.getSampleLength();
                        if (record.recordPlayTime < 0) {
                            LogUtils.debug("EditWidgetFragment", "<restoreAllRecordImageSpans> recordPlayTime < 0, stop record.");
                            record.recordPlayTime = 0;
                            resetOtherRecordSpans();
                            stopRecordingInside();
                        }
                    }
                    span.setRecord(record);
                    LogUtils.debug("EditWidgetFragment", "restoreAllRecordImageSpans,"
                            + "recordPlayTime:" + record.recordPlayTime + ",recordDuration:" + record.recordDuration + ",index:" + span.getRecordName() + ",recordState:" + record.recordState + ",recordName:" + record.recordName);
                    String placeholder = getRecordPlaceholder();
                    int currentIndex = record.startIndex;
                    // Re-attach only when the placeholder still fits in the text; the start index
                    // may be stale after the text was shortened.
                    if ((currentIndex + placeholder.length()) <= contentEditor.getText().length()) {
                        // The span is removed before the range is searched, so any RecordSpan
                        // still found there is a different span, and this one is then not put
                        // back.
                        contentEditor.getEditableText().removeSpan(span);
                        // A span whose recording file is gone is not re-attached; its data goes to
                        // forwardSpanData instead.
                        if (LayoutUtils.hasRecording(record.recordName)) {
                            RecordSpan[] recordSpans = contentEditor.getEditableText().
                                    getSpans(currentIndex, currentIndex + placeholder.length(), RecordSpan.class);
                            if (recordSpans == null || recordSpans.length > 0) {
                                LogUtils.debug("EditWidgetFragment", "restoreAllRecordImageSpans,already exist the same NotesRecordSpan, no need set again---");
                            } else {
                                contentEditor.getEditableText().setSpan(span, currentIndex, currentIndex + placeholder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } else {
                            forwardSpanData(record);
                        }
                    }
                }
            }
        }
    }

    /**
     * 切换勾选框图片span，删除原来span
     *
     * @param isFoucsChecked    是否插入勾选框
     * @param isCheckboxChecked 是否设置勾选
     * @param cursorPosition    切换组件光标位置
     */
    private void switchCheckboxImageSpan(boolean isFoucsChecked, boolean isCheckboxChecked, int cursorPosition) {
        // Quick repeated taps are ignored, so one tap is not handled twice.
        if (NotesStaticUtils.isFastClick()) {
            LogUtils.debug("EditWidgetFragment", "<switchCheckboxImageSpan> isFastClick");
            return;
        }
        LogUtils.debug("EditWidgetFragment", "---switchCheckboxImageSpan---" + "isInsert="
                + isFoucsChecked + " isChecked=" + isCheckboxChecked + " spanStart=" + cursorPosition);
        Editable editable = contentEditor.getEditableText();
        if (!isFoucsChecked) {
            NotesCheckLeadingSpan[] checkSpans = contentEditor.getEditableText().getSpans(cursorPosition, cursorPosition + 1, NotesCheckLeadingSpan.class);
            // Outside insert mode the position must start a line (offset 0 or after '\n') and
            // carry a NotesCheckLeadingSpan; anything else is not a checkbox and is left alone.
            if ((cursorPosition > 0 && '\n' != editable.charAt(cursorPosition - 1)) || (checkSpans == null || checkSpans.length == 0)) {
                LogUtils.debug("EditWidgetFragment", "---switchCheckboxImageSpan not a checkbox---");
                return;
            }
        }
        AlignedImageSpan[] imageSpans = contentEditor.getEditableText().getSpans(cursorPosition, cursorPosition + 1, AlignedImageSpan.class);
        if (isFoucsChecked) {
            // Any image span already at the position is removed first, so the new checkbox is the
            // only image on that character.
            if (imageSpans.length > 0) {
                editable.removeSpan(imageSpans[0]);
            }
            // 插入未选中状态
            editable.insert(cursorPosition, NoteInfo.BULLET_EMPTY);
            // The image span covers just the one bullet character that was inserted.
            editable.setSpan(new AlignedImageSpan(editWidget, createCheckboxBitmap(false), DynamicDrawableSpan.ALIGN_BASELINE), cursorPosition, cursorPosition + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            if (isCheckboxChecked) {
                try {
                    // 保存历史指令缓存
                    CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
                    // sinkCheckedItem gives the item's index after moving it; -1 means nothing was
                    // moved and no spans are changed.
                    int checkedIndex = checkboxEditor.sinkCheckedItem(editable, cursorPosition);

                    if (checkedIndex == -1) {
                        LogUtils.debug("EditWidgetFragment", "<sinkCheckedItem> invalid op");
                        return;
                    }
                    if (imageSpans.length > 0) {
                        editable.removeSpan(imageSpans[0]);
                    }
                    // 插入已选中状态
                    editable.replace(checkedIndex, checkedIndex + 1, NoteInfo.BULLET_FILLED);
                    editable.setSpan(new AlignedImageSpan(editWidget, createCheckboxBitmap(true), DynamicDrawableSpan.ALIGN_BASELINE), checkedIndex, checkedIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The strikethrough runs from the checkbox to the next newline, or to the end
                    // of the text when no newline follows (indexOf gives -1).
                    int endOfLine = editable.toString().indexOf("\n", checkedIndex);
                    if (endOfLine > checkedIndex) {
                        // SPAN_EXCLUSIVE_INCLUSIVE lets text typed at the end of a checked line
                        // take the strikethrough too.
                        editable.setSpan(new StrikeThroughSpan(), checkedIndex, endOfLine, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        editable.setSpan(new StrikeThroughSpan(), checkedIndex, editable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    // 保存历史指令缓存
                    CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
                } catch (Exception e) {
                    LogUtils.error("EditWidgetFragment", "---sinkCheckedItem FAILED---" + e);
                }
            } else {
                try {
                    // 保存历史指令缓存
                    CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
                    // floatUncheckedItem works like sinkCheckedItem: it gives the new index, or -1
                    // when nothing moved.
                    int uncheckedIndex = checkboxEditor.floatUncheckedItem(editable, cursorPosition);

                    if (uncheckedIndex == -1) {
                        LogUtils.debug("EditWidgetFragment", "<floatUncheckedItem> invalid op");
                        return;
                    }
                    if (imageSpans.length > 0) {
                        editable.removeSpan(imageSpans[0]);
                    }
                    // 插入未选中状态
                    editable.replace(uncheckedIndex, uncheckedIndex + 1, NoteInfo.BULLET_EMPTY);
                    editable.setSpan(new AlignedImageSpan(editWidget, createCheckboxBitmap(false), DynamicDrawableSpan.ALIGN_BASELINE), uncheckedIndex, uncheckedIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 清除删除线Span
                    StrikeThroughSpan[] throughSpans = contentEditor.getEditableText().getSpans(uncheckedIndex, uncheckedIndex + 1, StrikeThroughSpan.class);
                    for (StrikeThroughSpan span : throughSpans) {
                        editable.removeSpan(span);
                    }
                    // 保存历史指令缓存
                    CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
                } catch (Exception e) {
                    LogUtils.error("EditWidgetFragment", "---floatUncheckedItem FAILED---" + e);
                }
            }
        }
    }

    /**
     * init title info views
     */
    private void initTitleInfoViews() {
        LogUtils.debug("EditWidgetFragment", "initTitleInfoViews");
        // Requires bottomBar to be set before this is called.
        titleEditor = (TitleEditText) bottomBar.findViewById(R.id.title_edittext);
        // Font size 9 uses a different title text color.
        if (noteData != null && noteData.getNoteInfo() != null && noteData.getNoteInfo().getFontSize() == 9) {
            titleEditor.setTextColor(context.getResources().getColor(2131100528, null));
        }

        titleView = (TextView) bottomBar.findViewById(R.id.title_info);
        timeView = (TextView) bottomBar.findViewById(R.id.title_info_time);
        this.bodyLayout = (LinearLayout) bottomBar.findViewById(R.id.tab_content);
        this.bodyLayout.setOnClickListener(this);
        this.toolbarLayout = (LinearLayout) bottomBar.findViewById(R.id.tab_bar);
        imageView = (ImageView) bottomBar.findViewById(R.id.title_info_switch);
        imageView.setImageResource(NotesStaticUtils.sIsApi33Allowed ? 2131231622 : 2131231623);
        // 日期颜色
        dateView = (TextView) bottomBar.findViewById(R.id.note_show_date);
        dateView.setTextColor(ResUtils.getMonsterColor(NotesStaticUtils.sIsApi33Allowed ? 2131100637 : 2131100639));
        imageView.setOnClickListener(this);
        dateView.setOnClickListener(this);
    }
}
