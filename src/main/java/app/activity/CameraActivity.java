/*
 * Runs a camera preview screen with gallery, flash and caption buttons, driving one camera held in
 * static CameraManager fields. onCreate binds the views and listeners. The preview starts in
 * onResume when a surface already exists, or in surfaceCreated once the holder reports one, and
 * either path creates a CameraHandler after the preview starts. onPause undoes this in order:
 * flash off, preview stopped, the handler's worker thread shut down, then the camera released. A
 * gallery pick comes back through onActivityResult, which looks up a file path in MediaStore and
 * queues a background task behind a progress dialog.
 */
package app.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.FollowUpTask;

import app.base.ActivityHelper;
import app.base.BaseActivity;

import app.webview2.TaskRunner;
import app.webview2.CameraCallback;

import app.camera.CameraManager;
import app.camera.ReflectionHelper;

import app.camera.handler.CameraHandler;
import app.camera.handler.CameraThread;

import app.click.ClickListener;

import mainapp.R;

import app.browser.StringDecoder;

import app.ui.view.CameraPreview;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, CameraCallback {
    /**
     * Set by onActivityResult to the MediaStore path of the picked image, or to null when the
     * lookup fails.
     */
    public String selectedImagePath;
    /**
     * Set true at the end of every onResume; onPause does not clear it.
     */
    public boolean resumed;
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume starts the
     * preview itself or waits for the callback.
     */
    public boolean hasSurface;
    public final ActivityHelper helper = new ActivityHelper(this);
    /**
     * Requested flash state; callers flip it first and then call updateFlash to apply it, as
     * onPause does.
     */
    public boolean flashOn = false;

    public CameraPreview previewView;
    public RelativeLayout galleryButton;
    public RelativeLayout flashButton;
    public TextView captionText;
    public CameraHandler cameraHandler;
    public ProgressDialog progressDialog;

    public CameraActivity() {
        noise();
    }

    public static void noop(String var0, String var1) {
    }

    public static String noise() {
        return "db6cc6hw1zaum85b";
    }

    /**
     * Applies flashOn to both the button drawable and the camera parameters. It opens a camera if
     * CameraManager holds none, so calling it after onPause has released the camera opens a new
     * one.
     */
    public final void updateFlash() {
        if (CameraManager.camera == null) {
            CameraManager.camera = Camera.open();
        }

        Camera camera = CameraManager.camera;
        Camera.Parameters parameters;
        String flashMode;

        if (flashOn) {
            flashButton.setBackground(getResources().getDrawable(R.drawable.flash_on));
            parameters = camera.getParameters();
            noise();
            // The on mode comes from a decoded constant, while the off branch uses the literal
            // "off".
            flashMode = StringDecoder.decode(decodeBase64Text("ZGbEjWXHlsSNeDV4aXhJUEhsTWVjeElOMGIzSmphTWVVeDV6RWcyUEhsc1NEZceWxI1ix5bEjw=="));
        } else {
            flashButton.setBackground(getResources().getDrawable(R.drawable.flash_off));
            parameters = camera.getParameters();
            noise();
            TimeUnit.values();
            flashMode = "off";
        }

        // The flash mode only reaches the camera when the changed Parameters object is written
        // back with setParameters.
        parameters.setFlashMode(flashMode);
        camera.setParameters(parameters);

        noise();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 with RESULT_OK is handled, and data is used without a null check;
        // every other result goes straight to super.
        if (resultCode == RESULT_OK && requestCode == 100) {

            Uri uri = data.getData();

            String filePath = null;
            // Any exception in the lookup leaves filePath null, but the dialog and background task
            // still run.
            try {
                String documentId = DocumentsContract.getDocumentId(uri);
                noise();
                SystemClock.uptimeMillis();
                String[] split = documentId.split(":");
                if (split != null) {
                    // The part after the first colon is used when there is one, so "image:42"
                    // gives "42"; an ID without a colon is used whole.
                    String id = ((split.length > 1 ? split[1] : split[0]));
                    String[] column = new String[1];
                    noise();
                    noop("7p+IZcSPZceWxI14NWhteElYSGxNZWN4SU5mWkdGMFljZVV4NXpFZzhPOHg1YkVoUT09ZceWxI3HlGHEkQ==",
                            "7p+IZcSPZceWxI14NWhteElYSGxNZWN4SU5mWkdGMFljZVV4NXpFZzhPOHg1YkVoUT09ZceWxI3HlGHEkQ==");
                    column[0] = StringDecoder.decode(decodeBase64Text("7p+IZcSPZceWxI14NWhteElYSGxNZWN4SU5mWkdGMFljZVV4NXpFZzhPOHg1YkVoUT09ZceWxI3HlGHEkQ=="));
                    noise();
                    VelocityTracker.obtain();
                    String selection = StringDecoder.decode(decodeBase64Text("7p+Ix5jEkWXHlsSNdzd4aHhJZkhsTWVjeElOZmFXUTlQOGVVeDV6RWc4ZWE3cCtJeEljPWXHlsSNZcWrxJM="));
                    String[] selectionArgs = {id};
                    // Queries external images for the single column in column, filtered by the
                    // decoded selection, with the ID as its only argument.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, selection, selectionArgs, null);
                    int columnIndex = cursor.getColumnIndex(column[0]);
                    // Only the first row is read; an empty cursor leaves filePath null.
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
            }
            selectedImagePath = filePath;

            // The dialog is created once and reused for later results; setCancelable(false) keeps
            // the back key from dismissing it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }

            noise();
            noop("x5zun4jEk2XHlsSNdzdwaXhJbkhsTWVjeElQbXJhUGxuS2ptaWF2bWo0OHVMaTdIbE1lY3hJTml4NWpFaVE9PWXHlsSNY8ecxJU=",
                    "x5zun4jEk2XHlsSNdzdwaXhJbkhsTWVjeElQbXJhUGxuS2ptaWF2bWo0OHVMaTdIbE1lY3hJTml4NWpFaVE9PWXHlsSNY8ecxJU=");
            progressDialog.setMessage(StringDecoder.decode(decodeBase64Text("x5zun4jEk2XHlsSNdzdwaXhJbkhsTWVjeElQbXJhUGxuS2ptaWF2bWo0OHVMaTdIbE1lY3hJTml4NWpFaVE9PWXHlsSNY8ecxJU=")));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The rest of the work runs through TaskRunner, with this activity passed to the task.
            TaskRunner.getInstance().execute(new FollowUpTask(12, this));
        }

        super.onActivityResult(requestCode, resultCode, data);
        noise();
    }

    // Decodes Base64, keeps the part after the separator and unescapes it; returns the input on failure.
    public static String decodeBase64Text(String str) {
        String payload;
        try {
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            SystemClock.uptimeMillis();
            String decoded = new String(bytes);
            noise();
            Looper.getMainLooper();
            // Index 1 is the text between the first and second separator. Input with no separator
            // makes index 1 throw, and the catch then returns the input unchanged; invalid Base64
            // is handled the same way.
            payload = decoded.split("e\u01d6\u010d")[1];
        } catch (Exception ex) {
            noise();
            return str;
        }
        SystemClock.uptimeMillis();
        noise();
        Parcel.obtain();
        noise();
        noop("'", "'");
        // Unescaping runs in this order: \' becomes ', then \n becomes a newline, then \r is
        // removed. For example, a\nb\r becomes "a", a newline, then "b".
        payload = payload.replace("\\'", "'");
        Calendar.getInstance();
        noise();
        noop("\\n", "\\n");
        noise();
        noop("\n", "\n");
        payload = payload.replace("\\n", "\n");
        System.currentTimeMillis();
        noise();
        noise();
        ViewConfiguration.getLongPressTimeout();
        payload = payload.replace("\\r", "");
        Locale.getDefault();
        noise();
        return payload;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_camera);

        Application application = getApplication();
        // The manager is created only once per process, from the Application rather than the
        // activity, so it outlives this screen.
        if (CameraManager.instance == null) {
            CameraManager.instance = new CameraManager(application);
        }

        previewView = findViewById(R.id.preview_view);
        galleryButton = findViewById(R.id.gallery_button);
        flashButton = findViewById(R.id.flash_button);
        captionText = findViewById(R.id.caption_text);

        // All three views share ClickListener and are told apart only by the integer passed with
        // this activity.
        galleryButton.setOnClickListener(new ClickListener(this, 0));
        flashButton.setOnClickListener(new ClickListener(this, 1));
        captionText.setOnClickListener(new ClickListener(this, 2));

        // Starts with no surface, so the first onResume registers for surfaceCreated instead of
        // starting the preview.
        hasSurface = false;

        noise();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        noise();
    }

    @Override
    public final void onPause() {
        super.onPause();

        // The flash is turned off while the camera is still open, and flashOn is flipped, so the
        // next resume starts with the flash off.
        if (flashOn) {
            flashOn = !flashOn;
            updateFlash();
        }

        if (cameraHandler != null) {
            CameraHandler handler = cameraHandler;
            handler.state = 3;
            CameraManager mgr = CameraManager.instance;
            Camera camera = CameraManager.camera;
            if (camera != null) {
                // The preview is only stopped when the manager says it is running. The preview
                // callback is cleared unless a callback buffer is in use, and the stored preview
                // state and buffer are reset so a later startPreview starts fresh.
                if (mgr.previewing) {
                    if (!mgr.useCallbackBuffer) {
                        camera.setPreviewCallback(null);
                    }

                    CameraManager.camera.stopPreview();
                    mgr.previewState.callback = null;
                    mgr.previewState.message = 0;
                    mgr.buffer.data = null;
                    mgr.buffer.count = 0;
                    mgr.previewing = false;
                }
            } else {
                mgr.getClass();
            }

            CameraThread thread = handler.thread;
            thread.getClass();

            // Waits on thread.ready before posting quit, so that thread.handler exists to receive
            // the message; interrupts are ignored.
            try {
                thread.ready.await();
            } catch (InterruptedException e1) {
            }

            Message.obtain(thread.handler, R.id.quit).sendToTarget();

            try {
                // join blocks until the worker ends. The pending result and restart messages are
                // then removed, so none reach this handler after the field is cleared.
                thread.join();
            } catch (InterruptedException e2) {
            }

            handler.removeMessages(R.id.pending_result);
            handler.removeMessages(R.id.pending_restart);

            this.cameraHandler = null;
        }

        CameraManager.instance.getClass();
        // The reflective call with FALSE runs before release. Clearing the static field afterwards
        // makes updateFlash and startPreview see that no camera is open.
        if (CameraManager.camera != null) {
            Object target = ReflectionHelper.target;
            if (target != null) {
                Object[] arg = {Boolean.FALSE};
                Method method = ReflectionHelper.method;
                Looper.getMainLooper();
                ReflectionHelper.invoke(method, target, arg);
            }

            CameraManager.camera.release();
            CameraManager.camera = null;
        }

        noise();
    }

    @Override
    public final void onResume() {
        super.onResume();

        SurfaceView surface = findViewById(R.id.surface_view);
        SurfaceHolder surfaceHolder = surface.getHolder();
        // A failure to start the preview breaks out of the labeled block and skips creating the
        // handler; resumed is still set afterwards.
        preview: {
            if(hasSurface) {
                try {
                    CameraManager.instance.startPreview(surfaceHolder);
                } catch (IOException | RuntimeException e) {
                    break preview;
                }
                if(this.cameraHandler == null) {
                    this.cameraHandler = new CameraHandler(this, null, null);
                }
            } else {
                // With no surface yet, this activity registers for holder callbacks and
                // surfaceCreated starts the preview.
                surfaceHolder.addCallback(this);
                // The type older camera previews required.
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }

        noise();
        noop("ZseaxIFlx5bEjXg1VEhuTVNMeDVUSG5NU0RZWFZrYVcvSGxNZWN4SU5tdzdyRWl3PT1lx5bEjceY7p+IxIM=", "ZseaxIFlx5bEjXg1VEhuTVNMeDVUSG5NU0RZWFZrYVcvSGxNZWN4SU5tdzdyRWl3PT1lx5bEjceY7p+IxIM=");
        ((AudioManager) this.getSystemService(StringDecoder.decode(decodeBase64Text("ZseaxIFlx5bEjXg1VEhuTVNMeDVUSG5NU0RZWFZrYVcvSGxNZWN4SU5tdzdyRWl3PT1lx5bEjceY7p+IxIM=")))).getRingerMode();

        this.resumed = true;

        noise();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        noise();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Guards against repeated callbacks. hasSurface is set before startPreview, so even after
        // a failed start the next onResume retries startPreview directly.
        if(!this.hasSurface) {
            this.hasSurface = true;

            try {
                CameraManager.instance.startPreview(surfaceHolder);
            } catch (IOException | RuntimeException e) {
                noise();
                return;
            }

            if(this.cameraHandler == null) {
                this.cameraHandler = new CameraHandler(this, null, null);
            }
        }

        noise();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Once the surface is gone, the next onResume registers the holder callback again.
        hasSurface = false;
        noise();
    }
}
