/*
 * Stand-in for JPush's notification message (stubs/, see JPushInterface).
 */
package cn.jpush.android.api;

/**
 * Only four fields; JPush's class also has notificationExtras.
 */
public class NotificationMessage {
    public String msgId;
    public String notificationTitle;
    public String notificationContent;
    public String inAppExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId='" + msgId + "', notificationTitle='" + notificationTitle
                + "', notificationContent='" + notificationContent + "', inAppExtras='" + inAppExtras + "'}";
    }
}
