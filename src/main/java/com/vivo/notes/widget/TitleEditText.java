/*
 * Title editor that hands its edits to an external listener. Its input connection is a keyboard
 * wrapper that is retargeted at the real connection each time one is created, so a keyboard
 * listener can observe input. Text changes are forwarded together with an emptiness flag. One
 * context-menu id is taken over: the first clip item is sent to the listener's replaceSelection
 * with newlines removed.
 */
package com.vivo.notes.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.Toast;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;

import keyboard.KeyboardInputConnection;
import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class TitleEditText extends EditText {

    private Context appContext;
    private ClipboardManager clipboardManager;
    private KeyboardInputConnection inputConnection;
    private TextChangeListener textListener;
    private Toast toast = null;

    public interface TextChangeListener {
        void replaceSelection(int start, int end, String source);

        void onTextChange(int start, int before, String oldTitle, String newTitle);

        void onEmptyStateChanged(boolean isNotEmpty);
    }

    public TitleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        // Created once and reused; the real connection is attached later in
        // onCreateInputConnection.
        inputConnection = new KeyboardInputConnection(null, true);
        // Looked up on the application context rather than the view's context, as is the toast.
        clipboardManager = (ClipboardManager) appContext.getSystemService("clipboard");
        if (toast == null) {
            toast = new Toast(appContext);
            toast = Toast.makeText(appContext, (int) R.string.note_length_limit, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Each new connection from the superclass replaces the wrapper's target, so the same
        // wrapper and its keyboard listener survive reconnects.
        inputConnection.setTarget(super.onCreateInputConnection(outAttrs));
        return inputConnection;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);
        // The listener may be null, since EditText can report text changes from its own
        // constructor, and it stays null until setOnTextChangedListener is called.
        if (this.textListener != null) {
            // Passes the inserted length as the second argument and null for both titles.
            this.textListener.onTextChange(start, count, null, null);
        }
        if (this.textListener != null) {
            // Blank text, as judged by isBlankSequence, reports false and anything else true; this
            // fires on every change, not only when the state flips.
            if (!NotesStaticUtils.isBlankSequence(text)) {
                this.textListener.onEmptyStateChanged(true);
            } else {
                this.textListener.onEmptyStateChanged(false);
            }
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        CharSequence clipData;
        int min = getSelectionStart();
        int max = getSelectionEnd();
        LogUtils.debug("TitleEditText", "--TITLE onTextContextMenuItem-- id:" + id + " selStart=" + min + " selEnd=" + max);
        // The selection start can exceed the end; swapping keeps min at most max, e.g. start 8 and
        // end 3 become 3 and 8.
        if (min > max) {
            int temp = max;
            max = min;
            min = temp;
        }
        // Paste is handled here so that line breaks are stripped from the title
        if (id == 16908322) {
            String mClipText;
            ClipData clip = this.clipboardManager.getPrimaryClip();
            if (clip != null) {
                // Only the first clip item is used; coerceToText turns items that are not text,
                // such as URIs or intents, into text.
                clipData = clip.getItemAt(0).coerceToText(NotesApplication.getInstance());
                mClipText = clipData.toString();
                LogUtils.debugPrivileged("TitleEditText", "onTextContextMenuItem mClipText=");
                // For example, "a\nb" becomes "ab"; if nothing remains, the paste is dropped.
                mClipText = mClipText.replaceAll("\n", "");
                if (!TextUtils.isEmpty(mClipText)) {
                    this.textListener.replaceSelection(min, max, mClipText);
                }
            }
            // Returned even when nothing was pasted, so the superclass never handles this id.
            return true;
        }
        boolean result = false;
        try {
            // Exceptions from the other menu actions are printed and reported as not handled.
            result = super.onTextContextMenuItem(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Forwards to the shared input connection, so the listener applies to the current and later
     * connections.
     */
    public void setKeyboardLisetener(KeyboardInputConnection.KeyboardListener listener) {
        this.inputConnection.setKeyboardListener(listener);
    }

    public void setOnTextChangedListener(TextChangeListener listener) {
        this.textListener = listener;
    }
}
