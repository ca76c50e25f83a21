package app.config;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.HapticFeedbackConstants;

/**
 * The shell's settings, read by both engines' clients, the page controllers and the start screen.
 * Plain defaults; a build of the shell sets them for its site.
 */
public final class AppConfig {
    /** The page the start screen opens, and reopens from the error view. */
    public static String homeUrl = "file:///android_asset/index.html";
    /** Which engine shows pages: the X5 view (true) or the system WebView (false). */
    public static boolean x5Engine = true;

    /** Comma-separated keywords; a whitelisted link containing none of them opens in another app. */
    public static String whitelistKeywords = "";
    /** A script run in each page of the home site when it has finished loading. */
    public static String injectedScript = "";
    public static boolean useDefaultScript = false;
    public static boolean appendExtraScript = false;
    /** Empty: the status bar takes its colour from the top of the page. */
    public static String statusBarColor = "";
    public static String userAgent = "";
    public static boolean cacheEnabled = true;

    public static boolean keepErrorView = false;
    public static boolean menuEnabled = true;

    /**
     * Applied by the start screen's onCreate. A later change takes effect only through
     * setFullscreen.
     */
    public static boolean fullscreen = false;
    public static boolean fullscreenVideoDisabled = false;
    public static boolean showVideoPopup = false;
    /** The orientation the screen returns to after a full-screen video. */
    public static String orientation = "portrait";

    /**
     * Null until set; nothing in this class sets it.
     */
    public static SharedPreferences prefs;

    private AppConfig() {
    }

    /** A long press that opens the image menu is felt. */
    public static void onMenuOpen(Activity activity) {
        // Uses the decor view, so the feedback needs no particular view and follows the system's
        // haptic setting.
        activity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }
}
