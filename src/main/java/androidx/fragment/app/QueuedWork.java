package androidx.fragment.app;

/** A piece of work handed on to the queue of its key (ActionTask kind 4). */
public final class QueuedWork {
    /**
     * Set once when the work is queued and never replaced.
     */
    public final Object value;

    public QueuedWork(Object value) {
        this.value = value;
    }
}
