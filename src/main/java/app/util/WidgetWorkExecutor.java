/*
 * Runs widget work off the main thread on one HandlerThread started at class load with maximum
 * priority. Posted runnables run one at a time in the order posted, and removeCallbacks drops
 * pending posts of a given runnable.
 */
package app.util;

import android.os.Handler;
import android.os.HandlerThread;

public class WidgetWorkExecutor {

    private static WidgetWorkExecutor instance = null;

    private static HandlerThread workThread = new HandlerThread("NoteWidgetWorkThread");

    private static Handler workHandler = null;

    static {
        workThread.setPriority(Thread.MAX_PRIORITY);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    private WidgetWorkExecutor() {

    }

    public static WidgetWorkExecutor getInstance() {
        if (instance == null) {
            instance = new WidgetWorkExecutor();
        }
        return instance;
    }

    public boolean post(Runnable runnable) {
        // Returns false if the runnable could not be queued.
        return workHandler.post(runnable);
    }

    public void removeCallbacks(Runnable runnable) {
        workHandler.removeCallbacks(runnable);
    }
}
