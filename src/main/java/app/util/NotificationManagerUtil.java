/*
 * Lazily created singleton that posts notifications through the platform NotificationManager. On
 * API 26 and later it uses reflection for the channel and builder calls; on older releases it
 * calls the builder directly. The application context and manager are captured once in the
 * constructor. sendHeaderNotification registers a fixed channel with importance 4 and fills a
 * NotificationConfig with text, actions and intents. It then hands the config to sendNotification,
 * which builds and posts the notification under the config's subText tag and notificationId.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;
import app.util2.ReflectionUtils;

import notification.ChannelConfig;
import notification.NotificationConfig;

public class NotificationManagerUtil {
    private static final String TAG = "NotificationManagerUtil";
    private Context context;
    /**
     * Declared volatile so the double-checked locking in getInstance never publishes a partly
     * constructed instance to another thread.
     */
    private static volatile NotificationManagerUtil instance;
    private NotificationManager notificationManager;

    private NotificationManagerUtil() {
        this.initNotificationManager();
    }

    public static NotificationManagerUtil getInstance() {
        if (instance == null) {
            synchronized (NotificationManagerUtil.class) {
                if (instance == null) {
                    instance = new NotificationManagerUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the application context, so the singleton holds no Activity. Because the method is
     * public, calling it again rebinds both fields.
     */
    public void initNotificationManager() {
        context = NotesApplication.getInstance().getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    }

    /**
     * Returns false below API 26 or if any reflective step throws. Lights and vibration are set on
     * the channel before createNotificationChannel is called, since a registered channel's
     * settings cannot be changed afterwards.
     */
    public boolean createChannel(ChannelConfig channelConfig) {
        if (!NotesStaticUtils.isApi26OrLater()) {
            return false;
        }
        try {
            Object channel = ReflectionUtils.on("android.app.NotificationChannel")
                    .newInstance(channelConfig.channelId, channelConfig.channelName, channelConfig.importance).get();
            ReflectionUtils.on(channel)
                    .call("enableLights", channelConfig.enableLights)
                    .call("setLightColor", channelConfig.lightColor)
                    .call("enableVibration", channelConfig.enableVibration);
            ReflectionUtils.on(notificationManager).call("createNotificationChannel", channel);
        } catch (Exception ex) {
            LogUtils.error(TAG, "creatChannels,exception:" + ex);
            return false;
        }
        return true;
    }

    public void sendHeaderNotification(int uuid, String title, String content, PendingIntent autoIntent,
            PendingIntent deleteIntent, PendingIntent quickAddIntent) {
        if (NotesStaticUtils.isApi26OrLater()) {
            ChannelConfig channelConfig = new ChannelConfig("com.vivo.notes.headeralarm",
                    context.getResources().getString(R.string.header_notification_name), 4);
            // Runs on every header notification. The return value is ignored, so sending goes
            // ahead even if channel creation failed.
            createChannel(channelConfig);
        }

        NotificationConfig notificationConfig = new NotificationConfig("com.vivo.notes.headeralarm", uuid, title, content);
        String cancelText = context.getString(R.string.notification_summary_notify);
        String supportText = context.getString(R.string.notification_is_my);
        // Button order depends on the API level: on 26 and later the deleteIntent button comes
        // first, and below 26 the quickAddIntent button comes first.
        if (NotesStaticUtils.isApi26OrLater()) {
            notificationConfig.primaryAction = new Notification.Action(0, supportText, deleteIntent);
            notificationConfig.secondaryAction = new Notification.Action(0, cancelText, quickAddIntent);
        } else {
            notificationConfig.primaryAction = new Notification.Action(0, cancelText, quickAddIntent);
            notificationConfig.secondaryAction = new Notification.Action(0, supportText, deleteIntent);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("vivo.summaryIconRes", R.drawable.vivo_ic_service_launcher);
        notificationConfig.extras = bundle;
        // Fields do not map one to one onto parameters. title becomes the content title via text,
        // and content becomes the content text via tag. sendNotification passes the deleteIntent
        // field (autoIntent) to setContentIntent and the contentIntent field (deleteIntent) to
        // setDeleteIntent. As a result, tapping fires autoIntent and dismissing fires
        // deleteIntent.
        notificationConfig.text = title;
        notificationConfig.tag = content;
        notificationConfig.deleteIntent = autoIntent;
        notificationConfig.contentIntent = deleteIntent;
        notificationConfig.fullScreenIntent = autoIntent;
        this.sendNotification(notificationConfig);
    }

    public boolean sendNotification(NotificationConfig notificationConfig) {
        LogUtils.d(TAG, "<sendNotification> notificationID=" + notificationConfig.notificationId);
        // For IDs of 1000000 or more, any notification with the same tag and ID is cancelled
        // first, so it is posted anew rather than updated in place.
        if (notificationConfig.notificationId >= 1000000) {
            notificationManager.cancel(notificationConfig.subText, notificationConfig.notificationId);
        }
        if (NotesStaticUtils.isApi26OrLater()) {
            try {
                // This is the two-argument Notification.Builder constructor, whose second argument
                // is a channel ID, so the config's title field must hold the channel ID.
                Object builder = ReflectionUtils.on("android.app.Notification$Builder").newInstance(context, notificationConfig.title).get();

                ReflectionUtils.on(builder)
                        .call("setSmallIcon", notificationConfig.smallIcon)
                        .call("setContentTitle", notificationConfig.text)
                        .call("setContentText", notificationConfig.tag)
                        .call("setDefaults", notificationConfig.priority)
                        .call("setNumber", notificationConfig.visibility)
                        .call("setContentIntent", notificationConfig.deleteIntent)
                        .call("setAutoCancel", notificationConfig.autoCancel)
                        .call("setExtras", notificationConfig.extras)
                        .call("setDeleteIntent", notificationConfig.contentIntent)
                        .call("setShowWhen", Boolean.TRUE);
                // The secondary action is added only when a primary one exists, which keeps the
                // primary as the first button.
                if (notificationConfig.primaryAction != null) {
                    ReflectionUtils.on(builder)
                            .call("addAction", notificationConfig.primaryAction);
                    if (notificationConfig.secondaryAction != null) {
                        ReflectionUtils.on(builder)
                                .call("addAction", notificationConfig.secondaryAction);
                    }
                }
                // A failure in this branch is reported as false. The pre-26 branch has no catch,
                // so it returns true unless an exception escapes.
                notificationManager.notify(notificationConfig.subText, notificationConfig.notificationId,
                        ((Notification.Builder) builder).build());
            } catch (Exception ex) {
                LogUtils.error(TAG, "sendNotification,exception:" + ex);
                return false;
            }
        } else {
            Notification.Builder builder = new Notification.Builder(context).
                    setSmallIcon(notificationConfig.smallIcon).
                    setContentTitle(notificationConfig.text).
                    setContentText(notificationConfig.tag).
                    setDefaults(notificationConfig.priority).
                    setNumber(notificationConfig.visibility).
                    setContentIntent(notificationConfig.deleteIntent).
                    setAutoCancel(notificationConfig.autoCancel).
                    setExtras(notificationConfig.extras).
                    setDeleteIntent(notificationConfig.contentIntent).
                    setShowWhen(true);
            if (notificationConfig.primaryAction != null) {
                builder.addAction(notificationConfig.primaryAction);
                if (notificationConfig.secondaryAction != null) {
                    builder.addAction(notificationConfig.secondaryAction);
                }
            }
            notificationManager.notify(notificationConfig.subText, notificationConfig.notificationId,
                    builder.build());

        }
        return true;
    }
}
