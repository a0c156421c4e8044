// Stand-in for Minecraft's Mth: small math helpers.
package net.minecraft.util;

/** Math helpers. */
public final class Mth {
    private Mth() {}

    /** value limited to min..max. */
    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }
}
