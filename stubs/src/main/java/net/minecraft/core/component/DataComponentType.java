// Stand-in for Minecraft's DataComponentType: a named kind of data an item stack can carry, with its NBT form.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

public final class DataComponentType<T> {
    private final String id;
    private final Function<T, Tag> writer;
    private final Function<Tag, T> reader;

    DataComponentType(String id, Function<T, Tag> writer, Function<Tag, T> reader) {
        this.id = id;
        this.writer = writer;
        this.reader = reader;
    }

    /** The id the component is saved under, e.g. "minecraft:block_entity_data". */
    public String id() {
        return id;
    }

    public Tag write(T value) {
        return writer.apply(value);
    }

    public T read(Tag tag) {
        return reader.apply(tag);
    }

    @Override
    public String toString() {
        return id;
    }
}
