package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import res.StringResources;

/**
 * 对话框工具类；页面桥接方法在非主线程调用，弹框统一切到主线程
 */
public abstract class DialogUtil {

    public static void showMessageDialog(Context context, String msg) {
        new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(StringResources.dialogOk, null)
                .show());
    }
}
