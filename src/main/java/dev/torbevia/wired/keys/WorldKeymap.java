package dev.torbevia.wired.keys;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-world keymap store, kept as saved data with the save: a keymap JSON
 * document plus string entries keyed by id.
 */
public class WorldKeymap extends SavedData {
    /** The world's keymap JSON document. */
    public String json = "";
    /** Additional stored entries (id → string value). */
    public final Map<String, String> entries = new HashMap<>();

    /**
     * An absent "json" reads as "" and an absent "entries" as an empty tag, so a store without
     * them loads with no keymap overlay.
     */
    public static WorldKeymap load(CompoundTag tag, HolderLookup.Provider registries) {
        WorldKeymap data = new WorldKeymap();
        data.json = tag.getString("json");
        CompoundTag compound = tag.getCompound("entries");
        for (String id : compound.getAllKeys())
            data.entries.put(id, compound.getString(id));
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Entries go into a nested compound, mirroring the layout load() reads.
        tag.putString("json", json);
        CompoundTag compound = new CompoundTag();
        entries.forEach(compound::putString);
        tag.put("entries", compound);
        return tag;
    }
}
