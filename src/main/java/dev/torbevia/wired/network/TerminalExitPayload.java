package dev.torbevia.wired.network;

import dev.torbevia.wired.content.TerminalBlockEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Ends the sender's user session on the terminal, if the sender is its current user. */
public record TerminalExitPayload(BlockPos pos) implements CustomPacketPayload {
    public static final Type<TerminalExitPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("walkers_wired", "terminal_exit"));
    public static final StreamCodec<ByteBuf, TerminalExitPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TerminalExitPayload::pos,
            TerminalExitPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TerminalExitPayload p, IPayloadContext ctx) {
        // Runs on the main thread, where the block entity lives.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            TerminalBlockEntity t = TerminalLookup.find(sp, p.pos());
            // Compares the stored user to the sender's UUID directly rather than calling
            // ensureUser. A sender who is not the current user, or a terminal with no user, is
            // left unchanged.
            if (t != null && t.user != null && t.user.equals(sp.getUUID())) t.releaseUser();
            // Out of reach (the client leaves at its range limit, or in another dimension), the
            // sender still lets go of the terminal it holds.
            else if (t == null) TerminalBlockEntity.releaseFor(sp);
        });
    }
}
