/*
 * Limits repeated calls by name: a call is allowed when at least the given interval has passed
 * since the last allowed call with the same name. The timestamps of allowed calls live in one
 * static map, and both public methods update it while holding the class lock. Each allowed call
 * then trims the map. Entries idle for more than five minutes go first, and when 100 entries are
 * still reached the oldest one is evicted.
 */
package app.util;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JS调用频率限制器。对API调用做 时间间隔 拦截
 */
public abstract class CallRateLimiter {
    private static final String TAG = "JsCallLimiter";
    private static final long DEFAULT_MIN_INTERVAL_MS = 500L;
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static final long EXPIRE_MS = 5 * 60 * 1000L;
    // 最大保留记录条数
    private static final int MAX_RECORDS = 100;
    // 方法名 -> 上次调用的时间戳
    private static final Map<String, Long> lastCallTimes = new ConcurrentHashMap<>();

    /**
     * 使用默认时间间隔（500ms）拦截
     */
    public static synchronized boolean allowCall(String methodName) {
        return allowCallWithin(methodName, DEFAULT_MIN_INTERVAL_MS);
    }

    /**
     * 自定义时间间隔拦截
     */
    public static synchronized boolean allowCallWithin(String methodName, long minIntervalMs) {
        if (methodName == null || methodName.isEmpty()) {
            Log.w(TAG, "方法名为空，允许调用");
            return true;
        }
        // elapsedRealtime keeps counting during sleep and ignores wall-clock changes, so measured
        // intervals cannot jump or go backwards.
        long now = android.os.SystemClock.elapsedRealtime();
        Long lastTime = lastCallTimes.get(methodName);
        if (lastTime == null) {
            lastCallTimes.put(methodName, now);
            // 检查并清理过期记录（5分钟以上未使用的记录）
            trimIfNeeded();
            return true;
        }

        // Example with 500 ms: a call is allowed at 0. A call at 300 is blocked and a call at 700
        // is allowed, because both are measured from 0. The call at 700 then becomes the new
        // reference.
        long timeSinceLast = now - lastTime;
        // 注意：拦截时不更新时间戳，所以下次调用还能判断
        if (timeSinceLast < minIntervalMs) {
            Log.d(TAG, String.format("方法 [%s] 调用被拦截，距离上次调用 %dms，要求间隔 %dms",
                    methodName, timeSinceLast, minIntervalMs));
            // 频率过高，拦截
            return false;
        }
        // 允许调用，更新时间戳
        lastCallTimes.put(methodName, now);
        // 检查并清理过期记录（5分钟以上未使用的记录）
        trimIfNeeded();
        return true;
    }

    /**
     * 清理超过 5 分钟未使用的记录
     */
    private static void purgeExpired() {
        long now = android.os.SystemClock.elapsedRealtime();
        Iterator<Map.Entry<String, Long>> it = lastCallTimes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Long> entry = it.next();
            if (now - entry.getValue() > EXPIRE_MS) {
                it.remove();
                Log.d(TAG, "清理过期记录: " + entry.getKey());
            }
        }
    }

    /**
     * 按需清理：未达条数阈值时只清理过期记录，达到阈值时还会淘汰最旧记录。
     */
    private static void trimIfNeeded() {
        // The size is checked after the new entry is inserted, so the hundredth distinct name is
        // the first one that reaches evictOldest.
        if (lastCallTimes.size() < MAX_RECORDS) {
            purgeExpired();
            return;
        }
        evictOldest();
    }

    private static void evictOldest() {
        purgeExpired();

        // Only one entry is removed per call, which takes a full map of 100 down to 99.
        if (lastCallTimes.size() >= MAX_RECORDS) {
            // 找到最旧的记录
            String oldestKey = null;
            long oldestTime = Long.MAX_VALUE;
            for (Map.Entry<String, Long> entry : lastCallTimes.entrySet()) {
                if (entry.getValue() < oldestTime) {
                    oldestTime = entry.getValue();
                    oldestKey = entry.getKey();
                }
            }
            if (oldestKey != null) {
                lastCallTimes.remove(oldestKey);
                Log.d(TAG, "强制清理最旧记录: " + oldestKey);
            }
        }
    }
}
