package dialog;

import com.tencent.smtt.sdk.DownloadListener;

import app.browser.BrowserActivity;
import app.task.ActionTask;
import app.webview2.TaskRunner;

/** The X5 view's download listener: hands the URL to ActionTask kind 8 on the TaskRunner. */
public final class ThreadPoolConfig implements DownloadListener {
    public final BrowserActivity owner;

    public ThreadPoolConfig(BrowserActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Runs off the UI thread, and only the URL reaches ActionTask kind 8.
        TaskRunner.getInstance().execute(new ActionTask(this, 8, url));
    }
}
