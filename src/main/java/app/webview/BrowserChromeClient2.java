/*
 * Connects a shared WebViewHolder to the X5 web view's browser-chrome callbacks. Load progress
 * drives the progress bar and when the web view becomes visible. Fullscreen video views are moved
 * onto the activity's decor view and back again. JavaScript alerts, confirms and location prompts
 * are shown in the app's MessageDialog. The holder's customView and customViewCallback are filled
 * in by onShowCustomView and cleared by onHideCustomView, so a hide only does work after a show.
 * File chooser requests leave their callback on BrowserActivity and open its options dialog, and
 * permission requests are passed to an ActionTask on the UI thread.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.ui.MessageDialog;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import app.browser.BrowserActivity;
import app.browser.LauncherApp;
import app.browser.StringDecoder;
import app.config.AppConfig;
import app.event.CodeEvent;
import app.task.ActionTask;

public final class BrowserChromeClient2 extends WebChromeClient {

    /**
     * Shared holder whose views, progress value and fullscreen fields every callback here reads
     * and writes.
     */
    public final WebViewHolder controller;

    public BrowserChromeClient2(WebViewHolder controller) {
        this.controller = controller;
        new ArrayList<>();
        stamp();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        stamp();
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        int currentProgress = controller.progress;
        // The holder's own bar value is finished off only once it has reached 95 and the engine
        // reports at least 40. For example, a holder value of 96 with newProgress 70 animates from
        // 96 to 100, with 100 passed as the duration.
        if (currentProgress >= 95 && newProgress >= 40) {
            controller.animateProgress(currentProgress, 100, 100);
        }
        // The bar is hidden from 40 percent, well before the page has finished loading.
        if (newProgress >= 40 && controller.progressBar.getVisibility() == View.VISIBLE) {
            controller.progressBar.setVisibility(View.GONE);
        }
        // The web view is shown only from 60 percent, so a page appears only once it is mostly
        // loaded. The visibility check stops this from being set again on every later progress
        // update.
        if (newProgress >= 60 && controller.webView.getVisibility() != View.VISIBLE) {
            controller.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
        stamp();
    }

    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        boolean wait = LauncherApp.enabled;
        // Posts a CodeEvent on the default EventBus, then sets both LauncherApp flags to true
        // before any fullscreen work.
        CodeEvent event = new CodeEvent(332341);
        EventBus.getDefault().post(event);
        LauncherApp.enabled = true;
        LauncherApp.debugMode = true;
        Context context = controller.context;
        // Fullscreen is switched on only when fullscreen video is allowed and the context is a
        // BrowserActivity.
        if (context instanceof BrowserActivity && !AppConfig.fullscreenVideoDisabled) {
            BrowserActivity mainActivity = (BrowserActivity) context;
            mainActivity.setFullscreen(true);
        }
        // When fullscreen video is turned off, the engine is told at once that the custom view is
        // hidden, so the video stays inline.
        if (AppConfig.fullscreenVideoDisabled) {
            callback.onCustomViewHidden();
        } else {
            controller.webView.setVisibility(View.GONE);
            // If a custom view is already attached, the new one is refused: its callback is told
            // it is hidden and the existing view stays. The web view has already been set to GONE
            // by this point.
            if (controller.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                stamp();
                return;
            }
            // A view can have only one parent, and addView throws if the view is still attached
            // elsewhere, so it is detached first.
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view and its callback are stored on the holder so that onHideCustomView can
            // later remove the view and notify the engine.
            controller.customView = view;
            // The context is cast to Activity here without a check, so this branch needs an
            // Activity context.
            ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            decor.addView(controller.customView, params);
            controller.customViewCallback = callback;
        }

        // This branch casts the context to BrowserActivity without a check. It shows the
        // activity's popup under the popup_anchor view and hands the popup to a new
        // PopupDismissThread.
        if (AppConfig.showVideoPopup) {
            BrowserActivity mainActivity = (BrowserActivity) context;
            PopupWindow popup = mainActivity.popup;
            popup.showAsDropDown(mainActivity.findViewById(R.id.popup_anchor));
            PopupDismissThread thread = new PopupDismissThread(popup);
            thread.start();
        }
        super.onShowCustomView(view, callback);
        stamp();
    }

    @Override
    public final void onHideCustomView() {
        if (!AppConfig.fullscreenVideoDisabled) {
            // A hide with no attached custom view only returns. This also covers a hide that
            // arrives without an earlier show.
            if (controller.customView == null) {
                stamp();
                return;
            }
            Context context = controller.context;
            Activity activity = (Activity) context;
            String orientation = AppConfig.orientation;
            stamp();
            Resources.getSystem();
            // The orientation setting is compared with a decoded constant. A match requests
            // landscape, and any other value requests portrait.
            int screenOrientation = orientation.equals(decodeText("")) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            activity.setRequestedOrientation(screenOrientation);
            controller.customView.setVisibility(View.GONE);
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.removeView(controller.customView);
            // customView is cleared before the callback runs, so a repeated hide finds null and
            // returns early. customViewCallback must still hold the callback saved by
            // onShowCustomView.
            controller.customView = null;
            controller.customViewCallback.onCustomViewHidden();
            controller.webView.setVisibility(View.VISIBLE);
            if (context instanceof BrowserActivity) {
                BrowserActivity mainActivity = (BrowserActivity) context;
                // Fullscreen returns to the app's configured setting rather than simply being
                // switched off.
                mainActivity.setFullscreen(AppConfig.fullscreen);
            }
        }
        stamp();
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // The loading view is inflated only on the first call and cached on the holder, so every
        // later call returns the same view.
        if (controller.videoLoadingProgressView == null) {
            LayoutInflater inflater = LayoutInflater.from(controller.context);
            controller.videoLoadingProgressView = inflater.inflate(R.layout.video_loading_progress, null);
        }
        View progressView = controller.videoLoadingProgressView;
        stamp();
        return progressView;
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        BrowserActivity activity = controller.activity;
        if (activity != null) {
            // The page title, not its URL, is passed to onUrlChanged. The call is skipped when the
            // holder has no activity.
            activity.onUrlChanged(title);
        }
        stamp();
    }

    @Override
    public final void onReceivedIcon(WebView view, final Bitmap icon) {
        super.onReceivedIcon(view, icon);
        stamp();
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        try {
            Context context = controller.context;
            MessageDialog dialog = new MessageDialog(context);
            dialog.message = context.getString(R.string.prompt_title);
            dialog.htmlText = message;
            dialog.okLabel = context.getString(R.string.dialog_positive);
            dialog.confirmListener = new JsResultListener(result, 1);
            dialog.cancelLabel = context.getString(R.string.dialog_negative);
            dialog.cancelListener = new JsResultListener(result, 0);
            dialog.show();
        } catch (Exception ignored) {
        }
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Context context = controller.context;
        MessageDialog dialog = new MessageDialog(context);
        dialog.message = context.getString(R.string.confirm_title);
        dialog.htmlText = message;
        dialog.okLabel = context.getString(R.string.dialog_positive);
        dialog.confirmListener = new JsResultListener(result, 3);
        dialog.cancelLabel = context.getString(R.string.dialog_negative);
        dialog.cancelListener = new JsResultListener(result, 2);
        dialog.show();
        return true;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        BrowserActivity activity = (BrowserActivity) controller.context;
        activity.fileCallback = filePathCallback;
        activity.showOptionsDialog();
        return true;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        BrowserActivity activity = (BrowserActivity) controller.context;
        activity.uploadCallback = uploadMsg;
        activity.showOptionsDialog();
        stamp();
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        ((Activity) controller.context).runOnUiThread(new ActionTask(this, 11, request));
        stamp();
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
        stamp();
        noop("Y2XEhWTHlMSDeDVyRnE4U1B4NVRIbk1TRDU3MlI1NnVaSU1lVXg1ekVnMk5oeEpFPWTHlMSDY2TEhQ==", "Y2XEhWTHlMSDeDVyRnE4U1B4NVRIbk1TRDU3MlI1NnVaSU1lVXg1ekVnMk5oeEpFPWTHlMSDY2TEhQ==");
        String text = StringDecoder.decode(decodeText(""));
        try {
            Context context = controller.context;
            MessageDialog dialog = new MessageDialog(context);
            dialog.message = context.getString(R.string.prompt_title);
            // new URL throws MalformedURLException for a null or unparseable page URL. Control
            // then jumps to the catch, which denies access.
            StringBuilder builder = new StringBuilder(text)
                    .append(new URL(controller.webView.getUrl()).getHost());
            stamp();
            ViewConfiguration.getLongPressTimeout();
            dialog.htmlText = builder
                    .append(StringDecoder.decode(decodeText("")))
                    .toString();
            stamp();
            noop("7p+Ix5jEiWTHlMSDWk1XcnhKUEhsTWVjeElQbGtJem1oSS9IbE1lY3hJTmlaY1NWZMeUxINlYsSJ", "7p+Ix5jEiWTHlMSDWk1XcnhKUEhsTWVjeElQbGtJem1oSS9IbE1lY3hJTmlaY1NWZMeUxINlYsSJ");
            String label = StringDecoder.decode(decodeText(""));
            GeolocationDialogListener geolocationListener = new GeolocationDialogListener(this, callback, origin);
            dialog.okLabel = label;
            dialog.confirmListener = geolocationListener;
            stamp();
            SystemClock.uptimeMillis();
            label = StringDecoder.decode(decodeText(""));
            ChromeDialogAction dialogAction = new ChromeDialogAction(0, this);
            dialog.cancelLabel = label;
            dialog.cancelListener = dialogAction;
            dialog.show();
        } catch (Exception ignored) {
            // Denies location for this origin without retaining the choice, so the site can ask
            // again.
            callback.invoke(origin, false, false);
        }
        // The superclass is called on both the dialog path and the denial path.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        stamp();
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String text) {
        String payload;
        try {
            SystemClock.uptimeMillis();
            // Base64.decode throws IllegalArgumentException on bad input, which returns the input
            // unchanged through the catch.
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            VelocityTracker.obtain();
            String decoded = new String(bytes);
            stamp();
            // If the separator is absent, split gives a single element and parts[1] throws. The
            // original text is then returned.
            String[] parts = decoded.split("d\u01d4\u0103");
            System.currentTimeMillis();
            payload = parts[1];
        } catch (Exception e) {
            stamp();
            return text;
        }
        Calendar.getInstance();
        stamp();
        noop("\\'", "\\'");
        stamp();
        noop("'", "'");
        // Escapes are undone in a fixed order: quotes, then newlines, then escaped carriage
        // returns are dropped. For example, a\'b\r\nc becomes a'b, a line break, then c.
        String unquoted = payload.replace("\\'", "'");
        stamp();
        stamp();
        noop("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        stamp();
        noop("\\r", "\\r");
        stamp();
        noop("", "");
        String cleaned = withNewlines.replace("\\r", "");
        stamp();
        return cleaned;
    }

    public static void noop(String str1, String str2) {
    }

    public static String stamp() {
        return "tpsivxf34i4gvj_bai3dr6";
    }

}
