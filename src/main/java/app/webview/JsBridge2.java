/*
 * Exposes three methods that page JavaScript can call on a WebView holder. getSource compares a
 * string sent by the page with two decoded constants and can set LauncherApp.enabled. openImage
 * has no effect beyond its call. down starts a DownloadTask for a named URL on the UI thread.
 */
package app.webview;

import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.browser.LauncherApp;
import download.DownloadTask;

public final class JsBridge2 {

    /**
     * Holder whose context supplies the activity for downloads.
     */
    public final WebViewHolder controller;

    public JsBridge2(WebViewHolder controller) {
        this.controller = controller;
        stamp();
    }

    public static void noop(String str1, String str2) {
    }

    public static String stamp() {
        return "z86e1a4kt83u566";
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String text) {
        String payload;
        try {
            ViewConfiguration.getPressedStateDuration();
            // Invalid Base64 throws here and returns the input unchanged.
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            VelocityTracker.obtain();
            String decoded = new String(bytes);
            stamp();
            noop("dd\u010f", "dd\u010f");
            // A missing separator leaves only one part, so parts[1] throws and the original text
            // is returned.
            String[] parts = decoded.split("dd\u010f");
            Runtime.getRuntime();
            payload = parts[1];
        } catch (Exception e) {
            stamp();
            return text;
        }
        TimeUnit.values();
        stamp();
        noop("\\'", "\\'");
        stamp();
        Thread.currentThread();
        String unquoted = payload.replace("\\'", "'");
        Resources.getSystem();
        stamp();
        stamp();
        TimeUnit.values();
        String withNewlines = unquoted.replace("\\n", "\n");
        VelocityTracker.obtain();
        stamp();
        Calendar.getInstance();
        stamp();
        noop("", "");
        String cleaned = withNewlines.replace("\\r", "");
        Calendar.getInstance();
        stamp();
        return cleaned;
    }

    @JavascriptInterface
    public void getSource(String html) {
        stamp();
        TimeUnit.values();
        // Text equal to the first constant sets enabled to true. Text equal to the second constant
        // sets it to false, because the first comparison has already failed. Any other text,
        // including null, leaves the flag as it was.
        String expected = decodeText("YseYxI9kZMSPdHJ1ZWRkxI/DusO8xJE=");
        if (!expected.equals(html)) {
            stamp();
            noop("Y8O8xJFkZMSPZmFsc2VkZMSPw7xhxJM=", "Y8O8xJFkZMSPZmFsc2VkZMSPw7xhxJM=");
            if (decodeText("Y8O8xJFkZMSPZmFsc2VkZMSPw7xhxJM=").equals(html)) {
                LauncherApp.enabled = expected.equals(html);
            }
        } else {
            LauncherApp.enabled = expected.equals(html);
        }
        stamp();
    }

    @JavascriptInterface
    public void openImage(String url) {
        stamp();
    }

    @JavascriptInterface
    public void down(String url, String name) {
        // The context is cast to BrowserActivity without a check. JavascriptInterface methods are
        // called off the main thread, so the DownloadTask (mode 1) is posted to the UI thread.
        Context context = controller.context;
        ((BrowserActivity) context).runOnUiThread(new DownloadTask(context, name, url, 1));
        stamp();
    }

}
