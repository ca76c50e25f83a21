/*
 * A WebView subclass with the same touch routing as GestureWebView: every event goes to an
 * optional external listener, interception is blocked, and during a move the parent may take over
 * only for gestures that began in the left fifth of the screen. Unlike that class, it extends
 * WebView directly and installs a ScrollTouchListener through the standard setOnTouchListener. The
 * normal View dispatch runs that listener as well as the one called from dispatchTouchEvent. The
 * static decoder differs only in its separator.
 */
package app.webview3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import app.webview2.CommonUtils;

import app.task.ScrollTouchListener;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;

public class TouchWebView extends WebView{

    public static void noop(String str, String str2) {
    }
    public static String noise() { return "h6hlkub9tlp4q1powzzwpzuodhoqq78b"; }

    // Decodes Base64, keeps the part after the separator and unescapes it; returns the input on failure.
    public static String decodeBase64Text(String text) {
        String payload;
        try {
            TimeUnit.values();
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            System.nanoTime();
            String decoded = new String(bytes);
            noise();
            noop("c\u01d4\u0101", "c\u01d4\u0101");
            // A missing separator makes parts[1] throw, and the catch returns the input text as
            // given.
            String[] parts = decoded.split("c\u01d4\u0101");
            Resources.getSystem();
            payload = parts[1];
        } catch (Exception e) {
            noise();
            return text;
        }
        Executors.defaultThreadFactory();
        noise();
        noise();
        Collections.emptyList();
        String unquoted = payload.replace("\\'", "'");
        Resources.getSystem();
        noise();
        noop("\\n", "\\n");
        noise();
        Parcel.obtain();
        String withNewlines = unquoted.replace("\\n", "\n");
        TimeUnit.values();
        noise();
        noop("\\r", "\\r");
        noise();
        noop("", "");
        String result = withNewlines.replace("\\r", "");
        Parcel.obtain();
        noise();
        return result;
    }

    public float downX;
    public View.OnTouchListener touchListener;

    public TouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // The standard listener is fixed at construction; setOnTouchListenerWebview sets a
        // separate one.
        setOnTouchListener(new ScrollTouchListener(2, this));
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
    public final boolean canScrollHorizontally(int direction) {
	    int offset = this.computeHorizontalScrollOffset();
	    // When range is positive, a leftward check (direction < 0) needs an offset above 0 and any
	    // other direction needs an offset below range - 1. For example, with a range of 300 an
	    // offset of 0 allows only rightward scrolling.
	    int range = this.computeHorizontalScrollRange() - this.computeHorizontalScrollExtent();
	    boolean canScroll = false;
	    if(range == 0) {
	        return false;
	    } else {
            if(direction < 0) {
                if(offset > 0) {
                    canScroll = true;
                }

                return canScroll;
            } else {
                if(offset < range - 1) {
                    return true;
                }

                return false;
            }
	    }
	}

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        noise();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Blocks parent interception before any listener runs; only ACTION_MOVE below can lift it.
        this.requestDisallowInterceptTouchEvent(true);
        if(this.touchListener != null) {
            this.touchListener.onTouch(this, event);
        }

        switch(event.getAction()) {
            // Other actions keep the blocking set above.
            case MotionEvent.ACTION_DOWN:
                event.getRawY();
                // Keeps only the raw X of the touch-down for the edge test on later moves.
                this.downX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only keep the parent from intercepting when the gesture started past the left fifth of the screen
                this.requestDisallowInterceptTouchEvent(this.downX >= CommonUtils.screenWidth
                        * 1.0F / 5.0F);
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
        // Called on every event from dispatchTouchEvent alongside the ScrollTouchListener; null
        // turns it off.
        this.touchListener = listener;
        noise();
    }
}
