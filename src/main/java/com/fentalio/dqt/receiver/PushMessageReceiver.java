/*
 * Receives JPush callbacks. Most callbacks only log the incoming message. When the user opens a
 * notification, it clears the badge and launches MainActivity with the title, content and extras
 * in a Bundle. One second later it re-sends the notification as a local broadcast.
 * broadcastNotification is private and runs only from that delayed task.
 */
package com.fentalio.dqt.receiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.fentalio.dqt.activity.MainActivity;

import app.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends JPushMessageReceiver {

    //将 NotificationMessage 的内容作为本地广播发送
    private void broadcastNotification(Context context, NotificationMessage jPushMessage) {
        Log.i("PushMessageReceiver", "[processPushMsg] " + JSON.toJSONString(jPushMessage));

        String message = jPushMessage.notificationContent;//获取NotificationMessage消息
        String extras = jPushMessage.inAppExtras;//获取NotificationMessage消息体里面的json的值

        Log.i("PushMessageReceiver", "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");

        //定义广播及里面的参数 并发送消息
        Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        msgIntent.putExtra("message", message);

        //消息的额外内容，JSON格式
        if (!(TextUtils.isEmpty(extras))) {
            // Extras are attached only when they parse as a JSON object with at least one key; for
            // example "{}" or malformed text leaves the intent with only "message".
            try {
                JSONObject extraJson = new JSONObject(extras);
                if (extraJson.length() > 0) {
                    msgIntent.putExtra("extras", extras);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置该intent是一个新的任务
        //发送广播
        LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        Log.d("PushMessageReceiver", "[processCustomMessage] 发送广播完成 ");
    }


    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        // Custom in-app messages are only logged; nothing is dispatched for them.
        AppLog.error("PushMessageReceiver", "自定义消息onMessage：" + (customMessage != null ? customMessage.toString() : ""));
    }

    /**
     * @param notificationMessage 收到的通知
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        AppLog.error("PushMessageReceiver", "消息来了。" + (notificationMessage != null ? notificationMessage.toString() : ""));
    }

    /**
     * @param notificationMessage 被清除的通知
     */
    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        AppLog.error("PushMessageReceiver", "消息消失了。" + (notificationMessage != null ? notificationMessage.toString() : ""));
    }

    /**
     * @param notificationMessage 收到的通知
     */
    @Override
    public void onNotifyMessageOpened(final Context context, final NotificationMessage notificationMessage) {
        AppLog.error("PushMessageReceiver", "打开了消息。" + (notificationMessage != null ? notificationMessage.toString() : ""));
        super.onNotifyMessageOpened(context, notificationMessage);
        //消除自带角标
        JPushInterface.setBadgeNumber(context, -1);

        // Everything below is wrapped, so any failure, including a null message, is logged instead
        // of escaping the receiver.
        try {
            // Without a message id the tap is ignored: no activity is launched and no broadcast is
            // sent.
            if(TextUtils.isEmpty(notificationMessage.msgId)){
                AppLog.error("PushMessageReceiver", "消息id为空，不处理后续逻辑。");
                return;
            }
            //获取消息内容 跳转到指定页面

            Intent intent = new Intent(context, MainActivity.class);
            Bundle bundle = new Bundle();
            // Title, content and extras are copied under these fixed keys, and the launched
            // activity must read them using the same strings.
            bundle.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", notificationMessage.notificationTitle);
            bundle.putString("cn.jpush.android.ALERT", notificationMessage.notificationContent);
            bundle.putString("cn.jpush.android.EXTRA", notificationMessage.inAppExtras);

            AppLog.error("PushMessageReceiver", "当前点击的消息-自定义内容："+notificationMessage.inAppExtras);
            intent.putExtras(bundle);
            //清除堆栈
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

            // LocalBroadcastManager delivers only to receivers that are already registered, so the
            // broadcast is sent one second after the launch rather than together with it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    broadcastNotification(context, notificationMessage);
                }
            }, 1000);

        } catch (Throwable throwable) {
            AppLog.error("PushMessageReceiver", "打开了消息。处理失败"+throwable.getMessage());
            throwable.printStackTrace();
        }

    }

    /**
     * @param notificationMessage 收到的通知
     */
    @Override
    public void onNotifyMessageUnShow(Context context, NotificationMessage notificationMessage) {
        AppLog.error("PushMessageReceiver", "消息不显示。" + (notificationMessage != null ? notificationMessage.toString() : ""));

    }

}
