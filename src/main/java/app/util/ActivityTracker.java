/*
 * Keeps a static list of live activities in the order they were created and uses it to show
 * Snackbars on the newest or second-newest activity, or to check whether the notes list activity
 * is still alive. The list is filled only by the lifecycle callback that registerLifecycle
 * installs on the Application. Until that call runs, the list stays empty: both Snackbar helpers
 * do nothing and isNotesTaskRunning returns false.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;
import com.vivo.notes.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker {
    /**
     * Ordered by creation, so the last element is the most recently created activity that is not
     * yet destroyed. It need not be the one on screen.
     */
    private static final List<Activity> activities = new ArrayList<>();

    /**
     * Utility for showing a Snackbar on the previous activity. Does nothing if there is no
     * previous activity.
     * @param message to show
     */
    public static void showSnackbarOnPrevious(String message) {
        // Needs two entries. With [A, B, C], size 3 gives index 1, which is B, the activity
        // created just before the newest.
        if (activities.size() >= 2) {
            Activity previous = activities.get(activities.size() - 2);
            Snackbar.make(
                    previous.getWindow().findViewById(android.R.id.content),
                    message,
                    Snackbar.LENGTH_SHORT
            ).show();
        }

    }

    /**
     * True while the notes list (com.vivo.notes.Notes) is among the tracked, not yet destroyed
     * activities.
     */
    public static boolean isNotesTaskRunning() {
        for (Activity activity : activities) {
            // Compares the exact runtime class name, so a subclass of that activity does not
            // count.
            if ("com.vivo.notes.Notes".equals(activity.getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers a callback to track activity lifecycles
     */
    public static void registerLifecycle(Application application) {
        // Call this once; each call adds another callback, and a second one would append every new
        // activity twice.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Appending here is what keeps the list in creation order. The other callbacks are
                // empty because only creation and destruction change the list.
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removes the first matching instance, so a destroyed activity stops being a
                // Snackbar target.
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Utility for showing a Snackbar above the visible context
     * @param message to show
     */
    public static void showSnackbar(String message) {
        // The newest tracked activity, or null before any activity has been created.
        Activity current = activities.isEmpty() ? null : activities.get(activities.size()-1);
        if (current == null) {
            return;
        }

        Snackbar sb = Snackbar.make(
                current.getWindow().findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_SHORT
        );

        // Fix Snackbar position
        if (sb.getView().getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            // Only MarginLayoutParams carry a bottom margin; with any other params the Snackbar
            // keeps its default position.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) sb.getView().getLayoutParams();

            // getDimensionPixelOffset returns whole pixels, not dp; for example, 16dp at density
            // 2.0 gives 32.
            int marginDp = current.getResources().getDimensionPixelOffset(R.dimen.snackbar_margin);
            lp.bottomMargin = marginDp;
            // Setting the params again makes the view take the changed margin on its next layout.
            sb.getView().setLayoutParams(lp);
        }

        sb.show();
    }
}
