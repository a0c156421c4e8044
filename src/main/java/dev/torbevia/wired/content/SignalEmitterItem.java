/*
 * Block item for the signal emitter. When it is used on a Redstone Link, it copies the link's two
 * frequency items into the stack's block entity data instead of placing the block. The tooltip
 * reads that data back and shows both frequency item ids. Used on any other block, the item places
 * as usual.
 */
package dev.torbevia.wired.content;

import com.simibubi.create.content.redstone.link.LinkBehaviour;
import com.simibubi.create.content.redstone.link.RedstoneLinkBlockEntity;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import dev.torbevia.wired.WiredWalkers;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Emitter item: right-clicking a Redstone Link copies its frequency pair into the stack's block
 * entity data ({@code freqA}/{@code freqB}), so the placed emitter uses that frequency.
 */
public class SignalEmitterItem extends BlockItem {
    public SignalEmitterItem(Block block, Item.Properties props) {
        super(block, props);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        if (level.getBlockEntity(ctx.getClickedPos()) instanceof RedstoneLinkBlockEntity link
                && link.getBehaviour(LinkBehaviour.TYPE) instanceof LinkBehaviour lb) {
            // Each frequency is saved as a single item. saveOptional writes an empty tag for an
            // empty frequency slot, which the tooltip later shows as the empty label.
            ItemStack a = lb.getNetworkKey().getFirst().getStack().copyWithCount(1);
            ItemStack b = lb.getNetworkKey().getSecond().getStack().copyWithCount(1);
            CompoundTag data = new CompoundTag();
            data.put("freqA", a.saveOptional(level.registryAccess()));
            data.put("freqB", b.saveOptional(level.registryAccess()));
            // The data is stored under the emitter block entity type in the stack's block entity
            // data component, the same component that appendHoverText reads.
            BlockItem.setBlockEntityData(ctx.getItemInHand(), WiredWalkers.EMITTER_BE.get(), data);
            // The flag true sends the message to the action bar rather than to chat.
            if (ctx.getPlayer() != null)
                ctx.getPlayer().displayClientMessage(Component.translatable(
                        "walkers_wired.emitter.copied", name(a), name(b)), true);
            // Returning here skips super.useOn, so the emitter is not placed on the link.
            return InteractionResult.SUCCESS;
        }
        return super.useOn(ctx);
    }

    private static String name(ItemStack s) {
        return s.isEmpty() ? Component.translatable("walkers_wired.gui.empty").getString()
                : s.getHoverName().getString();
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx,
                                List<Component> out, TooltipFlag flag) {
        super.appendHoverText(stack, ctx, out, flag);
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data != null) {
            // Only the item id of each saved stack is read; a missing key gives an empty string.
            String a = data.copyTag().getCompound("freqA").getString("id");
            String b = data.copyTag().getCompound("freqB").getString("id");
            // The frequency line appears when at least one side is set.
            if (!a.isEmpty() || !b.isEmpty())
                out.add(Component.translatable("walkers_wired.emitter.freq_line", shortId(a), shortId(b))
                        .withStyle(ChatFormatting.AQUA));
        }
        out.add(Component.translatable("walkers_wired.emitter.copy_hint").withStyle(ChatFormatting.DARK_GRAY));
    }

    private static String shortId(String id) {
        if (id == null || id.isEmpty()) return Component.translatable("walkers_wired.gui.empty").getString();
        // Only the vanilla namespace is dropped: minecraft:redstone shows as redstone, while
        // create:cogwheel stays whole.
        return id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
    }
}
