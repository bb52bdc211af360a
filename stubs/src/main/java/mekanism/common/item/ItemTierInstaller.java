// Stand-in for Mekanism's ItemTierInstaller: upgrades a machine from one base tier to the next.
package mekanism.common.item;

import mekanism.common.tier.BaseTier;
import net.minecraft.world.item.Item;

public class ItemTierInstaller extends Item {
    private final BaseTier fromTier;
    private final BaseTier toTier;

    public ItemTierInstaller(BaseTier fromTier, BaseTier toTier, Item.Properties properties) {
        super(properties);
        this.fromTier = fromTier;
        this.toTier = toTier;
    }

    public BaseTier getFromTier() {
        return fromTier;
    }

    public BaseTier getToTier() {
        return toTier;
    }
}
