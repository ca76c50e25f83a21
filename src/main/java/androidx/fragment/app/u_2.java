package androidx.fragment.app;

/** A piece of work handed on to the queue of its key (ActionTask kind 4). */
public final class u_2 {
    public final Object value;

    public u_2(Object value) {
        this.value = value;
    }
}
