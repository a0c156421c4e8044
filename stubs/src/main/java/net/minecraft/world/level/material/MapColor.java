// Stand-in for Minecraft's MapColor: the colour a block shows on maps.
package net.minecraft.world.level.material;

public class MapColor {
    /**
     * Minecraft defines many more colours.
     */
    public static final MapColor METAL = new MapColor();

    private MapColor() {}
}
