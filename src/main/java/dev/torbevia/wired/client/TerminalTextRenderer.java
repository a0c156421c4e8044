package dev.torbevia.wired.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.torbevia.client.ModelParts;
import dev.torbevia.content.PilotControlsBlockEntity;
import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.content.TerminalBlock;
import dev.torbevia.wired.content.TerminalBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.ModelResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the terminal's text label floating above the block, and animates its
 * two levers.
 *
 * <p>Each lever is the {@code lever_left}/{@code lever_right} model part,
 * rotated about its own pivot (from {@link ModelParts#pivot}) by an angle that
 * eases toward its current target. The levers are rendered in the terminal's
 * facing so they stay on the player's left/right whichever way it points.
 */
public class TerminalTextRenderer implements BlockEntityRenderer<TerminalBlockEntity> {

    /** Swing of a fully thrown lever, in degrees about X. */
    private static final float LEVER_MAX_ANGLE = 45f;
    /** How fast a lever eases toward its target, in lever-fractions / second. */
    private static final float LEVER_SPEED = 5f;

    /**
     * One-time report guard: the first render failure is logged, later ones
     * are skipped silently so a broken frame doesn't spam the log every frame.
     */
    private static boolean reported;

    public TerminalTextRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(TerminalBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource source, int packedLight, int packedOverlay) {
        // Text and levers are guarded separately, so a failure in one still lets the other draw
        // this frame.
        try {
            renderText(be, pose, source, packedLight);
        } catch (Throwable t) {
            reportOnce(t);
        }
        try {
            renderLevers(be, pose, source, packedLight, packedOverlay);
        } catch (Throwable t) {
            reportOnce(t);
        }
    }

    /**
     * The flag is static and shared by every terminal, so after the first failure no later one is
     * logged for the rest of the session.
     */
    private static void reportOnce(Throwable t) {
        if (!reported) {
            reported = true;
            WiredWalkers.LOGGER.warn("Terminal renderer skipped a frame: {}", t.toString());
        }
    }

    /**
     * Animates and draws both levers.
     *
     * <p>Targets come from the synced lever mask, plus the locally predicted
     * lever mask while this terminal is the active one. Easing uses real frame
     * time, capped at a quarter second per frame.
     */
    private void renderLevers(TerminalBlockEntity be, PoseStack pose, MultiBufferSource source,
                              int packedLight, int packedOverlay) {
        int mask = be.syncedMask;
        // The active terminal also shows the locally predicted lever bits.
        if (be.getBlockPos().equals(TerminalClient.activePos())) mask |= TerminalClient.leverMask();
        float[] targets = PilotControlsBlockEntity.leverTargets(mask);
        long now = System.nanoTime();
        // The first frame has no previous timestamp, so dt is 1 and step is 5, which snaps the
        // levers to their target. At a 16 ms frame, step is 0.08, so a 0 to 1 throw takes about 13
        // frames. The 0.25 s cap keeps step at 1.25 or less after a stall.
        float dt = be.lastLeverNanos == 0L ? 1f : Math.min(0.25f, (now - be.lastLeverNanos) / 1_000_000_000f);
        be.lastLeverNanos = now;
        float step = LEVER_SPEED * dt;
        be.leftLever = approach(be.leftLever, targets[0], step);
        be.rightLever = approach(be.rightLever, targets[1], step);

        // The levers are model geometry, so they ride the same per-variant rotation
        // as the base model - keeping them on the player's left/right side.
        pose.pushPose();
        ModelParts.turnLikeVariant(pose, ModelParts.variantY(be.getBlockState().getValue(TerminalBlock.FACING)));
        lever(pose, source, packedLight, packedOverlay, ModelParts.LEVER_LEFT, be.leftLever);
        lever(pose, source, packedLight, packedOverlay, ModelParts.LEVER_RIGHT, be.rightLever);
        pose.popPose();
    }

    /** Draws one lever, rotated about its own pivot by the current angle. */
    private static void lever(PoseStack pose, MultiBufferSource source, int packedLight, int packedOverlay,
                              ModelResourceLocation id, float dir) {
        Vector3f pivot = ModelParts.pivot(id);
        // The lever is moved to its pivot, rotated, then moved back, so it turns about the pivot
        // rather than the block origin. dir 1 gives -45 degrees about X.
        pose.pushPose();
        pose.translate(pivot.x, pivot.y, pivot.z);
        pose.mulPose(Axis.XP.rotationDegrees(-dir * LEVER_MAX_ANGLE));
        pose.translate(-pivot.x, -pivot.y, -pivot.z);
        ModelParts.draw(pose, source, packedLight, packedOverlay, id);
        pose.popPose();
    }

    /**
     * Moves by at most step and never passes target. Equal values return target unchanged.
     */
    private static float approach(float cur, float target, float step) {
        return cur < target ? Math.min(target, cur + step) : Math.max(target, cur - step);
    }

    private void renderText(TerminalBlockEntity be, PoseStack pose, MultiBufferSource source,
                            int packedLight) {
        String text = be.text;
        // Null or empty text draws no label. The levers are drawn separately and are unaffected.
        if (text == null || text.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        // A limit of -1 keeps trailing empty strings, so a trailing newline still counts toward
        // the four-line limit.
        String[] lines = text.split("\n", -1);

        pose.pushPose();
        // Float above the block, turned toward the camera.
        pose.translate(0.5, 1.35, 0.5);
        pose.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
        float scale = 0.022f;
        // Y is negated because font glyphs run downward. At 0.022, one font unit is 0.022 blocks.
        pose.scale(scale, -scale, scale);
        Matrix4f mat = pose.last().pose();

        int y = 0;
        // Lines past the fourth are not drawn.
        for (int i = 0; i < Math.min(lines.length, 4); i++) {
            String line = lines[i];
            float x = -font.width(line) / 2f;
            // Green text without shadow on a faint translucent backdrop.
            font.drawInBatch(line, x, y, 0xFF6FE3B4, false, mat, source,
                Font.DisplayMode.NORMAL, 0x40000000, packedLight);
            // A spacing of 10 font units is 0.22 blocks per line at this scale.
            y += 10;
        }
        pose.popPose();
    }

    @Override
    public int getViewDistance() {
        // The label and levers stay rendered up to 64 blocks away.
        return 64;
    }
}
