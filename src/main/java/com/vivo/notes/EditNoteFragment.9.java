package com.vivo.notes;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.distribution.StatsReporter;
import app.editor.EditAction;
import editor.NoteData;
import app.bitmapcache.EmptyImageSpan;
import app.bitmapcache.ImageSpanLoader;
import app.recorder.RecordPlaybackManager;
import app.span.LocationSpan;
import app.span.TypedSpan;
import app.util.LogUtils;
import app.util.NetworkUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import util.PermissionUtils;
import app.util.ReportUtils;
import app.util.ResUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.span.NotesFontSizeSpan;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.TextViewNumber;
import com.vivo.notes.widget.TitleEditText;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import keyboard.KeyboardInputConnection;
import spanclick.SpanClickDispatcher;
import table.TableUtils;

public class EditNoteFragment extends BaseNoteFragment
        implements View.OnClickListener, LinedEditText.LineSelectionListener, RecordPlaybackManager.RecordListener,
        KeyboardInputConnection.KeyboardListener, SpanClickDispatcher.OnSpanClickListener {

    private static float sDownX;
    private static float sDownY;

    private TitleEditText titleEditText;
    private View contentView;
    private Context context;
    private NoteData noteData;
    private SkinButton skinButton;
    private TextView dateView;

    private EditNote editNote;
    private FinishReceiver receiver;
    private LinearLayout bottomLayout;
    private LinearLayout bottomBar; // 日历提醒角标
    private LinearLayout bottomBar2;
    private ViewGroup bottomContainer;
    private LinearLayout bottomBar3;
    private LinearLayout extraBar;
    private LinearLayout contentContainer;
    private CustomScrollView scrollView;
    private LinedEditText contentEditText;
    private SeekBar fontSizeSeekBar;
    private TextViewNumber mNumberView;
    private TextView wordCountView;
    private String mode;
    private int cursorPosition = -1;
    private int cursorOffset = 0;

    private boolean isEditActionRunning, hasRestored;
    private long lastSaveTime2 = 0L;
    private boolean speechEnded;
    private ImageSpanLoader pictureHelper;
    private RecordPlaybackManager mRecordPlayer;
    public boolean isEncrypted = false;
    private Intent pendingIntent = null;

    private boolean isNoteChanged = false;

    private int contentLengthSaved = 0;

    private boolean isScrolling = false;

    private android.content.DialogInterface.OnClickListener clickListener2 = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The access-tips preference is cleared before the password is removed and the alarm
            // reset.
            NotesUtils.clearAccessTipsPref(context);
            removePasswordAndResetAlarm();
        }
    };

    private boolean isEditTextExpanded = false;
    private AlertDialog mainDialog;

    private Dialog deleteDialog, deleteDialog2;

    private AlertDialog alertDialog3;

    private float lastTouchX = 0.0F;
    private float lastTouchY = 0.0F;

    private void showAlarmTime(boolean show, String[] strings) {
        LogUtils.debug("EditNoteFragment", "---showAlarmTime---show:" + show);

        String today = DateUtils.formatDateTime(context,
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE);
        if (show && strings != null && strings.length > 0) {
            // When show is true, strings needs at least two entries, and three for the branches
            // below. Equal first and second entries switch to the note's stored alarm time, and
            // the old alarm time wins when one exists.
            if (strings[0].equals(strings[1])) {
                Calendar cal = Calendar.getInstance();
                if (noteData.hasOldAlarm()) {
                    cal.setTimeInMillis(noteData.getNoteInfo().getOldAlarmTime());
                } else {
                    cal.setTimeInMillis(noteData.getNoteInfo().getAlarmTime());
                }
                String[] dateAndTime = NotesStaticUtils.formatDateParts(context,
                        cal);
                dateView.setText(dateAndTime[0] + "  " + dateAndTime[1] + "  "
                        + dateAndTime[2] + "  "
                        + context.getResources().getString(2131755907));

            } else if (strings[0].equals(today)) {
                dateView.setText(NotesStaticUtils.toBuddhistYear(context, strings[0]) + "  "
                        + strings[1] + "  " + strings[2]);
            } else {
                dateView.setText(NotesStaticUtils.toBuddhistYear(context, strings[0]) + "  "
                        + strings[1] + "  " + strings[2]);
            }
            // The date row is visible only while an alarm is shown. showAlarmTime(false, null) is
            // the way to hide it.
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    private void insertTable() {
        dismissAllDialogs(0);
        hideSoftInput();
        switchMode(false, true);
        if (!checkImageLimit(3)) {
            return;
        }
        if (TableUtils.isTableLimitReached(context, contentEditText)) {
            LogUtils.debug("EditNoteFragment", "insert a new NotesTableSpan, exceed 50 tables");
            return;
        }
        // isEditActionRunning blocks a second start while one edit action is still running. The
        // limit checks come after the dialogs, keyboard and mode have already been reset, so those
        // resets happen even when the insert is refused.
        if (!isEditActionRunning) {
            isEditActionRunning = true;
            EditActionDispatcher.getManager(1, this).start();
            cursorPosition = -1;
        }
    }

    private void showDeleteDialog2() {
        // The check runs before the dialog is built, and building it is posted to the handler. A
        // dialog that is already showing is not stacked again.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            public void run() {
                deleteDialog = new MaterialAlertDialogBuilder(editNote, 2131820842)
                        .setMessage(context.getString(2131755318))
                        .setPositiveButton(
                                2131755298,
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        StatsReporter
                                                .reportCounted(context,
                                                        "009|001|01|040",
                                                        StatsReporter.MODE_DAILY,
                                                        null, null,
                                                        Boolean.FALSE);

                                        ReportUtils.trackEventVarargs("013|013|01|040", true, "button_style", "2", "edit_status", "3");
                                        // The note data is reset first, and the alarm row is then
                                        // hidden and the editor state refreshed to match it.
                                        noteData.reset();
                                        showAlarmTime(false, null);
                                        refreshEditorState();
                                        if (EditAction.ACTION_VIEW.equals(mode)) {
                                            resetSpanState();
                                        }
                                    }
                                })
                        .setNegativeButton(2131755319, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling re-enables the buttons that were disabled while the
                                // dialog was up.
                                enableAllButtons();
                            }
                        }).create();
                deleteDialog.setCanceledOnTouchOutside(true);
                showDialogIfAlive(deleteDialog);
            }
        }, 0L);
    }

    private void openTuyaDrawing() {
        dismissAllDialogs(0);
        hideSoftInput();
        switchMode(false, true);
        if (!checkImageLimit(3)) {
            return;
        }
        if (!isEditActionRunning) {
            isEditActionRunning = true;
            Intent intentDrawing = new Intent();
            intentDrawing.putExtra("isEncrypted", isEncrypted);
            intentDrawing.setClass(editNote, TuyaActivity.class);
            // Only a cursorPosition of 10 adds the tuya action, and it is then cleared back to -1.
            // The result comes back under request code 6.
            if (cursorPosition == 10) {
                intentDrawing.setAction("com.vivo.notes.ACTION_ADD_TUYA");
                cursorPosition = -1;
            }
            startActivityForResult(intentDrawing, 6);
        }
    }

    /**
     * Check if the click action is a click on an image span; if so, this method
     * handles the action and returns true, which means the further processing of
     * this click will be canceled.
     *
     * @param offset              int : position information of the EditText service
     * @param event               MotionEvent motion event of the onTouchEvent
     * @param currentCursorOffset int : cursor position information
     * @return {@code true} this click is a span click and this click is handled;<br>
     * {@code false} this click is not a span click, or this click is
     * ignored.
     */
    private boolean handleSpanClick(int offset, MotionEvent event, int currentCursorOffset) {
        // Returns true only when the touch lands inside the text line of a multi-character
        // EmptyImageSpan that is not below the margin. Every other case returns false, so normal
        // cursor handling still runs for it.
        if (offset < 0) {
            return false;
        }

        String spanText = null;
        EmptyImageSpan[] emptyImageSpans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), EmptyImageSpan.class);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(
                contentEditText.getEditableText().toString());

        // With darkMode set, a click whose offset equals a span's end counts as a hit only on the
        // left half of the screen (x under half the display width). Otherwise the offset is tested
        // one character later, at offset + 1. Without darkMode the raw offset is tested against
        // [start, end], both ends inclusive.
        if (emptyImageSpans.length > 0) {
            boolean isOnRight = false;
            if (darkMode) {
                for (EmptyImageSpan emptyImageSpan : emptyImageSpans) {
                    if (offset == contentEditText.getEditableText().getSpanEnd(emptyImageSpan) &&
                            event.getX() < context.getResources().getDisplayMetrics().widthPixels * 0.5) {
                        isOnRight = true;
                        break;
                    }
                }
            }
            for (EmptyImageSpan emptyImageSpan : emptyImageSpans) {
                if (!darkMode &&
                        (contentEditText.getEditableText().getSpanStart(emptyImageSpan) <= offset &&
                                offset <= contentEditText.getEditableText().getSpanEnd(emptyImageSpan)) ||
                        (darkMode &&
                                isOnRight &&
                                (contentEditText.getEditableText().getSpanStart(emptyImageSpan) <= offset &&
                                        offset <= contentEditText.getEditableText().getSpanEnd(emptyImageSpan)))
                        ||
                        (darkMode &&
                                !isOnRight &&
                                (contentEditText.getEditableText().getSpanStart(emptyImageSpan) <= offset + 1 &&
                                        offset + 1 <= contentEditText.getEditableText().getSpanEnd(emptyImageSpan)))
                ) {
                    if (isClickSpanBelowMargin(contentEditText.getEditableText().getSpanEnd(emptyImageSpan), event)) {
                        continue;
                    }
                    LogUtils.debug("EditNoteFragment", "----click emptyimageSpan----start:" +
                            contentEditText.getEditableText().getSpanStart(emptyImageSpan) +
                            "  end:" + contentEditText.getEditableText().getSpanEnd(emptyImageSpan) +
                            "  click:" + offset +
                            "  selectionStart:" + currentCursorOffset +
                            "  getX:" + event.getX() +
                            "  getY:" + event.getY());
                    // Spans one character long or shorter are never opened. A touch that
                    // isNeedTriggerCursor accepts also falls through, so the cursor can still be
                    // placed next to the image.
                    if (contentEditText.getEditableText().getSpanEnd(emptyImageSpan) -
                            contentEditText.getEditableText().getSpanStart(emptyImageSpan) > 1 &&
                            !isNeedTriggerCursor(event)) {
                        if (isTouchWithinLine(event.getY(), offset, contentEditText.getEditableText().getSpanStart(emptyImageSpan))) {
                            hideSoftInput();
                            // The path passed to jumpToPhoto drops 15 characters from each end of
                            // the span. For a span covering 100..150, that is substring(115, 135).
                            // If the span is shorter than 30 characters, or the end minus 15 goes
                            // past the text, nothing opens, but the click is still consumed.
                            if (contentEditText.getEditableText().getSpanStart(emptyImageSpan) + 15 <=
                                    contentEditText.getEditableText().getSpanEnd(emptyImageSpan) - 15 &&
                                    contentEditText.getEditableText().getSpanStart(emptyImageSpan) >= 0 &&
                                    contentEditText.getEditableText().getSpanEnd(emptyImageSpan) >= 0 &&
                                    contentEditText.getEditableText().getSpanEnd(emptyImageSpan) - 15
                                            <= contentEditText.getText().toString().length()) {
                                spanText = spannableString.toString().substring(
                                        contentEditText.getEditableText().getSpanStart(emptyImageSpan) + 15,
                                        contentEditText.getEditableText().getSpanEnd(emptyImageSpan) - 15);
                                jumpToPhoto(spanText);
                            } else {
                                LogUtils.debug("EditNoteFragment", "onTouch : return true");
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void showDialogIfAlive(Dialog dialog) {
        // Showing a dialog on a finishing or destroyed activity throws, so the call is skipped
        // then. A dialog that is already showing is not shown twice.
        if (dialog != null && !dialog.isShowing()
                && editNote != null && !(editNote.isFinishing() || editNote.isDestroyed())) {
            dialog.show();
        }
    }

    private void updateTextSize() {
        // Any failure while resizing is swallowed, which leaves the earlier sizes in place.
        try {
            CheckBox ck = contentEditText.findViewById(com.airbnb.lottie.R.id.checkbox);
            float currentScale = NotesStaticUtils.sFontScale;
            float textSize = context.getResources().getDimension(2131165369);
            float textTileSize = context.getResources().getDimension(2131165453);
            float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
            // 设置正文与标题文字缩放
            contentEditText.setTextSize(textSize * currentScale / scaledDensity);
            titleEditText.setTextSize(textTileSize * currentScale / scaledDensity);
            if (ck != null && ck.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams ckParams = (RelativeLayout.LayoutParams) ck.getLayoutParams();
                // 按行高调整复选框的上边距
                if (currentScale > 1.3) {
                    ckParams.topMargin = (int) ((contentEditText.getLineHeight()) * 0.45);
                } else {
                    ckParams.topMargin = (int) ((contentEditText.getLineHeight()) * 0.35);
                }
            }
        } catch (Exception e) {
        }
    }

    private boolean isClickOnLocationSpan(int clickPosition) {
        LocationSpan[] endSpans = contentEditText.getEditableText().getSpans(0,
                contentEditText.getText().length(), LocationSpan.class);
        boolean isClickOnSpan = false;
        for (LocationSpan span : endSpans) {
            // With darkMode set, a click counts only at a location span's end. Otherwise it counts
            // only at the span's start.
            if ((darkMode && clickPosition == contentEditText.getEditableText().getSpanEnd(span))
                    ||
                    (!darkMode && clickPosition == contentEditText.getEditableText().getSpanStart(span))
            ) {
                isClickOnSpan = true;
                break;
            }
        }
        LogUtils.debug("EditNoteFragment", "onClickOnLocationSpan ret:" + isClickOnSpan
                + " clickPosition:" + clickPosition);
        return isClickOnSpan;
    }

    private void showConfirmDialog() {
        alertDialog3 = new AlertDialog.Builder(editNote)
                .setTitle(2131755390)
                .setMessage(2131755389)
                .setPositiveButton(2131755316,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                launchSecretLockSettings(8);
                            }
                        })
                .setNegativeButton(2131755319,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dismissDialog(alertDialog3);
                            }
                        }).create();
        showDialogIfAlive(alertDialog3);
    }

    private void measureEditText() {
        // measure(0, 0) measures with no size limit in either direction.
        contentEditText.measure(0, 0);
    }

    private void updateWordCount(CharSequence newText) {
        if (newText != null) {
            // The count is kept in cursorOffset. It serves both to pick the plural form and as the
            // format argument.
            cursorOffset = NotesStaticUtils.countImageParts(newText);
            wordCountView.setText(context.getResources().getQuantityString(2131623936, cursorOffset, cursorOffset));
        }
    }

    private void showInputMethod(LinedEditText inputText) {
        // A tap while the style panel is open only closes the panel. While bottomContainer is
        // visible, no keyboard is shown at all.
        if (NotesStaticUtils.isViewVisibility(bottomLayout, View.VISIBLE)) {
            bottomLayout.setVisibility(View.GONE);
        } else if (!NotesStaticUtils.isViewVisibility(bottomContainer, View.VISIBLE)) { //底部面板显示时，点击输入框不弹出输入法
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(inputText, 0);
            }
        }
    }

    private void hideToolbar() {
        bottomBar2.setVisibility(View.GONE);
        setEditorEnabled(false);
        adjustScrollViewMargin();
    }

    private void updateSpanStates(int selectionStart, int selectionEnd, boolean overridePrevious) {
        SparseArray<Integer> flagsMap;
        TypedSpan[] existingSpans = contentEditText.getEditableText().getSpans(selectionStart,
                selectionEnd,
                TypedSpan.class);

        // 创建标志位映射，索引从1到9，初始化为0（表示未设置）
        flagsMap = new SparseArray<>(9);
        for (int index = 1; index <= 9; index++) {
            flagsMap.put(index, 0);
        }
        flagsMap.put(6, 1);

        if (existingSpans == null || existingSpans.length <= 0) {
            updateStyleButtons(flagsMap);
            return;
        }

        for (int spanIndex = 0; spanIndex < existingSpans.length; spanIndex++) {
            int typedSpanType = existingSpans[spanIndex].getSpanType();
            int spanFlags = contentEditText.getEditableText().getSpanFlags(existingSpans[spanIndex]);
            int spanStart = contentEditText.getEditableText().getSpanStart(existingSpans[spanIndex]);
            int spanEnd = contentEditText.getEditableText().getSpanEnd(existingSpans[spanIndex]);

            if (typedSpanType <= 5) {
                // A span that does not cover the entire selection leaves its flag at 0. With a
                // collapsed cursor, a span counts at its start only if it is INCLUSIVE_INCLUSIVE,
                // and at its end only if it is not EXCLUSIVE_EXCLUSIVE. This matches whether text
                // typed there would take the style.
                if (spanStart > selectionStart || selectionEnd > spanEnd) {
                    // Span超出了选择区域，不进行处理
                } else if (selectionStart == selectionEnd &&
                        ((spanStart == selectionStart
                                && contentEditText.getEditableText().getSpanFlags(existingSpans[spanIndex]) != Spanned.SPAN_INCLUSIVE_INCLUSIVE) ||
                                (spanEnd == selectionStart && contentEditText.getEditableText().getSpanFlags(existingSpans[spanIndex]) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE))) {
                    // ignore this case
                } else {
                    // 设置Span的状态
                    flagsMap.put(typedSpanType, 1);
                }

            } else if (typedSpanType == 6) {
                // 对于字体大小Span，特殊处理状态
                if (spanStart > selectionStart || selectionEnd > spanEnd) {
                    flagsMap.put(6, -1);
                } else {
                    NotesFontSizeSpan fontSizeSpan = (NotesFontSizeSpan) existingSpans[spanIndex];
                    int fontSizeLevel = fontSizeSpan.getLevel();
                    // When several size spans cover the selection, the last one returned sets the
                    // level.
                    flagsMap.put(6, fontSizeLevel);
                }

            } else if (7 <= typedSpanType && typedSpanType <= 9) {
                // 对于类型7到9的Span，设置相应的状态
                if (spanStart > selectionStart || selectionEnd > spanEnd) {
                    // Span超出了选择区域，不进行处理
                } else {
                    flagsMap.put(typedSpanType, 1);
                }
            }
            // Every span is passed on here, including those skipped above for the button state.
            updateSpanFlag(typedSpanType, spanFlags, spanStart, spanEnd, selectionStart, selectionEnd, existingSpans[spanIndex], overridePrevious);
        }
        updateStyleButtons(flagsMap);
    }

    private void onVoicePlayStopped() {
        if (mRecordPlayer != null) {
            mRecordPlayer.pausePlayback();
        }
    }

    private void showTipDialog() {
        if (deleteDialog2 != null && deleteDialog2.isShowing()) {
            return;
        }
        deleteDialog2 = NetworkUtils.getInstance().createInterNetPermissionDialog(
                editNote, deleteDialog2, clickListener2);
        if (deleteDialog2 != null && !editNote.isFinishing()) {
            deleteDialog2.show();
        }
    }

    private void onVoiceRecordStopped() {
        if (mRecordPlayer != null) {
            mRecordPlayer.pauseRecording();
        }
    }

    /**
     * Displays a dialog indicating a network disconnection.
     * If the dialog is not already shown and the activity is in a valid state,
     * this method will display the dialog.
     */
    private void showNetDisconnectDialog() {
        // Logging the start of showNetDisconnectDialog method for debugging purposes
        LogUtils.debug("EditNoteFragment", "<showNetDisconnectDialog>");
        // Check if the dialog is already shown
        if (mainDialog != null && mainDialog.isShowing()) {
            // If the dialog is already showing, return to avoid duplicate display
            return;
        }

        // Create a settings dialog indicating network disconnection
        mainDialog = NetworkUtils.getInstance().createSettingsDialog(editNote, mainDialog);
        // Check if the dialog is created and the activity is in a valid state
        if (mainDialog != null && !editNote.isFinishing()) {
            // Show the dialog
            mainDialog.show();
        }
    }

    /**
     * 扩展编辑内容文本的可编辑框，使得编辑框能够填充整个可用空间
     */
    private void expandEditText() {
        // 检查contentEditText是否已初始化，并且isEditTextExpanded为false（表示未执行扩展操作）
        if (contentEditText != null && !isEditTextExpanded) {
            // 获取contentEditText的布局参数
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentEditText.getLayoutParams();

            // 设置布局参数的高度为MATCH_PARENT，表示占满父容器的高度
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

            // 重新设置contentEditText的布局参数
            contentEditText.setLayoutParams(params);

            // 将isEditTextExpanded标志设置为true，表示执行了扩展操作
            isEditTextExpanded = true;
        }
    }

    /**
     * 根据当前选定区域刷新样式状态
     */
    private void updateSelectionSpans(boolean overridePrevious) {
        // 检查contentEditText是否已初始化
        if (contentEditText != null) {
            // 获取选定区域的起始和结束位置
            int selectionStart = contentEditText.getSelectionStart();
            int selectionEnd = contentEditText.getSelectionEnd();

            updateSpanStates(selectionStart, selectionEnd, overridePrevious);

            // 检查bottomLayout是否已初始化，并且其可视状态为VISIBLE
            if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
                refreshStylePanel();
            }
        }
    }

    private void popEditMoreDialog(View view) {
        LogUtils.debug("EditNoteFragment", "<popEditMoreDialog>");
        PopupMenu popupMenu = new PopupMenu(editNote, view, Gravity.END);
        popupMenu.getMenuInflater().inflate(2131558404, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // This item opens the format bar through showFormatBar, not openTuyaDrawing.
                    case R.id.menu_edit_insert_tuya:
                        ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "6");
                        StatsReporter.reportCounted(context, "006|006|01|040",
                                StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                        showFormatBar();
                        break;
                    case R.id.menu_edit_insert_table:
                        // Returning false without inserting leaves the table insert to a later tap
                        // once storage permission is granted.
                        if (!PermissionUtils.requestStoragePermission(editNote)) {
                            return false;
                        }
                        ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "8");
                        insertTable();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // The popup is shown only while the activity is alive, since it needs a valid window.
        if (!editNote.isFinishing() && !editNote.isDestroyed()) {
            popupMenu.show();
        }
    }

    private Dialog exitDialog = null;

    private void showExitDialog() {
        // The dialog is built once and reused. Only the positive button saves, and the negative
        // button just lets the dialog close.
        if (exitDialog == null) {
            exitDialog = new MaterialAlertDialogBuilder(editNote)
                    .setMessage(2131755341)
                    .setPositiveButton(2131755934,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ReportUtils.trackEventVarargs("031|003|01|040", true, "cfrom", "4");
                                    saveNote();
                                }
                            })
                    .setNegativeButton(2131755319,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
        }
        exitDialog.setCanceledOnTouchOutside(true);
        showDialogIfAlive(exitDialog);
    }

    private void changeScrollMarginBottom(int bottom) {
        // The bottom margin is changed only for note types up to 15.
        if (noteData.getNoteInfo().getType() <= 15) {
            RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            scrollLayoutParams.bottomMargin = bottom;

            scrollView.setLayoutParams(scrollLayoutParams);
            LogUtils.debug("EditNoteFragment", "<changeScrollMarginBottom> bottom:" + bottom);
        }
    }

    private void hideSoftInput() {
        // Nothing happens before scrollView exists, because its window token is used to hide the
        // keyboard.
        if (scrollView != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
        }
    }

    private void changeFontSize(int type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", Integer.toString(type));
        StatsReporter.reportCounted(context,
                "010|003|01|040",
                StatsReporter.MODE_ONCE, map, null, Boolean.FALSE);
        // Delete all spans first
        Editable content = contentEditText.getEditableText();
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();
        // A selection dragged backwards reports start > end, so the two are swapped before the
        // lines are looked up.
        if (start > end) {
            int temp;
            temp = end;
            end = start;
            start = temp;
        }
        // The change always covers whole lines. For "ab\ncd\nef" with the cursor at 4,
        // lastIndexOf("\n", 3) = 2 gives mFinalStart 3, and indexOf("\n", 4) = 5 gives mFinalEnd
        // 5, so only "cd" is styled. With start 0 the search from -1 finds nothing and the range
        // starts at 0.
        int mLastEnter = content.toString().lastIndexOf("\n", start - 1);
        int mNextEnter = content.toString().indexOf("\n", end);
        int mFinalStart = 0;
        int mFinalEnd = 0;
        if (-1 != mLastEnter) {
            mFinalStart = mLastEnter + 1;
        } else {
            mFinalStart = 0;
        }
        if (-1 != mNextEnter) {
            mFinalEnd = mNextEnter;
        } else {
            mFinalEnd = contentEditText.length();
        }

        LogUtils.debug("EditNoteFragment", "--------Touch FontSize SeekBar-----selectionStart:"
                + start + " selectionEnd:" + end
                + " mLastEnter:" + mLastEnter
                + " mNextEnter:" + mNextEnter
                + " mFinalStart:" + mFinalStart
                + " mFinalEnd:" + mFinalEnd
                + " Progress:" + fontSizeSeekBar.getProgress());

        // Old font-size spans are removed only where they overlap the selection, and this happens
        // before any new span is added. Type 1 stops after the removal, which leaves the lines
        // with no size span.
        TypedSpan[] existingSpans = contentEditText.getEditableText().getSpans(start,
                end,
                NotesFontSizeSpan.class);
        if (existingSpans.length > 0) {
            for (int j = 0; j < existingSpans.length; j++) {
                content.removeSpan(existingSpans[j]);
            }
        }
        // the first menu segment is to cancel format.
        if (type != 1) {
            // Each pass covers one line, from mFinalStart up to the next newline, capped at
            // mFinalEnd. indexOf never returns less than mFinalStart, so every pass moves forward
            // by at least one and the loop ends. A blank last line gets a zero-length span, which
            // INCLUSIVE_INCLUSIVE lets grow as text is typed into it.
            while (mFinalStart <= mFinalEnd) {
                int temp = contentEditText.getEditableText().toString()
                        .indexOf("\n", mFinalStart);
                if (temp < 0) {
                    temp = mFinalEnd;
                }
                if (mFinalStart <= temp) {
                    content.setSpan(
                            createStyleSpan(6, fontSizeSeekBar.getProgress()),
                            mFinalStart, temp, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                mFinalStart = temp + 1;
            }
            measureEditText();
            expandEditText();
        }
    }

    private void showFormatBar() {
        hideSoftInput();
        // The bar appears 100 ms after the keyboard hide request, and extraBar is created on first
        // use.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (extraBar == null) {
                    initSpeechToolbar();
                }
                extraBar.setVisibility(View.VISIBLE);
                // Measuring unspecified in both directions gives the bar's natural height, which
                // is the distance it slides up from.
                extraBar.measure(0, 0);
                // Outside view mode the editor stops taking focus, so it cannot bring the keyboard
                // back over the bar.
                if (!EditAction.ACTION_VIEW.equals(mode)) {
                    contentEditText.setFocusable(false);
                }
                final int height = extraBar.getMeasuredHeight();

                PathInterpolator interpolator = new PathInterpolator(
                        0.28f, 0.81f, 0.36f, 1.00f);
                // The bar slides from its own height below its spot up to 0 over 300 ms.
                ObjectAnimator anim = ObjectAnimator
                        .ofFloat(extraBar, "translationY", height, 0).setDuration(300);
                anim.setInterpolator(interpolator);
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The margin is applied when the slide starts, so the content above the
                        // bar is not covered while it moves.
                        changeScrollMarginBottom(height);
                        if (NotesStaticUtils.sIsApi33Allowed) {
                            editNote.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131100460));
                        } else {
                            editNote.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131100463));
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
                anim.start();

            }
        }, 100L);
    }

}
