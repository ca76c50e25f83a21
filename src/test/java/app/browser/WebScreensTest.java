/*
 * Robolectric tests of two further web screens. WebViewActivity loads a page from the app's assets
 * with JavaScript on, registers its JsInterface under a decoded name, and is kept rather than
 * recreated when the orientation changes. FileChooserActivity answers both kinds of file-input
 * callback from one pick, delivers a result only once, gives null on cancel, and destroys its
 * WebView with the activity.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import ui.JsInterface;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    @Test
    public void theWebScreenLoadsItsAssetPageWithItsInterfaceAndSurvivesTurning() {
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        WebViewActivity activity = controller.get();
        WebView view = (WebView) activity.webView.getView();
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("file:///android_asset/"));
        assertEquals(PixelFormat.TRANSLUCENT, activity.getWindow().getAttributes().format);
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // The interface's name is hidden text; the activity's own decoders give it.
        String name = StringDecoder.decodeValue(WebViewActivity.decodeField("YcO5xIvun4hixIl4NXJGcThTSHg1VEhuTVNEUVc1a2NtOXBaTWVVeDV6RWc4ZVd4NWpFaHc9Pe6fiGLEicO6x5rEjQ=="));
        // The interface registered under that name holds this very activity.
        assertEquals(activity, ((JsInterface) shadowOf(view).getJavascriptInterface(name)).activity);

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange keeps the same instance only when the activity handles the change
        // itself; a recreated activity would be a different object.
        controller.configurationChange(landscape);
        assertEquals(activity, controller.get());
    }

    @Test
    public void thePagesFileInputGetsThePickedFileOnceAndNullOnCancel() {
        ActivityController<FileChooserActivity> controller = Robolectric.buildActivity(FileChooserActivity.class).setup();
        FileChooserActivity activity = controller.get();
        WebView view = (WebView) activity.webView.getView();
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        ShadowActivity shadow = shadowOf(activity);
        List<Uri[]> many = new ArrayList<>();
        List<Uri> one = new ArrayList<>();

        assertTrue(chrome.onShowFileChooser(view, many::add, null));
        // Both callbacks are waiting before the single chooser intent is read, and both are
        // answered from it; the request code is 0 and the intent is wrapped in ACTION_CHOOSER.
        chrome.openFileChooser(one::add, "*/*", "");
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        Uri file = Uri.parse("content://files/7");
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        // A second result with the same data must not reach either callback again: many keeps one
        // entry and one keeps one URI.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, many.get(0));
        assertEquals(List.of(file), one);
        assertEquals(1, many.size());

        chrome.onShowFileChooser(view, many::add, null);
        chrome.openFileChooser(one::add, "*/*", "");
        // RESULT_CANCELED with no data gives null to both callbacks.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(many.get(1));
        assertNull(one.get(1));

        controller.destroy();
        // Destroying the activity also destroys its WebView.
        assertTrue(shadowOf(view).wasDestroyCalled());
    }
}
