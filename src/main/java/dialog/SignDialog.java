package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.util.AppLog;
import app.util.BitmapUtils;
import res.LayoutIds;
import res.ViewIds;

/**
 * 签名对话框：确定时把签名图片的 Base64 交给 onSignatureResult，保存时把图片存到应用目录并交出路径。
 * 页面桥接方法在 JavaBridge 线程调用，对话框在主线程建立并显示
 */
public class SignDialog {
    private final Context context;
    private final SignatureListener listener;

    public SignDialog(Context context, String signParam, SignatureListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> new Dialog(context) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(LayoutIds.DIALOG_SIGNATURE);
                View pad = findViewById(ViewIds.signPad);
                findViewById(ViewIds.signConfirm).setOnClickListener(v -> {
                    listener.onSignatureResult(Base64.encodeToString(capture(pad), Base64.NO_WRAP));
                    dismiss();
                });
                findViewById(ViewIds.signSave).setOnClickListener(v -> {
                    File file = new File(getContext().getFilesDir(), "sign_" + System.currentTimeMillis() + ".jpg");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(capture(pad));
                        listener.onSignatureSaved(file.getAbsolutePath());
                        dismiss();
                    } catch (IOException e) {
                        AppLog.error("SignDialog", "save failed: " + e.getMessage());
                    }
                });
            }
        }.show());
    }

    private static byte[] capture(View pad) {
        return BitmapUtils.toJpegBytes(BitmapUtils.captureView(pad));
    }

    public interface SignatureListener {
        void onSignatureResult(String signBase64);

        void onSignatureSaved(String signature);
    }

    /** 手写板：按触摸轨迹画线 */
    public static class PadView extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public PadView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
