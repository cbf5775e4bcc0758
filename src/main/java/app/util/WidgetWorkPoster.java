/*
 * Posts widget work to its own HandlerThread, started at class load with maximum priority, where
 * runnables run one at a time in posting order. Unlike WidgetWorkExecutor, it offers no way to
 * cancel a posted runnable.
 */
package app.util;

import android.os.Handler;
import android.os.HandlerThread;

public class WidgetWorkPoster {
    private static WidgetWorkPoster instance = null;

    private static HandlerThread workThread = new HandlerThread(
            "NoteWidgetWorkThread");

    private static Handler workHandler = null;

    static {
        workThread.setPriority(Thread.MAX_PRIORITY);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    private WidgetWorkPoster() {

    }

    public static WidgetWorkPoster getInstance() {
        if (instance == null) {
            instance = new WidgetWorkPoster();
        }
        return instance;
    }


    public boolean post(Runnable runnable) {
        return workHandler.post(runnable);
    }
}
