// Stand-in for Create's RedstoneLinkBlock: a redstone link, either a transmitter sending the redstone
// signal it gets from its neighbours, or a receiver (RECEIVER) giving out what its frequency pair carries.
package com.simibubi.create.content.redstone.link;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class RedstoneLinkBlock extends Block implements EntityBlock {

    /**
     * RECEIVER is the only state here; Create's link block also has a facing and a powered state.
     */
    public static final BooleanProperty RECEIVER = BooleanProperty.create("receiver");

    private BlockEntityType<RedstoneLinkBlockEntity> type;

    public RedstoneLinkBlock(Properties properties) {
        super(properties);
        type = BlockEntityType.Builder.<RedstoneLinkBlockEntity>of(
                (pos, state) -> new RedstoneLinkBlockEntity(this.type, pos, state), this).build(null);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return simpleCodec(RedstoneLinkBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(RECEIVER);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.create(pos, state);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        transmitFrom(state, level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   BlockPos neighborPos, boolean movedByPiston) {
        transmitFrom(state, level, pos);
    }

    /** A transmitter sends the strongest signal its neighbours give it. */
    private static void transmitFrom(BlockState state, Level level, BlockPos pos) {
        if (!state.getValue(RECEIVER) && level.getBlockEntity(pos) instanceof RedstoneLinkBlockEntity link) {
            link.transmit(level.getBestNeighborSignal(pos));
        }
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return state.getValue(RECEIVER) && level.getBlockEntity(pos) instanceof RedstoneLinkBlockEntity link
                ? link.getReceivedSignal() : 0;
    }
}
