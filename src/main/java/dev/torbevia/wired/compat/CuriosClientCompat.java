package dev.torbevia.wired.compat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.client.GoggleMesh;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/** Client-side Curios wiring: registers the goggles' curio renderer. */
public final class CuriosClientCompat {
    private CuriosClientCompat() {}

    public static void register() {
        CuriosRendererRegistry.register(WiredWalkers.PILOT_GOGGLES.get(), ScouterCurioRenderer::new);
    }

    /**
     * Draws the goggle mesh on the head of a humanoid wearer, using the host
     * model's own head transform.
     */
    private static final class ScouterCurioRenderer implements ICurioRenderer {

        private static long lastLog;

        @Override
        public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slot,
                PoseStack pose, RenderLayerParent<T, M> layer, MultiBufferSource buffers, int light,
                float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                float netHeadYaw, float headPitch) {
            // Hide the goggles on invisible wearers.
            if (slot.entity().isInvisible()) return;
            // Only humanoid models expose a head part to attach to. Other wearers draw nothing.
            if (!(layer.getModel() instanceof HumanoidModel<?> model)) return;
            // Only draw for head or goggle slots (or an unnamed slot).
            String id = slot.identifier();
            // A null slot id is allowed through. Otherwise the id is matched by substring, so
            // "goggles" or "head_extra" also pass.
            if (id != null && !id.contains("head") && !id.contains("goggle")) return;

            pose.pushPose();
            // Move into the head part's space; the mesh is in model pixels, hence 1/16.
            model.head.translateAndRotate(pose);
            // One mesh unit becomes one model pixel, which is 1/16 of a block.
            pose.scale(0.0625f, 0.0625f, 0.0625f);

            // This runs on every render but logs at most every five seconds.
            debugPose(pose, slot);

            // Cutout drops transparent texels, and no-cull draws both faces of the mesh.
            VertexConsumer cutout = buffers.getBuffer(RenderType.entityCutoutNoCull(GoggleMesh.TEX));
            GoggleMesh.draw(cutout, pose.last(), light);
            pose.popPose();
        }

        /**
         * Logs the pose scale at most every five seconds. Uses the matrix's own
         * column-0 length as the scale.
         */
        private static void debugPose(PoseStack pose, SlotContext slot) {
            long now = System.currentTimeMillis();
            // lastLog is static, so all wearers share one five-second window.
            if (now - lastLog < 5000) return;
            lastLog = now;
            float scale = 1.0f;
            try {
                Matrix4f m = pose.last().pose();
                // The column-0 length is the X-axis scale. After the 1/16 step it reads 0.0625
                // times any scale already on the stack, when the rotation is pure.
                scale = (float) Math.sqrt(
                    m.m00() * m.m00() + m.m10() * m.m10() + m.m20() * m.m20());
            } catch (Throwable ignored) {}
            // If reading the matrix throws, the logged scale stays at 1.0.
            WiredWalkers.LOGGER.info("[goggles] scale={} entity={} slot={}",
                String.format("%.3f", scale), slot.entity().getType(), slot.identifier());
        }
    }
}
