package download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.browser.BrowserActivity;
import app.task.ActionTask;
import app.webview.JsBridge2;
import shell.core.R;
import testutil.Await;
import testutil.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Test
    public void aPagesDownloadIsWrittenAndAnnounced() throws Exception {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        try (LocalServer server = new LocalServer("report".getBytes(StandardCharsets.UTF_8))) {
            new JsBridge2(activity.webViewHolder).down(server.url("/r.txt"), "report.txt");
            Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        }
        File file = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), "report.txt");
        assertEquals("report", Files.readString(file.toPath()));
        assertFalse(DownloadTracker.instance.activeTasks.contains(1));

        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(file.getAbsolutePath(), broadcasts.get(broadcasts.size() - 1).getDataString());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.w0h3), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.ju5w, file), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.eweq), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theTrackerReportsAFinishedTaskAndForgetsIt() {
        DownloadTracker tracker = new DownloadTracker();
        List<DownloadTask> done = new ArrayList<>();
        tracker.host.listener = (TaskListener) done::add;
        DownloadTask task = new DownloadTask(null, "a", "http://127.0.0.1/a", 4);
        tracker.activeTasks.add(4);
        tracker.activeTasks.add(5);
        new ActionTask(tracker, 5, task).run();
        assertEquals(List.of(task), done);
        assertTrue(tracker.activeTasks.contains(5));
        assertFalse(tracker.activeTasks.contains(4));
    }
}
