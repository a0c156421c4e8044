// Stand-in for Create's RedstoneLinkBlockEntity: a redstone link block entity carrying its link behaviour,
// a member of the link network while it is in a server level.
package com.simibubi.create.content.redstone.link;

import com.simibubi.create.Create;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class RedstoneLinkBlockEntity extends BlockEntity {

    private final LinkBehaviour link = new LinkBehaviour(this);
    private int transmittedSignal;
    private int receivedSignal;

    public RedstoneLinkBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The behaviour of that type, or null when this block entity has none. */
    @SuppressWarnings("unchecked")
    public <T> T getBehaviour(BehaviourType<T> type) {
        return type == LinkBehaviour.TYPE ? (T) link : null;
    }

    /** Joins the network of its frequency pair. */
    @Override
    public void onLoad() {
        if (level != null && !level.isClientSide) Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, link);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level != null && !level.isClientSide) Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, link);
    }

    boolean isReceiver() {
        return getBlockState().getValue(RedstoneLinkBlock.RECEIVER);
    }

    /** A transmitter's strength; the network hears it at once. */
    public void transmit(int strength) {
        if (strength == transmittedSignal) return;
        transmittedSignal = strength;
        if (level != null && !level.isClientSide) Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(level, link);
    }

    int getTransmittedSignal() {
        return isReceiver() ? 0 : transmittedSignal;
    }

    /** What a receiver's pair carries; the neighbours hear it when it changes. */
    void setReceivedSignal(int power) {
        if (power == receivedSignal) return;
        receivedSignal = power;
        if (level != null) level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
    }

    public int getReceivedSignal() {
        return receivedSignal;
    }
}
