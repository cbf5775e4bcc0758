/*
 * Static strings naming three actions: add, edit and view.
 */
package app.editor;

public class EditAction {
    public static String ACTION_ADD = "add";
    public static String ACTION_EDIT = "edit";
    public static String ACTION_VIEW = "view";
}
