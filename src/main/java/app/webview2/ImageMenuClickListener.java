/*
 * Handles a choice in the X5 view's image long-press menu by passing the hit result's extra to
 * act, which LinkMenuClickListener also uses for the system view. act closes the dialog first,
 * then saves, opens, copies or shares the address by the clicked index.
 */
package app.webview2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.URLUtil;

import com.tencent.smtt.sdk.WebView;

import app.browser.BrowserActivity;
import download.DownloadTask;

/** The long-press menu of an image in the X5 view; the image's address is the hit result's extra. */
public final class ImageMenuClickListener implements DialogInterface.OnClickListener {
    public final ImageLongClickListener owner;
    public final WebView.HitTestResult result;

    public ImageMenuClickListener(ImageLongClickListener owner, WebView.HitTestResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // owner.activity supplies the Activity that the download, navigation and chooser need.
        act(owner.activity, dialog, which, result.getExtra());
    }

    /** 0 saves the image, 1 opens it in the browser, 2 copies its address, 3 shares its address. */
    static void act(Activity activity, DialogInterface dialog, int which, String url) {
        dialog.dismiss();
        switch (which) {
            case 0:
                // The file name is guessed from the URL alone, and the URL's hash serves as the
                // download id, so the same URL gives the same id.
                new DownloadTask(activity, URLUtil.guessFileName(url, null, null), url, url.hashCode()).run();
                break;
            // This choice needs the activity to be a BrowserActivity.
            case 1:
                ((BrowserActivity) activity).loadUrl(url);
                break;
            case 2:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The URL serves as both the clip's label and its text.
                clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
                break;
            // Every index other than 0, 1 and 2 falls through to sharing.
            default:
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
                activity.startActivity(Intent.createChooser(send, null));
        }
    }
}
