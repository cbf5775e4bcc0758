/*
 * Keeps a caller-supplied notification shown by running as a foreground service. postNotification
 * puts the action code, notification and id into an intent and calls startForegroundService, and
 * onStartCommand then calls startForeground with them. A null intent, another action, or a missing
 * notification or id makes the service stop itself, and cancelNotification stops it directly.
 */
package com.vivo.notes.recorder;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.util.LogUtils;

public class RecordPlayService extends Service {
    private static final String TAG = "RecordPlayService";
    private static final String KEY_FOR_ACTION = "action_key";
    private static final String KEY_FOR_NOTIFICATION = "notification_key";
    private static final String KEY_FOR_NOTIFICATION_ID = "notification_id_key";
    private static final int ACTION_NOTIFY = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this START_STICKY service after killing
        // it; there is no notification to show then.
        if (intent == null) {
            LogUtils.info(TAG, "onStartCommand: intent == null");
            stopSelf();
            return START_STICKY;
        }
        int action = intent.getIntExtra(KEY_FOR_ACTION, -1);
        if (action == ACTION_NOTIFY) {
            LogUtils.info(TAG, "onStartCommand: ACTION_NOTIFY");
            Notification notification = intent.getParcelableExtra(KEY_FOR_NOTIFICATION);
            int notificationId = intent.getIntExtra(KEY_FOR_NOTIFICATION_ID, -1);
            // The default of -1 marks an absent id, so -1 cannot serve as a real notification id.
            if (notificationId != -1 && notification != null) {
                startForeground(notificationId, notification);
            } else {
                LogUtils.info(TAG, "onStartCommand: notification == null || notificationId == -1");
                stopSelf();
            }
        } else {
            LogUtils.info(TAG, "onStartCommand: else");
            stopSelf();
        }
        return START_STICKY;
    }

    public static void postNotification(Context context, int notificationId, Notification notification) {
        LogUtils.info(TAG, "notify: ");
        Intent intent = new Intent(context, RecordPlayService.class);
        intent.putExtra(KEY_FOR_ACTION, ACTION_NOTIFY);
        intent.putExtra(KEY_FOR_NOTIFICATION, notification);
        intent.putExtra(KEY_FOR_NOTIFICATION_ID, notificationId);
        // Android expects startForeground soon after this call, which is why every path in
        // onStartCommand either calls it or stops the service.
        context.startForegroundService(intent);
    }

    public static void cancelNotification(Context context) {
        LogUtils.info(TAG, "cancelNotification: ");
        context.stopService(new Intent(context, RecordPlayService.class));
    }
}
