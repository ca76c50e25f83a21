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
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.ui.HideOnClickListener;
import app.webview.JsBridge;
import app.webview.WebPageController;
import app.webview3.GestureWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private BrowserActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    @After
    public void restoreSettings() {
        AppConfig.x5Engine = true;
        AppConfig.whitelistKeywords = "";
        AppConfig.injectedScript = "";
        AppConfig.keepErrorView = false;
    }

    static WebView x5View(BrowserActivity activity) {
        return (WebView) activity.x5Web.getView();
    }

    @Test
    public void enterInTheUrlFieldLoadsTheTypedAddressOnKeyDownOnly() {
        activity.urlInput.setText("https://example.org/typed");
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        assertEquals(AppConfig.homeUrl, shadowOf(x5View(activity)).getLastLoadedUrl());

        activity.urlInput.setText("https://example.org/typed");
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://example.org/typed", shadowOf(x5View(activity)).getLastLoadedUrl());
    }

    @Test
    public void linksRouteThroughTheActivitysClientOnTheHomeSiteAndTheControllersAfterTyping() {
        ShadowActivity shadow = shadowOf(activity);
        WebViewClient home = shadowOf(x5View(activity)).getWebViewClient();
        assertFalse(home.shouldOverrideUrlLoading(x5View(activity), "https://example.org/"));
        assertTrue(home.shouldOverrideUrlLoading(x5View(activity), "tel:123"));
        assertEquals(Uri.parse("tel:123"), shadow.getNextStartedActivity().getData());

        AppConfig.whitelistKeywords = "example";
        assertTrue(home.shouldOverrideUrlLoading(x5View(activity), "https://other.org/"));
        Intent external = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://other.org/", external.getDataString());

        activity.loadUrl("https://example.org/typed");
        WebViewClient typed = shadowOf(x5View(activity)).getWebViewClient();
        // The controller's client loads every link in the view, behind the progress bar.
        assertFalse(typed.shouldOverrideUrlLoading(x5View(activity), "tel:123"));
        assertEquals(View.VISIBLE, activity.webViewHolder.progressBar.getVisibility());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void theSystemEngineRunsTheSameJoins() {
        AppConfig.x5Engine = false;
        BrowserActivity sys = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals(View.VISIBLE, sys.sysWeb.getVisibility());
        assertEquals(View.GONE, sys.x5Web.getVisibility());
        assertEquals(AppConfig.homeUrl, shadowOf(sys.sysWeb).getLastLoadedUrl());
        assertTrue(shadowOf(sys.sysWeb).getWebViewClient().shouldOverrideUrlLoading(sys.sysWeb, "tel:123"));
        assertEquals(Uri.parse("tel:123"), shadowOf(sys).getNextStartedActivity().getData());

        sys.loadUrl("https://example.org/typed");
        assertFalse(shadowOf(sys.sysWeb).getWebViewClient().shouldOverrideUrlLoading(sys.sysWeb, "tel:123"));
        assertEquals(View.VISIBLE, sys.pageController.progressBar.getVisibility());
    }

    @Test
    public void aFinishedPageRunsTheScriptsUpdatesTheButtonsAndStartsTheTimer() {
        List<String> scripts = new ArrayList<>();
        WebView view = x5View(activity);
        activity.x5Web = new GestureWebView(activity, null) {
            @Override
            public void evaluateJavascript(String script, com.tencent.smtt.sdk.ValueCallback<String> callback) {
                scripts.add(script);
            }
        };
        AppConfig.injectedScript = "document.title";
        shadowOf(x5View(activity)).setCanGoBack(true);
        shadowOf(view).getWebViewClient().onPageFinished(view, AppConfig.homeUrl);

        assertEquals("document.title", scripts.get(0));
        assertTrue(activity.bottomButton.isEnabled());
        assertFalse(activity.rightButton.isEnabled());
        assertTrue(activity.timerHandler.hasMessages(0));
    }

    @Test
    public void tappingTheErrorViewHidesItAndReloadsHomeUnlessItIsKept() {
        activity.loadUrl("https://example.org/typed");
        activity.errorLayout.setVisibility(View.VISIBLE);
        AppConfig.keepErrorView = true;
        activity.errorLayout.performClick();
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());

        new HideOnClickListener(activity, true, 0).onClick(activity.errorLayout);
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        assertEquals(AppConfig.homeUrl, shadowOf(x5View(activity)).getLastLoadedUrl());

        AppConfig.keepErrorView = false;
        activity.loadUrl("https://example.org/typed");
        activity.errorLayout.setVisibility(View.VISIBLE);
        activity.errorLayout.performClick();
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        assertEquals(AppConfig.homeUrl, shadowOf(x5View(activity)).getLastLoadedUrl());
    }

    @Test
    public void thePanelOpensItsValueAndNavigates() {
        // A page opens the panel through the system view's bridge, named by hidden text.
        String bridge = StringDecoder.decode(WebPageController.decodeText(""));
        ((JsBridge) shadowOf(activity.sysWeb).getJavascriptInterface(bridge)).showPanel("https://example.org/panel");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.contentView.getVisibility());
        assertEquals("https://example.org/panel", shadowOf(x5View(activity)).getLastLoadedUrl());

        shadowOf(x5View(activity)).pushEntryToHistory(AppConfig.homeUrl);
        shadowOf(x5View(activity)).pushEntryToHistory("https://example.org/panel");
        activity.bottomButton.performClick();
        activity.rightButton.performClick();
        assertEquals(1, shadowOf(x5View(activity)).getGoBackInvocations());
        assertEquals(1, shadowOf(x5View(activity)).getGoForwardInvocations());
    }

    @Test
    public void aPagesFileInputGetsThePickedFileOrNullOnCancel() {
        List<Uri[]> received = new ArrayList<>();
        WebView view = x5View(activity);
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, received::add, null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri file = Uri.parse("content://files/1");
        shadowOf(activity).receiveResult(pick, BrowserActivity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, received.get(0));

        shadowOf(view).getWebChromeClient().onShowFileChooser(view, received::add, null);
        ShadowAlertDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertNull(received.get(1));
        assertNull(activity.fileCallback);
    }

    @Test
    public void storagePermissionIsAskedForWhenMissing() {
        assertFalse(activity.checkStoragePermission());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(activity.checkStoragePermission());
    }

    @Test
    public void fullscreenHidesAndRestoresTheSystemBars() {
        activity.setFullscreen(true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        activity.setFullscreen(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
