package logupload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.qihoo.linker.logcollector.upload.HttpParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.CommonUtil;
import logfile.LogFileWriter;

/**
 * 日志上传：把日志目录中的文件连同参数 POST 到上传地址，成功的文件删除；没有地址时保留
 */
public abstract class UploadService {
    private static final String TAG = "LogUpload";
    /** 上传中的日志文件名前缀 */
    private static final String SENDING = "sending-";
    private static boolean debugEnabled;
    private static Context appContext;
    private static String uploadUrl;
    private static HttpParameters parameters;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void start(Context context, String url, HttpParameters params) {
        appContext = context.getApplicationContext();
        uploadUrl = url;
        parameters = params;
    }

    /** 交给 com.fentalio.dqt.service.UploadService 在后台执行 uploadPending */
    public static void startUpload() {
        if (appContext == null) return;
        appContext.startService(new Intent(appContext, com.fentalio.dqt.service.UploadService.class));
    }

    public static void uploadPending() {
        if (appContext == null || CommonUtil.isBlank(uploadUrl)) {
            if (debugEnabled) Log.d(TAG, "no upload address, logs kept");
            return;
        }
        File[] files = LogFileWriter.getLogDir(appContext).listFiles();
        if (files == null) return;
        for (File file : files) {
            // 当天的文件还在追加：在写日志的锁下先改名再上传，上传中写的行进新的当天文件，留到下次上传
            File sending = file.getName().startsWith(SENDING) ? file : new File(file.getParentFile(), SENDING + file.getName());
            synchronized (LogFileWriter.getInstance(appContext)) {
                if (sending != file && (sending.exists() || !file.renameTo(sending))) continue;
            }
            try {
                if (post(sending)) {
                    sending.delete();
                }
            } catch (IOException e) {
                Log.e(TAG, "upload " + file.getName() + " failed: " + e.getMessage());
            }
        }
    }

    private static boolean post(File file) throws IOException {
        String url = Uri.parse(parameters != null ? parameters.appendTo(uploadUrl) : uploadUrl).buildUpon()
                .appendQueryParameter("fileName", file.getName().substring(SENDING.length())).build().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            int code = conn.getResponseCode();
            if (debugEnabled) Log.d(TAG, "upload " + file.getName() + " -> " + code);
            return code == HttpURLConnection.HTTP_OK;
        } finally {
            conn.disconnect();
        }
    }
}
