/*
 * Delivers a lean key name with no block position, so it applies to whatever Keymap.get returns
 * rather than to one terminal. The handler calls applyLeanKeyLocally on the main thread.
 */
package dev.torbevia.wired.network;

import dev.torbevia.wired.keys.Keymap;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TerminalLeanKeySyncPayload(String key) implements CustomPacketPayload {
    public static final Type<TerminalLeanKeySyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("walkers_wired", "lean_key_sync"));
    /**
     * The only field is the key name, written as one UTF-8 string.
     */
    public static final StreamCodec<ByteBuf, TerminalLeanKeySyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, TerminalLeanKeySyncPayload::key,
            TerminalLeanKeySyncPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TerminalLeanKeySyncPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> Keymap.get().applyLeanKeyLocally(p.key()));
    }
}
