/* Stand-in for the X5 engine (not served by any registry): only what the app calls, run on the platform WebView. */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
