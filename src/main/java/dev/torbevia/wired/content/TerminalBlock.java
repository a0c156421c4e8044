/*
 * Defines the terminal block, which faces the player who placed it, admits one player at a time
 * and takes its redstone output from its TerminalBlockEntity. A right-click and a sneak
 * right-click go through the same path in useWithoutItem, and on both sides a claim by another
 * player stops it. After that check the client passes the position to one of two static hooks,
 * while the server records the player as user. Replacing the block with a different one releases
 * that user, and a server-only ticker drives the block entity's tick.
 */
package dev.torbevia.wired.content;

import com.mojang.serialization.MapCodec;

import dev.torbevia.wired.WiredWalkers;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The terminal block.
 *
 * <p>Right-click starts typing, shift-right-click opens the settings screen. Only one player may
 * use it at a time. Its redstone output comes from the block entity.
 */
public class TerminalBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<TerminalBlock> CODEC = simpleCodec(TerminalBlock::new);
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public TerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces north and is unpowered.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(POWERED, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWERED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // So the terminal faces the player who placed it.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(POWERED, false);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is turned into the rotation that the mirror applies to the current facing, and
        // that rotation reuses rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only a change to a different block releases the user, so a state change of the same
        // block keeps it. This runs on the server before super.onRemove, while the block entity
        // can still be read.
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof TerminalBlockEntity terminal) {
            terminal.releaseUser();
        }
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof TerminalBlockEntity terminal)) {
            return InteractionResult.PASS;
        }
        // One player at the keys at a time.
        if (terminal.user != null && !terminal.user.equals(player.getUUID())) {
            // The busy message is sent from the server side only, while both sides still consume
            // the click.
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("walkers_wired.terminal.busy"), true);
            }
            return InteractionResult.CONSUME;
        }

        // Sneaking picks the settings screen over typing.
        boolean configuring = player.isShiftKeyDown();
        if (level.isClientSide) {
            // Only the client may touch a Screen class, so the client hooks handle it.
            if (configuring) {
                clientOpenScreen.accept(pos);
            } else {
                clientStartTyping.accept(pos);
            }
            return InteractionResult.SUCCESS;
        } else {
            // The server claims the terminal for the player in both cases; only typing gets the
            // entry hint.
            terminal.setUser(player);
            if (!configuring) {
                player.displayClientMessage(Component.translatable("walkers_wired.terminal.enter"), true);
            }
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
        // The side is ignored, so every side gives the same strength, and a position without a
        // terminal block entity gives 0.
        return level.getBlockEntity(pos) instanceof TerminalBlockEntity terminal ? terminal.redstoneStrength() : 0;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TerminalBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned on the client or for other block entity types, so tick runs only
        // on the server.
        if (level.isClientSide() || !type.equals(WiredWalkers.TERMINAL_BE.get())) {
            return null;
        }
        return (tickLevel, tickPos, tickState, blockEntity) -> {
            if (blockEntity instanceof TerminalBlockEntity terminal) {
                terminal.tick();
            }
        };
    }

    // Hooks set by the client to start typing or open the settings screen.

    public static Consumer<BlockPos> clientStartTyping = pos -> {};
    /**
     * Both hooks do nothing by default, so until the client replaces them a client click still
     * returns SUCCESS without opening anything.
     */
    public static Consumer<BlockPos> clientOpenScreen = pos -> {};
}
