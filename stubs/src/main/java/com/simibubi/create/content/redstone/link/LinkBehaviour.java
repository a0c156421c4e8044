// Stand-in for Create's LinkBehaviour: a redstone link's pair of frequency items.
package com.simibubi.create.content.redstone.link;

import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;

import net.createmod.catnip.data.Couple;

public class LinkBehaviour {

    public static final BehaviourType<LinkBehaviour> TYPE = new BehaviourType<>("link");

    private final RedstoneLinkNetworkHandler.Frequency first = RedstoneLinkNetworkHandler.Frequency.EMPTY;
    private final RedstoneLinkNetworkHandler.Frequency second = RedstoneLinkNetworkHandler.Frequency.EMPTY;

    public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
        return Couple.create(first, second);
    }
}
