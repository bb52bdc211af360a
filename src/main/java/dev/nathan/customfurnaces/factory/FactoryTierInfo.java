package dev.nathan.customfurnaces.factory;

/**
 * Data model for a factory tier.
 */
public record FactoryTierInfo(String id, String displayName, String color, int processes,
        int energyCapacity, int energyUsage, boolean fromCustomTiers, String previous) {

    /**
     * Constructs a tier with no predecessor; previous is null.
     */
    public FactoryTierInfo(String id, String displayName, String color, int processes,
            int energyCapacity, int energyUsage, boolean fromCustomTiers) {
        this(id, displayName, color, processes, energyCapacity, energyUsage, fromCustomTiers, null);
    }

    /** Block id of this tier's factory for a given furnace type, e.g. {@code netherite_smeltery_factory}. */
    public String blockId(String furnaceTypeId) {
        // The result is looked up in ModFactories.FACTORIES when upgrading, so it must match those
        // keys exactly.
        return id + "_" + furnaceTypeId + "_factory";
    }
}
