/*
 * Boots with JEI and hauntfurnace reported as loaded, plus an extra ash furnace type whose only
 * fan catalyst names an unknown block. It then reads what the plugin registered in the JeiRuntime:
 * categories, recipes per type, slot layouts, drawn extras and catalysts. click opens a fresh
 * furnace screen and asks JEI which recipe types a click at a point opens.
 */
package dev.nathan.customfurnaces.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dev.nathan.customfurnaces.GameFixture;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import standin.JeiRuntime;
import standin.StandInGame;

/** JEI categories, recipes, catalysts and the furnace screen's click area. */
class JeiPluginTest {
    @TempDir
    static Path dir;
    static StandInGame game;
    static JeiRuntime jei;

    @BeforeAll
    static void boot() throws Exception {
        GameFixture.copyExample(dir);
        // Ash has a single stone tier and a fan catalyst block id that does not resolve.
        Files.writeString(dir.resolve("config/custom_furnaces/types/ash.json"),
                "{\"fan\": {\"block_catalysts\": [\"minecraft:no_such_block\"]}, \"tiers\": [{\"id\": \"stone\"}]}");
        // hauntfurnace must be listed for the haunting furnace's click area to map to its recipe
        // type.
        game = GameFixture.boot(dir, "--mods", "jei,hauntfurnace");
        jei = game.jei;
    }

    static List<Item> items(List<ItemStack> stacks) {
        return stacks.stream().map(ItemStack::getItem).toList();
    }

    static Item item(String path) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("custom_furnaces", path));
    }

    @Test
    void ownRecipeTypeCategoryShowsItsRecipesAndFurnaceCatalysts() {
        RecipeType<?> copper = CustomFurnacesJeiRecipeTypes.forType("copper");
        assertEquals("Copper Furnace", jei.categories.get(copper).getTitle().getString());
        // The example datapack gives the copper type two recipes.
        assertEquals(2, jei.recipes.get(copper).size());
        RecipeHolder<?> rawIron = (RecipeHolder<?>) jei.recipes.get(copper).stream()
                .filter(r -> ((RecipeHolder<?>) r).id().getPath().equals("copper_raw_iron")).findFirst().get();
        @SuppressWarnings("unchecked")
        JeiRuntime.Layout layout = jei.layout((RecipeType<Object>) copper, rawIron);
        // Slot 0 is the input and slot 2 the output.
        assertEquals(RecipeIngredientRole.INPUT, layout.slots().get(0).role());
        assertEquals(List.of(Items.RAW_IRON), items(layout.slots().get(0).stacks()));
        assertEquals(RecipeIngredientRole.OUTPUT, layout.slots().get(2).role());
        assertEquals(List.of(Items.IRON_INGOT), items(layout.slots().get(2).stacks()));
        // 160 ticks at 20 ticks a second shows as 8.0s at (0, 44), with the flame animated over
        // 160 ticks at (1, 20).
        assertTrue(layout.extras().contains("text:8.0s@0,44") && layout.extras().contains("flame:160@1,20"), layout.extras().toString());
        assertEquals(List.of("46,1:0.7 XP"), layout.drawn());
        // Catalysts are both copper furnace tiers, then the four copper factory tiers, in that
        // order.
        assertEquals(List.of(item("stone_copper_furnace"), item("iron_copper_furnace"), item("basic_copper_factory"),
                item("advanced_copper_factory"), item("elite_copper_factory"), item("ultimate_copper_factory")), items(jei.catalysts.get(copper)));
    }

    @Test
    void fanCategoryListsTheTypeRecipesWithCatalystBlocksAndBuckets() {
        RecipeType<?> fan = CustomFurnacesJeiRecipeTypes.forFan("copper");
        assertEquals("Fan Copper Furnace", jei.categories.get(fan).getTitle().getString());
        assertEquals(2, jei.recipes.get(fan).size());
        @SuppressWarnings("unchecked")
        Object recipe = jei.recipes.get(fan).get(0);
        JeiRuntime.Layout layout = jei.layout((RecipeType<Object>) fan, recipe);
        assertEquals(RecipeIngredientRole.CATALYST, layout.slots().get(1).role());
        // The fan recipe's catalyst slot offers a magma block and a lava bucket.
        assertEquals(List.of(Items.MAGMA_BLOCK, Items.LAVA_BUCKET), items(layout.slots().get(1).stacks()));
        assertEquals(List.of(Items.FURNACE, Items.MAGMA_BLOCK), items(jei.catalysts.get(fan)), "no Create: the furnace stands for the fan");
        @SuppressWarnings("unchecked")
        RecipeType<Object> ash = (RecipeType<Object>) (RecipeType<?>) CustomFurnacesJeiRecipeTypes.forFan("ash");
        // Copper's fan recipe laid out in the ash category drops the unknown block, leaving only
        // the magma block.
        assertEquals(List.of(Items.MAGMA_BLOCK), items(jei.layout(ash, recipe).slots().get(1).stacks()), "no catalyst resolves");
    }

    @Test
    void furnacesAreCatalystsOfTheirJeiTypeAndTheArrowOpensIt() {
        assertTrue(items(jei.catalysts.get(RecipeTypes.BLASTING)).contains(item("iron_blasting_furnace")));
        // On the stone copper furnace, (80, 40) is inside the arrow's click area and (70, 40) is
        // outside it.
        assertEquals(List.of(CustomFurnacesJeiRecipeTypes.forType("copper")), click("stone_copper_furnace", 80, 40));
        assertEquals(List.of(), click("stone_copper_furnace", 70, 40));
        assertEquals(List.of(RecipeTypes.BLASTING), click("iron_blasting_furnace", 100, 50));
        // The haunting furnace opens hauntfurnace's haunting type.
        assertEquals(List.of(RecipeType.create("hauntfurnace", "haunting", Object.class)), click("soul_haunting_furnace", 80, 34));
    }

    /**
     * A counter separate from the tests' own, placing click's furnaces along z 9.
     */
    static int nextX;

    /** Opens a furnace's screen and clicks at (x, y) relative to the GUI's corner. */
    static List<RecipeType<?>> click(String block, int x, int y) {
        // Each click gets a new player and a new furnace, so screens from earlier calls play no
        // part.
        Player player = game.newPlayer(0);
        BlockPos pos = new BlockPos(nextX += 2, 1, 9);
        GameFixture.place(game, player, "custom_furnaces:" + block, pos);
        game.use(player, pos);
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) game.screen;
        // Adds the GUI corner so x and y are given relative to the screen's top-left.
        return jei.click(screen, screen.getGuiLeft() + x, screen.getGuiTop() + y);
    }
}
