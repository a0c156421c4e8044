// Stand-in for NeoForge's IItemHandler: slot-based access to an inventory, used by item transfer.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    /** The stack in the slot; callers must not modify it. */
    ItemStack getStackInSlot(int slot);

    /** Inserts the stack and returns what did not fit; with simulate the inventory is unchanged. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Takes up to amount items from the slot; with simulate the inventory is unchanged. */
    ItemStack extractItem(int slot, int amount, boolean simulate);
}
