// Stand-in for Minecraft's ServerChunkCache: chunk access for a server level (the whole world is in memory).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk; never null here since every chunk is loaded, whatever {@code load} says. */
    @Nullable
    public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {
        return level.getChunk(chunkX, chunkZ);
    }
}
