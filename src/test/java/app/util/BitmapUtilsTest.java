/*
 * Checks that decodeDataUri accepts both a full data URI carrying a base64 PNG and the bare base64
 * payload, by encoding a 6x3 solid-colour bitmap and then reading back its size and one pixel.
 */
package app.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
    @Test
    public void dataUriAndBarePayloadBothDecode() {
        Bitmap source = Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xFF00FF00);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the payload free of line breaks.
        String payload = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        Bitmap fromUri = BitmapUtils.decodeDataUri("data:image/png;base64," + payload);
        assertEquals(6, fromUri.getWidth());
        assertEquals(0xFF00FF00, fromUri.getPixel(2, 1));
        assertEquals(3, BitmapUtils.decodeDataUri(payload).getHeight());
    }
}
