/*
 * Registers a block and its block item for each fuel tier of each registerable furnace type, and
 * records both holders under the same block id in registration order. The blocks share stone-like
 * properties and pass the definition and tier to CustomFurnaceBlock. Other registries read these
 * maps: block entities look up their blocks here, and the creative tab and recipe toast symbols
 * read FURNACE_ITEMS.
 */
package dev.nathan.customfurnaces.registry;

import dev.nathan.customfurnaces.config.FuelTierDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeRegistry;
import dev.nathan.customfurnaces.furnace.CustomFurnaceBlock;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {

    private ModBlocks() {}

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("custom_furnaces");

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("custom_furnaces");

    /** One block + item per furnace + fuel tier, keyed by block id (e.g. {@code "copper_lava_furnace"}). */
    public static final Map<String, DeferredBlock<CustomFurnaceBlock>> FURNACES = new LinkedHashMap<>();
    /**
     * Item holders under the same keys as FURNACES; insertion order decides which furnace item is
     * listed first in the creative tab and used as its icon.
     */
    public static final Map<String, DeferredItem<BlockItem>> FURNACE_ITEMS = new LinkedHashMap<>();

    /**
     * Registers a block and block item for every registerable furnace type
     * and each of its fuel tiers.
     */
    public static void registerAll() {
        for (FurnaceTypeDefinition def : FurnaceTypeRegistry.registerable()) {
            for (FuelTierDefinition tier : def.fuelTiersList()) {
                String blockId = tier.blockId(def.id());
                DeferredBlock<CustomFurnaceBlock> block = BLOCKS.register(blockId,
                        () -> new CustomFurnaceBlock(BlockBehaviour.Properties.of()
                                .mapColor(MapColor.STONE)
                                .requiresCorrectToolForDrops()
                                .strength(3.5F)
                                .sound(SoundType.STONE)
                                .lightLevel(s -> s.getValue(CustomFurnaceBlock.LIT) ? 13 : 0),
                                def, tier));
                DeferredItem<BlockItem> item = ITEMS.register(blockId,
                        () -> new BlockItem(block.get(), new Item.Properties()));
                FURNACES.put(blockId, block);
                FURNACE_ITEMS.put(blockId, item);
            }
        }
    }

    /**
     * The key is fuelId_typeId_furnace. Returns null for an unknown pair instead of throwing.
     */
    public static CustomFurnaceBlock furnace(String typeId, String fuelId) {
        // For typeId "lava" and fuelId "copper" the key is "copper_lava_furnace".
        var holder = FURNACES.get(fuelId + "_" + typeId + "_furnace");
        return holder == null ? null : holder.get();
    }
}
