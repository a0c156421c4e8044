/*
 * Asks the server to step a terminal's gear by a signed amount. The handler resolves the terminal
 * for the sending player and, when ensureUser accepts them, passes the delta to stepGear; this
 * packet carries no gear value back.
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

/** Steps the terminal's gear by {@code delta}. */
public record TerminalGearPayload(BlockPos pos, int delta) implements CustomPacketPayload {
    public static final Type<TerminalGearPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("walkers_wired", "terminal_gear"));
    /**
     * Delta is a VAR_INT, so negative steps such as -1 encode too, taking five bytes each on the
     * wire.
     */
    public static final StreamCodec<ByteBuf, TerminalGearPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TerminalGearPayload::pos,
            ByteBufCodecs.VAR_INT, TerminalGearPayload::delta,
            TerminalGearPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TerminalGearPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            TerminalBlockEntity t = TerminalLookup.find(sp, p.pos());
            // A missing terminal or a rejected user drops the request with no change.
            if (t == null || !t.ensureUser(sp)) return;
            t.stepGear(p.delta());
        });
    }
}
