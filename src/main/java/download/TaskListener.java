/*
 * Contract for being told when a DownloadTask has finished.
 */
package download;

public interface TaskListener {
    void onTaskDone(DownloadTask task);
}
