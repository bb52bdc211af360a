// Stand-in for KubeJS's EventGroup: a named set of event handlers, seen by scripts as one object.
package dev.latvian.mods.kubejs.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class EventGroup {
    public final String name;
    private final Map<String, EventHandler> handlers = new LinkedHashMap<>();

    private EventGroup(String name) {
        this.name = name;
    }

    public static EventGroup of(String name) {
        return new EventGroup(name);
    }

    public EventHandler startup(String name, Supplier<Class<? extends KubeEvent>> eventType) {
        return add(name, eventType);
    }

    /**
     * This stub builds the same handler as startup does, whereas KubeJS ties each handler to its
     * script type.
     */
    public EventHandler server(String name, Supplier<Class<? extends KubeEvent>> eventType) {
        return add(name, eventType);
    }

    private EventHandler add(String name, Supplier<Class<? extends KubeEvent>> eventType) {
        EventHandler handler = new EventHandler(this, name, eventType);
        handlers.put(name, handler);
        return handler;
    }

    public Map<String, EventHandler> getHandlers() {
        return handlers;
    }
}
