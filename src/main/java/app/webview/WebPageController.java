/*
 * Configures a TouchWebView and its progress bar for in-app browsing. It creates a view client, a
 * chrome client and a JavaScript bridge, restores text zoom from shared preferences, and applies
 * settings from AppConfig for the user agent and caching. It also turns on JavaScript, DOM
 * storage, databases and geolocation. The public mutable fields hold page state shared with other
 * objects: the fullscreen custom view and its callback, a cached loading view, the bar's progress
 * value and the running progress animator. animateProgress replaces any animation that is still
 * running.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.ui.BrowserClient;
import app.browser.BrowserActivity;
import app.browser.LauncherApp;
import app.browser.StringDecoder;
import app.webview3.TouchWebView;
import app.config.AppConfig;
import app.util.PageUtils;

public final class WebPageController {

    public final Context context;
    public final BrowserActivity activity;
    public final TouchWebView webView;
    public final ProgressBar progressBar;
    public final View contentView;

    /**
     * Set while a fullscreen view is shown so the engine can be told when it is hidden.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View customView;
    public View videoLoadingProgressView;
    /**
     * Current bar value, starting at 0.
     */
    public int progress = 0;
    /**
     * Only one animator is kept; animateProgress cancels a running one before creating the next.
     */
    public ValueAnimator progressAnimator;

    public WebSettings webSettings;

    public WebPageController(BrowserActivity bActivity, TouchWebView wv, ProgressBar progBar, BrowserActivity mainActivity) {
        new ArrayList<>();
        // Both clients are built before any field is set, but they receive only this reference,
        // and they are attached to the view only at the end of the constructor.
        BrowserClient client = new BrowserClient(1, this);
        BrowserChromeClient chromeClient = new BrowserChromeClient(this);
        this.activity = bActivity;
        this.webView = wv;
        this.progressBar = progBar;
        this.context = mainActivity;
        this.contentView = wv;

        webSettings = wv.getSettings();

        JsBridge jsb = new JsBridge(this);
        stamp();
		noop("xatlxIliZcSJeGF2dW40akVnOGVVeDV6RWcycGhkbUZmYjJKcXg1VEhuTVNEdzdySGxzU0RiZcSJZMO8xIs=", "xatlxIliZcSJeGF2dW40akVnOGVVeDV6RWcycGhkbUZmYjJKcXg1VEhuTVNEdzdySGxzU0RiZcSJZMO8xIs=");
        // The bridge is registered under a decoded name, which is the object name page scripts use
        // to call its methods.
        wv.addJavascriptInterface(jsb, StringDecoder.decode(decodeText("")));

        webSettings.setBlockNetworkImage(false);

        Context context = LauncherApp.instance;
        if (context == null)
            throw new IllegalStateException();
		int currentZoom = PageUtils.textZoom;
        SharedPreferences prefs = AppConfig.prefs;
        stamp();
        SystemClock.uptimeMillis();
        if (prefs == null)
            AppConfig.prefs = context.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        SharedPreferences loadedPrefs = AppConfig.prefs;
        stamp();
        Resources.getSystem();
        // The saved zoom under "ts" defaults to the current PageUtils value. Anything below 50 is
        // reset to 100 and written back synchronously with commit; for example, a stored 30
        // becomes 100, while 50 is kept.
        if ((PageUtils.textZoom = loadedPrefs.getInt("ts", currentZoom)) < 50) {
            PageUtils.textZoom = 100;
            Context targetContext = LauncherApp.instance;
            if (targetContext == null)
                throw new IllegalStateException();
            int savedZoom = PageUtils.textZoom;
            if (AppConfig.prefs == null)
                AppConfig.prefs = targetContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            AppConfig.prefs.edit().putInt("ts", savedZoom).commit();
        }
        currentZoom = PageUtils.textZoom;
        webSettings.setTextZoom(currentZoom);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        stamp();
		noop("", "");
        // An empty configured user agent keeps the engine's default string.
        if (!"".equals(userAgent))
            webSettings.setUserAgentString(AppConfig.userAgent);

        int cacheMode;
        // With caching off, every load bypasses the cache.
        if (AppConfig.cacheEnabled) {
            wv.getContext();
            cacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }
        webSettings.setCacheMode(cacheMode);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);

        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context appContext = wv.getContext().getApplicationContext();
        stamp();
        System.nanoTime();
        appContext.getDir(StringDecoder.decode(decodeText("")), Context.MODE_MULTI_PROCESS).getPath();
        Context viewContext = wv.getContext();
        stamp();
        // getDir returns a private directory in the app's storage, creating it if needed, and its
        // path becomes the database path.
        String databasePath = viewContext.getDir(StringDecoder.decode(decodeText("")), Context.MODE_MULTI_PROCESS).getPath();
        webSettings.setDatabasePath(databasePath);
        // Secure pages will not load insecure subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        wv.setEnabled(true);
        wv.requestFocus();
        wv.requestFocus(View.FOCUS_DOWN);
        wv.requestFocusFromTouch();

        // progressBar
        progBar.setProgress(0);
        // The range 0 to 100 matches the progress values that WebView reports.
        progBar.setMax(100);
        progBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progBar.setPadding(-5, 0, -5, 0);
        progBar.setSecondaryProgress(0);

        // The clients are attached last, after every setting has been applied.
        wv.setWebViewClient(client);
        wv.setWebChromeClient(chromeClient);
        stamp();
    }

    public static void noop(String str1, String str2) {
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String text) {
        String payload;
        try {
            Runtime.getRuntime();
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            Resources.getSystem();
            String decoded = new String(bytes);
            stamp();
            Locale.getDefault();
            String[] parts = decoded.split("be\u0109");
            Collections.emptyList();
            payload = parts[1];
        } catch (Exception e) {
            stamp();
            return text;
        }
        Looper.getMainLooper();
        stamp();
        SystemClock.uptimeMillis();
        stamp();
        noop("'", "'");
        String unquoted = payload.replace("\\'", "'");
        stamp();
        stamp();
        noop("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        VelocityTracker.obtain();
        stamp();
        VelocityTracker.obtain();
        stamp();
        ViewConfiguration.getLongPressTimeout();
        String cleaned = withNewlines.replace("\\r", "");
        Runtime.getRuntime();
        stamp();
        return cleaned;
    }

    public static String stamp() {
        return "qcog8q_ic8c0pgxz5v7coeobkmatlb8j";
    }

    public final void animateProgress(int start, int end, int duration) {
        // Update listeners are removed before cancel so the old animation stops writing values.
        // Its ProgressAnimatorListener stays attached and still receives the cancel and end
        // callbacks.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        // Animates integers from start to end with deceleration. For example, (96, 100, 100) steps
        // from 96 to 100 over 100 ms.
        progressAnimator = ValueAnimator.ofInt(start, end);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        progressAnimator.addListener(new ProgressAnimatorListener(0, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        stamp();
    }

}
