// Stand-in for Minecraft's Font: text metrics by plain arithmetic (6 pixels per character, 9 per line); drawing is a no-op.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

public class Font {
    /** Pixels per character, the width of most glyphs including their 1-pixel gap. */
    private static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** Draws world-space text; the stand-in draws nothing and returns the end x as the real one does. */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + width(text);
    }

    /** How world-space text is depth-tested. */
    public enum DisplayMode {
        NORMAL
    }
}
