/*
 * Settles a page's pending JavaScript dialog: kinds 1 and 3 confirm the JsResult, every other kind
 * cancels it.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

/** Answers a page's alert (1 OK, 0 cancel) or confirm (3 OK, 2 cancel) from MessageDialog. */
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public JsResultListener(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button id is ignored; only kind decides, so each button needs its own listener.
        if (kind == 1 || kind == 3) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
