/*
 * Sends a key binding edit for a terminal: key name, action id, channel and a save flag. On the
 * server the action id is turned into an Action through Action.byId, and the key, action and
 * channel go to setBinding, but only when the terminal is found and ensureUser accepts the sender.
 */
package dev.torbevia.wired.network;

import dev.torbevia.wired.content.TerminalBlockEntity;
import dev.torbevia.wired.keys.Action;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TerminalBindPayload(BlockPos pos, String key, String action, String channel, boolean save)
        implements CustomPacketPayload {
    /**
     * Null strings become empty ones, so all three string components are non-null when the
     * STRING_UTF8 codec writes them; decoded packets pass through this constructor too.
     */
    public TerminalBindPayload(BlockPos pos, String key, String action, String channel, boolean save) {
        this.pos = pos;
        this.key = key == null ? "" : key;
        this.action = action == null ? "" : action;
        this.channel = channel == null ? "" : channel;
        this.save = save;
    }
    public static final Type<TerminalBindPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("walkers_wired", "terminal_bind"));
    public static final StreamCodec<ByteBuf, TerminalBindPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TerminalBindPayload::pos,
            ByteBufCodecs.STRING_UTF8, TerminalBindPayload::key,
            ByteBufCodecs.STRING_UTF8, TerminalBindPayload::action,
            ByteBufCodecs.STRING_UTF8, TerminalBindPayload::channel,
            ByteBufCodecs.BOOL, TerminalBindPayload::save,
            TerminalBindPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TerminalBindPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Only a server player is handled; any other context player ends the work with nothing
            // changed.
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            TerminalBlockEntity t = TerminalLookup.find(sp, p.pos());
            if (t == null || !t.ensureUser(sp)) return;
            t.setBinding(p.key(), Action.byId(p.action()), p.channel());
        });
    }
}
