package ui;

import app.browser.WebViewActivity;

/** The interface that WebViewActivity's page is given. */
public final class JsInterface {
    /**
     * Fixed at construction, so each interface serves exactly one activity.
     */
    public final WebViewActivity activity;

    public JsInterface(WebViewActivity activity) {
        this.activity = activity;
    }
}
