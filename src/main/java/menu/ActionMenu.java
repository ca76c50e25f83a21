package menu;

/** A menu whose callback hears when it changes mode. */
public final class ActionMenu {
    /**
     * Stays null until the owner assigns a callback.
     */
    public MenuCallback callback;
}
