// Stand-in for Minecraft's Containers: drops a container's items into the world.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {}

    /** Drops every stack of the container at pos, leaving its slots empty; there are no item entities here to hold them. */
    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            container.getItem(i).setCount(0);
        }
    }
}
