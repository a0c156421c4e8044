// Stand-in for Minecraft's AbstractContainerMenu: the slots and synced ints behind a container screen.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    /** The ints kept in step with the client's copy of the menu. */
    private final List<ContainerData> dataSlots = new ArrayList<>();
    public final List<Slot> slots = new ArrayList<>();
    /** The stack on the player's cursor while this menu is open. */
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    /** Sets one synced int, counted across the data slots in the order added, as the client receives it. */
    public void setData(int id, int value) {
        for (ContainerData data : dataSlots) {
            if (id < data.getCount()) {
                data.set(id, value);
                return;
            }
            id -= data.getCount();
        }
    }

    /** Sends every synced int to the client's copy of this menu (the host's loopback for the game's data packets). */
    public void broadcastChanges(AbstractContainerMenu clientCopy) {
        // Minecraft sends only values changed since the last call, and the slot contents as well;
        // this pushes every int and no items.
        int id = 0;
        for (ContainerData data : dataSlots) {
            for (int i = 0; i < data.getCount(); i++) clientCopy.setData(id++, data.get(i));
        }
    }

    /** Handles a button press sent from the screen; true when the id was handled. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /**
     * A click on slot {@code slotId} (button 0 left, 1 right). PICKUP: with an empty cursor, takes
     * the slot's stack (right: half of it); onto an empty or matching slot, puts the cursor's stack
     * down (right: one item) as far as the slot takes it; onto another item, swaps the two when the
     * slot takes the cursor's whole stack. QUICK_MOVE: quickMoveStack, again while the same item
     * keeps moving out of the slot.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Minecraft drops the cursor stack on a click outside the menu (slot id -999); here any id
        // outside the slots does nothing.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            for (ItemStack moved = quickMoveStack(player, slotId);
                 !moved.isEmpty() && slot.getItem().is(moved.getItem()); moved = quickMoveStack(player, slotId)) {
            }
            return;
        }
        // Every ClickType other than QUICK_MOVE is handled as PICKUP here, unlike Minecraft, which
        // gives SWAP, THROW, CLONE and the rest their own rules.
        ItemStack there = slot.getItem();
        if (carried.isEmpty()) {
            // Minecraft also asks the slot whether the player may take its item; this stub takes
            // it without that check.
            if (!there.isEmpty()) carried = slot.remove(button == 0 ? there.getCount() : (there.getCount() + 1) / 2);
        } else if (slot.mayPlace(carried)) {
            if (there.isEmpty() || ItemStack.isSameItemSameComponents(there, carried)) {
                int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - there.getCount());
                if (n <= 0) return;
                if (there.isEmpty()) {
                    slot.setByPlayer(carried.split(n));
                } else {
                    there.grow(n);
                    carried.shrink(n);
                    slot.setChanged();
                }
            } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                slot.setByPlayer(carried);
                carried = there;
            }
        }
    }

    /** Moves the stack in the given slot elsewhere (shift-click); returns what was there, or EMPTY when nothing moved. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /**
     * Moves the stack into slots start (inclusive) to end (exclusive), from the end backwards if
     * reverse: first onto matching stacks with room, then into empty slots that accept it. The
     * stack is shrunk by what moved; true if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack there = slot.getItem();
                if (!there.isEmpty() && ItemStack.isSameItemSameComponents(stack, there)) {
                    int room = slot.getMaxStackSize(there) - there.getCount();
                    if (room > 0) {
                        int n = Math.min(room, stack.getCount());
                        there.grow(n);
                        stack.shrink(n);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = slots.get(i);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                int n = Math.min(slot.getMaxStackSize(stack), stack.getCount());
                if (n > 0) {
                    slot.setByPlayer(stack.split(n));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
