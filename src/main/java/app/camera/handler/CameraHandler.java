package app.camera.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import app.camera.CameraManager;
import app.webview2.CameraCallback;
import mainapp.R;

/**
 * The camera screen's side of the scanner: starts the worker thread, asks the camera for frames
 * while scanning, and shows a code the worker read in the screen's caption. state: 1 scanning,
 * 2 a result is shown, 3 stopped.
 */
public final class CameraHandler extends Handler {
    public final CameraCallback callback;
    public final CameraThread thread;
    public int state;

    /** formats and charset narrow what is read; null reads every format. */
    public CameraHandler(CameraCallback callback, Collection<BarcodeFormat> formats, String charset) {
        // The main looper, so results from the worker are handled on the UI thread, where the
        // caption can be changed.
        super(Looper.getMainLooper());
        this.callback = callback;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (formats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (charset != null) {
            hints.put(DecodeHintType.CHARACTER_SET, charset);
        }
        thread = new CameraThread(this, hints);
        // The worker is started before the first frame request; requestFrame waits until its
        // handler exists.
        thread.start();
        state = 1;
        requestFrame();
    }

    @Override
    public void handleMessage(Message message) {
        // Once stopped (state 3), late results and restarts from the worker are dropped.
        if (state == 3) {
            return;
        }
        if (message.what == R.id.pending_result) {
            state = 2;
            // callback must be an Activity whose layout has caption_text.
            TextView caption = ((Activity) callback).findViewById(R.id.caption_text);
            caption.setText((String) message.obj);
        } else if (message.what == R.id.pending_restart) {
            state = 1;
            // A frame with no code asks for the next one, so scanning goes frame by frame until a
            // code is read.
            requestFrame();
        }
    }

    private void requestFrame() {
        try {
            // Blocks the UI thread until the worker has made its handler. An interrupt only
            // restores the interrupt flag.
            thread.ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        CameraManager.instance.requestPreviewFrame(thread.handler, R.id.decode);
    }
}
