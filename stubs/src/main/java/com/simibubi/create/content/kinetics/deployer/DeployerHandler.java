// Stand-in for Create's DeployerHandler: carries out one deployer action through its fake player.
package com.simibubi.create.content.kinetics.deployer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class DeployerHandler {

    private DeployerHandler() {}

    /**
     * Uses the fake player's main-hand item on {@code clickedPos}, on the face turned toward the
     * deployer ({@code extensionVector} points away from it); a block item places its block there.
     */
    public static void activate(DeployerFakePlayer player, Vec3 vec, BlockPos clickedPos, Vec3 extensionVector,
                                DeployerBlockEntity.Mode mode) {
        Level level = player.level();
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (level == null || level.isClientSide || mode != DeployerBlockEntity.Mode.USE || stack.isEmpty()) return;
        Direction face = Direction.UP;
        for (Direction d : Direction.values()) {
            if (d.getStepX() == Math.round(-extensionVector.x) && d.getStepY() == Math.round(-extensionVector.y)
                    && d.getStepZ() == Math.round(-extensionVector.z)) {
                face = d;
            }
        }
        // Ignores vec and always hits the centre of clickedPos; Create's handler ray-traces from
        // vec and can also act on entities in front.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(clickedPos), face, clickedPos, false);
        stack.getItem().useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, stack, hit));
    }
}
