// Stand-in for Mekanism's ItemUpgrade.
package mekanism.common.item;

import mekanism.api.Upgrade;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemUpgrade extends Item {
    private final Upgrade upgrade;

    public ItemUpgrade(Upgrade upgrade, Item.Properties properties) {
        super(properties);
        this.upgrade = upgrade;
    }

    public Upgrade getUpgradeType(ItemStack stack) {
        return upgrade;
    }
}
