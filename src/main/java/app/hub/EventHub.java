package app.hub;

import org.greenrobot.eventbus.EventBus;

/** The app's event bus. */
public final class EventHub {
    private EventHub() {
    }

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
