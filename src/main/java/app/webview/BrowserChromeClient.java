/*
 * Chrome client for a system WebView owned by a WebPageController: it turns load progress into the
 * controller's progress bar and page visibility, moves a page's full-screen video view onto the
 * activity's decor view and back, lazily builds the video loading view, and hands permission
 * requests to ActionTask on the UI thread. Full-screen state lives on the controller as customView
 * and customViewCallback, so onShowCustomView must attach a view before onHideCustomView can undo
 * it; AppConfig flags decide whether full screen is allowed and whether a hint popup appears.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.R;
import app.browser.BrowserActivity;
import app.config.AppConfig;
import app.task.ActionTask;

/** The system view's chrome client: the twin of BrowserChromeClient2 for WebPageController. */
public final class BrowserChromeClient extends WebChromeClient {
    public final WebPageController controller;

    public BrowserChromeClient(WebPageController controller) {
        this.controller = controller;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        int currentProgress = controller.progress;
        // Once the bar reads 95 or more, a report of 40 or more animates it to 100 over 100 ms; at
        // 96, a report of 50 completes it.
        if (currentProgress >= 95 && newProgress >= 40) {
            controller.animateProgress(currentProgress, 100, 100);
        }
        // The bar is hidden from 40 percent on, and the page is shown from 60 percent on.
        if (newProgress >= 40 && controller.progressBar.getVisibility() == View.VISIBLE) {
            controller.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && controller.webView.getVisibility() != View.VISIBLE) {
            controller.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        Context context = controller.context;
        // Full screen is entered only when the host is a BrowserActivity and full-screen video is
        // allowed.
        if (context instanceof BrowserActivity && !AppConfig.fullscreenVideoDisabled) {
            ((BrowserActivity) context).setFullscreen(true);
        }
        // With full-screen video disabled the page is told at once that the custom view is hidden,
        // and nothing is attached.
        if (AppConfig.fullscreenVideoDisabled) {
            callback.onCustomViewHidden();
        } else {
            controller.webView.setVisibility(View.GONE);
            // A second custom view while one is attached is refused: its callback is told it is
            // hidden and the method returns early.
            if (controller.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                return;
            }
            // A view can have only one parent, so it is detached before being added to the decor
            // view.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            controller.customView = view;
            // The controller's context must be an Activity here.
            ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            decor.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Kept so onHideCustomView can tell the page when full screen ends.
            controller.customViewCallback = callback;
        }
        // The hint popup needs the context to be a BrowserActivity; PopupDismissThread closes it
        // after its delay.
        if (AppConfig.showVideoPopup) {
            BrowserActivity mainActivity = (BrowserActivity) context;
            PopupWindow popup = mainActivity.popup;
            popup.showAsDropDown(mainActivity.findViewById(R.id.popup_anchor));
            new PopupDismissThread(popup).start();
        }
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // Nothing to undo when full screen is disabled or no custom view was attached.
        if (AppConfig.fullscreenVideoDisabled || controller.customView == null) {
            return;
        }
        Activity activity = (Activity) controller.context;
        activity.setRequestedOrientation(AppConfig.orientation.equals(BrowserChromeClient2.decodeText(""))
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        controller.customView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(controller.customView);
        // Clearing customView lets the next onShowCustomView attach a new view instead of refusing
        // it.
        controller.customView = null;
        controller.customViewCallback.onCustomViewHidden();
        controller.webView.setVisibility(View.VISIBLE);
        // Full screen goes back to the app's own AppConfig setting, not simply off.
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).setFullscreen(AppConfig.fullscreen);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated once and cached on the controller, so later videos reuse the same view.
        if (controller.videoLoadingProgressView == null) {
            controller.videoLoadingProgressView = LayoutInflater.from(controller.context).inflate(R.layout.video_loading_progress, null);
        }
        return controller.videoLoadingProgressView;
    }

    /**
     * The request is handed to ActionTask kind 10 on the UI thread; this method itself neither
     * grants nor denies it.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        ((Activity) controller.context).runOnUiThread(new ActionTask(this, 10, request));
    }
}
