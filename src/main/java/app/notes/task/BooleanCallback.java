/*
 * NotesOpenTask calls onSuccess for a true result and onFailure for false, passing the value
 * through.
 */
package app.notes.task;

public interface BooleanCallback {

    /**
     * 成功
     */
    void onSuccess(boolean result);

    /**
     * 失败
     */
    void onFailure(boolean result);
}
