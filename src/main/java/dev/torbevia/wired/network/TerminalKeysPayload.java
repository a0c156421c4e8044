/*
 * Sends the full set of key codes held for a terminal; the server hands the array to
 * applyKeySnapshot once the terminal is found and ensureUser accepts the sender. Encoding is
 * written by hand: position, then a count, then that many codes as VAR_INTs.
 */
package dev.torbevia.wired.network;

import dev.torbevia.wired.content.TerminalBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Snapshot of the currently held key codes; at most 256 codes are read. */
public record TerminalKeysPayload(BlockPos pos, int[] codes) implements CustomPacketPayload {
    public static final Type<TerminalKeysPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("walkers_wired", "terminal_keys"));
    /**
     * StreamCodec.of takes the encoder first and the decoder second; FriendlyByteBuf is used
     * because the block position and VAR_INT helpers are called on it directly.
     */
    public static final StreamCodec<FriendlyByteBuf, TerminalKeysPayload> CODEC = StreamCodec.of(
            (buf, p) -> encode(buf, p), buf -> decode(buf));

    private static void encode(FriendlyByteBuf buf, TerminalKeysPayload p) {
        buf.writeBlockPos(p.pos());
        buf.writeVarInt(p.codes().length);
        for (int c : p.codes()) buf.writeVarInt(c);
    }

    private static TerminalKeysPayload decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        // The declared count is capped, so a count of 300 yields n = 256 and an array of 256
        // codes.
        int n = Math.min(buf.readVarInt(), 256);
        int[] codes = new int[n];
        for (int i = 0; i < n; i++) codes[i] = buf.readVarInt();
        return new TerminalKeysPayload(pos, codes);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TerminalKeysPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            TerminalBlockEntity t = TerminalLookup.find(sp, p.pos());
            if (t == null || !t.ensureUser(sp)) return;
            t.applyKeySnapshot(p.codes());
        });
    }
}
