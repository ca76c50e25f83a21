package app.webview;

import android.content.DialogInterface;

/** A button of BrowserChromeClient2's dialogs; kind 0 declines and only closes the dialog. */
public final class ChromeDialogAction implements DialogInterface.OnClickListener {
    public final int kind;
    public final BrowserChromeClient2 client;

    public ChromeDialogAction(int kind, BrowserChromeClient2 client) {
        this.kind = kind;
        this.client = client;
    }

    /**
     * The page gets no answer here; the button only closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
