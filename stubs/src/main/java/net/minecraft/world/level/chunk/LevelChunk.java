// Stand-in for Minecraft's LevelChunk: a 16x16 column of a level, here a view of its block entities.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final Map<BlockPos, BlockEntity> blockEntities;

    public LevelChunk(Map<BlockPos, BlockEntity> blockEntities) {
        this.blockEntities = Collections.unmodifiableMap(blockEntities);
    }

    /** The block entities standing in this column when the chunk was fetched. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        // Read-only here; Minecraft's is the chunk's live mutable map.
        return blockEntities;
    }
}
