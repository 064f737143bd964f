package app.util;

import android.os.Build;
import android.provider.Settings;

import com.fentalio.dqt.App;

import org.json.JSONObject;

import java.util.List;

/**
 * 通用工具类
 */
public abstract class CommonUtil {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean isListEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 欢迎页显示的设备信息：品牌 型号 Android 版本
     */
    public static String getDeviceInfo() {
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * 设备序列号，无权限读取时使用 ANDROID_ID
     */
    public static String getDeviceSerial() {
        try {
            return Build.getSerial();
        } catch (SecurityException e) {
            return getAndroidId();
        }
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(App.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 把参数转成 JS 字符串字面量，以逗号连接，用于拼接 JS 函数调用
     */
    public static String joinAsJsonArgs(String... params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (i > 0) sb.append(",");
                sb.append(JSONObject.quote(params[i]));
            }
        }
        return sb.toString();
    }
}
