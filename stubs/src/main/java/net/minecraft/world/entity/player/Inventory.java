// Stand-in for Minecraft's player Inventory: hotbar 0-8, main 9-35.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        // Has 36 slots and no armour or offhand slots, unlike Minecraft's inventory.
        super(36);
        this.player = player;
    }

    public ItemStack getSelected() {
        return getItem(selected);
    }
}
