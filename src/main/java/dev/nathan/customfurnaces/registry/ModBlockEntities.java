/*
 * Registers one block-entity type for each fuel tier of each registerable furnace type and keeps
 * the holders in a map keyed by the block id that tier.blockId builds. Each type constructs a
 * CustomFurnaceBlockEntity bound to its definition and tier, and is valid on the block with the
 * same id from ModBlocks. registerAll must be called before the block-entity registry event. After
 * that, lookups go through furnaceTypeFor, which throws on an unknown pair, or furnaceType, which
 * returns null.
 */
package dev.nathan.customfurnaces.registry;

import dev.nathan.customfurnaces.config.FuelTierDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeRegistry;
import dev.nathan.customfurnaces.furnace.CustomFurnaceBlockEntity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {

    private ModBlockEntities() {}

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "custom_furnaces");

    /**
     * One block-entity type per furnace + fuel tier, keyed by block id
     * (e.g. {@code "copper_lava_furnace"}).
     */
    private static final Map<String, DeferredHolder<BlockEntityType<?>, BlockEntityType<CustomFurnaceBlockEntity>>> FURNACES =
            new LinkedHashMap<>();

    public static void registerAll() {
        for (FurnaceTypeDefinition def : FurnaceTypeRegistry.registerable()) {
            for (FuelTierDefinition tier : def.fuelTiersList()) {
                String blockId = tier.blockId(def.id());
                // The block is looked up inside the supplier, so ModBlocks.registerAll must have
                // put the same block id into its map before the registry event runs this; a
                // missing key would fail on the null holder.
                FURNACES.put(blockId, BLOCK_ENTITIES.register(blockId,
                        () -> BlockEntityType.Builder.of(
                                (pos, state) -> new CustomFurnaceBlockEntity(pos, state, def, tier),
                                ModBlocks.FURNACES.get(blockId).get()).build(null)));
            }
        }
    }

    public static BlockEntityType<CustomFurnaceBlockEntity> furnaceTypeFor(String typeId, String fuelId) {
        // The key is the fuel tier, then the type: typeId "lava" with fuelId "copper" gives
        // "copper_lava_furnace", which must match tier.blockId.
        var holder = FURNACES.get(fuelId + "_" + typeId + "_furnace");
        if (holder == null) {
            throw new IllegalStateException("Missing furnace BE for " + fuelId + "/" + typeId);
        }
        return holder.get();
    }

    /** Null-safe lookup by block id. */
    public static BlockEntityType<CustomFurnaceBlockEntity> furnaceType(String blockId) {
        var holder = FURNACES.get(blockId);
        return holder == null ? null : holder.get();
    }

    /**
     * Returns the live map rather than a copy, so entries a caller adds or removes change later
     * lookups.
     */
    public static Map<String, DeferredHolder<BlockEntityType<?>, BlockEntityType<CustomFurnaceBlockEntity>>> allFurnaces() {
        return FURNACES;
    }
}
