package logfile;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志文件：每天一个文件，位于应用 files/logs 目录
 */
public class LogFileWriter {
    private static LogFileWriter instance;
    private final Context context;

    private LogFileWriter(Context context) {
        this.context = context;
    }

    public static synchronized LogFileWriter getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new LogFileWriter(context);
        }
        return instance;
    }

    public static File getLogDir(Context context) {
        return new File(context.getFilesDir(), "logs");
    }

    /** 把一行追加到当天的日志文件 */
    public synchronized void write(String line) {
        File dir = getLogDir(context);
        String name = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log";
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name), true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("LogFileWriter", "write failed: " + e.getMessage());
        }
    }
}
