/*
 * Base fragment for note editors: subclasses provide the editor, the playback state and the
 * record-span details. It blocks activity launches while it is not added to an activity and tests
 * whether a touch lands on a record span that is playing. It also marks D-pad key-down events.
 * isRtlLayout, read in onCreate, changes how the touch hit test matches offsets.
 */
package com.vivo.notes;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.ArraySet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.editor.NotesSaveLoadHelper;
import app.recorder.RecordSpan;
import app.util.LogUtils;
import app.util.NotesStaticUtils;

import com.vivo.notes.widget.LinedEditText;

import java.util.Set;

public abstract class NotesBaseFragment extends Fragment {
    /**
     * Filled once in the static block, including the four diagonal codes; shouldFinishActionMode
     * only checks membership.
     */
    private static final Set<Integer> dpadKeyCodes = new ArraySet<>();

    /**
     * Read from NotesStaticUtils in onCreate; touches handled before that see false.
     */
    protected boolean isRtlLayout = false;

    static {
        dpadKeyCodes.add(KeyEvent.KEYCODE_DPAD_UP);
        dpadKeyCodes.add(KeyEvent.KEYCODE_DPAD_DOWN);
        dpadKeyCodes.add(KeyEvent.KEYCODE_DPAD_LEFT);
        dpadKeyCodes.add(KeyEvent.KEYCODE_DPAD_RIGHT);
        dpadKeyCodes.add(KeyEvent.KEYCODE_DPAD_CENTER);

        dpadKeyCodes.add(KeyEvent.KEYCODE_DPAD_UP_LEFT);
        dpadKeyCodes.add(KeyEvent.KEYCODE_DPAD_DOWN_LEFT);
        dpadKeyCodes.add(KeyEvent.KEYCODE_DPAD_UP_RIGHT);
        dpadKeyCodes.add(KeyEvent.KEYCODE_DPAD_DOWN_RIGHT);
    }

    public abstract RecordSpan getPlayingSpan();

    public abstract int getPlaybackState();

    public abstract NotesSaveLoadHelper getEditorHelper();

    public abstract EditText getEditText();

    public abstract boolean isEditable();

    /**
     * Height in dp of the record spans this editor draws.
     */
    public abstract int getRecordSpanHeight();

    /**
     * Copies the editor's current content into a new Editable. Any exception, including one from a
     * null editText, is logged and gives null, so callers must handle null.
     */
    protected Editable cloneEditable(EditText editText) {
        Editable editable = null;
        try {
            editable = Editable.Factory.getInstance()
                    .newEditable(editText.getEditableText());
        } catch (Exception e) {
            LogUtils.errorWithThrowable("NotesBaseFragment"
                    , "cloneEditable ", e);
        }
        return editable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRtlLayout = NotesStaticUtils.isRtlLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void startActivity(Intent intent) {
        if (isAdded()) {
            super.startActivity(intent);
        } else {
            LogUtils.debug("NotesBaseFragment"
                    , "<startActivity> fragment is not attached to Activity");
        }
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        if (isAdded()) {
            super.startActivityForResult(intent, requestCode);
        } else {
            LogUtils.debug("NotesBaseFragment"
                    , "<startActivityForResult> fragment is not attached to Activity");
        }
    }

    /**
     * Only record states 18 and 19 count as playing; a null span or a span without a record gives
     * false.
     */
    protected boolean isPlayingRecordSpan(RecordSpan span) {
        if (span == null || span.getRecord() == null) {
            return false;
        }
        int stat = span.getRecord().recordState;
        if (stat == 18 ||
                stat == 19) {
            return true;
        }
        return false;
    }

    protected boolean isTouchPlayingRecordSpan(LinedEditText editText, MotionEvent event) {
        // Turns the touch coordinates into a character offset in the text.
        int clickPositionMove = editText.getOffsetForPosition(event.getX(), event.getY());
        LogUtils.debug("NotesBaseFragment"
                , "<isTouchPlayingRecordSpan> clickPositionMove:" + clickPositionMove);
        RecordSpan[] spans = editText.getEditableText()
                .getSpans(0, editText.getText().length(), RecordSpan.class);
        RecordSpan playingSpan = null;
        // Spans are not matched first-found: each later matching span overwrites playingSpan, so
        // the last one in getSpans order wins. Since && binds tighter than ||, the condition is
        // three separate alternatives.
        for (RecordSpan span : spans) {
            int spanStart = editText.getEditableText().getSpanStart(span);
            int spanEnd = editText.getEditableText().getSpanEnd(span);
            LogUtils.debug("NotesBaseFragment"
                    , "<isTouchPlayingRecordSpan> spanStart=" + spanStart
                    + ", spanEnd=" + spanEnd);

            // With isRtlLayout set, offset+1 also counts as inside, so the character just before a
            // span hits it. Without isRtlLayout, a negative offset never matches.
            if (!isRtlLayout && (clickPositionMove >= 0 && clickPositionMove >= spanStart
                    && clickPositionMove <= spanEnd) || (isRtlLayout
                    && (clickPositionMove + 1) >= spanStart
                    && (clickPositionMove + 1) <= spanEnd) || (isRtlLayout
                    && (clickPositionMove >= spanStart && clickPositionMove <= spanEnd))) {
                playingSpan = span;
            }
        }
        // Only the state of that last matched span is checked, so a playing span found earlier in
        // the loop is not reported.
        boolean isTouchPlayingSpan = isPlayingRecordSpan(playingSpan);
        LogUtils.debug("NotesBaseFragment"
                , "<isTouchPlayingRecordSpan> isTouch playing record span:"
                        + isTouchPlayingSpan);
        return isTouchPlayingSpan;
    }

    /**
     * A null event gives false; otherwise the result comes from the D-pad key-down test.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }
        return shouldFinishActionMode(event);
    }

    /**
     * True only for ACTION_DOWN of a code in dpadKeyCodes; key-up and other keys give false.
     */
    private boolean shouldFinishActionMode(KeyEvent event) {
        LogUtils.info("NotesBaseFragment"
                , "finishActionModeIfNeed: action = " + event.getAction());
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (!dpadKeyCodes.contains(event.getKeyCode())) {
            return false;
        }
        return true;
    }

    public int getRequestCode() {
        return 70;
    }
}
