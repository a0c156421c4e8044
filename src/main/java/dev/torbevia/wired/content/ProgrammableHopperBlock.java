/*
 * Places the programmable hopper facing the player who set it down, forwards redstone changes to
 * its block entity, opens its menu on right-click and ticks it on the server. neighborChanged and
 * the ticker run only on the server, and each checks the block entity's class before calling it,
 * so a missing or foreign block entity is ignored.
 */
package dev.torbevia.wired.content;

import com.mojang.serialization.MapCodec;

import dev.torbevia.wired.WiredWalkers;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The programmable hopper block.
 *
 * <p>Its FACING names the front side its programs count faces from. Redstone from its neighbours
 * triggers the programs; right-click opens the program menu.
 */
public class ProgrammableHopperBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * Rebuilds the block from its properties alone.
     */
    public static final MapCodec<ProgrammableHopperBlock> CODEC = simpleCodec(ProgrammableHopperBlock::new);

    public ProgrammableHopperBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here, or getStateForPlacement could not set it.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // So the hopper's front faces the player who placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor,
                                   BlockPos fromPos, boolean moving) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ProgrammableHopperBlockEntity hopper) {
            // Passes whether any neighbour powers the block, and the block entity decides what a
            // change means.
            hopper.onRedstone(level.hasNeighborSignal(pos));
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // With no hopper block entity at this position, the click passes on to other handlers.
        if (!(level.getBlockEntity(pos) instanceof ProgrammableHopperBlockEntity hopper)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // The server builds the menu from the position, and the block entity supplies the
            // title.
            player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new ProgrammableHopperMenu(id, inventory, pos),
                    hopper.title()));
        }
        // SUCCESS on the client and CONSUME on the server both end the interaction here.
        return level.isClientSide ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ProgrammableHopperBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticks only on the server and only for the hopper block entity type.
        if (level.isClientSide() || !type.equals(WiredWalkers.HOPPER_BE.get())) {
            return null;
        }
        // The ticker checks the class again, since the generic signature does not fix the block
        // entity's class.
        return (tickLevel, tickPos, tickState, blockEntity) -> {
            if (blockEntity instanceof ProgrammableHopperBlockEntity hopper) {
                hopper.tick();
            }
        };
    }
}
