/*
 * Ties the signal emitter, a block with no facing, to its block entity. On the server, redstone
 * changes go to the entity, right-click opens the emitter menu for this position, and the ticker
 * calls the entity's static tick. When the block is replaced by a different block, the items the
 * entity holds as a Container are dropped before the default removal runs.
 */
package dev.torbevia.wired.content;

import com.mojang.serialization.MapCodec;

import dev.torbevia.wired.WiredWalkers;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The signal emitter block.
 *
 * <p>Redstone from its neighbours triggers the block entity; right-click opens the emitter menu.
 * Breaking it drops the frequency items its slots hold.
 */
public class SignalEmitterBlock extends Block implements EntityBlock {

    public static final MapCodec<SignalEmitterBlock> CODEC = simpleCodec(SignalEmitterBlock::new);

    public SignalEmitterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor,
                                   BlockPos fromPos, boolean moving) {
        // The block entity keeps the previous level, so only a real edge starts a pulse.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SignalEmitterBlockEntity emitter) {
            emitter.onRedstone(level.hasNeighborSignal(pos));
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only when the block really changes; the fragments are real items, so they drop.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SignalEmitterBlockEntity emitter) {
            // Runs before super.onRemove, which is where the block entity is removed when the
            // block changes.
            Containers.dropContents(level, pos, emitter);
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // With no emitter block entity here, the click passes on to other handlers.
        if (!(level.getBlockEntity(pos) instanceof SignalEmitterBlockEntity)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // The server menu reads the emitter at this position; the client builds its own copy.
            player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new SignalEmitterMenu(id, inventory, pos),
                    Component.translatable("block.walkers_wired.signal_emitter")));
        }
        // SUCCESS on the client and CONSUME on the server both end the interaction here.
        return level.isClientSide ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SignalEmitterBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticks only on the server and only for the emitter block entity type.
        if (level.isClientSide() || !type.equals(WiredWalkers.EMITTER_BE.get())) {
            return null;
        }
        return (tickLevel, tickPos, tickState, blockEntity) -> {
            if (blockEntity instanceof SignalEmitterBlockEntity emitter) {
                // tick is static and takes the level, position and state that the ticker was
                // given.
                SignalEmitterBlockEntity.tick(tickLevel, tickPos, tickState, emitter);
            }
        };
    }
}
