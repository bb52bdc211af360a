/*
 * Defines the furnace block for one furnace type and fuel tier. Every block entity it creates
 * receives both, and the pair also selects the one registered block entity type that may be
 * ticked. Block state holds only facing and lit, defaulting to north and unlit; placement sets the
 * facing and leaves lit to the block entity.
 */
package dev.nathan.customfurnaces.furnace;

import dev.nathan.customfurnaces.config.FuelTierDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;
import dev.nathan.customfurnaces.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Furnace block for one furnace type and fuel tier. The block entity does the cooking; the block
 * only faces, lights up, ticks it on the server and opens its menu.
 */
public class CustomFurnaceBlock extends Block implements EntityBlock {

    /** The vanilla properties, so CustomFurnaceBlockEntity can set LIT through BlockStateProperties. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /**
     * type and tier are fixed when the block is constructed, and newBlockEntity and getTicker both
     * read them, so one block instance serves every placed copy of that type and tier.
     */
    private final FurnaceTypeDefinition type;
    private final FuelTierDefinition tier;

    public CustomFurnaceBlock(BlockBehaviour.Properties properties, FurnaceTypeDefinition type, FuelTierDefinition tier) {
        super(properties);
        this.type = type;
        this.tier = tier;
        // A placed furnace starts unlit, because placement replaces only FACING.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    /** The front faces the player who places it. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Example: a player looking north gets a block whose FACING is south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CustomFurnaceBlockEntity(pos, state, type, tier);
    }

    /** Cooking runs on the server only; clients get the results through the menu and block state. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // ModBlockEntities.furnaceTypeFor is keyed by this block's type id and tier id. Any other
        // block entity type gets no ticker, and that keeps the cast to CustomFurnaceBlockEntity
        // below from failing.
        if (level.isClientSide || blockEntityType != ModBlockEntities.furnaceTypeFor(type.id(), tier.id())) {
            return null;
        }
        return (l, pos, s, be) -> CustomFurnaceBlockEntity.serverTick(l, pos, s, (CustomFurnaceBlockEntity) be);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // If the block entity at pos is missing or of another class, the pattern match fails and
        // no menu opens.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof CustomFurnaceBlockEntity furnace) {
            player.openMenu(furnace);
        }
        // This is returned even when no menu opened, so the click always counts as handled.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
