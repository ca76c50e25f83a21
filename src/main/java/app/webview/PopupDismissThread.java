/*
 * Sleeps on its own thread, then posts the popup's dismissal to the main looper, since a
 * PopupWindow is touched on the UI thread.
 */
package app.webview;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/** Dismisses the full-screen video hint a few seconds after it was shown. */
public final class PopupDismissThread extends Thread {
    public static final long DELAY_MS = 3000;

    public final PopupWindow popup;

    public PopupDismissThread(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(DELAY_MS);
        } catch (InterruptedException e) {
            // An interrupt cuts the wait short, yet the popup is still dismissed; the interrupt
            // flag is restored.
            Thread.currentThread().interrupt();
        }
        new Handler(Looper.getMainLooper()).post(popup::dismiss);
    }
}
