// Stand-in for the walker mod's WalkerCoreRenderer: draws the walker core (drawing is not done
// here) and reports an unbounded render box, since a walker's legs reach far.
package dev.torbevia.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public class WalkerCoreRenderer implements BlockEntityRenderer<BlockEntity> {

    @Override
    public void render(BlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                       int packedLight, int packedOverlay) {
    }

    @Override
    public AABB getRenderBoundingBox(BlockEntity blockEntity) {
        return AABB.INFINITE;
    }
}
