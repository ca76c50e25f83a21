package com;

import android.webkit.WebSettings;

import app.webview.BaseWebView;

/** Opens the app's own pages, shipped as assets, in a web view. */
public final class CustomAssetManager {
    private static final String ASSET_ROOT = "file:///android_asset/";

    private CustomAssetManager() {
    }

    /** Lets the view run the asset page and returns the URL it loads for path (an address is kept). */
    public static String open(BaseWebView view, String path) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // Anything with a scheme is returned as it is, though the settings above still apply to
        // the view.
        if (path.contains("://")) {
            return path;
        }
        return ASSET_ROOT + (path.startsWith("/") ? path.substring(1) : path);
    }
}
