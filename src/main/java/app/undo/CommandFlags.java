/*
 * Holds one process-wide in-progress flag, read and set through static methods, on a TextCommand
 * subtype built without an editor.
 */
package app.undo;

public class CommandFlags extends TextCommand {
    private static boolean inProgress = false;

    public static boolean isInProgress() {
        return inProgress;
    }

    public static void setInProgress(boolean newState) {
        inProgress = newState;
    }

    protected CommandFlags() {
        super(null);
    }
}
