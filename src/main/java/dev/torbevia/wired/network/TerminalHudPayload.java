/*
 * Thrust state travels as one packed int and is split into two booleans on arrival. Speed is sent
 * as a float and bank as a VAR_INT. All of these go to TerminalClient.acceptHud on the main
 * thread.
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

/**
 * Server -> client HUD state for one terminal: speed, thrust flags and bank.
 */
public record TerminalHudPayload(BlockPos pos, float speed, int flags, int bank) implements CustomPacketPayload {
    /**
     * Bit masks for flags: 1 means thrust online, 2 means thrust active, and both can be set at
     * once.
     */
    public static final int THRUST_ONLINE = 1;
    public static final int THRUST_ACTIVE = 2;

    public static final Type<TerminalHudPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("walkers_wired", "terminal_hud"));
    public static final StreamCodec<ByteBuf, TerminalHudPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TerminalHudPayload::pos,
            ByteBufCodecs.FLOAT, TerminalHudPayload::speed,
            ByteBufCodecs.VAR_INT, TerminalHudPayload::flags,
            ByteBufCodecs.VAR_INT, TerminalHudPayload::bank,
            TerminalHudPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TerminalHudPayload p, IPayloadContext ctx) {
        // Each flag is tested with a bitwise AND, so flags 3 gives online and active both true,
        // flags 2 gives online false and active true, and any other bits are ignored.
        ctx.enqueueWork(() -> TerminalClient.acceptHud(p.pos(), p.speed(),
                (p.flags() & THRUST_ONLINE) != 0, (p.flags() & THRUST_ACTIVE) != 0,
                p.bank()));
    }
}
