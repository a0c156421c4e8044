/*
 * Block entity for a hopper-like block that, on a rising edge of redstone power from neighbours or
 * from a Create redstone link frequency, runs an ordered list of up to 100 programs, each moving
 * filtered items from one neighbouring item handler to another. The sides a program uses are taken
 * relative to the block's facing. Its container slots hold one filter per program plus the two
 * frequency items, and changing either frequency slot re-registers the link receiver. A trigger
 * builds bursts, and the server-side tick counts down each burst's repeats and gaps and calls
 * transfer, running programs all at once or one after another. The programs, the mode and the
 * powered flag are saved, but running bursts are not.
 */
package dev.torbevia.wired.content;

import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import dev.torbevia.wired.WiredWalkers;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Holds the filter slots (100 programs), the two receive frequency items,
 * the ordered program list, scheduler state, and the wireless input
 * registration.
 *
 * <p>Slot layout:
 * <pre>
 *   [0 .. 99]   program filters (empty = accept-all)
 *   [100]       frequency item A  ─┐ together form the receive frequency;
 *   [101]       frequency item B  ─┘ the receiver only registers when both are set
 * </pre>
 */
public class ProgrammableHopperBlockEntity extends BlockEntity implements Container {

    public static final int MAX_PROGRAMS = 100;
    public static final int BUFFER = 0;
    public static final int RX_A = MAX_PROGRAMS;
    public static final int RX_B = MAX_PROGRAMS + 1;

    private static final Direction[] FACES = {
        Direction.UP, Direction.DOWN, Direction.NORTH,
        Direction.SOUTH, Direction.WEST, Direction.EAST
    };
    private static final String[] FACE_KEYS = {
        "up", "down", "front", "back", "left", "right"
    };

    public static final int MAX_COUNT = 64;
    public static final int MAX_TIMES = 64;
    public static final int MAX_INTERVAL = 100;
    public static final int MAX_DEPTH = 1;

    /**
     * Each program has an input side and an output side (0..5, as in faceDirection), a count of
     * items per move, a number of moves (times), and a wait between moves in ticks (interval).
     */
    public record Program(int faceIn, int faceOut, int count, int times, int interval) {
        /**
         * Every field is clamped here, so callers can pass raw sums or loaded values; for example,
         * adjustProgram raising count 64 by 1 stays at 64, and lowering count 1 by 1 gives 1,
         * never 0.
         */
        public Program(int faceIn, int faceOut, int count, int times, int interval) {
            this.faceIn = Mth.clamp(faceIn, 0, 5);
            this.faceOut = Mth.clamp(faceOut, 0, 5);
            this.count = Mth.clamp(count, 1, MAX_COUNT);
            this.times = Mth.clamp(times, 1, MAX_TIMES);
            this.interval = Mth.clamp(interval, 0, MAX_INTERVAL);
        }

        public Program() {
            this(0, 1, 1, 1, 0);
        }

        public Direction in() {
            return FACES[faceIn];
        }

        public Direction out() {
            return FACES[faceOut];
        }
    }

    /**
     * Sides 0 and 1 are absolute up and down, and sides 2 to 5 turn with FACING. Any value above 4
     * falls to the default branch, so it maps to counter-clockwise. The order matches FACE_KEYS,
     * so faceName describes the same side.
     */
    public Direction faceDirection(int side) {
        Direction facing = getBlockState().getValue(ProgrammableHopperBlock.FACING);
        return switch (side) {
            case 0 -> Direction.UP;
            case 1 -> Direction.DOWN;
            case 2 -> facing;
            case 3 -> facing.getOpposite();
            case 4 -> facing.getClockWise();
            default -> facing.getCounterClockWise();
        };
    }

    /**
     * Live run state of one program. remaining counts the moves left, and gap counts the ticks to
     * wait before the next move.
     */
    private static final class Burst {
        final int index;
        final Program program;
        int remaining;
        int gap;

        Burst(int index, Program program) {
            this.index = index;
            this.program = program;
            this.remaining = program.times();
            this.gap = 0;
        }
    }

    private final NonNullList<ItemStack> items =
        NonNullList.withSize(MAX_PROGRAMS + 2, ItemStack.EMPTY);

    /**
     * Last level reported by neighbouring redstone and by the link receiver; the trigger treats
     * them as an OR.
     */
    private boolean neighborInput;
    private boolean linkInput;
    /**
     * Built lazily by rxKey from the two frequency slots, and cleared in updateReceiver whenever
     * those slots may have changed.
     */
    private Couple<RedstoneLinkNetworkHandler.Frequency> cachedRxKey;
    /**
     * Tracks whether the receiver is in the link network, so that removal is done only when it was
     * really added.
     */
    private boolean rxRegistered;

    private final List<Program> programs = new ArrayList<>();
    private final List<Burst> bursts = new ArrayList<>();
    private boolean sequential = true;
    // No sequential run is in progress until a trigger sets the cursor to 0 (and again once tick
    // finds the run over), so no program starts on its own before a trigger, also after a load.
    private int cursor = MAX_PROGRAMS;
    /**
     * Combined input level already acted on, used for edge detection; it is saved so that input
     * still high after a load does not count as a new pulse.
     */
    private boolean powered;
    /**
     * Items moved by all bursts during the most recent tick; it is reset to 0 at the start of each
     * server tick.
     */
    private int lastMoved;
    private int donePrograms;

    public ProgrammableHopperBlockEntity(BlockPos pos, BlockState state) {
        super(WiredWalkers.HOPPER_BE.get(), pos, state);
    }

    // --- programs & faces ---------------------------------------------------

    public List<Program> programs() {
        return programs;
    }

    public Program program(int index) {
        // An out-of-range index gets a fresh default program (top to bottom, 1 item, once, no
        // wait) rather than an exception.
        return index >= 0 && index < programs.size() ? programs.get(index) : new Program();
    }

    public int programCount() {
        return programs.size();
    }

    public boolean sequential() {
        return sequential;
    }

    public void setSequential(boolean sequential) {
        this.sequential = sequential;
        setChanged();
    }

    public int lastMoved() {
        return lastMoved;
    }

    /** Append a default program moving from the top face to the bottom face. */
    public void addProgram() {
        if (programs.size() >= MAX_PROGRAMS) {
            return;
        }
        int faceIn = 0;
        int faceOut = 1;
        programs.add(new Program(faceIn, faceOut, 1, 1, 0));
        setChanged();
    }

    /** Remove a program and shift its filter slot contents down one index. */
    public void removeProgram(int index) {
        // Filters live at the same index as their program, so removing a program moves each later
        // filter down one slot. For example, removing index 1 of 3 copies slot 2 into slot 1 and
        // then empties slot 2, the old last index.
        if (index < 0 || index >= programs.size()) {
            return;
        }
        programs.remove(index);
        for (int j = index; j < programs.size(); j++) {
            items.set(j, items.get(j + 1));
        }
        items.set(programs.size(), ItemStack.EMPTY);
        setChanged();
    }

    public void setProgramTarget(int index, int field, int value) {
        if (index < 0 || index >= programs.size()) {
            return;
        }
        Program p = programs.get(index);
        // Field 0 sets the input side and field 1 the output side; any other field leaves the
        // program unchanged but still marks the block changed.
        programs.set(index, switch (field) {
            case 0 -> new Program(value, p.faceOut(), p.count(), p.times(), p.interval());
            case 1 -> new Program(p.faceIn(), value, p.count(), p.times(), p.interval());
            default -> p;
        });
        setChanged();
    }

    public void adjustProgram(int index, int field, int delta) {
        if (index < 0 || index >= programs.size()) {
            return;
        }
        Program p = programs.get(index);
        programs.set(index, switch (field) {
            case 0 -> new Program(p.faceIn(), p.faceOut(), p.count() + delta, p.times(), p.interval());
            case 1 -> new Program(p.faceIn(), p.faceOut(), p.count(), p.times() + delta, p.interval());
            case 2 -> new Program(p.faceIn(), p.faceOut(), p.count(), p.times(), p.interval() + delta);
            default -> p;
        });
        setChanged();
    }

    public String faceName(int index) {
        return Component.translatable("walkers_wired.face." + FACE_KEYS[Mth.clamp(index, 0, 5)]).getString();
    }

    // --- filters ------------------------------------------------------------

    public ItemStack filter(int index) {
        // Only program slots 0..99 count as filters, so the frequency items at 100 and 101 never
        // act as filters.
        return index >= 0 && index < MAX_PROGRAMS ? items.get(index) : ItemStack.EMPTY;
    }

    private boolean matches(int index, ItemStack stack) {
        // An empty stack never matches. An empty filter accepts any item, and otherwise the item
        // and its components must be equal.
        if (stack.isEmpty()) {
            return false;
        }
        ItemStack f = filter(index);
        return f.isEmpty() || ItemStack.isSameItemSameComponents(f, stack);
    }

    // --- trigger input ------------------------------------------------------

    public void onRedstone(boolean powered) {
        this.neighborInput = powered;
        applyInput();
    }

    private void setLinkInput(boolean powered) {
        // Repeated strengths from the network are ignored here, so applyInput runs only when the
        // link state flips between off and on.
        if (linkInput == powered) {
            return;
        }
        linkInput = powered;
        applyInput();
    }

    /** Edge-triggered: a pulse starts the burst, holding power repeats nothing. */
    private void applyInput() {
        boolean active = neighborInput || linkInput;
        if (active == powered) {
            return;
        }
        powered = active;
        // Programs start only on the off-to-on edge; turning off just records the new level.
        if (powered) {
            startPrograms();
        }
        setChanged();
    }

    /**
     * Link-network listener that only receives, never transmits. Any strength above 0 counts as
     * on, and it reports itself alive until this block entity is removed.
     */
    private final IRedstoneLinkable receiver = new IRedstoneLinkable() {
        @Override
        public int getTransmittedStrength() {
            return 0;
        }

        @Override
        public void setReceivedStrength(int power) {
            setLinkInput(power > 0);
        }

        @Override
        public boolean isListening() {
            return true;
        }

        @Override
        public boolean isAlive() {
            return !isRemoved();
        }

        @Override
        public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
            return rxKey();
        }

        @Override
        public BlockPos getLocation() {
            return worldPosition;
        }
    };

    public Couple<RedstoneLinkNetworkHandler.Frequency> rxKey() {
        if (cachedRxKey == null) {
            cachedRxKey = Couple.create(
                RedstoneLinkNetworkHandler.Frequency.of(items.get(RX_A)),
                RedstoneLinkNetworkHandler.Frequency.of(items.get(RX_B)));
        }
        return cachedRxKey;
    }

    private boolean hasReceiverFrequency() {
        return !items.get(RX_A).isEmpty() && !items.get(RX_B).isEmpty();
    }

    public void updateReceiver() {
        if (level == null || level.isClientSide) {
            return;
        }
        // Removal runs before the cache is cleared, so getNetworkKey still returns the pair the
        // receiver was added with.
        if (rxRegistered) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, receiver);
            rxRegistered = false;
        }
        cachedRxKey = null;
        // With either frequency slot empty, the receiver stays out of the network and link input
        // can no longer change.
        if (hasReceiverFrequency()) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, receiver);
            rxRegistered = true;
            Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(level, receiver);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        updateReceiver();
    }

    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide && rxRegistered) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, receiver);
            rxRegistered = false;
        }
        super.setRemoved();
    }

    // --- scheduler ----------------------------------------------------------

    private void startPrograms() {
        // A trigger during a run drops the bursts in progress and starts again from program 0.
        bursts.clear();
        cursor = 0;
        donePrograms = 0;
        if (!sequential) {
            // Parallel mode: every program fires at once.
            for (int i = 0; i < programs.size(); i++) {
                bursts.add(new Burst(i, programs.get(i)));
            }
        } else {
            // Sequential mode starts with the first routine. Following routines
            // wait until the running one finishes.
            startNext();
        }
    }

    private void startNext() {
        if (cursor < programs.size()) {
            bursts.add(new Burst(cursor, programs.get(cursor)));
            cursor++;
        }
    }

    /**
     * Each server tick with no bursts either starts the next sequential program or closes the run
     * by parking cursor. Otherwise it steps every burst. A burst that has a gap waits, one with
     * moves left moves once and reloads its gap, and one with no moves left is removed. For
     * example, times 2 and interval 3 move on ticks 1 and 5 and are removed on tick 9, and in
     * sequential mode the next program is started on tick 10.
     */
    public void tick() {
        if (level == null || level.isClientSide) {
            return;
        }
        lastMoved = 0;
        if (bursts.isEmpty()) {
            if (sequential && cursor < programs.size()) {
                startNext();
            } else {
                cursor = MAX_PROGRAMS;
            }
            return;
        }
        bursts.removeIf(b -> {
            if (b.gap > 0) {
                b.gap--;
                return false;
            }
            if (b.remaining <= 0) {
                donePrograms++;
                return true;
            }
            b.remaining--;
            b.gap = b.program.interval();
            lastMoved += transfer(b.index, b.program);
            return false;
        });
    }

    /** Move up to the program's count of matching items from the input side to the output side. */
    private int transfer(int index, Program p) {
        // Sides are taken relative to the block's facing through faceDirection, and both
        // neighbours must expose an item handler or nothing moves.
        IItemHandler in = handler(faceDirection(p.faceIn()));
        IItemHandler out = handler(faceDirection(p.faceOut()));
        if (in == null || out == null) {
            return 0;
        }
        int count = p.count();
        int moved = 0;
        // Input slots are scanned in order until count items have moved. Each slot is first
        // simulated, extracting and then inserting, to learn how much fits, and only that amount
        // is really extracted and inserted. For example, with count 10, a slot holding 16 and room
        // for 6, it extracts 6 and then goes on to later slots for the remaining 4.
        for (int i = 0; i < in.getSlots() && moved < count; i++) {
            ItemStack s = in.getStackInSlot(i);
            if (!matches(index, s)) {
                continue;
            }
            ItemStack taken = in.extractItem(i, Math.min(count - moved, s.getCount()), true);
            if (taken.isEmpty()) {
                continue;
            }
            ItemStack remainder = insert(out, taken, true);
            int actualMove = taken.getCount() - remainder.getCount();
            if (actualMove <= 0) {
                continue;
            }
            ItemStack inserted = in.extractItem(i, actualMove, false);
            if (inserted.isEmpty()) {
                continue;
            }
            remainder = insert(out, inserted, false);
            // Only what the real insert accepted counts toward the total.
            moved += inserted.getCount() - remainder.getCount();
        }
        setChanged();
        return moved;
    }

    private static ItemStack insert(IItemHandler handler, ItemStack stack, boolean simulate) {
        // The output's slots are filled in order, each taking what it can of the remainder; the
        // returned stack is whatever no slot accepted.
        ItemStack remainder = stack.copy();
        for (int i = 0; i < handler.getSlots() && !remainder.isEmpty(); i++) {
            remainder = handler.insertItem(i, remainder, simulate);
        }
        return remainder;
    }

    @Nullable
    private IItemHandler handler(Direction direction) {
        if (level == null) {
            return null;
        }
        // The neighbour is asked for its handler on the side that touches this block.
        BlockPos pos = worldPosition.relative(direction);
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, direction.getOpposite());
    }

    // --- container ----------------------------------------------------------

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack result = ContainerHelper.removeItem(items, slot, amount);
        if (!result.isEmpty()) {
            setChanged();
            // Taking a frequency item out changes the receive frequency, as in setItem.
            if (slot >= RX_A) {
                updateReceiver();
            }
        }
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Unlike removeItem and setItem, this path does not re-register the receiver.
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.size()) {
            return;
        }
        items.set(slot, stack);
        setChanged();
        // Both frequency slots sit at RX_A or above, so this catches either of them.
        if (slot >= RX_A) {
            updateReceiver();
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is a squared distance, so a player more than 8 blocks from the block's centre can no
        // longer use it.
        return level != null
            && level.getBlockEntity(worldPosition) == this
            && player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64;
    }

    @Override
    public void clearContent() {
        items.clear();
        setChanged();
    }

    // --- persistence --------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("sequential", sequential);
        tag.putBoolean("powered", powered);
        ListTag list = new ListTag();
        for (Program p : programs) {
            CompoundTag ct = new CompoundTag();
            ct.putInt("fi", p.faceIn());
            ct.putInt("fo", p.faceOut());
            ct.putInt("n", p.count());
            ct.putInt("t", p.times());
            ct.putInt("iv", p.interval());
            list.add(ct);
        }
        tag.put("programs", list);
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without the key keeps the default sequential mode.
        sequential = !tag.contains("sequential") || tag.getBoolean("sequential");
        powered = tag.getBoolean("powered");
        programs.clear();
        ListTag list = tag.getList("programs", Tag.TAG_COMPOUND);
        // At most MAX_PROGRAMS entries are read, and each value is clamped again by the Program
        // constructor.
        for (int i = 0; i < list.size() && i < MAX_PROGRAMS; i++) {
            CompoundTag ct = list.getCompound(i);
            programs.add(new Program(ct.getInt("fi"), ct.getInt("fo"), ct.getInt("n"), ct.getInt("t"), ct.getInt("iv")));
        }
        // All slots are cleared first, so any slot missing from the tag ends up empty.
        items.clear();
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    public Component title() {
        return Component.translatable("block.walkers_wired.programmable_hopper");
    }
}
