package com.vivo.notes;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.vivo.notes.span.NotesFontSizeSpan;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.TextViewNumber;
import com.vivo.notes.widget.TitleEditText;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import notes.checklist.StrikeThroughSpan;
import handler.SpanClickHandler;
import keyboard.KeyboardMonitor;
import app.editor.NoteInfo;
import model.NoteMode;
import app.editor.NotesSaveLoadHelper;
import app.bitmapcache.EmptyImageSpan;
import app.bitmapcache.ImageSpanLoader;
import recorder.RecordInfo;
import recorder.RecordPlayer;
import recorder.RecordSpan;
import app.distribution.StatsReporter;
import app.notes.StyleSpanRenderer;
import app.undo.CommandQueue;
import app.util.FileUtils;
import app.util.LanguageUtils;
import app.util.LayoutUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.ReportUtils;
import app.util.ResUtils;
import app.util.VoiceUtils;

/**
 * Note editor fragment. It keeps paragraph, font size, checklist and record spans consistent as
 * the text changes, and reports edit statistics.
 */
public class EditNoteFragment extends BaseNoteFragment implements View.OnClickListener, LinedEditText.LinedEditListener, RecordPlayer.RecordListener, KeyboardMonitor.KeyboardListener, SpanClickHandler.OnSpanClickListener {

    /**
     * Static, so shared by every instance; resetEditorState puts it back to 0.
     */
    public static int charLimitState = 0;

    private String mode;
    private ImageView mImageBack;
    private RelativeLayout mRootLayout;
    private PhoneStatusHelper mPhoneStatusHelper;
    private AudioManager mAudioManager;
    private ImageSpanLoader pictureHelper;
    private EditNote editNote;
    private Context context;
    private TextView mNotesTitle;
    private TextView mModifyTime;
    private TextView mWordsNum;
    private View mTopSpaceView;
    private TextViewNumber mTextViewNumber;
    private LinearLayout mLayoutExitEdit;
    private LinearLayout mBottomViewlayout;
    private NotesSaveLoadHelper mNoteHelper;
    private StyleSpanRenderer spanHelper;
    private String photoPath;
    private LinedEditText mEditText;
    private TitleEditText mTitleEdit;
    private CustomScrollView scrollView;

    private boolean isClickHandle = false;
    private boolean dirty = false;
    private int cursorOffset = 0;

    private long lastSaveTime = 0L;

    private int selectionIndex = 0;
    private boolean hasPendingChange = false;

    private RecordSpan activeRecordSpan = null;
    private boolean isAudioCallbackInit = false;
    private boolean isInCall = false;
    private boolean extraEnterInserted = false;
    private int defaultBottomMargin = 48;
    private boolean skipStrikeUpdate = false;
    private boolean isEditStarted = false;

    private int lastSelectionStart = 0;
    private boolean isRestoring = false;
    /**
     * Keys are the display names handed out by createNewRecordDisplayName.
     */
    private HashMap<String, RecordSpan> mRecordSpanMap = new HashMap<>();
    private int mRecordCurIndex = 0;

    private int beforeCursor = 0, afterCursor = 0;
    private boolean isExiting = false;
    private Dialog exitDialog = null;

    private void initTitleViews() {
        LogUtils.d("EditNoteFragment", "initTitleInfoViews");
        mTitleEdit = (TitleEditText) mRootLayout.findViewById(R.id.notes_title_edit);
        mTitleEdit.setHintTextColor(getResources().getColor(NotesStaticUtils.sIsApi33Allowed ? R.color.common_blue_color : R.color.common_blue_color_10));
        // Font size 9 gets its own title text color. A null helper or note info keeps the default.
        if (mNoteHelper != null && mNoteHelper.getNoteInfo() != null && mNoteHelper.getNoteInfo().getFontSize() == 9) {
            mTitleEdit.setTextColor(context.getResources().getColor(R.color.text_aboutvivo, null));
        }
        mNotesTitle = (TextView) mRootLayout.findViewById(R.id.notes_title);
        mWordsNum = (TextView) mRootLayout.findViewById(R.id.words_num);

        mBottomViewlayout = (LinearLayout) mRootLayout.findViewById(R.id.bottom_layout3);
        mBottomViewlayout.setOnClickListener(this);

        mLayoutExitEdit = (LinearLayout) mRootLayout.findViewById(R.id.layout_exit_edit);
        mImageBack = (ImageView) mRootLayout.findViewById(R.id.picture);
        mImageBack.setImageResource(NotesStaticUtils.sIsApi33Allowed ? R.drawable.note_detail_bg_pic9 : R.drawable.note_detail_bg_pic11);
        mModifyTime = (TextView) mRootLayout.findViewById(R.id.current_time);
        mModifyTime.setTextColor(ResUtils.getMonsterColor(NotesStaticUtils.sIsApi33Allowed ? R.color.monster_alpha_30 : R.color.monster_alpha_40));
        mLayoutExitEdit.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        mModifyTime.setOnClickListener(this);
    }

    /**
     * 根据光标所在位置调整FontSizeSpans
     */
    private void adjustFontSizeSpans() {
        int selectionStart = mEditText.getSelectionStart();

        int selectionParagraphStart = mEditText.getEditableText().toString().lastIndexOf("\n", selectionStart - 1) + 1;
        int selectionParagraphEnd = mEditText.getEditableText().toString().indexOf("\n", selectionStart);

        selectionParagraphEnd = (-1 != selectionParagraphEnd ? selectionParagraphEnd
                : mEditText.getEditableText().length());

        // Spans that only touch a paragraph boundary are returned as well.
        NotesFontSizeSpan[] styleables = mEditText.getEditableText()
                .getSpans(selectionParagraphStart, selectionParagraphEnd, NotesFontSizeSpan.class);
        //check paragraph's spans
        if (styleables.length == 0) {
            return;
        } else if (styleables.length == 1) {
            // 若span开始位置大于paragraph开始位置, remove
            if (mEditText.getEditableText().getSpanStart(styleables[0]) > (selectionParagraphStart)) {
                mEditText.getEditableText().removeSpan(styleables[0]);
            } else if (mEditText.getEditableText().getSpanEnd(styleables[0]) < (selectionParagraphEnd)
                    && mEditText.getEditableText().getSpanStart(styleables[0]) == (selectionParagraphStart)) {
                // if the spanStart same to paragraph start and spanEnd < paragraph end, need update span
                int selectionStartTemp = mEditText.getEditableText().getSpanStart(styleables[0]);
                int indentationLevel = styleables[0].getLevel();
                mEditText.getEditableText().removeSpan(styleables[0]);
                mEditText.getEditableText().setSpan(createStyleSpan(6, indentationLevel), selectionStartTemp, selectionParagraphEnd,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        } else if (styleables.length >= 2) {
            // 若有多个FontSizeSpan, 保留最靠前的字号并清掉段落中的全部FontSizeSpan, 再按该字号重新设置整段
            int finalSize = 1;
            int smallestEnd = selectionParagraphEnd;
            // The earliest-starting span's level wins, and on equal starts the first in array
            // order is kept. finalSize stays 1 when no span starts before the paragraph end. For
            // example, spans 10..11 at level 2 and 11..13 at level 3 in paragraph 10..13 become
            // one span 10..13 at level 2.
            for (NotesFontSizeSpan currentLevel : styleables) {
                //find the span that starts first
                if (smallestEnd > mEditText.getEditableText().getSpanStart(currentLevel)) {
                    smallestEnd = mEditText.getEditableText().getSpanStart(currentLevel);
                    finalSize = currentLevel.getLevel();
                }
                //clear all spans with in this paragraph
                mEditText.getEditableText().removeSpan(currentLevel);
            }
            LogUtils.d("EditNoteFragment", "---have more than one font size, finalSize=" + finalSize + " selectionParagraphStart=" + selectionParagraphStart
                    + " selectionParagraphEnd=" + selectionParagraphEnd);
            mEditText.getEditableText().setSpan(createStyleSpan(6, finalSize), selectionParagraphStart, selectionParagraphEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * 缓存编辑前正文的长度
     */
    private void cacheEditTextLength() {
        String content = mNoteHelper.getNoteInfo().getContent();
        // Null content keeps the previous value, which is 0 before the first cache.
        if (content != null) {
            beforeCursor = content.length();
        }
    }

    private void updateMenuState(int type) {
        spanHelper.setAllStyleSpan(type);
    }

    /**
     * 设置笔记的保存状态
     * @param isSaving 是否正在保存
     */
    private void setNoteLocked(boolean isSaving) {
        // Sets only the saving flag on the note info, which reportEditStatistics checks before the
        // weekly report.
        mNoteHelper.getNoteInfo().setSaving(isSaving);
    }

    private void reportEditStatistics() {
        afterCursor = mEditText.getText().length();
        HashMap<String, String> map = new HashMap<>();
        // "1" means yes and "2" means no. paste follows isExiting, revoke is set when the last
        // operation is at least 1, and recovery when it is at least 2.
        map.put("paste", isExiting ? "1" : "2");
        // beforeCursor is the body length cached by cacheEditTextLength, and afterCursor is the
        // current length.
        map.put("edit_front", String.valueOf(beforeCursor));
        map.put("edit_after", String.valueOf(afterCursor));
        map.put("revoke", CommandQueue.getInstance().getLastOperation() >= 1 ? "1" : "2");
        map.put("recovery", CommandQueue.getInstance().getLastOperation() < 2 ? "2" : "1");
        ReportUtils.trackEventWithParamsAlt("006|009|01|040", true, map);
        // The weekly report is sent only for a note in edit mode that is saving and has a folder
        // id above 0. Any exception is logged and swallowed, so statistics never interrupt the
        // caller.
        if (NoteMode.MODE_EDIT.equals(mode) && mNoteHelper.getNoteInfo().isSaving()) {
            try {
                Map<String, String> params = new HashMap<>();
                if (mNoteHelper.getNoteInfo().getFolderId() > 0L) {
                    params.put("id", mNoteHelper.getNoteInfo().getRemindTime() + "(" + mNoteHelper.getNoteInfo().getFolderId() + ")");
                    StatsReporter.reportWeekly(NotesApplication.getInstance(), "00005|040", Long.toString(System.currentTimeMillis()), "0", params);
                }
            } catch (Exception e) {
                LogUtils.e("EditNoteFragment", "update data collection Exception:" + e.getMessage());
            }
        }
    }

    private void resetEditorState() {
        setMode(NoteMode.MODE_VIEW);
        VoiceUtils.inEditMode = false;
        // Because charLimitState is static, this reset is seen by all instances.
        charLimitState = 0;
        isClickHandle = true;
        // Keeps the soft keyboard hidden in view mode while still resizing for it.
        editNote.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    /**
     * 设置音频播放和来电监听
     */
    private void initAudioCallback() {
        // Set before the helper is created, marking setup as done.
        isAudioCallbackInit = true;
        mPhoneStatusHelper = new PhoneStatusHelper(context);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // isInCall is true only while off-hook; ringing or idle clears it. Going off-hook stops an
        // ongoing voice record.
        mPhoneStatusHelper.startListening(new PhoneStatusHelper.ModeCallback() {

            @Override
            public void onModeChanged(int type) {
                LogUtils.d("EditNoteFragment", "setAudioCallback type: " + type);
                isInCall = (type == TelephonyManager.CALL_STATE_OFFHOOK);
                if (type == TelephonyManager.CALL_STATE_OFFHOOK) {
                    onVoiceRecordStopped();
                }
            }
        });
    }

    /**
     * 插入录音ImageSpan、保存录音record data实体、保存RecordSpan
     * @param recordState 录音状态
     */
    private void insertRecordImageSpan(int recordState) {
        Drawable imageSpanDrawable = context.getResources().getDrawable(R.drawable.record_background);
        int recordWidth = LayoutUtils.getItemWidth(context, mNoteHelper.getNoteInfo().getFontSize());
        final int recordHeight = NotesStaticUtils.dpToPxInt(context, 70);
        LogUtils.d("EditNoteFragment", "insertRecordImageSpan,recordWidth:" + recordWidth + ",recordHeight:" + recordHeight
                + ",mRecordCurIndex:" + mRecordCurIndex);
        imageSpanDrawable.setBounds(0, 0, recordWidth, recordHeight);
        StringBuilder sb = new StringBuilder();
        //如果当前光标位置 > 0，且前一个字符不是换行，则在录音前插入回车键
        //如果当前光标位置 == 0，则在录音前插入回车键
        //否则说明操作有误，不予插入
        int curSelectStart = mEditText.getSelectionStart();
        int spanStart = 0;
        // spanStart is the tag's offset inside the placeholder, and recordStart is its absolute
        // position after the insert. For example, with the cursor at 5 after "hello", "\n" + tag +
        // "\n" goes in at 5, so the span sits at 1 in the placeholder and the record starts at 6.
        int recordStart = curSelectStart;
        if (curSelectStart > 0) {
            String lastWord = mEditText.getText().toString().substring(curSelectStart - 1, curSelectStart);
            if (!lastWord.contains("\n")) {
                LogUtils.d("EditNoteFragment", "insertRecordImageSpan,insert [Enter Key]");
                sb.append("\n");
                spanStart = 1;//offset
                recordStart = curSelectStart + 1;
            }
        } else if (curSelectStart == 0) {
            LogUtils.d("EditNoteFragment", "insertRecordImageSpan at first,insert [Enter Key]");
            sb.append("\n");
            spanStart = 1;//offset
            recordStart = curSelectStart + 1;
        } else {
            LogUtils.e("EditNoteFragment", "curSelectStart < 0,insert failed!");
            return;
        }

        String recordTag = getRecordTag();
        sb.append(recordTag).append("\n");
        RecordInfo recordInfo = new RecordInfo();
        recordInfo.displayName = createNewRecordDisplayName();
        recordInfo.duration = 0;
        recordInfo.progress = 0;
        recordInfo.playState = 0;
        recordInfo.spanStart = recordStart;
        // spanEnd is exclusive: recordStart plus the tag length.
        recordInfo.spanEnd = recordStart + recordTag.length();
        recordInfo.playing = false;
        recordInfo.mode = 2;
        recordInfo.state = recordState;
        recordInfo.fontSize = mNoteHelper.getNoteInfo().getFontSize();
        recordInfo.fileName = FileUtils.getInstance(context).createRecordFileName(editNote);
        int mRecordDefaultWidth = (int) NotesApplication.getInstance().getResources()
                .getDimension(R.dimen.item_emui_margin_bottom);

        RecordSpan imageSpan =
                new RecordSpan(editNote, imageSpanDrawable, DynamicDrawableSpan.ALIGN_BASELINE,
                        recordInfo, mRecordDefaultWidth);
        SpannableString imagePlaceHolder = new SpannableString(sb);
        imagePlaceHolder.setSpan(imageSpan, spanStart, spanStart + recordTag.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The new span becomes the active record before the text is inserted.
        activeRecordSpan = imageSpan;
        imageSpan.setVoiceCallback(voiceCallback);
        imageSpan.setActive(true);
        if (!mRecordSpanMap.containsKey(recordInfo.displayName)) {
            LogUtils.d("EditNoteFragment", "insertRecordImageSpan,spanStart:" + curSelectStart + ",imageSpan" + imageSpan
                    + ",recordIndex:" + recordInfo.displayName + ",recordName:" + recordInfo.fileName);
            mRecordSpanMap.put(recordInfo.displayName, imageSpan);
        }
        mEditText.setSelectItemClickSate(false);

        LogUtils.d("EditNoteFragment", "--insert RECORD TAG, recordSpanStart=" + recordInfo.spanStart + " recordSpanEnd=" + recordInfo.spanEnd);
        mEditText.getEditableText().insert(curSelectStart, imagePlaceHolder);
        // Positions here are absolute in the text after the insert, so this must follow it.
        clearCurrentParagraphSpan(recordInfo.spanStart, recordInfo.spanStart + 1);
    }

    /**
     * 根据字体大小调整ScrollView的bottomMargin
     */
    private void adjustScrollViewMargin() {
        int fontSize = mNoteHelper.getNoteInfo().getFontSize();
        if (fontSize == 1 || fontSize == 8
                || fontSize == 11
                || fontSize == 3
                || fontSize == 4
                || fontSize == 5) {
            // The value is subtracted from the current bottom margin, so each call for these sizes
            // moves it another 48. Two calls give -96 against the start.
            int bottomMargin = -defaultBottomMargin;
            ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
            setScrollMargins(mParams.topMargin, mParams.bottomMargin + bottomMargin);
        }
    }

    /**
     * 更新paragraph span
     */
    private void updateParagraphSpans() {
        // One-shot flag: it skips exactly one update and is cleared here.
        if (extraEnterInserted) {
            extraEnterInserted = false;
            return;
        }
        int selectionStart = mEditText.getSelectionStart();
        String content = mEditText.getEditableText().toString();

        // For selectionStart 0, lastIndexOf from -1 returns -1, so the paragraph starts at 0.
        int selectionParagraphStart = content.lastIndexOf("\n", selectionStart - 1) + 1;

        String bodyText = mEditText.getEditableText().toString();
        int selectionParagraphEnd = bodyText.indexOf("\n", selectionStart);

        // 未找到换行符时说明是最后一行，段落结尾取全文长度
        selectionParagraphEnd = (-1 != selectionParagraphEnd ? selectionParagraphEnd
                : mEditText.getEditableText().length());

        LeadingMarginSpan[] styleables = mEditText.getEditableText()
                .getSpans(selectionParagraphStart, selectionParagraphEnd,
                        LeadingMarginSpan.class);
        // check leading span: if zero, means without any leading span; if one and it covers
        // the whole paragraph, only strike spans may need update, else spans need reset
        if (styleables.length == 0) {
            return;
        } else if (styleables.length <= 1 && mEditText.getEditableText().getSpanStart(styleables[0])
                <= selectionParagraphStart
                && mEditText.getEditableText().getSpanEnd(styleables[0])
                >= selectionParagraphEnd){
            // Style 9 is the checklist style. A checklist paragraph that has lost both bullet
            // marks has its paragraph span cleared and its strike spans trimmed, except while
            // Enter is pressed or skipStrikeUpdate is set.
            if (NotesStaticUtils.getSpanStyle(styleables[0]) == 9) {
                // 待办段落不含勾选符号时修正删除线范围
                if (!LinedEditText.isEnterKeyPressed && !skipStrikeUpdate
                        && selectionParagraphStart <= selectionParagraphEnd
                        && !mEditText.getText().toString().substring(selectionParagraphStart,
                        selectionParagraphEnd).contains(NoteInfo.BULLET_FILLED)
                        && !mEditText.getText().toString().substring(selectionParagraphStart,
                        selectionParagraphEnd).contains(NoteInfo.BULLET_EMPTY)) {
                    LogUtils.d("EditNoteFragment", "---need update checkLeadingSpan---"
                            + "selectionParagraphStart=" + selectionParagraphStart
                            + " selectionParagraphEnd=" + selectionParagraphEnd
                            + " spanEnd=" + mEditText.getEditableText().getSpanEnd(styleables[0])
                            + " nextEnter=" + mEditText.getEditableText().toString().indexOf("\n", selectionStart));

                    clearCurrentParagraphSpan(mEditText.getSelectionStart(), mEditText.getSelectionEnd());

                    StrikeThroughSpan[] strikeSpans = mEditText.getEditableText()
                            .getSpans(selectionParagraphStart, selectionParagraphEnd, StrikeThroughSpan.class);
                    if (strikeSpans != null && strikeSpans.length > 0) {
                        // 删除线结束于本段开头时，将其截止到上一段末尾
                        for (StrikeThroughSpan strikeSpan : strikeSpans) {
                            int strikeSpanStart = mEditText.getEditableText().getSpanStart(strikeSpan);
                            int greySpanEnd = mEditText.getEditableText().getSpanEnd(strikeSpan);

                            mEditText.getEditableText().removeSpan(strikeSpan);

                            // A strike span ending exactly at this paragraph's start is cut back
                            // by one so it stops before the previous line's newline. For example,
                            // 5..11 with the paragraph at 11 becomes 5..10. A span that would then
                            // end before its start is dropped, and strike spans not ending there
                            // are removed and not restored.
                            if (greySpanEnd == selectionParagraphStart) {
                                greySpanEnd--;
                                if (greySpanEnd < strikeSpanStart) {
                                    continue;
                                }
                                LogUtils.d("EditNoteFragment", "---updateParagraphSpanAfterTextChanged reset strikeSpan, strikeSpanStart="
                                        + strikeSpanStart + " greySpanEnd=" + greySpanEnd);
                                mEditText.getEditableText().setSpan(new StrikeThroughSpan(),
                                        strikeSpanStart, greySpanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                }
            }
        } else {
            LogUtils.d("EditNoteFragment", "---need update span   "
                    + "styleables.length:" + styleables.length
                    + " paragraphStart:" + selectionParagraphStart
                    + " paragraphEnd:" + selectionParagraphEnd
                    + " SpanStart:" + mEditText.getEditableText().getSpanStart(styleables[0])
                    + " SpanEnd:" + mEditText.getEditableText().getSpanEnd(styleables[0]));

            // 光标处的段落样式若被回车分割，移除后从下一个\n之后重新设置
            int selectionParagraphStartTemp = selectionStart + 1;
            LeadingMarginSpan[] allStyles;

            // The probe covers the one character after the cursor, so it is skipped when the
            // cursor sits at the very end of the text.
            if (selectionParagraphStartTemp <= mEditText.length()) {
                allStyles = mEditText.getEditableText().getSpans(selectionStart,
                        selectionParagraphStartTemp, LeadingMarginSpan.class);
            } else {
                allStyles = null;
            }

            if (allStyles != null && allStyles.length > 0) {
                for (LeadingMarginSpan style : allStyles) {
                    int savedStyle = NotesStaticUtils.getSpanStyle(style);
                    int rightBound = mEditText.getEditableText().getSpanStart(style);
                    int leftBound = mEditText.getEditableText().getSpanEnd(style);
                    mEditText.getEditableText().removeSpan(style);
                    // Span start is held in rightBound and span end in leftBound. If the span's
                    // text holds a newline, Enter has split it. The part after the first newline
                    // following the cursor gets the saved style again with level -1, and the loop
                    // below rebuilds the part before it.
                    int enterNum = mEditText.getEditableText().toString().substring(rightBound,
                            leftBound).contains("\n") ? 1 : 0;
                    if (enterNum > 0) {
                        int tempPos = mEditText.getEditableText().toString().indexOf("\n", selectionStart) + 1;
                        LogUtils.d("EditNoteFragment", "---reset spans after enter  spanStart:" + tempPos + " spanEnd:" + leftBound);
                        if (tempPos < leftBound) {
                            mEditText.getEditableText().setSpan(createStyleSpan(savedStyle, -1), tempPos, leftBound, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }

            // 扩展光标所在段落开头的span区域至段落结尾
            selectionParagraphStart = mEditText.getText().toString().lastIndexOf("\n", selectionStart
                    - 1) + 1;
            if (selectionParagraphStart == -1) {
                selectionParagraphStart = 0;
            }
            // Runs only when the cursor is past position 0. The span found at the first character
            // of the cursor's paragraph is stretched from its own start to the first newline at or
            // after the cursor, or to the text end.
            if (selectionStart - 1 >= 0) {
                allStyles = mEditText.getEditableText().getSpans(selectionParagraphStart,
                        selectionParagraphStart + 1, LeadingMarginSpan.class);
            } else {
                allStyles = null;
            }
            if (allStyles != null && allStyles.length > 0) {
                for (LeadingMarginSpan style : allStyles) {
                    int savedStyle = NotesStaticUtils.getSpanStyle(style);
                    int rightBound = mEditText.getEditableText().getSpanStart(style);
                    mEditText.getEditableText().getSpanEnd(style);
                    mEditText.getEditableText().removeSpan(style);
                    // 获取到第一个\n，无\n时取全文长度
                    int paragraphEnd = mEditText.getEditableText().toString().indexOf("\n",
                            selectionStart);
                    paragraphEnd = (paragraphEnd == -1 ? mEditText.length() : paragraphEnd);
                    LogUtils.d("EditNoteFragment", "---reset left spans    spanStart:" + rightBound + " spanEnd:"
                            + paragraphEnd);
                    if (rightBound < paragraphEnd) {
                        mEditText.getEditableText().setSpan(createStyleSpan(savedStyle, -1), rightBound,
                                paragraphEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    // 如果存在删除线样式，需要同时扩展删除线样式
                    if (savedStyle == 9) {
                        // selectionParagraphEnd still holds the value computed before these edits.
                        // Every strike span in range is removed, and a single one is set from the
                        // start of the last one in array order up to paragraphEnd.
                        StrikeThroughSpan[] strikeSpans = mEditText.getEditableText()
                                .getSpans(selectionParagraphStart, selectionParagraphEnd, StrikeThroughSpan.class);
                        if (strikeSpans != null && strikeSpans.length > 0) {
                            // 以最后一个删除线的开始位置重新设置到段落结尾
                            for (StrikeThroughSpan strikeSpan : strikeSpans) {
                                rightBound = mEditText.getEditableText().getSpanStart(strikeSpan);
                                mEditText.getEditableText().removeSpan(strikeSpan);
                            }
                            StrikeThroughSpan strikeNewSpan = new StrikeThroughSpan();
                            mEditText.getEditableText().setSpan(strikeNewSpan, rightBound, paragraphEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }
        }

        LeadingMarginSpan[] value = mEditText.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd,
                LeadingMarginSpan.class);
        // Style 8 is the numbered style. Only a numbered paragraph is merged with a numbered row
        // right after it.
        if (value != null && value.length > 0 && NotesStaticUtils.getSpanStyle(value[0]) == 8) {
            // 当前段落为编号样式时，检查下一行是否也为编号样式
            if (!LinedEditText.isEnterKeyPressed && (selectionParagraphEnd + 1) < mEditText.length()) {
                LeadingMarginSpan[] nextRowSpan = mEditText.getEditableText().getSpans(
                        (selectionParagraphEnd + 1), (selectionParagraphEnd + 1),
                        LeadingMarginSpan.class);
                if (nextRowSpan != null && nextRowSpan.length > 0
                        && NotesStaticUtils.getSpanStyle(nextRowSpan[0]) == 8) {
                    // 若下一行也为编号样式，将两个span合并
                    int spanStart = mEditText.getEditableText().getSpanStart(value[0]);
                    int nextSpanEnd = mEditText.getEditableText().getSpanEnd(nextRowSpan[0]);
                    LogUtils.d("EditNoteFragment", "---merge same number spans---spanStart:" + spanStart + " nextSpanEnd:"
                            + nextSpanEnd);
                    mEditText.getEditableText().removeSpan(value[0]);
                    mEditText.getEditableText().removeSpan(nextRowSpan[0]);
                    // The merged span runs from this row's span start to the next row's span end,
                    // so both rows share one numbering span.
                    mEditText.getEditableText().setSpan(createStyleSpan(8, -1), spanStart, nextSpanEnd,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    /**
     * 插入涂鸦图片
     * @param intent 携带涂鸦图片路径的Intent
     */
    private void insertTuyaFromIntent(Intent intent) {
        final String draw = intent.getStringExtra("tuya");
        // A missing or empty extra does nothing.
        if (!TextUtils.isEmpty(draw)) {
            File file = new File(draw);
            String imageFileName = ImageSpanLoader.getFileName(draw);
            String tuyaPath = draw;
            String[] spstr = null;
            if (imageFileName != null) {
                spstr = pictureHelper.getCachedPicturePaths(imageFileName);
            }
            String cachedPath = spstr != null ? spstr[0] : null;
            String savedPath = spstr != null ? spstr[1] : null;
            // When both cached paths are non-blank, the second entry replaces the intent path for
            // building the span. The inserted text still uses the intent file's name.
            if (cachedPath != null && !TextUtils.isEmpty(cachedPath.trim())
                    && savedPath != null && !TextUtils.isEmpty(savedPath.trim())) {
                tuyaPath = savedPath;
            }
            LogUtils.d("EditNoteFragment", "insertTuya: getBitmapFromMemCache path=" + tuyaPath + "  mPhotoPath="
                    + photoPath);
            EmptyImageSpan imageSpan = pictureHelper.getImageSpan(tuyaPath, 2, 8);

            // Read after getImageSpan, so the log above prints the earlier value.
            photoPath = pictureHelper.getPhotoPath();
            Editable data = mEditText.getEditableText();

            int curPos = mEditText.getSelectionStart();
            int startPos = 0;
            int endPos = 0;
            String editStr = "";
            // At position 0 this check fails, so a leading newline is added even at the start of
            // the text.
            if (curPos - 1 >= 0
                    && "\n".equals(mEditText.getText().toString().substring(curPos - 1, curPos))) {
                // cursor is at the start of a line
                editStr =
                        "__END_OF_PART__"
                                + file.getName().toString()
                                + "__END_OF_PART__"
                                + "\n";
                startPos = 0;
                // The span leaves out the trailing newline. For example, "a.png" gives 15 + 5 + 15
                // + 1 = 36 characters, and the span covers 0..35.
                endPos = editStr.length() - (2 - 1);
            } else {
                // cursor is not at the start of a line
                editStr =
                        "\n" + "__END_OF_PART__" + file.getName().toString()
                                + "__END_OF_PART__" + "\n";
                startPos = 1;
                // With the leading newline the same name gives 37 characters and a span of 1..36,
                // and curPos moves past that newline.
                endPos = editStr.length() - (2 - 1);
                curPos += 1;
            }

            if (imageSpan != null) {
                SpannableString ss = new SpannableString(editStr);
                ss.setSpan(imageSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // With no selection the image is appended at the end of the text.
                if (mEditText.getSelectionStart() >= 0) {
                    LogUtils.d("EditNoteFragment", "---insert [Enter Key] 5=" + editStr + "---SelectionStart="
                            + mEditText.getSelectionStart());
                    data.insert(mEditText.getSelectionStart(), ss);
                } else {
                    LogUtils.d("EditNoteFragment", "---insert [Enter Key] 6=" + editStr + "---");
                    data.insert(mEditText.getText().length(), ss);
                }
            } else {
                // The "broken image" picture
                if (LanguageUtils.isSimplifiedChinese()) {
                    Bitmap bm =
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.insertimg_default_failed);
                    addPictureSpans(ImageSpanLoader.getFileName(tuyaPath), bm);
                } else {
                    Bitmap bm =
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.insertimg_default_failed_cn);
                    addPictureSpans(ImageSpanLoader.getFileName(tuyaPath), bm);
                }
            }
            // curPos is the cursor before the insert, plus one when a newline was put in front.
            clearCurrentParagraphSpan(curPos, curPos);
            refreshEditorState();
        }
    }

    private void updateTopSpaceHeight() {
        int curHeight = 0;
        // The status bar height is added only when the bar is visible.
        if (NotesStaticUtils.isStatusBarHidden(editNote)) {
            curHeight = getResources().getDimensionPixelOffset(R.dimen.font_padding_left);
        } else {
            curHeight = NotesStaticUtils.getStatusBarHeight(editNote)
                    + getResources().getDimensionPixelOffset(R.dimen.font_padding_left);
        }
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mTopSpaceView.getLayoutParams();
        mParams.height = curHeight;
        mTopSpaceView.setLayoutParams(mParams);
    }

    /**
     * Returns the smallest positive number not already a key, as a string. For example, keys "1",
     * "2" and "4" give "3". The loop ends because the map is finite.
     */
    private String createNewRecordDisplayName() {
        int index = 1;
        do {
            String newRecordName = String.valueOf(index);
            if (mRecordSpanMap.containsKey(newRecordName)) {
                index++;
            } else {
                LogUtils.d("EditNoteFragment", "createNewRecordDisplayName,newRecordName:" + newRecordName);
                return String.valueOf(newRecordName);
            }
        } while (true);
    }
}
