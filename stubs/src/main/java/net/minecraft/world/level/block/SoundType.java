// Stand-in for Minecraft's SoundType: the sound set of a block (sounds are not played here).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType METAL = new SoundType("metal");

    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
