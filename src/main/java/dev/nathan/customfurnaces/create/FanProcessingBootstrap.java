/*
 * Adds Create fan-processing types that cook items with furnace recipes, but only when Create is
 * loaded. register walks the registerable furnace definitions and queues one CustomFanType into
 * FAN_TYPES for each definition with a fan section, keyed by the definition's id. It records each
 * holder in HOLDERS and then attaches the deferred register to the event bus. Each CustomFanType
 * decides where it applies from a catalyst block tag and fluid tag named after the furnace id,
 * plus any catalysts named directly. It turns items into the result of the first matching recipe
 * of the cooking type resolved for its furnace.
 */
package dev.nathan.customfurnaces.create;

import com.simibubi.create.api.registry.CreateRegistries;
import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;

import dev.nathan.customfurnaces.CustomFurnacesMod;
import dev.nathan.customfurnaces.config.FanSettings;
import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeRegistry;
import dev.nathan.customfurnaces.recipe.CookingRecipeTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers one Create fan-processing type per furnace type that has a fan config.
 */
public final class FanProcessingBootstrap {

    /**
     * Entries are created in the custom_furnaces namespace, so each fan type's id is
     * custom_furnaces:<furnace id>.
     */
    public static final DeferredRegister<FanProcessingType> FAN_TYPES =
            DeferredRegister.create(CreateRegistries.FAN_PROCESSING_TYPE, "custom_furnaces");

    /**
     * Insertion-ordered map from furnace id to its queued holder, filled only by register and left
     * empty when Create is absent; a repeated id replaces the earlier holder.
     */
    private static final Map<String, DeferredHolder<FanProcessingType, CustomFanType>> HOLDERS =
            new LinkedHashMap<>();

    private FanProcessingBootstrap() {}

    public static void register(IEventBus bus) {
        // Without Create nothing is queued and the deferred register is never attached to the bus.
        if (!ModList.get().isLoaded("create")) return;
        for (FurnaceTypeDefinition def : FurnaceTypeRegistry.registerable()) {
            if (!def.hasFan()) continue;
            String id = def.id();
            // The supplier captures def, so the CustomFanType is built later, when the registry
            // event fires, not during this loop.
            HOLDERS.put(id, FAN_TYPES.register(id, () -> new CustomFanType(def, def.fan())));
            CustomFurnacesMod.LOGGER.info("Queued Create fan processing type custom_furnaces:{}", id);
        }
        // All entries must be queued before this call, because a deferred register takes no new
        // entries once it is attached to the bus.
        FAN_TYPES.register(bus);
    }

    /**
     * Returns the shared live map itself rather than a copy.
     */
    public static Map<String, DeferredHolder<FanProcessingType, CustomFanType>> holders() {
        return HOLDERS;
    }

    /**
     * Fan processing type for one furnace definition; its behaviour depends only on that
     * definition, its fan settings and the world it is asked about.
     */
    public static final class CustomFanType implements FanProcessingType {

        private final FurnaceTypeDefinition type;
        private final FanSettings settings;
        private final TagKey<Block> blockTag;
        private final TagKey<Fluid> fluidTag;
        /**
         * Catalysts given as plain ids rather than '#tag' entries, resolved once at construction;
         * ids not found in the registry are dropped without notice.
         */
        private final List<Block> extraBlocks = new ArrayList<>();
        private final List<Fluid> extraFluids = new ArrayList<>();

        public CustomFanType(FurnaceTypeDefinition type, FanSettings settings) {
            this.type = type;
            this.settings = settings;
            // Both tags share the path fan_processing_catalysts/<id>, so a furnace id 'blast'
            // gives custom_furnaces:fan_processing_catalysts/blast for blocks and for fluids.
            this.blockTag = TagKey.create(Registries.BLOCK,
                    ResourceLocation.fromNamespaceAndPath("custom_furnaces",
                            "fan_processing_catalysts/" + type.id()));
            this.fluidTag = TagKey.create(Registries.FLUID,
                    ResourceLocation.fromNamespaceAndPath("custom_furnaces",
                            "fan_processing_catalysts/" + type.id()));
            for (String cat : settings.blockCatalysts()) {
                // Entries starting with '#' are skipped here; only plain ids are resolved into the
                // extra lists.
                if (cat.startsWith("#")) continue;
                BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(cat)).ifPresent(extraBlocks::add);
            }
            for (String cat : settings.fluidCatalysts()) {
                if (cat.startsWith("#")) continue;
                BuiltInRegistries.FLUID.getOptional(ResourceLocation.parse(cat)).ifPresent(extraFluids::add);
            }
        }

        public FurnaceTypeDefinition furnaceType() { return type; }
        public FanSettings settings() { return settings; }

        @Override
        public boolean isValidAt(Level level, BlockPos pos) {
            // The fluid is checked first, so a catalyst fluid inside a waterlogged block matches
            // even when the block itself is no catalyst.
            FluidState fluid = level.getFluidState(pos);
            if (fluid.is(fluidTag) || extraFluids.contains(fluid.getType())) return true;
            BlockState state = level.getBlockState(pos);
            return state.is(blockTag) || extraBlocks.contains(state.getBlock());
        }

        @Override
        public int getPriority() {
            return settings.priority();
        }

        @Override
        public boolean canProcess(ItemStack stack, Level level) {
            // Uses the same lookup as process, so an item is accepted exactly when process would
            // find a recipe for it.
            return findRecipe(stack, level).isPresent();
        }

        @Override
        public List<ItemStack> process(ItemStack stack, Level level) {
            // Yields the first matching cooking recipe's result once per item in the stack, split
            // into stacks of at most the max stack size, or an empty list when none matches.
            return findRecipe(stack, level)
                    .map(holder -> {
                        ItemStack result = holder.value().assemble(new SingleRecipeInput(stack), level.registryAccess());
                        List<ItemStack> results = new ArrayList<>();
                        // For example, a result of 2 per item on a stack of 40 gives 80 items;
                        // with a max stack size of 64 the loop emits a stack of 64 and then one of
                        // 16.
                        for (int left = result.getCount() * stack.getCount(); left > 0; left -= result.getMaxStackSize()) {
                            results.add(result.copyWithCount(Math.min(left, result.getMaxStackSize())));
                        }
                        return results;
                    })
                    .orElse(Collections.emptyList());
        }

        @SuppressWarnings("unchecked")
        private Optional<? extends RecipeHolder<? extends AbstractCookingRecipe>> findRecipe(ItemStack stack, Level level) {
            // Raw RecipeType because the resolved type's generic parameter is not known here; a
            // null type means no cooking recipe type exists for this furnace, so nothing is
            // processable.
            RecipeType recipeType = CookingRecipeTypes.resolve(type);
            if (recipeType == null) return Optional.empty();
            return level.getRecipeManager().getRecipeFor(recipeType, new SingleRecipeInput(stack), level);
        }

        @Override
        public void spawnProcessingParticles(Level level, Vec3 pos) {
            // Spawns on about one call in eight, keeping the flames sparse.
            if (level.random.nextInt(8) != 0) return;
            // The flame starts a quarter block above the point, rises at 0.05 and drifts sideways
            // by at most 0.025 in either direction on x and z.
            level.addParticle(ParticleTypes.FLAME, pos.x, pos.y + 0.25, pos.z,
                    (level.random.nextFloat() - 0.5) * 0.05, 0.05, (level.random.nextFloat() - 0.5) * 0.05);
        }

        @Override
        public void morphAirFlow(FanProcessingType.AirFlowParticleAccess particleAccess, RandomSource random) {
            // Tints the fan's air-flow particles orange at 60% opacity; the random source is not
            // used.
            particleAccess.setColor(0xFFAA55);
            particleAccess.setAlpha(0.6F);
        }

        @Override
        public void affectEntity(Entity entity, Level level) {
            // no-op
        }
    }
}
