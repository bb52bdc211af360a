/*
 * Registers one creative tab whose icon and contents are read lazily from the furnace and factory
 * item maps, so they reflect whatever was registered by the time the tab is built or shown.
 */
package dev.nathan.customfurnaces.registry;

import dev.nathan.customfurnaces.factory.ModFactories;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {

    private ModCreativeTabs() {}

    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "custom_furnaces");

    /**
     * Registration with CREATIVE_TABS happens when this class is initialised, because the register
     * call sits in a static field initializer.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = CREATIVE_TABS.register(
            "main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.custom_furnaces"))
                    .icon(() -> {
                        if (!ModBlocks.FURNACE_ITEMS.isEmpty()) {
                            // FURNACE_ITEMS is a LinkedHashMap, so this is the first furnace item
                            // registered.
                            return new ItemStack(ModBlocks.FURNACE_ITEMS.values().iterator().next().get());
                        }
                        // A factory item becomes the icon only when no furnace item exists.
                        if (!ModFactories.FACTORY_ITEMS.isEmpty()) {
                            return new ItemStack(ModFactories.FACTORY_ITEMS.values().iterator().next().get());
                        }
                        // No furnaces or factories registered; fall back to
                        // the vanilla furnace.
                        return new ItemStack(Items.FURNACE);
                    })
                    .displayItems((params, output) -> {
                        // All furnace items come first, in registration order, followed by all
                        // factory items.
                        ModBlocks.FURNACE_ITEMS.values().forEach(item -> output.accept(item.get()));
                        ModFactories.FACTORY_ITEMS.values().forEach(item -> output.accept(item.get()));
                    })
                    .build());
}
