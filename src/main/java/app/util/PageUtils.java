package app.util;

import app.browser.BrowserActivity;

public final class PageUtils {
    /** The pages' text zoom in percent; WebPageController keeps it in the preferences. */
    public static int textZoom = 100;

    private PageUtils() {
    }

    /** Gives the status bar the colour of a pixel at the top of the page. */
    public static void applyPixelColor(BrowserActivity activity, int color) {
        // The colour is used as given, with no check or change.
        activity.getWindow().setStatusBarColor(color);
    }
}
