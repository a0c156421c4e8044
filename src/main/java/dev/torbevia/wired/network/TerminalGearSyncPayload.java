/*
 * Delivers a terminal's gear value, keyed by block position, to TerminalClient.acceptGear. The
 * handler makes no player or reach check and queues the call onto the main thread, so acceptGear
 * does not run on the network thread.
 */
package dev.torbevia.wired.network;

import dev.torbevia.wired.client.TerminalClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TerminalGearSyncPayload(BlockPos pos, int gear) implements CustomPacketPayload {
    public static final Type<TerminalGearSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("walkers_wired", "terminal_gear_sync"));
    /**
     * Position first, then gear as a VAR_INT; the sending and receiving sides must use this same
     * layout.
     */
    public static final StreamCodec<ByteBuf, TerminalGearSyncPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TerminalGearSyncPayload::pos,
            ByteBufCodecs.VAR_INT, TerminalGearSyncPayload::gear,
            TerminalGearSyncPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TerminalGearSyncPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> TerminalClient.acceptGear(p.pos(), p.gear()));
    }
}
