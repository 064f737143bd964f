/*
 * Checks that opening a push notification starts MainActivity with the message's extras, and that
 * about a second later the page receives those extras through jpushMsgCallBack. A message with an
 * empty id starts nothing and sends nothing to the page.
 */
package com.fentalio.dqt.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fentalio.dqt.activity.ActivityTestBase;
import com.fentalio.dqt.activity.MainActivity;

import org.junit.Test;

import cn.jpush.android.api.NotificationMessage;

public class PushMessageReceiverTest extends ActivityTestBase {

    /**
     * Title, content and extras are fixed here, and only the message id varies between tests.
     */
    private static NotificationMessage message(String msgId) {
        NotificationMessage message = new NotificationMessage();
        message.msgId = msgId;
        message.notificationTitle = "Order";
        message.notificationContent = "Order 42 shipped";
        message.inAppExtras = "{\"orderId\":\"42\"}";
        return message;
    }

    @Test
    public void openedNotificationStartsTheAppAndReachesThePageAfterASecond() {
        // Called directly, since no push service runs in the test to deliver it.
        new PushMessageReceiver().onNotifyMessageOpened(app, message("m1"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The extras and title travel under JPush's extra keys.
        assertEquals("{\"orderId\":\"42\"}", started.getStringExtra("cn.jpush.android.EXTRA"));
        assertEquals("Order", started.getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));

        // Not delivered at 900 ms but delivered by 1100 ms, so the delay lies between the two. The
        // extras arrive as an escaped JavaScript string argument.
        idle(900);
        assertFalse(scripts().contains("javascript:jpushMsgCallBack(\"{\\\"orderId\\\":\\\"42\\\"}\")"));
        idle(200);
        assertTrue(scripts().contains("javascript:jpushMsgCallBack(\"{\\\"orderId\\\":\\\"42\\\"}\")"));
    }

    @Test
    public void notificationWithoutIdIsNotOpened() {
        new PushMessageReceiver().onNotifyMessageOpened(app, message(""));
        assertNull(shadowOf(app).getNextStartedActivity());
        // This waits well past the 1100 ms delivery time seen in the test above.
        idle(1500);
        assertTrue(scripts().stream().noneMatch(js -> js.contains("jpushMsgCallBack")));
    }
}
