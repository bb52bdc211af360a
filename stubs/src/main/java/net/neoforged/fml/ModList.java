// Stand-in for FML's ModList: which mods are present, as the stand-in game was told.
package net.neoforged.fml;

import java.util.Set;

public class ModList {
    private static ModList instance = new ModList(Set.of());
    private final Set<String> loaded;

    public ModList(Set<String> loaded) {
        this.loaded = loaded;
    }

    public static ModList get() {
        return instance;
    }

    public static void set(ModList modList) {
        instance = modList;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
