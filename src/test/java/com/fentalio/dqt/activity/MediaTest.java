/*
 * Covers the activity's media paths: saving base64 images and PDFs through MediaStore, the
 * signature dialog, and the page's file input through the system photo picker, PictureSelector or
 * the camera. An in-memory provider under the MediaStore authority records each inserted row and
 * backs it with a cache file, so tests can read the bytes that were written. Saves complete later,
 * so tests poll for the confirmation toast before they check rows and files.
 */
package com.fentalio.dqt.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.ImageView;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.PictureOnlyCameraFragment;
import com.luck.picture.lib.config.SelectorProviders;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import res.ViewIds;

public class MediaTest extends ActivityTestBase {
    private Media media;

    /** The device's media store, which the host lacks: each insert gets a file. */
    public static class Media extends ContentProvider {
        /**
         * rows and files stay index-aligned: insert n returns id n and is backed by the file
         * media<n> in the cache dir.
         */
        final List<ContentValues> rows = new ArrayList<>();
        final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are copied, so later changes to the caller's object do not alter the
            // recorded row.
            rows.add(new ContentValues(values));
            files.add(new File(getContext().getCacheDir(), "media" + rows.size()));
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Id n maps to files index n-1, so only ids returned by insert resolve.
            File file = files.get((int) ContentUris.parseId(uri) - 1);
            // The mode string is turned into open flags; a write mode such as "w" creates the
            // file.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates merge into the recorded row, so a value set after insert, such as
            // IS_PENDING, shows in rows.
            rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void mediaStore() throws Exception {
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // PictureSelector ignores a call within 600 ms of the last one since boot; the host's clock starts near 0
        java.lang.reflect.Field lastClick = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // At -600000 the gap from lastClickTime is at least 600000 ms, far beyond the 600 ms
        // window, so the first call in each test is accepted.
        lastClick.set(null, -600_000L);
    }

    private static String png() {
        // A 4x4 single-colour PNG encoded as base64 without line breaks; the 4 px width is checked
        // in the image-engine test.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private void waitForToast(String text) throws InterruptedException {
        waitFor(() -> {
            // Each poll moves the looper 300 ms on and then compares the latest toast.
            idle(300);
            return text.equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void imageIsSavedToTheAlbum() throws Exception {
        // The stored name "abc.jpg" shows that the space and colon are dropped. The PNG input is
        // stored as JPEG, which the FF D8 start-of-image bytes confirm.
        bridge.saveImageToAlbumByBase64("a b:c.jpg", "data:image/png;base64," + png());
        waitForToast("图片已保存到相册");
        assertEquals("abc.jpg", media.rows.get(0).getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals(0, (int) media.rows.get(0).getAsInteger(MediaStore.Images.Media.IS_PENDING));
        byte[] jpeg = Files.readAllBytes(media.files.get(0).toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void pageImageDownloadIsSavedToTheAlbum() throws Exception {
        shadowOf(webView).getDownloadListener().onDownloadStart("data:image/png;base64," + png(), "ua", "", "image/png", 10);
        waitForToast("图片已保存到相册");
        // Without a file name the image gets a 14-digit numeric name with a .jpg suffix.
        assertTrue(media.rows.get(0).getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("\\d{14}\\.jpg"));
    }

    @Test
    public void pdfIsSavedToDownloads() throws Exception {
        byte[] pdf = "%PDF-1.4 test".getBytes();
        // The PDF bytes must be written unchanged, with the MIME type application/pdf.
        bridge.saveBase64Pdf("bill.pdf", Base64.encodeToString(pdf, Base64.NO_WRAP));
        waitForToast("PDF已保存到下载目录：bill.pdf");
        assertEquals("application/pdf", media.rows.get(0).getAsString(MediaStore.Downloads.MIME_TYPE));
        assertArrayEquals(pdf, Files.readAllBytes(media.files.get(0).toPath()));
    }

    @Test
    public void signatureGoesToThePageAsBase64OrAsASavedFile() throws Exception {
        // Called from a looper-less thread, as the page does; idle(0) then lets the dialog appear
        // on the main thread.
        onJavaBridgeThread(() -> bridge.goSign("{}"));
        idle(0);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((Button) dialog.findViewById(ViewIds.signConfirm)).performClick();
        String js = js();
        assertTrue(js, js.startsWith("customerSignature(\"android\", \""));
        // Takes the payload between `, "` and the trailing `")`; a second byte of D8 shows that it
        // is JPEG data.
        byte[] jpeg = Base64.decode(js.substring(js.indexOf(", \"") + 3, js.length() - 2), Base64.DEFAULT);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertFalse(dialog.isShowing());

        onJavaBridgeThread(() -> bridge.goSign("{}"));
        idle(0);
        dialog = ShadowDialog.getLatestDialog();
        ((Button) dialog.findViewById(ViewIds.signSave)).performClick();
        js = js();
        // The save button sends an empty second argument and a path as the third; the prefix must
        // match this exact spacing.
        String path = js.substring("customerSignature(\"android\",\"\" ,\"".length(), js.length() - 2);
        // The path must name a non-empty file under the app's files dir.
        assertTrue(path, new File(path).length() > 0);
        assertTrue(path.startsWith(app.getFilesDir().getPath()));
    }

    /** Calls the bridge as the page does: on the WebView's JavaBridge thread, which has no looper. */
    private static void onJavaBridgeThread(Runnable call) throws Exception {
        // get() waits until the call returns and rethrows its exception, so a failure in the
        // bridge fails the test.
        FutureTask<Void> task = new FutureTask<>(call, null);
        new Thread(task, "JavaBridge").start();
        task.get();
    }

    private ValueCallback<Uri[]> chooseFile(boolean capture, List<Object> received) {
        // Collects every result the page's file input receives, including null for a cancel.
        ValueCallback<Uri[]> callback = received::add;
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            // The capture flag picks the path: false opens a picker and true goes to the camera.
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        return callback;
    }

    @Test
    public void pageFileInputGetsThePhotoPickersChoice() {
        List<Object> received = new ArrayList<>();
        chooseFile(false, received);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.getAction());
        Uri photo = Uri.parse("content://media/picker/0/1");
        // An OK result carrying a data URI must reach the page as a one-element array.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(1, received.size());
        assertArrayEquals(new Uri[]{photo}, (Uri[]) received.get(0));

        chooseFile(false, received);
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancel delivers null, so the pending file input is released.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, new Intent());
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }

    @Test
    public void withoutAPhotoPickerPictureSelectorOpensWithItsImageEngine() throws Exception {
        // With activity checks on, an activity that cannot be resolved cannot start, so the photo
        // picker is unavailable and PictureSelector opens instead.
        shadowOf(app).checkActivities(true);
        // Granting media and storage permission first lets PictureSelector open directly.
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseFile(false, new ArrayList<>());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureSelectorSupporterActivity.class.getName(), next.getComponent().getClassName());

        File photo = new File(app.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), Base64.decode(png(), Base64.DEFAULT));
        ImageView view = new ImageView(activity);
        // Loads the 4x4 PNG through the configured image engine; a width of 4 shows that it was
        // decoded.
        SelectorProviders.getInstance().getSelectorConfig().imageEngine.loadGridImage(activity, photo.getPath(), view);
        assertEquals(4, view.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void cameraCaptureAsksForTheCameraAndCancelClearsTheCallback() {
        List<Object> received = new ArrayList<>();
        chooseFile(true, received);
        // Capture asks for camera permission first, under cameraRequestCode.
        assertEquals(activity.cameraRequestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(activity.cameraRequestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(0);
        // After the grant, running the looper lets PictureSelector's camera fragment be added.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(PictureOnlyCameraFragment.TAG));

        activity.onActivityResult(activity.captureRequestCode, Activity.RESULT_CANCELED, null);
        assertEquals(1, received.size());
        // A cancelled capture delivers null exactly once.
        assertNull(received.get(0));
    }
}
