/*
 * Robolectric tests of BrowserActivity under both web engines chosen by AppConfig.x5Engine. They
 * cover URL entry, which WebViewClient routes links before and after a typed address, the work
 * done when a page finishes, and the error view. They also cover the status bar colour, the
 * bridge-opened panel, file inputs, the storage permission and fullscreen. AppConfig fields are
 * static and shared by every test, so restoreSettings puts back each value that the tests change.
 * Tests that need the other engine or a start-up setting change the flag first and then build a
 * new activity.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.webview.JsBridge;
import app.webview.WebPageController;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private BrowserActivity activity;

    @Before
    public void start() {
        // Built with AppConfig as restoreSettings leaves it, so the x5Web view is the one in use.
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    @After
    public void restoreSettings() {
        // These are the values the other tests take as defaults; a test that changes any further
        // AppConfig field needs its reset added here.
        AppConfig.x5Engine = true;
        AppConfig.whitelistKeywords = "";
        AppConfig.injectedScript = "";
        AppConfig.keepErrorView = false;
        AppConfig.statusBarColor = "";
    }

    static WebView x5View(BrowserActivity activity) {
        // x5Web wraps a view; getView gives the WebView whose shadow records loads and clients.
        return (WebView) activity.x5Web.getView();
    }

    @Test
    public void enterInTheUrlFieldLoadsTheTypedAddressOnKeyDownOnly() {
        activity.urlInput.setText("https://example.org/typed");
        // Neither an Enter key-up nor a key-down of another key loads anything, so homeUrl is
        // still the last load.
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        assertEquals(AppConfig.homeUrl, shadowOf(x5View(activity)).getLastLoadedUrl());

        activity.urlInput.setText("https://example.org/typed");
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Only a key-down of Enter loads the field's text.
        assertEquals("https://example.org/typed", shadowOf(x5View(activity)).getLastLoadedUrl());
    }

    @Test
    public void linksRouteThroughTheActivitysClientOnTheHomeSiteAndTheControllersAfterTyping() {
        ShadowActivity shadow = shadowOf(activity);
        // The client installed at start is the one used on the home site.
        WebViewClient home = shadowOf(x5View(activity)).getWebViewClient();
        // An ordinary web link returns false so the view loads it itself, while tel: returns true
        // and starts an activity with that URI.
        assertFalse(home.shouldOverrideUrlLoading(x5View(activity), "https://example.org/"));
        assertTrue(home.shouldOverrideUrlLoading(x5View(activity), "tel:123"));
        assertEquals(Uri.parse("tel:123"), shadow.getNextStartedActivity().getData());

        // With a whitelist keyword set, a link to a host that does not match it is opened outside
        // with ACTION_VIEW.
        AppConfig.whitelistKeywords = "example";
        assertTrue(home.shouldOverrideUrlLoading(x5View(activity), "https://other.org/"));
        Intent external = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://other.org/", external.getDataString());

        // loadUrl installs the page controller's client, so the client is read again below instead
        // of reusing home.
        activity.loadUrl("https://example.org/typed");
        WebViewClient typed = shadowOf(x5View(activity)).getWebViewClient();
        // The controller's client loads every link in the view, behind the progress bar.
        assertFalse(typed.shouldOverrideUrlLoading(x5View(activity), "tel:123"));
        assertEquals(View.VISIBLE, activity.webViewHolder.progressBar.getVisibility());
        // Under the controller's client, no activity is started for tel:.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void theSystemEngineRunsTheSameJoins() {
        AppConfig.x5Engine = false;
        // The engine flag is read when the activity is built, so a new one is made; it shows
        // sysWeb and hides x5Web.
        BrowserActivity sys = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals(View.VISIBLE, sys.sysWeb.getVisibility());
        assertEquals(View.GONE, sys.x5Web.getVisibility());
        assertEquals(AppConfig.homeUrl, shadowOf(sys.sysWeb).getLastLoadedUrl());
        assertTrue(shadowOf(sys.sysWeb).getWebViewClient().shouldOverrideUrlLoading(sys.sysWeb, "tel:123"));
        assertEquals(Uri.parse("tel:123"), shadowOf(sys).getNextStartedActivity().getData());

        sys.loadUrl("https://example.org/typed");
        assertFalse(shadowOf(sys.sysWeb).getWebViewClient().shouldOverrideUrlLoading(sys.sysWeb, "tel:123"));
        // On this engine, pageController holds the progress bar that webViewHolder holds for
        // x5Web.
        assertEquals(View.VISIBLE, sys.pageController.progressBar.getVisibility());
    }

    /** Keeps every script a view runs, not only the last. */
    @Implements(WebView.class)
    public static class ScriptShadow extends ShadowWebView {
        /**
         * Static, so it lives for the whole run; index 0 is the first script evaluated after the
         * page in this test finishes.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }
    }

    @Test
    @Config(shadows = ScriptShadow.class)
    public void aFinishedPageRunsTheScriptsUpdatesTheButtonsAndStartsTheTimer() {
        WebView view = x5View(activity);
        AppConfig.injectedScript = "document.title";
        shadowOf(view).setCanGoBack(true);
        // canGoBack is true and canGoForward is left false, so after finishing, the back button
        // (bottom) is enabled and the forward button (right) is not.
        shadowOf(view).getWebViewClient().onPageFinished(view, AppConfig.homeUrl);

        assertEquals("document.title", ScriptShadow.scripts.get(0));
        assertTrue(activity.bottomButton.isEnabled());
        assertFalse(activity.rightButton.isEnabled());
        // A message of what 0 waiting on timerHandler is the timer that onPageFinished starts.
        assertTrue(activity.timerHandler.hasMessages(0));
    }

    @Test
    public void aHomePageThatFailsShowsTheErrorViewWhoseTapReloadsHomeUnlessItIsKept() {
        // The same sequence runs once per engine; each pass sets the flag and builds a fresh
        // activity.
        for (boolean x5 : new boolean[]{true, false}) {
            AppConfig.x5Engine = x5;
            BrowserActivity started = Robolectric.buildActivity(BrowserActivity.class).setup().get();
            WebView view = x5 ? x5View(started) : started.sysWeb;
            started.loadUrl("https://example.org/typed");
            // A failure on a non-home URL leaves the error view hidden; only a failure on homeUrl
            // shows it.
            shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", "https://example.org/typed");
            assertEquals(View.GONE, started.errorLayout.getVisibility());
            started.loadHomePage();
            shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", AppConfig.homeUrl);
            assertEquals(View.VISIBLE, started.errorLayout.getVisibility());

            // With keepErrorView true a tap leaves the view shown. With it false, a tap hides the
            // view and reloads homeUrl, even after another address was loaded.
            AppConfig.keepErrorView = true;
            started.errorLayout.performClick();
            assertEquals(View.VISIBLE, started.errorLayout.getVisibility());
            AppConfig.keepErrorView = false;
            started.loadUrl("https://example.org/typed");
            started.errorLayout.performClick();
            assertEquals(View.GONE, started.errorLayout.getVisibility());
            assertEquals(AppConfig.homeUrl, shadowOf(view).getLastLoadedUrl());
        }
    }

    @Test
    public void aSetStatusBarColourIsAppliedAtStart() {
        AppConfig.statusBarColor = "#00AA00";
        BrowserActivity started = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals(Color.parseColor("#00AA00"), started.getWindow().getStatusBarColor());
    }

    @Test
    public void thePanelOpensItsValueAndNavigates() {
        // A page of the system engine opens the panel through its bridge, named by hidden text.
        AppConfig.x5Engine = false;
        BrowserActivity sys = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        String bridge = StringDecoder.decode(WebPageController.decodeText(""));
        ((JsBridge) shadowOf(sys.sysWeb).getJavascriptInterface(bridge)).showPanel("https://example.org/panel");
        // showPanel is handled through the main looper, so the looper is drained before checking.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, sys.contentView.getVisibility());
        assertEquals("https://example.org/panel", shadowOf(sys.sysWeb).getLastLoadedUrl());

        // Two history entries give the view something to go back to; the counts show each button
        // makes exactly one call.
        shadowOf(sys.sysWeb).pushEntryToHistory(AppConfig.homeUrl);
        shadowOf(sys.sysWeb).pushEntryToHistory("https://example.org/panel");
        sys.bottomButton.performClick();
        sys.rightButton.performClick();
        assertEquals(1, shadowOf(sys.sysWeb).getGoBackInvocations());
        assertEquals(1, shadowOf(sys.sysWeb).getGoForwardInvocations());
    }

    @Test
    public void aPagesFileInputGetsThePickedFileOrNullOnCancel() {
        List<Uri[]> received = new ArrayList<>();
        WebView view = x5View(activity);
        // The chooser first shows a dialog; item 1 starts an ACTION_GET_CONTENT pick for result.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, received::add, null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri file = Uri.parse("content://files/1");
        // A RESULT_OK with data reaches the page as a one-element array.
        shadowOf(activity).receiveResult(pick, BrowserActivity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, received.get(0));

        shadowOf(view).getWebChromeClient().onShowFileChooser(view, received::add, null);
        // Cancelling the dialog hands the page null and clears fileCallback, so a later chooser
        // does not answer a stale callback.
        ShadowAlertDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertNull(received.get(1));
        assertNull(activity.fileCallback);
    }

    @Test
    public void storagePermissionIsAskedForWhenMissing() {
        // Without the grant, the check returns false and requests WRITE_EXTERNAL_STORAGE; once
        // granted, it returns true.
        assertFalse(activity.checkStoragePermission());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(activity.checkStoragePermission());
    }

    @Test
    public void fullscreenHidesAndRestoresTheSystemBars() {
        activity.setFullscreen(true);
        // Fullscreen is read from the FLAG_FULLSCREEN bit of the window's layout flags, which
        // setFullscreen(false) clears again.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        activity.setFullscreen(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
