/*
 * Handles long presses on an android.webkit WebView supplied by TouchWebView, but, like the image
 * handler, acts only on image or image-link hit results. Without storage permission from the
 * BrowserActivity, or on any other target, the press is left unconsumed. With
 * AppConfig.menuEnabled off, image presses are consumed with no menu. Otherwise
 * AppConfig.onMenuOpen is called, then a cancelable single-choice dialog with four resource
 * strings opens, and LinkMenuClickListener receives the chosen item along with this listener and
 * the hit result.
 */
package app.webview2;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import client.app.R;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.config.AppConfig;
import app.browser.BrowserActivity;
import app.webview3.TouchWebView;

public final class LinkLongClickListener implements View.OnLongClickListener {
    public final Activity activity;
    public final WebView webView;

    public LinkLongClickListener(BrowserActivity browserActivity, TouchWebView touchWebView) {
        // Typed as Activity; onLongClick casts it back, which holds because only a BrowserActivity
        // is accepted here.
        this.activity = browserActivity;
        this.webView = touchWebView;
        getKeyTag();
    }

    public static void noop(String tag, String message) {
    }

    public static String getKeyTag() {
        return "xnrh594j1vjugn60eqqqh_njgte__45r0p1ux6";
    }

    // Takes the text after the separator and restores escaped quotes and line breaks;
    // input that cannot be decoded is returned unchanged.
    public static String decodeBase64Parts(String encoded) {
        try {
            // Bytes are decoded as Base64 and read with the default charset; bad input throws and
            // is returned unchanged.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Calendar.getInstance();
            String str = new String(bytes);
            getKeyTag();
            noop("d\u00f9\u0107", "d\u00f9\u0107");
            String[] strArrSplit = str.split("d\u00f9\u0107");
            Calendar.getInstance();
            // Keeps only the piece after the first separator; with no separator, index 1 throws
            // and the catch returns the input.
            encoded = strArrSplit[1];
        } catch (Exception e) {
            getKeyTag();
            return encoded;
        }
        Thread.yield();
        getKeyTag();
        noop("\\'", "\\'");
        getKeyTag();
        noop("'", "'");
        // For example, a backslash before an apostrophe is dropped, leaving just the apostrophe.
        encoded = encoded.replace("\\'", "'");
        Calendar.getInstance();
        getKeyTag();
        noop("\\n", "\\n");
        getKeyTag();
        noop("\n", "\n");
        encoded = encoded.replace("\\n", "\n");
        Calendar.getInstance();
        getKeyTag();
        TimeUnit.values();
        getKeyTag();
        noop("", "");
        // Backslash-r pairs are deleted, not converted to carriage returns.
        encoded = encoded.replace("\\r", "");
        getKeyTag();
        return encoded;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        // Without permission the press falls through unconsumed, so no dialog opens.
        if (!((BrowserActivity) activity).checkStoragePermission()) {
            return false;
        }
        WebView.HitTestResult hitTestResult = this.webView.getHitTestResult();
        // Only image targets open the menu.
        if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE
                && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }
        if (!AppConfig.menuEnabled) {
            // True consumes the image press although no menu is shown.
            return true;
        }
        AppConfig.onMenuOpen(activity);
        String[] options = {activity.getString(R.string.long_press_option_first), activity.getString(R.string.long_press_option_second), activity.getString(R.string.long_press_option_third), activity.getString(R.string.long_press_option_fourth)};
        // Item 0 is preselected; the hit result captured above goes to LinkMenuClickListener for
        // the chosen action.
        AlertDialog dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(options, 0, new LinkMenuClickListener(this, hitTestResult)).create();
        dialog.setCancelable(true);
        dialog.setTitle(activity.getString(R.string.long_press_title));
        dialog.show();
        return true;
    }
}
