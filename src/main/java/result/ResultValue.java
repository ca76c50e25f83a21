package result;

/** A value produced by queued work. */
public final class ResultValue {
    /**
     * Any object, null included; fixed once by the constructor.
     */
    public final Object value;

    public ResultValue(Object value) {
        this.value = value;
    }
}
