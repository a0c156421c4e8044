// Stand-in for Create's RedstoneLinkBlockEntity: a redstone link block entity carrying its link behaviour.
package com.simibubi.create.content.redstone.link;

import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class RedstoneLinkBlockEntity extends BlockEntity {

    private final LinkBehaviour link = new LinkBehaviour();

    public RedstoneLinkBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The behaviour of that type, or null when this block entity has none. */
    @SuppressWarnings("unchecked")
    public <T> T getBehaviour(BehaviourType<T> type) {
        return type == LinkBehaviour.TYPE ? (T) link : null;
    }
}
