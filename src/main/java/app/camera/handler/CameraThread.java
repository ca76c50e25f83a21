/*
 * Reads barcodes in camera preview frames on its own looper thread. A decode message carries one
 * frame, with its width and height in arg1 and arg2. Each frame is answered to resultHandler with
 * pending_result and the text, or with pending_restart, and a quit message ends the loop.
 */
package app.camera.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import mainapp.R;

/**
 * The worker that reads codes in preview frames: each frame (decode) gives the handler either a
 * result (pending_result) or a restart (pending_restart); quit ends the thread.
 */
public final class CameraThread extends Thread {
    /**
     * Counted down only once handler exists, so a caller that awaits it never sees a null handler.
     */
    public final CountDownLatch ready = new CountDownLatch(1);
    public Handler handler;

    private final Handler resultHandler;
    private final MultiFormatReader reader = new MultiFormatReader();

    public CameraThread(Handler resultHandler, Map<DecodeHintType, Object> hints) {
        this.resultHandler = resultHandler;
        reader.setHints(hints);
    }

    @Override
    public void run() {
        Looper.prepare();
        // Built after Looper.prepare, so decoding runs on this thread, off the UI thread.
        handler = new Handler(Looper.myLooper(), this::handle);
        ready.countDown();
        Looper.loop();
    }

    private boolean handle(Message message) {
        if (message.what == R.id.quit) {
            Looper.myLooper().quit();
        } else if (message.what == R.id.decode) {
            String text = decode((byte[]) message.obj, message.arg1, message.arg2);
            if (text != null) {
                Message.obtain(resultHandler, R.id.pending_result, text).sendToTarget();
            } else {
                Message.obtain(resultHandler, R.id.pending_restart).sendToTarget();
            }
        }
        return true;
    }

    private String decode(byte[] data, int width, int height) {
        try {
            // The crop covers the whole frame; data too short for it throws
            // IllegalArgumentException, which is treated as no code.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            // Runs after every frame, whether a code was found or not.
            reader.reset();
        }
    }
}
