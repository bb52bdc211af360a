/*
 * Boots with the create and hauntfurnace mods enabled and an extra blaze type that has a fan. It
 * exercises the fan processing types the mod registers and a furnace on the hauntfurnace recipe
 * type. The at helper places a block and asks FanProcessingType.getAt which type applies there, so
 * catalyst matching and priority go through the same lookup a fan uses.
 */
package dev.nathan.customfurnaces.create;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.simibubi.create.api.registry.CreateRegistries;
import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;

import dev.nathan.customfurnaces.GameFixture;
import dev.nathan.customfurnaces.furnace.CustomFurnaceBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import standin.StandInGame;

/** Create fan processing, and furnace types on an external recipe type (hauntfurnace). */
class FanProcessingTest {
    @TempDir
    static Path dir;
    static StandInGame game;

    @BeforeAll
    static void boot() throws Exception {
        GameFixture.copyExample(dir);
        // blaze has fan priority 400 and magma block as its only block catalyst, so copper and
        // blaze both claim magma.
        Files.writeString(dir.resolve("config/custom_furnaces/types/blaze.json"),
                "{\"fan\": {\"priority\": 400, \"block_catalysts\": [\"minecraft:magma_block\"]}, \"tiers\": [{\"id\": \"stone\"}]}");
        // The --mods option switches on both mods for this boot only.
        game = GameFixture.boot(dir, "--mods", "create,hauntfurnace");
    }

    static FanProcessingType at(Block block) {
        // x is the low 8 bits of the block id's hash, so each block lands on a fixed column
        // between 0 and 255 at y 64. Calling at twice with the same block reuses that spot.
        BlockPos pos = new BlockPos(BuiltInRegistries.BLOCK.getKey(block).hashCode() & 255, 64, 0);
        game.level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        return FanProcessingType.getAt(game.level, pos);
    }

    @Test
    void fanTypesAreValidAtTheirCatalystsByPriority() {
        var registry = BuiltInRegistries.REGISTRY.get(CreateRegistries.FAN_PROCESSING_TYPE.location());
        FanProcessingType copper = (FanProcessingType) registry.get(ResourceLocation.parse("custom_furnaces:copper"));
        // The registry entry must be the very object the bootstrap holder supplies.
        assertSame(FanProcessingBootstrap.holders().get("copper").get(), copper);
        assertSame(copper, at(Blocks.LAVA), "catalyst fluid");
        assertSame(copper, at(Blocks.SOUL_SAND), "only in the #example:hot_blocks catalyst, through the generated tag");
        assertSame(registry.get(ResourceLocation.parse("custom_furnaces:blaze")), at(Blocks.MAGMA_BLOCK), "priority 400 beats 300 at a block both list");
        // Same position formula as at: copper stays valid on the magma placed above even though
        // blaze wins there, so priority only decides which type getAt returns.
        assertTrue(copper.isValidAt(game.level, new BlockPos(BuiltInRegistries.BLOCK.getKey(Blocks.MAGMA_BLOCK).hashCode() & 255, 64, 0)));
        // No type claims stone, so getAt finds nothing.
        assertNull(at(Blocks.STONE));
    }

    @Test
    void fanProcessesItemsThroughTheTypeRecipes() {
        FanProcessingType copper = at(Blocks.LAVA);
        assertTrue(copper.canProcess(new ItemStack(Items.RAW_IRON), game.level));
        List<ItemStack> out = copper.process(new ItemStack(Items.RAW_IRON), game.level);
        assertEquals(1, out.size());
        assertTrue(out.get(0).is(Items.IRON_INGOT));
        // Three raw iron become one stack of three ingots, not three stacks.
        assertEquals(List.of("3 minecraft:iron_ingot"), copper.process(new ItemStack(Items.RAW_IRON, 3), game.level).stream().map(ItemStack::toString).toList(),
                "one result per item");
        assertFalse(copper.canProcess(new ItemStack(Items.COBBLESTONE), game.level));
        assertTrue(copper.process(new ItemStack(Items.COBBLESTONE), game.level).isEmpty());
        // The assertion below needs only one flame among the 64 calls.
        for (int i = 0; i < 64; i++) {
            copper.spawnProcessingParticles(game.level, new Vec3(0, 0, 0));
        }
        assertTrue(game.level.particles.contains(ParticleTypes.FLAME));
        List<Object> airFlow = new ArrayList<>();
        copper.morphAirFlow(new FanProcessingType.AirFlowParticleAccess() {
            @Override
            public void setColor(int color) {
                airFlow.add(color);
            }

            @Override
            public void setAlpha(float alpha) {
                airFlow.add(alpha);
            }

            @Override
            public void spawnExtraParticle(ParticleOptions options, float speedMultiplier) {
                airFlow.add(options);
            }
        }, RandomSource.create(1));
        // The list is exact: one color and then one alpha, with no extra particle.
        assertEquals(List.of(0xFFAA55, 0.6F), airFlow);
    }

    @Test
    void hauntingFurnaceCooksHauntfurnaceRecipes() {
        Player player = game.newPlayer(0);
        // The furnace is placed by a player, so the block and its entity come from the item
        // placement path.
        CustomFurnaceBlockEntity furnace = (CustomFurnaceBlockEntity) GameFixture.place(game, player, "custom_furnaces:soul_haunting_furnace", new BlockPos(0, 1, 0));
        furnace.setItem(CustomFurnaceBlockEntity.SLOT_INPUT, new ItemStack(Items.IRON_ORE));
        furnace.setItem(CustomFurnaceBlockEntity.SLOT_FUEL, new ItemStack(Items.COAL));
        // After 120 ticks the iron ore must have become soul sand, not the iron ingot that plain
        // smelting gives, so the external recipe type was used.
        game.tick(120);
        assertTrue(furnace.getItem(CustomFurnaceBlockEntity.SLOT_RESULT).is(Items.SOUL_SAND));
    }
}
