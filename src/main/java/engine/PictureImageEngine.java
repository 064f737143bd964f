package engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util.AppLog;

/**
 * PictureSelector 的图片加载引擎，用系统解码器按目标尺寸采样解码
 */
public class PictureImageEngine implements ImageEngine {
    private static final PictureImageEngine instance = new PictureImageEngine();
    private static final int THUMB_SIZE = 256;

    public static PictureImageEngine getInstance() {
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        loadImage(context, imageView, url, 0, 0);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, url, options);
            options.inSampleSize = 1;
            while (maxWidth > 0 && maxHeight > 0
                    && options.outWidth / (options.inSampleSize * 2) >= maxWidth
                    && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            imageView.setImageBitmap(decode(context, url, options));
        } catch (IOException e) {
            AppLog.error("PictureImageEngine", "load " + url + " failed: " + e.getMessage());
        }
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        loadImage(context, imageView, url, THUMB_SIZE, THUMB_SIZE);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        loadImage(context, imageView, url, THUMB_SIZE, THUMB_SIZE);
    }

    @Override
    public void pauseRequests(Context context) {
    }

    @Override
    public void resumeRequests(Context context) {
    }

    private static Bitmap decode(Context context, String url, BitmapFactory.Options options) throws IOException {
        try (InputStream in = url.startsWith("content://")
                ? context.getContentResolver().openInputStream(Uri.parse(url))
                : new FileInputStream(url)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
