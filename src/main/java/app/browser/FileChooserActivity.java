/*
 * An activity that hosts a BaseWebView, loads a page into it, and hands files picked through the
 * system chooser back to that page. onCreate installs a FileChooserChromeClient that holds this
 * activity, then loads a URL built from a two-layer decoded string passed through
 * CustomAssetManager.open. openChooser starts a chooser for any MIME type with request code 0.
 * onActivityResult delivers the picked Uri, or null on cancel, to whichever of the two callback
 * fields is set and then clears it, so each pending callback is answered at most once. A callback
 * must already be stored in one of those public fields when the result arrives, or the result is
 * dropped.
 */
package app.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.ui.FileChooserChromeClient;

import com.CustomAssetManager;
import com.tencent.smtt.sdk.ValueCallback;

import shell.core.R;

import java.util.Collections;
import java.util.Locale;

import app.webview.BaseWebView;

public class FileChooserActivity extends Activity {
    /**
     * Assigned in onCreate from the inflated layout and destroyed in onDestroy; public, so other
     * classes can reach it.
     */
    public BaseWebView webView;

    /**
     * Single-file callback: it receives one Uri, or null on cancel, and is set to null once it has
     * been answered.
     */
    public ValueCallback filePathCallback;
    /**
     * Multi-file callback: it receives a Uri array, or null on cancel, and is set to null once it
     * has been answered.
     */
    public ValueCallback filePathCallbacks;

    public FileChooserActivity() {
        getTag();
    }

    public static String getTag() {
        return "ezc4s9ogt5s";
    }

    public static void noop(String message, String hint) {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.web_view);
        // The client is installed before loadUrl, so the first page load already reports its
        // chrome events to it.
        webView.setWebChromeClient(new FileChooserChromeClient(this));
        getTag();
        noop("ZsecxIll7p+IxIF4NVpseEpQSGxNZWN4SU5tYVd4bE9pOHZMMkZ1WkhKdmFXUmZZWE56WlhRdmQyVmljR0ZuWlM5bWFXeGxRMmh2YjNObGNpNW9kRzFzeDVUSG5NU0R4YXZIbXNTVmXun4jEgcO6xavEiQ==",
                "ZsecxIll7p+IxIF4NVpseEpQSGxNZWN4SU5tYVd4bE9pOHZMMkZ1WkhKdmFXUmZZWE56WlhRdmQyVmljR0ZuWlM5bWFXeGxRMmh2YjNObGNpNW9kRzFzeDVUSG5NU0R4YXZIbXNTVmXun4jEgcO6xavEiQ==");
        // decodeText removes the outer layer and StringDecoder.decodeValue the inner one; a layer
        // that fails to decode passes its input through unchanged, and CustomAssetManager.open
        // then turns the result into the URL.
        webView.loadUrl(CustomAssetManager.open(webView, StringDecoder.decodeValue(decodeText("ZsecxIll7p+IxIF4NVpseEpQSGxNZWN4SU5tYVd4bE9pOHZMMkZ1WkhKdmFXUmZZWE56WlhRdmQyVmljR0ZuWlM5bWFXeGxRMmh2YjNObGNpNW9kRzFzeDVUSG5NU0R4YXZIbXNTVmXun4jEgcO6xavEiQ=="))));
        getTag();
    }

    // Base64-decodes the input, keeps the part after the marker and unescapes quotes, newlines and
    // carriage returns; returns the input unchanged if it cannot be decoded this way.
    public static String decodeText(String raw) {
        String cleaned;
        try {
            Collections.emptyList();
            // Base64.decode throws IllegalArgumentException on malformed input, and the catch
            // below turns that into returning raw unchanged.
            byte[] bytes = Base64.decode(raw, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            // The bytes are read with the platform's default charset.
            String decoded = new String(bytes);
            getTag();
            noop("e\ue7c8\u0101", "e\ue7c8\u0101");
            // Element 1 is the text between the first and second marker; without a marker, split
            // returns one element and the [1] access throws into the catch, so raw comes back
            // unchanged.
            cleaned = decoded.split("e\ue7c8\u0101")[1];
        } catch (Exception e) {
            getTag();
            return raw;
        }
        Thread.yield();
        getTag();
        Locale.getDefault();
        getTag();
        Parcel.obtain();
        // The order is fixed: escaped quotes first, then the two-character \n becomes a real
        // newline, then \r sequences are handled; for example "it\'s\nok\r" becomes "it's", a
        // newline, "ok".
        String withQuotes = cleaned.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        getTag();
        noop("\\n", "\\n");
        getTag();
        System.nanoTime();
        String withNewlines = withQuotes.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        getTag();
        noop("\\r", "\\r");
        getTag();
        noop("", "");
        // An escaped \r is deleted rather than turned into a carriage return.
        String result = withNewlines.replace("\\r", "");
        Parcel.obtain();
        getTag();
        return result;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result is handled only for request code 0, the code openChooser uses; a
        // cancel is handled for any request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                if (filePathCallback != null) {
                    // The resultCode test repeats the outer check; when data is null the callback
                    // receives null instead of throwing.
                    Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                }
                if (filePathCallbacks != null) {
                    Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                    // Even when data is null, the array is {null}, not null, so only a cancel
                    // sends a null array.
                    filePathCallbacks.onReceiveValue(new Uri[]{result});
                    filePathCallbacks = null;
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Result codes other than OK and CANCELED, such as RESULT_FIRST_USER, leave both
            // callbacks pending.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            if (filePathCallbacks != null) {
                filePathCallbacks.onReceiveValue(null);
                filePathCallbacks = null;
            }
        }
        getTag();
    }

    /**
     * Static and given the activity, so any holder of the activity can open the picker; the result
     * returns through that activity's onActivityResult.
     */
    public static void openChooser(FileChooserActivity activity) {
        getTag();
        Thread.yield();
        String action = StringDecoder.decodeValue(decodeText("YsWrxINl7p+IxIF3N3pIbXNTTng1VEhuTVNEWVc1a2NtOXBaQzVwYm5SbGJuUXVZV04wYVc5dUxrZEZWRjlEVDA1VVJVNVV4NVRIbk1TRFltYkVqdz09Ze6fiMSBx5RhxIM="));
        Intent fileIntent = new Intent(action);
        getTag();
        VelocityTracker.obtain();
        fileIntent.addCategory(StringDecoder.decodeValue(decodeText("xavFq8SFZe6fiMSBN3ArSVk4U1B4NVRIbk1TRFlXNWtjbTlwWkM1cGJuUmxiblF1WTJGMFpXZHZjbmt1VDFCRlRrRkNURVhIbE1lY3hJTmpZc1NSZe6fiMSBYsWrxIU=")));
        getTag();
        Collections.emptySet();
        fileIntent.setType("*/*");
        getTag();
        noop("w7zHmsSHZe6fiMSBeDViSG1zU1J4NVRIbk1TRGRHVnpkTWVVeDV6RWc4ZVd4NXJFa3c9PWXun4jEgWbHnMSH",
                "w7zHmsSHZe6fiMSBeDViSG1zU1J4NVRIbk1TRGRHVnpkTWVVeDV6RWc4ZVd4NXJFa3c9PWXun4jEgWbHnMSH");
        // The chooser title is decoded the same way; request code 0 must match the check in
        // onActivityResult.
        activity.startActivityForResult(Intent.createChooser(fileIntent, StringDecoder.decodeValue(decodeText("w7zHmsSHZe6fiMSBeDViSG1zU1J4NVRIbk1TRGRHVnpkTWVVeDV6RWc4ZVd4NXJFa3c9PWXun4jEgWbHnMSH"))), 0);
        getTag();
    }

    @Override
    public final void onDestroy() {
        // webView is null only if onCreate stopped before findViewById assigned it; it is
        // destroyed before super.onDestroy runs.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
        getTag();
    }
}
