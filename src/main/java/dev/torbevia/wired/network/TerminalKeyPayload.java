/*
 * Forwards a single key press or release to a terminal on the server. The handler logs the packet
 * as it arrives, then on the main thread finds the terminal for the sending player and calls onKey
 * with that player, the key code and the press flag.
 */
package dev.torbevia.wired.network;

import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.content.TerminalBlockEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** A single key press or release sent to the terminal. */
public record TerminalKeyPayload(BlockPos pos, int key, boolean press) implements CustomPacketPayload {
    public static final Type<TerminalKeyPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("walkers_wired", "terminal_key"));
    public static final StreamCodec<ByteBuf, TerminalKeyPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TerminalKeyPayload::pos,
            ByteBufCodecs.VAR_INT, TerminalKeyPayload::key,
            ByteBufCodecs.BOOL, TerminalKeyPayload::press,
            TerminalKeyPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TerminalKeyPayload p, IPayloadContext ctx) {
        // Logging runs before the queued work and before any lookup, so packets that are later
        // dropped are still logged.
        WiredWalkers.LOGGER.info("[pkt] key {} press={}", p.key(), p.press());
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            TerminalBlockEntity t = TerminalLookup.find(sp, p.pos());
            // No ensureUser check comes first here; onKey receives the player itself, and a
            // missing terminal is the only case skipped.
            if (t != null) t.onKey(sp, p.key(), p.press());
        });
    }
}
