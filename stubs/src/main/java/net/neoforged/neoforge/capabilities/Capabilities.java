// Stand-in for NeoForge's Capabilities: the built-in capabilities the mod asks for.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public final class Capabilities {
    private Capabilities() {}

    /**
     * Every Container is wrapped whole here; NeoForge wraps sided containers per face.
     */
    public static final class ItemHandler {
        /** The item inventory of a block, seen from a side (null for no particular side); a Container's slots. */
        public static final BlockCapability<IItemHandler, Direction> BLOCK =
                new BlockCapability<>(ResourceLocation.fromNamespaceAndPath("neoforge", "item_handler"),
                        blockEntity -> blockEntity instanceof Container container ? new InvWrapper(container) : null);

        private ItemHandler() {}
    }
}
