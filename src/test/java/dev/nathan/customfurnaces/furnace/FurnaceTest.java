/*
 * Writes one extra copper recipe into the copied example datapack, boots once, and places furnaces
 * as a player would. It then ticks the level to check tier cook speeds, scaled fuel, fuel slot
 * buckets, hopper face rules, the screen, save and load, and which recipe types each furnace
 * accepts. Every furnace gets a fresh x, and all share one game, so each tick also runs furnaces
 * from earlier tests; each test reads only its own.
 */
package dev.nathan.customfurnaces.furnace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dev.nathan.customfurnaces.GameFixture;
import dev.nathan.customfurnaces.registry.ModRecipes;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import standin.StandInGame;

/** Furnace blocks: cooking, GUI, save and load, own and vanilla recipe types. */
class FurnaceTest {
    @TempDir
    static Path dir;
    static StandInGame game;
    static Player player;
    static int nextX;

    @BeforeAll
    static void boot() throws Exception {
        GameFixture.copyExample(dir);
        // The wet sponge recipe sets no cookingtime, so it takes the copper type's cook time. It
        // is written before boot so the datapack loads it.
        Files.writeString(dir.resolve("datapacks/example/data/example/recipe/copper_wet_sponge.json"),
                "{\"type\": \"custom_furnaces:copper\", \"ingredient\": {\"item\": \"minecraft:wet_sponge\"}, \"result\": {\"id\": \"minecraft:sponge\"}}");
        game = GameFixture.boot(dir);
        // The placement test expects furnaces placed by this player to face SOUTH.
        player = game.newPlayer(180);
    }

    /** Places the block as the player does, at a fresh position. */
    static CustomFurnaceBlockEntity furnace(String block, ItemStack input, ItemStack fuel) {
        BlockPos pos = new BlockPos(nextX += 2, 1, 0);
        CustomFurnaceBlockEntity furnace = (CustomFurnaceBlockEntity) GameFixture.place(game, player, "custom_furnaces:" + block, pos);
        // Input and fuel are set right after placement, so nothing burns until the first tick.
        furnace.setItem(CustomFurnaceBlockEntity.SLOT_INPUT, input);
        furnace.setItem(CustomFurnaceBlockEntity.SLOT_FUEL, fuel);
        return furnace;
    }

    static boolean lit(CustomFurnaceBlockEntity furnace) {
        return game.level.getBlockState(furnace.getBlockPos()).getValue(BlockStateProperties.LIT);
    }

    @Test
    void placedFurnaceFacesThePlayerAndCooksAtItsTierSpeedWithScaledFuel() {
        CustomFurnaceBlockEntity stone = furnace("stone_copper_furnace", new ItemStack(Items.RAW_IRON, 4), new ItemStack(Items.COAL));
        CustomFurnaceBlockEntity iron = furnace("iron_copper_furnace", new ItemStack(Items.RAW_IRON, 4), new ItemStack(Items.COAL));
        assertEquals(Direction.SOUTH, stone.getBlockState().getValue(CustomFurnaceBlock.FACING));
        assertFalse(lit(stone));
        // The stone tier cooks raw iron in 160 ticks and the iron tier in 160 / 2 = 80, so 80
        // ticks give 0 and 1 ingots, and 160 ticks give 1 and 2.
        game.tick(80);
        assertTrue(lit(stone) && lit(iron));
        // Coal's 1600 ticks of burn are scaled by fuel efficiency: 1 on stone, 2 on iron.
        assertEquals(1600, stone.getDataAccess().get(CustomFurnaceBlockEntity.DATA_LIT_DURATION));
        assertEquals(3200, iron.getDataAccess().get(CustomFurnaceBlockEntity.DATA_LIT_DURATION), "coal 1600 x fuel efficiency 2");
        assertEquals(0, stone.getItem(CustomFurnaceBlockEntity.SLOT_RESULT).getCount());
        assertEquals(1, iron.getItem(CustomFurnaceBlockEntity.SLOT_RESULT).getCount(), "speed 2 halves the 160-tick cook time");
        game.tick(80);
        assertEquals(1, stone.getItem(CustomFurnaceBlockEntity.SLOT_RESULT).getCount());
        assertEquals(2, iron.getItem(CustomFurnaceBlockEntity.SLOT_RESULT).getCount());
    }

    @Test
    void fireGoesOutWhenFuelRunsOutAndLavaLeavesItsBucket() {
        CustomFurnaceBlockEntity stick = furnace("stone_copper_furnace", new ItemStack(Items.RAW_IRON, 4), new ItemStack(Items.STICK));
        CustomFurnaceBlockEntity lava = furnace("stone_copper_furnace", new ItemStack(Items.RAW_IRON, 4), new ItemStack(Items.LAVA_BUCKET));
        // The first tick lights both furnaces, and lava leaves its empty bucket in the fuel slot.
        game.tick(1);
        assertTrue(lit(stick));
        assertTrue(lava.getItem(CustomFurnaceBlockEntity.SLOT_FUEL).is(Items.BUCKET));
        // After 1 + 100 ticks the stick's 100 ticks of burn are gone. Raw iron needs 160, so no
        // result was made.
        game.tick(100);
        assertFalse(lit(stick), "a stick burns 100 ticks");
        assertEquals(0, stick.getItem(CustomFurnaceBlockEntity.SLOT_RESULT).getCount());
    }

    @Test
    void wetSpongeFillsTheBucketInTheFuelSlot() {
        CustomFurnaceBlockEntity furnace = furnace("stone_copper_furnace", new ItemStack(Items.WET_SPONGE), new ItemStack(Items.COAL));
        game.tick(1);
        // The coal already lit on the first tick keeps burning, so the fuel slot can take a
        // bucket.
        furnace.setItem(CustomFurnaceBlockEntity.SLOT_FUEL, new ItemStack(Items.BUCKET));
        // In 160 ticks the sponge finishes, and as it does the bucket in the fuel slot becomes a
        // water bucket.
        game.tick(160);
        assertTrue(furnace.getItem(CustomFurnaceBlockEntity.SLOT_RESULT).is(Items.SPONGE));
        assertTrue(furnace.getItem(CustomFurnaceBlockEntity.SLOT_FUEL).is(Items.WATER_BUCKET));
    }

    @Test
    void fuelIsKeptWhileTheResultCannotGoIntoTheOutput() {
        CustomFurnaceBlockEntity full = furnace("stone_copper_furnace", new ItemStack(Items.RAW_IRON), new ItemStack(Items.COAL));
        full.setItem(CustomFurnaceBlockEntity.SLOT_RESULT, new ItemStack(Items.IRON_INGOT, 64));
        CustomFurnaceBlockEntity other = furnace("stone_copper_furnace", new ItemStack(Items.RAW_IRON), new ItemStack(Items.COAL));
        other.setItem(CustomFurnaceBlockEntity.SLOT_RESULT, new ItemStack(Items.COOKED_BEEF));
        CustomFurnaceBlockEntity nearlyFull = furnace("stone_copper_furnace", new ItemStack(Items.RAW_IRON, 2), new ItemStack(Items.COAL));
        nearlyFull.setItem(CustomFurnaceBlockEntity.SLOT_RESULT, new ItemStack(Items.IRON_INGOT, 63));
        // 400 ticks are enough for two 160-tick cooks. A furnace whose output is full, or holds a
        // different item, never lights, so its coal stays. In the third, 63 + 1 reaches 64 and the
        // second raw iron stays in the input.
        game.tick(400);
        assertFalse(lit(full));
        assertEquals(1, full.getItem(CustomFurnaceBlockEntity.SLOT_FUEL).getCount());
        assertEquals(1, other.getItem(CustomFurnaceBlockEntity.SLOT_FUEL).getCount());
        assertEquals(64, nearlyFull.getItem(CustomFurnaceBlockEntity.SLOT_RESULT).getCount());
        assertEquals(1, nearlyFull.getItem(CustomFurnaceBlockEntity.SLOT_INPUT).getCount(), "stops at the stack limit");
    }

    @Test
    void hopperFacesFollowTheVanillaFurnace() {
        CustomFurnaceBlockEntity furnace = furnace("stone_copper_furnace", ItemStack.EMPTY, ItemStack.EMPTY);
        // Top holds the input, bottom the result and fuel slots, and sides the fuel slot.
        assertArrayEquals(new int[] {0}, furnace.getSlotsForFace(Direction.UP));
        assertArrayEquals(new int[] {2, 1}, furnace.getSlotsForFace(Direction.DOWN));
        assertArrayEquals(new int[] {1}, furnace.getSlotsForFace(Direction.EAST));
        // Only an empty bucket may leave the fuel slot from below; coal stays in.
        assertTrue(furnace.canTakeItemThroughFace(1, new ItemStack(Items.BUCKET), Direction.DOWN));
        assertFalse(furnace.canTakeItemThroughFace(1, new ItemStack(Items.COAL), Direction.DOWN));
        assertTrue(furnace.canPlaceItemThroughFace(1, new ItemStack(Items.COAL), Direction.EAST));
        // Sides accept fuel only into the fuel slot, and the result slot takes nothing from the
        // top.
        assertFalse(furnace.canPlaceItemThroughFace(1, new ItemStack(Items.RAW_IRON), Direction.EAST));
        assertFalse(furnace.canPlaceItemThroughFace(2, new ItemStack(Items.RAW_IRON), Direction.UP));
    }

    @Test
    void usingTheFurnaceOpensItsScreenWhereShiftClickSortsAndProgressIsDrawn() throws Exception {
        CustomFurnaceBlockEntity furnace = furnace("stone_copper_furnace", ItemStack.EMPTY, ItemStack.EMPTY);
        game.use(player, furnace.getBlockPos());
        CustomFurnaceScreen screen = assertInstanceOf(CustomFurnaceScreen.class, game.screen);
        assertEquals("Copper Furnace", screen.getTitle().getString());
        player.getInventory().setItem(9, new ItemStack(Items.COAL, 3));
        player.getInventory().setItem(10, new ItemStack(Items.RAW_IRON, 2));
        // Menu slots 0..2 belong to the furnace, so menu slots 3 and 4 are player inventory slots
        // 9 and 10. Coal goes to fuel, raw iron to input.
        game.openMenu.quickMove(player, 3);
        game.openMenu.quickMove(player, 4);
        assertEquals(3, furnace.getItem(CustomFurnaceBlockEntity.SLOT_FUEL).getCount());
        assertEquals(2, furnace.getItem(CustomFurnaceBlockEntity.SLOT_INPUT).getCount());
        game.tick(80);
        GuiGraphics graphics = game.render(0, 0);
        StandInGame.savePng(graphics, Path.of("target/screens/furnace.png"));
        int left = screen.getGuiLeft();
        int top = screen.getGuiTop();
        // Pixels are compared with the colour the renderer uses for each sprite.
        int flame = GuiGraphics.spriteColor(ResourceLocation.withDefaultNamespace("container/furnace/lit_progress"));
        int arrow = GuiGraphics.spriteColor(ResourceLocation.withDefaultNamespace("container/furnace/burn_progress"));
        assertEquals(flame, graphics.image().getRGB(left + 62, top + 49), "flame burning");
        assertEquals(arrow, graphics.image().getRGB(left + 80, top + 40), "arrow started");
        // 80 of 160 ticks is halfway, so the arrow covers left + 80 but not yet left + 92.
        assertTrue(graphics.image().getRGB(left + 92, top + 40) != arrow, "arrow half way");
        // Drawn text is recorded as x,y:text.
        assertTrue(graphics.texts.contains((left + 46) + "," + (top + 6) + ":Copper Furnace"), graphics.texts.toString());
    }

    @Test
    void burningFurnaceGoesOnAfterSaveAndLoadEvenPastAShortBurnTime() {
        CustomFurnaceBlockEntity furnace = furnace("iron_copper_furnace", new ItemStack(Items.RAW_IRON, 4), new ItemStack(Items.LAVA_BUCKET));
        game.tick(50);
        CustomFurnaceBlockEntity loaded = (CustomFurnaceBlockEntity) game.reload(furnace.getBlockPos());
        // Lava's 20000 ticks times fuel efficiency 2 is 40000. It was set on the first tick and
        // counted down on the other 49 of 50, giving 39951. That is above 32767, the largest
        // short, so the saved lit time must survive in a wider type.
        assertEquals(39951, loaded.getDataAccess().get(CustomFurnaceBlockEntity.DATA_LIT_TIME));
        assertEquals(100, loaded.getDataAccess().get(CustomFurnaceBlockEntity.DATA_COOKING_PROGRESS), "speed 2");
        assertTrue(loaded.getItem(CustomFurnaceBlockEntity.SLOT_FUEL).is(Items.BUCKET));
        // 100 + 30 × 2 = 160 finishes the first raw iron while the lava still burns.
        game.tick(30);
        assertTrue(lit(loaded));
        assertEquals(1, loaded.getItem(CustomFurnaceBlockEntity.SLOT_RESULT).getCount());
        assertEquals(3, loaded.getItem(CustomFurnaceBlockEntity.SLOT_INPUT).getCount());
    }

    @Test
    void ownRecipeTypeTakesTheTypeCookTimeAndOnlyItsRecipesCook() {
        // The id names a recipe in the example datapack; it decodes as a cooking recipe of the
        // copper type.
        AbstractCookingRecipe rawIron = (AbstractCookingRecipe) game.recipeManager.byKey(ResourceLocation.parse("example:copper_raw_iron")).get().value();
        assertEquals(ModRecipes.recipeType("copper"), rawIron.getType());
        assertEquals(160, rawIron.getCookingTime(), "no cookingtime: the type's cook_time");
        CustomFurnaceBlockEntity beef = furnace("stone_copper_furnace", new ItemStack(Items.BEEF), new ItemStack(Items.COAL));
        CustomFurnaceBlockEntity cobble = furnace("stone_copper_furnace", new ItemStack(Items.COBBLESTONE), new ItemStack(Items.COAL));
        // Beef's recipe sets 100 ticks, so it is done within 100 ticks on stone.
        game.tick(100);
        assertTrue(beef.getItem(CustomFurnaceBlockEntity.SLOT_RESULT).is(Items.COOKED_BEEF), "cookingtime 100");
        // With no copper recipe for cobblestone nothing starts, so even the coal is never burned.
        assertEquals(1, cobble.getItem(CustomFurnaceBlockEntity.SLOT_INPUT).getCount(), "smelting recipe is not the copper type's");
        assertEquals(1, cobble.getItem(CustomFurnaceBlockEntity.SLOT_FUEL).getCount());
    }

    @Test
    void vanillaBlastingTypeCooksBlastingRecipesOnly() {
        CustomFurnaceBlockEntity ore = furnace("iron_blasting_furnace", new ItemStack(Items.RAW_IRON), new ItemStack(Items.COAL));
        CustomFurnaceBlockEntity cobble = furnace("iron_blasting_furnace", new ItemStack(Items.COBBLESTONE), new ItemStack(Items.COAL));
        // 100 / 1.5 is 66.7, so the ingot is out on the 67th tick.
        game.tick(67);
        assertTrue(ore.getItem(CustomFurnaceBlockEntity.SLOT_RESULT).is(Items.IRON_INGOT), "100 ticks at speed 1.5");
        assertEquals(1, cobble.getItem(CustomFurnaceBlockEntity.SLOT_INPUT).getCount());
    }
}
