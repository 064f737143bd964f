package app.util;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备ID：由 ANDROID_ID 生成，取不到时随机生成（调用方负责保存）
 */
public abstract class DeviceIdUtils {

    public static String getDeviceId() {
        String androidId = CommonUtil.getAndroidId();
        if (CommonUtil.isBlank(androidId)) {
            return UUID.randomUUID().toString();
        }
        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
