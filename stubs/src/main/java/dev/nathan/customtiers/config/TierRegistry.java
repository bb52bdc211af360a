// Stand-in for the custom_tiers mod's TierRegistry: tiers are put in by code before the game boots.
package dev.nathan.customtiers.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class TierRegistry {
    private static final List<Tier> TIERS = new ArrayList<>();

    private TierRegistry() {
    }

    public static void add(Tier tier) {
        TIERS.add(tier);
    }

    public static Collection<Tier> all() {
        return List.copyOf(TIERS);
    }

    public record Tier(String id, String displayName, String color, String previous, boolean mekanismEnabled, MekanismSection mekanism) {
    }

    public record MekanismSection(int factoryProcesses, String previous) {
    }
}
