package com.vivo.notes;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.bitmapcache.ImageSpanLoader;
import app.distribution.StatsReporter;
import app.editor.EditAction;
import app.editor.NoteInfo;
import app.editor.NotesSaveLoadHelper;
import app.editor.NotesSpeechHelper;
import app.input.KeyboardInputConnection;
import app.notes.StyleSpanRenderer;
import app.recorder.RecordController;
import app.recorder.RecordSpan;
import app.span.AlignedImageSpan;
import app.span.TypedSpan;
import app.spanclick.SpanClickHandler;
import app.undo.CommandQueue;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.ResUtils;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.StyleButton;
import com.vivo.notes.widget.TextViewNumber;
import java.util.HashMap;
import java.util.Map;
import notes.checklist.StrikeThroughSpan;

/**
 * Editor screen that applies font and paragraph styles to the note text and slides the skin bar
 * and the bottom panel in and out.
 */
public class EditNoteFragment extends BaseNoteFragment implements   View.OnClickListener,
                                                                                LinedEditText.LinedEditListener,
                                                                                RecordController.RecordListener,
                                                                                KeyboardInputConnection.KeyboardListener,
                                                                                SpanClickHandler.OnSpanClickListener {
    private SkinButton skinButton;
    private ImageTextButton fontButton;
    private EditNote editNote;
    private TextView titleTextView;
    private TextView timeTextView;
    private TextView tipTextView;
    private ViewGroup bottomContainer;
    private View contentView;
    private TextViewNumber wordCountView;
    private LinearLayout toolbarLayout;
    private LinearLayout styleLayout;
    private LinearLayout extraBar;
    private LinearLayout iconLayout;
    private ImageView imageView;
    private ImageView backgroundImage;
    private ImageView centerIcon;
    private LinedEditText contentEditText;
    private boolean dirty = false;
    private int cursorOffset = 0;
    private long lastSaveTime2 = 0;
    private int selectionIndex = 0;
    private boolean dialogShowing = false;
    private Context context;
    private NotesSpeechHelper callback;
    private int defaultBottomMargin = 48;
    private int lastSelectionStart = 0;
    private int contentLengthSaved = 0;

    private ImageSpanLoader pictureHelper;
    private static float defaultTextSize;

    private FinishReceiver receiver;
    private String mode;

    private NotesSaveLoadHelper noteData;
    //文本样式抽取
    private StyleSpanRenderer spanHelper;

    /**
     * 处理字体格式按钮的点击事件
     */
    private void processFontStyleTouch(StyleButton v, TypedSpan[] replaceSpan) {
        LogUtils.debug("EditNoteFragment", "------Touch Font StyleButton------selectionStart:" + contentEditText.getSelectionStart() + " selectionEnd:" + contentEditText.getSelectionEnd() + " isActive:" + v.getActiveState() + " type:" + v.getType());
        int spanStart, spanEnd, spanStartMin, spanEndMax;
        Map<String, String> params = new HashMap<String, String>();
        // The reported status is the button state before this click, so "1" means it was active
        // and is being turned off.
        params.put("status", v.getActiveState() ? "1" : "0");
        params.put("type", Integer.toString(v.getType()));
        StatsReporter.reportCounted(context, "010|002|01|040", StatsReporter.MODE_ONCE, params, null, Boolean.FALSE);
        setNoteLocked(true);
        spanStartMin = contentEditText.getSelectionStart();
        spanEndMax = contentEditText.getSelectionEnd();
        // The selection start is greater than the end after a backwards selection, so the pair is
        // put in order before any range test.
        if (spanStartMin > spanEndMax) {
            int temp = spanEndMax;
            spanEndMax = spanStartMin;
            spanStartMin = temp;
        }
        spanStart = spanStartMin;
        spanEnd = spanEndMax;
        if (v.getActiveState()) {
            // 字体格式按钮置灰，字体格式复位
            if (replaceSpan != null && replaceSpan.length > 0) {
                // Only the first span passed in is reset; any others keep their style.
                spanStart = contentEditText.getEditableText().getSpanStart(replaceSpan[0]);
                spanEnd = contentEditText.getEditableText().getSpanEnd(replaceSpan[0]);
                LogUtils.debug("EditNoteFragment", "--------processFontStyleButtonTouchEvent---reset span---spanStart:" + spanStart + " spanEnd:" + spanEnd);
                contentEditText.getEditableText().removeSpan(replaceSpan[0]);
                if (spanStartMin == spanEndMax) {
                    // 没有选中文字，光标位置复位
                    if (spanStartMin == spanEnd) {
                        contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanStart, spanStartMin, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanStartMin, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                } else {
                    // Only the parts of the old span outside the selection get the style back.
                    // Example: a span over 0..10 with selection 3..6 gives 0..3 and 6..10. A span
                    // equal to the selection is not re-added.
                    if (spanStart == spanStartMin && spanEnd > spanEndMax) {
                        contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanEndMax, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else if (spanStart < spanStartMin && spanEnd == spanEndMax) {
                        contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanStart, spanStartMin, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else if (spanStart < spanStartMin && spanEnd > spanEndMax) {
                        contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanStart, spanStartMin, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanEndMax, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
                v.setActiveState(false);
            }
        } else {
            // 字体格式按钮激活，对选中内容进行字体格式设置
            if (replaceSpan != null && replaceSpan.length > 0) {
                int newStart = spanStartMin;
                int newEnd = spanEndMax;
                for (int i = 0; i < replaceSpan.length; i++) {
                    spanStart = contentEditText.getEditableText().getSpanStart(replaceSpan[i]);
                    spanEnd = contentEditText.getEditableText().getSpanEnd(replaceSpan[i]);
                    // A span that starts exactly at a bare cursor is re-created with inclusive
                    // ends and the method returns. The next typed character then picks up the
                    // style, and no other span is touched.
                    if (spanStartMin == spanEndMax && spanStart == spanEndMax && spanStart >= 0) {
                        // 没有选中内容，光标位置未使用这个格式，只是开启输入时使用当前格式
                        LogUtils.debug("EditNoteFragment", "---same span after cursor, change span flag---");
                        contentEditText.getEditableText().removeSpan(replaceSpan[i]);
                        contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        v.setActiveState(true);
                        return;
                    }
                    // Otherwise every given span is removed, and the new range becomes the union
                    // of those spans and the selection. Example: selection 4..8 with spans over
                    // 2..5 and 7..12 gives one span over 2..12.
                    if (spanStart < newStart) {
                        newStart = spanStart;
                    }
                    if (spanEnd > newEnd) {
                        newEnd = spanEnd;
                    }
                    contentEditText.getEditableText().removeSpan(replaceSpan[i]);
                }
                spanStartMin = newStart;
                spanEndMax = newEnd;
            }
            LogUtils.debug("EditNoteFragment", "---processFontStyleButtonTouchEvent, setSpan spanStartMin=" + spanStartMin + " spanEndMax=" + spanEndMax);
            try {
                // setSpan throws for positions outside the text, hence the bounds checks. A
                // collapsed range is set inclusive on both ends so it grows around typed text.
                if (spanStartMin >= 0 && spanStartMin < spanEndMax && spanEndMax <= contentEditText.getText().length()) {
                    contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanStartMin, spanEndMax, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (spanStartMin >= 0 && spanStartMin == spanEndMax && spanEndMax <= contentEditText.getText().length()) {
                    contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanStartMin, spanEndMax, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                v.setActiveState(true);
            } catch (Exception e) {
                LogUtils.debug("EditNoteFragment", "processFontStyleButtonTouchEvent add span" + e);
            }
        }
    }

    //做Skin栏和输入法的互斥处理（换为显示Skin栏）
    private void showTargetLayoutAnimation(final View layout) {
        hideSoftInput();
        //因为Skin栏的输入栏的隐藏动画时常为250毫秒，所以让显示输入栏的动画延时100毫秒播放。
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layout.setVisibility(View.VISIBLE);
                // measure(0, 0) asks for the unspecified natural size, so the height is known
                // before the view is laid out at its new visibility.
                layout.measure(0, 0);
                final int height = layout.getMeasuredHeight();
                changeScrollMarginBottom(height);
                if (layout == bottomContainer) {
                    // At the character cap, callback.start() runs instead of the edit and the
                    // animation. With a null callback the method carries on as usual.
                    if ((lastSelectionStart + 1) >= 9999) {
                        LogUtils.debug("EditNoteFragment", "<showTargetLayoutAnimation> Maximum number of characters reached!");
                        if (callback != null) {
                            callback.start();
                            return;
                        }
                    }
                    CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
                    // Replacing lastSelectionStart..contentLengthSaved with one space and then
                    // deleting that space removes the text in between. Both edits sit between the
                    // two CommandQueue flag updates. Example: values 5 and 12 remove 7 characters.
                    // Both offsets must lie within the text and in order, or replace throws.
                    contentEditText.getEditableText().replace(lastSelectionStart, contentLengthSaved, " ");
                    contentEditText.getEditableText().delete(lastSelectionStart, lastSelectionStart + 1);// 删除空字符
                    CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
                }
                // 将Skin栏或输入栏从下至上的弹出动画
                final PathInterpolator pathInterpolator = new PathInterpolator(0.28f, 0.81f, 0.36f, 1);
                // The translation starts at the panel's own height, so the panel slides up from
                // fully below its resting place to 0 over 300 ms.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layout, "translationY", height, 0f).setDuration(300);
                objectAnimator.setInterpolator(pathInterpolator);
                // 添加动画事件监听，以达到导航栏颜色做相应修改
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The navigation bar color is chosen by sIsApi33Allowed as the slide
                        // begins.
                        if (NotesStaticUtils.sIsApi33Allowed) {
                            editNote.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131100460));
                        } else {
                            editNote.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131100463));
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
            }
        }, 100);
    }

    /**
     * 删除起始位置所在行到结束位置之间的勾选框
     */
    private void cleanSelectionCheckbox(int origStart, int origEnd) {
        int spanStart, spanEnd, startSearchPosition;
        int selectionStart = origStart;
        int selectionEnd = origEnd;
        Editable editable = contentEditText.getEditableText();
        startSearchPosition = selectionStart - 1;
        // The search starts one before the selection, so a cursor at the very start of a line
        // still finds that line's own break. When no earlier break exists, or the start is 0 or 1,
        // scanning begins at 0.
        if (startSearchPosition > 0) {
            // 往前找到最近的回车位置
            startSearchPosition = editable.toString().lastIndexOf("\n", startSearchPosition);
        } else {
            startSearchPosition = 0;
        }
        if (startSearchPosition < 0) {
            startSearchPosition = 0;
        }
        LogUtils.debug("EditNoteFragment", "---cleanSelectionCheckbox   selectionStart=" + selectionStart + " selectionEnd=" + selectionEnd + " searchStart=" + startSearchPosition);
        // Work is done only when the range from the line start holds a bullet, or when the
        // selection reaches the end of the text. The length test comes first, so substring is
        // never called with an end past the text.
        if (selectionEnd >= contentEditText.getText().length() || editable.toString().substring(startSearchPosition, selectionEnd).contains(NoteInfo.BULLET_FILLED) || editable.toString().substring(startSearchPosition, selectionEnd).contains(NoteInfo.BULLET_EMPTY)) {
            // Strike-through marks are dropped for the whole selection before any bullet is
            // deleted and offsets shift.
            StrikeThroughSpan spans[] = contentEditText.getEditableText().getSpans(selectionStart, selectionEnd, StrikeThroughSpan.class);
            for (StrikeThroughSpan span : spans) {
                contentEditText.getEditableText().removeSpan(span);
            }
            for (int i = startSearchPosition; i < selectionEnd; i++) {
                spanStart = editable.toString().indexOf(NoteInfo.BULLET_FILLED, i);
                spanEnd = editable.toString().indexOf(NoteInfo.BULLET_EMPTY, i);
                // Take the nearer of the two bullet kinds and ignore a kind that no longer occurs.
                // A result of -1 means neither kind is left after i. Example: filled at 12 and
                // empty at 7 gives 7; filled at 12 with no empty gives 12.
                if (spanStart < 0 || spanEnd < 0) {
                    if (spanStart < 0) {
                        spanStart = spanEnd < 0 ? -1 : spanEnd;
                    }
                } else {
                    spanStart = spanStart > spanEnd ? spanEnd : spanStart;
                }
                if (spanStart < 0 || spanStart >= selectionEnd) {
                    break;
                } else {
                    // A bullet is removed only when an image span begins exactly on it. A bullet
                    // character without such a span is left in the text.
                    AlignedImageSpan spans2[] = contentEditText.getEditableText().getSpans(spanStart, spanStart, AlignedImageSpan.class);
                    for (AlignedImageSpan span : spans2) {
                        if (contentEditText.getEditableText().getSpanStart(span) == spanStart) {
                            contentEditText.getEditableText().removeSpan(span);
                            LogUtils.debug("EditNoteFragment", "---clean Checkbox---" + contentEditText.getText().toString().substring(spanStart, spanStart + 1));
                            deleteText(contentEditText.getEditableText(), spanStart, spanStart + 1);
                            // Each deleted character shifts later text left by one. The selection
                            // end therefore always moves back, and the start moves only when the
                            // deletion lay before it. Example: with selection 4..10, deleting a
                            // bullet at 2 gives 3..9, and deleting one at 6 gives 4..9.
                            if (spanStart < selectionStart) {
                                selectionStart--;
                            }
                            selectionEnd--;
                        }
                    }
                    setNotesSelectionRange(selectionStart, selectionEnd);
                }
                // Scanning continues from the bullet just found, and the loop increment resumes
                // one position after it.
                i = spanStart;
            }
        }
    }

    // 隐藏Skin栏动画
    private void hideSkinLayoutAnimation(boolean isShowSoftKeyboard) {
        LogUtils.debug("EditNoteFragment", "hideSkinLayoutAnimation isShowSoftKeyboard:" + isShowSoftKeyboard);
        // Nothing happens unless the bar is visible, and then the keyboard is not shown either.
        if (extraBar != null && extraBar.getVisibility() == View.VISIBLE) {
            final int skinLayoutHeight = extraBar.getMeasuredHeight();
            PathInterpolator pathInterpolator = new PathInterpolator(0.32f, 0.94f, 0.95f, 1f);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(extraBar, "translationY", 0f, skinLayoutHeight).setDuration(250);
            objectAnimator.setInterpolator(pathInterpolator);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The layout or margin is restored at the start of the slide-out, so the
                    // content reflows while the bar is still moving.
                    if (EditAction.ACTION_VIEW.equals(mode)) {
                        refreshLayoutAt(noteData.getNote().getStyle());
                    } else {
                        changeScrollMarginBottom(defaultBottomMargin);
                    }
                    // 按当前样式设置导航栏颜色
                    NotesUtils.setNavigationBarColorByStyle(editNote,noteData.getNote().getStyle());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Visibility changes only at the end, so the bar stays drawn during the 250 ms
                    // slide.
                    extraBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            objectAnimator.start();

            if (isShowSoftKeyboard) {
                // A zero delay still posts to the handler, so the keyboard is requested after this
                // method returns and the animator has started.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInputMethod(contentEditText);
                    }
                }, 0);

            }
        }
    }

    private void refreshSpans(Editable editable) {
       spanHelper.processInvalidRecordTags(editable);
    }

    /**
     * Resource id 0 clears each background. The margin change takes effect only once the params
     * are set back on the view.
     */
    private void resetLayoutBackgrounds() {
        iconLayout.setBackgroundResource(0);
        imageView.setBackgroundResource(0);
        backgroundImage.setBackgroundResource(0);
        centerIcon.setBackgroundResource(0);
        LinearLayout.LayoutParams centerParams = (LinearLayout.LayoutParams) centerIcon.getLayoutParams();
        centerParams.bottomMargin = 0;
        centerIcon.setLayoutParams(centerParams);
    }

    // 隐藏Skin栏或输入栏从下至上的弹回动画
    private void hideTargetLayoutAnimation(final View view) {
        LogUtils.debug("EditNoteFragment", "--hideTargetLayoutAnimation--");
        final int height = view.getMeasuredHeight();
        PathInterpolator pathInterpolator = new PathInterpolator(0.32f, 0.94f, 0.95f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0f, height).setDuration(250);
        objectAnimator.setInterpolator(pathInterpolator);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
               applySkinScrollMargin(noteData.getNote().getStyle());
               NotesUtils.setNavigationBarColorByStyle(editNote,noteData.getNote().getStyle());
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
                refreshEditText();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();
        // The keyboard comes back only when a panel other than bottomContainer is hidden, 120 ms
        // after the slide starts.
        if (view != bottomContainer) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInputMethod(contentEditText);
                }
            }, 120);
        }
    }

    /**
     * 处理段落格式按钮的点击事件
     */
    private void processParagraphStyleTouch(StyleButton v,LeadingMarginSpan replaceSpan[],
                                                         TypedSpan[] fontStyleSpans) {
        final Editable content = contentEditText.getEditableText();
        LogUtils.debug("EditNoteFragment", "--------Touch Paragraph StyleButton------selectionStart:" + contentEditText.getSelectionStart() + " selectionEnd:" + contentEditText.getSelectionEnd()
                + " isActive:" + v.getActiveState() + " type:" + v.getType());
        int spanStart, spanEnd, spanStartMin, spanEndMax;
        // Type 9 is the checkbox button, and its clicks are not counted here.
        if (9 != v.getType()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("status", v.getActiveState() ? "1" : "0");
            params.put("type", Integer.toString(v.getType()));
            StatsReporter.reportCounted(context, "010|001|01|040", StatsReporter.MODE_ONCE, params, null, Boolean.FALSE);
        }
        setNoteLocked(true);
        spanStartMin = contentEditText.getSelectionStart();
        spanEndMax = contentEditText.getSelectionEnd();
        // The selection is put in order as in processFontStyleTouch.
        if (spanStartMin > spanEndMax) {
            int temp = spanEndMax;
            spanEndMax = spanStartMin;
            spanStartMin = temp;
        }
        spanStart = spanStartMin;
        spanEnd = spanEndMax;
        if (v.getActiveState()) {
            // 段落格式按钮置灰，段落格式复位
            if (replaceSpan != null && replaceSpan.length > 0) {
                clearCurrentParagraphSpan(spanStartMin, spanEndMax);
                cleanSelectionCheckbox(spanStartMin, spanEndMax);
                v.setActiveState(false);
            }
        } else {
            // 段落格式按钮激活，对选中内容进行段落格式设置
            int mLastEnter = 0, mNextEnter = 0, mfinalStart = 0, mfinalEnd = 0;

            // When spanStartMin is 0 the search index is -1 and lastIndexOf returns -1, so -1
            // means the selection starts in the first line. mNextEnter is -1 when the selection
            // ends in the last line.
            mLastEnter = content.toString().lastIndexOf("\n", spanStartMin - 1);
            mNextEnter = content.toString().indexOf("\n", spanEndMax);
            if (replaceSpan != null && replaceSpan.length > 0) {
                int i = 1;
                for (LeadingMarginSpan span : replaceSpan) {
                    int type = NotesStaticUtils.getSpanType(span);
                    spanStart = content.getSpanStart(span);
                    spanEnd = content.getSpanEnd(span);
                    LogUtils.debug("EditNoteFragment", "---------processParagraphStyleButtonTouchEvent--------span数量:" + (i++) + " type:" + type + " spanStart:" + spanStart + " spanEnd:" + spanEnd);
                    // The order of these tests matters. A span that starts inside the selection
                    // and runs past it is trimmed to the paragraphs after the selection instead of
                    // being removed whole.
                    if (spanStart > spanStartMin && spanEnd > spanEndMax) {
                        content.removeSpan(span);
                        if (content.toString().substring(spanEndMax, spanEnd).contains("\n")) {
                            content.setSpan(createStyleSpan(type, -1), mNextEnter + 1, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    } else if (spanStart >= spanStartMin && spanEnd <= spanEndMax) {
                        content.removeSpan(span);
                    } else if (spanStart <= spanStartMin && spanEnd >= spanEndMax) {
                        // A span covering the selection is split at the selection's line breaks,
                        // so paragraphs outside the selection keep their format. Example: in
                        // "ab\ncd\nef" with a span over 0..8 and the cursor at 4, mLastEnter is 2
                        // and mNextEnter is 5, so 0..2 and 6..8 are kept.
                        boolean isFirstParagraph = false;
                        boolean isLastParagraph = false;
                        content.removeSpan(span);
                        if (!content.toString().substring(spanStart, spanStartMin).contains("\n")) {
                            isFirstParagraph = true;
                        }
                        if (!content.toString().substring(spanEndMax, spanEnd).contains("\n")) {
                            isLastParagraph = true;
                        }
                        LogUtils.debug("EditNoteFragment", "---reset span---spanStart:" + spanStart + " spanEnd:" + spanEnd + " isFirstParagraph:" + isFirstParagraph + " isLastParagraph:" + isLastParagraph);
                        if (isFirstParagraph && isLastParagraph) {
                            //当前选择段为选中的第一段且只有一段，不做处理
                        } else if (isFirstParagraph && !isLastParagraph) {
                            //当前选择段为第一段
                            if (mNextEnter < spanEnd) {
                                content.setSpan(createStyleSpan(type, -1), mNextEnter + 1, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        } else if (!isFirstParagraph && isLastParagraph) {
                            //当前选择段为最后一段
                            content.setSpan(createStyleSpan(type, -1), spanStart, mLastEnter, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        } else {
                            //当前选择段为中间段
                            LogUtils.debug("EditNoteFragment", "------middle paragraph-----mLastEnter:" + mLastEnter + " mNextEnter:" + mNextEnter);
                            content.setSpan(createStyleSpan(type, -1), spanStart, mLastEnter, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            content.setSpan(createStyleSpan(type, -1), mNextEnter + 1, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    } else if (spanStart < spanStartMin && spanEnd < spanEndMax) {
                        content.removeSpan(span);
                        if (content.toString().substring(spanStart, spanStartMin).contains("\n")) {
                            content.setSpan(createStyleSpan(type, -1), spanStart, mLastEnter, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                }
                // This runs only when old paragraph spans existed. Checkbox characters in the
                // selection are removed before the new format is applied.
                cleanSelectionCheckbox(spanStartMin, spanEndMax);
            }

            // 在每个段落的下一段的开头增加不可视段落字符串
            spanStartMin = contentEditText.getSelectionStart();
            spanEndMax = contentEditText.getSelectionEnd();
            if (spanStartMin > spanEndMax) {
                int temp = spanEndMax;
                spanEndMax = spanStartMin;
                spanStartMin = temp;
            }
            spanStart = spanStartMin;
            spanEnd = spanEndMax;
            mLastEnter = content.toString().lastIndexOf("\n", spanStartMin - 1);
            mNextEnter = content.toString().indexOf("\n", spanEndMax);
            // With no earlier break the paragraph starts at 0. With no later break it ends at the
            // end of the text.
            if (-1 != mLastEnter) {
                mfinalStart = mLastEnter + 1;
            }
            if (-1 != mNextEnter) {
                mfinalEnd = mNextEnter;
            } else {
                mfinalEnd = contentEditText.length();
            }
            LogUtils.debug("EditNoteFragment", "----------active paragraph span 1----mFinalStart:" + mfinalStart + " mFinalEnd:" + mfinalEnd + " mLastEnter:" + mLastEnter + " mNextEnter:" + mNextEnter);
            // 段落格式跨段时，如果段落两端有相同的字体样式，将段落两端的字体样式做合并
            if (fontStyleSpans != null && fontStyleSpans.length > 0) {
                for (int j = 0; j < fontStyleSpans.length; j++) {
                    spanStart = content.getSpanStart(fontStyleSpans[j]);
                    spanEnd = content.getSpanEnd(fontStyleSpans[j]);
                    // 与上一段的段落字体样式合并
                    if (-1 != mLastEnter && mLastEnter == spanEnd) {
                        LogUtils.debug("EditNoteFragment", "---merge last paragraph span---");
                        content.removeSpan(fontStyleSpans[j]);
                        mfinalStart = spanStart;
                    }
                    // 与下一段的格式合并
                    else if (-1 != mNextEnter && mNextEnter + 1 == spanStart) {
                        LogUtils.debug("EditNoteFragment", "---merge next paragraph span---");
                        content.removeSpan(fontStyleSpans[j]);
                        mfinalEnd = spanEnd;
                    }
                }
            }
            LogUtils.debug("EditNoteFragment", "----------active paragraph span 2----mFinalStart:" + mfinalStart + " mFinalEnd:" + mfinalEnd);
            // If any paragraph span is still in the range, nothing is added. All later steps are
            // skipped too, including the selection update.
            LeadingMarginSpan[] replaceSpan2 = content.getSpans(mfinalStart, mfinalEnd, LeadingMarginSpan.class);
            if (replaceSpan2 != null && replaceSpan2.length > 0) {
                return;
            } else {
                content.setSpan(createStyleSpan(v.getType(), -1), mfinalStart, mfinalEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if ((v.getType() == 7 || v.getType() == 8)) {
                // For types 7 and 8 an invisible zero-width space is inserted. This gives an empty
                // line, or a range ending or starting on a break, a character covered by the
                // inclusive span.
                if (mfinalStart == mfinalEnd) {
                    //无选中文字，光标在空行
                    LogUtils.debug("EditNoteFragment", "---insert TAG_INVISIBLE---processParagraphStyleButtonTouchEvent1");
                    insertText(mfinalStart, "\u200b");
                } else if (mfinalEnd - 1 >= 0 && mfinalEnd <= contentEditText.getText().length() && "\n".equals(content.toString().substring(mfinalEnd - 1, mfinalEnd))) {
                    //结果分段在某段尾
                    LogUtils.debug("EditNoteFragment", "---insert TAG_INVISIBLE---processParagraphStyleButtonTouchEvent2");
                    insertText(mfinalEnd, "\u200b");
                } else if (mfinalStart >= 0 && mfinalStart + 1 <= contentEditText.getText().length() && "\n".equals(content.toString().substring(mfinalStart, mfinalStart + 1))) {
                    //结果分段在某段头
                    LogUtils.debug("EditNoteFragment", "---insert TAG_INVISIBLE---processParagraphStyleButtonTouchEvent3");
                    insertText(mfinalStart, "\u200b");
                }
            } else if (v.getType() == 9) {//点击勾选框
                addSelectionCheckbox(spanStartMin, spanEndMax);
            }
            // Images and recordings longer than one character lose every paragraph format on their
            // own paragraphs, even if the new span covered them.
            if (content.toString().substring(mfinalStart, mfinalEnd).contains("__END_OF_PART__")) {
                // 选中段落的span范围内可能包含了图片，这里将图片所在的每个段落的所有段落格式进行清除
                AlignedImageSpan spans2[] = contentEditText.getEditableText().getSpans(mfinalStart, mfinalEnd, AlignedImageSpan.class);
                for (AlignedImageSpan span : spans2) {
                    spanStart = contentEditText.getEditableText().getSpanStart(span);
                    spanEnd = contentEditText.getEditableText().getSpanEnd(span);
                    if (spanEnd - spanStart > 1) {
                        LogUtils.debug("EditNoteFragment", "---add paragraph span include image, clear paragraph span of image---spanStart=" + spanStart + " spanEnd=" + spanEnd);
                        clearCurrentParagraphSpan(spanStart, spanEnd);
                    }
                }
            }
            if (content.toString().substring(mfinalStart, mfinalEnd).contains("__RECORD__")) {
                // 选中段落的span范围内可能包含了录音，这里将录音所在的每个段落的所有段落格式进行清除
                RecordSpan spans2[] = contentEditText.getEditableText().getSpans(mfinalStart, mfinalEnd, RecordSpan.class);
                for (RecordSpan span : spans2) {
                    spanStart = contentEditText.getEditableText().getSpanStart(span);
                    spanEnd = contentEditText.getEditableText().getSpanEnd(span);
                    if (spanEnd - spanStart > 1) {
                        LogUtils.debug("EditNoteFragment", "---add paragraph span include record, clear paragraph span of image---spanStart=" + spanStart + " spanEnd=" + spanEnd);
                        clearCurrentParagraphSpan(spanStart, spanEnd);
                    }
                }
            }
            // The selection is passed on as the widget now holds it, after any insertions above.
            setNotesSelectionRange(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd());

        }
    }

    private TypedSpan createStyleSpan(int styleType, int spanValue) {
        return spanHelper.createStyleSpan(styleType, spanValue);
    }

}
