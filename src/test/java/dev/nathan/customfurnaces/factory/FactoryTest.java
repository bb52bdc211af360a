/*
 * Boots one game from a copied example config and checks factory blocks end to end. It covers
 * which tier blocks get registered, how lanes cook only while stored energy covers their cost,
 * what survives a reload, and how the menu and screen lay out and draw the lanes. All tests share
 * the game and player made once in boot, so each test places its factory at a fresh x through
 * factory. Energy goes in through the level's block capability lookup, while items are set
 * directly on the block entity's slots.
 */
package dev.nathan.customfurnaces.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dev.nathan.customfurnaces.GameFixture;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import standin.StandInGame;

/** Factories: tiers, lanes on energy, the GUI, save and load. */
class FactoryTest {
    /**
     * JUnit fills a static TempDir before the BeforeAll method runs, so boot can copy the example
     * config into it.
     */
    @TempDir
    static Path dir;
    static StandInGame game;
    static Player player;
    /**
     * Shared by every test and bumped by 2 before each placement, so factories land at x = 2, 4, 6
     * and so on, one block apart whatever the test order.
     */
    static int nextX;

    @BeforeAll
    static void boot() throws Exception {
        // The example config must be on disk before boot, because the tiers it lists decide which
        // factory blocks get registered.
        game = GameFixture.boot(GameFixture.copyExample(dir));
        // The lanes test expects factories placed by this player to face EAST.
        player = game.newPlayer(90);
    }

    static FactoryBlockEntity factory(String block) {
        BlockPos pos = new BlockPos(nextX += 2, 1, 5);
        return (FactoryBlockEntity) GameFixture.place(game, player, "custom_furnaces:" + block, pos);
    }

    static IEnergyStorage energy(FactoryBlockEntity factory) {
        // Energy is fed through the capability on the NORTH face rather than through energy(), so
        // these inserts use the same lookup other blocks would.
        return game.level.getCapability(Capabilities.EnergyStorage.BLOCK, factory.getBlockPos(), Direction.NORTH);
    }

    @Test
    void configTiersOrTheBuiltInLadderGiveOneFactoryPerTier() {
        // The path suffix keeps only factory blocks. The list comparison is order-sensitive, so it
        // also fixes the order in which keySet returns them: the four copper tiers, then the two
        // smoking tiers.
        List<String> factories = BuiltInRegistries.BLOCK.keySet().stream().map(ResourceLocation::getPath).filter(p -> p.endsWith("_factory")).toList();
        assertEquals(List.of("basic_copper_factory", "advanced_copper_factory", "elite_copper_factory", "ultimate_copper_factory",
                "basic_smoking_factory", "grand_smoking_factory"), factories);
        // grand_smoking_factory's 12 lanes come from its configured tier, and
        // advanced_copper_factory's 5 from the ladder used for copper.
        assertEquals(12, factory("grand_smoking_factory").processes());
        assertEquals(5, factory("advanced_copper_factory").processes());
    }

    @Test
    void lanesCookOnEnergyAndWaitWithoutIt() {
        FactoryBlockEntity factory = factory("basic_smoking_factory");
        assertEquals(Direction.EAST, factory.getBlockState().getValue(FactoryBlock.FACING));
        // Input slots are 0..2 and lane i outputs to slot i + 3 on this three-lane factory, so
        // lanes 0 and 2 get beef and lane 1 stays empty.
        factory.setItem(0, new ItemStack(Items.BEEF, 2));
        factory.setItem(2, new ItemStack(Items.BEEF));
        game.tick(5);
        // DATA_PROGRESS_START + lane reads that lane's progress; five ticks with an empty buffer
        // leave it at 0.
        assertEquals(0, factory.getDataAccess().get(FactoryBlockEntity.DATA_PROGRESS_START), "no energy, no progress");
        assertFalse(game.level.getBlockState(factory.getBlockPos()).getValue(BlockStateProperties.LIT));
        assertEquals(4000, energy(factory).receiveEnergy(4000, false));
        game.tick(50);
        // Two busy lanes at 40 FE each for 50 ticks is 2 × 40 × 50 = 4000, exactly what was
        // received, so the buffer is drained just as progress reaches 50.
        assertEquals(0, energy(factory).getEnergyStored(), "2 lanes x 40 FE for 50 ticks");
        assertEquals(50, factory.getDataAccess().get(FactoryBlockEntity.DATA_PROGRESS_START));
        game.tick(10);
        // Ten ticks without energy leave lane 2 at 50 rather than resetting it, and the block is
        // no longer lit.
        assertEquals(50, factory.getDataAccess().get(FactoryBlockEntity.DATA_PROGRESS_START + 2), "waits and keeps its progress");
        assertFalse(game.level.getBlockState(factory.getBlockPos()).getValue(BlockStateProperties.LIT));
        energy(factory).receiveEnergy(40000, false);
        // With fresh energy, 50 more ticks bring both lanes from 50 to 100 and finish the beef.
        // Lane 0 started with 2 beef, so 1 remains, and the empty lane 1 has no output.
        game.tick(50);
        assertTrue(factory.getItem(3).is(Items.COOKED_BEEF), "lane 0 output");
        assertTrue(factory.getItem(5).is(Items.COOKED_BEEF), "lane 2 output");
        assertTrue(factory.getItem(4).isEmpty());
        assertEquals(1, factory.getItem(0).getCount());
        assertTrue(game.level.getBlockState(factory.getBlockPos()).getValue(BlockStateProperties.LIT));
    }

    @Test
    void workingFactoryKeepsItsStateThroughSaveAndLoad() {
        FactoryBlockEntity factory = factory("basic_copper_factory");
        // On this three-lane factory, slot 1 is lane 1's input and slot 4 its output (1 + 3).
        factory.setItem(1, new ItemStack(Items.RAW_IRON, 3));
        factory.setItem(4, new ItemStack(Items.IRON_INGOT, 5));
        factory.installMachineUpgrade(FactoryUpgradeCompat.MachineUpgrade.ENERGY, 2);
        energy(factory).receiveEnergy(10000, false);
        game.tick(20);
        int energy = factory.energy().getEnergyStored();
        // reload hands back a new block entity built from saved data, so every later check reads
        // loaded, not factory.
        FactoryBlockEntity loaded = (FactoryBlockEntity) game.reload(factory.getBlockPos());
        assertEquals(energy, loaded.energy().getEnergyStored());
        assertEquals(2, loaded.energyUpgrades());
        assertEquals(factory.energy().getMaxEnergyStored(), loaded.energy().getMaxEnergyStored());
        assertEquals(20, loaded.getDataAccess().get(FactoryBlockEntity.DATA_PROGRESS_START + 1));
        // The entry at DATA_PROGRESS_START + processes + lane holds lane 1's total cook time of
        // 160, next to its progress of 20.
        assertEquals(160, loaded.getDataAccess().get(FactoryBlockEntity.DATA_PROGRESS_START + 3 + 1));
        assertEquals(3, loaded.getItem(1).getCount());
        assertEquals(5, loaded.getItem(4).getCount());
        // 20 saved ticks plus 140 more reach the 160 total, adding one ingot to the 5 already in
        // the output.
        game.tick(140);
        assertEquals(6, loaded.getItem(4).getCount());
    }

    @Test
    void factoryScreenShowsLanesEnergyAndTooltipsAndShiftClickRoutes() throws Exception {
        FactoryBlockEntity factory = factory("basic_copper_factory");
        energy(factory).receiveEnergy(10000, false);
        factory.setItem(0, new ItemStack(Items.RAW_IRON, 2));
        game.use(player, factory.getBlockPos());
        FactoryScreen screen = assertInstanceOf(FactoryScreen.class, game.screen);
        FactoryMenu menu = (FactoryMenu) game.clientMenu;
        player.getInventory().setItem(9, new ItemStack(Items.BEEF, 5));
        // Menu slots 0..6 are the factory's 3 inputs, 3 outputs and upgrade slot (2 × 3 + 1), so
        // menu slot 7 is player inventory slot 9, where the beef was put.
        game.openMenu.quickMove(player, 7);
        // Slot 0 already holds raw iron, so the beef goes to slot 1, the first free input.
        assertTrue(factory.getItem(1).is(Items.BEEF), "inventory to the first free input");
        game.openMenu.quickMove(player, 1);
        assertTrue(factory.getItem(1).isEmpty() && player.getInventory().getItem(8).is(Items.BEEF), "machine back to the inventory");
        game.tick(40);
        // Forty ticks into a 160-tick cook gives 40 / 160 = 0.25.
        assertEquals(40F / 160F, menu.progress(0), 1e-6, "menu reads the block entity's data layout");
        assertEquals(factory.energy().getEnergyStored(), menu.energyStored());
        int left = screen.getGuiLeft();
        int top = screen.getGuiTop();
        // Six pixels into the bar and two above its bottom edge, a point that lies in the filled
        // part for any non-zero energy level.
        int ex = left + FactoryGuiLayout.energyX(3) + 6;
        int ey = top + FactoryGuiLayout.energyY() + FactoryGuiLayout.energyH(3) - 2;
        GuiGraphics hover = game.render(ex, ey);
        StandInGame.savePng(hover, Path.of("target/screens/factory_3.png"));
        assertEquals(0xFFE05050, hover.image().getRGB(ex, ey), "energy bar filled from the bottom");
        assertEquals(0xFF101010, hover.image().getRGB(ex, top + FactoryGuiLayout.energyY() + 1), "empty above the energy level");
        assertEquals(0xFFFFFFFF, hover.image().getRGB(left + FactoryGuiLayout.inputX(0) + 2, top + FactoryGuiLayout.arrowY(0) + 7), "lane 0 progress");
        // The buffer took 10000 FE, and 40 ticks of one lane at 20 FE each use 800, leaving 9200,
        // shown as 9.2k. Zero of the eight possible speed upgrades are installed.
        assertTrue(hover.tooltips.contains("9.2k / 20.0k FE") && hover.tooltips.contains("Speed: 0/8"), hover.tooltips.toString());
        GuiGraphics slotHint = game.render(left + FactoryGuiLayout.upgradeSlotX(3) + 4, top + FactoryGuiLayout.upgradeSlotY(3) + 4);
        assertEquals(List.of("Speed / Energy upgrades"), slotHint.tooltips);
        // Sixty pixels right of the bar point, nothing shows a tooltip.
        assertEquals(List.of(), game.render(ex + 60, ey).tooltips);
    }

    @Test
    void wideTierWrapsLanesPastNine() throws Exception {
        FactoryBlockEntity factory = factory("grand_smoking_factory");
        factory.setItem(9, new ItemStack(Items.BEEF));
        game.use(player, factory.getBlockPos());
        StandInGame.savePng(game.render(0, 0), Path.of("target/screens/factory_12.png"));
        FactoryMenu menu = (FactoryMenu) game.clientMenu;
        // With twelve lanes, slot 9 starts a second row: back at lane 0's x, one input/output pair
        // lower.
        assertEquals(FactoryGuiLayout.inputX(0), menu.getSlot(9).x);
        assertEquals(FactoryGuiLayout.inputY(0) + FactoryGuiLayout.pairHeight(), menu.getSlot(9).y);
        assertEquals(2, FactoryGuiLayout.rows(12));
        assertEquals(220, FactoryGuiLayout.imageWidth(12));
        // Menu slot 12 × 2 + 1 + 27 = 52 is the first hotbar slot, after 25 factory slots and 27
        // main inventory slots.
        assertEquals(FactoryGuiLayout.playerInvY(12) + 58, menu.getSlot(12 * 2 + 1 + 27).y, "hotbar below the second row");
        // The upgrade slot must fit inside the machine area even with two rows of lanes.
        assertTrue(FactoryGuiLayout.upgradeSlotY(12) + 18 <= FactoryGuiLayout.machineBottom(12));
    }
}
