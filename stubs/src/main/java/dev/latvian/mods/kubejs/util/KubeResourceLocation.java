// Stand-in for KubeJS's KubeResourceLocation.
package dev.latvian.mods.kubejs.util;

import net.minecraft.resources.ResourceLocation;

public record KubeResourceLocation(ResourceLocation wrapped) {
    public static KubeResourceLocation wrap(Object from) {
        return from instanceof KubeResourceLocation k ? k : new KubeResourceLocation(from instanceof ResourceLocation r ? r : ResourceLocation.parse(from.toString()));
    }
}
