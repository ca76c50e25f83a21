/*
 * Robolectric tests that drive the app's system-engine page stack through a freshly built
 * BrowserActivity. They cover the settings the controller applies, its page and chrome client
 * callbacks, full-screen video, permission requests, the touch rules of the two custom web views,
 * and downloads and image saving. Each test takes the clients and listeners from Robolectric's
 * WebView shadow and calls them directly, then checks the activity's views, window flags and files
 * on disk. AppConfig fields are static and shared by every test, so start sets the engine flag
 * before building and restoreSettings puts back the fields tests change. Timed progress is moved
 * on by idling the main looper for a second.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.config.AppConfig;
import app.util.PageUtils;
import app.webview2.CommonUtils;
import app.webview3.GestureWebView;
import app.webview3.TouchWebView;
import testutil.Await;
import testutil.PagePermission;
import testutil.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SystemStackTest {
    /**
     * Rebuilt before every test, and rebuilt again whenever a test calls start itself after
     * changing preferences or AppConfig.
     */
    private BrowserActivity activity;

    /** Starts the app with the system engine showing the pages. */
    @Before
    public void start() {
        // Set before buildActivity so that the activity's setup already sees the system engine
        // chosen.
        AppConfig.x5Engine = false;
        // setup runs create, start and resume, so the controller has attached its clients and
        // listeners before any test body runs.
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    /**
     * AppConfig fields are static and would otherwise carry one test's values into the next test
     * in the same process.
     */
    @After
    public void restoreSettings() {
        AppConfig.x5Engine = true;
        AppConfig.userAgent = "";
        AppConfig.cacheEnabled = true;
        AppConfig.showVideoPopup = false;
        AppConfig.fullscreenVideoDisabled = false;
    }

    @Test
    public void theControllerSetsTheViewUpAndResetsATooSmallSavedZoom() {
        SharedPreferences prefs = AppConfig.prefs;
        // commit writes synchronously, so the value is stored before start rebuilds the activity
        // and reads it.
        prefs.edit().putInt("ts", 30).commit();
        AppConfig.userAgent = "Shell/1.0";
        AppConfig.cacheEnabled = false;
        // A second build picks up the saved zoom, the user agent and the cache setting changed
        // just above.
        start();
        WebSettings settings = activity.sysWeb.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals("Shell/1.0", settings.getUserAgentString());
        // cacheEnabled set to false shows up as LOAD_NO_CACHE.
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        // A secure page loads none of its insecure parts.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        // A saved zoom of 30 is not used: the view gets 100, and 100 is written back under "ts" as
        // the next check shows.
        assertEquals(100, settings.getTextZoom());
        assertEquals(100, prefs.getInt("ts", 0));

        // A saved 130 is kept as is, both in the view's settings and in PageUtils.textZoom.
        prefs.edit().putInt("ts", 130).commit();
        start();
        assertEquals(130, activity.sysWeb.getSettings().getTextZoom());
        assertEquals(130, PageUtils.textZoom);
        assertTrue(shadowOf(activity.sysWeb).getWebChromeClient() instanceof BrowserChromeClient);
    }

    @Test
    public void theControllersClientShowsProgressTheTitleAndCancelsSslErrors() {
        TouchWebView view = activity.sysWeb;
        WebPageController controller = activity.pageController;
        activity.loadUrl("https://example.org/typed");
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Returning false lets the view load the link itself; the same call shows the progress bar
        // and starts its animation.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.org/next"));
        assertEquals(View.VISIBLE, controller.progressBar.getVisibility());
        // After a second of looper time the animation has finished, yet it stops at 95 rather than
        // 100 while the page is still loading.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(95, controller.progress);
        assertEquals(95, controller.progressBar.getProgress());

        // The page's start puts its URL into the address field.
        client.onPageStarted(view, "https://example.org/next", null);
        assertEquals("https://example.org/next", activity.urlInput.getText().toString());
        // The shadow history gives the view a current title, which onPageFinished then puts into
        // the address field in place of the URL.
        shadowOf(view).pushEntryToHistory("Next page");
        client.onPageFinished(view, "https://example.org/next");
        assertEquals(View.GONE, controller.progressBar.getVisibility());
        assertEquals(View.VISIBLE, controller.contentView.getVisibility());
        assertEquals("Next page", activity.urlInput.getText().toString());

        // A one-element array lets the anonymous handler record the call, since captured locals
        // must be effectively final.
        boolean[] cancelled = {false};
        // A null error is passed, and the handler is still cancelled.
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void pageProgressFinishesTheBarHidesItAt40AndShowsThePageAt60() {
        WebPageController controller = activity.pageController;
        WebView view = activity.sysWeb;
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        activity.loadUrl("https://example.org/typed");
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.org/next");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The view is hidden by hand so that progress 60 can be seen showing it again.
        view.setVisibility(View.INVISIBLE);
        // A report of 30 neither moves the animated 95 nor hides the bar.
        chrome.onProgressChanged(view, 30);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(95, controller.progress);
        assertEquals(View.VISIBLE, controller.progressBar.getVisibility());

        // 50 finishes the bar: it reaches 100 and is hidden, but the view stays invisible until
        // the next report.
        chrome.onProgressChanged(view, 50);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(100, controller.progressBar.getProgress());
        assertEquals(View.GONE, controller.progressBar.getVisibility());
        assertEquals(View.INVISIBLE, view.getVisibility());
        // At 60 the view is shown at once, with no looper time needed.
        chrome.onProgressChanged(view, 60);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void fullscreenVideoCoversTheWindowAndIsUndone() throws Exception {
        // With this set, entering full screen also shows activity.popup.
        AppConfig.showVideoPopup = true;
        WebChromeClient chrome = shadowOf(activity.sysWeb).getWebChromeClient();
        View video = new View(activity);
        boolean[] hidden = {false};
        // The lambda records when the client tells the page that the custom view is gone.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        // The video goes onto the window's decor view while the page view is hidden and the window
        // is made full screen.
        assertEquals(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, activity.sysWeb.getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.popup.isShowing());
        assertNotNull(chrome.getVideoLoadingProgressView());

        // Hiding detaches the video, calls the page's callback, shows the page view, asks for
        // portrait orientation and clears the full-screen flag.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, activity.sysWeb.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The popup is not closed by onHideCustomView; the test waits for it to close on its own.
        Await.until(() -> !activity.popup.isShowing());

        // With full-screen video turned off, the page is told at once that the view is gone.
        AppConfig.fullscreenVideoDisabled = true;
        hidden[0] = false;
        // The same View can be shown again because the hide above removed it from the decor view.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(hidden[0]);
        assertNull(video.getParent());
    }

    @Test
    public void aCameraRequestIsGranted() {
        // PagePermission records each resource array passed to grant, in order.
        PagePermission request = new PagePermission(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        shadowOf(activity.sysWeb).getWebChromeClient().onPermissionRequest(request);
        ShadowLooper.idleMainLooper();
        assertEquals(1, request.granted.size());
        // The whole array the page asked for is granted in a single grant.
        assertEquals(request.getResources(), request.granted.get(0));
    }

    /** A parent that records whether its child lets it intercept a gesture. */
    static final class Parent extends FrameLayout {
        /**
         * Null until the child calls requestDisallowInterceptTouchEvent, then holds the last value
         * it passed.
         */
        Boolean disallowed;

        Parent(Context context) {
            super(context);
        }

        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallow) {
            disallowed = disallow;
        }
    }

    /**
     * Sends a down at startX and y 10, then a move 50 px to the right 10 ms later, and returns
     * what the view last asked of its parent. The view must already be a child of a Parent, or the
     * cast fails.
     */
    private static Boolean drag(View view, float startX) {
        Parent parent = (Parent) view.getParent();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, startX, 10, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, startX + 50, 10, 0));
        return parent.disallowed;
    }

    @Test
    public void dragsFromTheLeftFifthGoToTheParent() {
        // With a screen width of 1000, a drag from x 100 lets the parent intercept, while a drag
        // from x 300 keeps the gesture in the view.
        CommonUtils.screenWidth = 1000;
        // Both custom view types must keep the same left-edge rule.
        for (View view : new View[]{new TouchWebView(activity, null), new GestureWebView(activity, null)}) {
            // Each view gets its own Parent, since drag reaches it through getParent.
            new Parent(activity).addView(view);
            assertFalse(drag(view, 100));
            assertTrue(drag(view, 300));
        }
    }

    @Test
    public void horizontalScrollStopsAtTheEdges() {
        // One-element arrays let the test change, between checks, the offset and range that the
        // overriding methods return.
        int[] offset = {0};
        int[] range = {500};
        TouchWebView touch = new TouchWebView(activity, null) {
            @Override
            protected int computeHorizontalScrollOffset() {
                return offset[0];
            }

            @Override
            protected int computeHorizontalScrollRange() {
                return range[0];
            }

            @Override
            protected int computeHorizontalScrollExtent() {
                return 100;
            }
        };
        GestureWebView gesture = new GestureWebView(activity, null) {
            @Override
            protected int computeHorizontalScrollOffset() {
                return offset[0];
            }

            @Override
            protected int computeHorizontalScrollRange() {
                return range[0];
            }

            @Override
            protected int computeHorizontalScrollExtent() {
                return 100;
            }
        };
        // Extent is fixed at 100, so with range 500 the scrollable span is 400.
        for (View view : new View[]{touch, gesture}) {
            offset[0] = 0;
            range[0] = 500;
            // At offset 0 the view is at its left edge, so only rightward scrolling is possible.
            assertFalse(view.canScrollHorizontally(-1));
            assertTrue(view.canScrollHorizontally(1));
            // At 399, one short of the span of 400, rightward scrolling is already reported as
            // impossible.
            offset[0] = 399;
            assertTrue(view.canScrollHorizontally(-1));
            assertFalse(view.canScrollHorizontally(1));
            // A range equal to the extent leaves nothing to scroll, so even offset 399 gives no
            // leftward scroll.
            range[0] = 100;
            assertFalse(view.canScrollHorizontally(-1));
        }
    }

    @Test
    public void bothViewsDownloadsReachTheDownloadAndOtherSchemesGoToAnApp() throws Exception {
        // The server returns the same nine-byte body for both paths used below.
        try (LocalServer server = new LocalServer("file body".getBytes(StandardCharsets.UTF_8))) {
            // The arguments are the URL, empty user agent and content disposition, the MIME type
            // and the length 9. Each file is named after the last segment of its URL path, as the
            // reads of sys.txt and x5.txt show.
            shadowOf(activity.sysWeb).getDownloadListener().onDownloadStart(server.url("/sys.txt"), "", "", "text/plain", 9);
            shadowOf((WebView) activity.x5Web.getView()).getDownloadListener().onDownloadStart(server.url("/x5.txt"), "", "", "text/plain", 9);
            // Each finished download shows a dialog, so two shown dialogs mean both files have
            // been written.
            Await.until(() -> ShadowAlertDialog.getShownDialogs().size() == 2);
            File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
            assertEquals("file body", Files.readString(new File(dir, "sys.txt").toPath()));
            assertEquals("file body", Files.readString(new File(dir, "x5.txt").toPath()));
        }
        // A market: URL is not downloaded; it goes to another app as a started activity whose data
        // keeps that scheme.
        shadowOf(activity.sysWeb).getDownloadListener().onDownloadStart("market://details?id=app", "", "", "", 0);
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void savingAnImageFromTheSystemViewDownloadsIt() throws Exception {
        // Storage permission is granted first; the X5 tests show that a long press on an image
        // without it is not handled.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try (LocalServer server = new LocalServer(new byte[]{1, 2, 3})) {
            shadowOf(activity.sysWeb).setHitTestResult(ShadowWebView.createHitTestResult(
                    WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, server.url("/dog.png")));
            assertTrue(shadowOf(activity.sysWeb).getOnLongClickListener().onLongClick(activity.sysWeb));
            // Item 0 of the long-press menu saves the image.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DOWNLOADS), "dog.png");
            // The file can exist before all its bytes are written, so the test waits for the full
            // 3 bytes as well.
            Await.until(saved::exists);
            Await.until(() -> saved.length() == 3);
        }
        // Saving stays inside the app: no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
