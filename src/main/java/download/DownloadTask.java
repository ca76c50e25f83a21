package download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.task.ActionTask;
import app.webview2.TaskRunner;

/**
 * Downloads a URL into the Downloads folder under the given name. Run on the UI thread, it fetches
 * on the TaskRunner and reports back on the UI thread when the file is written.
 */
public final class DownloadTask implements Runnable {
    public final Context context;
    public final String name;
    public final String url;
    public final int id;
    public File file;

    public DownloadTask(Context context, String name, String url, int id) {
        this.context = context;
        this.name = name;
        this.url = url;
        this.id = id;
    }

    @Override
    public void run() {
        DownloadTracker tracker = DownloadTracker.instance;
        // Marked active on the calling thread before the fetch starts, and removed again on
        // failure.
        tracker.activeTasks.add(id);
        // The network fetch runs on the TaskRunner, since network I/O may not run on the UI
        // thread.
        TaskRunner.getInstance().execute(() -> {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File target = new File(dir, name);
            try (InputStream in = new URL(url).openStream()) {
                // Created before copying, in case the folder does not exist yet.
                dir.mkdirs();
                // A file of the same name is overwritten.
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                Log.w("DownloadTask", "download of " + url + " failed", e);
                // A failed download is only logged and dropped; the tracker's host never hears of
                // it.
                tracker.activeTasks.remove(id);
                return;
            }
            // Set before posting, so the report on the UI thread sees the written file.
            file = target;
            // Reported on the main thread through ActionTask kind 5.
            new Handler(Looper.getMainLooper()).post(new ActionTask(tracker, 5, this));
        });
    }
}
