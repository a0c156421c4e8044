// Stand-in for Blaze3D's PoseStack: a stack of model matrices that translate, scale and rotate.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        stack.addLast(new Pose(new Matrix4f(last().pose())));
    }

    public void popPose() {
        if (stack.size() <= 1) throw new IllegalStateException("PoseStack popped past its base pose");
        stack.removeLast();
    }

    public Pose last() {
        return stack.getLast();
    }

    public void translate(double x, double y, double z) {
        last().pose().translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        last().pose().rotate(rotation);
    }

    /** One entry of the stack. */
    public static final class Pose {
        /**
         * Holds only the position matrix; Minecraft's Pose also keeps a normal matrix that scale
         * and mulPose update.
         */
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return pose;
        }
    }
}
