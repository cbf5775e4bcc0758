package keyboard;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Wraps an editor's input connection so that a backspace from the keyboard goes to the listener
 * first. A listener that returns true has handled it, and the editor does not delete anything.
 */
public class KeyboardInputConnection extends InputConnectionWrapper {
    public interface KeyboardListener {
        boolean onKeyboardBackspace();
    }

    private KeyboardListener keyboardListener;

    public KeyboardInputConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    /**
     * Hardware keys and some keyboards send backspace as a DEL key press.
     */
    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        if (keyboardListener != null && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                && event.getAction() == KeyEvent.ACTION_DOWN && keyboardListener.onKeyboardBackspace()) {
            return true;
        }
        return super.sendKeyEvent(event);
    }

    /**
     * Other keyboards send backspace as the deletion of the one character before the cursor.
     */
    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (keyboardListener != null && beforeLength == 1 && afterLength == 0
                && keyboardListener.onKeyboardBackspace()) {
            return true;
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }
}
