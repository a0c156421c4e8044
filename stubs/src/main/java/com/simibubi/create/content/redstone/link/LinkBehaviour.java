// Stand-in for Create's LinkBehaviour: a redstone link's pair of frequency items and its membership of the
// link network on that pair, as transmitter or receiver.
package com.simibubi.create.content.redstone.link;

import com.simibubi.create.Create;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LinkBehaviour implements IRedstoneLinkable {

    public static final BehaviourType<LinkBehaviour> TYPE = new BehaviourType<>("link");

    private final RedstoneLinkBlockEntity blockEntity;
    private RedstoneLinkNetworkHandler.Frequency first = RedstoneLinkNetworkHandler.Frequency.EMPTY;
    private RedstoneLinkNetworkHandler.Frequency second = RedstoneLinkNetworkHandler.Frequency.EMPTY;

    LinkBehaviour(RedstoneLinkBlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    @Override
    public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
        return Couple.create(first, second);
    }

    /** Puts an item in the first or second frequency slot; the link moves to the network of the new pair. */
    public void setFrequency(boolean inFirst, ItemStack stack) {
        Level level = blockEntity.getLevel();
        boolean member = level != null && !level.isClientSide && !blockEntity.isRemoved();
        if (member) Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, this);
        if (inFirst) first = RedstoneLinkNetworkHandler.Frequency.of(stack);
        else second = RedstoneLinkNetworkHandler.Frequency.of(stack);
        if (member) Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, this);
    }

    @Override
    public int getTransmittedStrength() {
        return blockEntity.getTransmittedSignal();
    }

    @Override
    public void setReceivedStrength(int power) {
        blockEntity.setReceivedSignal(power);
    }

    @Override
    public boolean isListening() {
        return blockEntity.isReceiver();
    }

    @Override
    public boolean isAlive() {
        // Checks only removal; Create's version also treats a link as dead when its chunk is
        // unloaded or another block entity stands at its position.
        return !blockEntity.isRemoved();
    }

    @Override
    public BlockPos getLocation() {
        return blockEntity.getBlockPos();
    }
}
