// Stand-in for Minecraft's CompoundTag: named values kept by type.
package net.minecraft.nbt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A map from names to typed values (strings, ints, booleans, UUIDs, compounds, lists). Getters return 0, "", false or an empty tag when the name is absent or holds
 * another type.
 */
public class CompoundTag implements Tag {
    static final byte BYTE = 1;
    static final byte INT = 3;
    static final byte STRING = 8;
    static final byte LIST = 9;
    static final byte COMPOUND = 10;
    static final byte UUID_ID = 11;

    // Values: Byte (booleans), Integer, String, UUID, ListTag, CompoundTag.
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return COMPOUND;
    }

    /** The type id of a stored value. */
    static byte typeOf(Object value) {
        if (value instanceof Byte) return BYTE;
        if (value instanceof Integer) return INT;
        if (value instanceof String) return STRING;
        if (value instanceof UUID) return UUID_ID;
        return ((Tag) value).getId();
    }

    /** Raw access for NbtIo. */
    Map<String, Object> values() {
        return values;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    /** Stored as a byte, 1 or 0. */
    public void putBoolean(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public void putUUID(String key, UUID value) {
        values.put(key, value);
    }

    /** Stores a nested compound or list (the tag itself, not a copy); returns the previous tag, if any. */
    public Tag put(String key, Tag tag) {
        Object old = values.put(key, tag);
        return old instanceof Tag t ? t : null;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public boolean hasUUID(String key) {
        return values.get(key) instanceof UUID;
    }

    /** The UUID stored under key; absent or another type is an error, so check hasUUID first. */
    public UUID getUUID(String key) {
        if (values.get(key) instanceof UUID u) return u;
        throw new IllegalArgumentException("No UUID under \"" + key + "\"");
    }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public int getInt(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    /** True when key holds a non-zero number. */
    public boolean getBoolean(String key) {
        return values.get(key) instanceof Number n && n.byteValue() != 0;
    }

    /** The stored compound, or a new empty one (not stored) when absent or of another type. */
    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /**
     * The stored list if its elements have this type id (an empty stored list always matches);
     * otherwise a new empty list.
     */
    public ListTag getList(String key, int elementType) {
        if (values.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == elementType)) return l;
        return new ListTag();
    }

    /** The names present, in insertion order. */
    public Set<String> getAllKeys() {
        return Collections.unmodifiableSet(values.keySet());
    }

    /**
     * Lays other's entries over this one (copies): a compound meeting a compound merges into it,
     * anything else replaces. Returns this.
     */
    public CompoundTag merge(CompoundTag other) {
        other.values.forEach((k, v) -> {
            if (v instanceof CompoundTag c && values.get(k) instanceof CompoundTag mine) mine.merge(c);
            else values.put(k, v instanceof Tag t ? t.copy() : v);
        });
        return this;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        values.forEach((k, v) -> c.values.put(k, v instanceof Tag t ? t.copy() : v));
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && values.equals(c.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
