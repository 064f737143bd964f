/*
 * Sends log messages to logcat and, on one background thread, appends a timestamped copy of each
 * to a log file. write drops an empty tag or message, splits long messages into 3072-character
 * segments and passes each segment to emit. emit picks the logcat level and queues the file write.
 * logConsole adds a per-second line budget through shouldLog, whose counters are static state
 * shared by every caller.
 */
package app.util;

import android.util.Log;

import com.fentalio.dqt.App;

import clock.DeviceClock;
import logfile.LogFileWriter;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AppLog {
    private static final String TAG = "H5Console";
    /**
     * Line budget for one window of console output: the eleventh call inside a window returns
     * false.
     */
    private static final int LOG_MAX_LINES_PER_SECOND = 10;
    /**
     * Segment size in units of 1024 characters, so write splits messages at 3 * 1024 = 3072
     * characters.
     */
    private static final int LINE_MAX_LENGTH = 3;
    private static String lineSeparator = "\r\n";
    /**
     * One worker and a queue bounded at 256 tasks. When the queue is full, DiscardOldestPolicy
     * drops the oldest pending file write, so execute never makes the logging caller wait.
     */
    private static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(256),
                    AppLog::newLogThread,
                    new ThreadPoolExecutor.DiscardOldestPolicy());

    private static int lineCount = 0;
    private static long lastResetTime = 0;
    /**
     * Lines refused since the current window opened. The count is reported and reset when the next
     * window starts.
     */
    private static int suppressedCount = 0;

    /** 返回当前秒内是否允许输出（限流），超限返回 false */
    public static boolean shouldLog() {
        long now = System.currentTimeMillis();
        // Windows are not aligned to clock seconds. A window restarts on the first call that comes
        // 1000 ms or more after lastResetTime.
        if (now - lastResetTime >= 1000) {
            if (suppressedCount > 0) {
                // The summary goes straight through write, so it does not use up any of the new
                // window's budget.
                write(0, TAG, "... [" + suppressedCount + " console lines suppressed]");
                suppressedCount = 0;
            }
            lastResetTime = now;
            lineCount = 0;
        }
        if (lineCount < LOG_MAX_LINES_PER_SECOND) {
            lineCount++;
            return true;
        }
        suppressedCount++;
        return false;
    }

    /**
     * A daemon thread, so pending file writes do not keep the process alive.
     */
    private static Thread newLogThread(Runnable runnable) {
        Thread t = new Thread(runnable, "log2disk");
        t.setDaemon(true);
        return t;
    }

    private static String formatLine(String TAG, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append(DeviceClock.now());
        sb.append(" ");
        sb.append(TAG);
        sb.append("--info:").append(msg).append(lineSeparator);
        return sb.toString();
    }

    private static void emit(int logType, String TAG, String msg) {
        switch (logType) {
            case 0:
                Log.e(TAG, msg);
                break;
            case 1:
                Log.d(TAG, msg);
                break;
            case 2:
                Log.i(TAG, msg);
                break;
            default:
                Log.e(TAG, msg);
                break;
        }
        // 不阻塞主线程
        executor.execute(() -> {
            String line = formatLine(TAG, msg);
            LogFileWriter.getInstance(App.getAppContext()).write(line);
        });
    }

    private static void write(final int logType, String TAG, String msg) {
        if (TAG == null || TAG.length() == 0 || msg == null || msg.length() == 0) {
            return;
        }
        // 消息长度判断
        long segmentSize = LINE_MAX_LENGTH * 1024L;
        long length = msg.length();
        if (length <= segmentSize) {
            emit(logType, TAG, msg);
        } else {
            // Example: a 7000-character message emits characters 0..3071 and 3072..6143 inside the
            // loop, then the remaining 856 characters after it.
            while (msg.length() > segmentSize) {
                String logContent = msg.substring(0, LINE_MAX_LENGTH * 1024);
                msg = msg.substring(LINE_MAX_LENGTH * 1024);
                emit(logType, TAG, logContent);
            }
            emit(logType, TAG, msg);
        }
    }

    public static void info(String TAG, String msg) {
        write(2, TAG, msg);
    }

    public static void error(String TAG, String msg) {
        write(0, TAG, msg);
    }

    public static void debug(String TAG, String msg) {
        write(1, TAG, msg);
    }

    public static void info(String msg) {
        info("app_log", msg);
    }

    public static void error(String msg) {
        error("app_log", msg);
    }

    public static void debug(String msg) {
        debug("app_log", msg);
    }

    /** 控制台日志：限流输出 */
    public static void logConsole(String msg) {
        // Lines over the budget are only counted here. Their total is printed at the start of a
        // later window.
        if (!shouldLog()) {
            return;
        }
        error(TAG, msg);
    }

    /**
     * The count covers the current window only, and it goes back to 0 when a later shouldLog call
     * opens a new window.
     */
    public static int getSuppressedCount() {
        return suppressedCount;
    }
}
