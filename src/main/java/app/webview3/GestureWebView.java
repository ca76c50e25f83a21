/*
 * A web view that passes every touch to an optional external listener and controls whether
 * ancestor views may intercept. Swipes that begin in the left fifth of the screen can be taken by
 * the parent, while all others stay with the page. Horizontal scrollability is worked out from the
 * scroll offset and range instead of the inherited check. A static helper unwraps encoded text in
 * the same way as the camera screen's copy, with a different separator.
 */
package app.webview3;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import app.webview.BaseWebView;
import app.webview2.CommonUtils;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;

public class GestureWebView extends BaseWebView {

    static void noop(String str, String str2) {
    }

    public static String noise() { return "ix6z16dnz3gyhxt1i5a8euxdety1pnk7u8dw"; }

    // Decodes Base64, keeps the part after the separator and unescapes it; returns the input on failure.
    public static String decodeBase64Text(String text) {
        String payload;
        try {
            System.currentTimeMillis();
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            SystemClock.uptimeMillis();
            String decoded = new String(bytes);
            noise();
            Collections.emptyList();
            // Index 1 is the text after the first separator; a missing separator throws, and the
            // catch returns the input unchanged.
            String[] parts = decoded.split("ac\u0115");
            VelocityTracker.obtain();
            payload = parts[1];
        } catch (Exception e) {
            noise();
            return text;
        }
        TimeUnit.values();
        noise();
        Thread.yield();
        noise();
        Runtime.getRuntime();
        // Unescapes \' first, then \n, and removes \r last.
        String unquoted = payload.replace("\\'", "'");
        Thread.currentThread();
        noise();
        System.nanoTime();
        noise();
        noop("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        noise();
        Looper.getMainLooper();
        noise();
        noop("", "");
        String result = withNewlines.replace("\\r", "");
        noise();
        return result;
    }

    public View.OnTouchListener touchListener;
    /**
     * Raw screen X of the latest ACTION_DOWN, which ACTION_MOVE compares against the edge
     * threshold.
     */
    public float downX;

    public GestureWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        noise();
    }

    public void setParent(int p) {
        noise();
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        noise();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean canScrollHorizontally(int dir) {
        int offset = computeHorizontalScrollOffset();
        // range is the content width minus the visible width; zero means nothing to scroll either
        // way. With a range of 500 and an offset of 499, a rightward check fails (499 < 499 is
        // false) and a leftward one passes.
        int range = computeHorizontalScrollRange()-computeHorizontalScrollExtent();
        if (range == 0){
            return false;
        }else{
            return dir>=0? offset<range-1 : offset>0;
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        noise();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Interception is blocked for every event first; only ACTION_MOVE can lift the block.
        requestDisallowInterceptTouchEvent(true);
        if (touchListener != null) {
            // The external listener sees the event before the WebView does, and its return value
            // is ignored.
            touchListener.onTouch(this, event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getRawY();
                downX = event.getRawX();
                break;
            // With a screenWidth of 1080 the threshold is 216, so a gesture that went down at X
            // 100 lets the parent intercept while one at 300 does not.
            case MotionEvent.ACTION_MOVE:
                // Only keep the parent from intercepting when the gesture started past the left fifth of the screen
                requestDisallowInterceptTouchEvent(downX >= CommonUtils.screenWidth * 1.0f / 5.0f);
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setWebViewPage(BrowserActivity browserActivity) {
        noise();
    }

    public void setOnTouchListenerWebview(View.OnTouchListener listener) {
        // Stored apart from the standard View listener and called from dispatchTouchEvent; passing
        // null turns it off.
        touchListener = listener;
        noise();
    }
}
