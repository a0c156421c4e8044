// Stand-in for Minecraft's Level: one dimension's blocks and block entities, held in maps keyed by packed
// position, with block placement hooks, neighbour updates, redstone queries and block entity ticking.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));

    /** Registries are global here (BuiltInRegistries), so the lookup carries nothing. */
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};

    /** Lowest and one above the highest block y, as in the overworld. */
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    /** Block entities added since the last block entity tick; their onLoad runs then. */
    private final List<BlockEntity> freshBlockEntities = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** The server running this level; none here (ServerLevel has one). */
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** The whole world is held in memory, so every position within the build height is loaded. */
    public boolean isLoaded(BlockPos pos) {
        // The overworld's range is used for every dimension, the nether too, whose build height in
        // Minecraft runs from 0 to 255.
        return pos.getY() >= MIN_Y && pos.getY() < MAX_Y;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        // Outside the build height this still gives plain air, where Minecraft gives void air.
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.get(pos.asLong());
        return blockEntity == null || blockEntity.isRemoved() ? null : blockEntity;
    }

    /** The capability of the block at {@code pos}, as its block entity provides it; null if none. */
    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, context);
    }

    /** A view of one 16x16 column: the block entities standing in it. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        Map<BlockPos, BlockEntity> inChunk = new LinkedHashMap<>();
        for (BlockEntity blockEntity : blockEntities.values()) {
            BlockPos pos = blockEntity.getBlockPos();
            if (pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ) {
                inChunk.put(pos, blockEntity);
            }
        }
        return new LevelChunk(inChunk);
    }

    /**
     * Places the state. On the server the old state's onRemove and the new state's onPlace run; a
     * block entity is created for an EntityBlock (its onLoad runs on the next block entity tick) and
     * dropped when it no longer fits the block. Flag 1 updates the neighbours (server only), flag 2
     * sends the change to clients. Returns whether anything changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isLoaded(pos)) {
            return false;
        }
        pos = pos.immutable();
        long key = pos.asLong();
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        if (!isClientSide) {
            old.onRemove(this, pos, state, false);
        } else if (!old.is(state.getBlock())) {
            removeBlockEntity(pos);
        }
        // Also covers an onRemove override that skipped super.
        BlockEntity blockEntity = blockEntities.get(key);
        if (blockEntity != null && !blockEntity.getType().isValid(state)) {
            removeBlockEntity(pos);
            blockEntity = null;
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            if (blockEntity == null) {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) {
                    setBlockEntity(created);
                }
            } else {
                blockEntity.setBlockState(state);
            }
        }
        if (!isClientSide) {
            state.onPlace(this, pos, old, false);
        }
        if ((flags & 2) != 0) {
            sendBlockUpdated(pos, old, state, flags);
        }
        // No shape updates reach the neighbours and no comparators are told, unlike Minecraft,
        // which sends shape updates unless flag 16 is set and tells comparators when the block has
        // an analog output.
        if ((flags & 1) != 0 && !isClientSide) {
            updateNeighborsAt(pos, state.getBlock());
        }
        return true;
    }

    /** Puts a block entity at its position (replacing any there) and sets its level. */
    public void setBlockEntity(BlockEntity blockEntity) {
        // No check that the block there has a block entity; Minecraft logs a warning and keeps
        // nothing in that case.
        long key = blockEntity.getBlockPos().asLong();
        BlockEntity previous = blockEntities.get(key);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        blockEntities.put(key, blockEntity);
        freshBlockEntities.add(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.remove(pos.asLong());
        if (blockEntity != null) {
            blockEntity.setRemoved();
        }
    }

    /** Tells clients that the block changed; nothing listens on a plain level. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Each of the six neighbours hears that the block at {@code pos} changed. */
    public void updateNeighborsAt(BlockPos pos, Block sourceBlock) {
        // Neighbours are told at once, in Direction order (down, up, north, south, west, east);
        // Minecraft queues the updates and tells west, east, down, up, north and south in turn.
        for (Direction direction : Direction.values()) {
            neighborChanged(pos.relative(direction), sourceBlock, pos);
        }
    }

    public void neighborChanged(BlockPos pos, Block sourceBlock, BlockPos sourcePos) {
        if (!isClientSide) {
            getBlockState(pos).handleNeighborChanged(this, pos, sourceBlock, sourcePos, false);
        }
    }

    /** Would notify comparators reading the block's output; there are no comparators here. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    /** The signal the block at {@code pos} sends out on its {@code direction} side. */
    public int getSignal(BlockPos pos, Direction direction) {
        // Only the block's own signal counts; Minecraft also takes the strongest direct signal a
        // conducting block receives, so power passes through solid blocks there but not here.
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    /** Whether any of the six neighbours sends a signal into {@code pos}. */
    public boolean hasNeighborSignal(BlockPos pos) {
        return getBestNeighborSignal(pos) > 0;
    }

    /** The strongest signal any of the six neighbours sends into {@code pos} (0..15). */
    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, getSignal(pos.relative(direction), direction));
        }
        return Math.min(best, 15);
    }

    /**
     * Every registered block of this level, for saving: its position, block id, the index of each
     * property's value and its block entity's data. A block no registry names cannot be saved.
     */
    public ListTag saveBlocks() {
        ListTag list = new ListTag();
        for (Map.Entry<Long, BlockState> entry : blocks.entrySet()) {
            BlockPos pos = BlockPos.of(entry.getKey());
            BlockState state = entry.getValue();
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            if (id == null) continue;
            CompoundTag tag = new CompoundTag();
            tag.putInt("x", pos.getX());
            tag.putInt("y", pos.getY());
            tag.putInt("z", pos.getZ());
            tag.putString("block", id.toString());
            CompoundTag properties = new CompoundTag();
            for (Property<?> property : state.getProperties()) {
                properties.putInt(property.getName(), List.copyOf(property.getPossibleValues()).indexOf(state.getValue(property)));
            }
            tag.put("properties", properties);
            BlockEntity blockEntity = getBlockEntity(pos);
            if (blockEntity != null) tag.put("data", blockEntity.saveWithoutMetadata(registryAccess()));
            list.add(tag);
        }
        return list;
    }

    /** Puts back blocks written by saveBlocks, without placement hooks; block entities load their data. */
    public void loadBlocks(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            BlockPos pos = new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
            BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getString("block"))).defaultBlockState();
            CompoundTag properties = tag.getCompound("properties");
            for (Property<?> property : state.getProperties()) {
                if (properties.contains(property.getName())) state = withValue(state, property, properties.getInt(property.getName()));
            }
            blocks.put(pos.asLong(), state);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
                if (blockEntity != null) {
                    blockEntity.loadWithComponents(tag.getCompound("data"), registryAccess());
                    setBlockEntity(blockEntity);
                }
            }
        }
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, int index) {
        return state.setValue(property, List.copyOf(property.getPossibleValues()).get(index));
    }

    /** Sounds are not played here. */
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    /**
     * Runs onLoad for block entities added since the last call, then every block entity's ticker,
     * as its block hands it out for the current state.
     */
    public void tickBlockEntities() {
        List<BlockEntity> fresh = new ArrayList<>(freshBlockEntities);
        freshBlockEntities.clear();
        for (BlockEntity blockEntity : fresh) {
            if (!blockEntity.isRemoved()) {
                blockEntity.onLoad();
            }
        }
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (blockEntity.isRemoved()) {
                continue;
            }
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                tick(entityBlock, state, blockEntity.getType(), blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tick(EntityBlock block, BlockState state, BlockEntityType<T> type,
                                              BlockEntity blockEntity) {
        // The ticker is asked for on every tick, where Minecraft fetches it when the block entity
        // is added or its state changes and reuses it.
        BlockEntityTicker<T> ticker = block.getTicker(this, state, type);
        if (ticker != null) {
            ticker.tick(this, blockEntity.getBlockPos(), state, (T) blockEntity);
        }
    }
}
