package app.task;

import android.view.MotionEvent;
import android.view.View;

import app.webview3.TouchWebView;

/** TouchWebView's own touch listener: a touch gives the view focus, so the page's fields take keys. */
public final class ScrollTouchListener implements View.OnTouchListener {
    public final int kind;
    public final TouchWebView view;

    public ScrollTouchListener(int kind, TouchWebView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Only down and up ask for focus, so moves don't call requestFocus on every event.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !v.hasFocus()) {
            v.requestFocus();
        }
        // Returning false leaves the event to the view, so scrolling and taps still work.
        return false;
    }
}
