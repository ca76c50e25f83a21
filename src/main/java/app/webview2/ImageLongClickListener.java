/*
 * Handles long presses on the SDK WebView supplied by GestureWebView and offers a four-item menu
 * for image targets. A press does nothing, and is not consumed, unless the BrowserActivity reports
 * storage permission and the hit test names an image or image link. When AppConfig.menuEnabled is
 * off, such a press is consumed with no menu. Otherwise AppConfig.onMenuOpen runs first, then a
 * cancelable single-choice dialog opens and ImageMenuClickListener handles the choice, receiving
 * this listener and the hit result.
 */
package app.webview2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import client.app.R;

import app.config.AppConfig;
import app.browser.BrowserActivity;
import app.webview3.GestureWebView;

public final class ImageLongClickListener implements View.OnLongClickListener {
    public final Activity activity;
    public final WebView webView;

    public ImageLongClickListener(BrowserActivity browserActivity, GestureWebView gestureWebView) {
        // Kept as Activity, yet later cast back to BrowserActivity; the cast holds because the
        // constructor only accepts a BrowserActivity.
        this.activity = browserActivity;
        this.webView = gestureWebView;
        getKeyTag();
    }

    // Takes the text after the separator and restores escaped quotes and line breaks;
    // input that cannot be decoded is returned unchanged.
    public static String decodeBase64Parts(String encoded) {
        try {
            String str = new String(Base64.decode(encoded, Base64.DEFAULT));
            getKeyTag();
            SystemClock.elapsedRealtime();
            // Only the piece after the first separator is kept. Missing separators raise an
            // exception that is caught below.
            encoded = str.split("\u01d8c\u0105")[1];
        } catch (Exception e) {
            getKeyTag();
            return encoded;
        }
        System.nanoTime();
        getKeyTag();
        getKeyTag();
        noop("'", "'");
        // Each backslash-quote pair becomes a quote, each backslash-n a newline, and each
        // backslash-r is removed.
        encoded = encoded.replace("\\'", "'");
        Runtime.getRuntime();
        getKeyTag();
        noop("\\n", "\\n");
        getKeyTag();
        ViewConfiguration.getLongPressTimeout();
        encoded = encoded.replace("\\n", "\n");
        Thread.yield();
        getKeyTag();
        Runtime.getRuntime();
        getKeyTag();
        noop("", "");
        encoded = encoded.replace("\\r", "");
        getKeyTag();
        return encoded;
    }

    public static String getKeyTag() {
        return "fniawli53kuiys0rbmfza3dra19mhpkh92vqcn6pvxzagddd4";
    }

    public static void noop(String tag, String message) {
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        // Returning false lets the long press fall through to other handling; it is not consumed.
        if (!((BrowserActivity) activity).checkStoragePermission()) {
            return false;
        }
        WebView.HitTestResult hitTestResult = this.webView.getHitTestResult();
        // Only image targets are handled. Any other target is not consumed.
        if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE
                && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }
        if (!AppConfig.menuEnabled) {
            // True consumes the press even though no menu appears.
            return true;
        }
        AppConfig.onMenuOpen(activity);
        String[] options = {activity.getString(R.string.long_press_option_first), activity.getString(R.string.long_press_option_second), activity.getString(R.string.long_press_option_third), activity.getString(R.string.long_press_option_fourth)};
        // Item 0 is preselected; the same hit result is handed on, so the choice acts on the
        // pressed target.
        AlertDialog dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(options, 0, new ImageMenuClickListener(this, hitTestResult)).create();
        dialog.setCancelable(true);
        dialog.setTitle(activity.getString(R.string.long_press_title));
        dialog.show();
        return true;
    }
}
