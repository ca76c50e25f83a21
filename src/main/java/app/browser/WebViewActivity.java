/*
 * An activity that shows a web page in a BaseWebView and exposes a JsInterface bound to itself to
 * that page's JavaScript. onCreate loads a URL built from a string decoded first by decodeField
 * and then by StringDecoder.decodeValue and passed through CustomAssetManager.open. It then makes
 * the window translucent, turns on overscroll, and registers the interface under a name decoded
 * the same way. decodeField uses its own marker, and on any failure it returns its input
 * unchanged. onConfigurationChanged forwards to the superclass and swallows any exception it
 * throws.
 */
package app.browser;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import ui.JsInterface;

import com.CustomAssetManager;

import shell.core.R;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.webview.BaseWebView;

public class WebViewActivity extends Activity {
    /**
     * Public and assigned in onCreate from the inflated layout.
     */
    public BaseWebView webView;
    public WebViewActivity() {
        getTag();
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.web_view);
        getTag();
        noop("ZGTEie6fiGLEiTdwK0l3N3JFaGNlVXg1ekVnMlpwYkdVNkx5OHZZVzVrY205cFpGOWhjM05sZEM5M1pXSndZV2RsTDJaMWJHeHpZM0psWlc1V2FXUmxieTVvZEcxc3g1VEhuTVNEN3ArSXg1ckVoUT097p+IYsSJYmTEiw==",
                "ZGTEie6fiGLEiTdwK0l3N3JFaGNlVXg1ekVnMlpwYkdVNkx5OHZZVzVrY205cFpGOWhjM05sZEM5M1pXSndZV2RsTDJaMWJHeHpZM0psWlc1V2FXUmxieTVvZEcxc3g1VEhuTVNEN3ArSXg1ckVoUT097p+IYsSJYmTEiw==");
        // Two decoding layers, decodeField then decodeValue, each passing its input through
        // unchanged if it cannot be decoded.
        webView.loadUrl(CustomAssetManager.open(webView, StringDecoder.decodeValue(decodeField("ZGTEie6fiGLEiTdwK0l3N3JFaGNlVXg1ekVnMlpwYkdVNkx5OHZZVzVrY205cFpGOWhjM05sZEM5M1pXSndZV2RsTDJaMWJHeHpZM0psWlc1V2FXUmxieTVvZEcxc3g1VEhuTVNEN3ArSXg1ckVoUT097p+IYsSJYmTEiw=="))));
        // TRANSLUCENT gives the window surface an alpha channel, so transparent parts of the page
        // can show what lies behind the window.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The setting goes on the view returned by getView(); OVER_SCROLL_ALWAYS shows overscroll
        // effects even when the content fits.
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        JsInterface jsInterface = new JsInterface(this);
        getTag();
        Calendar.getInstance();
        // The page's scripts reach the interface object under the decoded name, and that object
        // holds this activity.
        webView.addJavascriptInterface(jsInterface, StringDecoder.decodeValue(decodeField("YcO5xIvun4hixIl4NXJGcThTSHg1VEhuTVNEUVc1a2NtOXBaTWVVeDV6RWc4ZVd4NWpFaHc9Pe6fiGLEicO6x5rEjQ==")));
        getTag();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Exceptions from super.onConfigurationChanged are printed and swallowed, so a
        // configuration change never ends the activity here.
        try {
            super.onConfigurationChanged(newConfig);
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                int orientation = getResources().getConfiguration().orientation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getTag();
    }

    public static String getTag() {
        return "mgerwu86nl86e5tpivdhj9o7";
    }

    // Base64-decodes the input, keeps the part after the marker and unescapes quotes, newlines and
    // carriage returns; returns the input unchanged if it cannot be decoded this way.
    public static String decodeField(String raw) {
        String cleaned;
        try {
            TimeUnit.values();
            // Malformed Base64 throws and is caught, which returns raw unchanged.
            byte[] bytes = Base64.decode(raw, Base64.DEFAULT);
            ViewConfiguration.getLongPressTimeout();
            String decoded = new String(bytes);
            getTag();
            noop("\ue7c8b\u0109", "\ue7c8b\u0109");
            // parts[1] is the segment after the first marker; with no marker, parts has one
            // element and the access below throws into the catch.
            String[] parts = decoded.split("\ue7c8b\u0109");
            SystemClock.elapsedRealtime();
            cleaned = parts[1];
        } catch (Exception e) {
            getTag();
            return raw;
        }
        Collections.emptySet();
        getTag();
        noop("\\'", "\\'");
        getTag();
        noop("'", "'");
        String withQuotes = cleaned.replace("\\'", "'");
        Looper.getMainLooper();
        getTag();
        getTag();
        Calendar.getInstance();
        String withNewlines = withQuotes.replace("\\n", "\n");
        getTag();
        getTag();
        Locale.getDefault();
        // Same order as the other decoders: quotes, then \n to newline, then escaped \r sequences
        // removed.
        String result = withNewlines.replace("\\r", "");
        getTag();
        return result;
    }

    public static void noop(String message, String hint) {}
}
