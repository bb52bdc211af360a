// Stand-in for Minecraft's StackedContentsCompatible.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.StackedContents;

public interface StackedContentsCompatible {
    void fillStackedContents(StackedContents contents);
}
