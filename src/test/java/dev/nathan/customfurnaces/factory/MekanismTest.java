/*
 * Registers three extra tiers, boots with mekanism and custom_tiers reported as loaded, and checks
 * how factory tier ladders are merged. It also checks how Mekanism speed and energy upgrade items
 * get installed, and how tier installer items swap a factory for another tier while carrying its
 * items, upgrades and energy. The tiers must be added before boot, because the resolved ladders
 * decide which factory blocks are registered, as supreme_copper_factory shows. Tests share one
 * game and player and place factories at z -5, stepping x by 2.
 */
package dev.nathan.customfurnaces.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dev.nathan.customfurnaces.GameFixture;
import dev.nathan.customfurnaces.config.FurnaceTypeRegistry;
import dev.nathan.customtiers.config.TierRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;
import standin.StandInGame;

/** Mekanism and custom_tiers: tier ladders, machine upgrades, tier installers. */
class MekanismTest {
    @TempDir
    static Path dir;
    static StandInGame game;
    static Player player;
    static int nextX;

    @BeforeAll
    static void boot() throws Exception {
        // Overrides Mekanism's advanced tier: the resolved copper ladder then shows Refined with 6
        // lanes.
        TierRegistry.add(new TierRegistry.Tier("advanced", "Refined", "#FF8800", null, true, new TierRegistry.MekanismSection(6, "basic")));
        // Extends the ladder past ultimate with a 2-lane supreme whose previous tier is ultimate.
        TierRegistry.add(new TierRegistry.Tier("supreme", "Supreme", "#FFFFFF", "ultimate", true, new TierRegistry.MekanismSection(2, null)));
        // Has no Mekanism section and does not appear in the resolved copper ladder.
        TierRegistry.add(new TierRegistry.Tier("plain", "Plain", "#000000", null, false, null));
        // The mod list makes ModList report mekanism and custom_tiers as loaded while the tiers
        // resolve.
        game = GameFixture.boot(GameFixture.copyExample(dir), "--mods", "mekanism,custom_tiers");
        player = game.newPlayer(0);
    }

    static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    static FactoryBlockEntity factory(String block, BlockPos pos) {
        return (FactoryBlockEntity) GameFixture.place(game, player, "custom_furnaces:" + block, pos);
    }

    static InteractionResult useWith(ItemStack stack, BlockPos pos, boolean sneaking) {
        // The very stack object goes into inventory slot 0, so callers can read its count
        // afterwards to see how much was consumed. The sneak flag stays as set until the next
        // call.
        player.getInventory().setItem(0, stack);
        player.setShiftKeyDown(sneaking);
        return game.use(player, pos);
    }

    @Test
    void mekanismTiersWithCustomTiersReplacingAndExtendingThemWhileConfigTiersWin() {
        // Copper names no factory tiers of its own, so its ladder is built from the merged tier
        // sources, unlike smoking's explicit basic and grand.
        var copper = FurnaceTypeRegistry.get("copper").get();
        List<FactoryTierInfo> tiers = CustomTiersBridge.resolveFactoryTiers(copper);
        assertEquals(List.of("basic", "advanced", "elite", "ultimate", "supreme"), tiers.stream().map(FactoryTierInfo::id).toList());
        // Basic, elite and ultimate keep 3, 7 and 9 lanes; the custom tiers give advanced 6 and
        // the appended supreme 2.
        assertEquals(List.of(3, 6, 7, 9, 2), tiers.stream().map(FactoryTierInfo::processes).toList());
        assertEquals("Refined", tiers.get(1).displayName());
        assertEquals("#A0A0A0", tiers.get(0).color(), "Mekanism's base tier colour");
        assertEquals("elite", tiers.get(3).previous());
        assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse("custom_furnaces:supreme_copper_factory")));
        assertEquals(List.of("basic", "grand"), CustomTiersBridge.resolveFactoryTiers(FurnaceTypeRegistry.get("smoking").get())
                .stream().map(FactoryTierInfo::id).toList(), "explicit factory_tiers");
        ModList loaded = ModList.get();
        try {
            // Swapping in a mod list with only mekanism makes the resolver fall back to Mekanism's
            // own ladder. The finally block puts the original list back so later tests still see
            // custom_tiers.
            ModList.set(new ModList(Set.of("mekanism")));
            List<FactoryTierInfo> mekanism = CustomTiersBridge.resolveFactoryTiers(copper);
            assertEquals(List.of(3, 5, 7, 9), mekanism.stream().map(FactoryTierInfo::processes).toList());
            assertEquals("Advanced", mekanism.get(1).displayName());
            assertEquals(200_000, mekanism.get(1).energyCapacity());
        } finally {
            ModList.set(loaded);
        }
    }

    @Test
    void upgradesInstallUpToEightFromTheSlotOrBySneakUse() {
        BlockPos pos = new BlockPos(nextX += 2, 1, -5);
        FactoryBlockEntity factory = factory("basic_copper_factory", pos);
        // A three-lane factory's upgrade slot gets 10 speed upgrades; one tick installs the cap of
        // 8.
        factory.setItem(FactoryBlockEntity.upgradeSlot(3), new ItemStack(item("mekanism:upgrade_speed"), 10));
        factory.setItem(0, new ItemStack(Items.RAW_IRON));
        factory.energy().receiveEnergy(20000, false);
        game.tick(1);
        assertEquals(8, factory.speedUpgrades());
        assertEquals(2, factory.getItem(FactoryBlockEntity.upgradeSlot(3)).getCount(), "the rest stays");
        assertEquals(53, factory.getDataAccess().get(FactoryBlockEntity.DATA_PROGRESS_START + 3), "160 x 0.33");
        assertEquals(20000 - 182, factory.energy().getEnergyStored(), "usage 60 (3 lanes x 20) raised by speed");
        // Ticks 1 + 51 = 52 leave lane 0 one short of its 53-tick cook, so the output in slot 3 is
        // still empty.
        game.tick(51);
        assertTrue(factory.getItem(3).isEmpty(), "the shortened 53 ticks are counted once");
        game.tick(1);
        assertTrue(factory.getItem(3).is(Items.IRON_INGOT));
        ItemStack energyUpgrades = new ItemStack(item("mekanism:upgrade_energy"), 3);
        // Sneak-using with three energy upgrades installs all three and empties the held stack.
        assertEquals(InteractionResult.CONSUME, useWith(energyUpgrades, pos, true));
        assertEquals(3, factory.energyUpgrades());
        assertTrue(energyUpgrades.isEmpty());
        assertEquals(284_565, factory.energy().getMaxEnergyStored(), "Mekanism's formula on 120000");
        ItemStack ninth = new ItemStack(item("mekanism:upgrade_speed"));
        // Speed is already at 8, so a ninth is refused and the stack keeps its item.
        assertEquals(InteractionResult.FAIL, useWith(ninth, pos, true));
        assertEquals(1, ninth.getCount());
        // In creative, two more energy upgrades install (3 + 2 = 5) without shrinking the stack.
        // The flag is reset so later uses consume items again.
        player.getAbilities().instabuild = true;
        ItemStack kept = new ItemStack(item("mekanism:upgrade_energy"), 2);
        useWith(kept, pos, true);
        player.getAbilities().instabuild = false;
        assertEquals(5, factory.energyUpgrades());
        assertEquals(2, kept.getCount(), "creative keeps the stack");
        // Without sneaking, the use is not refused, but no upgrade gets installed.
        assertFalse(useWith(new ItemStack(item("mekanism:upgrade_energy")), pos, false) == InteractionResult.FAIL, "needs sneaking");
        assertEquals(5, factory.energyUpgrades());
    }

    @Test
    void tierInstallerSwapsToTheNextTierCarryingItsState() {
        BlockPos pos = new BlockPos(nextX += 2, 1, -5);
        // Placed while turned to yaw 90 so the factory faces EAST. Yaw goes back to 0 so later
        // placements are unaffected.
        player.setYRot(90);
        FactoryBlockEntity basic = factory("basic_copper_factory", pos);
        player.setYRot(0);
        // Lane 2's input is slot 2 and its output slot 5 (2 + 3) in the three-lane layout.
        basic.setItem(2, new ItemStack(Items.RAW_IRON, 4));
        basic.setItem(5, new ItemStack(Items.IRON_INGOT, 7));
        basic.installMachineUpgrade(FactoryUpgradeCompat.MachineUpgrade.SPEED, 2);
        basic.energy().receiveEnergy(5000, false);
        ItemStack elite = new ItemStack(item("mekanism:elite_tier_installer"), 2);
        // An elite installer does not follow basic, so nothing changes and both installers stay in
        // the stack.
        useWith(elite, pos, false);
        assertSame(basic, game.level.getBlockEntity(pos), "not the next tier");
        assertEquals(2, elite.getCount());
        ItemStack advanced = new ItemStack(item("mekanism:advanced_tier_installer"), 2);
        assertEquals(InteractionResult.CONSUME, useWith(advanced, pos, false));
        FactoryBlockEntity upgraded = (FactoryBlockEntity) game.level.getBlockEntity(pos);
        assertEquals("advanced", upgraded.tier().id());
        assertEquals(6, upgraded.processes());
        assertEquals(Direction.EAST, game.level.getBlockState(pos).getValue(FactoryBlock.FACING));
        assertEquals(4, upgraded.getItem(2).getCount());
        // With six lanes, outputs start at slot 6, so lane 2's seven ingots move from slot 5 to
        // slot 8.
        assertEquals(7, upgraded.getItem(2 + 6).getCount(), "lane 2 output moved to the new layout");
        assertEquals(2, upgraded.speedUpgrades());
        assertEquals(5000, upgraded.energy().getEnergyStored());
        // A successful install uses one installer from the stack of two.
        assertEquals(1, advanced.getCount());
    }

    @Test
    void installerToATierWithFewerLanesDropsTheOverflow() {
        BlockPos pos = new BlockPos(nextX += 2, 1, -5);
        FactoryBlockEntity ultimate = factory("ultimate_copper_factory", pos);
        // Ultimate has 9 lanes, so slot 1 is lane 1's input, slot 6 lane 6's input and slot 9 + 7
        // lane 7's output.
        ultimate.setItem(1, new ItemStack(Items.BEEF));
        ultimate.setItem(6, new ItemStack(Items.RAW_IRON, 3));
        ultimate.setItem(9 + 7, new ItemStack(Items.IRON_INGOT, 2));
        useWith(new ItemStack(item("custom_tiers:supreme_tier_installer")), pos, false);
        FactoryBlockEntity supreme = (FactoryBlockEntity) game.level.getBlockEntity(pos);
        // Supreme keeps only lanes 0 and 1. Lane 1's beef stays, while lane 6's raw iron and lane
        // 7's ingots are dropped as item entities, inputs first.
        assertEquals(2, supreme.processes());
        assertTrue(supreme.getItem(1).is(Items.BEEF));
        // Every entity in the level is cast to ItemEntity, so the two drops must be the only
        // entities present.
        List<ItemStack> dropped = game.level.entities.stream().map(e -> ((ItemEntity) e).getItem()).toList();
        assertEquals(2, dropped.size());
        assertTrue(dropped.get(0).is(Items.RAW_IRON) && dropped.get(0).getCount() == 3);
        assertTrue(dropped.get(1).is(Items.IRON_INGOT) && dropped.get(1).getCount() == 2);
    }

    @Test
    void installerIdsNameTheTargetTierOrTheFromToPair() {
        // A Mekanism installer yields a from->to pair, a custom_tiers installer just the target
        // tier id.
        assertEquals("basic->advanced", FactoryUpgradeCompat.installerTargetTierId(new ItemStack(item("mekanism:advanced_tier_installer"))));
        assertEquals("supreme", FactoryUpgradeCompat.installerTargetTierId(new ItemStack(item("custom_tiers:supreme_tier_installer"))));
        // An item registered now, with no installer behind it, still resolves to mythic from its
        // id in the custom_tiers namespace.
        Item byKey = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("custom_tiers:mythic_tier_installer"), new Item(new Item.Properties()));
        assertEquals("mythic", FactoryUpgradeCompat.installerTargetTierId(new ItemStack(byKey)));
        // A mekanism id with text after _tier_installer does not match, and a plain item gives
        // null.
        Item mekByKey = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse("mekanism:elite_tier_installer_x"), new Item(new Item.Properties()));
        assertNull(FactoryUpgradeCompat.installerTargetTierId(new ItemStack(mekByKey)));
        assertNull(FactoryUpgradeCompat.installerTargetTierId(new ItemStack(Items.COAL)));
        // The elite installer matches a move from ADVANCED to elite, so the from tier is compared
        // without regard to case. A custom_tiers installer never counts as a Mekanism one.
        assertTrue(FactoryUpgradeCompat.mekInstallerMatches(new ItemStack(item("mekanism:elite_tier_installer")), "ADVANCED", "elite"));
        assertFalse(FactoryUpgradeCompat.mekInstallerMatches(new ItemStack(item("custom_tiers:supreme_tier_installer")), "ultimate", "supreme"));
    }
}
