/*
 * Checks the editor's undo and redo by attaching a text watcher to a LinedEditText and stepping
 * back and forth through the CommandQueue singleton. The watcher turns each change into a
 * TextCommand, but only while the queue's flag stack is empty; both tests rely on that to keep
 * undo and redo from recording themselves. The second test also finds that the queue gives back no
 * more than ten changes.
 */
package app;

import android.text.Editable;
import android.text.TextWatcher;

import com.vivo.notes.widget.LinedEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.undo.CommandQueue;
import app.undo.TextCommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The editor's undo/redo: each typed change is a TextCommand in the shared CommandQueue. */
@RunWith(RobolectricTestRunner.class)
public class UndoQueueTest {
    private final CommandQueue queue = CommandQueue.getInstance();
    private LinedEditText editor;

    @Before
    public void setUp() {
        // The queue is a process-wide singleton and Robolectric keeps static state between tests,
        // so it is emptied before each one.
        queue.clear();
        editor = new LinedEditText(CoreTestSupport.context(), null);
        // records changes as the editor fragments' watcher does
        editor.addTextChangedListener(new TextWatcher() {
            private CharSequence before;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the whole text as it was before the change, since onTextChanged only sees
                // the text after it.
                before = s.subSequence(0, s.length());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int removed, int added) {
                if (queue.isFlagStackEmpty()) {
                    TextCommand command = new TextCommand(editor);
                    command.initCommand(before, s.subSequence(0, s.length()), start, removed, added, s.length());
                    queue.addCommand(command);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Test
    public void undoAndRedoRestoreTextWithoutRecordingThemselves() {
        editor.append("hello");
        editor.append(" world");
        assertTrue(queue.undoCommand());
        assertEquals("hello", editor.getText().toString());
        assertTrue(queue.undoCommand());
        assertEquals("", editor.getText().toString());
        assertFalse(queue.canUndo());
        assertTrue(queue.redoCommand());
        assertEquals("hello", editor.getText().toString());
        // typing after an undo drops what could have been redone
        editor.append("!");
        assertFalse(queue.canRedo());
        assertFalse(queue.redoCommand());
        assertTrue(queue.undoCommand());
        assertEquals("hello", editor.getText().toString());
    }

    @Test
    public void onlyTheLastTenChangesCanBeUndone() {
        // Twelve appends give "012345678901". Undo stops after ten steps, taking back the appends
        // from "2" onward and leaving "01".
        for (int i = 0; i < 12; i++) {
            editor.append(String.valueOf(i % 10));
        }
        int undone = 0;
        while (queue.undoCommand()) {
            undone++;
        }
        assertEquals(10, undone);
        assertEquals("01", editor.getText().toString());
    }
}
