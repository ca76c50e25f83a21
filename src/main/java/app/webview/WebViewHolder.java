/*
 * Configures an X5 WebView for the browser activity and holds the per-page state its clients read
 * and write: progress, the full-screen custom view and callback, and the video loading view. The
 * constructor enables JavaScript, DOM storage and file access, then attaches the bridge, a
 * CustomWebViewClient of kind 1 and a BrowserChromeClient2. animateProgress drives the bar through
 * the kind 1 update and end listeners.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.ui.CustomWebViewClient;

/** The X5 twin of WebPageController: sets up the X5 view with its client, chrome client and bridge. */
public final class WebViewHolder {
    public final Context context;
    public final BrowserActivity activity;
    public final BrowserActivity browser;
    public final WebView webView;
    public final ProgressBar progressBar;
    public final View webContainer;
    /**
     * Written on each animation frame and read when deciding whether to hide the bar.
     */
    public int progress = 0;
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View videoLoadingProgressView;
    public ValueAnimator progressAnimator;

    public WebViewHolder(BrowserActivity activity, WebView webView, ProgressBar progressBar, View webContainer) {
        // context, activity and browser all refer to the same activity.
        this.context = activity;
        this.activity = activity;
        this.browser = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.webContainer = webContainer;

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // The status bar takes its colour from the drawn page (CustomWebViewClient).
        webView.setDrawingCacheEnabled(true);
        // Matches the 0 to 100 range the animations run over.
        progressBar.setMax(100);
        // The bridge goes under the same name as the system view's JsBridge.
        webView.addJavascriptInterface(new JsBridge2(this), StringDecoder.decode(WebPageController.decodeText("")));
        webView.setWebViewClient(new CustomWebViewClient(1, this));
        webView.setWebChromeClient(new BrowserChromeClient2(this));
    }

    public final void animateProgress(int start, int end, int duration) {
        // A running animation is stopped first; its update listeners go before the cancel so it
        // stops writing progress, while its end listener still runs.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        // Starts from the given value, not the current progress: start 95, end 100, duration 100
        // eases out from 95.
        progressAnimator = ValueAnimator.ofInt(start, end);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        progressAnimator.addListener(new ProgressAnimatorListener(1, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }
}
