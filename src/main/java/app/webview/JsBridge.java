package app.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.webview2.CommonUtils;

/** The system view's interface to its pages. */
public final class JsBridge {
    /**
     * Its context must be an Activity, since showPanel casts it to reach the UI thread.
     */
    public final WebPageController controller;

    /**
     * Bridge methods are called on a web view background thread, hence the hop in showPanel.
     */
    public JsBridge(WebPageController controller) {
        this.controller = controller;
    }

    /** A page opens the panel, whose first button opens the given address. */
    @JavascriptInterface
    public void showPanel(String value) {
        ((Activity) controller.context).runOnUiThread(() -> CommonUtils.showPanel(controller.context, value));
    }
}
