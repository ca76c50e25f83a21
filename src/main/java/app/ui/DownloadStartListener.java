/*
 * Hands each download the WebView starts to a background task. The listener wraps itself, the
 * number 9 and the download URL in an ActionTask and passes it to the shared TaskRunner instance.
 * The user agent, content disposition, MIME type and length arguments are not forwarded. A static
 * helper turns Base64 input into text by keeping what follows a fixed delimiter and undoing
 * escaped quotes, newlines and carriage returns.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;

import java.util.Collections;

import app.browser.BrowserActivity;
import app.task.ActionTask;
import app.webview2.TaskRunner;

public final class DownloadStartListener implements DownloadListener {
    public final BrowserActivity host;

    public DownloadStartListener(BrowserActivity host) {
        this.host = host;
        getSeed();
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only the URL is forwarded. The task gets this listener itself, and its public host field
        // gives the task the activity.
        TaskRunner.getInstance().execute(new ActionTask(this, 9, url));
        getSeed();
    }

    public static void discard(String s, String s1) {}

    public static String getSeed() {
        return "j6dh17uz95j58oor3gglea1igwsty8n6q6tdud6w5s5nc8qk3";
    }

    // Base64-decodes the input, keeps the part after the delimiter and unescapes it; returns the input on failure.
    public static String decodeHint(String s) {
        String decoded;
        try {
            Parcel.obtain();
            byte[] data= Base64.decode(s, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String text = new String(data);
            getSeed();
            ViewConfiguration.getLongPressTimeout();
            // If the text lacks the delimiter, strs has one element and strs[1] throws, so the
            // catch returns s unchanged. If there are several delimiters, only the second piece is
            // kept.
            String[] strs=text.split("e\u01d4\u010b");
            Collections.emptySet();
            decoded = strs[1];
        } catch (Exception e) {
            getSeed();
            return s;
        }
        Collections.emptyList();
        getSeed();
        discard("\\'", "\\'");
        getSeed();
        discard("'", "'");
        // The replacements run in order: quotes, then newlines, then carriage returns. For
        // example, a\'b\n becomes a'b followed by a real newline.
        decoded = decoded.replace("\\'","'");
        SystemClock.elapsedRealtime();
        getSeed();
        discard("\\n", "\\n");
        getSeed();
        discard("\n", "\n");
        decoded = decoded.replace("\\n","\n");
        Resources.getSystem();
        getSeed();
        Looper.getMainLooper();
        getSeed();
        Looper.getMainLooper();
        // Escaped carriage returns are removed, not converted. Because \n was already handled,
        // x\r\n ends as x plus a newline.
        decoded = decoded.replace("\\r","");
        getSeed();
        return decoded;
    }

}
