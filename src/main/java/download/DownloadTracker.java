package download;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.task.ActionTask;

/**
 * Keeps the ids of the downloads under way; a finished one is reported to the host's listener
 * (ActionTask kind 5), which announces its file (ActionTask kind 12).
 */
public final class DownloadTracker {
    /**
     * Shared by every DownloadTask.
     */
    public static final DownloadTracker instance = new DownloadTracker();

    /** Who hears of finished downloads. */
    public static final class Host {
        /**
         * By default, a finished task's file and context go to ActionTask kind 12, run directly
         * rather than posted.
         */
        public TaskListener listener = task -> new ActionTask(task.file, 12, task.context).run();
    }

    /**
     * Replacing the host's listener changes who hears of finished downloads.
     */
    public final Host host = new Host();
    /** Added to by download threads and the UI thread alike. */
    public final Set<Integer> activeTasks = ConcurrentHashMap.newKeySet();
}
