// Stand-in for NeoForge's InvWrapper: an IItemHandler over a Container's slots, which NeoForge
// hands out as the item handler of vanilla container blocks.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class InvWrapper implements IItemHandler {
    private final Container container;

    public InvWrapper(Container container) {
        this.container = container;
    }

    @Override
    public int getSlots() {
        return container.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return container.getItem(slot);
    }

    /** Fills the slot up to the container's and the item's stack limit, onto an empty or matching stack. */
    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !container.canPlaceItem(slot, stack)) {
            return stack;
        }
        ItemStack there = container.getItem(slot);
        if (!there.isEmpty() && !ItemStack.isSameItemSameComponents(there, stack)) {
            return stack;
        }
        int room = Math.min(container.getMaxStackSize(), stack.getMaxStackSize()) - there.getCount();
        int moved = Math.min(room, stack.getCount());
        if (moved <= 0) {
            return stack;
        }
        // Writes without calling setChanged, unlike NeoForge's InvWrapper, which marks the
        // container changed after each insert and extract.
        if (!simulate) {
            container.setItem(slot, stack.copyWithCount(there.getCount() + moved));
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack there = container.getItem(slot);
        if (amount <= 0 || there.isEmpty()) {
            return ItemStack.EMPTY;
        }
        int taken = Math.min(amount, there.getCount());
        return simulate ? there.copyWithCount(taken) : container.removeItem(slot, taken);
    }
}
