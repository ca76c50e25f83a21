package app.webview2;

import androidx.fragment.app.QueuedWork;

import java.util.HashMap;
import java.util.LinkedList;

import result.ResultValue;

/** Queues of work by key; each queued piece of work gives one result when polled. */
public final class ClientWrapper {
    /**
     * The map is read under this object's lock in poll, and each queue under its own lock.
     */
    public final HashMap<String, LinkedList<QueuedWork>> queues;

    /**
     * keys sets only the map's initial capacity.
     */
    public ClientWrapper(int keys) {
        queues = new HashMap<>(keys);
    }

    /** Appends the work to its key's queue. */
    public static void dispatch(LinkedList<QueuedWork> queue, QueuedWork work) {
        // Locks the queue itself, the same lock poll takes, so adds and removes don't interleave.
        synchronized (queue) {
            queue.addLast(work);
        }
    }

    /** The result of the oldest queued work of any key, or null when every queue is empty. */
    public synchronized ResultValue poll() {
        // Takes the head of the first non-empty queue in the map's iteration order.
        for (LinkedList<QueuedWork> queue : queues.values()) {
            synchronized (queue) {
                if (!queue.isEmpty()) {
                    return new ResultValue(queue.removeFirst().value);
                }
            }
        }
        return null;
    }
}
