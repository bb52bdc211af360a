/*
 * Registers one menu type for each fuel tier of each registerable furnace type, keyed by the same
 * block id as the blocks, and looks them up by type and fuel id. Each menu type's factory builds a
 * CustomFurnaceMenu from the furnace definition only, not the tier. menuTypeFor throws when the
 * pair was never registered.
 */
package dev.nathan.customfurnaces.registry;

import dev.nathan.customfurnaces.config.FuelTierDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeRegistry;
import dev.nathan.customfurnaces.furnace.CustomFurnaceMenu;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {

    private ModMenus() {}

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "custom_furnaces");

    private static final Map<String, DeferredHolder<MenuType<?>, MenuType<CustomFurnaceMenu>>> FURNACE_MENUS =
            new LinkedHashMap<>();

    public static void registerAll() {
        for (FurnaceTypeDefinition def : FurnaceTypeRegistry.registerable()) {
            for (FuelTierDefinition tier : def.fuelTiersList()) {
                String blockId = tier.blockId(def.id());
                // The menu factory needs its own registered type, so the holder is captured through an array.
                final var holder = new DeferredHolder[1];
                holder[0] = MENUS.register(blockId,
                        () -> new MenuType<CustomFurnaceMenu>(
                                (containerId, inventory) -> new CustomFurnaceMenu(
                                        (MenuType<CustomFurnaceMenu>) holder[0].get(), containerId, inventory, def),
                                FeatureFlags.DEFAULT_FLAGS));
                // Stores the same holder the factory reads back, so lookups and each menu's own
                // type agree.
                FURNACE_MENUS.put(blockId, holder[0]);
            }
        }
    }

    /**
     * The key is fuelId_typeId_furnace, as built by tier.blockId. Throws instead of returning
     * null.
     */
    public static MenuType<CustomFurnaceMenu> menuTypeFor(String typeId, String fuelId) {
        var holder = FURNACE_MENUS.get(fuelId + "_" + typeId + "_furnace");
        if (holder == null) {
            throw new IllegalStateException("Missing furnace menu for " + fuelId + "/" + typeId);
        }
        return holder.get();
    }

    public static Map<String, DeferredHolder<MenuType<?>, MenuType<CustomFurnaceMenu>>> allFurnaceMenus() {
        // Returns the live map, not a copy.
        return FURNACE_MENUS;
    }
}
