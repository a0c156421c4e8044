/*
 * Carries a client's head pitch and roll for a terminal's block position to the server, which
 * decodes it with CODEC, then in handle applies the lean only when a terminal is found near the
 * sender and the sender passes its user check.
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

/**
 * 客户端发来的玩家头部 (pitch, roll) 倾斜角.
 * 服务端找到 pos 对应的终端, 确认发送者是该终端的使用者后调用 applyLean 更新.
 */
public record TerminalLeanPayload(BlockPos pos, float pitch, float roll) implements CustomPacketPayload {
    public static final Type<TerminalLeanPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("walkers_wired", "terminal_lean"));
    /**
     * The wire order is position, pitch, roll, matching the record constructor, so reordering
     * these pairs changes the format.
     */
    public static final StreamCodec<ByteBuf, TerminalLeanPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TerminalLeanPayload::pos,
            ByteBufCodecs.FLOAT, TerminalLeanPayload::pitch,
            ByteBufCodecs.FLOAT, TerminalLeanPayload::roll,
            TerminalLeanPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TerminalLeanPayload payload, final IPayloadContext context) {
        // Deferred to the server's main thread, where block entities are read and changed.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            TerminalBlockEntity be = TerminalLookup.find(player, payload.pos());
            // Null when the position is out of range or holds no terminal.
            if (be == null) return;
            // 只有通过 ensureUser 校验的玩家才能改倾斜角.
            if (!be.ensureUser(player)) return;
            be.applyLean(payload.roll(), payload.pitch());
        });
    }
}
