/*
 * Updates a terminal's edit mode and its text together from a single packet. The handler finds the
 * terminal for the sender and, once ensureUser accepts them, applies the mode before the text.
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

/** Sets the terminal's edit mode and text in one packet. */
public record TerminalEditPayload(BlockPos pos, int mode, String text) implements CustomPacketPayload {
    public static final Type<TerminalEditPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("walkers_wired", "terminal_edit"));
    /**
     * Layout is position, then mode as a VAR_INT, then text as UTF-8, and the constructor receives
     * them in that order.
     */
    public static final StreamCodec<ByteBuf, TerminalEditPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TerminalEditPayload::pos,
            ByteBufCodecs.VAR_INT, TerminalEditPayload::mode,
            ByteBufCodecs.STRING_UTF8, TerminalEditPayload::text,
            TerminalEditPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TerminalEditPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            TerminalBlockEntity t = TerminalLookup.find(sp, p.pos());
            if (t == null || !t.ensureUser(sp)) return;
            // Mode is set first and text second, both inside the same queued task, so no other
            // main-thread work runs between the two calls.
            t.setMode(p.mode());
            t.setText(p.text());
        });
    }
}
