package com.vivo.notes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.TextViewNumber;
import com.vivo.notes.widget.TitleEditText;
import app.editor.EditAction;
import editor.NoteData;
import app.editor.NoteInfo;
import editor.SpeechHelper;
import app.bitmapcache.ImageSpanLoader;
import keyboard.KeyboardInputConnection;
import recorder.RecordManager;
import recorder.RecordSpan;
import span.RecyclerImageSpan;
import app.input.TableSpan;
import app.autolink.TelephonyConfig;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import util.PermissionUtils;
import app.util.ReportUtils;
import app.util.TraceLogger;

/**
 * Fragment that shows and edits one note. Its touch listener decides per tap whether the content
 * text gets a checkbox toggle, an image open, a link, a record span drag, or a plain cursor move.
 */
public class EditNoteFragment extends NotesBaseFragment implements View.OnClickListener,
        LinedEditText.LinedEditListener, RecordManager.RecordListener,
        KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {

    /**
     * Static, so every instance shares them. They are written on ACTION_DOWN and read on MOVE and
     * UP to measure how far the finger travelled.
     */
    private static float downY;
    private static float downX;
    private static float downScrollY;

    private String mode;
    private ImageView backIcon;
    private MotionEvent downEvent;
    private RelativeLayout mRootLayout;
    private AlertDialog alertDialog;
    private ImageTextButton deleteButton;
    private RelativeLayout footerLayout;
    private CursorHolder focusState;
    private SkinButton bottomButton;
    private boolean consumeLongClick;
    private ImageTextButton extraButtonA;
    private ImageSpanLoader pictureHelper;
    private EditNote editNote;
    private Context context;
    private FinishReceiver receiver;
    private ImageButton imageButton;
    private TextView countView;
    private TextView dateView;
    private View contentView;
    private TextViewNumber mNumberView;
    private LinearLayout bottomBar;
    private LinearLayout bottomBar2;
    private LinearLayout bottomBar3;
    private boolean recordSpanMoving;
    private LinearLayout extraBar;
    private SeekBar fontSizeSeekBar;
    private NoteData noteData;
    private SpeechHelper callback;
    private RelativeLayout toolbarLayout;
    private PopupWindow popupWindow;
    private RelativeLayout deleteBtnLayout;
    private Dialog activeDialog;
    private LinedEditText contentEditText;
    private TitleEditText titleEditText;
    private CustomScrollView scrollView;
    private boolean clickHandled = false;
    private int recordChildCount = 0;
    private boolean suppressLongClick = false;
    private boolean recordSpanHorizontalMove = false;
    private boolean checkChanged = false;
    private int cursorOffset = 0;
    private long lastSaveTime = 0L;
    private int selectionIndex = 0;
    private boolean editable = false;
    private RecordSpan activeRecordSpan = null;
    private boolean showExitOnClick = false;
    private float lastTouchX = 0.0F;
    private float lastTouchY = 0.0F;
    private int lastSelectionStart = 0;
    private boolean layoutChanged = false;

    /**
     * Returning true consumes the event. Returning false lets the touched view run its own
     * handling, such as cursor placement and selection. Table touches are always forwarded first,
     * even while speech input swallows everything else.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            onTableTouch(v, event);
            if(callback != null &&  callback.isActive()){
                return true;
            }
            // A cancel carries no real position, so the last real touch point is kept.
            if (event.getAction() != MotionEvent.ACTION_CANCEL) {
                lastTouchY = event.getY();
                lastTouchX = event.getX();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    LogUtils.debug("EditNoteFragment", "onTouch,ACTION_DOWN");
                    suppressLongClick = false;
                    downEvent = event;
                    downY = event.getY();
                    downX = event.getX();
                    downScrollY = scrollView.getScrollY();
                    // A down on a bullet character arms suppressLongClick, so the long click
                    // listener consumes a long press outside view mode. The "+ 1 <= length" checks
                    // keep substring inside the text, including when the offset is the text end.
                    final String checkString = contentEditText.getEditableText()
                            .toString();
                    int downOffset = contentEditText.getOffsetForPosition(
                            event.getX(), event.getY());
                    if (downOffset >= 0
                            && downOffset + 1 <= checkString.length()
                            && NoteInfo.BULLET_FILLED
                            .equals(checkString.substring(downOffset,
                                    downOffset + 1))) {
                        suppressLongClick = true;
                    } else if (downOffset >= 0
                            && downOffset + 1 <= checkString.length()
                            && NoteInfo.BULLET_EMPTY
                            .equals(checkString.substring(downOffset,
                                    downOffset + 1))) {
                        suppressLongClick = true;
                    }

                    // Down is consumed only when it lands on a record span. Otherwise the text
                    // view must see it or later taps would not place the cursor.
                    if (checkRecordSpanDown(event)) {
                        LogUtils.verboseIfEnabled("EditNoteFragment", "MotionEvent.ACTION_DOWN: isClickNotesRecordSpanDown return true;");
                        return true;
                    } else {
                        LogUtils.verboseIfEnabled("EditNoteFragment", "MotionEvent.ACTION_DOWN:  break;");
                        return false;
                    }

                }
                case MotionEvent.ACTION_MOVE: {
                    // In view mode, 15 px of sideways travel hands the gesture back unless a
                    // record span is playing or being dragged sideways. Any 5 px of vertical
                    // travel does the same unless a sideways drag is under way.
                    if (Math.abs(event.getX() - downX) >= 15 && EditAction.ACTION_VIEW.equals(noteData.getMode())) {
                        if (!isPlayingRecordSpan(activeRecordSpan) && !recordSpanHorizontalMove) {
                            return false;
                        }
                    }
                    if (Math.abs(event.getY() - downY) >= 5 && !recordSpanHorizontalMove) {
                        return false;
                    }
                    // While a playing record span is dragged, pager scrolling (view mode only) and
                    // the fading edge are paused. recordSpanMoving records this so ACTION_UP can
                    // undo both.
                    if (isPlayingRecordSpan(activeRecordSpan)) {
                        if (handleRecordSpanMove(event)) {
                            recordSpanMoving = true;
                            if (EditAction.ACTION_VIEW.equals(getState())) {
                                editNote.disablePagerScroll();
                            }
                            scrollView.pauseFadingEdge();
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                // The parent may intercept again unless the cancelled touch is on a playing record
                // span. The sideways-drag flag is cleared either way.
                case MotionEvent.ACTION_CANCEL:{
                    LogUtils.debug("EditNoteFragment", "onTouch,ACTION_CANCEL");
                    boolean touchPlayingRecordSpan = isTouchPlayingRecordSpan(contentEditText, event);
                    editNote.setDisallowIntercept(touchPlayingRecordSpan);
                    recordSpanHorizontalMove = false;
                    if(v instanceof LinedEditText) {
                        if(checkRecordSpanCancel(event)){
                            return true;
                        }
                    }
                }break;

                case MotionEvent.ACTION_UP: {
                    // Parent interception is always re-allowed on lift, whatever branch follows.
                    editNote.setDisallowIntercept(false);
                    suppressLongClick = true;
                    float upY = event.getY();
                    if (recordSpanMoving) {
                        if (EditAction.ACTION_VIEW.equals(getState())) {
                            editNote.enablePagerScroll();
                        }
                        scrollView.resumeFadingEdge();

                        recordSpanMoving = false;
                    }
                    // In view mode a lift while extraBar is shown only hides that bar. The tap
                    // does nothing else.
                    if (null != extraBar && extraBar.getVisibility() == View.VISIBLE
                            && EditAction.ACTION_VIEW.equals(mode)) {
                        hideSkinLayoutAnimation(false);
                        return true;
                    }

                    if (EditAction.ACTION_ADD.equals(noteData.getMode())) {
                        LogUtils.verboseIfEnabled("EditNoteFragment", "ADD.changeLastEditTextLayoutParams");
                        expandEditText();
                    }
                    // Under 15 px of vertical travel counts as a tap. Anything longer is treated
                    // as a scroll or drag in the else branch.
                    if (Math.abs(upY - downY) < 15) {
                        LogUtils.debug("EditNoteFragment", "onTouch,ACTION_UP state=" + mode);
                        if (null == focusState) {
                            LogUtils.debug("EditNoteFragment", "ontouch, null == mFocusViewData, return false");
                            return false;
                        }
                        if (handleRecordSpanUp(event)) {
                            LogUtils.debug("EditNoteFragment", "ontouch, isClickNotesRecordSpanUp, return true");
                            recordSpanHorizontalMove = false;
                            return true;
                        }

                        boolean isTouchingEditText = true;
                        int touchState = contentEditText.getOffsetForPosition(
                                event.getX(), event.getY());
                        if (v instanceof LinedEditText) {
                            isTouchingEditText = true;
                            focusState.setContent(((LinedEditText) v));
                            // A negative offset means no text position could be resolved, so the
                            // tap is consumed.
                            if (touchState < 0) {
                                LogUtils.debug("EditNoteFragment", "clickPosition < 0 !!!");
                                return true;
                            }
                            int selectionStart = contentEditText.getSelectionStart();
                            boolean isClickWebSpan = handleSpanClick(touchState, event, selectionStart);
                            if(isClickWebSpan){
                               return isClickWebSpan;
                            }
                            // Location spans and table starts handle their own taps, so the tap
                            // ends here.
                            if(isClickOnLocationSpan(touchState) || isClickOnTableStart(touchState)){
                                return true;
                            }
                            RecyclerImageSpan[] recyclerImageSpans = contentEditText.getEditableText().getSpans(0,
                                    contentEditText.getText().length(), RecyclerImageSpan.class);
                            String src = contentEditText.getEditableText().toString();
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                                    src);
                            if (recyclerImageSpans.length > 0) {
                                // In dark mode a tap at a span's end on the left half of the screen counts as on the span
                                boolean isInterdictsTap = false;
                                if (darkMode) {
                                    for (RecyclerImageSpan recyclerImageSpan : recyclerImageSpans) {
                                        if (touchState == contentEditText.getEditableText().getSpanEnd(recyclerImageSpan)) {
                                            if (event.getX() < context.getResources().getDisplayMetrics().widthPixels * 0.5) {
                                                isInterdictsTap = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Matching rule per span [start, end]. Outside dark mode, and in
                                // dark mode after a left-half tap at a span end, start <= offset
                                // <= end. Otherwise in dark mode the offset is shifted one right.
                                // Example: span 10..40 in dark mode matches offset 9 (9 + 1 = 10),
                                // but offset 40 matches only for a left-half tap.
                                for (RecyclerImageSpan recyclerImageSpan : recyclerImageSpans) {
                                    if (!darkMode && contentEditText.getEditableText().getSpanStart(recyclerImageSpan) <= touchState
                                            && touchState <= contentEditText.getEditableText().getSpanEnd(
                                            recyclerImageSpan)
                                            || (darkMode && isInterdictsTap && contentEditText.getEditableText()
                                            .getSpanStart(recyclerImageSpan) <= touchState
                                            && touchState <= contentEditText.getEditableText().getSpanEnd(recyclerImageSpan))
                                            || (darkMode && !isInterdictsTap && contentEditText.getEditableText()
                                            .getSpanStart(recyclerImageSpan) <= touchState + 1 &&
                                            touchState + 1 <= contentEditText.getEditableText().getSpanEnd(recyclerImageSpan))) {
                                        // A tap below the span's bottom margin is not on the
                                        // image, so the next span is tried.
                                        if (isClickSpanBelowMargin(contentEditText.getEditableText().getSpanEnd(
                                                recyclerImageSpan), event)) {
                                            continue;
                                        }

                                        LogUtils.debug("EditNoteFragment", "----click imageSpan----"
                                                + "start:" + contentEditText.getEditableText().getSpanStart(
                                                recyclerImageSpan)
                                                + "  end:" + contentEditText.getEditableText().getSpanEnd(
                                                recyclerImageSpan) + "  click:" + touchState
                                                + "  selectionStart:" + selectionStart
                                                + "  getX:" + event.getX()
                                                + "  getY:" + event.getY());

                                        int checkState = 0;

                                        final String checkContent = contentEditText.getEditableText()
                                                .toString();
                                        // checkState records that a bullet sits one character
                                        // after the tapped offset at a line end. 1 means a filled
                                        // bullet, 2 an empty one. The toggle then uses touchState
                                        // + 1 instead of touchState.
                                        if (darkMode && touchState + 2 <= checkContent.length() && NoteInfo.BULLET_FILLED
                                                .equals(checkContent.substring(touchState + 1,
                                                        touchState + 2))
                                                && isTapAtLineEnd(event.getX(), event.getY(), touchState, contentEditText.getEditableText().getSpanStart(recyclerImageSpan))) {
                                            checkState = 1;
                                        } else if (darkMode && touchState + 2 <= checkContent.length() && NoteInfo.BULLET_EMPTY
                                                .equals(checkContent.substring(touchState + 1,
                                                        touchState + 2))
                                                && isTapAtLineEnd(event.getX(), event.getY(), touchState, contentEditText.getEditableText().getSpanStart(recyclerImageSpan))) {
                                            checkState = 2;
                                        }
                                        // A filled bullet is switched with (false, false) and an
                                        // empty one with (false, true). Both return false so the
                                        // text view still processes the lift.
                                        if (touchState + 1 <= checkContent.length()
                                                && NoteInfo.BULLET_FILLED
                                                .equals(checkContent.substring(touchState,
                                                        touchState + 1))
                                                || 1 == checkState) {
                                            LogUtils.debug("EditNoteFragment", "---click checkbox---");
                                            // When showExitOnClick is set, the exit dialog
                                            // replaces the toggle.
                                            if (showExitOnClick) {
                                                showExitDialog();
                                                return true;
                                            }
                                            if (1 == checkState) {
                                                switchCheckboxImageSpan(false, false, touchState + 1);
                                            } else {
                                                switchCheckboxImageSpan(false, false, touchState);
                                            }
                                            checkChanged = true;
                                            // A toggle in view mode locks the note and resets span
                                            // state.
                                            if (EditAction.ACTION_VIEW.equals(mode)) {
                                                setNoteLocked(true);
                                                resetSpanState();
                                            }
                                            return false;
                                        } else if (touchState + 1 <= checkContent.length() && NoteInfo.BULLET_EMPTY
                                                .equals(checkContent.substring(touchState,
                                                        touchState + 1)) || 2 == checkState) {
                                            LogUtils.debug("EditNoteFragment", "---click uncheckbox---");
                                            if (showExitOnClick) {
                                                showExitDialog();
                                                return true;
                                            }
                                            if (2 == checkState) {
                                                switchCheckboxImageSpan(false, true, touchState + 1);
                                            } else {
                                                switchCheckboxImageSpan(false, true, touchState);
                                            }
                                            checkChanged = true;
                                            if (EditAction.ACTION_VIEW.equals(mode)) {
                                                setNoteLocked(true);
                                                resetSpanState();
                                            }
                                            return false;
                                        } else if (contentEditText.getEditableText().getSpanEnd(recyclerImageSpan)
                                                - contentEditText.getEditableText().getSpanStart(
                                                recyclerImageSpan) > 1
                                                && !isNeedTriggerCursor(event)
                                                && isTouchWithinLine(event.getY(), touchState,
                                                contentEditText.getEditableText().getSpanStart(
                                                        recyclerImageSpan))) {

                                            LogUtils.debug("EditNoteFragment", "listener touch picture !");
                                            hideSoftInput();
                                            // The image path sits between 15 marker characters on each side of the span
                                            if (contentEditText.getEditableText().getSpanStart(recyclerImageSpan) + 15
                                                    <= contentEditText.getEditableText().getSpanEnd(recyclerImageSpan) - 15
                                                    && contentEditText.getEditableText().getSpanStart(recyclerImageSpan) >= 0
                                                    && contentEditText.getEditableText().getSpanEnd(recyclerImageSpan) >= 0
                                                    && contentEditText.getEditableText().getSpanEnd(recyclerImageSpan) - 15
                                                    <= contentEditText.getText().toString().length()) {
                                                String strPath = spannableStringBuilder.toString()
                                                        .substring(
                                                                contentEditText.getEditableText().getSpanStart(
                                                                        recyclerImageSpan) + 15,
                                                                contentEditText.getEditableText().getSpanEnd(
                                                                        recyclerImageSpan) - 15);
                                                jumpToPhoto(strPath);
                                                return true;
                                            } else {
                                                LogUtils.debug("EditNoteFragment", "onTouch : return true");
                                                return true;
                                            }
                                        }
                                    }
                                }

                            }
                            // With autolink on, a tap inside a URL span returns false so the text
                            // view follows the link. A tel: link on a multi-SIM device needs both
                            // phone permission requests to return true. Otherwise the tap is
                            // swallowed.
                            if (contentEditText.getAutoLinkMask() != 0) {
                                Spannable buffer = SpannableString
                                        .valueOf(contentEditText.getText());
                                for (URLSpan urlSpan : contentEditText.getUrls()) {
                                    int start = buffer.getSpanStart(urlSpan);
                                    int end = buffer.getSpanEnd(urlSpan);
                                    if (end > start && start >= 0 && start <= touchState && touchState < end) {
                                        String number = urlSpan.getURL();
                                        if (number.startsWith("tel:") && TelephonyConfig.getInstance().detectMultiSim()) {
                                            boolean hasPhonePermission = false;
                                            if (PermissionUtils.requestReadPhoneStatePermission(editNote) &&
                                                    PermissionUtils.requestCallPhonePermission(editNote)) {
                                                hasPhonePermission = true;
                                            }
                                            LogUtils.debug("EditNoteFragment", "===hasPhonePermission=" + hasPhonePermission);
                                            if (!hasPhonePermission) {
                                                return true;
                                            }
                                        }
                                        return false;
                                    }
                                }

                                // Taps within 10 dp of the left edge are consumed without moving
                                // the cursor. At density 3.0 that is 30 px.
                                if (event.getX() < NotesStaticUtils.dpToPxInt(context, 10)) {
                                    return true;
                                }
                            }
                        } else {
                            if (event.getX() < NotesStaticUtils.dpToPxInt(context, 10)) {
                                return true;
                            }
                            LogUtils.debug("EditNoteFragment", "---is Touching EditText Outside---");
                            isTouchingEditText = false;
                        }

                        // clickHandled is reset on every tap that gets this far.
                        clickHandled = false;
                        if (showExitOnClick) {
                            showExitDialog();
                            return true;
                        }
                        // This second checkbox pass runs only with autolink on and outside dark
                        // mode. It also toggles a bullet just before the offset, so a tap
                        // resolving to offset 6 toggles a bullet at 5. Every branch requires
                        // touchState + 1 <= length.
                        if (contentEditText.getAutoLinkMask() != 0 && !darkMode) {
                            if (isTouchingEditText && touchState >= 0 && touchState + 1 <= contentEditText
                                    .getText().length() &&
                                    NoteInfo.BULLET_FILLED.equals
                                            (contentEditText.getText().toString()
                                                    .substring(touchState, touchState + 1))) {
                                switchCheckboxImageSpan(false, false, touchState);
                                checkChanged = true;
                                if (EditAction.ACTION_VIEW.equals(mode)) {
                                    setNoteLocked(true);
                                    resetSpanState();
                                }
                                return false;
                            } else if (isTouchingEditText && touchState >= 0 && touchState + 1 <=
                                    contentEditText.getText().length() &&
                                    touchState - 1 >= 0
                                    && NoteInfo.BULLET_FILLED
                                    .equals(contentEditText.getText()
                                            .toString().substring(touchState - 1, touchState))) {
                                switchCheckboxImageSpan(false, false, touchState - 1);
                                checkChanged = true;
                                if (EditAction.ACTION_VIEW.equals(mode)) {
                                    setNoteLocked(true);
                                    resetSpanState();
                                }
                                return false;
                            } else if (isTouchingEditText && touchState >= 0 &&
                                    touchState + 1 <=
                                            contentEditText.getText().length()
                                    && NoteInfo.BULLET_EMPTY
                                    .equals(contentEditText.getText()
                                            .toString().substring(touchState, touchState + 1))) {
                                switchCheckboxImageSpan(false, true, touchState);
                                checkChanged = true;
                                if (EditAction.ACTION_VIEW.equals(mode)) {
                                    setNoteLocked(true);
                                    resetSpanState();
                                }
                                return false;
                            } else if (isTouchingEditText && touchState >= 0 &&
                                    touchState + 1 <=
                                            contentEditText.getText().length()
                                    && touchState - 1 >= 0
                                    && NoteInfo.BULLET_EMPTY
                                    .equals(contentEditText.getText()
                                            .toString().substring(touchState - 1, touchState))) {
                                switchCheckboxImageSpan(false, true, touchState - 1);
                                checkChanged = true;
                                if (EditAction.ACTION_VIEW.equals(mode)) {
                                    setNoteLocked(true);
                                    resetSpanState();
                                }
                                return false;
                            }

                        }
                        // The title gives up focus so that edit focus moves to the content. The
                        // skin margin is applied only if the title was focusable before this tap.
                        if (titleEditText != null && titleEditText.isFocusable()) {
                            applySkinScrollMargin(noteData.getNote().getType());
                        }
                        if (titleEditText != null) {
                            titleEditText.clearFocus();
                            titleEditText.setFocusable(false);
                            titleEditText.setFocusableInTouchMode(false);
                        }
                        // A tap outside the text moves the cursor to the end and scrolls to the
                        // bottom. isFastClick drops rapid repeats. The post runs after the current
                        // layout pass, when the fragment may already be detached, hence the
                        // context check.
                        if (!isTouchingEditText) {
                            if (!NotesStaticUtils.isFastClick()) {
                                scrollView.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (getContext() != null) {
                                            viewToEdit(contentEditText.getText().length(), true);
                                        } else {
                                            LogUtils.debug("EditNoteFragment", "mScrollView.post viewToEdit getContext() == null");
                                        }
                                    }

                                });
                                scrollView.scrollToBottom();
                            }
                        } else {
                            final int clickPosition = touchState;
                            if (clickPosition < 0) {
                                return true;
                            }
                            if (!NotesStaticUtils.isFastClick()) {
                                scrollView.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (getContext() != null) {
                                            viewToEdit(clickPosition, true);
                                        } else {
                                            LogUtils.debug("EditNoteFragment", "mScrollView.post viewToEdit getContext() == null");
                                        }
                                    }

                                });
                            }

                        }
                    } else {
                        // A lift after a long vertical travel ends any sideways record span drag.
                        // Exceptions from the span are logged and never rethrown.
                        LogUtils.debug("EditNoteFragment", "onTouch,ACTION_UP,OutSide RecordSpan,mRecordSpanHorizontalMove:" + recordSpanHorizontalMove);

                        if (recordSpanHorizontalMove && activeRecordSpan != null) {
                            try {
                                activeRecordSpan.onTouch(null, event);
                            } catch (Exception e) {
                                LogUtils.error("EditNoteFragment", e.getMessage());
                                TraceLogger.logEvent("NotesRecordSpanTouch", "IllegalArgumentException");
                            }
                        }
                        // In view mode, or while the popup shows, the focused content view is made
                        // unfocusable after such a drag.
                        if((EditAction.ACTION_VIEW.equals(mode) || isPopupShowing())
                                && focusState != null){
                            View content = focusState.getContent();
                            if(content != null) {
                                content.setFocusable(false);
                                content.setFocusableInTouchMode(false);
                            }
                        }
                    }
                    // Early returns above skip this reset. Only the record span branch clears the
                    // flag itself.
                    recordSpanHorizontalMove = false;

                }
                // ACTION_UP falls through here, so it returns false unless a branch returned
                // earlier.
                default:
                    break;
            }

            return false;
        }
    };

    /**
     * In view mode, or when the down did not arm suppressLongClick, the result is
     * consumeLongClick. Otherwise the long press is consumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            LogUtils.debug("EditNoteFragment", "----------OnLongClickListener-state:" + mode);
            if (EditAction.ACTION_VIEW.equals(mode) || !suppressLongClick) {
                return consumeLongClick;
            }
            return true;
        }
    };

    /**
     * The snapshot is taken before the type changes. Each button id maps to one note type, and
     * unknown ids fall back to type 5, the same as one listed button. The UI is then refreshed for
     * the new type, any popup is dismissed, the note is marked changed, and the new type is
     * reported.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            noteData.snapshot();
            switch (v.getId()) {
                case 2131296866:
                    noteData.setNoteType(15);
                    break;
                case 2131296867:
                    noteData.setNoteType(13);
                    break;
                case 2131296868:
                    noteData.setNoteType(12);
                    break;
                case 2131296869:
                    noteData.setNoteType(14);
                    break;
                case 2131296870:
                    noteData.setNoteType(4);
                    break;
                case 2131296871:
                    noteData.setNoteType(3);
                    break;
                case 2131296872:
                    noteData.setNoteType(9);
                    break;
                case 2131296873:
                    noteData.setNoteType(6);
                    break;
                case 2131296874:
                    noteData.setNoteType(7);
                    break;
                case 2131296875:
                    noteData.setNoteType(8);
                    break;
                case 2131296876:
                    noteData.setNoteType(10);
                    break;
                case 2131296877:
                    noteData.setNoteType(11);
                    break;
                case 2131296878:
                    noteData.setNoteType(5);
                    break;
                case 2131296879:
                    noteData.setNoteType(1);
                    break;
                default:
                    noteData.setNoteType(5);
                    break;
            }
            updateTypeButtons();
            LogUtils.debug("EditNoteFragment", "mBGBtnListener() & setCurrentBG()");
            refreshLayoutAt(noteData.getNote().getType());
            updateRecordButton();
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            editNote.refreshTitleBar();
            noteData.getNote().setChanged(true);
            if (EditAction.ACTION_VIEW.equals(mode)) {
                resetSpanState();
            }
            ReportUtils.trackEventVarargs("011|001|01|040", true, "type", String.valueOf(noteData.getNote().getType()));
        }
    };

    private Dialog exitDialog = null;
}
