// Stand-in for Minecraft's AbstractFurnaceBlockEntity: only the vanilla fuel map the mod reads.
package net.minecraft.world.level.block.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public abstract class AbstractFurnaceBlockEntity {
    public static Map<Item, Integer> getFuel() {
        Map<Item, Integer> fuel = new LinkedHashMap<>();
        fuel.put(Items.LAVA_BUCKET, 20000);
        fuel.put(Items.COAL, 1600);
        fuel.put(Items.STICK, 100);
        return fuel;
    }
}
