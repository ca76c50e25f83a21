/*
 * Robolectric tests for the X5-engine page stack, reached through the platform WebView that
 * activity.x5Web wraps and through WebViewHolder, which holds the progress bar, its animator, the
 * page container and the current custom view. They cover the page client's loading, SSL and finish
 * handling, status-bar colouring from the home page, script alerts, confirms and location prompts
 * shown with MessageDialog, permission grants, full-screen video, the image long-press menu, the
 * script bridge's flag, and MessageDialog itself. start builds a fresh activity before each test,
 * and restoreSettings resets the static AppConfig flags the tests change.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.browser.BrowserActivity;
import app.browser.LauncherApp;
import app.browser.StringDecoder;
import app.config.AppConfig;
import app.ui.MessageDialog;
import shell.core.R;
import testutil.Await;
import testutil.PagePermission;

@RunWith(RobolectricTestRunner.class)
public class X5StackTest {
    private BrowserActivity activity;
    private WebViewHolder holder;
    private WebView view;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        holder = activity.webViewHolder;
        // The shadow of this platform view holds the clients, listeners and script interfaces that
        // the tests call.
        view = (WebView) activity.x5Web.getView();
    }

    /**
     * AppConfig fields are static, so these are reset to keep one test's values out of the next.
     */
    @After
    public void restoreSettings() {
        AppConfig.showVideoPopup = false;
        AppConfig.menuEnabled = true;
    }

    /**
     * Presses a button of a shown MessageDialog, found by its view id.
     */
    private static void click(MessageDialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void theControllersClientLoadsLinksInTheViewAndCancelsSslErrors() {
        activity.loadUrl("https://example.org/typed");
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The bar is hidden and progress set to 70 first, so the next call can be seen showing the
        // bar again and restarting the animator.
        holder.progressBar.setVisibility(View.GONE);
        holder.progress = 70;
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.org/"));
        assertEquals(View.VISIBLE, holder.progressBar.getVisibility());
        assertTrue(holder.progressAnimator.isRunning());

        // A one-element array lets the anonymous handler record which method was called.
        String[] handled = {null};
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                handled[0] = "cancel";
            }
        }, null);
        assertEquals("cancel", handled[0]);

        // The container is hidden first so that onPageFinished can be seen showing it again.
        holder.webContainer.setVisibility(View.INVISIBLE);
        client.onPageFinished(view, "https://example.org/");
        assertEquals(View.GONE, holder.progressBar.getVisibility());
        assertEquals(View.VISIBLE, holder.webContainer.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFinishedHomePageColoursTheStatusBarFromItsTopPixel() {
        activity.x5Web.setBackgroundColor(Color.RED);
        // When the home URL finishes, the status bar takes the colour of the view's top pixel.
        shadowOf(view).getWebViewClient().onPageFinished(view, AppConfig.homeUrl);
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void progressAnimatesHidesTheBarAndShowsTheViewAt60() {
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        holder.progressBar.setVisibility(View.VISIBLE);
        activity.x5Web.setVisibility(View.INVISIBLE);
        // Progress 50 hides the bar, yet the view stays invisible until the next report.
        chrome.onProgressChanged(view, 50);
        assertEquals(View.GONE, holder.progressBar.getVisibility());
        assertEquals(View.INVISIBLE, activity.x5Web.getVisibility());
        chrome.onProgressChanged(view, 60);
        assertEquals(View.VISIBLE, activity.x5Web.getVisibility());

        holder.progressBar.setVisibility(View.VISIBLE);
        // Animates from 0 to 95 over 400 ms; one second of looper time lets it finish at 95 with
        // the bar still shown.
        holder.animateProgress(0, 95, 400);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(95, holder.progress);
        assertEquals(95, holder.progressBar.getProgress());
        assertEquals(View.VISIBLE, holder.progressBar.getVisibility());
        // Progress 100 runs the bar to 100 and then hides it.
        chrome.onProgressChanged(view, 100);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(100, holder.progress);
        assertEquals(View.GONE, holder.progressBar.getVisibility());
    }

    @Test
    public void alertAndConfirmAskWithMessageDialog() {
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        JsResult alert = new JsResult(result -> { });
        // Returning true means the client shows its own dialog; the message is rendered as HTML,
        // so the bold tags do not appear in the text, and the title line shows prompt_title.
        assertTrue(chrome.onJsAlert(view, "https://example.org/", "<b>Hello</b>", alert));
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hello", ((TextView) dialog.findViewById(R.id.html_text)).getText().toString());
        assertEquals(activity.getString(R.string.prompt_title), ((TextView) dialog.findViewById(R.id.message_text)).getText());
        // The confirm button confirms the script's result and closes the dialog.
        click(dialog, R.id.confirm_button);
        assertTrue(alert.getResult());
        assertFalse(dialog.isShowing());

        JsResult confirm = new JsResult(result -> { });
        // The confirm dialog's cancel button carries dialog_negative and cancels the script's
        // result.
        chrome.onJsConfirm(view, "https://example.org/", "Sure?", confirm);
        dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_negative), ((TextView) dialog.findViewById(R.id.cancel_button)).getText());
        click(dialog, R.id.cancel_button);
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    public void locationIsGrantedOnlyOnAllow() {
        // The history entry gives the view a current URL, and the prompt's text names the asking
        // host.
        shadowOf(view).pushEntryToHistory("https://maps.example.org/here");
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        List<Boolean> grants = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> grants.add(allow);
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example.org", callback);
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.html_text)).getText().toString().contains("maps.example.org"));
        // Cancelling does not call the callback at all, so no denial is recorded either.
        click(dialog, R.id.cancel_button);
        assertTrue(grants.isEmpty());

        chrome.onGeolocationPermissionsShowPrompt("https://maps.example.org", callback);
        // Confirming passes allow as true exactly once.
        click((MessageDialog) ShadowDialog.getLatestDialog(), R.id.confirm_button);
        assertEquals(List.of(true), grants);
    }

    @Test
    public void aCameraRequestIsGranted() {
        PagePermission request = new PagePermission(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        shadowOf(view).getWebChromeClient().onPermissionRequest(request);
        ShadowLooper.idleMainLooper();
        assertEquals(1, request.granted.size());
        assertEquals(request.getResources(), request.granted.get(0));
    }

    @Test
    public void fullscreenVideoCoversTheWindowAndIsUndone() throws Exception {
        AppConfig.showVideoPopup = true;
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        View video = new View(activity);
        boolean[] hidden = {false};
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        assertEquals(decor, video.getParent());
        assertEquals(View.GONE, activity.x5Web.getVisibility());
        assertTrue(LauncherApp.enabled);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.popup.isShowing());

        // Hiding detaches the video, calls the page's callback, clears the holder's customView,
        // shows the page view, asks for portrait orientation and clears the full-screen flag.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertNull(holder.customView);
        assertEquals(View.VISIBLE, activity.x5Web.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The hint goes by itself after a while.
        Await.until(() -> !activity.popup.isShowing());
    }

    @Test
    public void longPressOnAnImageOpensTheMenuWhenStorageIsAllowed() {
        // The platform view hands a long press to its engine; here the view's listener is pressed directly.
        View.OnLongClickListener press = shadowOf(view).getOnLongClickListener();
        shadowOf(view).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(
                WebView.HitTestResult.IMAGE_TYPE, "https://example.org/cat.png"));
        // Without storage permission the long press is not handled.
        assertFalse(press.onLongClick(view));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the menu turned off the press is handled, but no menu is shown.
        AppConfig.menuEnabled = false;
        assertTrue(press.onLongClick(view));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AppConfig.menuEnabled = true;
        assertTrue(press.onLongClick(view));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The menu has four items; item 2 copies the image URL to the clipboard and closes the
        // menu.
        assertEquals(4, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(2);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/cat.png", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertFalse(menu.isShowing());

        // Each pick needs a fresh long press; item 1 loads the image URL in the view, and item 3
        // starts an activity whose EXTRA_INTENT carries the URL as EXTRA_TEXT.
        press.onLongClick(view);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("https://example.org/cat.png", shadowOf(view).getLastLoadedUrl());
        press.onLongClick(view);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("https://example.org/cat.png",
                shadowOf(activity).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT, android.content.Intent.class)
                        .getStringExtra(android.content.Intent.EXTRA_TEXT));
    }

    @Test
    public void theBridgeSetsTheSourceFlagFromThePagesAnswer() {
        // The bridge is fetched from the view under the name the controller registered it with,
        // produced by the same two decoders.
        JsBridge2 bridge = (JsBridge2) shadowOf(view).getJavascriptInterface(
                StringDecoder.decode(WebPageController.decodeText("")));
        // The first encoded answer leaves LauncherApp.enabled set, an unrelated string leaves it
        // unchanged, and the second encoded answer clears it.
        bridge.getSource(JsBridge2.decodeText("YseYxI9kZMSPdHJ1ZWRkxI/DusO8xJE="));
        assertTrue(LauncherApp.enabled);
        bridge.getSource("something else");
        assertTrue(LauncherApp.enabled);
        bridge.getSource(JsBridge2.decodeText("Y8O8xJFkZMSPZmFsc2VkZMSPw7xhxJM="));
        assertFalse(LauncherApp.enabled);
    }

    @Test
    public void messageDialogShowsWhatWasSetAndShowMessageNeedsAContext() {
        // The public fields are set before show and read back from the dialog's views after it.
        MessageDialog dialog = new MessageDialog(activity, 0);
        dialog.message = "Title";
        dialog.htmlText = "<i>text</i>";
        dialog.okLabel = "Yes";
        dialog.cancelLabel = "No";
        List<Integer> clicks = new ArrayList<>();
        dialog.confirmListener = (d, which) -> clicks.add(which);
        dialog.show();
        assertEquals("Yes", ((TextView) dialog.findViewById(R.id.confirm_button)).getText());
        assertEquals("No", ((TextView) dialog.findViewById(R.id.cancel_button)).getText());
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.message_text)).getText());
        // Cancel closes the dialog without calling confirmListener.
        click(dialog, R.id.cancel_button);
        assertTrue(clicks.isEmpty());
        assertFalse(dialog.isShowing());

        // With a null context nothing is shown and no exception is thrown.
        MessageDialog.showMessage(null, "nothing");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MessageDialog.showMessage(activity, "Saved");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals("Saved", shadowOf(alert).getMessage());
        // The positive button closes the alert once the main looper has run.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(alert.isShowing());
    }
}
