package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentalio.dqt.App;

/**
 * 应用配置存储（SharedPreferences）
 */
public class PrefsHelper {
    private static final PrefsHelper instance = new PrefsHelper();

    private PrefsHelper() {
    }

    public static PrefsHelper getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /** 不存在时返回空字符串 */
    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public String getStringOrDefault(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
