// Stand-in for the walker mod's ModelParts: the standalone lever models of the pilot controls, their
// pivots, and the per-facing turn of the block model.
package dev.torbevia.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelParts {

    public static final ModelResourceLocation LEVER_LEFT = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("torbevia", "block/pilot_controls_lever_left"));
    public static final ModelResourceLocation LEVER_RIGHT = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("torbevia", "block/pilot_controls_lever_right"));

    private ModelParts() {}

    /** The point a part turns about, in block units. */
    public static Vector3f pivot(ModelResourceLocation id) {
        if (LEVER_LEFT.equals(id)) return new Vector3f(0.3125f, 0.125f, 0.5f);
        if (LEVER_RIGHT.equals(id)) return new Vector3f(0.6875f, 0.125f, 0.5f);
        return new Vector3f(0.5f, 0.5f, 0.5f);
    }

    /** The block-state model's y rotation for a facing (models face north unturned). */
    public static int variantY(Direction facing) {
        return switch (facing) {
            case EAST -> 90;
            case SOUTH -> 180;
            case WEST -> 270;
            default -> 0;
        };
    }

    /** Turns the pose about the block's vertical centre line as the block-state variant does. */
    public static void turnLikeVariant(PoseStack pose, int yDegrees) {
        pose.translate(0.5, 0.0, 0.5);
        pose.mulPose(new Quaternionf().rotationY((float) Math.toRadians(-yDegrees)));
        pose.translate(-0.5, 0.0, -0.5);
    }

    /** Draws a standalone model part; drawing is not done here. */
    public static void draw(PoseStack pose, MultiBufferSource source, int packedLight, int packedOverlay,
                            ModelResourceLocation id) {
    }
}
