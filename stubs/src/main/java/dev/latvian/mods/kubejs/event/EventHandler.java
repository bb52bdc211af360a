// Stand-in for KubeJS's EventHandler: script listeners called when the event is posted.
package dev.latvian.mods.kubejs.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class EventHandler {
    public final EventGroup group;
    public final String name;
    public final Supplier<Class<? extends KubeEvent>> eventType;
    private final List<Consumer<KubeEvent>> listeners = new ArrayList<>();

    EventHandler(EventGroup group, String name, Supplier<Class<? extends KubeEvent>> eventType) {
        this.group = group;
        this.name = name;
        this.eventType = eventType;
    }

    public void listen(Consumer<KubeEvent> listener) {
        listeners.add(listener);
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    public EventResult post(KubeEvent event) {
        for (Consumer<KubeEvent> listener : listeners) {
            listener.accept(event);
        }
        // This stub always gives PASS, whereas in KubeJS the result follows what listeners do,
        // such as cancelling.
        event.afterPosted(EventResult.PASS);
        return EventResult.PASS;
    }
}
