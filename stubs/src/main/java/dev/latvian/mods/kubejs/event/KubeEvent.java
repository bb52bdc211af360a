// Stand-in for KubeJS's KubeEvent.
package dev.latvian.mods.kubejs.event;

public interface KubeEvent {
    default void afterPosted(EventResult result) {
    }
}
