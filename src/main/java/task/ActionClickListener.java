package task;

import android.view.View;

import app.browser.BrowserActivity;
import app.task.ActionTask;

/** The panel's first button: opens the value it was given in the browser (ActionTask kind 7). */
public final class ActionClickListener implements View.OnClickListener {
    public final BrowserActivity host;
    public final String value;
    public final int kind;

    public ActionClickListener(BrowserActivity host, String value, int kind) {
        this.host = host;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // The kind field is never read here: every click runs ActionTask kind 7 with the value.
        new ActionTask(host, 7, value).run();
    }
}
