package app.event;

/** An event that carries only a code, posted on the EventBus. */
public final class CodeEvent {
    /**
     * Set once in the constructor; receivers read it directly.
     */
    public final int code;

    public CodeEvent(int code) {
        this.code = code;
    }
}
