// Stand-in for Minecraft's ModelPart: one posed part of an entity model (offset in pixels, rotation in radians).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

public class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;

    /** Moves the pose into this part's space: offset (in 1/16 blocks), then rotation Z, Y, X. */
    public void translateAndRotate(PoseStack poseStack) {
        // Never scales, unlike Minecraft, which then applies xScale, yScale and zScale when any
        // differs from 1.
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }
}
