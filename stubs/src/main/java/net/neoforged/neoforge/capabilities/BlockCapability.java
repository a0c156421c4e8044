// Stand-in for NeoForge's BlockCapability: a named capability of blocks. Nothing in this host
// registers a block provider, so no block offers one.
package net.neoforged.neoforge.capabilities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class BlockCapability<T, C> {
    private final ResourceLocation name;

    BlockCapability(ResourceLocation name) {
        this.name = name;
    }

    /** The capability of the block at pos for the context: none, as no provider is registered. */
    @Nullable
    public T getCapability(Level level, BlockPos pos, C context) {
        return null;
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
