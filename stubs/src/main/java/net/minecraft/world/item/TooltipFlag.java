// Stand-in for Minecraft's TooltipFlag: how detailed an item's tooltip is.
package net.minecraft.world.item;

/**
 * Empty here; Minecraft's TooltipFlag has isAdvanced and isCreative and the NORMAL and ADVANCED
 * constants.
 */
public interface TooltipFlag {
}
