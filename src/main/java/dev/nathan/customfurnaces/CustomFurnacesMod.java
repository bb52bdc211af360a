/*
 * Runs once at mod construction. It loads furnace type definitions from two JSON directories and
 * optionally lets KubeJS scripts add more. It then creates and attaches every registry, optional
 * Create fan support and the generated resource packs, plus menu screens on the client only. Type
 * loading happens before any registerAll call, and the closing log reports the count of
 * registerable types.
 */
package dev.nathan.customfurnaces;

import dev.nathan.customfurnaces.client.ClientSetup;
import dev.nathan.customfurnaces.client.GeneratedAssetPack;
import dev.nathan.customfurnaces.config.FurnaceTypeJsonLoader;
import dev.nathan.customfurnaces.config.FurnaceTypeRegistry;
import dev.nathan.customfurnaces.create.FanProcessingBootstrap;
import dev.nathan.customfurnaces.factory.ModFactories;
import dev.nathan.customfurnaces.registry.ModBlockEntities;
import dev.nathan.customfurnaces.registry.ModBlocks;
import dev.nathan.customfurnaces.registry.ModCreativeTabs;
import dev.nathan.customfurnaces.registry.ModMenus;
import dev.nathan.customfurnaces.registry.ModRecipes;

import java.nio.file.Path;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(CustomFurnacesMod.MOD_ID)
public class CustomFurnacesMod {

    public static final String MOD_ID = "custom_furnaces";
    public static final Logger LOGGER = LogManager.getLogger("CustomFurnaces");

    public CustomFurnacesMod(IEventBus modBus) {
        Path configDir = FMLPaths.CONFIGDIR.get().resolve(MOD_ID).resolve("types");
        // The config directory is read first and the kubejs directory second, both before any
        // registry is filled.
        FurnaceTypeJsonLoader.loadAll(configDir);
        Path kubejsDir = FMLPaths.GAMEDIR.get().resolve("kubejs").resolve(MOD_ID).resolve("types");
        FurnaceTypeJsonLoader.loadAll(kubejsDir);
        if (ModList.get().isLoaded("kubejs")) {
            try {
                // The plugin is looked up by name so its class is only loaded when KubeJS is
                // present. invoke(null) calls a static method, and a lookup or invocation failure
                // is only logged.
                Class<?> plugin = Class.forName("dev.nathan.customfurnaces.kubejs.CustomFurnacesKubeJSPlugin");
                plugin.getMethod("postDefineEvent").invoke(null);
            } catch (ReflectiveOperationException e) {
                LOGGER.warn("Failed posting CustomFurnacesEvents.define", e);
            }
        }

        // Entries are created before their deferred registers are attached to the mod bus below.
        ModBlocks.registerAll();
        ModBlockEntities.registerAll();
        ModMenus.registerAll();
        ModRecipes.registerAll();

        ModBlocks.BLOCKS.register(modBus);
        ModBlocks.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModRecipes.RECIPE_TYPES.register(modBus);
        ModRecipes.RECIPE_SERIALIZERS.register(modBus);
        ModCreativeTabs.CREATIVE_TABS.register(modBus);
        ModFactories.registerAll(modBus);

        // Catches Throwable so that linkage errors (e.g. NoClassDefFoundError) are handled too.
        try {
            // A failure here only disables fan processing; loading continues.
            FanProcessingBootstrap.register(modBus);
        } catch (Throwable t) {
            LOGGER.warn("Failed registering Create fan processing types", t);
        }

        GeneratedAssetPack.generateAndRegister(modBus);

        // Screen registration only happens on the physical client.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientSetup.register(modBus);
        }

        LOGGER.info("Custom Furnaces loaded ({} type(s))", FurnaceTypeRegistry.registerable().size());
    }
}
