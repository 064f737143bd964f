/*
 * Sends a text message to one of four known apps through an ACTION_SEND intent addressed to that
 * app's package. appNames acts as an allow-list: a package missing from it is ignored without
 * feedback.
 */
package app.util;

import android.content.Intent;

import com.fentalio.dqt.activity.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享版块入口
 */
public abstract class ShareHelper {
    /**
     * Raw maps keyed by package name. appNames values are display names, and lookups are cast back
     * to String.
     */
    public static Map appNames = new HashMap<>();
    public static Map appUrlTemplates = new HashMap<>();
    static {
        appNames.put("com.instagram.android", "Instagram");
        appNames.put("com.facebook.katana", "Facebook");
        appNames.put("com.twitter.android", "X");
        appNames.put("com.whatsapp", "Whatsapp");

        appUrlTemplates.put("com.instagram.android", "instagram://user?username=%s");
        appUrlTemplates.put("com.facebook.katana", "fb://page/%s");
        appUrlTemplates.put("com.twitter.android", "twitter://user?screen_name=%s");
        appUrlTemplates.put("com.whatsapp", "whatsapp://send?text=%s");
    }

    /**
     * 分享消息到原生应用
     */
    public static void shareToApp(String packageName, String sendMsg, MainActivity instance) {
        String appName = (String) appNames.get(packageName);
        if (CommonUtil.isBlank(appName)) {
            return;
        }
        try {
            Intent intent = new Intent();
            // Setting the package restricts the intent to that app, so no chooser appears. If the
            // app is not installed, startActivity throws ActivityNotFoundException, and the catch
            // turns that into a toast and a log line.
            intent.setPackage(packageName);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, sendMsg);
            intent.setType("text/plain");
            instance.startActivity(intent);
        } catch (Exception e) {
            instance.showToast("send failed : " + e.getMessage());
            e.printStackTrace();
            AppLog.error("sendMsgByApp failed:"+e.getMessage());
        }
    }
}
