/*
 * Boots the game once on a copy of the example config with an unparsable type file added. It then
 * checks which furnace types load, what gets registered for each, their display names and the
 * creative tab order. Standard output is captured during boot so the tests can look for the
 * loader's messages.
 */
package dev.nathan.customfurnaces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dev.nathan.customfurnaces.config.FurnaceTypeRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import standin.StandInGame;

/** Types from both folders, their blocks and names, the creative tab. */
class BootTest {
    @TempDir
    static Path dir;
    static StandInGame game;
    static String log;

    @BeforeAll
    static void boot() throws Exception {
        GameFixture.copyExample(dir);
        // broken.json is cut off mid-array, so parsing it must fail. The test expects that failure
        // to be logged by file name while the other types still load.
        Files.writeString(dir.resolve("config/custom_furnaces/types/broken.json"), "{ \"tiers\": [ ");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Autoflush is on, so every message printed during boot reaches the buffer before it is
        // read.
        System.setOut(new PrintStream(out, true));
        try {
            game = GameFixture.boot(dir);
        } finally {
            // Restored in finally, so a failed boot does not leave System.out redirected.
            System.setOut(stdout);
        }
        log = out.toString();
    }

    @Test
    void typesLoadFromBothFoldersSkippingDisabledAndBrokenFiles() {
        assertTrue(FurnaceTypeRegistry.get("copper").isPresent(), "config folder");
        assertTrue(FurnaceTypeRegistry.get("smoking").isPresent(), "kubejs folder");
        assertFalse(FurnaceTypeRegistry.get("retired").isPresent(), "enabled: false");
        assertFalse(FurnaceTypeRegistry.get("broken").isPresent());
        assertTrue(log.contains("Failed loading furnace type") && log.contains("broken.json"), log);
        assertTrue(FurnaceTypeRegistry.get("haunting").isPresent());
        // haunting is in the type registry, yet no block is registered for it while its mod is
        // absent.
        assertFalse(BuiltInRegistries.BLOCK.containsKey(id("soul_haunting_furnace")), "external type without its mod");
        assertTrue(log.contains("Skipping furnace type 'haunting'"), log);
        // This boot passes no mod options, so Create's fan processing registry must not exist.
        assertFalse(BuiltInRegistries.REGISTRY.containsKey(ResourceLocation.parse("create:fan_processing_type")), "no Create, no fan types");
    }

    @Test
    void eachTypeAndFuelTierGetsBlockItemBlockEntityAndMenuNamedFromTheGeneratedLang() {
        for (String block : List.of("stone_copper_furnace", "iron_copper_furnace", "iron_blasting_furnace", "stone_smoking_furnace")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id(block)), block);
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(block)), block);
            assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id(block)), block);
            assertTrue(BuiltInRegistries.MENU.containsKey(id(block)), block);
        }
        // The base stone tier is named by the type alone; other tiers put the tier name in front.
        assertEquals("Copper Furnace", name("stone_copper_furnace"));
        assertEquals("Iron Copper Furnace", name("iron_copper_furnace"));
        assertEquals("Iron Blast Furnace", name("iron_blasting_furnace"));
    }

    @Test
    void creativeTabListsFurnacesThenFactories() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id("main"));
        assertNotNull(tab);
        assertEquals("Custom Furnaces", tab.getDisplayName().getString());
        List<String> items = tab.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
        // The order is exact, with every furnace listed before any factory.
        assertEquals(List.of("iron_blasting_furnace", "stone_copper_furnace", "iron_copper_furnace", "stone_smoking_furnace",
                "basic_copper_factory", "advanced_copper_factory", "elite_copper_factory", "ultimate_copper_factory",
                "basic_smoking_factory", "grand_smoking_factory"), items);
        // The icon must be iron_blasting_furnace, the first entry above.
        assertEquals(BuiltInRegistries.ITEM.get(id("iron_blasting_furnace")), tab.getIconItem().getItem());
    }

    /**
     * Every block, item and tab checked here lives in the custom_furnaces namespace.
     */
    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("custom_furnaces", path);
    }

    static String name(String block) {
        return StandInGame.name(new ItemStack(BuiltInRegistries.ITEM.get(id(block))));
    }
}
