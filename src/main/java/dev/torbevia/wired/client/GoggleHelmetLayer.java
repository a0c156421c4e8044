/*
 * Draws the procedural goggle mesh on a player's head whenever the head slot holds pilot goggles.
 * Each render pushes a pose, follows the head part's transform, scales to pixel units, emits the
 * mesh into a cutout no-cull buffer and pops the pose, so later layers see an unchanged stack.
 */
package dev.torbevia.wired.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.torbevia.wired.WiredWalkers;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EquipmentSlot;

/** Draws the goggle mesh on the player's head while pilot goggles are worn in the head slot. */
public final class GoggleHelmetLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public GoggleHelmetLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /**
     * Static, so the five-second log throttle is shared by every player rendered; starting at zero
     * makes the first draw log.
     */
    private static long lastLog;

    @Override
    public void render(PoseStack stack, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!player.getItemBySlot(EquipmentSlot.HEAD).is(WiredWalkers.PILOT_GOGGLES.get())) return;
        long now = System.currentTimeMillis();
        if (now - lastLog > 5000) {
            lastLog = now;
            WiredWalkers.LOGGER.info("[goggles] helmet layer drawing (3D)");
        }
        stack.pushPose();
        // Follow the head part, then scale so the mesh coordinates are in pixels (1/16 block).
        this.getParentModel().head.translateAndRotate(stack);
        // Example: a mesh x of 3.6 pixels becomes 0.225 blocks after this scale.
        stack.scale(1.0f / 16.0f, 1.0f / 16.0f, 1.0f / 16.0f);
        GoggleMesh.draw(buffers.getBuffer(RenderType.entityCutoutNoCull(GoggleMesh.TEX)), stack.last(), light);
        stack.popPose();
    }
}
