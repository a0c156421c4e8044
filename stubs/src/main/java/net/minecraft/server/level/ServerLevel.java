// Stand-in for Minecraft's ServerLevel: a level run by the server, with saved data storage and block
// entity ticking each server tick.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Path blocksFile;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    /**
     * Hears every sendBlockUpdated (position and new state), so a client part can fetch the block
     * entity's update tag; does nothing until set.
     */
    public BiConsumer<BlockPos, BlockState> blockUpdateListener = (pos, state) -> {};

    /**
     * A level whose saved data lives in {@code <dimensionFolder>/data} and whose blocks are read
     * from, and saved to, {@code <dimensionFolder>/blocks.dat}.
     */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dimensionFolder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dimensionFolder.resolve("data"), registryAccess());
        this.blocksFile = dimensionFolder.resolve("blocks.dat");
        if (Files.exists(blocksFile)) {
            try {
                loadBlocks(NbtIo.readCompressed(blocksFile, NbtAccounter.unlimitedHeap()).getList("blocks", Tag.TAG_COMPOUND));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read blocks " + blocksFile, e);
            }
        }
    }

    /** Writes the blocks and the dirty saved data. */
    public void save() {
        CompoundTag root = new CompoundTag();
        root.put("blocks", saveBlocks());
        try {
            Files.createDirectories(blocksFile.getParent());
            NbtIo.writeCompressed(root, blocksFile);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write blocks " + blocksFile, e);
        }
        dataStorage.save();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Minecraft hands the change to the chunk source to send to watching players; here only
        // the listener hears it, and oldState and flags are ignored.
        blockUpdateListener.accept(pos.immutable(), newState);
    }

    /** One tick: game time advances, then block entities load and tick. */
    public void tick() {
        gameTime++;
        tickBlockEntities();
    }
}
