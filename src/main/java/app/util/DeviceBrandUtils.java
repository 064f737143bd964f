package app.util;

/**
 * 读取系统属性（android.os.SystemProperties 为隐藏API，通过反射调用）
 */
public abstract class DeviceBrandUtils {

    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            return (String) systemProperties.getMethod("get", String.class, String.class).invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
