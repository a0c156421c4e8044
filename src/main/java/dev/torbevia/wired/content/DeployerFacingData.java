/*
 * Keeps one per-world map from deployer block positions to a chosen face, saved with the world.
 * get returns the server level's shared instance, which FACTORY creates empty or rebuilds through
 * load under DATA_NAME. setOverride changes the map and marks the data dirty so that save later
 * writes it as a list of x, y, z and dir compounds. load reads that list back.
 */
package dev.torbevia.wired.content;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World data mapping a Deployer's position to the face override set for it. Set/cleared by the
 * Facing Adjuster.
 */
public class DeployerFacingData extends SavedData {

    private static final String DATA_NAME = "walkers_wired_deployer_facing";
    private static final Factory<DeployerFacingData> FACTORY = new Factory<>(DeployerFacingData::new, DeployerFacingData::load);

    private final Map<BlockPos, Direction> overrides = new HashMap<>();

    public static DeployerFacingData get(Level level) {
        if (level instanceof ServerLevel server) {
            return server.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
        }
        // Client-side levels get a new empty instance that is not stored anywhere, so every lookup
        // there returns null and changes are lost.
        return new DeployerFacingData();
    }

    @Nullable
    public Direction getOverride(BlockPos deployerPos) {
        return overrides.get(deployerPos);
    }

    public void setOverride(BlockPos deployerPos, @Nullable Direction face) {
        if (face == null) {
            overrides.remove(deployerPos);
        } else {
            // immutable() makes sure a mutable position passed in cannot change a key after it is
            // stored.
            overrides.put(deployerPos.immutable(), face);
        }
        // The data is marked dirty on both branches, so removing an override is saved too.
        setDirty();
    }

    private static DeployerFacingData load(CompoundTag tag, HolderLookup.Provider registries) {
        DeployerFacingData data = new DeployerFacingData();
        ListTag list = tag.getList("overrides", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            Direction face = Direction.byName(entry.getString("dir"));
            // An entry whose dir string is not a known direction name is skipped, so it does not
            // stop the load.
            if (face != null) {
                data.overrides.put(new BlockPos(entry.getInt("x"), entry.getInt("y"), entry.getInt("z")), face);
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        overrides.forEach((pos, face) -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("x", pos.getX());
            entry.putInt("y", pos.getY());
            entry.putInt("z", pos.getZ());
            entry.putString("dir", face.getName());
            list.add(entry);
        });
        tag.put("overrides", list);
        return tag;
    }
}
