// Stand-in for Mekanism's FactoryTier: processes per tier.
package mekanism.common.tier;

public enum FactoryTier {
    BASIC(BaseTier.BASIC, 3), ADVANCED(BaseTier.ADVANCED, 5), ELITE(BaseTier.ELITE, 7), ULTIMATE(BaseTier.ULTIMATE, 9);

    public final int processes;
    private final BaseTier baseTier;

    FactoryTier(BaseTier baseTier, int processes) {
        this.baseTier = baseTier;
        this.processes = processes;
    }

    public BaseTier getBaseTier() {
        return baseTier;
    }
}
