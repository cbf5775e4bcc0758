package com.vivo.notes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import notes.checklist.StrikeThroughSpan;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import app.editor.EditAction;
import app.editor.NoteInfo;
import app.editor.NotesSaveLoadHelper;
import app.bitmapcache.EmptyImageSpan;
import app.bitmapcache.ImageSpanLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import keyboard.KeyboardInputConnection;
import recording.RecordInfo;
import app.recorder.RecordPlaybackManager;
import recording.RecordSpan;
import table.TableUtils;
import app.span.AlignedImageSpan;
import app.input.TableSpan;
import app.util.LanguageUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class EditWidgetFragment extends BaseNoteFragment implements View.OnClickListener, LinedEditText.LinedEditListener,
        RecordPlaybackManager.RecordListener, KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {
    public static int charLimitState;
    private LinedEditText contentEditor;
    private RecordPlaybackManager recordManager;
    private CustomScrollView scrollView;
    private boolean horizontalMove = false;
    private ImageTextButton recordButton;
    private int recordMode = -1;
    private boolean isBusy = false;
    private Context context;
    private View rootView;
    private View contentView;
    private ImageSpanLoader attachmentCache;
    EditReceiver broadcastReceiver;
    private EditWidget editWidget;
    private String pendingContent;
    private boolean isSaving;
    private String photoPath;
    private int scrollOffsetY = 0;
    private int scrollOffsetX = 0;
    private RecordSpan currentRecordSpan = null;
    private boolean bulletPointInsertedFlag = false;
    private boolean isRestoringText = false;
    private boolean isFirstLoad = true;
    private boolean isPlaying = false;
    private boolean hasPendingSave = false;
    private boolean isTextChanging = false;


    private HashMap<String, RecordSpan> recordMap = new HashMap<String, RecordSpan>();


    private NotesSaveLoadHelper noteData;

    private Dialog confirmDialog = null;
    private Dialog confirmDialog2;
    private float downX = 0.0F;
    private float downY = 0.0F;

    /**
     * Repairs the paragraph-level LeadingMarginSpans around the caret after a text change. When
     * bulletPointInsertedFlag is set, the flag is cleared and this one pass is skipped, so a
     * bullet just inserted is not rebuilt again.
     */
    private void checkLeadingSpan() {
        if (bulletPointInsertedFlag) {
            bulletPointInsertedFlag = false;

            return;
        }
        int selectionStart = contentEditor.getSelectionStart();
        String originText = contentEditor.getEditableText().toString();
        //查找selectionStart前一个\n的位置
        int previousEnterPosition = originText.lastIndexOf("\n", selectionStart - 1);
        //用来作为新的LeadingMarginSpan 的 start位置
        int selectionParagraphStart = previousEnterPosition + 1;
        //查找selectionStart后一个\n的位置
        int nextEnterPosition = contentEditor.getEditableText().toString().indexOf("\n", selectionStart);
        if (-1 == nextEnterPosition) {
            nextEnterPosition = contentEditor.getEditableText().length();
        }
        //用来作为新的LeadingMarginSpan 的 end位置
        int selectionParagraphEnd = nextEnterPosition;
        LeadingMarginSpan[] styleables = contentEditor.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd, LeadingMarginSpan.class);
        if (styleables.length == 0) {
            return;
        }
        // A rebuild is needed when the caret paragraph holds more than one leading span, or when
        // its single span does not cover the whole paragraph. For example, text "ab\ncd" with the
        // caret at 4 gives a paragraph 3..5, so a span 3..4 triggers it.
        if (styleables.length > 1 || contentEditor.getEditableText().getSpanStart(styleables[0]) > selectionParagraphStart || contentEditor.getEditableText().getSpanEnd(styleables[0]) < selectionParagraphEnd) {
            LogUtils.debug("EditWidgetFragment", "---need update span   styleables.length:" + styleables.length + " paragraphStart:"
                    + selectionParagraphStart + " paragraphEnd:" + selectionParagraphEnd + " SpanStart:" + contentEditor.getEditableText().getSpanStart(styleables[0])
                    + " SpanEnd:" + contentEditor.getEditableText().getSpanEnd(styleables[0]));
            // Reads only the span covering the character under the caret. The bound check keeps
            // selectionStart + 1 within the text; at the very end nothing is read.
            if (selectionStart + 1 <= contentEditor.length()) {
                styleables = contentEditor.getEditableText().getSpans(selectionStart, selectionStart + 1, LeadingMarginSpan.class);
            } else {
                styleables = null;
            }
            if (styleables != null && styleables.length > 0) {
                for (LeadingMarginSpan styleable : styleables) {
                    int spanType = NotesStaticUtils.getSpanType(styleable);
                    int spanStart = contentEditor.getEditableText().getSpanStart(styleable);
                    int spanEnd = contentEditor.getEditableText().getSpanEnd(styleable);
                    contentEditor.getEditableText().removeSpan(styleable);
                    //判断原来的span是否经过原始进入键，有的话需要做span处理
                    if (contentEditor.getEditableText().toString().substring(spanStart, spanEnd).contains("\n")) {
                        int tabStart = contentEditor.getEditableText().toString().indexOf("\n", selectionStart) + 1;
                        LogUtils.debug("EditWidgetFragment", "---reset spans after enter  spanStart:" + tabStart + " spanEnd:" + spanEnd);
                        if (tabStart < spanEnd)
                            contentEditor.getEditableText().setSpan(getSpanProvider(spanType, -1), tabStart, spanEnd, 18);
                    }
                }
            }
            // Recomputed from the current text. lastIndexOf returns -1 when there is no earlier
            // newline, so the result is never below 0.
            selectionParagraphStart = contentEditor.getText().toString().lastIndexOf("\n", selectionStart - 1) + 1;
            if(selectionParagraphStart == -1){
                selectionParagraphStart = 0;
            }

            // With the caret at offset 0 there is no part of the paragraph to the left, so only a
            // caret after the first character looks up a span there.
            if (selectionStart - 1 >= 0) {
                styleables = contentEditor.getEditableText().getSpans(selectionParagraphStart, selectionParagraphStart + 1, LeadingMarginSpan.class);
            } else {
                styleables = null;
            }

            if (styleables != null && styleables.length > 0) {
                for (LeadingMarginSpan styleable : styleables) {
                    int spanType = NotesStaticUtils.getSpanType(styleable);
                    int spanStart = contentEditor.getEditableText().getSpanStart(styleable);
                    int spanEnd = contentEditor.getEditableText().getSpanEnd(styleable);
                    contentEditor.getEditableText().removeSpan(styleable);
                    // The left span is cut back to end at the first newline after the caret, or at
                    // the text end if there is none. It is re-applied only when it is still
                    // non-empty.
                    spanEnd = contentEditor.getEditableText().toString().indexOf("\n", selectionStart);
                    if(spanEnd == -1){
                        spanEnd = contentEditor.length();
                    }
                    LogUtils.debug("EditWidgetFragment", "---reset left spans    spanStart:" + spanStart + " spanEnd:" + spanEnd);
                    if (spanStart < spanEnd)
                        contentEditor.getEditableText().setSpan(getSpanProvider(spanType, -1), spanStart, spanEnd, 18);
                    // For span type 9, every strike span in the old paragraph range is collapsed
                    // into one. It runs from the start of the last span found to the new span end.
                    // Flag 34 is SPAN_EXCLUSIVE_INCLUSIVE, so text typed at its end is also
                    // struck.
                    if(spanType == 9) {
                        StrikeThroughSpan[] strikeThroughSpans = contentEditor.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd, StrikeThroughSpan.class);
                        if (strikeThroughSpans != null && strikeThroughSpans.length > 0) {
                            int strikeStart = selectionParagraphStart;
                            for (StrikeThroughSpan strikeSpan : strikeThroughSpans) {
                                strikeStart = contentEditor.getEditableText().getSpanStart(strikeSpan);
                                contentEditor.getEditableText().removeSpan(strikeSpan);
                            }
                            contentEditor.getEditableText().setSpan(new StrikeThroughSpan(), strikeStart, spanEnd, 34);
                        }
                    }
                }
            }
        } else if (NotesStaticUtils.getSpanType(styleables[0]) == 9) {
            // Type 9 handling is skipped right after Enter, while text is being restored, and when
            // the paragraph holds an image or record tag.
            if (!LinedEditText.isEnterKeyPressed && !isRestoringText && selectionParagraphStart <= selectionParagraphEnd
                    && !contentEditor.getText().toString().substring(selectionParagraphStart, selectionParagraphEnd).contains(NoteInfo.IMAGE_TAG)
                    && !contentEditor.getText().toString().substring(selectionParagraphStart, selectionParagraphEnd).contains(NoteInfo.RECORD_TAG)) {
                LogUtils.debug("EditWidgetFragment", "---need update checkLeadingSpan---selectionParagraphStart=" + selectionParagraphStart
                        + " selectionParagraphEnd=" + selectionParagraphEnd + " spanEnd=" + contentEditor.getEditableText().getSpanEnd(styleables[0])
                        + " nextEnter=" + contentEditor.getEditableText().toString().indexOf("\n", selectionStart));
                refreshSelectionSpans(contentEditor.getSelectionStart(), contentEditor.getSelectionEnd());
                StrikeThroughSpan[] strikeThroughSpans = contentEditor.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd, StrikeThroughSpan.class);
                if (strikeThroughSpans != null && strikeThroughSpans.length > 0) {
                    for (StrikeThroughSpan strikeSpan : strikeThroughSpans) {
                        int spanStart = contentEditor.getEditableText().getSpanStart(strikeSpan);
                        int spanEnd = contentEditor.getEditableText().getSpanEnd(strikeSpan);
                        contentEditor.getEditableText().removeSpan(strikeSpan);
                        // Every strike span found is removed. Only one that ends exactly at the
                        // paragraph start is put back, one character shorter. For example, a span
                        // 0..3 with a paragraph start of 3 becomes 0..2.
                        if (spanEnd == selectionParagraphStart && --spanEnd >= spanStart) {
                            LogUtils.debug("EditWidgetFragment", "---updateParagraphSpanAfterTextChanged reset strikeSpan, strikeSpanStart="
                                    + spanStart + " greySpanEnd=" + spanEnd);
                            contentEditor.getEditableText().setSpan(new StrikeThroughSpan(), spanStart, spanEnd, 34);
                        }
                    }
                }
            }
        }
        // merge the paragraph's numbered span with a directly following numbered span
        styleables = contentEditor.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd, LeadingMarginSpan.class);
        if (styleables != null && styleables.length > 0 &&
                NotesStaticUtils.getSpanType(styleables[0]) == 8 && !LinedEditText.isEnterKeyPressed) {
            // The +1 skips the newline that ends the paragraph, so the query lands on the first
            // character of the next paragraph. It is made only if that position is inside the
            // text.
            int nextFromEndPosition = selectionParagraphEnd + 1;
            if (nextFromEndPosition < contentEditor.length()) {
                LeadingMarginSpan[] nextStyleables = contentEditor.getEditableText().getSpans(nextFromEndPosition, nextFromEndPosition, LeadingMarginSpan.class);
                if (nextStyleables != null && nextStyleables.length > 0 && NotesStaticUtils.getSpanType(nextStyleables[0]) == 8) {
                    int spanStart = contentEditor.getEditableText().getSpanStart(styleables[0]);
                    int nextSpanEnd = contentEditor.getEditableText().getSpanEnd(nextStyleables[0]);

                    LogUtils.debug("EditWidgetFragment", "---merge same number spans---" +
                            "spanStart:" + spanStart + " nextSpanEnd:" + nextSpanEnd);
                    contentEditor.getEditableText().removeSpan(styleables[0]);
                    contentEditor.getEditableText().removeSpan(nextStyleables[0]);
                    // The merged span runs from the first span's start to the second span's end,
                    // so the two type 8 paragraphs share one span.
                    contentEditor.getEditableText().setSpan(getSpanProvider(8, -1), spanStart, nextSpanEnd, 18);
                }
            }
        }
    }

    private void dismissDialog2(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns true only when a record span takes the ACTION_DOWN. Touches below the span, on the
     * margin, or where isTouchable is true are not consumed.
     */
    private boolean isClickRecordSpanDown(MotionEvent event) {
        LogUtils.debug("EditWidgetFragment", "---isClickNotesRecordSpanDown---");
        int clickPositionDown = contentEditor.getOffsetForPosition(event.getX(), event.getY());
        if (darkMode) {
            clickPositionDown += 10;
        }
        RecordSpan[] mNotesImageSpans = contentEditor.getEditableText().getSpans(0, contentEditor.getText().length(),
                RecordSpan.class);

        for (RecordSpan recordSpan : mNotesImageSpans) {
            int spanStart = contentEditor.getEditableText().getSpanStart(recordSpan);
            int spanEnd = contentEditor.getEditableText().getSpanEnd(recordSpan);
            LogUtils.debug("EditWidgetFragment", "isClickNotesRecordSpanDown,ACTION_DOWN,spanStart:" + spanStart + ","
                    + "spanEnd:" + spanEnd + "," + "clickPositionDown:" + clickPositionDown + "," + "index:" + recordSpan.getRecordName() +","
                    + "YCoord:" + event.getY());
            // In darkMode the offset is shifted first. A match is also accepted when the offset
            // one past it falls inside the span, and the non-negative check applies only outside
            // darkMode.
            if ((!darkMode && clickPositionDown >= 0 && clickPositionDown >= spanStart && clickPositionDown <= spanEnd)
                    || (darkMode && (clickPositionDown + 1 >= spanStart && clickPositionDown + 1 <= spanEnd))
                    || (darkMode && clickPositionDown >= spanStart && clickPositionDown <= spanEnd)) {
                if (isClickSpanBelowMargin(spanEnd, event)) {
                    return false;
                } else {
                    if (recordSpan.isTouchable(event.getX())) {
                        LogUtils.debug("EditWidgetFragment", "isClickRecordSpanNotExisttrue");
                        return false;
                    }
                    if (currentRecordSpan != null) {
                        if (!recordSpan.getRecordName().equals(currentRecordSpan.getRecordName())) {
                            if (recordSpan.isTouchInButton(event.getX())) {
                                if (!isTouchOnMargin(event)) {
                                    // The old span must be refreshed before currentRecordSpan is
                                    // replaced, because its record state is read here.
                                    // refreshAfterRecording gets true for states 2 and 4 and false
                                    // for 18 and 19.
                                    if (currentRecordSpan.getRecord().state == 2
                                            || currentRecordSpan.getRecord().state == 4
                                            || currentRecordSpan.getRecord().state == 18
                                            || currentRecordSpan.getRecord().state == 19) {
                                        if (recordButton != null) {
                                            recordButton.setImgResource(isPlaying ? 2131231637 : 2131231636);
                                            recordButton.setEnabled(true);
                                        }
                                        refreshAfterRecording((currentRecordSpan.getRecord().state != 18)
                                                && (currentRecordSpan.getRecord().state != 19));
                                    }

                                    currentRecordSpan = recordSpan;
                                    LogUtils.debug("EditWidgetFragment", "isClickNotesRecordSpanDown,ACTION_DOWN,mImageSpan:" + currentRecordSpan);
                                } else {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        } else if (currentRecordSpan.getRecord().state != 2
                                && currentRecordSpan.getRecord().state != 4
                                && currentRecordSpan.getRecord().state != 18
                                && currentRecordSpan.getRecord().state != 19) {
                            return false;
                        }
                    }
                    if (currentRecordSpan == null) {
                        currentRecordSpan = recordSpan;
                        LogUtils.debug("EditWidgetFragment", "isClickNotesRecordSpanDown,ACTION_DOWN,mImageSpan == null,mImageSpan:" + currentRecordSpan);
                    }
                }
                if (isTouchOnMargin(event)) {
                    return false;
                } else {
                    recordSpan.onTouch(null, event);
                }
                return true;
            }
        }
        return false;
    }

    private void updateSpacerHeight() {
        int statusBarHeight = 0;
        // In multi-window mode the status bar height is left out, and only the fixed dimension is
        // used.
        if (NotesStaticUtils.isInMultiWindowModeReflect(editWidget)) {
            statusBarHeight = getResources().getDimensionPixelOffset(2131166198);
        } else {
            statusBarHeight = NotesStaticUtils.getStatusBarHeight(editWidget) + getResources().getDimensionPixelOffset(2131166198);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        contentView.setLayoutParams(layoutParams);
    }

    /**
     * Once a horizontal move has started on a record span, every later move goes straight to that
     * span, and the parent is kept from intercepting.
     */
    private boolean onRecordSpanMove(MotionEvent event) {
        if (horizontalMove && currentRecordSpan != null) {
            editWidget.requestDisallowIntercept(true);
            currentRecordSpan.onTouch(null, event);
            return true;
        } else {
            int clickPositionMove = contentEditor.getOffsetForPosition(event.getX(), event.getY());
            RecordSpan[] mNotesImageSpans = contentEditor.getEditableText().getSpans(0, contentEditor.getText().length(),
                    RecordSpan.class);
            for (RecordSpan span : mNotesImageSpans) {
                int spanStart = contentEditor.getEditableText().getSpanStart(span);
                int spanEnd = contentEditor.getEditableText().getSpanEnd(span);
                if ((!darkMode && clickPositionMove >= 0 && clickPositionMove >= spanStart && clickPositionMove <= spanEnd)
                        || (darkMode && (clickPositionMove + 1 >= spanStart && clickPositionMove + 1 <= spanEnd))
                        || (darkMode && clickPositionMove >= spanStart && clickPositionMove <= spanEnd)) {
                    if (isClickSpanBelowMargin(spanEnd, event)) {
                        return false;
                    }
                    if (span.isTouchable(event.getX())) {
                        LogUtils.debug("EditWidgetFragment", "isClickRecordSpanNotExisttrue");
                        return false;
                    } else if (currentRecordSpan == null || span.getRecordName() == currentRecordSpan.getRecordName() || span.isTouchInButton(event.getX())) {
                        LogUtils.debug("EditWidgetFragment", "isClickNotesRecordSpanMove,ACTION_MOVE,spanStart:" + spanStart + ","
                                + "spanEnd:" + spanEnd + "," + "clickPositionMove:" + clickPositionMove + "," + "index:" + span.getRecordName() +","
                                + "XCoord:" + event.getX());
                        if (isTouchOnRecordSpan(spanEnd, event)) {
                            editWidget.requestDisallowIntercept(true);
                        }
                        horizontalMove = true;
                        currentRecordSpan = span;
                        span.onTouch(null, event);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    private void refreshEditorState(int displayMode) {
        resetToolbarBackgrounds();
        applyStyleBackground(displayMode);
        applyTextColorForSkin(displayMode);
        applyEditMode(displayMode);
        applyRecordSpanStyle(displayMode);
        updateTableIndent(displayMode);
        applySpanSkin(displayMode);
        // The table skin is applied last, after updateTableIndent and the other span skins.
        TableUtils.setTableSkin(contentEditor.getEditableText(), displayMode);
    }

    /**
     * Copies each record span's current text offsets and note id into its RecordInfo, so the
     * stored positions follow the edits. State 19 on any record counts as looping.
     */
    private void updateRecordAfterTextChanged() {
        boolean isLooping = false;
        RecordSpan[] mNotesImageSpans = contentEditor.getEditableText().getSpans(0, contentEditor.getText().length(), RecordSpan.class);
        ArrayList<String> keySet = new ArrayList<String>(); // 收录的key列表
        for (RecordSpan span : mNotesImageSpans) {
            if (span != null) {
                int spanStart = contentEditor.getEditableText().getSpanStart(span);
                int spanEnd = contentEditor.getEditableText().getSpanEnd(span);
                RecordInfo record = span.getRecord();
                LogUtils.debug("EditWidgetFragment", "updateRecordAfterTextChanged,recordIndex:" + span.getRecordName());
                if (record != null) {
                    LogUtils.debug("EditWidgetFragment", "updateRecordAfterTextChanged," + "oldStart:" + record.startIndex + ",oldEnd:" + record.endIndex + ",newStart:" + spanStart + ",newEnd:" + spanEnd);
                    record.startIndex = spanStart;
                    record.endIndex = spanEnd;
                    record.noteId = noteData.getCurrentNote().getNoteId();
                    if (record.state == 19) {
                        isLooping = true;
                    }
                    keySet.add(span.getRecordName());
                }
                // setRecord is called even when the record is null.
                span.setRecord(record);
            }
        }

        // With the manager in state 3 and no looping record, the button goes back from playing to
        // insert.
        if (recordManager != null && (recordManager.getRecordState() == 3) && !isLooping && recordButton != null) {
            LogUtils.debug("EditWidgetFragment", "updateRecordAfterTextChanged, change icon from Playing to Insert");
            recordButton.setImgResource(isPlaying ? 2131231637 : 2131231636);
            recordButton.setEnabled(true);
        }
        // Drops map entries whose record name no longer appears among the spans in the text.
        Iterator<Map.Entry<String, RecordSpan>> iterator = recordMap.entrySet().iterator();
        while (iterator != null && iterator.hasNext()) {
            Map.Entry<String, RecordSpan> entry = iterator.next();
            if (entry != null) {
                String key = entry.getKey();
                if (!keySet.contains(key)) {
                    RecordSpan span = recordMap.get(key);
                    if (span != null && NotesStaticUtils.isOverseasRom()
                            && (span.getRecordState() == 2 || span.getRecordState() == 4)) {
                        if (recordManager != null) {
                            recordManager.stopAll();
                        }
                        setErrorState();
                        LogUtils.debug("EditWidgetFragment", "\u8fdb\u5165\u5230\u5220\u9664\u5f55\u97f3\u90e8\u5206" + key);
                    }
                    // Removing through the map while its entry-set iterator is live would make the
                    // next call to next() throw ConcurrentModificationException. The iterator is
                    // therefore restarted; entries already checked are still in keySet and are
                    // skipped again.
                    recordMap.remove(key);
                    LogUtils.debug("EditWidgetFragment", "updateRecordAfterTextChanged, remove recordIndex:" + key);
                    iterator = recordMap.entrySet().iterator();
                }
            }
        }
    }

    /**
     * Puts an image span over every picture tag in the editor text. setSpan does not change the
     * text, so the matcher offsets stay valid. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed
     * at the edges is not covered.
     */
    private void applyTextSpans(String text) {
        Matcher matcher = NoteInfo.PICTURE_PATTERN.matcher(contentEditor.getText().toString());
        while (matcher.find()) {
            String imageTag = matcher.group();
            // The part marker is removed before the tag is resolved into paths.
            imageTag = imageTag.replaceAll("__END_OF_PART__", "");
            String[] map = attachmentCache.resolveThumbPaths(imageTag);
            String imagePath = null;
            String thumbnailPath = null;
            EmptyImageSpan imageSpan = null;
            if (map != null) {
                thumbnailPath = map[0];
            }
            if (map != null) {
                imagePath = map[1];
            }
            // map[0] is used as the thumbnail path and map[1] as the image path. Both must be
            // non-blank, or a placeholder bitmap chosen by language is shown instead.
            if (imagePath != null && !imagePath.trim().equals("") && !TextUtils.isEmpty(imagePath)
                    && thumbnailPath != null && !thumbnailPath.trim().equals("") && !TextUtils.isEmpty(thumbnailPath)) {
                imageSpan = attachmentCache.createImageSpan(imagePath, 2, 8);
                photoPath = attachmentCache.getBasePath();
            }
            if (imageSpan != null) {

                contentEditor.getEditableText().setSpan(imageSpan, matcher.start(), matcher.end(), 33);

            } else {
                if (LanguageUtils.isSimplifiedChinese()) {
                    contentEditor.getEditableText().setSpan(
                            new AlignedImageSpan(context, BitmapFactory.decodeResource(context.getResources(), 2131231256)),
                            matcher.start(), matcher.end(), 33);
                } else {
                    contentEditor.getEditableText().setSpan(
                            new AlignedImageSpan(context, BitmapFactory.decodeResource(context.getResources(), 2131231257)),
                            matcher.start(), matcher.end(), 33);

                }
            }
        }
    }

    /**
     * Passes touches on a table span to the span while tables can scroll. isSaving stays true from
     * the first event over a span until UP or CANCEL, or until an event finds no span.
     */
    private boolean handleScrollTouch(View view, MotionEvent event) {
        if (!scrollView.canScrollTable()) {
            return false;
        }
        TableSpan span = findTableSpanAt(event);
        if (span == null) {
            isSaving = false;
            return false;
        }
        isSaving = true;
        int eventYint = (int) event.getY();
        int eventXint = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downY = eventYint;
                downX = eventXint;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float distanceY = eventYint - downY;
                // The direction is chosen from whole-pixel distances to the DOWN point. For
                // example, dx 30 and dy 10 counts as horizontal, so the scroll view keeps the
                // gesture from its parent. Otherwise the parent may intercept.
                if(Math.abs(eventXint - downX) < Math.abs(distanceY)) {
                    scrollView.getParent().requestDisallowInterceptTouchEvent(false);
                    return span.onTouch(view, event);
                }else{
                    if (EditAction.ACTION_VIEW.equals(getFragmentState())) {
                       // In view state, slide-back is turned off only when a horizontal move is at
                       // or above the table's top. UP or CANCEL turns it back on.
                       if(eventYint <= span.getTopY()){
                           editWidget.disableSlideBack();
                       }
                    }
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    return span.onTouch(view, event);
                }
            }
            // ACTION_UP falls through into ACTION_CANCEL, so both end the gesture the same way.
            case MotionEvent.ACTION_UP: {
            }
            case MotionEvent.ACTION_CANCEL: {
                if (EditAction.ACTION_VIEW.equals(getFragmentState())) {
                    editWidget.enableSlideBack();
                }
                isSaving = false;
                break;
            }
        }
        return span.onTouch(view, event);
    }

    /**
     * Returns true only when a record span completes the tap or move. Touches where isTouchable is
     * true or on the margin return false.
     */
    private boolean onRecordSpanUp(MotionEvent event) {
        LogUtils.debug("EditWidgetFragment", "---isClickNotesRecordSpanUp---");
        int clickPositionUp = contentEditor.getOffsetForPosition(event.getX(), event.getY());
        if (darkMode) {
            clickPositionUp += 10;
        }
        RecordSpan[] mNotesImageSpans = contentEditor.getEditableText().getSpans(0, contentEditor.getText().length(),
                RecordSpan.class);
        for (RecordSpan span : mNotesImageSpans) {
            int spanStart = contentEditor.getEditableText().getSpanStart(span);
            int spanEnd = contentEditor.getEditableText().getSpanEnd(span);
            LogUtils.debug("EditWidgetFragment", "isClickNotesRecordSpanUp,ACTION_UP,spanStart:" + spanStart + "," + "spanEnd:" + spanEnd + "," + "clickPositionUp:"
                    + clickPositionUp + "," + "index:" + span.getRecordName() + ",span:" + span +",isRTL:" + darkMode);
            if ((!darkMode && clickPositionUp >= 0 && clickPositionUp >= spanStart && clickPositionUp <= spanEnd)
                    || (darkMode && (clickPositionUp + 1 >= spanStart && clickPositionUp + 1 <= spanEnd))
                    || (darkMode && (clickPositionUp >= spanStart && clickPositionUp <= spanEnd))) {
                if (span.isTouchable(event.getX())) {
                    LogUtils.debug("EditWidgetFragment", "isClickRecordSpanNotExisttrue");
                    return false;
                } else {
                    // As on DOWN, tapping another span's button refreshes the old current span
                    // before it is replaced.
                    if (currentRecordSpan != null && span.getRecordName() != currentRecordSpan.getRecordName()) {
                        if (span.isTouchInButton(event.getX())) {
                            if (!isTouchOnMargin(event)) {
                                if (currentRecordSpan.getRecord().state == 2
                                        || currentRecordSpan.getRecord().state == 4
                                        || currentRecordSpan.getRecord().state == 18
                                        || currentRecordSpan.getRecord().state == 19) {
                                    if (recordButton != null) {
                                        recordButton.setImgResource(isPlaying ? 2131231637 : 2131231636);
                                        recordButton.setEnabled(true);
                                    }
                                    refreshAfterRecording((currentRecordSpan.getRecord().state != 18)
                                            && (currentRecordSpan.getRecord().state != 19));
                                }
                                currentRecordSpan = span;
                                LogUtils.debug("EditWidgetFragment", "isClickNotesRecordSpanUp,ACTION_UP,mImageSpan:" + currentRecordSpan);
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                    if (currentRecordSpan == null) {
                        currentRecordSpan = span;
                        LogUtils.debug("EditWidgetFragment", "isClickNotesRecordSpanUp,ACTION_UP,mImageSpan == null,mImageSpan:" + currentRecordSpan);
                    }
                    if (isTouchOnMargin(event)) {
                        return false;
                    } else if (isClickSpanBelowMargin(spanEnd, event)) {
                        // below the span only a running horizontal move is finished here
                        if(horizontalMove){
                            span.onTouch(null, event);

                            // When the selection covers the whole span, the caret is moved just
                            // past it and kept within the text. For example, a span 5..6 in text
                            // of length 6 gives 7, which is clamped to 6.
                            if (contentEditor.getSelectionStart() <= spanStart && spanEnd <= contentEditor.getSelectionEnd()) {
                                int selectIndex = spanEnd + 1;
                                selectIndex = selectIndex > contentEditor.getText().length() ? contentEditor.getText().length() : selectIndex;
                                setContentSelection(selectIndex);
                            }
                            return true;
                        }
                    } else {
                        span.onTouch(null, event);

                        if (contentEditor.getSelectionStart() <= spanStart && spanEnd <= contentEditor.getSelectionEnd()) {
                            int selectIndex = spanEnd + 1;
                            selectIndex = selectIndex > contentEditor.getText().length() ? contentEditor.getText().length() : selectIndex;
                            setContentSelection(selectIndex);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
