/*
 * Carries the player's chosen lean key name for a terminal. The handler finds the terminal for the
 * sender and, after ensureUser accepts them, stores the name through setLeanKeyLocal.
 */
package dev.torbevia.wired.network;

import dev.torbevia.wired.content.TerminalBlockEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> server: the player's lean key for the terminal. */
public record TerminalLeanKeyPayload(BlockPos pos, String key) implements CustomPacketPayload {
    public static final Type<TerminalLeanKeyPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("walkers_wired", "terminal_lean_key"));
    /**
     * Position, then key name as UTF-8, read back into the constructor in that order.
     */
    public static final StreamCodec<ByteBuf, TerminalLeanKeyPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TerminalLeanKeyPayload::pos,
            ByteBufCodecs.STRING_UTF8, TerminalLeanKeyPayload::key,
            TerminalLeanKeyPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TerminalLeanKeyPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            TerminalBlockEntity t = TerminalLookup.find(sp, p.pos());
            // Both a missing terminal and a rejected user end the work before anything is stored.
            if (t == null || !t.ensureUser(sp)) return;
            t.setLeanKeyLocal(p.key());
        });
    }
}
