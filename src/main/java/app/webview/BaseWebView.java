package app.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/** The app's X5 web view, inflated from layouts. */
public class BaseWebView extends WebView {
    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
