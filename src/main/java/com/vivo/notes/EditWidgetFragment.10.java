package com.vivo.notes;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.LeadingMarginSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import notes.checklist.StrikeThroughSpan;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.TitleEditText;
import editor.EditState;
import editor.NoteContentHelper;
import app.editor.NoteInfo;
import app.editor.NotesSaveLoadHelper;
import app.bitmapcache.EmptyImageSpan;
import java.util.Calendar;
import keyboard.KeyboardInputConnection;
import app.recorder.RecordPlaybackManager;
import app.span.AlignedImageSpan;
import app.span.LocationSpan;
import app.distribution.StatsReporter;
import app.input.TableSpan;
import app.util.LogUtils;
import app.util.NetworkUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import util.PermissionUtils;
import app.util.ReportUtils;
import app.util.SharedPrefsUtil;
import app.util.VoiceUtils;

public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener,
        LinedEditText.LinedEditListener, RecordPlaybackManager.RecordListener,
        KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {
    /**
     * These mirror the EditState values and are compared against currentState.
     */
    public static String stateNew = EditState.NEW;
    public static String stateView = EditState.VIEW;
    public static String stateEdit = EditState.EDIT;

    private EditWidget editWidget;
    private RelativeLayout rootLayout;
    private TitleEditText titleEditor;
    private LinedEditText contentEditor;
    private CustomScrollView scrollView;
    private LinearLayout bottomLayout;
    private LinearLayout bottomBar2;

    private String contentText;
    private NotesSaveLoadHelper noteData;
    private LinearLayout bottomExtra;
    private ImageView checkIcon;
    private ImageView closeIcon;
    private ImageView bulletIcon;
    private int cursorPosition2 = 0;
    private TextView recordTimeLabel;
    private LinearLayout recordLayout;
    private ImageTextButton btnFont;
    private LinearLayout formatLayout;
    private LinearLayout toolbarLayout;
    private TextView dateView;
    private TextView dateView2;
    private TextView timeView;
    private LinearLayout bodyLayout;
    private View rootView;
    private HorizontalScrollView horizontalScrollView;
    private Dialog confirmDialog = null;
    private RecordPlaybackManager recordManager;
    /**
     * Starts at -1 until a position is assigned.
     */
    private int cursorPosition = -1;
    private int recordMode = -1;
    EditReceiver broadcastReceiver;
    private boolean isRecording2 = false;
    /**
     * Assigned straight to a layout bottom margin, so the value is in pixels, not dp.
     */
    private int bottomBarHeight = 48;
    private DialogInterface.OnClickListener clearListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Runs after the user accepts the network permission dialog, then starts speech input
            // again.
            NotesUtils.setNetworkPermissionGranted(context);
            onSpeechButtonClick();
        }
    };

    private ViewGroup emojiPanel;
    private Dialog dialog;
    private AlertDialog alertDialog;
    private Dialog confirmDialog2;
    private String currentState;
    private Context context;
    private long noteId = -1L;
    private int scrollOffset = 0;
    private int lastCursorPosition = 0;

    private void updateDateText(boolean isSave, String[] dates) {
        String todayText = DateUtils.formatDateTime(editWidget, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE);
        // With no dates, or when not saving, the date toolbar is hidden. Otherwise parts are
        // joined with two spaces each.
        if (isSave && dates != null && dates.length > 0) {
            // When the first two parts match, the text is rebuilt from the note's own time, and a
            // fixed suffix string is appended.
            if (dates[0].equals(dates[1])) {
                Calendar calendar = Calendar.getInstance();
                if (noteData.hasOldAlarm()) {
                    calendar.setTimeInMillis(noteData.getNoteInfo().getCreatedTimeValue());
                } else {
                    calendar.setTimeInMillis(noteData.getNoteInfo().getAlarmTime());
                }
                String[] ss = NotesStaticUtils.formatDateParts(context, calendar);
                String str = ss[0] + "  " + ss[1] + "  " + ss[2] + "  " + context.getResources()
                        .getString(2131755907);
                dateView.setText(str);
            } else if (dates[0].equals(todayText)) {
                String str = NotesStaticUtils.toBuddhistYear(context, dates[0])
                        + "  " + dates[1] + "  " + dates[2];
                dateView.setText(str);
            } else {
                String str = NotesStaticUtils.toBuddhistYear(context, dates[0])
                        + "  " + dates[1] + "  " + dates[2];
                dateView.setText(str);
            }
            toolbarLayout.setVisibility(View.VISIBLE);
        } else {
            toolbarLayout.setVisibility(View.GONE);
        }
    }

    private boolean isEditing = false;

    private boolean isCameraPending = false;

    /**
     * One-shot: the isCameraPending flag stops the editor's height from being forced to
     * MATCH_PARENT a second time.
     */
    private void fixEditorHeight() {
        RelativeLayout.LayoutParams params;
        if (contentEditor != null && !isCameraPending) {
            params = (RelativeLayout.LayoutParams) contentEditor.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            contentEditor.setLayoutParams(params);
            isCameraPending = true;
        }
    }

    private void showDiscardDialog() {
        Dialog dialog = this.confirmDialog2;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (messageHandler == null) {
            return;
        }
        // The dialog is built and shown on a later pass of the handler loop rather than inside the
        // current call. It is not shown when the handler is null or a previous dialog is still
        // visible.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                confirmDialog2 = new MaterialAlertDialogBuilder(editWidget)
                        .setTitle(context.getString(2131755318))
                        .setPositiveButton(2131755298, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Confirming resets the note data, hides the date toolbar and
                                // updates the finish state. The note is saved again only when in
                                // the view state.
                                StatsReporter.reportCounted(context, "009|001|01|040",
                                        StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                                ReportUtils.trackEventVarargs("013|013|01|040", true,
                                        "button_style", "2", "edit_status", "3");
                                noteData.reset();
                                updateDateText(false, null);
                                updateFinishState();
                                if (stateView.equals(currentState)) {
                                    saveNote();
                                }
                            }
                        }).setNegativeButton(2131755319, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                refreshEditState();
                            }
                        }).create();
                confirmDialog2.setCanceledOnTouchOutside(true);
                showDialogSafely(confirmDialog2);
            }
        }, 0L);
    }

    private void changeScrollMarginBottom(int scrollMargin) {
        RelativeLayout.LayoutParams params;
        // The bottom margin changes only for font sizes up to 15; larger sizes leave the layout
        // untouched.
        if (noteData.getNoteInfo().getFontSize() <= 15) {
            params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            params.bottomMargin = scrollMargin;
            scrollView.setLayoutParams(params);
            LogUtils.debug("EditWidgetFragment", "<changeScrollMarginBottom> bottom:" + scrollMargin);
        }
    }

    /**
     * Returns true only when the touch landed on an EmptyImageSpan and was consumed. The keyboard
     * is hidden in that case. A negative clickPosition is never consumed.
     */
    private boolean handleSpanTouch(int clickPosition, MotionEvent event, int selectionStart) {
        if (clickPosition < 0) {
            return false;
        }
        EmptyImageSpan[] spans = contentEditor.getEditableText().getSpans(0, contentEditor.getText()
                .length(), EmptyImageSpan.class);
        // This is a plain-text copy taken before any edit, so the substring indices read from the
        // live spans must still match it.
        SpannableStringBuilder ssb = new SpannableStringBuilder(contentEditor.getEditableText().toString());
        if (spans.length > 0) {
            boolean found = false;
            // In darkMode, a click exactly at a span's end on the left half of the display counts
            // as a hit on that span.
            if (darkMode) {
                for (EmptyImageSpan span : spans) {
                    if (clickPosition == contentEditor.getEditableText().getSpanEnd(span) &&
                            event.getX() < context.getResources().getDisplayMetrics().widthPixels * 0.5) {
                        found = true;
                        break;
                    }
                }
            }
            // Outside darkMode, a span is skipped unless clickPosition lies in its start..end
            // range. In darkMode the range test only decides when an end-of-span hit was found on
            // the left half of the screen. Otherwise each span gets a second try with
            // clickPosition + 1.
            for (EmptyImageSpan imgSpan : spans) {
                // skip spans that the click position does not fall on
                if ((darkMode || contentEditor.getEditableText().getSpanStart(imgSpan) > clickPosition
                        || clickPosition > contentEditor.getEditableText().getSpanEnd(imgSpan))
                        && (!darkMode || !found || contentEditor.getEditableText().getSpanStart(imgSpan) > clickPosition
                        || clickPosition > contentEditor.getEditableText().getSpanEnd(imgSpan))) {
                    if (!darkMode || found) {
                        continue;
                    }
                    int nextPosition = clickPosition + 1;
                    if (contentEditor.getEditableText().getSpanStart(imgSpan) > nextPosition
                            || nextPosition > contentEditor.getEditableText().getSpanEnd(imgSpan)) {
                        continue;
                    }
                }
                if (!isClickSpanBelowMargin(contentEditor.getEditableText()
                        .getSpanEnd(imgSpan), event)) {
                    LogUtils.debug("EditWidgetFragment", "----click emptyimageSpan----start:" + contentEditor.getEditableText().getSpanStart(imgSpan) +
                            "  end:" + contentEditor.getEditableText().getSpanEnd(imgSpan) +
                            "  click:" + clickPosition +
                            "  selectionStart:" + selectionStart +
                            "  getX:" + event.getX() +
                            "  getY:" + event.getY());
                    if (contentEditor.getEditableText().getSpanEnd(imgSpan) -
                            contentEditor.getEditableText().getSpanStart(imgSpan) > 1 && !isTouchOnMargin(event)
                            && isTouchWithinLine(event.getY(), clickPosition,
                            contentEditor.getEditableText().getSpanStart(imgSpan))) {
                        hideSoftKeyboard();
                        // The first and last 15 characters of the span are trimmed and only the
                        // middle goes to jumpToPhoto, so the span must be at least 30 characters
                        // long. For example, a span at 100..160 yields substring(115, 145). The
                        // touch is consumed even when these bounds fail.
                        if (contentEditor.getEditableText().getSpanStart(imgSpan) + 15 <= contentEditor.getEditableText().getSpanEnd(imgSpan) - 15
                                && contentEditor.getEditableText().getSpanStart(imgSpan) >= 0
                                && contentEditor.getEditableText().getSpanEnd(imgSpan) >= 0
                                && contentEditor.getEditableText().getSpanEnd(imgSpan) - 15 <= contentEditor.getText().toString().length()) {
                            jumpToPhoto(ssb.toString().substring(contentEditor
                                    .getEditableText().getSpanStart(imgSpan) + 15,
                                    contentEditor.getEditableText().getSpanEnd(imgSpan) - 15));
                            return true;
                        }
                        LogUtils.debug("EditWidgetFragment", "onTouch : return true");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows the dialog only when it is not already showing and the hosting activity is neither
     * finishing nor destroyed. Showing a dialog for a dead activity window throws.
     */
    private void showDialogSafely(Dialog alertDialog) {
        if (alertDialog != null && !alertDialog.isShowing() && editWidget != null && !editWidget.isFinishing() && !editWidget.isDestroyed()) {
            alertDialog.show();
        }
    }

    private void refreshSelectionState(boolean state) {
        if (contentEditor != null) {
            updateSpanStyles(contentEditor.getSelectionStart(), contentEditor.getSelectionEnd(), state);
            // Style buttons are re-read only while the format panel is on screen.
            if (formatLayout != null && formatLayout.getVisibility() == View.VISIBLE) {
                resetStyleButtons();
            }
        }
    }

    private boolean isClickOnLocationSpan(int clickPosition) {
        Editable editable = contentEditor.getEditableText();
        LocationSpan[] locationSpans = editable.getSpans(0, contentEditor.getText().length(), LocationSpan.class);
        boolean found = false;
        for (LocationSpan span : locationSpans) {
            // In darkMode a location span is matched at its end offset, otherwise at its start.
            if ((darkMode && clickPosition == contentEditor.getEditableText().getSpanEnd(span)) ||
                    (!darkMode && clickPosition == contentEditor.getEditableText().getSpanStart(span))) {
                found = true;
                break;
            }
        }
        LogUtils.debug("EditWidgetFragment", "onClickOnLocationSpan ret:" + found +
                " clickPosition:" + clickPosition);
        return found;
    }

    private void showDeleteConfirmDialog() {
        alertDialog = new AlertDialog.Builder(editWidget)
                .setTitle(2131755390)
                .setMessage(2131755389)
                .setPositiveButton(2131755316, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        launchSettings(8);
                    }
                })
                .setNegativeButton(2131755319, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        dismissDialog(alertDialog);
                    }
                })
                .create();
        showDialogSafely(alertDialog);
    }

    private void cleanSelectionCheckbox(int selectionStart, int selectionEnd) {
        int searchStart;
        Editable editable = contentEditor.getEditableText();
        String text = editable.toString();
        // searchStart points at the newline before the selection, not the character after it, so
        // the bullet that opens the selected line is included. It falls back to 0 near the start
        // of the text.
        if (selectionStart - 1 > 0) {
            searchStart = text.lastIndexOf("\n", selectionStart - 1);
        } else {
            searchStart = 0;
        }
        if (searchStart < 0) {
            searchStart = 0;
        }
        LogUtils.debug("EditWidgetFragment", "---cleanSelectionCheckbox   selectionStart=" + selectionStart +
                " selectionEnd=" + selectionEnd + " searchStart=" + searchStart);
        int index;
        // Returns early only when the selection ends before the end of the text and the range from
        // searchStart holds no bullet character. A selection reaching the end of the text is
        // always processed.
        if (selectionEnd < contentEditor.getText().length()
                && !editable.toString().substring(searchStart, selectionEnd)
                .contains(NoteInfo.BULLET_FILLED) && !editable.toString()
                .substring(searchStart, selectionEnd).contains(NoteInfo.BULLET_EMPTY)) {
            return;
        }
        StrikeThroughSpan[] strikeThroughSpans = contentEditor.getEditableText()
                .getSpans(selectionStart, selectionEnd, StrikeThroughSpan.class);
        // Strike-through styling inside the selection is dropped before the bullets are removed.
        for (int i = 0, len = strikeThroughSpans.length; i < len; i++) {
            contentEditor.getEditableText().removeSpan(strikeThroughSpans[i]);
        }

        // Each pass picks the earliest filled or empty bullet at or after searchStart. The scan
        // stops once none is left before selectionEnd.
        while (searchStart < selectionEnd) {
            int indexOfFilled = editable.toString().indexOf(NoteInfo.BULLET_FILLED, searchStart);
            int indexOfEmpty = editable.toString().indexOf(NoteInfo.BULLET_EMPTY, searchStart);
            if (indexOfFilled < 0 || indexOfEmpty < 0) {
                if (indexOfFilled >= 0) {
                    index = indexOfFilled;
                } else {
                    index = indexOfEmpty >= 0 ? indexOfEmpty : -1;
                }
            } else {
                index = indexOfFilled <= indexOfEmpty ?
                        indexOfFilled : indexOfEmpty;
            }
            if (index < 0 || index >= selectionEnd) {
                break;
            }
            AlignedImageSpan[] checkSpans = contentEditor.getEditableText()
                    .getSpans(index, index, AlignedImageSpan.class);
            for (AlignedImageSpan checkSpan : checkSpans) {
                // Only a check image span starting exactly at the bullet is removed, together with
                // its one character. The selection shrinks to match. For example, 10..20 becomes
                // 10..19 when the bullet is at 12, and 9..19 when it is at 8.
                if (contentEditor.getEditableText().getSpanStart(checkSpan) == index) {
                    contentEditor.getEditableText().removeSpan(checkSpan);
                    LogUtils.debug("EditWidgetFragment", "---clean Checkbox---" + contentEditor.getText()
                            .toString().substring(index, index + 1));
                    contentEditor.getEditableText().delete(index, index + 1);
                    if (index < selectionStart) {
                        selectionStart -= 1;
                    }
                    selectionEnd -= 1;
                }
            }
            searchStart = index + 1;
            // The selection is reapplied after every deletion, and any failure to set it is
            // swallowed so the scan carries on.
            try {
                setSelectionRange(selectionStart, selectionEnd);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    private void hideSoftKeyboard() {
        if (null != this.scrollView) {
            ((InputMethodManager) editWidget.getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(this.scrollView.getWindowToken(), 0);
        }
    }

    private void updateWordCount(CharSequence charSequence) {
        if (charSequence != null) {
            // The count kept in cursorPosition2 also picks the plural form of the label.
            cursorPosition2 = NotesStaticUtils.countImageParts(charSequence);
            timeView.setText(getResources().getQuantityString(2131623936,
                    cursorPosition2, cursorPosition2));
        }
    }

    private void showHiboardClearDialog() {
        LogUtils.debug("EditWidgetFragment", "<showHiboardClearDialog>");
        // The dialog cannot be cancelled, so the only way out is the button that deletes the note
        // by its Uri and finishes the activity. A null Uri skips the delete but still finishes.
        new AlertDialog.Builder(editWidget)
                .setTitle(2131755908)
                .setMessage(2131755179)
                .setPositiveButton(2131755117,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = noteData.getNoteInfo().getUri();
                                LogUtils.debug("EditWidgetFragment", "<showHiboardClearDialog> delete empty note from hiboard, uri=" + uri);
                                if (uri != null) {
                                    NotesApplication.getInstance().getContentResolver().delete(uri, null, null);
                                }
                                editWidget.finish();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();
    }

    private void resetToolbarBackgrounds() {
        bottomExtra.setBackgroundResource(0);
        checkIcon.setBackgroundResource(0);
        closeIcon.setBackgroundResource(0);
        bulletIcon.setBackgroundResource(0);
        // The bullet icon's bottom margin is reset along with the backgrounds.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bulletIcon.getLayoutParams();
        params.bottomMargin = 0;
        bulletIcon.setLayoutParams(params);
    }

    private void pausePresenter() {
        if (recordManager != null) {
            recordManager.pausePlayback();
        }
    }

    /**
     * An open format panel is closed instead of raising the keyboard. While the emoji panel is
     * visible, nothing happens.
     */
    private void showKeyboardIfNeeded(LinedEditText editText) {
        if (NotesStaticUtils.isViewVisibility(formatLayout, View.VISIBLE)) {
            formatLayout.setVisibility(View.GONE);
        } else if (!NotesStaticUtils.isViewVisibility(emojiPanel, View.VISIBLE)) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(editText, 0);
            }
        }
    }

    private void clearCurrentParagraphExtraSpace() {
        // Runs only in the edit or new states and does nothing before the editor exists.
        if (!(stateEdit.equals(currentState) || stateNew.equals(currentState)) || contentEditor == null) {
            return;
        }
        LeadingMarginSpan[] listSpans = contentEditor.getEditableText().getSpans(contentEditor.getSelectionStart(), contentEditor
                .getSelectionEnd(), LeadingMarginSpan.class);
        // When there is no earlier newline, lastIndexOf gives -1, so searchStart becomes 0, the
        // start of the text.
        int searchStart = contentEditor.getText().toString().lastIndexOf("\n", contentEditor
                .getSelectionStart() - 1) + 1;
        if (listSpans != null && listSpans.length > 0) {
            int spanType = NotesStaticUtils.getSpanType(listSpans[0]);
            if (0xffffffff == searchStart) {
                searchStart = 0;
            }
            if (spanType == 7 || spanType == 8) {
                // Exactly one leading space is deleted, and only when a non-space character
                // follows it. A paragraph made of a single trailing space, or of two spaces, is
                // left alone.
                if (searchStart + 1 <= contentEditor.getText().length()
                        && " ".equals(contentEditor.getText().toString()
                        .substring(searchStart, searchStart + 1))
                        && (searchStart + 2 <= contentEditor.getText().length()
                        && !" ".equals(contentEditor.getText().toString()
                        .substring(searchStart + 1, searchStart + 2)))) {
                    LogUtils.debug("EditWidgetFragment", "---clear extra space---clearCurrentParagraphExtraSpace");
                    contentEditor.getEditableText().delete(searchStart, searchStart + 1);
                }
            }
        }
    }

    private void hideBottomPanel(final boolean focus) {
        if (recordLayout == null || recordLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        final LinearLayout linearLayout = recordLayout;
        int height = linearLayout.getMeasuredHeight();
        PathInterpolator pathInterpolator = new PathInterpolator(0.32f, 0.94f, 0.95f, 1.0f);
        // Slides the record panel down by its own measured height over 250 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(linearLayout, "translationY", 0.0f, height);
        objectAnimator.setDuration(250L);
        objectAnimator.setInterpolator(pathInterpolator);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The scroll margin, or the view-state layout, is updated as the slide starts, so
                // the editor grows while the panel moves away.
                if (!EditState.VIEW.equals(currentState)) {
                    changeScrollMarginBottom(bottomBarHeight);
                } else {
                    refreshEditorState(noteData.getNoteInfo().getFontSize());
                }
                NotesUtils.setNavigationBarColorByStyle(editWidget, noteData.getNoteInfo().getFontSize());
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Visibility flips to GONE only at the end so the panel stays drawn while sliding.
                // Animator also calls onAnimationEnd after a cancel, so it is hidden in that case
                // too.
                recordLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        objectAnimator.start();
        // With a zero delay the keyboard request runs on the next loop pass, while the slide is
        // still running.
        if (focus && messageHandler != null) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboardIfNeeded(contentEditor);
                }
            }, 0L);
        }
    }

    private void resumePresenter() {
        if (recordManager != null) {
            recordManager.pauseRecording();
        }
    }

    private void hideViewWithAnimation(final View view) {
        int height = view.getMeasuredHeight();
        PathInterpolator pathInterpolator = new PathInterpolator(0.32f, 0.94f, 0.95f, 1.0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0.0f, height);
        objectAnimator.setDuration(250L);
        objectAnimator.setInterpolator(pathInterpolator);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                updateScrollMarginForState(noteData.getNoteInfo().getFontSize());
                NotesUtils.setNavigationBarColorByStyle(editWidget, noteData.getNoteInfo().getFontSize());
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
                // Focus returns to the editor only once the view is fully hidden.
                focusEditText();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        objectAnimator.start();
        // The keyboard is requested 120 ms after the slide begins for every panel except the emoji
        // panel, which the keyboard would replace.
        if (view != emojiPanel) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboardIfNeeded(contentEditor);
                }
            }, 120L);
        }
    }

    private void showEditMoreMenu(View view) {
        LogUtils.debug("EditWidgetFragment", "<popEditMoreDialog>");
        PopupMenu popupMenu = new PopupMenu(editWidget, view, 8388613);
        popupMenu.getMenuInflater().inflate(2131558404, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_item_attachment:
                        ReportUtils.trackEventVarargs("006|013|01|040",
                                true, "module_name", "6");
                        StatsReporter.reportCounted(context, "006|006|01|040",
                                StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                        showBottomPanel();
                        break;
                    case R.id.menu_item_spreadsheet:
                        // Without storage permission the menu click is reported as not handled and
                        // no table is inserted.
                        if (!PermissionUtils.requestStoragePermission(editWidget)) {
                            return false;
                        }
                        ReportUtils.trackEventVarargs("006|013|01|040",
                                true, "module_name", "8");
                        insertTable();
                    default:
                        break;
                }
                return true;
            }
        });
        if (!editWidget.isFinishing() && !editWidget.isDestroyed()) {
            popupMenu.show();
        }
    }

    private void showHiboardDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // On confirmation, clearListener records the network permission and retries the speech
        // button.
        dialog = NetworkUtils.getInstance().createInterNetPermissionDialog(editWidget, dialog, clearListener);
        if (dialog != null && !editWidget.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Returns true when an empty note opened from hiboard with type 3 has been handled. In that
     * case either the clear dialog is up or the activity is finishing, so the caller should stop
     * its own exit path.
     */
    private boolean clearHiboardSketchIfNeed() {
        boolean result = false;
        if (editWidget.isFromHiboard && 3 == noteData.getNoteInfo().getType()) {
            if (!NoteContentHelper.hasContent(noteData.getNoteInfo(), contentEditor, titleEditor)) {
                // The preference defaults to TRUE, so the dialog appears the first time. It is
                // written synchronously right after, so every later empty note is deleted without
                // asking.
                boolean isNeedShowClearDialog = (Boolean) SharedPrefsUtil.get(NotesApplication.getInstance(),
                        "hiboard_preference", "is_need_show_clear_dialog", Boolean.TRUE);
                if (isNeedShowClearDialog) {
                    showHiboardClearDialog();
                    SharedPrefsUtil.putSync(NotesApplication.getInstance(), "hiboard_preference",
                            "is_need_show_clear_dialog", Boolean.FALSE);
                } else {
                    Uri uri = noteData.getNoteInfo().getUri();
                    LogUtils.debug("EditWidgetFragment", "<showHiboardClearDialog> delete empty note from hiboard, uri=" + uri);
                    if (uri != null) {
                        NotesApplication.getInstance().getContentResolver().delete(uri, null, null);
                    }
                    editWidget.finish();
                }
                result = true;
            }
        }

        LogUtils.debug("EditWidgetFragment", "<clearHiboardSketchIfNeed> result=" + result);
        return result;
    }

    private void initEditor() {
        setNoteType(stateNew);
        VoiceUtils.inEditMode = true;
        changeScrollMarginBottom(bottomBarHeight);
        // Multi-window mode, or a cursorPosition of 5 or 2, gets the same soft input mode.
        if (NotesStaticUtils.isInMultiWindowModeReflect(editWidget)) {
            editWidget.getWindow().setSoftInputMode(19);
        } else if (5 == cursorPosition || 2 == cursorPosition) {
            editWidget.getWindow().setSoftInputMode(19);
        }
        bottomLayout.setVisibility(View.VISIBLE);
        setWidgetState(true);
    }
}
