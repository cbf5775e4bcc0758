/*
 * Callback for NotesDistributionTask: it receives the grouped parameter maps on success, or -1 on
 * failure.
 */
package app.distribution;

import java.util.Map;

public interface ResultListener {
    public void onFailure(int code);
    public void onSuccess(Map<String, Map<String, String>> params);
}
