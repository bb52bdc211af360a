/*
 * Boots one game for the whole class from a copy of the example setup, after writing extra KubeJS
 * startup and server scripts and a datapack item tag into it, then checks what those scripts
 * produced. Startup scripts should yield furnace types, their fuel tiers, one block per tier and
 * recipe schemas. Server scripts should yield cooking recipes that a placed furnace uses. The
 * third test calls the script binding from Java to check key naming, re-registration on each
 * setter and the deferred order of define. All tests read the same game and the static
 * FurnaceTypeRegistry, and the third test adds types to that registry.
 */
package dev.nathan.customfurnaces.kubejs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dev.nathan.customfurnaces.GameFixture;
import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeRegistry;
import dev.nathan.customfurnaces.furnace.CustomFurnaceBlockEntity;
import dev.nathan.customfurnaces.registry.ModRecipes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import standin.StandInGame;

/** Types from startup scripts, recipe schemas, and recipes built in ServerEvents.recipes. */
class KubeJSPluginTest {
    @TempDir
    static Path dir;
    static StandInGame game;

    @BeforeAll
    static void boot() throws Exception {
        GameFixture.copyExample(dir);
        // Files.delete throws when the file is absent, so the copied example must hold
        // smoking.json. Removing it leaves the script below as the only source of the smoking type
        // that the first test checks.
        Files.delete(dir.resolve("kubejs/custom_furnaces/types/smoking.json"));
        // The first test reads these back as ids smoking, soul and splashing, each with one empty
        // tier named x.
        Files.writeString(dir.resolve("kubejs/startup_scripts/more.js"), """
                CustomFurnaces.vanilla('Smoking').tier('stone', {})
                CustomFurnaces.haunt('mymod:soul').tier('x', {})
                CustomFurnaces.external('create:splashing', null).tier('x', {})
                """);
        Files.createDirectories(dir.resolve("datapacks/example/data/example/tags/item"));
        // Item tag example:ores holds iron ore; the first recipe below takes this tag as its
        // input.
        Files.writeString(dir.resolve("datapacks/example/data/example/tags/item/ores.json"), "{\"values\": [\"minecraft:iron_ore\"]}");
        // Three frost recipes: a tag recipe with an explicit id, one with no output, and a
        // complete one. The second test expects the second recipe to fail and the third never to
        // be added.
        Files.writeString(dir.resolve("kubejs/server_scripts/more.js"), """
                ServerEvents.recipes(event => {
                  CustomFurnaces.recipe(event, 'frost').input('#example:ores').output('minecraft:stone').id('example:frost_ore').create()
                  CustomFurnaces.recipe(event, 'frost').input('minecraft:stone').create()
                  CustomFurnaces.recipe(event, 'frost').input('minecraft:beef').output('minecraft:cooked_beef').create()
                })
                """);
        // Later assertions rely on mymod not being loaded, so the soul type's tier gets no furnace
        // block.
        game = GameFixture.boot(dir, "--mods", "kubejs");
    }

    static FurnaceTypeDefinition type(String id) {
        // orElseThrow turns an unknown id into NoSuchElementException, which fails the calling
        // test at once.
        return FurnaceTypeRegistry.get(id).orElseThrow();
    }

    @Test
    void startupScriptsDefineTypesWhoseFurnacesAreRegistered() {
        FurnaceTypeDefinition ember = type("ember");
        assertEquals("Ember Furnace", ember.displayName());
        assertEquals(2.0, ember.fuelTiers().get("blazing").speed());
        assertEquals(1.5, ember.fuelTiers().get("blazing").fuelEfficiency());
        assertEquals("#FFB020", ember.fuelTiers().get("blazing").color());
        assertEquals("Ice", type("frost").fuelTiers().get("ice").displayName());
        // Block paths are tier, then type, then furnace; for example, tier blazing of type ember
        // gives blazing_ember_furnace.
        for (String block : List.of("basic_ember_furnace", "blazing_ember_furnace", "ice_frost_furnace", "stone_smoking_furnace")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("custom_furnaces", block)), block);
        }
        assertEquals(FurnaceTypeDefinition.VanillaKind.SMOKING, type("smoking").vanillaKind());
        assertEquals(ResourceLocation.parse("mymod:soul"), type("soul").externalRecipeType());
        assertEquals(ResourceLocation.parse("create:splashing"), type("splashing").externalRecipeType());
        // The soul type itself is defined (checked above), but its tier gets no block because the
        // mod behind its recipe type is absent.
        assertFalse(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("custom_furnaces", "x_soul_furnace")), "mymod absent");
        // Ember gets a recipe schema, while the vanilla-kind smoking type gets none.
        assertTrue(game.kubejs.schemas.containsKey(ResourceLocation.parse("custom_furnaces:ember")));
        assertFalse(game.kubejs.schemas.containsKey(ResourceLocation.parse("custom_furnaces:smoking")));
    }

    @Test
    void serverScriptRecipesLoadAndCook() {
        var recipes = game.recipeManager.getAllRecipesFor(ModRecipes.recipeType("frost"));
        assertEquals(List.of("example:frost_ore"), recipes.stream().map(h -> h.id().toString()).toList(),
                "the recipe without an output stopped the rest of its listener");
        // The missing output shows up as a recorded error text rather than a failed boot.
        assertTrue(game.kubejs.errors.stream().anyMatch(e -> e.contains("input and output required")), game.kubejs.errors.toString());
        // The recipe never names iron ore, so this match can only come through the example:ores
        // tag.
        assertTrue(recipes.get(0).value().matches(new SingleRecipeInput(new ItemStack(Items.IRON_ORE)), game.level), "tag input");
        AbstractCookingRecipe ember = game.recipeManager.getAllRecipesFor(ModRecipes.recipeType("ember")).get(0).value();
        assertEquals(100, ember.getCookingTime());
        Player player = game.newPlayer(0);
        CustomFurnaceBlockEntity furnace = (CustomFurnaceBlockEntity) GameFixture.place(game, player, "custom_furnaces:basic_ember_furnace", new BlockPos(0, 1, 0));
        furnace.setItem(CustomFurnaceBlockEntity.SLOT_INPUT, new ItemStack(Items.IRON_ORE));
        furnace.setItem(CustomFurnaceBlockEntity.SLOT_FUEL, new ItemStack(Items.COAL));
        // 100 ticks is the ember cooking time read just above.
        game.tick(100);
        assertTrue(furnace.getItem(CustomFurnaceBlockEntity.SLOT_RESULT).is(Items.RAW_IRON));
        // Only one ore went in, so a count of 2 comes from the recipe's result size, not from
        // cooking twice.
        assertEquals(2, furnace.getItem(CustomFurnaceBlockEntity.SLOT_RESULT).getCount());
    }

    @Test
    void builderRulesForKeysAutoRegistrationAndDefineOrder() {
        // create registers the type at once, before any setter runs, so the default colour is
        // already visible.
        var auto = CustomFurnacesKubeJSPlugin.CustomFurnacesBinding.create("Auto");
        assertEquals("#C6C6C6", type("auto").color(), "registered by the factory, with no setter");
        auto.cookTime(90);
        // Fuel efficiency comes under both key styles (3 camelCase, 5 snake_case), while display
        // name comes only in snake_case.
        auto.color("#123456").tier("t", Map.of("fuelEfficiency", 3, "fuel_efficiency", 5, "display_name", "Snake"));
        assertEquals("#123456", type("auto").color(), "every setter registers again");
        assertEquals(3.0, type("auto").fuelTiers().get("t").fuelEfficiency(), "camelCase wins");
        assertEquals("Snake", type("auto").fuelTiers().get("t").displayName(), "snake_case when no camelCase");
        // Types created inside define stay out of the registry until the callback returns, then
        // join it in creation order.
        CustomFurnacesKubeJSPlugin.CustomFurnacesBinding.define(event -> {
            event.create("zeta").tier("a", Map.of());
            event.create("alpha").cookTime(50);
            assertTrue(FurnaceTypeRegistry.get("zeta").isEmpty(), "define registers when the callback returns");
        });
        List<String> ids = FurnaceTypeRegistry.all().stream().map(FurnaceTypeDefinition::id).toList();
        // alpha must sit directly after zeta, following the order of the create calls, not name
        // order.
        assertEquals(ids.indexOf("zeta") + 1, ids.indexOf("alpha"));
        assertEquals(50, type("alpha").cookTime());
    }
}
