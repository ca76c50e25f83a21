/*
 * Robolectric tests of CameraActivity's scanning screen. They cover how long the camera preview
 * lives across pause and resume, the flash toggle, and the loop that reads preview frames until a
 * QR code decodes. They also cover decoding an image picked from the gallery in the background.
 * Each test gets a fresh activity from open(). The camera only starts once surfaceReady() passes
 * the activity its surface holder, so any test that touches CameraManager.camera calls it first.
 * CameraManager's static camera and instance are read directly, and pausing must reset them.
 */
package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

import app.camera.CameraManager;
import app.camera.handler.CameraThread;
import mainapp.R;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /**
     * Kept so the tests can drive pause and resume on the same activity.
     */
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void open() {
        // setup() runs create, start and resume, but no surface exists yet, so no camera handler
        // is made here.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
    }

    private void surfaceReady() {
        // Calls the SurfaceHolder callback by hand with the layout's holder; this call is what
        // opens the camera and starts the preview in these tests.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.surface_view)).getHolder());
    }

    private static ShadowCamera camera() {
        // Reads CameraManager.camera on every call, because a resume opens a new Camera object and
        // a cached shadow would point at the released one.
        return shadowOf(CameraManager.camera);
    }

    /** A QR code of text as a bitmap matrix of the given side. */
    private static BitMatrix code(String text, int side) throws Exception {
        // Gives a square matrix of side by side pixels in which true marks a dark module; callers
        // paint true as black and false as white.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
    }

    @Test
    public void thePreviewRunsWhileTheScreenIsShownWithASurface() {
        assertNull(activity.cameraHandler);
        surfaceReady();
        assertTrue(camera().isPreviewing());
        // The worker thread is captured before pausing so its end can still be checked once the
        // handler is gone.
        CameraThread worker = activity.cameraHandler.thread;
        Camera first = CameraManager.camera;

        // Pausing must release the camera, clear both the static camera and the handler, and stop
        // the worker thread.
        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        assertNull(CameraManager.camera);
        assertNull(activity.cameraHandler);
        assertFalse(worker.isAlive());

        // Resume restarts the preview with no new surfaceCreated call, so the activity reuses the
        // surface it already holds.
        controller.resume();
        assertTrue(camera().isPreviewing());
        assertNotNull(activity.cameraHandler);
    }

    @Test
    public void theFlashButtonSwitchesTheFlashAndPausingTurnsItOff() {
        surfaceReady();
        activity.flashButton.performClick();
        assertTrue(activity.flashOn);
        // Any mode other than "off" passes, so the activity may pick whichever lit flash mode the
        // camera offers.
        assertNotEquals("off", CameraManager.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on, shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());

        activity.flashButton.performClick();
        assertEquals("off", CameraManager.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_off, shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());

        // The flash is left on here, so the check after pause shows that pausing itself turns it
        // off.
        activity.flashButton.performClick();
        controller.pause();
        assertFalse(activity.flashOn);
    }

    @Test
    public void framesAreReadUntilACodeIsFoundAndTappingTheCaptionScansAgain() throws Exception {
        surfaceReady();
        // A preview frame of width * height * 3 / 2 bytes is an NV21 buffer: width * height
        // luminance bytes, then half that many chroma bytes. For example, 640 by 480 gives 307200
        // + 153600 = 460800 bytes.
        Camera.Size size = CameraManager.camera.getParameters().getPreviewSize();
        CameraManager manager = CameraManager.instance;
        camera().invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // An empty frame holds no code: the worker asks for the next frame.
        Await.until(() -> manager.previewState.callback != null);
        // After a frame with no code, the handler stays in state 1 and asks for another frame.
        assertEquals(1, activity.cameraHandler.state);

        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The code's side equals the preview height, so it fills a square at the left edge of the
        // frame.
        BitMatrix matrix = code("https://example.org/scanned", size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane is written. Dark modules become 0; every other pixel,
                // including the columns past the code's width, becomes (byte) 255, which is -1 as
                // a signed byte but reads as full brightness. The chroma bytes stay 0.
                frame[y * size.width + x] = (byte) (x < size.height && matrix.get(x, y) ? 0 : 255);
            }
        }
        camera().invokePreviewCallback(frame);
        // Decoding runs on the worker thread, so the test waits for the caption instead of
        // asserting at once.
        Await.until(() -> activity.captionText.getText().toString().equals("https://example.org/scanned"));
        assertEquals(2, activity.cameraHandler.state);
        // While a result is shown no preview callback is requested, so no further frames are read.
        assertNull(manager.previewState.callback);

        // Tapping the caption restarts scanning: the state goes back to 1, the hint text returns,
        // and a preview callback is requested again.
        activity.captionText.performClick();
        Await.until(() -> activity.cameraHandler.state == 1);
        assertEquals(activity.getString(R.string.scan_hint), activity.captionText.getText().toString());
        assertNotNull(manager.previewState.callback);
    }

    /** The media store: answers an image's id with the path it was given. */
    public static final class Images extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets it before
         * registering the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns are whatever projection the caller asks for, so a one-column
            // query gets the path in its single column.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the id 42, the one inside the document URI built in the test below, matches;
            // any other id gives an empty cursor.
            if ("42".equals(args[0])) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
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

    /**
     * Native graphics mode makes the bitmap hold real pixels, so the PNG written below decodes
     * back to the same code.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedImageIsReadInTheBackground() throws Exception {
        BitMatrix matrix = code("picked code", 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        // Written to a real file because the activity decodes the image from the path that the
        // media lookup returns.
        File image = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Images.path = image.getAbsolutePath();
        // Registered under MediaStore's authority so the activity's query for the picked
        // document's image id reaches Images.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);

        activity.galleryButton.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery button starts its pick with request code 100, which the manual
        // onActivityResult call further down reuses.
        assertEquals(100, request.requestCode);
        Intent pick = request.intent;
        // A media-documents URI whose document id "image:42" resolves through Images to the temp
        // file's path.
        Uri document = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42");
        shadowOf(activity).receiveResult(pick, CameraActivity.RESULT_OK, new Intent().setData(document));
        assertEquals(image.getAbsolutePath(), activity.selectedImagePath);
        // The progress dialog is showing while the background decode runs and closes when the
        // caption is set.
        assertTrue(activity.progressDialog.isShowing());
        Await.until(() -> !activity.progressDialog.isShowing());
        assertEquals("picked code", activity.captionText.getText().toString());

        // A URI of another authority resolves to no path, so selectedImagePath becomes null while
        // the caption keeps the earlier result.
        activity.onActivityResult(100, CameraActivity.RESULT_OK, new Intent().setData(Uri.parse("content://elsewhere/1")));
        assertNull(activity.selectedImagePath);
        Await.until(() -> !activity.progressDialog.isShowing());
        assertEquals("picked code", activity.captionText.getText().toString());
    }
}
