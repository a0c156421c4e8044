// Stand-in for NeoForge's IContainerFactory: builds a menu from the window id, the player's
// inventory and the extra data the server wrote when it opened the menu.
package net.neoforged.neoforge.network;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

@FunctionalInterface
public interface IContainerFactory<T extends AbstractContainerMenu> {
    T create(int windowId, Inventory inventory, @Nullable FriendlyByteBuf data);
}
