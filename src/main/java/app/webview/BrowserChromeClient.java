package app.webview;

import android.app.Activity;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import app.task.ActionTask;

/** The system view's chrome client. */
public final class BrowserChromeClient extends WebChromeClient {
    public static final int MODE_DEFAULT = 0;

    public final WebPageController state;

    public BrowserChromeClient(WebPageController state) {
        this.state = state;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        ((Activity) state.context).runOnUiThread(new ActionTask(this, 10, request));
    }
}
