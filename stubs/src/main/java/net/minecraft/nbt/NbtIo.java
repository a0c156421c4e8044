// Stand-in for Minecraft's NbtIo: reads and writes compound tags as gzip-compressed binary files.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Binary layout (inside gzip): a compound is a run of entries, each a type id byte, the name and
 * the value, ended by a 0 byte. Strings are an int byte count and UTF-8 bytes; a list is its
 * element type byte, an int count and the values; a UUID is two longs.
 */
public final class NbtIo {
    private NbtIo() {}

    /**
     * The file format differs from Minecraft's NBT. The root is written without a type byte or
     * name, and strings use an int length with standard UTF-8 instead of writeUTF's short length
     * and modified UTF-8, so neither side can read the other's files.
     */
    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new GZIPOutputStream(Files.newOutputStream(file))))) {
            writeCompound(out, tag);
        }
    }

    /**
     * The accounter is ignored, so nothing limits size or nesting depth, unlike Minecraft's NbtIo,
     * which checks reads against it.
     */
    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(Files.newInputStream(file))))) {
            return readCompound(in);
        }
    }

    private static void writeCompound(DataOutputStream out, CompoundTag tag) throws IOException {
        for (Map.Entry<String, Object> e : tag.values().entrySet()) {
            out.writeByte(CompoundTag.typeOf(e.getValue()));
            writeString(out, e.getKey());
            writeValue(out, e.getValue());
        }
        out.writeByte(0);
    }

    private static void writeValue(DataOutputStream out, Object value) throws IOException {
        switch (value) {
            case Byte b -> out.writeByte(b);
            case Integer i -> out.writeInt(i);
            case String s -> writeString(out, s);
            // In Minecraft's NBT, type 11 is an int array with a length prefix and UUIDs are
            // stored as four ints; here id 11 is followed by two bare longs.
            case UUID u -> {
                out.writeLong(u.getMostSignificantBits());
                out.writeLong(u.getLeastSignificantBits());
            }
            case CompoundTag c -> writeCompound(out, c);
            case ListTag l -> {
                out.writeByte(l.elementType());
                out.writeInt(l.size());
                for (Tag t : l) writeValue(out, t);
            }
            default -> throw new IOException("Cannot write " + value.getClass().getName());
        }
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static CompoundTag readCompound(DataInputStream in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (byte type = in.readByte(); type != 0; type = in.readByte()) {
            String name = readString(in);
            tag.values().put(name, readValue(in, type));
        }
        return tag;
    }

    private static Object readValue(DataInputStream in, byte type) throws IOException {
        return switch (type) {
            case CompoundTag.BYTE -> in.readByte();
            case CompoundTag.INT -> in.readInt();
            case CompoundTag.STRING -> readString(in);
            case CompoundTag.UUID_ID -> new UUID(in.readLong(), in.readLong());
            case CompoundTag.COMPOUND -> readCompound(in);
            case CompoundTag.LIST -> {
                byte elementType = in.readByte();
                int n = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add((Tag) readValue(in, elementType));
                yield list;
            }
            default -> throw new IOException("Unknown tag type " + type);
        };
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
