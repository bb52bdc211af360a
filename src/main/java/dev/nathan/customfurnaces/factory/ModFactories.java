/*
 * Registers one block, block item, block entity type and menu type for each factory tier of each
 * furnace type whose factories flag is set, all under the same id built from the tier and the
 * furnace type id. registerAll fills the four deferred registers and the id-keyed holder maps,
 * then attaches the registers to the mod event bus and adds a listener that exposes each factory
 * block entity's energy storage as a capability. The suppliers run later, during registry events,
 * so every holder's get() is usable only after registration. The blockEntityType and menuType
 * lookups fail loudly for ids that were never registered.
 */
package dev.nathan.customfurnaces.factory;

import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Auto-generation of factory blocks + items + block entities + menus, per
 * furnace type. The factory tiers are resolved through {@link CustomTiersBridge}.
 *
 * <p>Only furnace types whose {@code factories:} flag is true get factories.
 */
public final class ModFactories {

    /**
     * The four registers share the mod namespace; entries are added only inside registerAll,
     * before the registers are attached to the bus.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("custom_furnaces");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("custom_furnaces");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "custom_furnaces");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "custom_furnaces");

    /**
     * Keyed by the block id from tier.blockId(def.id()); insertion order follows the registerable
     * furnace types and then their resolved tiers.
     */
    public static final Map<String, DeferredBlock<FactoryBlock>> FACTORIES = new LinkedHashMap<>();
    public static final Map<String, DeferredItem<BlockItem>> FACTORY_ITEMS = new LinkedHashMap<>();
    private static final Map<String, DeferredHolder<BlockEntityType<?>, BlockEntityType<FactoryBlockEntity>>> BE_TYPES = new LinkedHashMap<>();
    private static final Map<String, DeferredHolder<MenuType<?>, MenuType<FactoryMenu>>> MENU_TYPES = new LinkedHashMap<>();

    /**
     * Returns the live map itself, so callers see every menu registered by registerAll.
     */
    public static Map<String, DeferredHolder<MenuType<?>, MenuType<FactoryMenu>>> menuTypes() {
        return MENU_TYPES;
    }

    private ModFactories() {}

    /**
     * Must run during mod construction: each tier's entries are queued first, and only then are
     * the registers and the capability listener bound to the bus.
     */
    public static void registerAll(IEventBus bus) {
        for (FurnaceTypeDefinition def : FurnaceTypeRegistry.registerable()) {
            if (!def.factories()) continue;
            for (FactoryTierInfo tier : CustomTiersBridge.resolveFactoryTiers(def)) {
                final String id = tier.blockId(def.id());
                // The supplier captures def and tier, so each factory block knows its own furnace
                // type and tier; its light level is 8 while the LIT property is true and 0
                // otherwise.
                final DeferredBlock<FactoryBlock> block = BLOCKS.register(id,
                        () -> new FactoryBlock(BlockBehaviour.Properties.of()
                                .mapColor(MapColor.METAL).requiresCorrectToolForDrops()
                                .strength(3.5F).sound(SoundType.METAL)
                                .lightLevel(s -> s.getValue(FactoryBlock.LIT) ? 8 : 0),
                                def, tier));
                // block.get() is called only when this supplier runs at item registration, which
                // relies on the block already being registered.
                final DeferredItem<BlockItem> item = ITEMS.register(id,
                        () -> new BlockItem(block.get(), new Item.Properties()));

                FACTORIES.put(id, block);
                FACTORY_ITEMS.put(id, item);
                // The block entity type is valid only on this tier's block, and build(null)
                // supplies no data-fixer type.
                BE_TYPES.put(id, BLOCK_ENTITIES.register(id,
                        () -> BlockEntityType.Builder.of(
                                (p, s) -> new FactoryBlockEntity(p, s, def, tier),
                                block.get()).build(null)));
                // One-element holder so the menu factory can refer to its own registered type
                final var self = (DeferredHolder<MenuType<?>, MenuType<FactoryMenu>>[] ) new DeferredHolder[1];
                // self[0] is read only when a menu is built, which happens after this assignment
                // has stored the holder, so the menu gets its own registered type.
                self[0] = MENUS.register(id, () -> new MenuType<FactoryMenu>(
                        (cid, inv) -> new FactoryMenu(self[0].get(), cid, inv, def, tier),
                        FeatureFlags.DEFAULT_FLAGS));
                MENU_TYPES.put(id, self[0]);
            }
        }
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        MENUS.register(bus);
        // Capabilities are registered from BE_TYPES, which is already filled at this point.
        bus.addListener(ModFactories::registerCaps);
    }

    /**
     * Exposes energy() on every side, since the side argument is ignored; the cast holds because
     * each of these types builds only FactoryBlockEntity instances.
     */
    private static void registerCaps(RegisterCapabilitiesEvent event) {
        for (var entry : BE_TYPES.entrySet()) {
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, entry.getValue().get(),
                    (be, side) -> ((FactoryBlockEntity) be).energy());
        }
    }

    /**
     * Throws for an id that has no factory entry, for example a furnace type whose factories flag
     * is false.
     */
    public static BlockEntityType<FactoryBlockEntity> blockEntityType(String blockId) {
        var h = BE_TYPES.get(blockId);
        if (h == null) throw new IllegalStateException("Missing factory BE " + blockId);
        return h.get();
    }

    /**
     * Same contract as blockEntityType, but for the menu holders.
     */
    public static MenuType<FactoryMenu> menuType(String blockId) {
        var h = MENU_TYPES.get(blockId);
        if (h == null) throw new IllegalStateException("Missing factory menu " + blockId);
        return h.get();
    }
}
