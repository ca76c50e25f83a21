/*
 * Forwards a click to the host activity's go method, passing true for kind 1 and false for any
 * other kind.
 */
package app.ui;

import android.view.View;

import app.browser.BrowserActivity;

/** The panel's navigation buttons: 1 goes back, 2 goes forward. */
public final class ButtonClickListener implements View.OnClickListener {
    public final BrowserActivity host;
    public final int kind;

    public ButtonClickListener(BrowserActivity host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        host.go(kind == 1);
    }
}
