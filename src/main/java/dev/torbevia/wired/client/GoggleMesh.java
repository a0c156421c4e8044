package dev.torbevia.wired.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Procedural goggle mesh drawn on the player's head via a RenderLayer.
 *
 * Coordinates are in head pixel space (1/16 block). Pure flat-coloured quads
 * through {@link VertexConsumer}, so it does not depend on block or item models.
 *
 *   octagonal housing ring around a recessed lens opening, with outer side walls
 *   three lens plates side by side on the lens plane
 *   small emitter patches: lens glint, amber indicator, LED
 *   temple arms along both sides of the head
 */
public final class GoggleMesh {

    public static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("walkers_wired", "textures/models/scouter.png");

    // ---- housing outline --------------------------------------------------
    private static final float FX = 3.6f;            // front half-width
    private static final float TOP = -5.35f;
    private static final float BOT = -2.25f;
    private static final float CH = 0.7f;             // chamfer
    private static final float LX = 2.85f;            // lens opening half-width
    private static final float LTOP = -5.0f;
    private static final float LBOT = -2.6f;
    private static final float LCH = 0.3f;
    private static final float ZF = -5.05f;           // front plane
    private static final float ZB = -4.6f;            // housing back plane
    private static final float ZL = -4.85f;           // lens plate plane

    // ---- temple arm height ------------------------------------------------
    private static final float T_TOP = -4.75f;
    private static final float T_BOT = -3.95f;

    // ---- palette ----------------------------------------------------------
    private static final int C_TOP    = 0x7490AC;
    private static final int C_SIDE   = 0x33495E;
    private static final int C_BOT    = 0x1A2530;
    private static final int C_WALL   = 0x223142;
    private static final int C_RECESS = 0x070B10;
    private static final int C_LENS_A = 0x8FE6FF;
    private static final int C_LENS_B = 0x37A0C8;
    private static final int C_LENS_C = 0x195C82;
    private static final int C_GLINT  = 0xF2FFFF;
    private static final int C_AMBER  = 0xFFB23C;
    private static final int C_LED    = 0x7CF4FF;

    private GoggleMesh() {
    }

    public static void draw(VertexConsumer out, PoseStack.Pose pose, int light) {
        // B is the outer housing outline and W is the lens opening. Both are built by the same
        // octagon call, so index i is the matching corner on each ring.
        float[][] B = octagon(FX, TOP, BOT, CH);
        float[][] W = octagon(LX, LTOP, LBOT, LCH);

        // front face (ring)
        for (int i = 0; i < 8; i++) {
            // Wraps edge 7 back to corner 0 so the outline closes.
            int j = (i + 1) % 8;
            // Edge 0 is the top edge and edge 1 the top-right chamfer. Edges 4 and 5 are the
            // bottom edge and bottom-left chamfer. The rest use the side colour.
            int c = (i == 0 || i == 1) ? C_TOP : (i == 4 || i == 5) ? C_BOT : C_SIDE;
            quad(out, pose, light, c, 255,
                    B[i][0], B[i][1], ZF, B[j][0], B[j][1], ZF, W[j][0], W[j][1], ZF, W[i][0], W[i][1], ZF,
                    0, 0, -1);
        }
        // outer side walls of the housing
        for (int i = 0; i < 8; i++) {
            int j = (i + 1) % 8;
            float dx = B[j][0] - B[i][0], dy = B[j][1] - B[i][1];
            float l = (float) Math.sqrt(dx * dx + dy * dy);
            // The edge direction turned a quarter turn, e.g. top edge dx>0, dy=0 gives (0, -1),
            // toward smaller y. A zero-length edge, when the chamfer equals the half-width, gets a
            // zero normal instead of dividing by zero.
            float nx = l < 1e-5f ? 0 : dy / l;     // +90 degree outward
            float ny = l < 1e-5f ? 0 : -dx / l;
            quad(out, pose, light, C_WALL, 255,
                    B[i][0], B[i][1], ZB, B[j][0], B[j][1], ZB, B[j][0], B[j][1], ZF, B[i][0], B[i][1], ZF,
                    nx, ny, 0);
        }
        // eye cavity at depth
        for (int i = 0; i < 8; i++) {
            int j = (i + 1) % 8;
            float dx = W[j][0] - W[i][0], dy = W[j][1] - W[i][1];
            float l = (float) Math.sqrt(dx * dx + dy * dy);
            // The signs are flipped from the outer walls, so these normals point into the opening.
            float nx = l < 1e-5f ? 0 : -dy / l, ny = l < 1e-5f ? 0 : dx / l;
            quad(out, pose, light, C_RECESS, 255,
                    W[i][0], W[i][1], ZF, W[j][0], W[j][1], ZF, W[j][0], W[j][1], ZL, W[i][0], W[i][1], ZL,
                    nx, ny, 0);
        }
        // three lens plates side by side on the lens plane
        float cut = -0.6f, span = 1.25f;
        quad(out, pose, light, C_LENS_A, 255, -LX, LTOP, ZL, cut, LTOP, ZL, cut, LBOT, ZL, -LX, LBOT, ZL, 0, 0, -1);
        quad(out, pose, light, C_LENS_B, 255, cut, LTOP, ZL, span, LTOP, ZL, span, LBOT, ZL, cut, LBOT, ZL, 0, 0, -1);
        quad(out, pose, light, C_LENS_C, 255, span, LTOP, ZL, LX, LTOP, ZL, LX, LBOT, ZL, span, LBOT, ZL, 0, 0, -1);
        // lens glint, just in front of the lens plane
        quad(out, pose, light, C_GLINT, 255, -2.4f, -4.88f, -4.86f, -1.9f, -4.88f, -4.86f, -2.1f, -4.2799997f, -4.86f, -2.6f, -4.2799997f, -4.86f, 0, 0, -1);
        // amber indicator + LED patch, just in front of the housing face
        quad(out, pose, light, C_AMBER, 255, 1.65f, -4.95f, ZF - 0.01f, 2.3f, -4.95f, ZF - 0.01f, 2.3f, -4.55f, ZF - 0.01f, 1.65f, -4.55f, ZF - 0.01f, 0, 0, -1);
        quad(out, pose, light, C_LED, 255, -2.3f, -3.05f, ZF - 0.01f, -1.65f, -3.05f, ZF - 0.01f, -1.65f, -2.6499999f, ZF - 0.01f, -2.3f, -2.6499999f, ZF - 0.01f, 0, 0, -1);

        // temple arms along both sides of the head
        for (int s : new int[]{-1, 1}) {
            // Angled piece that bridges from near the housing front out to the arm plane at x =
            // ±4.06.
            quad(out, pose, light, C_WALL, 255, s * 3.45f, T_TOP, -4.9900002f, s * 4.06f, T_TOP, -4.3f, s * 4.06f, T_BOT, -4.3f, s * 3.45f, T_BOT, -4.9900002f, s, 0, 0.55f);
            quad(out, pose, light, C_SIDE, 255, s * 4.06f, T_TOP, -4.3f, s * 4.06f, T_TOP, -0.7f, s * 4.06f, T_BOT, -0.7f, s * 4.06f, T_BOT, -4.3f, s, 0, 0);
            quad(out, pose, light, C_BOT, 255, s * 4.06f, T_BOT, -0.7f, s * 4.06f, T_BOT, -0.2f, s * 4.06f, -4.55f, -0.2f, s * 4.06f, -4.55f, -0.7f, s, 0, 0);
            // Sits at 4.07, 0.01 outside the arm plane, as a thin strip above T_TOP.
            quad(out, pose, light, C_TOP, 255, s * 4.07f, T_TOP, -4.3f, s * 4.07f, T_TOP, -0.7f, s * 4.07f, -4.87f, -0.7f, s * 4.07f, -4.87f, -4.3f, s, 0, 0);
        }
    }

    /**
     * Corners run clockwise from the top-left, each edge's two corners chamfer apart. A chamfer
     * over the half-width, or over half the height, folds the outline over itself.
     */
    private static float[][] octagon(float hw, float top, float bot, float chamfer) {
        return new float[][]{
                {-hw + chamfer, top}, {hw - chamfer, top}, {hw, top + chamfer}, {hw, bot - chamfer},
                {hw - chamfer, bot}, {-hw + chamfer, bot}, {-hw, bot - chamfer}, {-hw, top + chamfer}
        };
    }

    /**
     * Vertices go out in argument order. The entityCutoutNoCull render type does no back-face
     * culling, so winding does not hide faces.
     */
    private static void quad(VertexConsumer out, PoseStack.Pose pose, int light, int rgb, int a,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float x4, float y4, float z4,
                             float nx, float ny, float nz) {
        // Unpacks 0xRRGGBB, e.g. C_AMBER gives 255, 178, 60. Alpha comes from a instead.
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        vertex(out, pose, x1, y1, z1, r, g, b, a, nx, ny, nz, light);
        vertex(out, pose, x2, y2, z2, r, g, b, a, nx, ny, nz, light);
        vertex(out, pose, x3, y3, z3, r, g, b, a, nx, ny, nz, light);
        vertex(out, pose, x4, y4, z4, r, g, b, a, nx, ny, nz, light);
    }

    private static void vertex(VertexConsumer out, PoseStack.Pose pose, float x, float y, float z,
                               int r, int g, int b, int a, float nx, float ny, float nz, int light) {
        // Every vertex uses the same UV, so TEX is sampled at one point and the shape's colours
        // come from the vertex colours.
        out.addVertex(pose, x, y, z).setColor(r, g, b, a).setUv(0.5F, 0.5F)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
    }
}
