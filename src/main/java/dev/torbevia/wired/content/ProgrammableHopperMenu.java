package dev.torbevia.wired.content;

import dev.torbevia.wired.WiredWalkers;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Server/client menu for the Programmable Hopper GUI.
 *
 * <p>The menu's container is the block entity itself, so items in the filter slot are stored in
 * the block entity's inventory. Settings are synced through 102 ContainerData ints: the sequential
 * flag, the program count and one packed int for each of up to 100 programs.</p>
 */
public class ProgrammableHopperMenu extends AbstractContainerMenu {

    /** Button starting offsets */
    public static final int BUTTON_ADD_PROGRAM       = 20;
    public static final int BUTTON_TOGGLE_SEQUENTIAL = 21;
    public static final int BUTTON_REMOVE_PROGRAM_BASE = 200; // 200 + index
    public static final int BUTTON_PROGRAM_EDIT_BASE   = 1000; // 1000 + (param * 4 + step)
    public static final int BUTTON_SELECT_PROGRAM_BASE = 3000; // 3000 + programIndex
    public static final int BUTTON_FACE_BASE           = 4000; // 4000 + (kind*6 + face)

    /** GUI slot positions. */
    public static final int BUFFER_X = 8, BUFFER_Y = 18;
    public static final int FILTER_X = 44, FILTER_Y = 108;
    public static final int INV_X    = 8,  INV_Y    = 144;
    public static final int HOTBAR_Y = 202;

    /**
     * Packs five fields into 27 bits: faceIn bits 0-2, faceOut 3-5, count 6-12, times 13-19,
     * interval 20-26. Out-of-range values are masked, so a count of 130 is stored as 2. Example:
     * faceIn 2, faceOut 5, count 10 packs to 2 + 40 + 640 = 682.
     */
    private static int pack(ProgrammableHopperBlockEntity.Program p) {
        return (p.faceIn() & 0x07)
            | ((p.faceOut() & 0x07) << 3)
            | ((p.count()    & 0x7F) << 6)
            | ((p.times()    & 0x7F) << 13)
            | ((p.interval() & 0x7F) << 20);
    }
    private static int unpack(int packed, int shift) {
        // Shifts 0 and 3 read the 3-bit face fields, and 6, 13 and 20 read the 7-bit fields. Bit
        // 31 is never set, so the arithmetic shift pulls in no sign bits.
        return (packed >> shift) & (shift == 6 ? 0x7F : shift == 13 ? 0x7F : shift == 20 ? 0x7F : 0x07);
    }

    // ---- data slot indices ----
    private static final int DATA_SEQUENTIAL = 0;
    private static final int DATA_COUNT      = 1;
    /**
     * Program i is stored at index 2 + i, so the 100 programs fill 2..101 and DATA_SIZE has to
     * stay 102.
     */
    private static final int DATA_PROGRAM_BASE = 2; // 2 .. 101: packed programs
    private static final int DATA_SIZE = 102;

    private final SimpleContainerData data = new SimpleContainerData(DATA_SIZE);
    private final BlockPos pos;
    private final Container container;

    /** Slot that can be re-pointed at another container index and hidden. */
    public static final class ProgramSlot extends Slot {
        private boolean shown = true;
        /** Slot's own container index cannot change, so every item access goes through this one. */
        private int containerIndex;
        ProgramSlot(Container c, int idx, int x, int y) { super(c, idx, x, y); this.containerIndex = idx; }
        /**
         * Changes only the container index this slot reads. Its position in the menu's slot list
         * stays the same, so syncing by menu slot index still works.
         */
        void bind(int programIndex) { this.containerIndex = programIndex; }
        public void setShown(boolean v) { this.shown = v; }
        @Override public boolean isActive() { return shown; }
        @Override public int getContainerSlot() { return containerIndex; }
        @Override public ItemStack getItem() { return container.getItem(containerIndex); }
        @Override public void set(ItemStack stack) { container.setItem(containerIndex, stack); setChanged(); }
        @Override public ItemStack remove(int amount) { return container.removeItem(containerIndex, amount); }
    }
    private final ProgramSlot filterSlot;
    private final ProgramSlot rxSlotA;
    private final ProgramSlot rxSlotB;

    /** Index of the program whose settings are shown in the edit panel. */
    private int selectedProgram = 0;

    /** Server-side constructor: pull the live block entity. */
    public ProgrammableHopperMenu(int id, Inventory inv, BlockPos pos) {
        super(WiredWalkers.HOPPER_MENU.get(), id);
        this.pos = pos;
        var be = inv.player.level().getBlockEntity(pos);
        // The fallback is sized 102 so the receiver slots at container indices 100 and 101 exist.
        this.container = be instanceof ProgrammableHopperBlockEntity b ? b : new SimpleContainer(102);

        // Sync settings into ContainerData.
        if (container instanceof ProgrammableHopperBlockEntity b) {
            data.set(DATA_SEQUENTIAL, b.sequential() ? 1 : 0);
            syncPrograms(b);
        }
        addDataSlots(data);

        filterSlot = new ProgramSlot(container, 0, FILTER_X, FILTER_Y);
        rxSlotA = new ProgramSlot(container, ProgrammableHopperBlockEntity.RX_A, BUFFER_X, BUFFER_Y + 2);
        rxSlotB = new ProgramSlot(container, ProgrammableHopperBlockEntity.RX_B, BUFFER_X + 20, BUFFER_Y + 2);

        // Both constructors have to add slots in the same order: 0 filter, 1-2 receivers, 3-29
        // inventory, 30-38 hotbar. Client and server match slots by this index, and quickMoveStack
        // depends on it.
        addSlots(inv);
        if (container instanceof ProgrammableHopperBlockEntity b) bindSelected(b);
    }

    /** Client-side constructor: empty container to hold synced slots. */
    public ProgrammableHopperMenu(int id, Inventory inv) {
        super(WiredWalkers.HOPPER_MENU.get(), id);
        this.pos = BlockPos.ZERO;
        // Sized 102 like the server container, so indices 100 and 101 are valid. The filter slot
        // is never re-bound here, and its contents arrive by menu slot index.
        this.container = new SimpleContainer(102);
        addDataSlots(data);
        filterSlot = new ProgramSlot(container, 0, FILTER_X, FILTER_Y);
        rxSlotA = new ProgramSlot(container, ProgrammableHopperBlockEntity.RX_A, BUFFER_X, BUFFER_Y + 2);
        rxSlotB = new ProgramSlot(container, ProgrammableHopperBlockEntity.RX_B, BUFFER_X + 20, BUFFER_Y + 2);
        addSlots(inv);
    }

    private void addSlots(Inventory inv) {
        // Filter slot mirrors the selected program.
        addSlot(filterSlot);
        // Two receiver frequency slots.
        addSlot(rxSlotA);
        addSlot(rxSlotB);

        // Player inventory rows + hotbar.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.addSlot(new Slot(inv, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++)
            this.addSlot(new Slot(inv, col, INV_X + col * 18, HOTBAR_Y));
    }

    /** Snapshot every program into ContainerData. */
    private void syncPrograms(ProgrammableHopperBlockEntity b) {
        data.set(DATA_COUNT, b.programCount());
        for (int i = 0; i < ProgrammableHopperBlockEntity.MAX_PROGRAMS; i++) {
            data.set(DATA_PROGRAM_BASE + i, pack(b.program(i)));
        }
    }

    /** Re-point the filter slot at the currently selected program's item. */
    private void bindSelected(ProgrammableHopperBlockEntity b) {
        // The clamp to 0..99 keeps a stale selection from pointing at the receiver indices 100 and
        // 101.
        int idx = clamp(selectedProgram);
        filterSlot.bind(idx);
    }

    private int clamp(int p) {
        return Math.max(0, Math.min(99, p));
    }

    /** Shows or hides the filter slot. */
    public void setFilterShown(boolean shown) { filterSlot.setShown(shown); }

    /** Shows or hides the two receiver frequency slots. */
    public void setRxShown(boolean shown) { rxSlotA.setShown(shown); rxSlotB.setShown(shown); }

    // ---- accessors used by the screen ----
    public int selectedProgram() { return selectedProgram; }
    public int programCount()    { return data.get(DATA_COUNT); }
    public boolean sequential()  { return data.get(DATA_SEQUENTIAL) != 0; }
    private int packed(int p)    { return data.get(DATA_PROGRAM_BASE + clamp(p)); }
    public int programFaceIn(int p)   { return unpack(packed(p), 0); }
    public int programFaceOut(int p)  { return unpack(packed(p), 3); }
    public int programCount(int p)    { return unpack(packed(p), 6); }
    public int programTimes(int p)    { return unpack(packed(p), 13); }
    public int programInterval(int p) { return unpack(packed(p), 20); }

    /** Face index -> translated name. 0=up 1=down 2=front 3=back 4=left 5=right. */
    public String faceName(int face) {
        String[] keys = { "up", "down", "front", "back", "left", "right" };
        // Faces below 0 show as up and faces above 5 show as right, so the array index can't go
        // out of range.
        int i = Math.max(0, Math.min(5, face));
        return Component.translatable("walkers_wired.face." + keys[i]).getString();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only a server menu opened on the live block entity handles buttons. The client menu and
        // the fallback container return false for every id.
        if (!(container instanceof ProgrammableHopperBlockEntity b)) return false;

        // Switch the edited program (the filter slot is re-bound to it).
        if (id >= BUTTON_SELECT_PROGRAM_BASE && id < BUTTON_SELECT_PROGRAM_BASE + ProgrammableHopperBlockEntity.MAX_PROGRAMS) {
            selectedProgram = id - BUTTON_SELECT_PROGRAM_BASE;
            bindSelected(b);
            return true;
        }
        // Set the selected program's input or output face.
        if (id >= BUTTON_FACE_BASE && id < BUTTON_FACE_BASE + 12) {
            // kind = lin / 6 is 0 or 1, and face = lin % 6. Example: id 4009 gives kind 1, face 3.
            int lin = id - BUTTON_FACE_BASE;
            int kind = lin / 6;
            int face = lin % 6;
            b.setProgramTarget(selectedProgram, kind, face);
            // Every edit re-snapshots all 100 programs, so the changed one reaches the client on
            // the next broadcast.
            syncPrograms(b);
            return true;
        }
        // Step a setting by -5 / -1 / +1 / +5. layout: base + param*4 + step
        if (id >= BUTTON_PROGRAM_EDIT_BASE && id < BUTTON_PROGRAM_EDIT_BASE + 12) {
            // Three params of four steps each. Example: id 1006 gives param 1 and deltas[2] = +1.
            int rel = id - BUTTON_PROGRAM_EDIT_BASE;
            int param = rel / 4;
            int[] deltas = { -5, -1, 1, 5 };
            b.adjustProgram(selectedProgram, param, deltas[rel % 4]);
            syncPrograms(b);
            return true;
        }

        switch (id) {
            case BUTTON_ADD_PROGRAM -> {
                b.addProgram();
                syncPrograms(b);
                bindSelected(b);
                return true;
            }
            case BUTTON_TOGGLE_SEQUENTIAL -> {
                b.setSequential(!b.sequential());
                data.set(DATA_SEQUENTIAL, b.sequential() ? 1 : 0);
                return true;
            }
            default -> {
                if (id >= BUTTON_REMOVE_PROGRAM_BASE && id < BUTTON_REMOVE_PROGRAM_BASE + ProgrammableHopperBlockEntity.MAX_PROGRAMS) {
                    b.removeProgram(id - BUTTON_REMOVE_PROGRAM_BASE);
                    // Keeps the selection inside the remaining programs, and falls back to 0 when
                    // none are left.
                    selectedProgram = Math.min(selectedProgram, Math.max(0, b.programCount() - 1));
                    syncPrograms(b);
                    bindSelected(b);
                    return true;
                }
                return false;
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Returning EMPTY when nothing moved ends the caller's repeated shift-click.
        if (index == 0) {
            // The filter stack goes to slots 1 to the end, receivers included. The reverse flag
            // fills from the hotbar end first.
            if (!this.moveItemStackTo(stack, 1, this.slots.size(), true)) return ItemStack.EMPTY;
        } else {
            // Every other slot, receivers included, shift-clicks only into the filter slot.
            if (!this.moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client and fallback containers have no position to check, so the menu stays open.
        if (!(this.container instanceof ProgrammableHopperBlockEntity)) return true;
        return this.container.stillValid(player);
    }
}
