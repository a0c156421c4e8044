// Stand-in for Minecraft's TooltipFlag: whether advanced tooltips (F3+H) are on.
package net.minecraft.world.item;

public interface TooltipFlag {
    /** Plain tooltips; for a run that asks an item for its tooltip lines. */
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
