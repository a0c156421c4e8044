// Stand-in for NeoForge's IMenuTypeExtension: makes menu types from a factory that takes the extra
// data the server sent (none for a menu opened without any).
package net.neoforged.neoforge.common.extensions;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

public interface IMenuTypeExtension {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        // Data is always null here, unlike NeoForge's client side.
        return new MenuType<>((containerId, inventory) -> factory.create(containerId, inventory, null));
    }
}
