package androidx.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.URLUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import app.activity.CameraActivity;
import app.browser.BrowserActivity;
import app.task.ActionTask;
import app.ui.DownloadStartListener;
import dialog.ThreadPoolConfig;
import download.DownloadTask;

/**
 * Kinds 10 and 11: the UI-thread step of a download from the X5 view (after ActionTask 8) or the
 * system view (after ActionTask 9), with that task as argument. Kind 12: reads the code in the
 * image picked on the camera screen, off the UI thread, and shows it there.
 */
public final class FollowUpTask implements Runnable {
    public final int kind;
    public final Object argument;

    public FollowUpTask(int kind, Object argument) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        if (kind == 12) {
            CameraActivity activity = (CameraActivity) argument;
            // decodeImage runs on the calling thread, so kind 12 must be run off the UI thread;
            // only the dialog and caption work goes back to it.
            String text = decodeImage(activity.selectedImagePath);
            activity.runOnUiThread(() -> {
                // The dialog closes whether or not a code was read; a null result leaves the
                // caption as it was.
                activity.progressDialog.dismiss();
                if (text != null) {
                    activity.captionText.setText(text);
                }
            });
            return;
        }
        ActionTask task = (ActionTask) argument;
        // Kind 10 came from the X5 view's download listener and kind 11 from the system view's;
        // any kind other than 10 or 12 is taken as 11.
        BrowserActivity browser = kind == 10
                ? ((ThreadPoolConfig) task.target).owner
                : ((DownloadStartListener) task.target).host;
        String url = (String) task.argument;
        // With no content disposition or MIME type, the file name comes from the URL alone. The id
        // is the URL's hash, so the same URL always gets the same id.
        new DownloadTask(browser, URLUtil.guessFileName(url, null, null), url, url.hashCode()).run();
    }

    /** The text of the code in the image at path, or null when there is no image or no code. */
    static String decodeImage(String path) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, with rows packed because the stride equals the width.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
