/*
 * Hooks client screen registration onto the mod bus. When the menu-screen event fires, every
 * furnace menu type from ModMenus is bound to CustomFurnaceScreen and every factory menu type from
 * ModFactories to FactoryScreen.
 */
package dev.nathan.customfurnaces.client;

import dev.nathan.customfurnaces.factory.FactoryMenu;
import dev.nathan.customfurnaces.factory.FactoryScreen;
import dev.nathan.customfurnaces.factory.ModFactories;
import dev.nathan.customfurnaces.furnace.CustomFurnaceMenu;
import dev.nathan.customfurnaces.furnace.CustomFurnaceScreen;
import dev.nathan.customfurnaces.registry.ModMenus;

import java.util.Map;

import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class ClientSetup {

    private ClientSetup() {}

    public static void register(IEventBus modBus) {
        modBus.addListener(ClientSetup::onRegisterMenus);
    }

    /**
     * get() reads each registered menu type, so the menu registers must already be attached to the
     * bus when this event fires. The map keys are not used.
     */
    private static void onRegisterMenus(RegisterMenuScreensEvent event) {
        for (Map.Entry<String, DeferredHolder<MenuType<?>, MenuType<CustomFurnaceMenu>>> entry :
                ModMenus.allFurnaceMenus().entrySet()) {
            event.register(entry.getValue().get(), CustomFurnaceScreen::new);
        }
        for (Map.Entry<String, DeferredHolder<MenuType<?>, MenuType<FactoryMenu>>> entry :
                ModFactories.menuTypes().entrySet()) {
            event.register(entry.getValue().get(), FactoryScreen::new);
        }
    }
}
