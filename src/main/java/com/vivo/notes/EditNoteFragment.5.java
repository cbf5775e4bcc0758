package com.vivo.notes;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.common.NoteAttribute;
import com.vivo.notes.span.NotesCheckLeadingSpan;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.MessageDialog;
import com.vivo.notes.widget.StyleButton;
import com.vivo.notes.widget.TextViewNumber;
import com.vivo.notes.widget.TitleEditText;

import app.autolink.AutolinkSpan;
import app.bitmapcache.BitmapCacheHelper;
import app.bitmapcache.ImageSpanLoader;
import notes.checklist.StrikeThroughSpan;
import app.editor.EditAction;
import app.editor.EditorUtils;
import app.editor.NoteInfo;
import app.editor.NotesSaveLoadHelper;
import keyboard.KeyboardInputConnection;
import app.recorder.RecordPlaybackManager;
import app.span.AlignedImageSpan;
import app.span.LocationSpan;
import app.span.TypedSpan;
import app.distribution.StatsReporter;
import table.TableUtils;
import app.input.TableSpan;
import app.util.ActivityTracker;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.ReportUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditNoteFragment extends BaseNoteFragment implements View.OnClickListener,
        LinedEditText.LinedEditListener, RecordPlaybackManager.RecordListener,
        KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {
    private Dialog alarmDialog;
    private int bulletIndent;
    private View contentView;
    private Context context;
    private CursorHolder focusState;
    private ImageSpanLoader pictureHelper;
    private int lastSelectionStart = 0;
    private int contentLengthSaved = 0;
    private int currentSpanColor;
    private AlertDialog mainDialog;
    private String mode;
    private float touchDownX = 0.0F;
    private float touchDownY = 0.0F;
    private NotesSaveLoadHelper noteData;
    private FinishReceiver receiver;
    private TextViewNumber mNumberView;

    private RelativeLayout colorLayout;
    private LinearLayout bottomBar;
    private LinearLayout bottomBar3;
    private LinearLayout bottomLayout;
    private LinearLayout alignLayout;
    private StyleButton styleButton;
    private StyleButton checkButton2;
    private StyleButton boldButton3;
    private StyleButton italicButton2;
    private StyleButton mStyleButton3;
    private StyleButton mStyleButton4;
    private StyleButton mStyleButton5;
    private StyleButton mStyleButton8;
    private SeekBar fontSizeSeekBar;
    private EditNote editNote;
    private MessageDialog editorView;
    private TitleEditText titleEditText;
    private LinedEditText contentEditText;
    private CustomScrollView scrollView;
    private LinearLayout contentContainer;

    private Uri noteUri;
    private boolean touchInTable;
    private long lastSaveTime = 0L;
    private boolean tuyaChanged = false;
    private int selectionIndex = 0;
    private boolean clickHandled = false;
    private boolean checkChanged = false;
    private Dialog deleteDialog2;
    private ArrayList<String> imagePaths;
    private boolean alarmButtonClicked = false;

    private boolean dirty = false;
    private boolean isNoteChanged = false;
    private int cursorOffset = 0;
    private int fontColor;

    /**
     * Records which editor in contentContainer has focus and where its caret is.
     */
    private class CursorHolder {
        RelativeLayout container;
        LinedEditText content;
        int cursorPosition;

        CursorHolder() {
            // getFocusedChild may return null, and content then stays null.
            this.container = (RelativeLayout) contentContainer.getFocusedChild();
            if (this.content == null) {
                // Only a focused container with the content id sets content, with the caret at the
                // end of its text.
                if (this.container != null && this.container.getId() == com.airbnb.lottie.R.id.content) {
                    this.content = (LinedEditText) this.container.findViewById(2131296744);
                    this.cursorPosition = this.content.getText().length();
                    return;
                }
                return;
            }
            this.cursorPosition = this.content.getSelectionStart();
        }

        public LinedEditText getContent() {
            return this.content;
        }

        public void setCursorPosition(int cursorPosition) {
            this.cursorPosition = cursorPosition;
        }

        public void setContent(LinedEditText content) {
            this.content = content;
        }
    }

    /**
     * Closes every dialog this fragment may own. A missing editorView is passed on as null.
     */
    private void hideAllDialogs() {
        dismissAllDialogs(0);
        dismissDialog2(this.mainDialog);
        dismissDialog2(this.deleteDialog2);
        dismissDialog2(this.editorView == null ? null : this.editorView.getDialog());
    }

    private boolean isClickOnTableStart(int offset) {
        int index = 0;
        boolean isStart = false;
        Editable editable = this.contentEditText.getEditableText();
        TableSpan[] tableSpans = editable.getSpans(0, this.contentEditText.getText().length(), TableSpan.class);
        int length = tableSpans.length;
        while (index < length) {
            TableSpan tableSpan = tableSpans[index];
            // In darkMode a table is entered at its span end, otherwise at its span start. The
            // first table whose boundary equals offset decides, and with no tables the result is
            // false.
            if ((darkMode && offset == this.contentEditText.getEditableText().getSpanEnd(tableSpan)) || (!darkMode && offset == this.contentEditText.getEditableText().getSpanStart(tableSpan))) {
                isStart = true;
                break;
            } else {
                index++;
            }
        }
        LogUtils.debug("EditNoteFragment", "isClickOnTableStart ret:" + isStart + " clickPosition:" + offset);
        return isStart;
    }

    /**
     * Applies a font color to every LocationSpan in the content and sets each
     * span again over its current range.
     * @param color
     */
    private void applyFontColor (int color) {
        if (this.contentEditText == null) {
            LogUtils.debug("EditNoteFragment", "mContent is null, return");
            return;
        }
        // fontColor caches the last applied color, so a repeat call with the same color does
        // nothing. The cache only changes when contentEditText exists.
        if (color != this.fontColor) {
            Editable editable = this.contentEditText.getEditableText();
            LocationSpan[] spans =
                    editable.getSpans (0, this.contentEditText.getText ().length (),
                            LocationSpan.class);
            for (LocationSpan span : spans) {
                if (span != null) {
                    span.setColor (color);
                    // Setting an existing span again over its own range makes the Editable report
                    // a span change, so the text redraws in the new color. The flags become
                    // SPAN_EXCLUSIVE_EXCLUSIVE whatever they were before.
                    this.contentEditText.getEditableText().setSpan(span, this.contentEditText.getEditableText().getSpanStart(span), this.contentEditText.getEditableText().getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            this.fontColor = color;
        }
    }

    /**
     * Keeps mode and noteData's state equal.
     */
    private void setMode(String state) {
        this.mode = state;
        this.noteData.setState(state);
    }

    private SpannableStringBuilder addAutolinks(SpannableStringBuilder input, LinedEditText content) {
        // The view must hold the text for getUrls to find links, so this replaces content's text
        // with input. Offsets read from the view's copy are put on input, so both must hold the
        // same characters.
        content.setText(input);
        SpannableString sp = SpannableString.valueOf(content.getText());

        URLSpan[] spans = content.getUrls();
        for (URLSpan urlSpan : spans) {
            int start = sp.getSpanStart(urlSpan);
            int end = sp.getSpanEnd(urlSpan);
            // Empty link ranges are skipped, and a failing URL is only logged, leaving the other
            // links in place. 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
            if (end > start) {
                try {
                    input.setSpan(AutolinkSpan.fromUrl(urlSpan.getURL(), null), start, end, 33);
                } catch (Exception e) {
                    LogUtils.errorWithThrowable("EditNoteFragment", "---addAutolink FAILED---", e);
                }
            }
        }
        return input;
    }

    /**
     * Dismisses the dialog if it is showing and the activity is still alive
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing() && this.editNote != null
                && !this.editNote.isFinishing() && !this.editNote.isDestroyed()) {
            dialog.dismiss();
        }
    }

    private boolean isNeedTriggerCursor(MotionEvent event) {
        boolean z = true;
        if (darkMode) {
            // In darkMode the cursor triggers only in the left tenth of the screen, otherwise only
            // in the right tenth. With a width of 1080 that means x below 108, or x above 972.
            if (event.getX() >= ((double) this.context.getResources().getDisplayMetrics().widthPixels * 0.1d)) {
                z = false;
            }
        } else if (event.getX() <= ((double) this.context.getResources().getDisplayMetrics().widthPixels * 0.9d)) {
            z = false;
        }
        LogUtils.verboseIfEnabled("EditNoteFragment", "isNeedTriggerCursor=" + z);
        return z;
    }

    private void showAlarmDialog() {
        // The keyboard and any other dialogs go away before the alarm options appear.
        hideSoftInput();
        dismissAllDialogs(0);
        // With an alarm set, a two-item list offers delete (0) and change time (1). Without one,
        // the time picker opens directly after 20 ms.
        if (this.noteData.hasAlarm()) {
            // The dialog is built once and reused, and it is not shown again while already
            // showing.
            if (this.alarmDialog == null || !this.alarmDialog.isShowing()) {
                if (this.alarmDialog == null) {
                    ArrayList<String> optionsList = new ArrayList<>(2);
                    optionsList.add(this.context.getString(2131755298));
                    optionsList.add(this.context.getString(2131755501));
                    MaterialAlertDialogBuilder builder1 = new MaterialAlertDialogBuilder(this.editNote).setPositiveButton(null, null).setNegativeButton(null, null);
                    builder1.setItems((String[]) optionsList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                StatsReporter.report(EditNoteFragment.this.context, "007|004|01|040", StatsReporter.TYPE_SIMPLE, null, null, Boolean.valueOf (false));
                                EditNoteFragment.this.showDeleteDialog2();
                                if (EditAction.ACTION_VIEW.equals(EditNoteFragment.this.mode)) {
                                    EditNoteFragment.this.alarmButtonClicked = false;
                                }
                            } else if (which == 1) {
                                StatsReporter.report(EditNoteFragment.this.context, "007|003|01|040", StatsReporter.TYPE_SIMPLE, null, null, Boolean.valueOf (false));
                                Intent intent = new Intent();
                                intent.setClass(EditNoteFragment.this.editNote, DateTimePickerActivity.class);
                                Bundle bundle = new Bundle();
                                // An inactive alarm is sent as -1, so the picker gets no preset
                                // time, as in the no-alarm path.
                                if (EditNoteFragment.this.noteData.isStateActive()) {
                                    bundle.putLong("alarmTimeMillis", EditNoteFragment.this.noteData.getNoteInfo().getAlarmTime());
                                } else {
                                    bundle.putLong("alarmTimeMillis", -1L);
                                }
                                bundle.putBoolean("isFromModifyClick", true);
                                intent.putExtra("alarmTime", bundle);
                                // The item click can arrive after the fragment is detached, so the
                                // activity only starts while the fragment is added.
                                if (EditNoteFragment.this.isAdded()) {
                                    EditNoteFragment.this.openActivityWithTransition(intent);
                                }
                                if (EditNoteFragment.this.mode == EditAction.ACTION_VIEW) {
                                    EditNoteFragment.this.alarmButtonClicked = false;
                                }
                            }
                        }
                    });
                    this.alarmDialog = builder1.create();
                }
                showDialogIfAlive(this.alarmDialog);
            }
        } else if (this.handler != null) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(EditNoteFragment.this.editNote, DateTimePickerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("alarmTimeMillis", -1L);
                    intent.putExtra("alarmTime", bundle);
                    EditNoteFragment.this.openActivityWithTransition(intent);
                    if (EditNoteFragment.this.mode == EditAction.ACTION_VIEW) {
                        ReportUtils.trackEventVarargs("013|013|01|040", true, "button_style", EditNoteFragment.this.alarmButtonClicked ? "1" : "2", "edit_status", "1");
                        EditNoteFragment.this.alarmButtonClicked = false;
                    }
                }
            }, 20L);
        }
    }

    private void updateStyleButtons(SparseArray<Integer> styleAndStateArray) {
        boolean Z;
        // Key 9 drives the check button and is applied even without bottomLayout; keys 1 to 8 need
        // bottomLayout. Missing keys count as 0, meaning inactive.
        Integer checkState = (Integer) styleAndStateArray.get(9, Integer.valueOf(0));
        if (checkState.intValue() == 1) {
            Z = true;
        } else {
            Z = false;
        }
        this.checkButton2.setActiveState(Z);
        if (this.bottomLayout == null) {
            return;
        }
        boolean z;
        for (int i = 1; i <= 9; i++) {
            Integer styleState = (Integer) styleAndStateArray.get(i, Integer.valueOf(0));
            if (styleState.intValue() == 1) {
                z = true;
            } else {
                z = false;
            }
            switch (i) {
                case 1:
                    this.boldButton3.setActiveState(z);
                    break;
                case 2:
                    this.italicButton2.setActiveState(z);
                    break;
                case 3:
                    this.mStyleButton3.setActiveState(z);
                    break;
                case 4:
                    this.mStyleButton4.setActiveState(z);
                    break;
                case 5:
                    this.mStyleButton5.setActiveState(z);
                    break;
                case 6:
                    // Key 6 holds the font size, not an on/off state. A missing key gives 1, and
                    // -1 leaves the seek bar as it is.
                    int size = ((Integer) styleAndStateArray.get(i, Integer.valueOf(1))).intValue();
                    if (-1 != size && this.fontSizeSeekBar.getProgress() != size) {
                        this.fontSizeSeekBar.setProgress(size);
                    }
                    break;
                case 7:
                    this.styleButton.setActiveState(z);
                    break;
                case 8:
                    this.mStyleButton8.setActiveState(z);
                    break;
                default:
                    break;
            }

        }
    }

    private void onEnterKeyPressed() {
        int cursor = this.contentEditText.getSelectionStart();
        // An extra line break goes in when the cursor follows a part, record or arrow tag, or ends a table cell
        int partTagStart = cursor - 15;
        // Each window is exactly as long as its tag (15 for "__END_OF_PART__", 10 for
        // "__RECORD__", 2 for the arrow and its space), so contains() here means the text just
        // before the cursor ends with that tag. The window start must be above 0, so a tag that
        // begins at offset 0 is not matched.
        if (partTagStart <= 0 || !this.contentEditText.getText().toString().substring(partTagStart, cursor).contains("__END_OF_PART__")) {
            int recordTagStart = cursor - 10;
            if (recordTagStart <= 0 || !this.contentEditText.getText().toString().substring(recordTagStart, cursor).contains("__RECORD__")) {
                int arrowTagStart = cursor - 2;
                if ((arrowTagStart > 0 && this.contentEditText.getText().toString().substring(arrowTagStart, cursor).contains("\u25c0 "))
                        || TableUtils.isCursorAfterCellEnd(this.contentEditText)) {
                    LogUtils.debug("EditNoteFragment", "---contains TAG, insert [Enter Key]---");
                    this.contentEditText.getEditableText().insert(cursor, "\n");
                    cursor++;
                }
            } else {
                LogUtils.debug("EditNoteFragment", "---contains TAG, insert [Enter Key]---");
                this.contentEditText.getEditableText().insert(cursor, "\n");
                cursor++;
            }
        } else {
            LogUtils.debug("EditNoteFragment", "---contains TAG, insert [Enter Key]---");
            this.contentEditText.getEditableText().insert(cursor, "\n");
            cursor++;
        }
        // The cursor has already moved past any inserted break, so the leading margin lookup
        // starts on the new line.
        LeadingMarginSpan[] spans = this.contentEditText.getEditableText().getSpans(cursor, this.contentEditText.getSelectionEnd(), LeadingMarginSpan.class);
        TypedSpan[] checkSpans = this.contentEditText.getEditableText().getSpans(0, this.contentEditText.length(), NotesCheckLeadingSpan.class);
        Map<String, String> map = new HashMap<>();
        map.put("status", this.checkButton2.getActiveState() ? "1" : "0");
        StatsReporter.report(this.context, "006|002|01|040", StatsReporter.TYPE_WITH_PARAMS, map, null, Boolean.valueOf (false));
        ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "2");
        processParagraphStyleTouch(this.checkButton2, spans, checkSpans);
    }

    /**
     * Unlike dismissDialog, this does not check whether the activity is finishing.
     */
    private void dismissDialog2(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private boolean isClickSpanBelowMargin(int position, MotionEvent event) {
        if (this.contentEditText == null || event == null) {
            return false;
        }
        Layout layout = this.contentEditText.getLayout();
        // Before the first layout pass there is nothing to compare against, so the touch counts as
        // not below.
        if (layout == null) {
            return false;
        }
        int line = layout.getLineForOffset(position);
        Rect rect = new Rect();
        layout.getLineBounds(line, rect);
        LogUtils.debug("EditNoteFragment", "isClickSpanBelowMargin,yPos:" + event.getY() + ",recordSpanRectTop:" + rect.top + ",recordSpanRectBottom:" + rect.bottom);
        // True when the touch lies more than 10 px plus 16 dp below the bottom of the line holding
        // position. At density 3 that is rect.bottom + 58 px.
        if (event.getY() > rect.bottom + 10 + NotesStaticUtils.dpToPxInt(this.context, 16)) {
            LogUtils.verboseIfEnabled("EditNoteFragment", "return true;");
            return true;
        }
        LogUtils.verboseIfEnabled("EditNoteFragment", "return false;");
        return false;
    }

    private void setNotesSelection(int position) {
        try {
            // Offsets outside 0..length are ignored; length itself is allowed, for a caret at the
            // end.
            if (position >= 0 && position <= this.contentEditText.getText().length()) {
                this.contentEditText.setSelection(position);
            }
        } catch (Exception e) {
            LogUtils.debug("EditNoteFragment", "---setNotesSelection FAILED!---" + e);
            e.printStackTrace();
        }
    }

    private void refreshEditorState() {
        // This only acts when this fragment's note type matches editNote's position.
        if (this.noteData.getType() != this.editNote.getPosition()) {
            return;
        }
        if (EditorUtils.isNoteEmpty(this.noteData.getNoteInfo(), this.contentEditText, this.titleEditText)) {
            this.editNote.enableTitleSaveButton();
        } else {
            this.editNote.disableTitleSaveButton();
        }
    }

    // Puts checkbox images and leading margins on checklist markers
    private SpannableStringBuilder applyCheckSpans(SpannableStringBuilder input) {
        // Notes with a voice path are returned unchanged. If reading the path throws, the markers
        // are styled anyway.
        try {
            if (this.noteData.getNoteInfo().getVoicePath() != null) {
                return input;
            }
        } catch (Exception e) {
            LogUtils.debug("EditNoteFragment", "---FONT_STYLE_POSITION DOES NOT EXISTS!---");
        }
        Pattern p = Pattern.compile(NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY);
        String inputInStr = input.toString();
        Matcher bulletMatcher = p.matcher(input);
        Bitmap checkedBitmap = getCheckboxBitmap(true);
        Bitmap unCheckedBitmap = getCheckboxBitmap(false);
        // The leading margin width is the checkbox bitmap width plus bulletIndent, e.g. 48 + 12 =
        // 60 px.
        int bulletWidth = checkedBitmap.getWidth() + this.bulletIndent;
        while (bulletMatcher.find()) {
            int nCurStart = bulletMatcher.start();
            // This is -1 when the marker is on the last line, and the spans then run to the end of
            // the text.
            int nNextLineStart = inputInStr.indexOf("\n", nCurStart);
            if (NoteInfo.BULLET_FILLED.equals(bulletMatcher.group())) {
                // The image span covers only the marker (SPAN_EXCLUSIVE_EXCLUSIVE). The margin
                // spans the line as SPAN_INCLUSIVE_INCLUSIVE, so text typed at either edge keeps
                // the indent. Checked lines also get a strike-through as SPAN_EXCLUSIVE_INCLUSIVE.
                input.setSpan(new AlignedImageSpan(this.editNote, checkedBitmap, 1), nCurStart, bulletMatcher.end(), 33);
                if (nNextLineStart > nCurStart) {
                    input.setSpan(new NotesCheckLeadingSpan(this.bulletIndent, bulletWidth), nCurStart, nNextLineStart, 18);
                    input.setSpan(new StrikeThroughSpan(), nCurStart, nNextLineStart, 34);
                } else {
                    input.setSpan(new NotesCheckLeadingSpan(this.bulletIndent, bulletWidth), nCurStart, inputInStr.length(), 18);
                    input.setSpan(new StrikeThroughSpan(), nCurStart, inputInStr.length(), 34);
                }
            } else {
                input.setSpan(new AlignedImageSpan(this.editNote, unCheckedBitmap, 1), nCurStart, bulletMatcher.end(), 33);
                if (nNextLineStart > nCurStart) {
                    input.setSpan(new NotesCheckLeadingSpan(this.bulletIndent, bulletWidth), nCurStart, nNextLineStart, 18);
                } else {
                    input.setSpan(new NotesCheckLeadingSpan(this.bulletIndent, bulletWidth), nCurStart, inputInStr.length(), 18);
                }
            }
        }
        return input;
    }

    private boolean isNoteEditable() {
        return this.editNote != null && this.editNote.isCurrentFragmentShowing(this);
    }

    private void setNotesSelectionRange(int start, int end) {
        try {
            // This needs 0 ≤ start ≤ end ≤ length. Anything else leaves the selection as it is.
            if (start >= 0 && start <= end && end <= this.contentEditText.getText().length()) {
                this.contentEditText.setSelection(start, end);
            }
        } catch (Exception e) {
            LogUtils.debug("EditNoteFragment", "---setNotesSelection FAILED 2!---" + e);
            e.printStackTrace();
        }
    }

    /**
     * Applies the result of a doodle (tuya) edit
     *
     * @param data intent carrying the tuya path and its flags
     */
    private void handleTuyaResult(Intent data) {
        // The lock is set before the result is read, and no path here clears it.
        setNoteLocked(true);
        LogUtils.debug("EditNoteFragment", "updateTuya, mState=" + this.mode);

        String tuyaSrc = data.getStringExtra("tuya");
        boolean isEmpty = data.getBooleanExtra("isEmpty", false);
        LogUtils.debug("EditNoteFragment", "updateTuya, tuyaPath=" + tuyaSrc + ", isEmpty=" + isEmpty);
        // This is recorded even when no path comes back. saveNote later writes it through
        // setTrashed.
        this.tuyaChanged = data.getBooleanExtra("isChange", false);
        if (tuyaSrc != null && !tuyaSrc.equals("") && !TextUtils.isEmpty(tuyaSrc)) {
            // An empty doodle removes its image from the text instead of refreshing it.
            if (isEmpty) {
                String content = this.contentEditText.getText().toString();
                if (!"".equals(tuyaSrc)) {
                    tuyaSrc = tuyaSrc.substring(tuyaSrc.indexOf("IMG"), tuyaSrc.length());
                    LogUtils.debug("EditNoteFragment", "---replace tuyaPath to empty=" + tuyaSrc);
                    // In view mode the editor switches to edit at the name's offset minus 15
                    // first. The replace then removes the name plus 15 characters on each side,
                    // using offsets from content, which was read before that switch.
                    viewToEdit(this.mode == EditAction.ACTION_VIEW ? content.indexOf(tuyaSrc) - 15 : 0, true);
                    this.contentEditText.getEditableText().replace(content.indexOf(tuyaSrc) - 15, content.indexOf(tuyaSrc) + tuyaSrc.length() + 15, "");
                }
                this.clickHandled = false;
                return;
            }

            String tuyaPath = null;
            File file = new File(tuyaSrc);
            String[] singleImageNameAndPath = null;
            String fileName = ImageSpanLoader.getFileName(tuyaSrc);
            if (fileName != null) {
                singleImageNameAndPath = this.pictureHelper.getImageNameAndPath(fileName);
            }
            String nameAddPath = singleImageNameAndPath != null ? singleImageNameAndPath[0] : null;
            String path = singleImageNameAndPath != null ? singleImageNameAndPath[1] : null;
            // The helper's stored path is preferred only when both its name and path are
            // non-blank. Otherwise the path from the result is used.
            if (nameAddPath == null || TextUtils.isEmpty(nameAddPath.trim()) || path == null || TextUtils.isEmpty(path)) {
                tuyaPath = tuyaSrc;
            } else {
                tuyaPath = path;
            }
            // Dropping the cached bitmap makes the image reload from the updated file.
            BitmapCacheHelper.getInstance(this.context).removeBitmap(ImageSpanLoader.getFileName(tuyaPath));
            LogUtils.debug("EditNoteFragment", "update(): tuyaPath=" + tuyaPath);
            new NoteAttribute(1, null, 2).attrGuid = file.getName().toString();
            if (this.tuyaChanged && EditAction.ACTION_VIEW.equals(this.mode)) {
                resetSpanState();
            }
            refreshEditorState();
        }
    }

    private boolean onTableTouch(View v, MotionEvent event) {
        // Touches outside a table, or when the scroll view can't take table touches, return false
        // so the normal handlers run. touchInTable follows whether the current touch is on a
        // table.
        if (!this.scrollView.canHandleTableTouch()) {
            return false;
        }
        TableSpan tableSpan = findTableSpanAt(event);
        if (tableSpan == null) { // not in a table
            this.touchInTable = false;
            return false;
        }
        this.touchInTable = true;

        // touch event occurs in table

        int yPoint = (int) event.getY();
        int xPoint = (int) event.getX();
        // getAction() is not masked, so pointer down and up events from a second finger fall to
        // default.
        switch (event.getAction()) {
            //手指按下
            case MotionEvent.ACTION_DOWN:
                this.touchDownX = xPoint;
                this.touchDownY = yPoint;
                break;
            //手指移动
            case MotionEvent.ACTION_MOVE: {
                float deltaY = yPoint - this.touchDownY;
                float deltaX = xPoint - this.touchDownX;
                // A mostly vertical move lets the scroll view's parents intercept the gesture. A
                // horizontal one keeps them out so the table gets the swipe.
                if (Math.abs(deltaX) < Math.abs(deltaY)) {
                    this.scrollView.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // In view mode the pager is also stopped for swipes above the table's bottom
                    // edge. ACTION_UP and ACTION_CANCEL turn it back on, so both branches must
                    // stay paired.
                    if (EditAction.ACTION_VIEW.equals(getState()) && yPoint <= tableSpan.getBottomY()) {
                        this.editNote.disablePagerScroll();
                    }
                    this.scrollView.requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            //手指抬起
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (EditAction.ACTION_VIEW.equals(getState())) {
                    this.editNote.enablePagerScroll();
                }
                this.touchInTable = false;
                break;
            default:
                break;
        }

        // The table span sees every event that reaches this point, and its result is returned.
        return tableSpan.onTouch(v, event);
    }

    private boolean isDiskSpaceAvailable(int mediaType) {
        String filePath = FileUtils.getInstance(this.context).getMusicRootPath();
        // Unmounted storage shows a snackbar and fails without checking space.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ActivityTracker.showSnackbar(this.context.getString(2131755364));
            return false;
        }
        // At least 2 MiB (2 × 1024 × 1024) must be free, or 5 MiB for mediaType 4. Space is always
        // measured on the music root path, whatever the media type.
        int minlimitSize = 2097152;
        if (mediaType == 4) {
            minlimitSize = 5242880;
        }
        if (FileUtils.getAvailableSize(filePath) >= minlimitSize) {
            return true;
        }
        LogUtils.debug("EditNoteFragment", "isDiskAvailable()---AvailableSize：" + FileUtils.getAvailableSize(filePath));
        NotesStaticUtils.sendLowMemoryWarning(this.editNote, mediaType);
        return false;
    }

    private void addTableRow(View tableRow, int index) {
        LinedEditText lastItem = (LinedEditText) tableRow.findViewById(2131296744);
        updateTextSize();
        // The row gets MATCH_PARENT width and WRAP_CONTENT height.
        ViewGroup.LayoutParams info = new ViewGroup.LayoutParams(-1, -2);
        // Created on first use from whatever child has focus, so it may hold no content until set
        // below.
        if (this.focusState == null) {
            this.focusState = new CursorHolder();
        }
        CharSequence content;
        // A negative index appends the row and puts the caret at the end of its text. Otherwise
        // the row is inserted at index, and the stored cursor position is kept.
        if (index < 0) {
            content = lastItem.getText().toString();
            this.contentContainer.addView(tableRow, info);
            lastItem.setOnTouchListener(this.touchListener);
            lastItem.setOnLongClickListener(this.longClickListener);
            lastItem.addTextChangedListener(this.textWatcher);
            lastItem.setSelection(content.length());
            this.focusState.setContent(lastItem);
            this.focusState.setCursorPosition(content.length());
        } else {
            this.contentContainer.addView(tableRow, index, info);
            lastItem.setOnTouchListener(this.touchListener);
            lastItem.setOnLongClickListener(this.longClickListener);
            lastItem.addTextChangedListener(this.textWatcher);
            lastItem.append("");
            this.focusState.setContent(lastItem);
        }

        // Only edit and add modes let the row take focus and show a caret. Any other mode makes it
        // unfocusable.
        if (EditAction.ACTION_EDIT.equals(this.mode) || EditAction.ACTION_ADD.equals(this.mode)) {
            if (this.focusState.getContent() != null) {
                this.focusState.getContent().setCursorVisible(true);
                this.focusState.getContent().setFocusableInTouchMode(true);
                this.focusState.getContent().setFocusable(true);
                this.focusState.getContent().requestFocus();
            }
        } else if (this.focusState.getContent() != null) {
            this.focusState.getContent().setCursorVisible(false);
            this.focusState.getContent().setFocusableInTouchMode(false);
            this.focusState.getContent().setFocusable(false);
        }
    }

    private void saveNote(boolean needsSaveToCloud) {
        // The title is updated before the content is read.
        updateNoteTitle();
        if (this.contentEditText != null) {
            Editable content;
            try {
                // The save works on a copy of the text, so refreshSpans and buildStyleString don't
                // touch the live editor. If copying fails, nothing is saved.
                content = Editable.Factory.getInstance().newEditable(this.contentEditText.getEditableText());
            } catch (Exception ex) {
                LogUtils.error("EditNoteFragment", "doHelpSave exception, " + ex.toString());
                return;
            }
            // Content is stored as plain text, and styling goes in through setFontStyle.
            this.noteData.getNoteInfo().setContent(content.toString());
            this.noteData.getNoteInfo().setUri(this.noteUri);
            this.noteData.getNoteInfo().setTrashed(this.tuyaChanged);
            this.noteData.getNoteInfo().setReadOnly(this.checkChanged);
            this.noteData.getNoteInfo().setPictures(this.imagePaths);

            refreshSpans(content);

            this.noteData.setState(this.mode);
            this.noteData.setFontStyle(buildStyleString(-1, -1, content));
            this.noteData.doSave2(needsSaveToCloud);
            return;
        }
        LogUtils.error("EditNoteFragment", "doSave mContent is empty");
    }

}
