// Stand-in for Minecraft's ChatFormatting: text colours and styles.
package net.minecraft;

/** Text formatting codes. */
public enum ChatFormatting {
    DARK_GRAY,
    GRAY,
    AQUA
}
