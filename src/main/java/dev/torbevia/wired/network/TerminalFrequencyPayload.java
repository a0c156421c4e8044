/*
 * Sets or clears the frequency card for one action slot on a terminal. The packet names the key,
 * the slot and an inventory index; the server copies one item from that inventory slot, or falls
 * back to an empty stack, and passes it to setFrequency after the lookup and ensureUser checks.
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
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Set or clear one action's frequency card. {@code inventoryIndex} is the card's
 * slot in the player's inventory; an index outside the inventory sets an empty stack.
 */
public record TerminalFrequencyPayload(BlockPos pos, String key, int slot, int inventoryIndex)
        implements CustomPacketPayload {
    public static final Type<TerminalFrequencyPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("walkers_wired", "terminal_frequency"));
    public static final StreamCodec<ByteBuf, TerminalFrequencyPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TerminalFrequencyPayload::pos,
            ByteBufCodecs.STRING_UTF8, TerminalFrequencyPayload::key,
            ByteBufCodecs.VAR_INT, TerminalFrequencyPayload::slot,
            ByteBufCodecs.VAR_INT, TerminalFrequencyPayload::inventoryIndex,
            TerminalFrequencyPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TerminalFrequencyPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            TerminalBlockEntity t = TerminalLookup.find(sp, p.pos());
            if (t == null || !t.ensureUser(sp)) return;
            ItemStack card = ItemStack.EMPTY;
            int idx = p.inventoryIndex();
            // Only indices inside the player's inventory are read; for example -1, or any index at
            // or past getContainerSize, leaves card as ItemStack.EMPTY, so setFrequency receives
            // an empty stack.
            if (idx >= 0 && idx < sp.getInventory().getContainerSize()) {
                // The terminal gets a one-item copy, so a stack of 16 cards still yields a count
                // of 1, and the player's own stack stays in the inventory as it was.
                card = sp.getInventory().getItem(idx).copyWithCount(1);
            }
            t.setFrequency(p.key(), p.slot(), card);
        });
    }
}
