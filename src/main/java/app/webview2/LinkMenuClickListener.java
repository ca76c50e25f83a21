package app.webview2;

import android.content.DialogInterface;
import android.webkit.WebView;

/** The long-press menu of an image in the system view: the same options as ImageMenuClickListener. */
public final class LinkMenuClickListener implements DialogInterface.OnClickListener {
    public final LinkLongClickListener owner;
    public final WebView.HitTestResult result;

    public LinkMenuClickListener(LinkLongClickListener owner, WebView.HitTestResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The system view's hit result carries the address in its extra as well, so the same four
        // options apply.
        ImageMenuClickListener.act(owner.activity, dialog, which, result.getExtra());
    }
}
