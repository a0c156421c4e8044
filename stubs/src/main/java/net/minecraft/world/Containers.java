// Stand-in for Minecraft's Containers: drops a container's items into the world.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    /**
     * Every stack dropped into a world, oldest first. There are no item entities here, so this
     * list is where dropped items end up (a run can read it).
     */
    public static final List<ItemStack> DROPPED = new ArrayList<>();

    private Containers() {}

    /** Drops every stack of the container at pos; each stack is split off whole, leaving its slot's stack empty. */
    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                DROPPED.add(stack.split(stack.getCount()));
            }
        }
    }
}
