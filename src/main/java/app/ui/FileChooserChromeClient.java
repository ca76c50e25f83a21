package app.ui;

import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.Collections;
import java.util.concurrent.Executors;

import app.browser.FileChooserActivity;

/**
 * Routes WebView file-chooser requests to FileChooserActivity, which opens the picker and later
 * returns the chosen files.
 */
public final class FileChooserChromeClient extends WebChromeClient {
    public final FileChooserActivity host;

    public FileChooserChromeClient(FileChooserActivity host) {
        super();
        this.host = host;
        getCode();
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> pathCallback, String acceptType, String capture) {
        host.filePathCallback = pathCallback;
        // This is the older single-file entry point. It opens the same chooser as
        // onShowFileChooser.
        FileChooserActivity.openChooser(host);
        getCode();
    }


    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> pathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The callback is stored so the host can deliver the selected URIs after the picker
        // returns.
        host.filePathCallbacks = pathCallback;
        FileChooserActivity.openChooser(host);
        // Returning true claims the request, so the host must eventually invoke filePathCallbacks,
        // even with null on cancel.
        return true;
    }

    public static String getCode() {
        return "hy7y3haynjxumxem";
    }

    public static void discard(String s, String s1) {}

    // Base64-decodes the input, keeps the part after the delimiter and unescapes it; returns the input on failure.
    public static String decodeSegment(String s) {
        String decoded;
        try {
            Looper.getMainLooper();
            byte[] data= Base64.decode(s, Base64.DEFAULT);
            Collections.emptySet();
            String text = new String(data);
            getCode();
            discard("f\u01dc\u010b", "f\u01dc\u010b");
            // When the delimiter is absent, strs[1] throws and the catch returns s unchanged.
            // Otherwise the text after the first delimiter is kept.
            String[] strs=text.split("f\u01dc\u010b");
            Runtime.getRuntime();
            decoded = strs[1];
        } catch (Exception e) {
            getCode();
            return s;
        }
        getCode();
        getCode();
        // Unescaping order: \' becomes a quote, then \n becomes a newline, and last \r is
        // stripped.
        decoded = decoded.replace("\\'","'");
        Collections.emptyList();
        getCode();
        Thread.currentThread();
        getCode();
        discard("\n", "\n");
        decoded = decoded.replace("\\n","\n");
        Executors.defaultThreadFactory();
        getCode();
        discard("\\r", "\\r");
        getCode();
        System.currentTimeMillis();
        decoded = decoded.replace("\\r","");
        ViewConfiguration.getPressedStateDuration();
        getCode();
        return decoded;
    }

}
