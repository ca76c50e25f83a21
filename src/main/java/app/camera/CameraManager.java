package app.camera;

import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.IOException;

/** The shared camera: runs its preview and hands single preview frames to a handler. */
public final class CameraManager {
    /**
     * Static, so the camera is shared by every instance; startPreview opens it once and keeps it.
     */
    public static Camera camera;
    public static CameraManager instance;

    /** Where the next preview frame goes: the handler and the message code. */
    public static final class PreviewState {
        public Handler callback;
        public int message;
    }

    /** The last preview frame and how many frames arrived. */
    public static final class FrameBuffer {
        public byte[] data;
        public int count;
    }

    public final Application application;
    public final PreviewState previewState = new PreviewState();
    public final FrameBuffer buffer = new FrameBuffer();
    public boolean previewing;
    public boolean useCallbackBuffer;

    private final Camera.PreviewCallback previewCallback = (data, cam) -> {
        buffer.data = data;
        // Every frame is stored and counted, even when no one asked for it.
        buffer.count++;
        Handler target = previewState.callback;
        if (target != null) {
            Camera.Size size = cam.getParameters().getPreviewSize();
            // Width and height go in arg1 and arg2, because the frame bytes alone do not give its
            // size.
            Message.obtain(target, previewState.message, size.width, size.height, data).sendToTarget();
            // Cleared after one send, so later frames go nowhere until requestPreviewFrame is
            // called again.
            previewState.callback = null;
        }
    };

    public CameraManager(Application application) {
        this.application = application;
    }

    /** Opens the camera if none is held and starts its preview on the surface. */
    public void startPreview(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() gives null on a device without a back-facing camera.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        // The surface is set on every call, so a new holder replaces the old one. The preview
        // itself starts only once.
        camera.setPreviewDisplay(holder);
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /** Sends the next preview frame to handler as a message with code what (arg1, arg2: width, height). */
    public void requestPreviewFrame(Handler handler, int what) {
        // With no camera or no running preview, the request is dropped and the handler never gets
        // a message.
        if (camera != null && previewing) {
            previewState.callback = handler;
            previewState.message = what;
            // One-shot: the camera delivers a single frame, then drops the callback.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }
}
