/*
 * The terminal's block item, which can be linked to a walker. link stores the walker's UUID under
 * linkedWalker in the stack's block entity data for the terminal block entity type. linked reads
 * it back through WalkerLink.read, and the tooltip shows the link state followed by a usage hint.
 */
package dev.torbevia.wired.content;

import dev.torbevia.content.WalkerLink;
import dev.torbevia.wired.WiredWalkers;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/** Walker-link: writes the walker's UUID into the item's block entity data so the block entity
 *  picks it up at placement. */
public class TerminalItem extends BlockItem implements WalkerLink.Linkable {

    public TerminalItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void link(ItemStack stack, UUID walker) {
        // A fresh tag is stored, so any block entity fields the stack held before are not kept.
        CompoundTag tag = new CompoundTag();
        tag.putUUID("linkedWalker", walker);
        BlockItem.setBlockEntityData(stack, WiredWalkers.TERMINAL_BE.get(), tag);
    }

    @Override
    @Nullable
    public UUID linked(ItemStack stack) {
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        // A stack without block entity data has no link and gives null; otherwise read receives a
        // copy of the tag, so the stack's component is left untouched.
        return data == null ? null : WalkerLink.read(data.copyTag());
    }

    @Override
    public Component linkedMessage() {
        return Component.translatable("item.walkers_wired.terminal.linked");
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // The link status comes after the base tooltip lines and before the dark grey hint.
        WalkerLink.tooltip(linked(stack), tooltip);
        tooltip.add(Component.translatable("item.walkers_wired.terminal.hint").withStyle(ChatFormatting.DARK_GRAY));
    }
}
