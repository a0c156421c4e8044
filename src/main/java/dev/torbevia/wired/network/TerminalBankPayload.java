/*
 * Carries a bank number for a terminal at a block position. The handler looks the terminal up for
 * the sending player and, if it is found and ensureUser accepts that player, sets the bank.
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

public record TerminalBankPayload(BlockPos pos, int bank) implements CustomPacketPayload {
    public static final Type<TerminalBankPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("walkers_wired", "terminal_bank"));
    /**
     * Position is written first, then the bank as a VAR_INT, and they are read back into the
     * constructor in that order, so both sides must share this layout.
     */
    public static final StreamCodec<ByteBuf, TerminalBankPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TerminalBankPayload::pos,
            ByteBufCodecs.VAR_INT, TerminalBankPayload::bank,
            TerminalBankPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TerminalBankPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            TerminalBlockEntity t = TerminalLookup.find(sp, p.pos());
            if (t == null || !t.ensureUser(sp)) return;
            t.setBank(p.bank());
        });
    }
}
