/*
 * Stand-in for JPush's custom (in-app) message (stubs/, see JPushInterface).
 */
package cn.jpush.android.api;

public class CustomMessage {
    public String message;

    @Override
    public String toString() {
        return "CustomMessage{message='" + message + "'}";
    }
}
