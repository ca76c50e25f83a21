/*
 * Key listener for the activity's address field. When Enter goes down, it reads the text in
 * host.urlInput and passes it to host.loadUrl. It returns false in every case, so the event is
 * never consumed and the view's own key handling still runs. A static helper decodes Base64 input,
 * keeps what follows a fixed delimiter and unescapes quotes, newlines and carriage returns.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import app.browser.BrowserActivity;

public final class KeyEnterListener implements View.OnKeyListener {
    public final BrowserActivity host;

    public KeyEnterListener(BrowserActivity host) {
        this.host = host;
        getToken();
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Checking ACTION_DOWN means one press of Enter loads once, even though the key also sends
        // an ACTION_UP event.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The text is passed exactly as typed, and any completion of the address is left to
            // loadUrl.
            host.loadUrl(host.urlInput.getText().toString());
        }
        return false;
    }

    public static String getToken() {
        return "wuhfbsmnm7weivtj";
    }

    public static void discard(String s, String s1) {}

    // Base64-decodes the input, keeps the part after the delimiter and unescapes it; returns the input on failure.
    public static String decodeLabel(String s) {
        String decoded;
        try {
            VelocityTracker.obtain();
            byte[] data= Base64.decode(s, Base64.DEFAULT);
            String text = new String(data);
            getToken();
            discard("\u01d8\u016b\u0109", "\u01d8\u016b\u0109");
            // Text without the delimiter makes strs[1] throw, so s comes back unchanged.
            String[] strs=text.split("\u01d8\u016b\u0109");
            Runtime.getRuntime();
            decoded = strs[1];
        } catch (Exception e) {
            getToken();
            return s;
        }
        Looper.getMainLooper();
        getToken();
        discard("\\'", "\\'");
        getToken();
        decoded = decoded.replace("\\'","'");
        ViewConfiguration.getPressedStateDuration();
        getToken();
        System.currentTimeMillis();
        getToken();
        Thread.yield();
        decoded = decoded.replace("\\n","\n");
        getToken();
        discard("\\r", "\\r");
        getToken();
        discard("", "");
        decoded = decoded.replace("\\r","");
        Resources.getSystem();
        getToken();
        return decoded;
    }

}
