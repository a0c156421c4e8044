// Stand-in for Minecraft's DimensionDataStorage: a dimension's SavedData by name, read from and written to
// <data folder>/<name>.dat (compressed NBT, the data under "data").
package net.minecraft.world.level.saveddata;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    /** The data stored under {@code name}: already open, read from its file, or made fresh. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) {
            return (T) cached;
        }
        Path file = file(name);
        T data;
        if (Files.exists(file)) {
            try {
                CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                data = factory.deserializer().apply(root.getCompound("data"), registries);
            } catch (IOException e) {
                // A read failure throws here; Minecraft logs the error and falls back to a fresh
                // instance from the constructor.
                throw new UncheckedIOException("Could not read saved data " + file, e);
            }
        } else {
            data = factory.constructor().get();
        }
        cache.put(name, data);
        return data;
    }

    /** Writes every dirty entry to its file and marks it clean. */
    public void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (!data.isDirty()) {
                continue;
            }
            CompoundTag root = new CompoundTag();
            // Only the data tag is written here; Minecraft's file also records a DataVersion, and
            // its loading runs data fixers.
            root.put("data", data.save(new CompoundTag(), registries));
            Path file = file(entry.getKey());
            try {
                Files.createDirectories(dataFolder);
                NbtIo.writeCompressed(root, file);
            } catch (IOException e) {
                throw new UncheckedIOException("Could not write saved data " + file, e);
            }
            data.setDirty(false);
        }
    }

    private Path file(String name) {
        return dataFolder.resolve(name + ".dat");
    }
}
