package app.browser;

import android.app.Application;
import android.content.Context;

public class LauncherApp extends Application {
    /**
     * Null until the application's onCreate has run.
     */
    public static Context instance;
    /** Set from the page's answer to the source check (JsBridge2.getSource) and by full-screen video. */
    public static boolean enabled;
    public static boolean debugMode;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
