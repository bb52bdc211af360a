/*
 * Applies a tier installer to a placed factory by replacing its block with the target tier's
 * factory for the same furnace type. tryUpgrade resolves the destination tier from the installer,
 * then looks up that tier's block in ModFactories.FACTORIES. On the server it saves the old block
 * entity's payload before the swap, loads it into the new block entity and drops any items that
 * come back as overflow. Block-state properties defined on both blocks are carried across.
 */
package dev.nathan.customfurnaces.factory;

import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * Handles applying a tier installer to a factory: swaps the block to the target tier's
 * factory for the same furnace type, carrying over the block entity's stored data.
 */
public final class FactoryTierUpgrade {
    private FactoryTierUpgrade() {
    }

    /**
     * Returns true when the held stack is a tier installer that applies to this factory.
     * On the server the block is swapped and the installer consumed outside creative mode.
     */
    public static boolean tryUpgrade(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, FactoryBlockEntity factory) {
        if (!FactoryUpgradeCompat.isTierInstaller(stack)) {
            return false;
        }
        FactoryTierInfo current = factory.tier();
        FactoryTierInfo target = resolveDestination(factory.type(), current, stack);
        // Resolving to the factory's own tier is a no-op, so the installer is not used.
        if (target == null || target.id().equalsIgnoreCase(current.id())) {
            return false; // Not applicable to this factory's current tier.
        }

        // e.g. tier "elite" with type "blast" looks up "elite_blast_factory"; a missing entry
        // means that combination has no registered block.
        DeferredBlock<?> destination = ModFactories.FACTORIES.get(target.blockId(factory.type().id()));
        if (destination == null) {
            return false;
        }
        // The client only reports success; the block swap and item consumption happen on the
        // server.
        if (level.isClientSide) {
            return true;
        }

        // Saved before setBlock because replacing the block discards the old block entity.
        CompoundTag payload = factory.saveUpgradePayload();
        BlockState newState = copySharedProperties(state, destination.get().defaultBlockState());
        // If the swap fails, nothing has changed and the installer is kept.
        if (!level.setBlock(pos, newState, Block.UPDATE_ALL)) {
            return false;
        }
        if (level.getBlockEntity(pos) instanceof FactoryBlockEntity replacement) {
            replacement.loadUpgradePayload(payload);
            // Items the new block entity cannot hold are dropped at the factory's position.
            NonNullList<ItemStack> overflow = replacement.consumeOverflowFromPayload(payload);
            if (level instanceof ServerLevel server && !overflow.isEmpty()) {
                Containers.dropContents(server, pos, overflow);
            }
            // Creative players keep the installer.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            return true;
        }
        return false;
    }

    /**
     * Handles two installer forms: a "from->to" pair, which applies only when from matches the
     * current tier id, and a bare target id, which applies when the target's previous tier is the
     * current one or when it is the tier CustomTiersBridge reports as next. Comparisons ignore
     * case; null means not applicable.
     */
    private static FactoryTierInfo resolveDestination(FurnaceTypeDefinition definition,
            FactoryTierInfo current, ItemStack stack) {
        String targetId = FactoryUpgradeCompat.installerTargetTierId(stack);
        if (targetId == null) {
            return null;
        }
        if (targetId.contains("->")) {
            // Limit 2 keeps everything after the first "->" as the destination, e.g.
            // "advanced->elite" gives from "advanced" and to "elite".
            String[] parts = targetId.split("->", 2);
            String from = parts[0];
            String to = parts[1];
            if (!current.id().equalsIgnoreCase(from)) {
                return null;
            }
            FactoryTierInfo tier = CustomTiersBridge.tierById(definition, to);
            if (tier == null) {
                return null;
            }
            if (!current.id().equalsIgnoreCase(tier.previous()) && !from.equalsIgnoreCase(tier.previous())) {
                // A tier without a predecessor named "basic" cannot be reached by an installer.
                if (tier.previous() == null && "basic".equalsIgnoreCase(to)) {
                    return null;
                }
                return tier;
            }
            return tier;
        }
        FactoryTierInfo tier = CustomTiersBridge.tierById(definition, targetId);
        if (tier == null) {
            return null;
        }
        // e.g. current "advanced" with target "elite" whose previous is "advanced" yields elite.
        if (current.id().equalsIgnoreCase(tier.previous())) {
            return tier;
        }
        // Otherwise the target is accepted only if it is exactly the next tier after the current
        // one.
        FactoryTierInfo next = CustomTiersBridge.nextTier(definition, current);
        if (next != null && targetId.equalsIgnoreCase(next.id())) {
            return next;
        }
        return null;
    }

    private static BlockState copySharedProperties(BlockState from, BlockState to) {
        BlockState result = to;
        // Only properties the new block also defines are copied; the rest keep the new block's
        // defaults.
        for (Property<?> property : from.getProperties()) {
            if (result.hasProperty(property)) {
                result = copyProperty(from, result, property);
            }
        }
        return result;
    }

    /**
     * Binds the property's value type T so getValue and setValue type-check together, which a
     * wildcard Property<?> cannot do.
     */
    private static <T extends Comparable<T>> BlockState copyProperty(
            BlockState from, BlockState to, Property<T> property) {
        return to.setValue(property, from.getValue(property));
    }
}
