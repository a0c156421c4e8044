/*
 * Draws a small box with a crosshair at the bottom center of the screen while the client is
 * leaning, with a green marker placed inside it by leanNx and leanNy.
 */
package dev.torbevia.wired.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Bottom-center lean indicator while {@code leaning()}. */
public final class LeanOverlay {

    private static final int HALF_W = 46;
    private static final int HALF_H = 20;

    private LeanOverlay() {
    }

    public static void render(GuiGraphics gui) {
        if (!TerminalClient.leaning()) return;
        Minecraft minecraft = Minecraft.getInstance();
        int cx = minecraft.getWindow().getGuiScaledWidth() / 2;
        // The center sits 72 scaled pixels above the bottom edge, so the 40-pixel-tall box spans
        // from 92 to 52 pixels above it.
        int cy = minecraft.getWindow().getGuiScaledHeight() - 72;
        int x0 = cx - HALF_W, x1 = cx + HALF_W, y0 = cy - HALF_H, y1 = cy + HALF_H;

        gui.fill(x0, y0, x1, y1, 0x66202020);
        int border = 0xAAFFFFFF;
        gui.fill(x0, y0, x1, y0 + 1, border);
        gui.fill(x0, y1 - 1, x1, y1, border);
        gui.fill(x0, y0, x0 + 1, y1, border);
        gui.fill(x1 - 1, y0, x1, y1, border);

        gui.fill(cx - 1, y0, cx + 1, y1, 0x55FFFFFF);
        gui.fill(x0, cy - 1, x1, cy + 1, 0x55FFFFFF);

        // Clamping to [-1, 1] keeps the marker inside the box; for example, a leanNx of 0.5 gives
        // bx = 23 pixels right of center.
        double dx = Math.max(-1.0, Math.min(1.0, TerminalClient.leanNx));
        double dy = Math.max(-1.0, Math.min(1.0, TerminalClient.leanNy));
        int bx = (int) (dx * HALF_W);
        int by = (int) (dy * HALF_H);
        int c = 0xFF38E08C;
        gui.fill(cx + bx - 3, cy + by - 3, cx + bx + 3, cy + by + 3, c);
        gui.fill(cx + bx - 1, cy + by - 1, cx + bx + 1, cy + by + 1, 0xFFFFFFFF);
    }
}
