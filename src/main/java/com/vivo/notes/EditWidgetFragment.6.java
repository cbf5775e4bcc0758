package com.vivo.notes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.LeadingMarginSpan;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.autolink.AutolinkSpan;
import app.bitmapcache.EmptyImageSpan;
import app.bitmapcache.ImageSpanLoader;
import checklist.CheckboxEditor;
import checklist.CheckedItemSpan;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.span.NotesCheckLeadingSpan;
import com.vivo.notes.span.NotesFontSizeSpan;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.StyleButton;
import com.vivo.notes.widget.TextViewNumber;
import com.vivo.notes.widget.TitleEditText;
import app.editor.EditAction;
import app.editor.EditorUtils;
import app.editor.NoteInfo;
import app.editor.NotesSaveLoadHelper;
import app.editor.NotesSpeechHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import keyboard.KeyboardInputConnection;
import recorder.RecordManager;
import recorder.RecordSpan;
import app.notes.StyleSpanRenderer;
import app.span.AlignedImageSpan;
import app.span.LocationSpan;
import app.span.TypedSpan;
import app.distribution.StatsReporter;
import table.TableUtils;
import app.input.TableSpan;
import app.util.ActivityTracker;
import app.util.FileUtils;
import app.util.LanguageUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.ReportUtils;

public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener, LinedEditText.LinedEditListener, RecordManager.RecordListener, KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {

    private static final String TAG = "EditWidgetFragment";
    public static String stateEdit2 = EditAction.ACTION_EDIT;
    public static String stateNew = EditAction.ACTION_ADD;

    private boolean checkboxChanged = false;

    private EditWidget editWidget;

    private LinedEditText contentEditor;
    private TitleEditText titleEditor;
    private TextView dateView;
    private TextViewNumber pageNumberView;

    private LinearLayout bottomBar2;
    private LinearLayout toolbarLayout;
    private LinearLayout bottomLayout;
    private LinearLayout formatLayout;

    private Uri noteUri;
    private String contentText;
    private CheckboxEditor checkboxEditor;

    private ArrayList<String> partIds;

    private boolean isEditing = false;
    private int cursorMode;
    private String currentState;
    private int scrollOffset = 0;
    private int lastCursorPosition = 0;

    private NotesSaveLoadHelper noteData;
    private NotesSpeechHelper speechHelper;

    private boolean isRecording2 = false;
    private RecordSpan currentRecordSpan = null;

    private boolean alarmChanged = false;
    private long noteId = -1;

    private boolean isPlaying = false;
    public boolean isEditable2 = false;
    private boolean isBusy = false;

    private LinearLayout alignLayout;

    private ImageTextButton btnFont;
    private ImageTextButton decryptButton;
    private ImageTextButton encryptButton;
    private ImageTextButton alarmButton;
    private ImageTextButton btnBullet;

    ClearCacheReceiver pictureCacheReceiver;

    private StyleButton boldButton2;
    private StyleButton italicButton;
    private StyleButton strikeButton;
    private StyleButton underlineButton;
    private StyleButton bulletButton;
    private StyleButton bulletButton2;
    private StyleButton numberButton2;
    private StyleButton checkButton;

    private SeekBar fontSizeSeekBar;
    private ImageTextButton recordButton;
    private ImageTextButton btnDrawing;

    EditReceiver broadcastReceiver;
    private Dialog alarmDialog;

    private Context context;

    private View rootView;

    private ImageSpanLoader attachmentCache;

    private Dialog confirmDialog2;

    private CursorState currentItem;
    private int currentSelection;

    private RelativeLayout backgroundLayout;
    private LinearLayout bodyLayout;
    private ImageView imageView;

    /**
     * Clears the access-tips preference, then runs the speech button action again.
     */
    private DialogInterface.OnClickListener clearListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            NotesUtils.clearAccessTipsPref(context);
            onSpeechButtonClick();
        }
    };
    private StyleSpanRenderer attachmentLoader;
    private HashMap<String, RecordSpan> recordMap = new HashMap<>();

    private class CursorState {
        RelativeLayout focusedLayout;
        LinedEditText editor;
        int cursor;


        /**
         * Takes the focused child of bottomBar2. If it is a content view, that editor becomes
         * current with the cursor at its end.
         */
        CursorState() {
            this.focusedLayout = (RelativeLayout) bottomBar2.getFocusedChild();
            if (this.editor == null) {
                if (this.focusedLayout != null && this.focusedLayout.getId() == R.id.content) {
                    setEditor((LinedEditText) focusedLayout.findViewById(R.id.content));
                    setCursor(getEditor().getText().length());
                }
            } else {
                this.cursor = getEditor().getSelectionStart();
            }
        }

        public LinedEditText getEditor() {
            return this.editor;
        }

        public void setCursor(int a) {
            cursor = a;
        }

        public void setEditor(LinedEditText editor2) {
            editor = editor2;
        }
    }

    /**
     * Shows the recording icon for record states 2 and 4 and the play icon for 18 and 19,
     * disabling the button in both cases. View state leaves it untouched.
     */
    private void updateRecordButton() {
        if ((currentRecordSpan != null) && (currentRecordSpan.getRecord() != null)) {
            if (EditAction.ACTION_VIEW.equals(currentState)) {
                return;
            }
            int recordState = currentRecordSpan.getRecord().state;
            if (recordState == 2 || recordState == 4) {
                ImageTextButton imageTextButton = recordButton;
                if (imageTextButton != null) {
                    imageTextButton.setImgResource(R.drawable.record_btn_recording);
                    recordButton.setEnabled(false);
                }
            } else if (currentRecordSpan.getRecord().state == 18 || currentRecordSpan.getRecord().state == 19) {
                ImageTextButton imageTextButton = recordButton;
                if (imageTextButton != null) {
                    imageTextButton.setImgResource(R.drawable.record_btn_play);
                    recordButton.setEnabled(false);
                }
            }
        } else {
            LogUtils.error(TAG, "updateRecordBtn mImageSpan or RecordSpanData is null");
        }
    }

    /**
     * Sets the builder as the editor's text first, so that getUrls() reports the links found in
     * it. The link positions are then copied onto the builder as AutolinkSpans. Note that this
     * replaces whatever the editor showed before.
     */
    private SpannableStringBuilder addAutoLinkSpans(SpannableStringBuilder builder, LinedEditText text) {
        text.setText(builder);
        Spannable url = SpannableString.valueOf(text.getText());
        for (URLSpan span : text.getUrls()) {
            int start = url.getSpanStart(span);
            int end = url.getSpanEnd(span);
            // Empty links are skipped. A link that fails to convert is logged and dropped, and the
            // remaining links are still processed.
            if (end > start) {
                try {
                    // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not
                    // join the link.
                    builder.setSpan(AutolinkSpan.fromUrl(span.getURL(), null), start, end, 33);
                } catch (Exception e) {
                    LogUtils.debug(TAG, "---addAutolink FAILED---");
                    e.printStackTrace();
                }
            }
        }
        return builder;
    }

    /**
     * Copies the editor's text, fills NoteInfo, then hands off to doSave2. If there is no editor,
     * or the copy throws, nothing is saved.
     */
    private void saveNoteInfo(boolean async) {
        updateNoteTitle();
        if (contentEditor != null) {
            Editable editable;
            try {
                // newEditable copies the text, so processText and getSpannedText below work on a
                // snapshot rather than the live editor content.
                editable = Editable.Factory.getInstance().newEditable(contentEditor.getEditableText());
            } catch (Exception e) {
                LogUtils.error(TAG, "doHelpSave exception, " + e.toString());
                return;
            }

            noteData.getNoteInfo().setContent(editable.toString());
            noteData.getNoteInfo().setUri(noteUri);
            noteData.getNoteInfo().setTrashed(isBusy);
            noteData.getNoteInfo().setReadOnly(checkboxChanged);
            noteData.getNoteInfo().setPictures(partIds);
            // Notes opened from Hiboard are saved with type 3.
            if (editWidget.isFromHiboard) {
                noteData.getNoteInfo().setType(3);
            }

            processText(editable);
            // The state and font style are set after processText has run on the snapshot, right
            // before the save is issued.
            noteData.setState(currentState);
            noteData.setFontStyle(getSpannedText(-1, -1, editable));
            noteData.doSave2(async);
        } else {
            LogUtils.error(TAG, "doSave mContent is empty");
        }
    }

    /**
     * True when the position sits on the leading edge of any table span: the span end in RTL, the
     * span start otherwise. The first match ends the search.
     */
    private boolean isClickOnTable(int currentPosition) {
        Editable editable = contentEditor.getEditableText();
        int length = contentEditor.getText().length();
        boolean ret = false;
        for (TableSpan tableSpan : editable.getSpans(0, length, TableSpan.class)) {
            if ((isRtl && (currentPosition == contentEditor.getEditableText().getSpanEnd(tableSpan)))
            || (!isRtl && (currentPosition == contentEditor.getEditableText().getSpanStart(tableSpan)))) {
                ret = true;
                break;
            }
        }
        LogUtils.debug(TAG, "isClickOnTableStart ret:" + ret + " clickPosition:" + currentPosition);
        return ret;
    }

    /**
     * Rebuilds a typed span from getSpanProvider. For i == 6, the provider also receives the
     * span's font-size level; every other i passes level -1.
     */
    private void updateSpanFlag(int i, int style, int start, int end, int sizeStart, int sizeEnd, TypedSpan span, boolean isScheduledUri) {
        int level = -1;
        if (i == 6) {
            level = ((NotesFontSizeSpan) span).getLevel();
        }
        TypedSpan typeSpan = getSpanProvider(i, level);
        if (typeSpan != null) {
             // For scheduled URIs, only empty spans are removed and nothing else changes. An empty
             // span is one where start == end.
             if (isScheduledUri) {
                 if (start == end) {
                     try {
                         contentEditor.getEditableText().removeSpan(span);
                         return;
                     } catch (Exception e) {
                         LogUtils.debug(TAG, "---updateSpanFlag FAILED!---" + e);
                         e.printStackTrace();
                         return;
                     }
                 }
                 return;
             }
            try {
                if (start >= end) {
                    return;
                }
                // Replaces the span only when style is 18 and i is outside 6–9. The new span uses
                // flag 34 (SPAN_EXCLUSIVE_INCLUSIVE), so text typed at its end extends it.
                if (style == 18 && i != 7 && i != 8 && i != 9 && i != 6) {
                    contentEditor.getEditableText().removeSpan(span);
                    contentEditor.getEditableText().setSpan(typeSpan, start, end, 34);
                }
            } catch (Exception e2) {
                LogUtils.debug(TAG, "---updateSpanFlag FAILED!---" + e2);
                e2.printStackTrace();
            }
        }
    }

    private void onCheckButtonClick() {
        int start = contentEditor.getSelectionStart();
        // Each window is exactly as long as its marker (15, 10 and 2 chars), so the substring ends
        // at the cursor. The "> 0" guard keeps the substring start from going negative.
        if (start - 15 > 0 && contentEditor.getText().toString().substring(start - 15, start).contains("__END_OF_PART__")) {
            LogUtils.debug(TAG, "---contains TAG, insert [Enter Key]---");
            contentEditor.getEditableText().insert(start, "\n");
            start++;
        } else if (start - 10 > 0 && contentEditor.getText().toString().substring(start - 10, start).contains("__RECORD__")) {
            LogUtils.debug(TAG, "---contains TAG, insert [Enter Key]---");
            contentEditor.getEditableText().insert(start, "\n");
            start++;
        } else if (start - 2 > 0 && contentEditor.getText().toString().substring(start - 2, start).contains("\u25c0 ") || TableUtils.isCursorAfterCellEnd(contentEditor)) {
            LogUtils.debug(TAG, "---contains TAG, insert [Enter Key]---");
            contentEditor.getEditableText().insert(start, "\n");
            start++;
        }
        // Spans are read after any inserted newline, using the shifted start.
        LeadingMarginSpan[] spans = contentEditor.getEditableText().getSpans(start, contentEditor.getSelectionEnd(), LeadingMarginSpan.class);
        TypedSpan[] checkSpans = contentEditor.getEditableText().getSpans(0, contentEditor.length(), NotesCheckLeadingSpan.class);
        Map<String, String> report = new HashMap<>();
        report.put("status", checkButton.getActiveState() ? "1" : "0");
        StatsReporter.reportCounted(context, "006|002|01|040", StatsReporter.MODE_ONCE, report, null, false);
        ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "2");
        applyParagraphStyle(checkButton, spans, checkSpans);
    }

    private void saveNote() {
        saveNoteInfo(false);
    }

    /**
     * Counts as a margin touch when the touch lies in the outer 10% on the trailing side. On a
     * 1080 px wide screen that means x > 972 for LTR, or x < 108 for RTL.
     */
    private boolean isTouchOnMargin(MotionEvent event) {
        return (isRtl
                ? event.getX() < ((double) context.getResources().getDisplayMetrics().widthPixels) * 0.1
                : event.getX() > ((double) context.getResources().getDisplayMetrics().widthPixels) * 0.9)
                ;
    }

    private void updateSpeechDuration() {
        String recordCurTime = NotesStaticUtils.formatDurationMinSec(speechHelper.getRecognizerState());
        LogUtils.verboseIfEnabled(TAG, "<updateSpeechDuration> recordCurTime: " + recordCurTime);
        pageNumberView.setText(recordCurTime);
    }

    /**
     * Turns filled and empty bullet markers into checkbox images with a hanging indent. Notes with
     * a voice path are returned unchanged. If reading that path throws, the method continues.
     */
    private SpannableStringBuilder addFontStyleSpans(SpannableStringBuilder builder) {
        try {
            if (noteData.getNoteInfo().getVoicePath() != null) {
                return builder;
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "---FONT_STYLE_POSITION DOES NOT EXISTS!---");
        }
        Pattern pattern = Pattern.compile(NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY);
        String html = builder.toString();
        Matcher matcher = pattern.matcher(builder);
        Bitmap checkedBitmap = createCheckboxBitmap(true);
        Bitmap uncheckedBitmap = createCheckboxBitmap(false);
        // The indent is cursorMode plus the checkbox width. For example, with cursorMode 20 and a
        // 48 px bitmap, wrapped lines start 68 px in.
        int leadingMargin = cursorMode + checkedBitmap.getWidth();
        while (matcher.find()) {
            // Each item runs from its marker to the next newline. If there is no later newline
            // (indexOf gives -1), it runs to the end of the text. The html snapshot stays aligned
            // with the builder because setSpan never changes the characters.
            int nlIndex = html.indexOf("\n", matcher.start());
            if (NoteInfo.BULLET_FILLED.equals(matcher.group())) {
                builder.setSpan(new AlignedImageSpan(editWidget, checkedBitmap, 1), matcher.start(), matcher.end(), 33);
                if (nlIndex > matcher.start()) {
                    // Flag 18 (SPAN_INCLUSIVE_INCLUSIVE) lets the indent grow as the item's line
                    // is edited.
                    builder.setSpan(new NotesCheckLeadingSpan(cursorMode, leadingMargin), matcher.start(), nlIndex, 18);
                    // Only filled markers get a CheckedItemSpan.
                    builder.setSpan(new CheckedItemSpan(), matcher.start(), nlIndex, 34);
                } else {
                    builder.setSpan(new NotesCheckLeadingSpan(cursorMode, leadingMargin), matcher.start(), html.length(), 18);
                    builder.setSpan(new CheckedItemSpan(), matcher.start(), html.length(), 34);
                }
            } else {
                builder.setSpan(new AlignedImageSpan(editWidget, uncheckedBitmap, 1), matcher.start(), matcher.end(), 33);
                if (nlIndex > matcher.start()) {
                    builder.setSpan(new NotesCheckLeadingSpan(cursorMode, leadingMargin), matcher.start(), nlIndex, 18);
                } else {
                    builder.setSpan(new NotesCheckLeadingSpan(cursorMode, leadingMargin), matcher.start(), html.length(), 18);
                }
            }
        }
        return builder;
    }

    /**
     * True when the touch falls more than 10 px plus 16 dp below the bottom of the line holding
     * the offset. For example, at density 3 with a line bottom of 500, the threshold is y > 558. A
     * null editor, event or layout gives false.
     */
    private boolean isClickSpanBelowMargin(int currentLineEnd, MotionEvent e) {
        if (contentEditor == null || e == null) {
            return false;
        }
        Layout layout = contentEditor.getLayout();
        if (layout == null) {
            return false;
        }
        int currentLine = layout.getLineForOffset(currentLineEnd);
        Rect recordSpanRect = new Rect();
        layout.getLineBounds(currentLine, recordSpanRect);
        LogUtils.debug(TAG, "isClickSpanBelowMargin,yPos:" + e.getY() + ",recordSpanRectTop:" + recordSpanRect.top + ",recordSpanRectBottom:" + recordSpanRect.bottom);
        return e.getY() > ((float) (recordSpanRect.bottom + 10 + NotesStaticUtils.dpToPxInt(context, 16)));
    }

    /**
     * Pushes a new mode into every LocationSpan. The call is a no-op when the mode equals the last
     * one applied, which is kept in currentSelection.
     */
    private void updateTableIndent(int newMode) {
        if (contentEditor == null) {
            LogUtils.debug(TAG, "mContent is null, return");
            return;
        }

        if (newMode == currentSelection) {
            return;
        }

        Editable editable = contentEditor.getEditableText();
        int length = contentEditor.getText().length();
        for (LocationSpan tableSpan : editable.getSpans(0, length, LocationSpan.class)) {
            if (tableSpan != null) {
                tableSpan.setMode(newMode);
                // Setting each span again on its own range makes the editor re-layout with the new
                // mode.
                contentEditor.getEditableText().setSpan(tableSpan, contentEditor.getEditableText().getSpanStart(tableSpan), contentEditor.getEditableText().getSpanEnd(tableSpan), 33);
            }
        }
        currentSelection = newMode;
    }

    /**
     * Keeps the fragment's state and noteData's state in step.
     */
    private void setNoteType(String state) {
        currentState = state;
        noteData.setState(state);
    }

    private boolean isWidgetAttached() {
        return (editWidget != null && editWidget.isCurrentFragmentShowing(this));
    }

    /**
     * With an alarm set, this shows a reusable delete/modify list. Without one, it opens the
     * date-time picker after 20 ms. Both paths first hide the keyboard and close other dialogs.
     */
    private void showAlarmSetting(boolean fromWidget) {
        hideSoftKeyboard();
        dismissAllDialogs(0);
        LogUtils.debug(TAG, "---setNotesAlarmTime mNoteInfo.getHasAlarm()=" + noteData.getNoteInfo().getLayout());
        if (noteData.hasAlarm()) {
            // The dialog is built once, and the same instance is reused on later calls.
            if (this.alarmDialog != null && this.alarmDialog.isShowing()) {
                return;
            }
            if (this.alarmDialog == null) {
                ArrayList<String> items = new ArrayList<>(2);
                items.add(this.context.getString(R.string.delete_title));
                items.add(this.context.getString(R.string.str_modify));
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(editWidget).setPositiveButton(null, null).setNegativeButton(null, null);
                builder.setItems((String[]) items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is "delete" and index 1 is "modify", following the order the
                        // items were added.
                        if (which == 0) {
                            StatsReporter.reportCounted(EditWidgetFragment.this.context, "007|004|01|040", StatsReporter.MODE_DAILY, null, null, false);
                            EditWidgetFragment.this.showDiscardDialog();
                            if (EditAction.ACTION_VIEW.equals(EditWidgetFragment.this.currentState)) {
                                EditWidgetFragment.this.alarmChanged = false;
                            }
                        } else if (which == 1) {
                            StatsReporter.reportCounted(EditWidgetFragment.this.context, "007|003|01|040", StatsReporter.MODE_DAILY, null, null, false);
                            Intent intent = new Intent();
                            intent.setClass(EditWidgetFragment.this.editWidget, DateTimePickerActivity.class);
                            Bundle bundle = new Bundle();
                            if (EditWidgetFragment.this.noteData.isStateActive()) {
                                bundle.putLong("alarmTimeMillis", EditWidgetFragment.this.noteData.getNoteInfo().getAlarmTime());
                            } else {
                                // -1 tells the picker there is no active alarm time to preset.
                                bundle.putLong("alarmTimeMillis", -1L);
                            }
                            bundle.putBoolean("isFromModifyClick", true);
                            intent.putExtra("alarmTime", bundle);
                            if (EditWidgetFragment.this.isAdded()) {
                                EditWidgetFragment.this.startActivityWithAnim(intent, fromWidget);
                            }
                            if (EditWidgetFragment.this.currentState == EditAction.ACTION_VIEW) {
                                EditWidgetFragment.this.alarmChanged = false;
                            }
                        }
                    }
                });
                this.alarmDialog = builder.create();
            }
            showDialogSafely(this.alarmDialog);
        } else if (this.messageHandler != null) {
            this.messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(editWidget, DateTimePickerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("alarmTimeMillis", noteId);
                    intent.putExtra("alarmTime", bundle);
                    startActivityWithAnim(intent, fromWidget);
                    if (EditWidgetFragment.this.currentState == EditAction.ACTION_VIEW) {
                        ReportUtils.trackEventVarargs("013|013|01|040", true, "button_style", EditWidgetFragment.this.alarmChanged ? "1" : "2", "edit_status", "1");
                        EditWidgetFragment.this.alarmChanged = false;
                    }
                }
            }, 20L);
        }
    }

    /**
     * Restores toolbar states from the array. Key 9 is the checkbox, keys 1–8 map to the buttons
     * below, and key 6 holds a font-size level. Missing keys read as 0, which means inactive. The
     * checkbox is restored even when formatLayout is null.
     */
    private void restoreStyleState(SparseArray array) {
        boolean isActive = false;
        checkButton.setActiveState((Integer) array.get(9, 0) == 1);
        if (formatLayout != null)  {
            for (int styleNumber = 1; styleNumber <= 9; styleNumber++) {
                isActive = false;
                if ((Integer) array.get(styleNumber, 0) == 1) {
                    isActive = true;
                }
                switch (styleNumber) {
                    case 1:
                        boldButton2.setActiveState(isActive);
                        break;
                    case 2:
                        italicButton.setActiveState(isActive);
                        break;
                    case 3:
                        underlineButton.setActiveState(isActive);
                        break;
                    case 4:
                        strikeButton.setActiveState(isActive);
                        break;
                    case 5:
                        bulletButton2.setActiveState(isActive);
                        break;
                    case 6: {
                        // The level defaults to 1 when key 6 is absent. A value of -1, or the
                        // current progress, leaves the seek bar alone.
                        int level = (Integer) array.get(styleNumber, 1);
                        if (-1 != level && fontSizeSeekBar.getProgress() != level) {
                            fontSizeSeekBar.setProgress(level);
                            break;
                        } else {
                            break;
                        }
                    }
                    case 7:
                        bulletButton.setActiveState(isActive);
                        break;
                    case 8:
                        numberButton2.setActiveState(isActive);
                        break;
                }
            }
        }
    }

    /**
     * Adds a paragraph view to bottomBar2 and makes it the current editor. A negative position
     * appends the view at the end and puts the cursor after the text. Any other value inserts at
     * that child index.
     */
    private void addParagraphView(View layout, int position) {
        LinedEditText et = (LinedEditText) layout.findViewById(R.id.content);
        updateTextSizes();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
        if (currentItem == null) {
            currentItem = new CursorState();
        }
        if (position < 0) {
            String text = et.getText().toString();
            bottomBar2.addView(layout, layoutParams);
            et.setOnTouchListener(touchListener);
            et.setOnLongClickListener(longClickListener);
            et.addTextChangedListener(textWatcher);
            et.setSelection(text.length());
            currentItem.setEditor(et);
            currentItem.setCursor(text.length());
        } else {
            bottomBar2.addView(layout, position, layoutParams);
            et.setOnTouchListener(touchListener);
            et.setOnLongClickListener(longClickListener);
            et.addTextChangedListener(textWatcher);
            et.append("");
            currentItem.setEditor(et);
        }
        // Outside edit and new states, the editor is made non-focusable and shows no cursor.
        if (!stateEdit2.equals(currentState) && !stateNew.equals(currentState)) {
            if (currentItem.getEditor() != null) {
                currentItem.getEditor().setCursorVisible(false);
                currentItem.getEditor().setFocusableInTouchMode(false);
                currentItem.getEditor().setFocusable(false);
            }
        } else if (currentItem.getEditor() != null) {
            currentItem.getEditor().setCursorVisible(true);
            currentItem.getEditor().setFocusableInTouchMode(true);
            currentItem.getEditor().setFocusable(true);
            currentItem.getEditor().requestFocus();
        }
    }

    /**
     * Save is always enabled with more than one paragraph view, and in states other than edit or
     * new. For a single view in edit or new state, it is enabled only if the body or the title has
     * text.
     */
    private void refreshEditState() {
        if (this.bottomBar2.getChildCount() > 1) {
            editWidget.enableTitleSaveButton();
        } else if (stateEdit2.equals(currentState) || stateNew.equals(currentState)) {
            if (this.currentItem.getEditor() != null) {
                if (this.currentItem.getEditor().getText().length() > 0 || titleEditor.getText().length() > 0) {
                    editWidget.enableTitleSaveButton();
                } else {
                    editWidget.disableTitleSaveButton();
                }
            }
        } else {
            editWidget.enableTitleSaveButton();
        }
        dateView.setEnabled(true);
        toolbarLayout.setEnabled(true);
        this.imageView.setEnabled(true);
        backgroundLayout.setEnabled(true);
        btnFont.setClickable(true);
        encryptButton.setClickable(true);
        decryptButton.setClickable(true);
        alarmButton.setEnabled(true);
        btnBullet.setClickable(true);
        btnDrawing.setClickable(true);
    }

    /**
     * Needs 5 MiB (5242880) free for i == 4 and 2 MiB (2097152) otherwise, under the music root
     * path. If storage is not mounted or space is short, the user is told and false is returned.
     */
    private boolean checkDiskSpace(int i) {
        String mDir = FileUtils.getInstance(this.context).getMusicRootPath();
        int mAvailableSize;
        if (!Environment.getExternalStorageState().equals("mounted")) {
            ActivityTracker.showSnackbar(this.context.getString(R.string.string_storage_unavailable));
            return false;
        }
        if (i == 4) {
            mAvailableSize = 5242880;
        } else {
            mAvailableSize = 2097152;
        }
        if (FileUtils.getAvailableSize(mDir) >= mAvailableSize) {
            return true;
        }
        LogUtils.debug(TAG, "isDiskAvailable()---AvailableSize\uff1a" + FileUtils.getAvailableSize(mDir));
        NotesStaticUtils.sendLowMemoryWarning(editWidget, i);
        return false;
    }

    /**
     * Positions outside 0..length are ignored, and the end of the text is allowed.
     */
    private void setContentSelection(int position) {
        try {
            if (position >= 0 && position <= contentEditor.getText().length()) {
                contentEditor.setSelection(position);
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "---setNotesSelection FAILED!---" + e);
            e.printStackTrace();
        }
    }

    private void updateFinishState() {
        // Acts only when the note's type matches the widget's current position.
        if (noteData.getType() == editWidget.getCurrentPosition()) {
            if (EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditor, titleEditor)) {
                editWidget.enableTitleSaveButton();
            } else {
                editWidget.disableTitleSaveButton();
            }
        }
    }

    /**
     * Attaches an image span to each picture marker in the saved content. The marker text stays in
     * place, and only its display changes.
     */
    private void addLoadingImageSpans() {
        Matcher mMatcher = NoteInfo.PICTURE_PATTERN.matcher(noteData.getNoteInfo().getContent());
        int attachmentIndex = 1;
        while (mMatcher.find()) {
            try {
                // The index counts every match from 1 and increases even when the lookup fails, so
                // it follows the order of markers in the content. The log line prints the value
                // after the increment.
                EmptyImageSpan mPhotoSpan = this.attachmentCache.getImageSpan(mMatcher.group().replaceAll("__END_OF_PART__", ""), attachmentIndex++);
                if (mPhotoSpan != null) {
                    LogUtils.debug(TAG, " i = " + attachmentIndex + "  photoSpan = " + mPhotoSpan.getSourceName());
                    contentEditor.getEditableText().setSpan(mPhotoSpan, mMatcher.start(), mMatcher.end(), 33);
                } else if (LanguageUtils.isSimplifiedChinese()) {
                    contentEditor.getEditableText().setSpan(new AlignedImageSpan(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.screenshot_expired)), mMatcher.start(), mMatcher.end(), 33);
                } else {
                    contentEditor.getEditableText().setSpan(new AlignedImageSpan(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.screenshot_expired_eng)), mMatcher.start(), mMatcher.end(), 33);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "<addLoadingImageSpan> Exception e: " + e);
                e.printStackTrace();
                int textLength = -1;
                if (contentEditor != null) {
                    textLength = contentEditor.length();
                }
                ReportUtils.reportCode(406, "addLoadingImageSpan error, text length: " + textLength + ", Exception: " + ReportUtils.getErrorMessage(e));
            }
        }
    }
}
