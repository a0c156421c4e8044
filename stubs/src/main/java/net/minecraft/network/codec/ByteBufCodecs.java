// Stand-in for Minecraft's ByteBufCodecs: stream codecs for basic values on a netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/** Codecs for single values. */
public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    /** One byte, 1 or 0. */
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(
            (buf, v) -> buf.writeBoolean(v), ByteBuf::readBoolean);

    /** Four bytes, IEEE 754. */
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(
            (buf, v) -> buf.writeFloat(v), ByteBuf::readFloat);

    /**
     * Seven bits per byte, low groups first, the high bit set on every byte but the last; so 0..127
     * take one byte and negative values five.
     */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, v) -> {
        int value = v;
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }, buf -> {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    });

    /** A VarInt byte count, then the UTF-8 bytes; at most 32767 characters. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, s) -> {
        // Throws IllegalArgumentException here, where Minecraft's codec throws netty's
        // EncoderException.
        if (s.length() > 32767) throw new IllegalArgumentException("String too long: " + s.length() + " > 32767");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        VAR_INT.encode(buf, bytes.length);
        buf.writeBytes(bytes);
    }, buf -> {
        int n = VAR_INT.decode(buf);
        // Minecraft throws DecoderException here and also rejects a decoded string longer than
        // 32767 characters; this stub never checks the decoded length.
        if (n < 0 || n > 32767 * 3) throw new IllegalArgumentException("Bad string length " + n);
        byte[] bytes = new byte[n];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    });
}
