/*
 * Defines the block for one factory: it holds a furnace type and a factory tier, and passes both
 * to every FactoryBlockEntity it creates. Its state carries only a horizontal facing and a lit
 * flag, which start at north and off. On the server it ticks its block entity through
 * FactoryBlockEntity.serverTick and opens that entity's menu on use; on the client it does
 * neither.
 */
package dev.nathan.customfurnaces.factory;

import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;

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
 * Factory block for one furnace type and factory tier. FactoryBlockEntity does the work; LIT is
 * set while any lane is cooking.
 */
public class FactoryBlock extends Block implements EntityBlock {
    /**
     * Reuses the vanilla HORIZONTAL_FACING and LIT properties, so four facings times two lit
     * values give eight block states.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    private final FurnaceTypeDefinition type;
    private final FactoryTierInfo tier;

    public FactoryBlock(BlockBehaviour.Properties properties, FurnaceTypeDefinition type, FactoryTierInfo tier) {
        super(properties);
        this.type = type;
        this.tier = tier;
        // The default has to set both properties registered in createBlockStateDefinition.
        // Placement then replaces only FACING, so a new factory always starts unlit.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The player's horizontal look direction is reversed so the front faces them; a player
        // looking east places a block facing west.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FactoryBlockEntity(pos, state, type, tier);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // There is no ticker on the client. There is also none when the requested type is not the
        // one ModFactories returns for this tier's block id, and that check is what lets the cast
        // in the lambda below hold.
        if (level.isClientSide || blockEntityType != ModFactories.blockEntityType(tier.blockId(type.id()))) {
            return null;
        }
        return (l, pos, s, be) -> FactoryBlockEntity.serverTick(l, pos, s, (FactoryBlockEntity) be);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof FactoryBlockEntity factory) {
            player.openMenu(factory);
        }
        // sidedSuccess reports success on both sides, so the click counts as handled even though
        // only the server opens the menu.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
