/*
 * Backs the signal emitter screen. It mirrors the emitter block entity's settings and program list
 * into 105 data slots and exposes its item storage through slots. On the server the menu wraps the
 * emitter at the given position. clickMenuButton decodes each numeric button id, applies the
 * change to the emitter and copies the resulting values back into the data, which the getters such
 * as mode(), pulses() and programChannel() read. Each program is squeezed into one int by pack and
 * read back by the unpack helpers. For the 100 program item pairs only two slots exist, and
 * bindProgramSlots points them at the container indices of the selected program.
 */
package dev.torbevia.wired.content;

import dev.torbevia.wired.WiredWalkers;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The emitter GUI: four signal slots, the player inventory, and the pulse settings of the
 * block. The settings are synced from the block entity through {@link SimpleContainerData}.
 */
public class SignalEmitterMenu extends AbstractContainerMenu {

    /**
     * Screen pixel positions of the four signal slots, which use container indices 0 to 3 in the
     * order A, B, C, D.
     */
    public static final int SLOT_Y = 18;
    public static final int SLOT_A_X = 38;
    public static final int SLOT_B_X = 60;
    public static final int SLOT_C_X = 112;
    public static final int SLOT_D_X = 134;

    /**
     * Top-left corner of the 3-by-9 main inventory grid, whose rows and columns are 18 pixels
     * apart; the hotbar row sits at HOTBAR_Y.
     */
    public static final int INV_X = 8;
    public static final int INV_Y = 144;
    public static final int HOTBAR_Y = 202;

    /** Position of the program slot pair. Only two slots exist, rebound to the selected program. */
    public static final int PROGRAM_SLOT_A_X = 44;
    public static final int PROGRAM_SLOT_B_X = 66;
    public static final int PROGRAM_SLOT_Y = 56;

    /** Menu-button ids. Ids below the mode count select a mode. */
    public static final int BUTTON_PULSES_DOWN = 10;
    public static final int BUTTON_PULSES_UP = 11;
    public static final int BUTTON_INTERVAL_DOWN5 = 12;
    public static final int BUTTON_INTERVAL_UP5 = 13;
    public static final int BUTTON_INTERVAL_DOWN1 = 14;
    public static final int BUTTON_INTERVAL_UP1 = 15;
    public static final int BUTTON_ADD_PROGRAM = 20;
    public static final int BUTTON_REMOVE_PROGRAM_BASE = 200;
    /** {@code base + program*20 + field*4 + step} — every knob, fine and coarse, both ways. */
    public static final int BUTTON_PROGRAM_EDIT_BASE = 1_000;
    /** {@code base + program*2 + target}. */
    public static final int BUTTON_PROGRAM_TARGET_BASE = 4_000;
    /**
     * Selecting program n sends 3000 + n. With 100 programs the edit ids end at 2999, the select
     * ids at 3099, and the target ids start at 4000, so none of these ranges overlap.
     */
    public static final int BUTTON_SELECT_PROGRAM_BASE = 3_000;
    public static final int BUTTON_TOGGLE_SEQUENTIAL = 21;

    /**
     * Indices into the data array: four single settings, then the program count, then one packed
     * word per program starting at DATA_PROGRAM_BASE.
     */
    private static final int DATA_MODE = 0;
    private static final int DATA_PULSES = 1;
    private static final int DATA_INTERVAL = 2;
    private static final int DATA_SEQUENTIAL = 3;
    private static final int DATA_COUNT = 4;
    private static final int DATA_PROGRAM_BASE = 5;

    /**
     * Packs a program into 27 bits: channel in bits 0–6, pulses in 7–11, interval in 12–18, gap in
     * 19–25 and target in bit 26. Each value is masked to its width first, so channel 130 is
     * stored as 2 and pulses 32 as 0. Example: channel 5, pulses 3, interval 20, gap 0, target 1
     * gives 5 + 384 + 81920 + 67108864 = 67191173.
     */
    private static int pack(SignalEmitterBlockEntity.Program program) {
        return program.channel() & 0x7F
                | (program.pulses() & 0x1F) << 7
                | (program.interval() & 0x7F) << 12
                | (program.gap() & 0x7F) << 19
                | (program.target() & 1) << 26;
    }

    /**
     * Each unpack helper shifts its field down and masks it to the width pack used; for 67191173
     * they return channel 5, pulses 3, interval 20, gap 0 and target 1.
     */
    private static int unpackChannel(int data) {
        return data & 0x7F;
    }

    private static int unpackPulses(int data) {
        return data >> 7 & 0x1F;
    }

    private static int unpackInterval(int data) {
        return data >> 12 & 0x7F;
    }

    private static int unpackGap(int data) {
        return data >> 19 & 0x7F;
    }

    private static int unpackTarget(int data) {
        return data >> 26 & 1;
    }

    /**
     * Five header entries (indices 0–4) plus one packed entry for each program index 0–99.
     */
    private static final int DATA_SIZE = 105;

    private final SimpleContainerData data = new SimpleContainerData(DATA_SIZE);
    /** The block this menu belongs to. {@link BlockPos#ZERO} on the client. */
    private final BlockPos pos;
    /** The emitter itself, or a placeholder container on the client. */
    private final Container container;
    /** The two slots rebound to the selected program's item pair. */
    private ProgramSlot programSlotA;
    private ProgramSlot programSlotB;
    /**
     * Starts at 0 and is changed only by the select, target and edit buttons in clickMenuButton.
     */
    private int selectedProgram;

    /**
     * Server-side constructor. If no emitter stands at pos, the menu falls back to an empty
     * 204-slot container and leaves the data at zero, like the client constructor but keeping the
     * given position.
     */
    public SignalEmitterMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(WiredWalkers.EMITTER_MENU.get(), containerId);
        this.pos = pos;
        // Four signal slots plus two item slots for each of the 100 programs.
        this.container = playerInventory.player.level().getBlockEntity(pos) instanceof SignalEmitterBlockEntity emitter
                ? emitter
                : new SimpleContainer(204);
        // The data is filled before addDataSlots registers it, so the registered values are
        // already the emitter's.
        if (this.container instanceof SignalEmitterBlockEntity emitter) {
            data.set(DATA_MODE, emitter.mode().ordinal());
            data.set(DATA_PULSES, emitter.pulses());
            data.set(DATA_INTERVAL, emitter.interval());
            data.set(DATA_SEQUENTIAL, emitter.sequential() ? 1 : 0);
            syncPrograms(emitter);
        }
        addDataSlots(data);
        addSlots(playerInventory);
        // The program pair can only be bound after addSlots has created it; bindProgramSlots
        // ignores the call while the slots are still null.
        if (this.container instanceof SignalEmitterBlockEntity emitter) {
            bindSelectedProgram(emitter);
        }
    }

    /**
     * Client-side constructor: it has no block entity, so it uses a placeholder container of the
     * same size and learns the settings only through the data slots. The pair starts on program 0,
     * hidden.
     */
    public SignalEmitterMenu(int containerId, Inventory playerInventory) {
        super(WiredWalkers.EMITTER_MENU.get(), containerId);
        this.pos = BlockPos.ZERO;
        this.container = new SimpleContainer(204);
        addDataSlots(data);
        addSlots(playerInventory);
        bindProgramSlots(0, false);
    }

    /**
     * Clamps the selection to 0–99. The pair is shown only when at least one program exists and
     * the selected program's target equals TARGET_LINK. With no programs it still rebinds, but
     * hidden.
     */
    private void bindSelectedProgram(SignalEmitterBlockEntity emitter) {
        int program = Math.max(0, Math.min(99, selectedProgram));
        bindProgramSlots(program, emitter.programCount() > 0
                && emitter.program(program).target() == SignalEmitterBlockEntity.TARGET_LINK);
    }

    public int selectedProgram() {
        return selectedProgram;
    }

    /** A slot the client can hide, used for the four upper slots. */
    private static final class ToggleSlot extends Slot {
        /**
         * Starts visible; setSlotsShown flips every ToggleSlot at once.
         */
        private boolean shown = true;

        private ToggleSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean isActive() {
            return shown;
        }

        private void setShown(boolean shown) {
            this.shown = shown;
        }
    }

    /** A slot that can be rebound to another container index; the pair is shown only while the
     *  selected program's target is 1. */
    public static final class ProgramSlot extends Slot {
        /**
         * Slot's own container index is fixed at construction, so the rebindable index is kept
         * here and every item access below goes through it instead.
         */
        private int containerIndex;
        /**
         * Starts hidden until a bind call shows it.
         */
        private boolean shown;

        private ProgramSlot(Container container, int containerIndex, int x, int y) {
            super(container, containerIndex, x, y);
            this.containerIndex = containerIndex;
        }

        public void bind(int containerIndex, boolean shown) {
            this.containerIndex = containerIndex;
            this.shown = shown;
        }

        /**
         * Reports the currently bound index, for example 10 for the first slot of program 3.
         */
        public int getContainerSlot() {
            return containerIndex;
        }

        @Override
        public ItemStack getItem() {
            return container.getItem(containerIndex);
        }

        @Override
        public void set(ItemStack stack) {
            container.setItem(containerIndex, stack);
            setChanged();
        }

        @Override
        public ItemStack remove(int amount) {
            return container.removeItem(containerIndex, amount);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return container.canPlaceItem(containerIndex, stack);
        }

        @Override
        public int getMaxStackSize() {
            return container.getMaxStackSize();
        }

        @Override
        public boolean isActive() {
            return shown;
        }
    }

    /**
     * Adds the slots in a fixed order that quickMoveStack relies on. Menu slots 0–3 are the signal
     * slots, 4–30 the main inventory (player indices 9–35), 31–39 the hotbar (player indices 0–8)
     * and 40–41 the program pair. Adding slots in another order shifts those ranges.
     */
    private void addSlots(Inventory playerInventory) {
        addSlot(new ToggleSlot(container, 0, SLOT_A_X, SLOT_Y));
        addSlot(new ToggleSlot(container, 1, SLOT_B_X, SLOT_Y));
        addSlot(new ToggleSlot(container, 2, SLOT_C_X, SLOT_Y));
        addSlot(new ToggleSlot(container, 3, SLOT_D_X, SLOT_Y));

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, column + row * 9 + 9,
                        INV_X + column * 18, INV_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, INV_X + column * 18, HOTBAR_Y));
        }
        // The pair starts on container indices 4 and 5, the items of program 0, and is hidden
        // because ProgramSlot starts with shown false.
        ProgramSlot slotA = new ProgramSlot(container, 4,
                PROGRAM_SLOT_A_X, PROGRAM_SLOT_Y);
        ProgramSlot slotB = new ProgramSlot(container, 5,
                PROGRAM_SLOT_B_X, PROGRAM_SLOT_Y);
        addSlot(slotA);
        addSlot(slotB);
        programSlotA = slotA;
        programSlotB = slotB;
    }

    /**
     * Rewrites the count and the packed word of every program index up to MAX_PROGRAMS, not only
     * those below the count. After an add or a remove, entries that shifted position are therefore
     * refreshed too.
     */
    private void syncPrograms(SignalEmitterBlockEntity emitter) {
        data.set(DATA_COUNT, emitter.programCount());
        for (int index = 0; index < SignalEmitterBlockEntity.MAX_PROGRAMS; index++) {
            data.set(DATA_PROGRAM_BASE + index, pack(emitter.program(index)));
        }
    }

    /**
     * An ordinal outside the enum, such as a negative value, falls back to PULSE instead of
     * throwing.
     */
    public SignalEmitterBlockEntity.Mode mode() {
        SignalEmitterBlockEntity.Mode[] modes = SignalEmitterBlockEntity.Mode.values();
        int mode = data.get(DATA_MODE);
        return mode >= 0 && mode < modes.length ? modes[mode] : SignalEmitterBlockEntity.Mode.PULSE;
    }

    /** Sets the displayed mode locally without telling the server. */
    public void previewMode(SignalEmitterBlockEntity.Mode mode) {
        data.set(DATA_MODE, mode.ordinal());
    }

    public int pulses() {
        return data.get(DATA_PULSES);
    }

    public int interval() {
        return data.get(DATA_INTERVAL);
    }

    /**
     * Keeps program lookups inside 0–99 so packed never reads past the 105 data entries; 150 reads
     * program 99 and -3 reads program 0.
     */
    private static int clampIndex(int program) {
        return Math.max(0, Math.min(99, program));
    }

    public boolean sequential() {
        return data.get(DATA_SEQUENTIAL) != 0;
    }

    public int programCount() {
        return data.get(DATA_COUNT);
    }

    private int packed(int program) {
        return data.get(DATA_PROGRAM_BASE + clampIndex(program));
    }

    public int programChannel(int program) {
        return unpackChannel(packed(program));
    }

    public int programPulses(int program) {
        return unpackPulses(packed(program));
    }

    public int programInterval(int program) {
        return unpackInterval(packed(program));
    }

    public int programTarget(int program) {
        return unpackTarget(packed(program));
    }

    public int programGap(int program) {
        return unpackGap(packed(program));
    }

    /** Retargets the two persistent slot indices at one program without moving stored items. */
    public void bindProgramSlots(int program, boolean shown) {
        if (programSlotA == null || programSlotB == null) {
            return;
        }
        int first = 4 + clampIndex(program) * 2;
        programSlotA.bind(first, shown);
        programSlotB.bind(first + 1, shown);
    }

    /** Shows or hides the four upper slots. */
    public void setSlotsShown(boolean shown) {
        for (Slot slot : slots) {
            if (slot instanceof ToggleSlot toggle) {
                toggle.setShown(shown);
            }
        }
        // Showing the upper slots hides the program pair again.
        if (shown && programSlotA != null) {
            // Rebinding to 4 and 5 points the pair back at program 0 but leaves selectedProgram
            // unchanged.
            programSlotA.bind(4, false);
            programSlotB.bind(5, false);
        }
    }

    /**
     * Dispatches button ids. The emitter is looked up by position, so a menu built by the client
     * constructor, with pos ZERO, only reaches an emitter standing at the origin. Ranges are
     * tested in a fixed order, and each change is followed by copying the emitter's resulting
     * value into the data.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        BlockEntity blockEntity = player.level().getBlockEntity(pos);
        if (!(blockEntity instanceof SignalEmitterBlockEntity emitter)) {
            return false;
        }
        // Selecting only rebinds the pair; it changes nothing on the emitter and touches no data.
        if (id >= BUTTON_SELECT_PROGRAM_BASE
                && id < BUTTON_SELECT_PROGRAM_BASE + SignalEmitterBlockEntity.MAX_PROGRAMS) {
            selectedProgram = id - BUTTON_SELECT_PROGRAM_BASE;
            bindSelectedProgram(emitter);
            return true;
        }
        // Ids from 0 up to the mode count pick a mode, so the enum must keep at most 10 constants
        // or mode ids would shadow BUTTON_PULSES_DOWN and the ids after it.
        int modeCount = SignalEmitterBlockEntity.Mode.values().length;
        if (id >= 0 && id < modeCount) {
            emitter.setMode(SignalEmitterBlockEntity.Mode.values()[id]);
            data.set(DATA_MODE, id);
            return true;
        }
        switch (id) {
            case BUTTON_PULSES_DOWN -> {
                // The stored value is read back from the emitter rather than computed here, so
                // whatever bounds setPulses applies also reach the screen; the same holds for the
                // interval buttons below.
                emitter.setPulses(emitter.pulses() - 1);
                data.set(DATA_PULSES, emitter.pulses());
                return true;
            }
            case BUTTON_PULSES_UP -> {
                emitter.setPulses(emitter.pulses() + 1);
                data.set(DATA_PULSES, emitter.pulses());
                return true;
            }
            case BUTTON_INTERVAL_DOWN5 -> {
                emitter.setInterval(emitter.interval() - 5);
                data.set(DATA_INTERVAL, emitter.interval());
                return true;
            }
            case BUTTON_INTERVAL_UP5 -> {
                emitter.setInterval(emitter.interval() + 5);
                data.set(DATA_INTERVAL, emitter.interval());
                return true;
            }
            case BUTTON_INTERVAL_DOWN1 -> {
                emitter.setInterval(emitter.interval() - 1);
                data.set(DATA_INTERVAL, emitter.interval());
                return true;
            }
            case BUTTON_INTERVAL_UP1 -> {
                emitter.setInterval(emitter.interval() + 1);
                data.set(DATA_INTERVAL, emitter.interval());
                return true;
            }
            // Adding can change the count and any program entry, so all of them are resynced. The
            // pair is then rebound, because the selected index may now hold a different program.
            case BUTTON_ADD_PROGRAM -> {
                emitter.addProgram();
                syncPrograms(emitter);
                bindSelectedProgram(emitter);
                return true;
            }
            case BUTTON_TOGGLE_SEQUENTIAL -> {
                emitter.setSequential(!emitter.sequential());
                data.set(DATA_SEQUENTIAL, emitter.sequential() ? 1 : 0);
                return true;
            }
            default -> {
            }
        }
        // Ids from 200 up to 200 + MAX_PROGRAMS − 1 remove program id − 200, so 205 removes
        // program 5. selectedProgram is kept, so the same index is rebound to whichever program
        // now sits there.
        if (id >= BUTTON_REMOVE_PROGRAM_BASE
                && id < BUTTON_REMOVE_PROGRAM_BASE + SignalEmitterBlockEntity.MAX_PROGRAMS) {
            emitter.removeProgram(id - BUTTON_REMOVE_PROGRAM_BASE);
            syncPrograms(emitter);
            bindSelectedProgram(emitter);
            return true;
        }
        // Program = relative / 2, target = relative % 2. For example, id 4007 sets program 3 to
        // target 1.
        if (id >= BUTTON_PROGRAM_TARGET_BASE
                && id < BUTTON_PROGRAM_TARGET_BASE + SignalEmitterBlockEntity.MAX_PROGRAMS * 2) {
            int relative = id - BUTTON_PROGRAM_TARGET_BASE;
            // Targeting a program also selects it. The pair then follows that program and is shown
            // when the new target matches TARGET_LINK.
            selectedProgram = relative / 2;
            emitter.setProgramTarget(relative / 2, relative % 2);
            syncPrograms(emitter);
            bindSelectedProgram(emitter);
            return true;
        }
        if (id >= BUTTON_PROGRAM_EDIT_BASE
                && id < BUTTON_PROGRAM_EDIT_BASE + SignalEmitterBlockEntity.MAX_PROGRAMS * 20) {
            // Each program owns 20 ids: five fields times four steps. Example: id 1047 gives
            // relative 47, program 2, within 7, field 1 and step 3, which means +5. Id 1000 lowers
            // field 0 of program 0 by 5.
            int relative = id - BUTTON_PROGRAM_EDIT_BASE;
            int program = relative / 20;
            int within = relative % 20;
            int field = within / 4;
            int delta = switch (within % 4) {
                case 0 -> -5;
                case 1 -> -1;
                case 2 -> 1;
                default -> 5;
            };
            selectedProgram = program;
            emitter.adjustProgram(program, field, delta);
            syncPrograms(emitter);
            bindSelectedProgram(emitter);
            return true;
        }
        // Ids that fall in no range, such as 16 to 19, are rejected.
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return result;
        }
        ItemStack stack = slot.getItem();
        result = stack.copy();
        // Signal slots empty into the player's inventory after them, last slot first; the program
        // pair (the last two slots) is left out. Every other slot, the program pair included,
        // moves into the four signal slots.
        if (index < 4) {
            // The end index is exclusive, so the target range is menu slots 4–39, the player
            // inventory. Filling in reverse starts at slot 39, so the hotbar is tried first.
            if (!moveItemStackTo(stack, 4, slots.size() - 2, true)) {
                // Returning EMPTY when nothing moved tells the caller to stop repeating the quick
                // move.
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, 4, false)) {
            return ItemStack.EMPTY;
        }
        // A fully moved stack clears the source slot; after a partial move the slot is only marked
        // changed, so the remainder is kept.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // The returned copy is the stack as it was before the move.
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // The placeholder container, and an emitter with no level, never close the menu here.
        if (!(container instanceof SignalEmitterBlockEntity emitter) || emitter.getLevel() == null) {
            return true;
        }
        // The emitter must still stand there, and the player be within reach of it.
        return emitter.getLevel() == player.level()
                && emitter.getLevel().isLoaded(emitter.getBlockPos())
                && emitter.stillValid(player);
    }
}
