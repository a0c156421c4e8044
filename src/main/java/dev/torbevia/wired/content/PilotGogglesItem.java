/*
 * Defines a helmet-slot armor item made from the given material, whose tooltip shows two
 * translated lines, the first gray and the second dark gray.
 */
package dev.torbevia.wired.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Pilot Goggles: a helmet-slot armor item with a two-line tooltip.
 */
public class PilotGogglesItem extends ArmorItem {

    public PilotGogglesItem(Holder<ArmorMaterial> material, Properties properties) {
        super(material, Type.HELMET, properties);
    }

    /**
     * Does not call super and ignores the stack, context and flag, so every stack gets the same
     * two lines.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.walkers_wired.pilot_goggles.tip1").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.walkers_wired.pilot_goggles.tip2").withStyle(ChatFormatting.DARK_GRAY));
    }
}
