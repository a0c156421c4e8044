// Stand-in for NeoForge's BlockCapability: a named capability of blocks. No mod registers a block
// provider here, so a block offers only what NeoForge gives vanilla block entities: the lookup
// the capability was made with (for item handlers, one over a block entity that is a Container).
package net.neoforged.neoforge.capabilities;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Function<BlockEntity, T> vanilla;

    BlockCapability(ResourceLocation name, Function<BlockEntity, T> vanilla) {
        this.name = name;
        this.vanilla = vanilla;
    }

    /** The capability of the block entity at pos, whatever the context; null when there is none. */
    @Nullable
    public T getCapability(Level level, BlockPos pos, C context) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Without a block entity this stub always gives null; NeoForge also asks providers
        // registered for blocks that have none.
        return blockEntity == null ? null : vanilla.apply(blockEntity);
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
