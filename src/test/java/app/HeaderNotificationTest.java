/*
 * Posts a reminder through NotificationManagerUtil.sendHeaderNotification and reads it back from
 * Robolectric's notification manager shadow. The channel must exist with high importance and
 * lights. Notification 7 must carry the given title, the given text and the same pending intent
 * objects.
 */
package app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.NotificationManagerUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reminder's heads-up notification, built through ReflectionUtils' fluent calls
 * (channel, builder, actions).
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderNotificationTest {

    @Test
    public void reminderIsPostedHeadsUpWithItsButtons() {
        Context c = CoreTestSupport.context();
        // The three pending intents have distinct actions and request codes, so each assertSame
        // below can only match the intent passed in that role.
        PendingIntent open = PendingIntent.getActivity(c, 1, new Intent("open"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent delay = PendingIntent.getService(c, 2, new Intent("delay"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent close = PendingIntent.getService(c, 3, new Intent("close"), PendingIntent.FLAG_IMMUTABLE);
        // The arguments come in the order id, title, text, open, close, delay, so tapping runs
        // open and dismissing runs close.
        NotificationManagerUtil.getInstance().sendHeaderNotification(7, "Buy milk", "10:00", open, close, delay);

        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = nm.getNotificationChannel("com.vivo.notes.headeralarm");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldShowLights());
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("com.vivo.notes.headeralarm", n.getChannelId());
        assertEquals("Buy milk", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("10:00", n.extras.getString(Notification.EXTRA_TEXT));
        assertSame(open, n.contentIntent);
        assertSame(close, n.deleteIntent);
        // There are exactly two buttons, close first and delay second, each reusing the very
        // intent that was passed in.
        assertEquals(2, n.actions.length);
        assertSame(close, n.actions[0].actionIntent);
        assertSame(delay, n.actions[1].actionIntent);
    }
}
