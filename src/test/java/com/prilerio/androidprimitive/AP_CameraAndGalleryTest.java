/*
 * Drives the gallery and camera flows end to end under Robolectric. The plugin first asks for the
 * read permission with request code 100, then starts a pick, and the test answers it through
 * AndroidPrimitive's onActivityResult. A fake MediaStore provider supplies the picked row's file
 * path, and the assertions read what reached the game through received(). The max image size is a
 * setting that the tests change, so it is put back after each test.
 */
package com.prilerio.androidprimitive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

public class AP_CameraAndGalleryTest extends PluginTestBase {
    /**
     * This is a content Uri under the media authority, so ShadowContentResolver routes its query
     * to the provider that mediaStore registers.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

    /** The MediaStore's part: the picked row, whose DATA column is the image file */
    static class MediaStoreRows extends ContentProvider {
        /**
         * A null value leaves the cursor empty, which stands for a picked row with no path.
         */
        String data;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The query ignores its Uri, projection and selection and always answers with one DATA
            // column, and with one row at most.
            MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (data != null) {
                rows.addRow(new Object[] {data});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private AP_CameraAndGallery gallery() {
        return AndroidPrimitive.Instance.CameraAndGallery();
    }

    @After
    public void resetMaxImageSize() {
        // 2048 is the size that the other tests expect, so the 80x60 image in
        // aPictureThatFitsKeepsItsPath fits without being resized.
        gallery().SetMaxImageSize(2048);
    }

    private String image(int width, int height) throws IOException {
        // The file name carries the size, for example 400x300.jpg in the cache dir; the picture is
        // blank, because only its dimensions matter.
        File file = new File(activity.getCacheDir(), width + "x" + height + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private MediaStoreRows mediaStore(String data) {
        MediaStoreRows rows = new MediaStoreRows();
        rows.data = data;
        // Registering again for the same authority replaces the earlier provider, so each call
        // sets what the next query returns.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, rows);
        return rows;
    }

    /** The permissions that the plugin's fragment asked Android for, with request code 100 */
    private String[] askedPermissions() {
        // Robolectric records a permission request as a started activity for result, which lets
        // the test check its action and code.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        assertEquals(100, request.requestCode);
        return request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    }

    /** The gallery answers the pick that the plugin started, with the code it used */
    private void pickAnswers(int resultCode, Uri picked) {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Passing back the request code that the plugin used lets it route the result to the
        // feature that started the pick. idle() then runs the posted work, so the message is
        // logged before received() reads it.
        AndroidPrimitive.Instance.onActivityResult(pick.requestCode, resultCode, new Intent().setData(picked));
        idle();
    }

    private void pickFromGallery(Uri picked) {
        gallery().AskPictureFromGallery();
        pickAnswers(Activity.RESULT_OK, picked);
    }

    @Test
    public void theGalleryIsOpenedOnceReadPermissionIsGranted() {
        gallery().AskPictureFromGallery();
        String[] asked = askedPermissions();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked));
        // Nothing is started until the permission is answered.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        AndroidPrimitive.Instance.onRequestPermissionsResult(100, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
    }

    @Test
    public void aRefusedPermissionOpensNothingAndIsAnError() {
        gallery().AskPictureFromGallery();
        AndroidPrimitive.Instance.onRequestPermissionsResult(100, askedPermissions(), new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("AP_GalleryCallbackError to Game with result Read permission denied"), received());
    }

    @Test
    public void aBigPictureIsResizedToTheMaxSizeAndCanBeDismissed() throws IOException {
        // With the permission already granted, the request step is skipped, so the next started
        // activity is the pick itself.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        mediaStore(image(400, 300));
        gallery().SetMaxImageSize(100);
        // Worked case: a 400x300 image at a max of 100 gives a scale of 100/400 = 0.25, so the
        // result is 100x75, reported as path*0.25.
        pickFromGallery(PICKED);

        String resized = APFeature.GetTemporaryImageLocation();
        assertEquals(Arrays.asList("AP_GalleryCallback to Game with result " + resized + "*0.25"), received());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(resized, bounds);
        assertEquals(100, bounds.outWidth);
        assertEquals(75, bounds.outHeight);

        // At 200 the scale is 200/400 = 0.5; the result goes to the same temporary location and
        // overwrites the first one.
        gallery().SetMaxImageSize(200);
        pickFromGallery(PICKED);
        assertEquals("AP_GalleryCallback to Game with result " + resized + "*0.5", received().get(1));

        gallery().DismissTemporaryResource();
        assertFalse(new File(resized).exists());
        // A second dismiss, with the file already gone, must not fail.
        gallery().DismissTemporaryResource();
        assertFalse(new File(resized).exists());
    }

    @Test
    public void aPictureThatFitsKeepsItsPath() throws IOException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String small = image(80, 60);
        pickFromGallery(Uri.fromFile(new File(small)));

        // At the default max of 2048, the 80x60 file gives scale 1.0, keeps its own path, and no
        // temporary file is written.
        assertEquals(Arrays.asList("AP_GalleryCallback to Game with result " + small + "*1.0"), received());
        assertFalse(new File(APFeature.GetTemporaryImageLocation()).exists());
    }

    @Test
    public void aCanceledPickIsReported() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        gallery().AskPictureFromGallery();
        // A canceled pick carries no data; the canceled message is sent with an empty result.
        pickAnswers(Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("AP_GalleryCallbackCanceled to Game with result "), received());
    }

    @Test
    public void aPictureWithNoPathIsAnError() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The first pick runs before any provider is registered for the media authority, and the
        // second runs against one that returns no row. Neither finds a path, and both must give
        // the same error.
        pickFromGallery(PICKED);
        mediaStore(null);
        pickFromGallery(PICKED);

        String error = "AP_GalleryCallbackError to Game with result Failed to resize picked image";
        assertEquals(Arrays.asList(error, error), received());
    }

    @Test
    public void theCameraIsOpenedAndItsResultSendsNothing() {
        gallery().AskPictureFromCamera();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera uses request code 101, apart from the gallery's 100, and no permission
        // request comes before it.
        assertEquals(101, capture.requestCode);

        AndroidPrimitive.Instance.onActivityResult(101, Activity.RESULT_OK, new Intent());
        // A camera result sends no message at all.
        assertEquals(Collections.emptyList(), received());
    }
}
