/*
 * Mutable holder for the settings of one notification, including its texts, id, tag, extras,
 * intents, icon and actions. The constructor sets the four given values, puts a summary icon
 * resource into a fresh extras Bundle, and resolves the small icon through setSmallIcon.
 * setSmallIcon treats Notification.COLOR_DEFAULT as a request to choose the logo by API level.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Bundle;

import com.vivo.notes.R;

import app.util.NotesStaticUtils;

/**
 * Notification 相关的配置
 */
public class NotificationConfig {

    /**
     * 前缀文本
     */
    public String title;
    /**
     * Together with tag, this is the value a caller would pass when posting or cancelling the
     * notification.
     */
    public int notificationId;
    /**
     * 后缀文本
     */
    public String text;

    public String tag;

    /**
     * 绑定数据
     */
    public Bundle extras;

    /**
     * 点击通知的Intent
     */
    public PendingIntent contentIntent = null;
    /**
     * 删除通知的Intent
     */
    public PendingIntent deleteIntent = null;
    /**
     * 显示全屏时的Intent
     */
    public PendingIntent fullScreenIntent = null;

    /**
     * 通知图标
     */
    public int smallIcon = R.drawable.common_ic_notification_logo_alpha;

    /**
     * 点击后自动取消
     */
    public boolean autoCancel = true;

    /**
     * 优先级
     */
    public int priority = 1;

    /**
     * 锁屏状态下显示
     */
    public int visibility = Notification.VISIBILITY_PUBLIC;

    public String subText = null;

    /**
     * 主要的操作
     */
    public Notification.Action primaryAction = null;

    /**
     * 次要的操作
     */
    public Notification.Action secondaryAction = null;


    /**
     * The smallIcon field initialiser is always overwritten here by the setSmallIcon call.
     */
    public NotificationConfig(String title, int notificationId, String text, String tag) {
        this.title = title;
        this.notificationId = notificationId;
        this.text = text;
        this.tag = tag;
        extras = new Bundle();
        int summaryIconResId = R.drawable.common_ic_summary;
        // The summary icon id is stored in extras under the key "vivo.summaryIconRes".
        extras.putInt("vivo.summaryIconRes", summaryIconResId);
        setSmallIcon(Notification.COLOR_DEFAULT);
    }

    /**
     * COLOR_DEFAULT (0) works as a sentinel: on API 26 and later it selects the alpha logo, and on
     * earlier levels the plain logo. Any other value is stored as a drawable resource id.
     */
    public void setSmallIcon(final int smallIcon) {
        if (smallIcon == Notification.COLOR_DEFAULT) {
            if (NotesStaticUtils.isApi26OrLater()) {
                this.smallIcon = R.drawable.common_ic_notification_logo_alpha;
            } else {
                this.smallIcon = R.drawable.common_ic_notification_logo;
            }
        } else {
            this.smallIcon = smallIcon;
        }
    }
}
