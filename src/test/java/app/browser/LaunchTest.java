/*
 * Smoke test that builds BrowserActivity through its full lifecycle. It checks that the
 * application is LauncherApp, that homeUrl is loaded in the visible x5Web view, and that homeUrl
 * is shown in the URL field. It also prints the visible view tree to standard output for a person
 * to read.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppConfig;

/** Starts the app as Android does (LauncherApp, then the launcher activity) and prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void startsOnTheHomePage() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof LauncherApp);
        String loaded = shadowOf((android.webkit.WebView) activity.x5Web.getView()).getLastLoadedUrl();
        // The printing comes before the assertions, so the output still appears when a check
        // fails.
        System.out.println("URL loaded: " + loaded);
        printViews(activity.getWindow().getDecorView(), "");
        assertEquals(AppConfig.homeUrl, loaded);
        assertEquals(View.VISIBLE, activity.x5Web.getVisibility());
        assertEquals(AppConfig.homeUrl, activity.urlInput.getText().toString());
    }

    private static void printViews(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView and its subclasses add their current text in quotes after the class name.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                printViews(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
