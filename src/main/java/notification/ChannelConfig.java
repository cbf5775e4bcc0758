/*
 * Parameters for a notification channel: id, name, lights, vibration, light colour and importance.
 * The constructor stores the id and name and then sends importance through setImportance.
 * setImportance maps each recognised NotificationManager importance constant to the value read,
 * through ReflectionUtils, from the NotificationManager field of the same name. Values it does not
 * recognise get the value read from IMPORTANCE_DEFAULT.
 */
package notification;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import com.vivo.notes.NotesApplication;
import app.util2.ReflectionUtils;

/**
 * 通知渠道的参数配置
 */
public class ChannelConfig {
    /**
     * 渠道ID
     */
    public String channelId;
    /**
     * 渠道名称
     */
    public String channelName;

    /**
     * 是否开启闪灯
     */
    public boolean enableLights = true;
    /**
     * 是否开启震动
     */
    public boolean enableVibration = false;

    /**
     * 闪灯的颜色
     */
    public int lightColor = Color.RED;

    /**
     * Holds the value produced by setImportance, not necessarily the one passed in.
     */
    public int importance;

    /**
     * Importance goes through setImportance, so building a config needs the NotesApplication
     * instance and a NotificationManager.
     */
    public ChannelConfig(String channelId, String channelName,
                         int importance) {
        this.channelId = channelId;
        this.channelName = channelName;
        setImportance(importance);
    }

    /**
     * The chain compares the argument with UNSPECIFIED, NONE, MIN, LOW, DEFAULT and HIGH in that
     * order and reads the field with the matching name. Anything else, for example IMPORTANCE_MAX
     * (5) or 7, falls to the final branch and gets the IMPORTANCE_DEFAULT field's value. Each
     * branch casts the read value to Integer and unboxes it, so the fields must hold Integers.
     */
    public void setImportance(final int importance) {
        // The manager comes from the NotesApplication singleton, which must already exist when
        // this runs.
        NotificationManager notificationManager = (NotificationManager) NotesApplication
                .getInstance()
                .getSystemService(
                        Context.NOTIFICATION_SERVICE);
        /**
         * {@link IMPORTANCE_UNSPECIFIED}, {@link IMPORTANCE_NONE},
         * {@link IMPORTANCE_UNSPECIFIED}, {@link IMPORTANCE_MIN},
         * {@link IMPORTANCE_LOW}, {@link IMPORTANCE_DEFAULT}, {@link IMPORTANCE_HIGH}.
         */
        this.importance = importance == NotificationManager.IMPORTANCE_UNSPECIFIED
                ? ((Integer) ReflectionUtils
                .on(notificationManager)
                .field("IMPORTANCE_UNSPECIFIED").get())
                .intValue() :
                importance == NotificationManager.IMPORTANCE_NONE
                        ? ((Integer) ReflectionUtils
                        .on(notificationManager)
                        .field("IMPORTANCE_NONE").get())
                        .intValue() :
                        importance == NotificationManager.IMPORTANCE_MIN
                                ? ((Integer) ReflectionUtils
                                .on(notificationManager)
                                .field("IMPORTANCE_MIN").get())
                                .intValue() :
                                importance == NotificationManager.IMPORTANCE_LOW
                                        ? ((Integer) ReflectionUtils
                                        .on(notificationManager)
                                        .field("IMPORTANCE_LOW").get())
                                        .intValue() :
                                        importance == NotificationManager.IMPORTANCE_DEFAULT ? ((Integer) ReflectionUtils
                                                .on(notificationManager)
                                                .field("IMPORTANCE_DEFAULT").get())
                                                .intValue() :
                                                importance == NotificationManager.IMPORTANCE_HIGH ? ((Integer) ReflectionUtils
                                                        .on(notificationManager)
                                                        .field("IMPORTANCE_HIGH").get())
                                                        .intValue() : ((Integer) ReflectionUtils
                                                        .on(notificationManager)
                                                        .field("IMPORTANCE_DEFAULT").get())
                                                        .intValue();;
    }
}
