package com.vivo.notes;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.LinkMovementMethod;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import checklist.CheckboxEditor;
import com.vivo.notes.span.NotesCheckLeadingSpan;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.TitleEditText;
import app.editor.EditAction;
import app.editor.NoteInfo;
import app.editor.NotesSaveLoadHelper;
import app.span.AlignedImageSpan;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import keyboard.KeyboardInputConnection;
import recorder.RecordManager;
import recorder.RecordSpan;
import app.distribution.StatsReporter;
import app.notes.StyleSpanRenderer;
import app.input.TableSpan;
import app.undo.CommandQueue;
import app.util.ActivityTracker;
import util.ErrorReporter;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import util.PermissionUtils;
import app.util.VoiceUtils;

/**
 * Editor fragment for one note. It builds the list item, switches between view and edit modes, and
 * handles paste, delete, copy and launch quick actions. Text changes made by code are wrapped in
 * CommandQueue flag pairs.
 */
public class EditWidgetFragment extends NotesBaseFragment
        implements View.OnClickListener, LinedEditText.LinedEditListener, RecordManager.RecordListener,
        KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {

    private static final String TAG = "EditWidgetFragment";
    private static final int TIME_STAMP_EDITOR_DISPLAY_SWITCH_DELAY = 120;

    public static int charLimitState = 0;
    public static String stateNew = EditAction.ACTION_ADD;
    public static String stateEdit = EditAction.ACTION_VIEW;
    public static String stateEdit2 = EditAction.ACTION_EDIT;

    public String attachedFileName;
    private ArrayList<Uri> attachmentUris2;
    PictureCacheReceiver pictureCacheReceiver;
    private CheckboxEditor checkboxEditor;
    private StyleSpanRenderer styleSpanRenderer;
    private SkinButton boldButton;
    private SkinButton fontButton3;
    private SkinButton fontButton4;
    private SkinButton fontButton5;
    private RelativeLayout bottomBar;
    private SkinButton alignLeftButton;
    private RelativeLayout editItemRoot;
    private SkinButton alignCenterButton;
    private SkinButton fontButton9;
    private SkinButton fontButton8;
    private SkinButton skinButton;
    private boolean isActivityLaunching;
    private SkinButton fontButton11;
    private SkinButton fontButton12;
    private SkinButton fontButton13;
    private SkinButton colorButton;
    private SkinButton fontButton15;
    EditReceiver broadcastReceiver;
    private EditWidget editWidget;
    private Context context;
    private View contentView;
    private String titleText;
    private String contentText;
    private Uri pendingUri;
    private ArrayList<Uri> attachmentUris;
    private LinearLayout bottomLayout;
    private boolean isLoaded;
    private LinearLayout alignLayout;
    private LinearLayout recordLayout;
    private NotesSaveLoadHelper noteData;
    private RelativeLayout backgroundLayout;
    private Uri noteUri;
    private RelativeLayout editLayout;
    private int launchType;
    private LinedEditText contentEditor;
    private String currentState;
    private TitleEditText titleEditor;
    private CustomScrollView scrollView;
    private int activeIndex = 0;
    private boolean isSelected = false;
    private boolean isEditing = false;
    private int scrollOffset = 0;
    private int lastCursorPosition = 0;
    private boolean isPlaying = false;
    private boolean isBusy = false;
    private boolean isPasting = false;
    private boolean insertedDoubleEnter = false;
    private int bottomBarHeight = 48;
    private boolean isEditable = true;
    private int cursorPosition = -1;
    private boolean isSaving = false;
    private String voiceContent = null;
    private String title = null;
    private long alarmMillis = -1L;
    private String attachmentPath = null;
    private boolean showFinishIcon = true;
    private String recordPath = null;
    private long noteId = -1L;
    private boolean hasExternalShare = false;
    private boolean fromAppWidgetConfig = false;
    private int queryLimit = 0;
    private int recordMode = -1;
    public boolean isEditable2 = false;
    private int appWidgetId = -1;
    private boolean isRecording = false;
    private HashMap<String, RecordSpan> recordMap = new HashMap<String, RecordSpan>();
    private boolean hasInitialized = false;
    private String defaultState = EditWidgetFragment.stateEdit;

    /**
     * defaultState is read only while currentState is null, so calling this after the list item is
     * built does not change its layout.
     */
    public void applyLaunchParams(EditWidget.LaunchParams params) {
        defaultState = params.state;
        activeIndex = params.widgetMode;
        cursorPosition = params.quickAction;
        isSaving = params.saving;
        voiceContent = params.voiceContent;
        title = params.voiceAlarm;
        alarmMillis = params.alarmMillis;
        attachmentPath = params.alarmPackage;
        showFinishIcon = params.showFinishIcon;
        recordPath = params.recordPath;
        noteId = params.noteId;
        fromAppWidgetConfig = params.fromAppWidgetConfig;
        titleText = params.titleText;
        contentText = params.contentText;
        pendingUri = params.pendingUri;
        attachmentUris = params.attachmentUris;
        isEditable = params.editable;
        launchType = params.launchType;
        isEditable2 = params.editable2;
        attachedFileName = params.attachedFileName;
        attachmentUris2 = params.attachmentUris2;
        appWidgetId = params.appWidgetId;
    }

    public void setPendingFocus(boolean isActivityLaunching) {
        // This only ever clears the flag; a false argument leaves it as it was.
        if (isActivityLaunching) {
            this.isActivityLaunching = false;
        }
    }

    public void hideEditLayout() {
        editLayout.setVisibility(View.GONE);
        updateBottomMargin();
    }

    /**
     * Before the views exist, the title counts as empty.
     */
    public boolean isTitleEmpty() {
        if (titleEditor == null || titleEditor.getEditableText() == null) {
            return true;
        } else {
            return NotesStaticUtils.isBlankText(titleEditor.getEditableText().toString());
        }
    }

    /**
     * Returns null until createListItem has bound the editor.
     */
    public String getContentText() {
        if (contentEditor != null) {
            return contentEditor.getText().toString();
        }
        return null;
    }

    public View createListItem(String currentState, int position) {
        View contentView = LayoutInflater.from(editWidget).inflate(R.layout.edit_widget_list_item, null);
        editItemRoot = (RelativeLayout) contentView;
        contentEditor = (LinedEditText) contentView.findViewById(R.id.lined_edit_text);
        bottomBar = (RelativeLayout) LayoutInflater.from(editWidget).inflate(R.layout.notes_list_item_bottom, null);
        // This id is the anchor for the BELOW rules set below, so the same number must appear in
        // all three places.
        bottomBar.setId(74271);
        bottomBar.setOnClickListener(this);
        // The argument's value is not read. The state comes from the field and falls back to
        // defaultState while the field is null.
        currentState = this.currentState;
        if (currentState == null) {
            currentState = defaultState;
        }
        LogUtils.debug(TAG, "<getListItemForCreate> state: " + currentState);
        // In view mode the bar sits in the background layout and the scroll view goes beneath it.
        // Otherwise the bar is the first child of the item and the editor goes beneath it.
        if (EditAction.ACTION_VIEW.equals(currentState)) {
            backgroundLayout.addView(bottomBar, 2);
            RelativeLayout.LayoutParams bottomBarParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            bottomBarParams.addRule(RelativeLayout.BELOW, 2131297238);
            bottomBar.setLayoutParams(bottomBarParams);
            RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            scrollViewParams.addRule(RelativeLayout.BELOW, 74271);
            scrollView.setLayoutParams(scrollViewParams);
        } else {
            editItemRoot.addView(bottomBar, 0);
            RelativeLayout.LayoutParams contentEditorParams = (RelativeLayout.LayoutParams) contentEditor.getLayoutParams();
            contentEditorParams.addRule(RelativeLayout.BELOW, 74271);
            contentEditor.setLayoutParams(contentEditorParams);
        }
        initTitleInfoViews();
        // With no stored state, focusability is left unchanged. The edit branch makes only the
        // content editor focusable, and the title keeps its current setting.
        if (this.currentState != null) {
            if (stateEdit.equals(this.currentState) || isSelected) {
                contentEditor.setFocusable(false);
                contentEditor.setFocusableInTouchMode(false);
                titleEditor.setFocusable(false);
                titleEditor.setFocusableInTouchMode(false);
            } else {
                contentEditor.setFocusable(true);
                contentEditor.setFocusableInTouchMode(true);
            }
        }
        // Only the edit and new states request focus.
        if (stateEdit2.equals(this.currentState) || stateNew.equals(this.currentState)) {
            contentEditor.requestFocus();
        }
        contentEditor.setOnTextViewChangeListener(this);
        titleEditor.setOnTextChangedListener(titleTextWatcher);
        contentEditor.setKeyboardLisetener(this);
        titleEditor.setKeyboardLisetener(this);
        contentEditor.setIndex(position);
        return contentView;
    }

    public void refreshContent(int editIndex, boolean resetCursor) {
        int cursorPosition;
        if (EditAction.ACTION_VIEW.equals(currentState)) {
            hideEditLayout2();
        }
        // A non-zero auto-link mask means the view-mode text from setViewEditTextContent3 is
        // showing. That text is reloaded without link spans before editing. The cursor moves only
        // on this reload path.
        if (contentEditor.getAutoLinkMask() != 0) {
            contentEditor.setAutoLinkMask(0);
            contentEditor.setMovementMethod(ArrowKeyMovementMethod.getInstance());
            SpannableStringBuilder styledText = new SpannableStringBuilder(noteData.getNote().getContent());
            styledText = addFontStyleSpans(styledText);
            // Each text change made by code here is bracketed by flagUndo then flagRedo, the same
            // pairing used when loading and pasting.
            CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
            contentEditor.setText(styledText);
            CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
            updateRecordSpan(-1, null);
            applyTextSpans(styledText.toString());
            CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
            refreshEditText();
            CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
            cursorPosition = editIndex;
            setContentSelection(cursorPosition);
        }
        contentEditor.setFocusable(true);
        contentEditor.setFocusableInTouchMode(true);
        showKeyboardIfNeeded(contentEditor);
        setWidgetState(true);
        fixEditorHeight();
        switchToEditMode(true, resetCursor);
        editWidget.resetPager();
        String text = contentEditor.getText().toString();
        // charLimitState is static, so the over-limit tip shows once across all instances until
        // something resets it to 0.
        if (9999 < NotesStaticUtils.countImageParts(text) && charLimitState == 0) {
            ActivityTracker.showSnackbar(context.getString(R.string.notes_over_limit_image_tip));
            charLimitState = 1;
        }
        hideBottomPanel(true);
        dismissAllDialogs(0);
    }

    public int getWidgetMode() {
        return activeIndex;
    }

    public void setViewEditTextContent3() {
        try {
            CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
            String content = noteData.getNote().getContent();
            if (content == null) {
                LogUtils.error(TAG, "setViewEditTextContent == null");
            } else {
                // 15 is Linkify.ALL. With LinkMovementMethod the links become clickable, and
                // refreshContent relies on this non-zero mask to detect view mode.
                contentEditor.setAutoLinkMask(15);
                contentEditor.setMovementMethod(LinkMovementMethod.getInstance());
                LogUtils.debug(TAG, "setViewEditTextContent() & setCurrentBG()");
                SpannableStringBuilder styledText = addAutoLinkSpans(new SpannableStringBuilder(content), contentEditor);
                updateTextSizes();
                styledText = addFontStyleSpans(styledText);
                contentEditor.setText(styledText);
                setEditTitle(noteData.getNote().getTitle());
                updateRecordSpan(-1, null);
                addLoadingImageSpans();
            }
        } finally {
            CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
        }
    }

    public String getFragmentState() {
        return currentState;
    }

    public void launchSettings(int requestCode) {
        LogUtils.debug(TAG, "---launchSettings---requestCode:" + requestCode);
        ComponentName componentName = new ComponentName(
                "com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.vivo.notes");
        intent.putExtras(bundle);
        // The settings activity is addressed by an explicit component. Where it is absent, the
        // exception is only logged and no result arrives for requestCode.
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ex) {
            LogUtils.debug(TAG, "==launchSettings=ActivityNotFoundException");
        }
    }

    public void showViewLayout() {
        setNoteType(stateEdit);
        changeScrollMarginBottom(bottomBarHeight);
        bottomLayout.setVisibility(View.GONE);
        alignLayout.setVisibility(View.VISIBLE);
        updateEncryptButtons();
        editWidget.unlockPager();
    }

    /**
     * Location 2 and values outside 1 to 15 have no button and are ignored.
     */
    public void deactivateQuickButton(int location) {
        switch (location) {
            case 1:
                boldButton.setActiveState(false);
                break;
            case 3:
                fontButton3.setActiveState(false);
                break;
            case 4:
                fontButton4.setActiveState(false);
                break;
            case 5:
                fontButton5.setActiveState(false);
                break;
            case 6:
                alignLeftButton.setActiveState(false);
                break;
            case 7:
                alignCenterButton.setActiveState(false);
                break;
            case 8:
                fontButton8.setActiveState(false);
                break;
            case 9:
                fontButton9.setActiveState(false);
                break;
            case 10:
                skinButton.setActiveState(false);
                break;
            case 11:
                fontButton11.setActiveState(false);
                break;
            case 12:
                fontButton12.setActiveState(false);
                break;
            case 13:
                fontButton13.setActiveState(false);
                break;
            case 14:
                colorButton.setActiveState(false);
                break;
            case 15:
                fontButton15.setActiveState(false);
                break;
        }
    }

    public String getTitleText() {
        if (titleEditor != null) {
            return titleEditor.getText().toString();
        }
        return null;
    }

    public Uri getMediaUri() {
        Uri uri = noteUri;
        return uri;
    }

    public void startRecording() {
        requestRecord(105);
    }

    public void handleQuickAction(int actionIndex) {
        if (actionIndex > 0) {
            LogUtils.debug(TAG, "---quick launch num=" + actionIndex);
        }

        // While access tips apply, recording (4) and alarm (5) do nothing. This return, like the
        // busy-phone return below, skips the reset of cursorPosition at the end.
        if (NotesUtils.shouldShowAccessTips(context)) {
            if (4 == actionIndex || 5 == actionIndex) {
                return;
            }
        }
        switch (actionIndex) {
            case 1:
                StatsReporter.reportCounted(context, "016|005|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                onCheckButtonClick();
                break;
            case 2:
                StatsReporter.reportCounted(context, "016|003|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                launchCamera();
                break;
            case 3:
                StatsReporter.reportCounted(context, "016|001|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                break;
            case 4: {
                LogUtils.debug(TAG, "EditWidgetFragment,insert a new NotesRecordSpan");
                if (isPhoneBusy()) {
                    String reason = context.getResources().getString(R.string.notes_record_audio_unavailable);
                    ActivityTracker.showSnackbar(reason);
                    LogUtils.debug(TAG, "handleQuick--return reason: " + reason);
                    return;
                }
                getRecordPlaceholder();
                if (PermissionUtils.requestRecordAudioPermission(editWidget)) {
                    StatsReporter.reportCounted(context, "016|004|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                    startOrdinaryRecord();
                }
            }
            break;
            case 5: {
                if (PermissionUtils.isPermissionRequestAllowed(editWidget)) {
                    StatsReporter.reportCounted(context, "016|002|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                    showAlarmSetting(false);
                }
            }
            break;
            case 6: {
                LogUtils.debug(TAG, "---quick create note---mVoiceContent=, mCreateAlarmPackage=" + attachmentPath
                        + ", mVoiceAlarm=" + title + ", mCreateAlarmMillis=" + alarmMillis);
                // Voice content decides the path. Without it, only an alarm taken from the title
                // is applied, and "None" counts as no alarm. The title and alarmMillis are cleared
                // once used, so a later call does not set the alarm again.
                if (voiceContent == null || "".equals(voiceContent)) {
                    if (title != null && !"".equals(title) && !"None".equals(title)) {
                        long repeatTime = NotesStaticUtils.convertTimeStringToMillis(title);
                        if (repeatTime > 0) {
                            showAlarmTime(repeatTime);
                        }
                        title = null;
                    }
                    // Reply codes by branch: 1002 with no content, 1003 when the title gave an
                    // alarm time, 1004 when it gave none, and 1001 with content and no alarm.
                    if (attachmentPath != null && "com.vivo.aivoice".equals(attachmentPath)) {
                        VoiceUtils.respondResult(1002);
                    }
                } else {
                    contentEditor.getEditableText().insert(contentEditor.getText().length(), voiceContent);
                    if (attachmentPath != null && "com.vivo.scanner".equals(attachmentPath)) {
                        setContentSelection(0);
                    }
                    if (title != null && !"".equals(title) && !"None".equals(title)) {
                        long alarmTime = NotesStaticUtils.convertTimeStringToMillis(title);
                        if (alarmTime > 0) {
                            showAlarmTime(alarmTime);
                            if (attachmentPath != null && "com.vivo.aivoice".equals(attachmentPath)) {
                                VoiceUtils.respondResult(1003);
                            }
                        } else if (attachmentPath != null && "com.vivo.aivoice".equals(attachmentPath)) {
                            VoiceUtils.respondResult(1004);
                        }
                        title = null;
                    } else if (alarmMillis > 0) {
                        showAlarmTime(alarmMillis);
                        alarmMillis = -1;
                    } else if (attachmentPath != null && "com.vivo.aivoice".equals(attachmentPath)) {
                        VoiceUtils.respondResult(1001);
                    }
                }
                // Cleared so the reply and the selection handling run only once per launch.
                attachmentPath = null;
                break;
            }
            case 11:
                showAlarmSetting(true);
                break;
        }
        // cursorPosition holds the quick-action number from the launch params. Resetting it makes
        // the action one-shot.
        cursorPosition = -1;
    }

    @Override
    public void onPasteText(int selectionStart, int selectionEnd, String clipboardText) {
        String mClipText = clipboardText;
        int where = selectionStart;
        // Taken before any edit so the pair set below holds the pre-paste text. It is taken even
        // when the clip is null.
        Editable spanableBeforePaste = cloneEditable(contentEditor);
        if (mClipText != null) {
            LogUtils.debug(TAG, "---onEditTextPaste  notes inner paste---selectionStart=" + where);
            hasInitialized = true;
            int leftImgs = 0;
            int leftRecords = 0;
            try {
                CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
                int where3 = selectionStart;
                int where4 = selectionEnd;
                // A backwards drag can give a start after the end. The pair is swapped so every
                // replace and span lookup below gets an ordered range.
                if (where3 > where4) {
                    where4 = selectionStart;
                    where3 = selectionEnd;
                }
                // A note keeps at most 50 images and 50 recordings; pasted ones beyond that are dropped.
                String regerx = "__END_OF_PART__IMG_.*?__END_OF_PART__";
                // Flag 2 is Pattern.CASE_INSENSITIVE. scrollOffset here is a running count of
                // image parts, first those in the note and then those in the clip. It is read
                // again after the paste to choose the snackbar.
                Matcher matcher = Pattern.compile(regerx, 2).matcher(contentEditor.getEditableText().toString());
                scrollOffset = 0;
                while (matcher.find()) {
                    scrollOffset++;
                }
                leftImgs = 50 - scrollOffset;
                matcher = Pattern.compile(regerx, 2).matcher(mClipText);
                while (matcher.find()) {
                    scrollOffset++;
                }
                // When the images already in the note plus those in the clip exceed 50, every
                // image part and every recording placeholder is removed from the clip, not only
                // the surplus. Example: 45 in the note and 8 in the clip give 53, so leftImgs is 5
                // and the clip keeps no images.
                if (scrollOffset > 50) {
                    LogUtils.debug(TAG, "--PastePIC-- clip + already =" + scrollOffset);
                    // The pattern with the trailing newline must run first so a stripped part does
                    // not leave an empty line behind. The next line catches parts that have no
                    // newline after them.
                    mClipText = mClipText.replaceAll("__END_OF_PART__IMG_.*?__END_OF_PART__\n", "");
                    mClipText = mClipText.replaceAll("__END_OF_PART__IMG_.*?__END_OF_PART__", "");
                    mClipText = mClipText.replaceAll(getRecordPlaceholder() + "\n", "");
                    mClipText = mClipText.replaceAll(getRecordPlaceholder(), "");
                }
                String regerx2 = getRecordPlaceholder();
                Matcher matcher2 = Pattern.compile(regerx2, 2).matcher(contentEditor.getEditableText().toString());
                // lastCursorPosition is reused as the recording placeholder count, built the same
                // way as the image count above.
                lastCursorPosition = 0;
                while (matcher2.find()) {
                    lastCursorPosition++;
                }
                leftRecords = 50 - lastCursorPosition;
                matcher2 = Pattern.compile(getRecordPlaceholder(), 2).matcher(mClipText);
                while (matcher2.find()) {
                    lastCursorPosition++;
                }
                if (lastCursorPosition > 50) {
                    // This strips every recording placeholder from the clip. It also stores the
                    // stripped clip in sPendingNoteContent, which the structured-paste checks
                    // below read.
                    mClipText = matcher2.replaceAll("");
                    NotesStaticUtils.sPendingNoteContent = mClipText;
                }

                LeadingMarginSpan[] spans = contentEditor.getEditableText().getSpans(where3, where4, LeadingMarginSpan.class);
                if (spans.length > 0) {
                    LogUtils.debug(TAG, "---paste location include leadingSpans---mClipText=");
                    // Some pastes into a paragraph that carries a leading-margin span go onto a
                    // fresh line. This happens when the clip holds parts, bullets or line breaks,
                    // when a range is selected, or when the copied style marks numbering or
                    // bullets. Otherwise the selection is replaced in place.
                    if (mClipText.contains("__END_OF_PART__") ||
                            mClipText.contains("__RECORD__") ||
                            mClipText.contains(NoteInfo.BULLET_CHECKED) ||
                            mClipText.contains(NoteInfo.BULLET_EMPTY) ||
                            where3 < where4 ||
                            mClipText.contains("\n") ||
                            NotesStaticUtils.sPendingNoteContent != null
                                    && (NotesStaticUtils.sPendingNoteContent.contains("NUMBER")
                                    || NotesStaticUtils.sPendingNoteContent.contains("BULLET"))) {
                        insertedDoubleEnter = true;
                        LogUtils.debug(TAG, "---onEditTextPaste insert double [Enter Key], selectionStart=" + where3);
                        // Two line breaks open an empty paragraph, and the cursor moves between
                        // them. Its leading span is then cleared so the clip does not inherit the
                        // list style. Example: where3 of 10 puts the breaks at 10 and 11 and the
                        // cursor at 11.
                        insertContentAt(where3, "\n\n");
                        where3++;
                        setContentSelection(where3);
                        clearCurrentParagraphSpan(where3, where3);
                        // If the paragraph after the new line still carries a check span, it gets
                        // a fresh unchecked box character. A bitmap span covers that one
                        // character, so the item keeps a visible checkbox.
                        NotesCheckLeadingSpan[] spans22 = contentEditor.getEditableText().getSpans(where3 + 1, where3 + 1, NotesCheckLeadingSpan.class);
                        if (spans22.length > 0) {
                            insertContentAt(where3 + 1, NoteInfo.BULLET_EMPTY);
                            Bitmap mask = createCheckboxBitmap(false);
                            contentEditor.getEditableText().setSpan(new AlignedImageSpan(editWidget, mask, 1), where3 + 1, where3 + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        LogUtils.debug(TAG, "---onEditTextPaste insert mClipText=--where=" + where3);
                        // where3 now points between the two inserted breaks.
                        contentEditor.getEditableText().insert(where3, mClipText);
                    } else {
                        LogUtils.debug(TAG, "---onEditTextPaste replace mClipText=--where=" + where3 + " " + where4);
                        contentEditor.getEditableText().replace(where3, where4, mClipText);
                    }
                } else {
                    try {
                        // Structured clips pasted outside a list paragraph are wrapped in line
                        // breaks so they start and end on their own lines. where3 then moves past
                        // the leading break for the record-span scan below.
                        if (mClipText.contains("__END_OF_PART__") ||
                                mClipText.contains("__RECORD__") ||
                                mClipText.contains(NoteInfo.BULLET_CHECKED) ||
                                mClipText.contains(NoteInfo.BULLET_EMPTY) ||
                                NotesStaticUtils.sPendingNoteContent != null
                                        && (NotesStaticUtils.sPendingNoteContent.contains("NUMBER")
                                        || NotesStaticUtils.sPendingNoteContent.contains("BULLET"))) {
                            if (where3 > where4) {
                                LogUtils.verbose(TAG, "[B180518-140]outOfBounds selectionStart=" + where3
                                        + "  selectionEnd=" + where4);
                            } else {
                                contentEditor.getEditableText().replace(where3, where4, "\n" + mClipText + "\n");
                            }
                            where3++;
                        } else if (where3 >= 0 && where3 <= where4 && where4 <= contentEditor.getText().length()) {
                            contentEditor.getEditableText().replace(where3, where4, mClipText);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error(TAG, "" + e.getMessage());
                        ErrorReporter.report("WidgetEditTextPaste", "IndexOutOfBoundsException");
                    }
                }
                // Record spans are rebuilt from where3 onward, and styles are reapplied from the
                // clip's markers, only after all text edits are done.
                updateRecordSpan(where3, null);
                applyTextSpans(mClipText);
            } catch (Exception e) {
                LogUtils.errorWithThrowable(TAG, "onEditTextPaste: ", e);
            } finally {
                CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
            }
            // The pre-paste copy is set under flagUndo and the pasted copy under flagRedo.
            // setTextKeepState keeps the selection, and the editor ends up showing the pasted
            // text.
            Editable spanableAfterPaste = cloneEditable(contentEditor);
            if (spanableBeforePaste != null && spanableAfterPaste != null) {
                CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
                contentEditor.setTextKeepState(spanableBeforePaste);
                CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
                contentEditor.setTextKeepState(spanableAfterPaste);
            }
            fixEditorHeight();
            LogUtils.debug(TAG, "---onEditTextPaste after paste, mContent=");
            // Past 9999 image parts this returns early, so the 50-item messages are not shown and
            // isPasting is not cleared.
            if (NotesStaticUtils.countImageParts(contentEditor.getEditableText().toString()) > 9999) {
                ActivityTracker.showSnackbar(context.getResources().getString(R.string.notes_over_limit_image_tip));
                return;
            }
            if (scrollOffset > 50) {
                // leftImgs is the room that was left before the paste, for example 5 when the note
                // already had 45 images.
                ActivityTracker.showSnackbar(context.getString(R.string.notes_output_limit, leftImgs));
            }
            if (lastCursorPosition > 50) {
                ActivityTracker.showSnackbar(context.getString(R.string.notes_input_limit, leftRecords));
            }
        }
        isPasting = false;
    }

    public void toggleSkinPanel() {
        // A null recordLayout is treated as hidden, so the panel is shown.
        if (contentView == null) {
            LogUtils.error(TAG, "changeSkinOperation fragment is not initialized, layout is null!");
        } else if (recordLayout == null || recordLayout.getVisibility() != View.VISIBLE) {
            showBottomPanel();
        } else {
            hideBottomPanel(false);
        }
    }

    @Override
    public void onBeforeCopy(int selectionStart, int selectionEnd) {
        // The styled form of the copied range is kept in a static field. onPasteText checks it for
        // numbering and bullet markers.
        NotesStaticUtils.sPendingNoteContent = getSpannedText(selectionStart, selectionEnd, contentEditor.getEditableText());
        LogUtils.debug(TAG, "---onEditTextCut,mCopyContentStyleForNotes=" + NotesStaticUtils.sPendingNoteContent);
    }

    @Override
    public void onDeleteSpan(int selectionStart, int isDeleteChangeCheckbox) {
        LogUtils.debug(TAG, "---onEditTextDelete---selectionStart=" + selectionStart
                + "--isDeleteChangeCheckbox=" + isDeleteChangeCheckbox);
        // Only code 4 acts, clearing the paragraph span over the current selection.
        // updateFinishState runs in every case.
        if (isDeleteChangeCheckbox > 0) {
            switch (isDeleteChangeCheckbox) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4: {
                    int currentStart = contentEditor.getSelectionStart();
                    int currentEnd = contentEditor.getSelectionEnd();
                    clearCurrentParagraphSpan(currentStart, currentEnd);
                    break;
                }
            }
        }
        updateFinishState();
    }

    public void hideSkinPanel() {
        hideBottomPanel(false);
    }

    public void postRefreshEditText() {
        // The delay is 120 ms, posted on messageHandler.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboardIfNeeded(contentEditor);
            }
        }, TIME_STAMP_EDITOR_DISPLAY_SWITCH_DELAY);
    }
}
