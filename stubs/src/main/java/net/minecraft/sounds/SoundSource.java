// Stand-in for Minecraft's SoundSource: the volume category a sound plays in.
package net.minecraft.sounds;

/** Sound categories. */
public enum SoundSource {
    BLOCKS
}
