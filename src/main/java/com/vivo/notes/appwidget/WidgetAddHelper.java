/*
 * Keeps a static first-in-first-out queue of widget-add tasks, each holding a widget id and a
 * timestamp, behind a lazily created singleton. The factory's constructor drains this queue to
 * choose the note that a newly placed widget shows, skipping tasks older than five seconds.
 */
package com.vivo.notes.appwidget;

import android.content.Context;
import android.os.SystemClock;

import java.util.LinkedList;

import app.util.LogUtils;

public class WidgetAddHelper {
    /**
     * The queue is public, static and unsynchronized; addAddedWidget appends at the tail and
     * consumeAddedWidget pops from the head.
     */
    public static LinkedList<AddedWidgetTask> addedWidgetQueue = new LinkedList<>();

    class AddedWidgetTask {
        int widgetId;
        /**
         * Must be on the SystemClock.elapsedRealtime clock, because consumeAddedWidget measures
         * age against it.
         */
        long addTime;

        public AddedWidgetTask(int widgetId, long addTime) {
            this.widgetId = widgetId;
            this.addTime = addTime;
        }
    }

    private WidgetAddHelper() {
    }

    private static volatile WidgetAddHelper sInstance;

    /**
     * Double-checked locking on a volatile field creates the instance once.
     */
    public static WidgetAddHelper getInstance() {
        if (sInstance == null) {
            synchronized (WidgetAddHelper.class) {
                if (sInstance == null) {
                    sInstance = new WidgetAddHelper();
                }
            }
        }
        return sInstance;
    }

    public static int getRecentModifiedNoteId(Context context) {
        int recentModifiedNoteId = WidgetNoteDataManager.getInstance(context).getRecentModifiedNoteId();
        LogUtils.widgetDebug("WidgetAddHelper", "<getRecentModifiedNoteId> recentModifiedNoteId: " + recentModifiedNoteId);
        return recentModifiedNoteId;
    }

    // 从添加队列中取出任务，队列为空时返回null
    public WidgetAddHelper.AddedWidgetTask consumeAddedWidget() {
        try {
            WidgetAddHelper.AddedWidgetTask tempWidgetTask = null;
            if (addedWidgetQueue != null) {
                // 跳过添加超过5秒的任务
                WidgetAddHelper.AddedWidgetTask addedWidgetTask = addedWidgetQueue.pop();
                // Tasks older than 5000 ms are discarded one by one; a task added at 10000 ms and
                // checked at 16000 ms is 6000 ms old and is skipped. pop on an empty list throws,
                // and the catch turns that into null.
                while (addedWidgetTask != null && (SystemClock.elapsedRealtime() - addedWidgetTask.addTime) > 5000) {
                    addedWidgetTask = addedWidgetQueue.pop();
                }
                tempWidgetTask = addedWidgetTask;
            }
            return tempWidgetTask;
        } catch (Exception e) {
            LogUtils.widgetDebug("WidgetAddHelper", "consumeAddedWidgetQueue failed,e" + e.getMessage());
            return null;
        }
    }

    public void addAddedWidget(int widgetId, long addTime) {
        WidgetAddHelper.AddedWidgetTask task = new AddedWidgetTask(widgetId, addTime);
        addedWidgetQueue.add(task);
    }
}
