/*
 * Converts between bitmaps, JPEG bytes, views and base64 image strings. decodeDataUri reads the
 * image bounds first, then gets a power-of-two sample size from calculateSampleSize. It then
 * decodes the pixels at that reduced size.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理工具类
 */
public abstract class BitmapUtils {

    /**
     * 计算缩放比例
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Returns 1 when both dimensions fit. Example: for 20000x20000 the halves are 10000, and
        // both 10000/1 and 10000/2 reach 4096, so the value doubles to 4. Then 10000/4 = 2500 ends
        // the loop.
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Bitmap 转 byte[] jpg格式
     */
    public static byte[] toJpegBytes(Bitmap source) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality is 100. If compression throws, the method returns null instead of throwing.
            source.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * View截取成bitmap对象
     */
    public static Bitmap captureView(View view) {
        // A view that has not been laid out yet has width or height 0, and createBitmap rejects
        // that with an exception. view.draw renders the view's current state into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * base64 字符串（可带 data URI 前缀）转Bitmap对象
     */
    public static Bitmap decodeDataUri(String base64) {
        int commaIndex = base64.indexOf(',');
        // Only a comma within the first 100 characters is treated as the end of a data URI header
        // such as data:image/png;base64, and a later comma stays in the string.
        if (commaIndex >= 0 && commaIndex < 100) {
            base64 = base64.substring(commaIndex + 1);
        }
        byte[] imageBytes = Base64.decode(base64, Base64.NO_WRAP);
        // 二次采样，按 4096x4096 限制解码尺寸
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
        // allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        options.inSampleSize = calculateSampleSize(options, 4096, 4096);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
    }
}
