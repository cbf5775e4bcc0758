package com.vivo.notes;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Editable;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.distribution.StatsReporter;
import app.editor.EditAction;
import editor.NoteData;
import input.KeyboardInputConnection;
import app.notes.StyleSpanRenderer;
import app.recorder.RecordPlaybackManager;
import recorder.RecordSpan;
import app.span.AlignedImageSpan;
import app.span.TypedSpan;
import app.input.TableSpan;
import app.util.LogUtils;
import app.util.NetworkUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.ReportUtils;
import app.util.ResUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.span.NotesFontSizeSpan;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.StyleButton;
import java.util.HashMap;
import java.util.Map;

public class EditWidgetFragment extends NotesBaseFragment
        implements View.OnClickListener, LinedEditText.LinedEditListener, RecordPlaybackManager.RecordListener, KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener  {

    private TextView titleView;
    private TextView timeView;
    private SkinButton colorButton;
    private SkinButton skinButton;
    private NoteData noteData;
    private LinedEditText contentEditor;
    private String contentText;
    EditReceiver broadcastReceiver;
    private LinearLayout bodyLayout;
    private RelativeLayout rootLayout;
    private LinearLayout recordLayout;

    /**
     * Static and public, so one value is shared by every instance. refreshHeader updates the date
     * line only while currentState equals it.
     */
    public static String stateEdit = EditAction.ACTION_VIEW;
    private String currentState;

    private boolean isEditing = false;

    private AlertDialog alertDialog2;

    private long dateChangeTime;

    private Context context;
    private Uri noteUri;

    private RecordPlaybackManager recordManager;
    private SeekBar fontSizeSeekBar;
    private boolean isPlaying = false;

    public boolean isEditable2 = false;
    private StyleButton underlineButton;

    private EditWidget editWidget;
    private int beforeEditCount=0;
    private int lastSelectionStart = 0;
    private int lastSelectionEnd = 0;
    private int panelState = 0;
    private Dialog confirmDialog=null;
    private StyleSpanRenderer attachmentLoader;

    /**
     * Applies the seek bar's progress as a font size to every line of the paragraphs touched by
     * the selection, with one span per line. Type 1 only removes the size spans under the
     * selection, and layout is then not re-measured.
     */
    private void applyFontSize(int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", Integer.toString(type));
        StatsReporter.reportCounted(this.context, "010|003|01|040", StatsReporter.MODE_ONCE, params, null, false);
        Editable editable = this.contentEditor.getEditableText();
        int selectionStart = this.contentEditor.getSelectionStart();
        int selectionEnd = this.contentEditor.getSelectionEnd();
        // The selection can arrive reversed when made backwards. Everything below assumes start <=
        // end.
        if (selectionStart > selectionEnd) {
            int temp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = temp;
        }
        // Widen the range to whole paragraphs. It starts just after the newline before the
        // selection, or at 0 if there is none; a start of 0 searches from -1 and also gets -1. It
        // ends at the next newline at or after the selection end, or at the text length.
        // "ab\ncd\nef" with the cursor at 4 gives 3..5.
        int mLastEnter = editable.toString().lastIndexOf("\n", selectionStart - 1);
        int mNextEnter = editable.toString().indexOf("\n", selectionEnd);
        int mFinalStart = 0;
        if (-1 != mLastEnter) {
            mFinalStart = mLastEnter + 1;
        }
        int mFinalEnd = contentEditor.length();
        if (-1 != mNextEnter) {
            mFinalEnd = mNextEnter;
        }
        LogUtils.debug("EditWidgetFragment", "--------Touch FontSize SeekBar-----selectionStart:" + selectionStart + " selectionEnd:" + selectionEnd + " mLastEnter:"
                + mLastEnter + " mNextEnter:" + mNextEnter + " mFinalStart:" + mFinalStart + " mFinalEnd:" + mFinalEnd
                + " Progress:" + fontSizeSeekBar.getProgress());
        // Only size spans overlapping the selection itself are removed, not those over the rest of
        // the widened paragraphs.
        NotesFontSizeSpan[] oldspans = this.contentEditor.getEditableText().getSpans(selectionStart, selectionEnd, NotesFontSizeSpan.class);
        if (oldspans.length > 0) {
            for (NotesFontSizeSpan notesFontSizeSpan : oldspans) {
                editable.removeSpan(notesFontSizeSpan);
            }
        }
        if (type != 1) {
            // One SPAN_INCLUSIVE_INCLUSIVE (18) span is set per line, so text typed at either edge
            // of a line takes the size. The loop ends once the line ending at mFinalEnd is done
            // and mFinalStart steps past it. An empty line gets a zero-length span.
            while (mFinalStart <= mFinalEnd) {
                mNextEnter = this.contentEditor.getEditableText().toString().indexOf("\n", mFinalStart);
                if (mNextEnter < 0) {
                    mNextEnter = mFinalEnd;
                }
                if (mFinalStart <= mNextEnter) {
                    editable.setSpan(getSpanProvider(6, this.fontSizeSeekBar.getProgress()), mFinalStart, mNextEnter, 18);
                }
                mFinalStart = mNextEnter + 1;
            }
            measureContent();
            fixEditorHeight();
        }
    }

    private void showNetDisconnectDialog() {
        LogUtils.debug("EditWidgetFragment", "<showNetDisconnectDialog>");
        AlertDialog alertDialog = this.alertDialog2;
        // Shows the dialog only when none is already showing, the factory returned one, and the
        // host is not finishing. The assignment inside the condition replaces alertDialog2 even
        // when it is not shown.
        if ((alertDialog == null || !alertDialog.isShowing()) && (this.alertDialog2 = NetworkUtils.getInstance().createSettingsDialog(this.editWidget, this.alertDialog2)) != null && !this.editWidget.isFinishing()) {
            this.alertDialog2.show();
        }
    }

    private void refreshHeader() {
        this.titleView.setText(this.noteData.getNoteInfo().title);
        this.timeView.setText(getResources().getQuantityString(R.plurals.count_tab_text, this.beforeEditCount, Integer.valueOf(this.beforeEditCount)));
        // A pending date change is cleared on every refresh.
        this.dateChangeTime = 0L;
        if (stateEdit.equals(this.currentState)) {
            if (this.noteData.hasAlarm()) {
                updateDateText(true, this.noteData.getNoteInfo().getDateParts());
            } else {
                updateDateText(false, null);
            }
        }
    }

    /**
     * Toggles a character style of the button's type at the selection. When turning off, only
     * spans[0] is split or trimmed.
     */
    private void applyFontStyle(StyleButton styleButton, TypedSpan[] spans) {
        LogUtils.debug("EditWidgetFragment", "------Touch Font StyleButton------selectionStart:" + contentEditor.getSelectionStart() + " selectionEnd:" + contentEditor.getSelectionEnd()
                + " isActive:" + styleButton.getActiveState() + " type:" + styleButton.getType());
        HashMap<String, String> params = new HashMap<>();
        params.put("status", styleButton.getActiveState() ? "1" : "0");
        params.put("type", Integer.toString(styleButton.getType()));
        StatsReporter.reportCounted(this.context, "010|002|01|040", StatsReporter.MODE_ONCE, params, null, false);
        // The note is marked dirty before any check, even when nothing ends up changing.
        setNoteDirty(true);
        int selectionStart = this.contentEditor.getSelectionStart();
        int selectionEnd = this.contentEditor.getSelectionEnd();
        if (selectionStart > selectionEnd) {
            int temp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = temp;
        }
        // 需要取消样式
        if (styleButton.getActiveState()) {
            // The style is only turned off, and the button only goes inactive, when a span was
            // passed in.
            if (spans != null && spans.length > 0) {
                int spanStart = this.contentEditor.getEditableText().getSpanStart(spans[0]);
                int spanEnd = this.contentEditor.getEditableText().getSpanEnd(spans[0]);
                LogUtils.debug("EditWidgetFragment", "--------processFontStyleButtonTouchEvent---reset span---spanStart:" + spanStart + " spanEnd:" + spanEnd);
                this.contentEditor.getEditableText().removeSpan(spans[0]);
                if (selectionStart == selectionEnd) {
                    if (selectionStart == spanEnd) {
                        // The cursor is at the span's end. The span is re-set over the same range
                        // as SPAN_EXCLUSIVE_EXCLUSIVE (33), so text typed next no longer extends
                        // it. This is how the style gets switched off without touching existing
                        // text.
                        this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), spanStart, spanEnd, 33);
                    } else {
                        // The cursor is inside the span, so the span is split there. The left part
                        // is exclusive at both ends and the right part is SPAN_EXCLUSIVE_INCLUSIVE
                        // (34), so a character typed at the cursor falls outside both. A span 2..8
                        // with the cursor at 5 becomes 2..5 and 5..8.
                        this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), spanStart, selectionStart, 33);
                        this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), selectionStart, spanEnd, 34);
                    }
                } else if (spanStart == selectionStart && spanEnd > selectionEnd) {
                    this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), selectionEnd, spanEnd, 34);
                } else if (spanStart < selectionStart && spanEnd == selectionEnd) {
                    this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), spanStart, selectionStart, 34);
                } else if (spanStart < selectionStart && spanEnd > selectionEnd) {
                    this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), spanStart, selectionStart, 34);
                    this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), selectionEnd, spanEnd, 34);
                }
                styleButton.setActiveState(false);
            }
        } else {
            int spanStart = selectionStart;
            if (spans != null && spans.length > 0) { 
                int minStart = selectionStart;
                int maxEnd = selectionEnd;
                for (int i = 0; i < spans.length; i++) {
                    int spanStart2 = this.contentEditor.getEditableText().getSpanStart(spans[i]);
                    int spanEnd = this.contentEditor.getEditableText().getSpanEnd(spans[i]);
                    // The cursor sits exactly at the start of an existing span of this type. That
                    // span is re-set as SPAN_INCLUSIVE_INCLUSIVE (18) so typing at the cursor
                    // joins it, and nothing is merged. getSpanStart gives -1 for a span that is no
                    // longer attached, hence the >= 0 check.
                    if (selectionStart == selectionEnd && spanStart2 == selectionEnd && spanStart2 >= 0) {
                        LogUtils.debug("EditWidgetFragment", "---same span after cursor, change span flag---");
                        this.contentEditor.getEditableText().removeSpan(spans[i]);
                        this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), spanStart2, spanEnd, 18);
                        styleButton.setActiveState(true);
                        return;
                    }
                    // Every other passed span is removed and folded into one range together with
                    // the selection. Selection 4..6 with spans 2..5 and 5..9 becomes one span
                    // 2..9.
                    if (spanStart2 < minStart) {
                        minStart = spanStart2;
                    }
                    if (spanEnd > maxEnd) {
                        maxEnd = spanEnd;
                    }
                    this.contentEditor.getEditableText().removeSpan(spans[i]);
                }
                spanStart = minStart;
                selectionEnd = maxEnd;
            }
            LogUtils.debug("EditWidgetFragment", "---processFontStyleButtonTouchEvent, setSpan spanStartMin=" + spanStart + " spanEndMax=" + selectionEnd);
            try {
                // A non-empty range gets SPAN_EXCLUSIVE_INCLUSIVE. A plain cursor gets
                // SPAN_INCLUSIVE_INCLUSIVE, so the next typed text is taken into it. Bounds are
                // checked first because setSpan throws on positions outside the text. Any throw
                // skips the button state change.
                if (spanStart >= 0 && spanStart < selectionEnd && selectionEnd <= this.contentEditor.getText().length()) {
                    this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), spanStart, selectionEnd, 34);
                } else if (spanStart >= 0 && spanStart == selectionEnd && selectionEnd <= this.contentEditor.getText().length()) {
                    this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), spanStart, selectionEnd, 18);
                }
                styleButton.setActiveState(true);
            } catch (Exception e) {
                LogUtils.debug("EditWidgetFragment", "processFontStyleButtonTouchEvent add span" + e);
            }
        }
    }

    private void showConfirmDialog() {
        // Built once and reused. Confirming reports the event and resets the note state, while
        // cancelling only closes.
        if (confirmDialog == null) {
            confirmDialog = new MaterialAlertDialogBuilder(editWidget)
                .setMessage(R.string.yes_no_gotonoteLiset_edit_widget_message)
                .setPositiveButton(R.string.group_transfer_dialog_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReportUtils.trackEventVarargs("031|003|01|040",true,"cfrom","4");
                            resetNoteState();
                        }
                    }).setNegativeButton(R.string.bottom_sheet_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
        }
        confirmDialog.setCanceledOnTouchOutside(true);
        showDialogSafely(confirmDialog);
    }

    /**
     * Dialogs are dismissed and playback stopped before anything else.
     */
    private void deleteNote() {
        dismissAllDialogs(0);
        refreshStopPlayingBeforeDelete();
        // Deletion is skipped when there is no editor or isDeleteRecordSpanInRange reports true
        // for the whole text. The report at the end fires in every case.
        if (contentEditor != null && !contentEditor.isDeleteRecordSpanInRange(0, contentEditor.getEditableText().toString().length())) {
            // When the recent-delete notice is due, deletion waits for confirmation and the notice
            // time is stored only on confirm. The dialog cannot be cancelled by back or by
            // touching outside.
            if (NotesUtils.canShowRecentDeleteDialog()) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(editWidget);
                builder.setTitle(R.string.delete)
                        .setMessage(context.getString(R.string.list_delete_dialog_detail))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NotesUtils.updateRecentDeleteDialogTime(NotesApplication.getInstance(), "recently_delete_dialog_time");
                                deleteCurNote();
                            }
                    }).setCancelable(false);
                showDialogSafely(builder.create());
            } else {
                deleteCurNote();
            }
        }
        ReportUtils.trackEventVarargs("013|018|01|040", true, "module_name", "4");
    }

    private void applyParagraphLevel() {
        int noteType = noteData.getNoteInfo().getType();
        refreshEditorState(noteType);
    }

    private void processText(Editable editable) {
        attachmentLoader.processInvalidRecordTags(editable);
    }

    /**
     * Hides the keyboard, then 100 ms later slides the panel up from its own height to 0 over 300
     * ms. Nothing happens when messageHandler is null.
     */
    private void showBottomPanel() {
        hideSoftKeyboard();
        if (messageHandler != null) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // recordLayout is expected to exist after initStyleButtons.
                    if (recordLayout == null) {
                        initStyleButtons();
                    }
                    recordLayout.setVisibility(View.VISIBLE);
                    // measure(0, 0) passes UNSPECIFIED specs, so the panel reports its natural
                    // height before layout. That height is both the slide distance and the bottom
                    // scroll margin.
                    recordLayout.measure(0, 0);
                    // Outside view mode the editor stops being focusable while the panel is open.
                    if (!EditAction.ACTION_VIEW.equals(currentState)) {
                        contentEditor.setFocusable(false);
                    }
                    final int height = recordLayout.getMeasuredHeight();
                    final PathInterpolator quinticInterpolator = new PathInterpolator(0.28f, 0.81f, 0.36f, 1f);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(recordLayout, "translationY", height, 0).setDuration(300);
                    animator.setInterpolator(quinticInterpolator);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The margin and the navigation bar colour change when the slide
                            // starts, not when it ends.
                            changeScrollMarginBottom(height);
                            if (NotesStaticUtils.sIsApi33Allowed) {
                                editWidget.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(R.color.android_os_Build_VERSION_CODES_TIRAMISU_Navigation_bar_background_color));
                            } else {
                                editWidget.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(R.color.android_os_Build_VERSION_CODES_TIRAMISU_State_list_anim));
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
                    animator.start();
                }
            }, 100);
        }
    }

    /**
     * The first event is reported even with no note. After that, playback is stopped and each
     * widget-bound note id is compared with the numeric id at the end of noteUri. A match asks for
     * confirmation; otherwise launchSettings(8) is called.
     */
    private void checkWidgetState() {
        ReportUtils.trackEventVarargs("013|001|01|040",false, "is_secret","1");
        if (this.noteUri == null) {
            return;
        }
        ReportUtils.trackEventVarargs("013|018|01|040", true, "module_name", "2");
        boolean isInWidget = false;
        Map<Integer, Integer> map = com.vivo.notes.appwidget.WidgetNoteDataManager.getInstance(this.context).getWidgetNoteIdMap();
        refreshStopPlayingBeforeDelete();
        for (Integer num : map.values()) {
            if (num == ContentUris.parseId(this.noteUri)) {
                isInWidget = true;
                break;
            }
        }

        if (isInWidget) {
            showDeleteConfirmDialog();
        }else{
            launchSettings(8);
        }
    }

    /**
     * Toggles a paragraph style of the button's type on the paragraphs touched by the selection.
     * Turning it on first trims overlapping paragraph spans to the parts outside those paragraphs.
     * It then adds one span, merged with same-kind spans on the neighbouring paragraphs.
     */
    private void applyParagraphStyle(StyleButton styleButton, LeadingMarginSpan[] spans, TypedSpan[] spanProviders) {
        LogUtils.debug("EditWidgetFragment", "--------Touch Paragraph StyleButton------selectionStart:" + this.contentEditor.getSelectionStart() + " selectionEnd:" + this.contentEditor.getSelectionEnd()
                + " isActive:" + styleButton.getActiveState() + " type:" + styleButton.getType());
        // Type 9 toggles are not reported.
        if (9 != styleButton.getType()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("status", styleButton.getActiveState() ? "1" : "0");
            params.put("type", Integer.toString(styleButton.getType()));
            StatsReporter.reportCounted(this.context, "010|001|01|040", StatsReporter.MODE_ONCE, params, null, false);
        }
        setNoteDirty(true);
        Editable editable = this.contentEditor.getEditableText();
        int selectionStart = this.contentEditor.getSelectionStart();
        int selectionEnd = this.contentEditor.getSelectionEnd();
        if (selectionStart > selectionEnd) {
            int temp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = temp;
        }
        // Turning off clears the paragraph spans and checkboxes in the selection, but only when
        // spans were passed in.
        if (styleButton.getActiveState()) {
            if (spans != null && spans.length > 0) {
                clearCurrentParagraphSpan(selectionStart, selectionEnd);
                cleanSelectionCheckbox(selectionStart, selectionEnd);
                styleButton.setActiveState(false);
            }
        } else {
            // 当前段的起始位置
            int mLastEnter = editable.toString().lastIndexOf("\n", selectionStart - 1);
            // 当前段的结束位置
            int mNextEnter = editable.toString().indexOf("\n", selectionEnd);
            if (spans != null && spans.length > 0) {
                int count = 1;
                for (LeadingMarginSpan span : spans) {
                    int type = NotesStaticUtils.getSpanType(span);
                    int spanStart = this.contentEditor.getEditableText().getSpanStart(span);
                    int spanEnd = this.contentEditor.getEditableText().getSpanEnd(span);
                    LogUtils.debug("EditWidgetFragment", "---------processParagraphStyleButtonTouchEvent--------span数量:" + count + " type:" + type + " spanStart:" + spanStart + " spanEnd:" + spanEnd);
                    // Each existing paragraph span is handled by one of four cases. A span fully
                    // inside the selection is dropped. A span covering the selection is dropped
                    // and rebuilt outside it. A span starting before the selection and ending
                    // inside keeps the part before the current paragraph. The else branch,
                    // starting after the selection start and ending past its end, keeps the part
                    // after it.
                    if (spanStart <= selectionStart || spanEnd <= selectionEnd) {
                        if (spanStart >= selectionStart && spanEnd <= selectionEnd) {
                            this.contentEditor.getEditableText().removeSpan(span);
                        } else {
                            if (spanStart <= selectionStart && spanEnd >= selectionEnd) {
                                this.contentEditor.getEditableText().removeSpan(span);
                                // 根据选区前后是否还有换行，保留选区之外段落的样式
                                boolean isFirstParagraph = !this.contentEditor.getEditableText().toString().substring(spanStart, selectionStart).contains("\n");
                                boolean isLastParagraph = !this.contentEditor.getEditableText().toString().substring(selectionEnd, spanEnd).contains("\n");
                                LogUtils.debug("EditWidgetFragment", "---reset span---spanStart:" + spanStart + " spanEnd:" + spanEnd + " isFirstParagraph:" + isFirstParagraph + " isLastParagraph:" + isLastParagraph);
                                // For example, "aa\nbb\ncc" with one span 0..8 and the cursor at 4
                                // gives mLastEnter 2 and mNextEnter 5. Neither end paragraph is
                                // the cursor's, so 0..2 and 6..8 are restored.
                                if (!isFirstParagraph || !isLastParagraph) {
                                    if (isFirstParagraph && !isLastParagraph) {
                                        if (mNextEnter < spanEnd) {
                                            // 保留 mNextEnter-->spanEnd
                                            this.contentEditor.getEditableText().setSpan(getSpanProvider(type, -1), mNextEnter + 1, spanEnd, 18);
                                        }
                                    } else if (!isFirstParagraph && isLastParagraph) {
                                        // 保留 spanStart-->mLastEnter
                                        this.contentEditor.getEditableText().setSpan(getSpanProvider(type, -1), spanStart, mLastEnter, 18);
                                    } else {
                                        // spanStart-->mLastEnter和mNextEnter-->spanEnd
                                        LogUtils.debug("EditWidgetFragment", "------middle paragraph-----mLastEnter:" + mLastEnter + " mNextEnter:" + mNextEnter);
                                        this.contentEditor.getEditableText().setSpan(getSpanProvider(type, -1), spanStart, mLastEnter, 18);
                                        this.contentEditor.getEditableText().setSpan(getSpanProvider(type, -1), mNextEnter + 1, spanEnd, 18);
                                    }
                                }
                            } else if (spanStart < selectionStart && spanEnd < selectionEnd) {
                                this.contentEditor.getEditableText().removeSpan(span);
                                // The head is restored only when a newline lies between the span
                                // start and the selection, meaning the span reaches into an
                                // earlier paragraph.
                                if (this.contentEditor.getEditableText().toString().substring(spanStart, selectionStart).contains("\n")) {
                                    this.contentEditor.getEditableText().setSpan(getSpanProvider(type, -1), spanStart, mLastEnter, 18);
                                }
                            }
                        }
                    } else {
                        this.contentEditor.getEditableText().removeSpan(span);
                        if (this.contentEditor.getEditableText().toString().substring(selectionEnd, spanEnd).contains("\n")) {
                            this.contentEditor.getEditableText().setSpan(getSpanProvider(type, -1), mNextEnter + 1, spanEnd, 18);
                        }
                    }
                    count++;
                }
                cleanSelectionCheckbox(selectionStart, selectionEnd);
            }

            // The selection and paragraph bounds are read again after the edits above and
            // normalised the same way.
            selectionStart = this.contentEditor.getSelectionStart();
            selectionEnd = this.contentEditor.getSelectionEnd();
            if (selectionStart > selectionEnd) {
                int temp = selectionEnd;
                selectionEnd = selectionStart;
                selectionStart = temp;
            }
            mLastEnter = this.contentEditor.getText().toString().lastIndexOf("\n", selectionStart - 1);
            mNextEnter = this.contentEditor.getText().toString().indexOf("\n", selectionEnd);
            int mFinalStart;
            if (-1 != mLastEnter) {
                mFinalStart = mLastEnter + 1;
            } else {
                mFinalStart = 0;
            }
            int mFinalEnd;
            if (-1 != mNextEnter) {
                mFinalEnd = mNextEnter;
            } else {
                mFinalEnd = contentEditor.length();
            }
            LogUtils.debug("EditWidgetFragment", "----------active paragraph span 1----mFinalStart:" + mFinalStart + " mFinalEnd:" + mFinalEnd + " mLastEnter:" + mLastEnter + " mNextEnter:" + mNextEnter);
            if (spanProviders != null && spanProviders.length > 0) {
                for (int i = 0; i < spanProviders.length; i++) {
                    int spanStart2 = this.contentEditor.getEditableText().getSpanStart(spanProviders[i]);
                    int spanEnd = this.contentEditor.getEditableText().getSpanEnd(spanProviders[i]);
                    // A same-kind span that ends exactly at the newline before the paragraph, or
                    // starts right after the newline that ends it, is removed and its range
                    // absorbed. For "aa\nbb" with span 0..2 and the cursor at 4, mLastEnter 2
                    // equals its end, so the new span runs 0..5.
                    if (-1 != mLastEnter && mLastEnter == spanEnd) {
                        LogUtils.debug("EditWidgetFragment", "---merge last paragraph span---");
                        this.contentEditor.getEditableText().removeSpan(spanProviders[i]);
                        mFinalStart = spanStart2;
                    } else if (-1 != mNextEnter && mNextEnter + 1 == spanStart2) {
                        LogUtils.debug("EditWidgetFragment", "---merge next paragraph span---");
                        this.contentEditor.getEditableText().removeSpan(spanProviders[i]);
                        mFinalEnd = spanEnd;
                    }
                }
            }
            LogUtils.debug("EditWidgetFragment", "----------active paragraph span 2----mFinalStart:" + mFinalStart + " mFinalEnd:" + mFinalEnd);
            // If any paragraph span still overlaps the range, nothing is added, so a paragraph
            // never carries two paragraph styles.
            LeadingMarginSpan[] paragraphSpans = this.contentEditor.getEditableText().getSpans(mFinalStart, mFinalEnd, LeadingMarginSpan.class);
            if (paragraphSpans != null && paragraphSpans.length > 0) {
                return;
            }
            // SPAN_INCLUSIVE_INCLUSIVE keeps text typed at either edge inside the paragraph style.
            this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), mFinalStart, mFinalEnd, 18);
            // Types 7 and 8 get a zero-width space when the range is empty, or when a newline sits
            // at its last or first character.
            if (styleButton.getType() == 7 || styleButton.getType() == 8) {
                if (mFinalStart == mFinalEnd) {
                    LogUtils.debug("EditWidgetFragment", "---insert TAG_INVISIBLE---processParagraphStyleButtonTouchEvent1");
                    insertContentAt(mFinalStart, "\u200b");
                } else if (mFinalEnd - 1 >= 0 && mFinalEnd <= this.contentEditor.getText().length() && "\n".equals(this.contentEditor.getEditableText().toString().substring(mFinalEnd - 1, mFinalEnd))) {
                    LogUtils.debug("EditWidgetFragment", "---insert TAG_INVISIBLE---processParagraphStyleButtonTouchEvent2");
                    insertContentAt(mFinalEnd, "\u200b");
                } else if (mFinalStart >= 0 && mFinalStart + 1 <= this.contentEditor.getText().length() && "\n".equals(this.contentEditor.getEditableText().toString().substring(mFinalStart, mFinalStart + 1))) {
                    LogUtils.debug("EditWidgetFragment", "---insert TAG_INVISIBLE---processParagraphStyleButtonTouchEvent3");
                    insertContentAt(mFinalStart, "\u200b");
                }
            } else if (styleButton.getType() == 9) {
                addSelectionCheckboxes(selectionStart, selectionEnd);
            }
            // 处理段落样式中包含图片的情况
            if (this.contentEditor.getEditableText().toString().substring(mFinalStart, mFinalEnd).contains("__END_OF_PART__")) {
                AlignedImageSpan[] imageSpans1 = this.contentEditor.getEditableText().getSpans(mFinalStart, mFinalEnd, AlignedImageSpan.class);
                for (AlignedImageSpan span2 : imageSpans1) {
                    int spanStart = this.contentEditor.getEditableText().getSpanStart(span2);
                    int spanEnd = this.contentEditor.getEditableText().getSpanEnd(span2);
                    if (spanEnd - spanStart > 1) {
                        LogUtils.debug("EditWidgetFragment", "---add paragraph span include image, clear paragraph span of image---spanStart=" + spanStart + " spanEnd=" + spanEnd);
                        clearCurrentParagraphSpan(spanStart, spanEnd);
                    }
                }
            }
            if (this.contentEditor.getEditableText().toString().substring(mFinalStart, mFinalEnd).contains("__RECORD__")) {
                RecordSpan[] recordSpans = this.contentEditor.getEditableText().getSpans(mFinalStart, mFinalEnd, RecordSpan.class);
                for (RecordSpan recordSpan : recordSpans) {
                    int spanStart = this.contentEditor.getEditableText().getSpanStart(recordSpan);
                    int spanEnd = this.contentEditor.getEditableText().getSpanEnd(recordSpan);
                    if (spanEnd - spanStart > 1) {
                        LogUtils.debug("EditWidgetFragment", "---add paragraph span include record, clear paragraph span of image---spanStart=" + spanStart + " spanEnd=" + spanEnd);
                        clearCurrentParagraphSpan(spanStart, spanEnd);
                    }
                }
            }

            // The current selection is re-applied after the span edits.
            setSelectionRange(this.contentEditor.getSelectionStart(), this.contentEditor.getSelectionEnd());
        }
    }


}
