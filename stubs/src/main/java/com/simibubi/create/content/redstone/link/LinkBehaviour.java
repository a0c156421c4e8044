// Stand-in for Create's LinkBehaviour: a redstone link's pair of frequency items.
package com.simibubi.create.content.redstone.link;

import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;

import net.createmod.catnip.data.Couple;
import net.minecraft.world.item.ItemStack;

public class LinkBehaviour {

    public static final BehaviourType<LinkBehaviour> TYPE = new BehaviourType<>("link");

    private RedstoneLinkNetworkHandler.Frequency first = RedstoneLinkNetworkHandler.Frequency.EMPTY;
    private RedstoneLinkNetworkHandler.Frequency second = RedstoneLinkNetworkHandler.Frequency.EMPTY;

    /** Puts an item in the first or second frequency slot. */
    public void setFrequency(boolean firstSlot, ItemStack stack) {
        if (firstSlot) first = RedstoneLinkNetworkHandler.Frequency.of(stack);
        else second = RedstoneLinkNetworkHandler.Frequency.of(stack);
    }

    public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
        return Couple.create(first, second);
    }
}
