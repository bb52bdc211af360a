// Stand-in for the custom_tiers mod's tier installer item.
package dev.nathan.customtiers.mekanism;

import net.minecraft.world.item.Item;

public class CustomTierInstallerItem extends Item {
    private final String tierId;

    public CustomTierInstallerItem(String tierId, Item.Properties properties) {
        super(properties);
        this.tierId = tierId;
    }

    public String tierId() {
        return tierId;
    }
}
