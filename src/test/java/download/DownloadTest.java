/*
 * A single Robolectric test of a download that page script starts through the script bridge. It
 * checks that the file is fetched from a local server into the public Downloads directory, that
 * DownloadTracker drops only the finished task, that a broadcast carries the file's path, and that
 * a dialog announces the saved file. The bridge is reached through the X5 view's shadow, as in the
 * X5 stack tests.
 */
package download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.webview.JsBridge2;
import app.webview.WebPageController;
import shell.core.R;
import testutil.Await;
import testutil.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Test
    public void aPagesDownloadIsWrittenAnnouncedAndForgotten() throws Exception {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        JsBridge2 bridge = (JsBridge2) shadowOf((WebView) activity.x5Web.getView()).getJavascriptInterface(
                StringDecoder.decode(WebPageController.decodeText("")));
        // Task 5 stands for another active download, so the test can show that finishing this one
        // leaves it in place.
        DownloadTracker.instance.activeTasks.add(5);
        try (LocalServer server = new LocalServer("report".getBytes(StandardCharsets.UTF_8))) {
            // The file name comes from the second argument, not the URL: the server path is r.txt
            // but the file is saved as report.txt.
            bridge.down(server.url("/r.txt"), "report.txt");
            // The wait stays inside the try block, so the server is still open until the download
            // has finished and its dialog is up.
            Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        }
        File file = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), "report.txt");
        assertEquals("report", Files.readString(file.toPath()));
        // The tracker forgets the finished download only.
        assertFalse(DownloadTracker.instance.activeTasks.contains(1));
        assertTrue(DownloadTracker.instance.activeTasks.remove(5));

        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The last broadcast announces the saved file, with its absolute path as the data.
        assertEquals(file.getAbsolutePath(), broadcasts.get(broadcasts.size() - 1).getDataString());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.w0h3), shadowOf(dialog).getTitle().toString());
        // The message is ju5w formatted with the file; the dialog cannot be cancelled and closes
        // only through its positive button.
        assertEquals(activity.getString(R.string.ju5w, file), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.eweq), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
