// Stand-in for Minecraft's StackedContents: item counts for the recipe book.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class StackedContents {
    public final Map<Item, Integer> contents = new HashMap<>();

    public void accountStack(ItemStack stack) {
        if (!stack.isEmpty()) {
            contents.merge(stack.getItem(), stack.getCount(), Integer::sum);
        }
    }
}
