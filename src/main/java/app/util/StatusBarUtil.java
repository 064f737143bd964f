package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

import androidx.core.view.WindowCompat;

/**
 * 状态栏/导航栏颜色与图标亮度
 */
public abstract class StatusBarUtil {

    /**
     * @param light true 为浅色栏（深色图标），false 为深色栏（浅色图标）
     */
    public static void setStatusBarLight(Activity activity, int color, boolean light) {
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(light);
    }

    public static void setNavigationBarLight(Activity activity, int color, boolean light) {
        Window window = activity.getWindow();
        window.setNavigationBarColor(color);
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightNavigationBars(light);
    }

    public static void setStatusBarLightAuto(Activity activity, int color) {
        setStatusBarLight(activity, color, isLightColor(color));
    }

    public static void setNavigationBarLightAuto(Activity activity, int color) {
        setNavigationBarLight(activity, color, isLightColor(color));
    }

    /** 亮度不低于 0.5 为浅色 */
    public static boolean isLightColor(int color) {
        double lum = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return lum >= 0.5;
    }
}
