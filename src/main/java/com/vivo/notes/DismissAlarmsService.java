/*
 * Handles a note reminder's notification actions as an IntentService. The note ID and times arrive
 * as extras, and the action chooses the path. DELAY moves the note's alarm time five minutes ahead
 * and schedules an exact alarm. CLOSE sets the note's state to 0. For any non-empty action, known
 * or not, it then cancels the notification whose ID is the note ID and refreshes the latest alarm.
 */
package com.vivo.notes;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.vivo.notes.db.VivoNotesContract;

import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;

public class DismissAlarmsService extends IntentService {
    // 类名声明
    static final String TAG = "DismissAlarmsService";

    public DismissAlarmsService() {
        super(TAG);
    }


    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.debug(TAG, "<onBind>");
        return null;
    }

    // 处理服务意图
    @Override
    public void onHandleIntent(Intent intent) {
        LogUtils.debug(TAG, "<onHandleIntent>");
        // 处理闹钟动作
        handleAlarmAction(intent);
    }


    // 处理闹钟动作
    private void handleAlarmAction(Intent intent) {
        String action = intent.getAction();  // 获取意图动作类型
        // The intent must carry extras, because getExtras returns null when there are none.
        Bundle bundle = intent.getExtras();
        long values = bundle.getLong("alarm_note_id", -1); // 从意图中获取笔记ID
        long targeTime = bundle.getLong("alarm_time", -1);
        long registTime = bundle.getLong("alarm_old_time", -1);
        // An empty action stops here, before any update, notification cancel or refresh.
        if (TextUtils.isEmpty(action)) {
            LogUtils.error(TAG, "<updateNoteItemInfo> action = null, return");
            return;
        }
        ContentValues contentValues = new ContentValues();
        // Appends the note ID to the notes URI, so each update affects at most that single note
        // row.
        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + values);
        switch (action) {
            case "com.vivo.notes.DismissAlarmsService.DELAY":
                // The original time is saved as alarm_old_time only when the intent's
                // alarm_old_time is not positive. This keeps the first time across repeated
                // snoozes.
                if (registTime <= 0) {
                    contentValues.put("alarm_old_time", targeTime);

                }
                // 将延迟时间设置为当前时间加上300000毫秒(5分钟)
                contentValues.put("alarmtime", System.currentTimeMillis() + 300000L);
                // 更新数据库中的笔记信息并获取影响的记录数
                int updateCount = getContentResolver().update(uri, contentValues, null, null);

                LogUtils.debug(TAG, "<updateNoteItemInfo> delay alarm num = " + updateCount);
                scheduleDelayedAlarm();
                break;
            case "com.vivo.notes.DismissAlarmsService.CLOSE":
                // 将状态设置为0
                contentValues.put("state", 0);
                // 更新数据库中的笔记信息并获取影响的记录数
                int updateCountClose = getContentResolver().update(uri, contentValues, null, null);
                LogUtils.debug(TAG, "<updateNoteItemInfo> close alarm num = " + updateCountClose);
                break;
        }
        // 取消当前笔记的通知
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification ID is the note ID cast to int, so it must match the ID the notification
        // was posted with.
        notificationManager.cancel((int) values);
        // 刷新最新的提醒时间
        NotesUtils.refreshLatestAlarm();
    }

    private void scheduleDelayedAlarm() {
        // 5分钟后再次触发提醒
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.vivo.notes.ALARM_NOTE");
        intent.setPackage("com.vivo.notes");
        intent.putExtra("alarmTime", System.currentTimeMillis() + 300000L);
        // The stored counter grows by one per snooze, so each PendingIntent gets its own request
        // code. FLAG_UPDATE_CURRENT then cannot replace an earlier pending alarm.
        int id = NotesUtils.getIntPref(this, "notes_alarm_id") + 1;
        NotesUtils.putIntPref(this, "notes_alarm_id", id);
        // 获取启动组件的PendingIntent
        PendingIntent pendingIntent = NotesStaticUtils.getPendingIntent(2, getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 设置精确的待触发的通知：即使设备处于休眠状态， 也会触发意图
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000L, pendingIntent);
    }
}
