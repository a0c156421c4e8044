// Stand-in for Minecraft's BlockPlaceContext: an item use that places a block, and where the block goes.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        // Only air is replaced in place; otherwise the block goes against the clicked face.
        this.replaceClicked = context.getLevel().getBlockState(context.getClickedPos()).isAir();
    }

    /** Where the block is placed: the clicked position if it is air, else the one in front of the clicked face. */
    @Override
    public BlockPos getClickedPos() {
        // Minecraft replaces in place any block that canBeReplaced allows, not only air.
        return replaceClicked ? super.getClickedPos() : super.getClickedPos().relative(getClickedFace());
    }
}
