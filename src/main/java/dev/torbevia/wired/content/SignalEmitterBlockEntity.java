package dev.torbevia.wired.content;

import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.logic.wire.WireBackends;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Player-configured signal source. */
public class SignalEmitterBlockEntity extends BlockEntity implements IRedstoneLinkable, Container {

    /** Pulse length used by PULSE mode (ticks). */
    public static final int PULSE_TICKS = 2;

    /** Hardcoded max for PULSE pulses. */
    public static final int MAX_PULSES = 20;

    /** Hardcoded max wait between PULSE pulses (ticks). */
    public static final int MAX_INTERVAL = 100;

    /** Coarse step for the interval number. */
    public static final int INTERVAL_COARSE = 5;

    /** Wire channel the main output is published on. */
    public static final String WIRE_CHANNEL = "emitter";

    /** Wire channel names for numbered programs, 1..MAX_CHANNEL in order. */
    public static List<String> wireChannels() {
        // Names "1".."100" match String.valueOf(channel) used when a program publishes its wire
        // signal.
        List<String> out = new ArrayList<>(MAX_CHANNEL);
        for (int i = 1; i <= MAX_CHANNEL; i++) {
            out.add(String.valueOf(i));
        }
        return out;
    }

    // Slots 0 + 1 = transmitter frequency key, slots 2 + 3 = receiver frequency key.
    // Slots 4+2i and 5+2i hold the frequency key of numbered program i (up to MAX_PROGRAMS).
    private final NonNullList<ItemStack> items = NonNullList.withSize(204, ItemStack.EMPTY);

    /** PULSE: timed pulses per rising edge. HOLD: solid while powered. TOGGLE: toggles per rising edge. */
    public enum Mode { PULSE, HOLD, TOGGLE }

    private Mode mode = Mode.PULSE;

    /** Last level seen on a neighbouring side of our block. */
    private boolean neighborInput;
    /** Last level seen on our frequency-keyed redstone link. */
    private boolean linkInput;
    /** Combined input: neighbour OR link. Drives the mode behaviour. */
    private boolean powered;
    /** TOGGLE persistent state, persisted. */
    private boolean latched;
    /** Current output 0..15 — mirrored to the emitter channel + (as signal) the redstone link. */
    private int output;
    /** Whether we're currently registered with the redstone link network. */
    private boolean txRegistered;
    private boolean rxRegistered;

    /** Last signal we published to the wire backend — change-only, no set-each-tick. */
    private int publishedSignal = -1;
    /** Cached Create frequency keys — rebuilt whenever the frequency items change. */
    private Couple<RedstoneLinkNetworkHandler.Frequency> cachedKey;
    private Couple<RedstoneLinkNetworkHandler.Frequency> cachedRxKey;
    /** Non-zero while we push to the link network; the receiver ignores updates meanwhile. */
    private int signalDepth;

    /** Frequency receiver — only reacts to a link, mirrors the result into the link input. */
    private final IRedstoneLinkable receiver = new IRedstoneLinkable() {
        @Override public int getTransmittedStrength() { return 0; }
        @Override public void setReceivedStrength(int power) {
            // While this emitter pushes its own strengths, any callback is its own transmission
            // echoing back. Ignoring it keeps a shared frequency from toggling our input in a
            // loop.
            if (signalDepth > 0) return;
            setLinkInput(power > 0);
        }
        @Override public boolean isListening() { return true; }
        @Override public boolean isAlive() { return !isRemoved(); }
        @Override public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() { return rxKey(); }
        @Override public BlockPos getLocation() { return worldPosition; }
    };

    /** PULSE pulse count per rising edge (1..20); only consulted in PULSE mode. */
    private int pulses = 1;

    /** PULSE: ticks to wait between pulses (0..100). */
    private int interval = 0;

    private int burstRemaining;
    /** Ticks remaining in the current "on" pulse. */
    private int burstTicks;
    /** Ticks until the next pulse can fire. */
    private int burstGap;

    /** Hardcoded program cap — each program has its own pair of frequency slots. */
    public static final int MAX_PROGRAMS = 100;
    /** Highest wire channel number a program can use. */
    public static final int MAX_CHANNEL = 100;

    /** Program target: 0 = Wire (backend signal), 1 = FREQ (redstone link). */
    public static final int TARGET_WIRE = 0;
    public static final int TARGET_LINK = 1;

    /**
     * A numbered program — runs independently of the main Mode settings: either its own wire
     * channel or its own frequency. Each keeps its target/pulses/interval/gap, the frequencies
     * live in their fixed item slots, so removing a program shifts the ones after it up and
     * takes its items with it.
     *
     * target 0 = Wire (pulses drive the backend signal on its channel)
     * target 1 = FREQ (pulses push Create redstone-link network signal)
     * channel  = wire channel for target 0 (1..100)
     * pulses   = pulse count per fire (1..20)
     * interval = ticks between pulses within one fire (0..100)
     * gap      = ticks between consecutive program fires (sequential mode, 0..100)
     */
    public record Program(int target, int channel, int pulses, int interval, int gap) {
        /**
         * Normalises on every construction, so adjustProgram deltas saturate. Example: channel 100
         * + 5 stays 100, and pulses 1 − 3 stays 1. Any target other than TARGET_LINK becomes
         * TARGET_WIRE.
         */
        public Program {
            target = target == TARGET_LINK ? TARGET_LINK : TARGET_WIRE;
            channel = Mth.clamp(channel, 1, MAX_CHANNEL);
            pulses = Mth.clamp(pulses, 1, MAX_PULSES);
            interval = Mth.clamp(interval, 0, MAX_INTERVAL);
            gap = Mth.clamp(gap, 0, MAX_INTERVAL);
        }

        public Program(int target, int channel, int pulses, int interval) {
            this(target, channel, pulses, interval, 0);
        }
    }

    /** Per-program cursor for the pulses × interval generator. */
    private static final class ProgramBurst {
        private final int index;
        private final int target;
        private final int channel;
        private final int interval;
        private final int gapAfter;
        private int remaining;
        private int ticks;
        private int gap;

        private ProgramBurst(int index, Program p) {
            this.index = index;
            this.target = p.target();
            this.channel = p.channel();
            this.interval = p.interval();
            this.gapAfter = p.gap();
            this.remaining = p.pulses();
        }
    }

    private final int[] programStrength = new int[MAX_PROGRAMS];
    private final boolean[] programLinkRegistered = new boolean[MAX_PROGRAMS];
    private final IRedstoneLinkable[] programLinks = new IRedstoneLinkable[MAX_PROGRAMS];
    private Couple<RedstoneLinkNetworkHandler.Frequency>[] programKeys;

    private final List<Program> programs = new ArrayList<>();
    private final List<ProgramBurst> programBursts = new ArrayList<>();

    /** SEQUENTIAL (default): programs run one after another. OFF: all fire at once. */
    private boolean sequential = true;
    /** Next program index to fire in sequential mode. */
    private int programCursor;
    /** Ticks to wait before firing the next program (after the current one's pulses finish). */
    private int seqGapTicks;

    /** Re-entrancy guard so launching programs from an input change doesn't loop. */
    private boolean startingPrograms;

    public SignalEmitterBlockEntity(BlockPos pos, BlockState state) {
        super(WiredWalkers.EMITTER_BE.get(), pos, state);
    }

    public Mode mode() { return mode; }

    /**
     * Resets every in-flight PULSE burst and the TOGGLE latch so the new mode starts from a low
     * output. The cleared output is pushed to the link network straight away.
     */
    public void setMode(Mode mode) {
        this.mode = mode == null ? Mode.PULSE : mode;
        burstRemaining = 0; burstTicks = 0; burstGap = 0;
        latched = false;
        output = 0;
        setChanged();
        pushNetwork();
        publishWire();
    }

    /** PULSE pulses per rising edge (1..20). */
    public int pulses() { return pulses; }
    public void setPulses(int n) { this.pulses = Mth.clamp(n, 1, MAX_PULSES); setChanged(); }

    /** PULSE: ticks to wait between pulses (0..100). */
    public int interval() { return interval; }
    public void setInterval(int t) { this.interval = Mth.clamp(t, 0, MAX_INTERVAL); setChanged(); }

    // --- numbered programs ---

    public int programCount() { return programs.size(); }

    public Program program(int i) {
        // Out-of-range indexes get a default program instead of an exception.
        return (i >= 0 && i < programs.size()) ? programs.get(i) : new Program(TARGET_WIRE, 1, 1, 0);
    }

    /** New program: targets the wire on the next free numbered wire channel (1..100). */
    public void addProgram() {
        if (programs.size() >= MAX_PROGRAMS) return;
        // Fresh programs always start TARGET_WIRE with the next FREE numbered wire channel
        // (1..MAX_CHANNEL, skipping numbers already used by existing programs).
        programs.add(new Program(TARGET_WIRE, nextFreeChannel(), 1, 0));
        setChanged();
    }

    /** The lowest numbered wire channel (1..MAX_CHANNEL) not used by any current program; if
     *  they're all taken, falls back to 1.
     */
    private int nextFreeChannel() {
        // Sized MAX_CHANNEL + 2 so index MAX_CHANNEL is in range; index 0 is never used.
        boolean[] used = new boolean[MAX_CHANNEL + 2];
        for (Program p : programs) {
            if (p.channel() >= 1 && p.channel() < used.length) used[p.channel()] = true;
        }
        for (int c = 1; c <= MAX_CHANNEL; c++) if (!used[c]) return c;
        return 1;
    }

    /** Shifts the program list left; each program's two frequency items move with it
     *  (slots 4+2i, 5+2i), the last program's slots are cleared so nothing is duplicated.
     */
    public void removeProgram(int i) {
        if (i < 0 || i >= programs.size()) return;
        // Removal uses the old key. The caches are only cleared further down, so the link leaves
        // the frequency it actually joined.
        if (level != null && !level.isClientSide && programLinkRegistered[i]) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, programLink(i));
        }
        programLinkRegistered[i] = false;
        programStrength[i] = 0;
        programs.remove(i);
        // Copies each following program's pair one step down. The final pair, 202/203, is emptied
        // below so its items are not left in two places.
        for (int j = i; j < MAX_PROGRAMS - 1; j++) {
            items.set(4 + 2 * j, items.get(4 + 2 * (j + 1)));
            items.set(5 + 2 * j, items.get(5 + 2 * (j + 1)));
        }
        items.set(202, ItemStack.EMPTY);
        items.set(203, ItemStack.EMPTY);
        // Keys are index-based, so every cached program key is stale after the shift. They are
        // kept until refreshNetwork has left under them, then it rebuilds them and re-registers.
        setChanged();
        refreshNetwork();
    }

    /** field: 0 = channel, 1 = pulses, 2 = interval-within-pulses, 3 = gap-between-programs. */
    public void adjustProgram(int i, int field, int delta) {
        if (i < 0 || i >= programs.size()) return;
        Program p = programs.get(i);
        // Field 0 only matters for wire programs, but it is clamped for either target. Unknown
        // fields leave the program unchanged.
        Program q = switch (field) {
            case 0 -> new Program(p.target(), p.channel() + delta, p.pulses(), p.interval(), p.gap());
            case 1 -> new Program(p.target(), p.channel(), p.pulses() + delta, p.interval(), p.gap());
            case 2 -> new Program(p.target(), p.channel(), p.pulses(), p.interval() + delta, p.gap());
            case 3 -> new Program(p.target(), p.channel(), p.pulses(), p.interval(), p.gap() + delta);
            default -> p;
        };
        programs.set(i, q);
        setChanged();
    }

    /** Target switch — a link (frequency) target needs its key rebuilt + network re-register. */
    public void setProgramTarget(int i, int target) {
        if (i < 0 || i >= programs.size()) return;
        Program p = programs.get(i);
        // Targets other than TARGET_LINK become TARGET_WIRE through the Program constructor.
        // Re-registering adds or drops the program's link entry.
        programs.set(i, new Program(target, p.channel(), p.pulses(), p.interval(), p.gap()));
        setChanged();
        refreshNetwork();
    }

    /** Whether numbered programs take turns or fire all at once. */
    public boolean sequential() { return sequential; }
    public void setSequential(boolean s) { sequential = s; setChanged(); }

    /** Restarts the program bursts; guarded against re-entry. */
    private void startPrograms() {
        // Firing a FREQ pulse updates the link network. That can reach the receiver and call back
        // into applyInput, so a nested start is ignored rather than restarting the bursts it is
        // building.
        if (startingPrograms) return;
        startingPrograms = true;
        try { startProgramsInner(); } finally { startingPrograms = false; }
    }

    /**
     * Every running burst's channel or frequency is dropped to 0 before the list is cleared.
     * Otherwise a program cut off mid-pulse would stay high, because its clear step never runs.
     */
    private void startProgramsInner() {
        for (ProgramBurst b : programBursts) clearProgramSignal(b);
        programBursts.clear();
        programCursor = 0; seqGapTicks = 0;
        if (sequential) {
            // One at a time, in order.
            startNextSequential();
            return;
        }
        // Parallel: every program starts its burst right away.
        for (int i = 0; i < programs.size(); i++) {
            ProgramBurst b = new ProgramBurst(i, programs.get(i));
            programBursts.add(b);
            fireProgramPulse(b);
        }
    }

    /** Run exactly the next program (or nothing if cursor has reached the end). */
    private void startNextSequential() {
        // Post-increments the cursor, so each program fires at most once per start.
        if (programCursor >= programs.size()) return;
        int i = programCursor++;
        ProgramBurst b = new ProgramBurst(i, programs.get(i));
        programBursts.add(b);
        fireProgramPulse(b);
    }

    private void fireProgramPulse(ProgramBurst b) {
        // remaining is decremented before firing, so the final pulse leaves it at 0 while `ticks`
        // still counts down.
        if (b.remaining <= 0 || level == null || level.isClientSide) return;
        b.remaining--;
        b.ticks = PULSE_TICKS;
        b.gap = 0;
        if (b.target == TARGET_LINK) {
            setProgramLinkStrength(b.index, 15);
        } else {
            WireBackends.get().setSignal(level, worldPosition, String.valueOf(b.channel), 15);
        }
    }

    /** A FREQ program pulse: its frequency carries the signal while high.
     *  Change-only + guarded against redstone-link update loops.
     */
    private void setProgramLinkStrength(int i, int strength) {
        // The strength is stored even when the link is not registered. A later register plus
        // pushNetwork broadcasts the stored value.
        if (i < 0 || i >= MAX_PROGRAMS || programStrength[i] == strength) return;
        programStrength[i] = strength;
        IRedstoneLinkable link = programLinks[i];
        if (link == null || !programLinkRegistered[i]) return;
        // Bracketed like pushNetwork, so the receiver ignores the echo of this strength change.
        signalDepth++;
        try {
            Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(level, link);
        } finally {
            signalDepth--;
        }
    }

    private void clearProgramSignal(ProgramBurst b) {
        if (level == null || level.isClientSide) return;
        if (b.target == TARGET_LINK) setProgramLinkStrength(b.index, 0);
        else WireBackends.get().setSignal(level, worldPosition, String.valueOf(b.channel), 0);
    }

    /**
     * Per-burst state machine: high for PULSE_TICKS, then wait `interval`, then fire again until
     * `remaining` is 0. The burst is removed one tick after its last pulse clears. Example: pulses
     * 2, interval 0 fires at tick t, clears at t+2 and fires again at t+3. So there is always at
     * least one low tick between pulses.
     */
    private void tickPrograms() {
        var it = programBursts.iterator();
        while (it.hasNext()) {
            ProgramBurst b = it.next();
            if (b.ticks > 0) {
                b.ticks--;
                if (b.ticks == 0) { clearProgramSignal(b); b.gap = b.interval; }
                continue;
            }
            if (b.remaining > 0) {
                if (b.gap > 0) { b.gap--; continue; }
                fireProgramPulse(b);
                continue;
            }
            // With gapAfter 0 the next sequential program starts in this same tick, from the check
            // below.
            it.remove();
            // This program's fully done — a sequential emitter now waits this program's gap
            // before the next one starts (0 = immediate).
            seqGapTicks = b.gapAfter;
        }
        // Sequential mode: chain the next program once the current one (its pulses + gap) is done.
        if (sequential && programBursts.isEmpty() && programCursor < programs.size()) {
            if (seqGapTicks > 0) {
                seqGapTicks--;
            } else {
                startNextSequential();
            }
        }
    }

    public void stopPrograms() {
        for (ProgramBurst b : programBursts) clearProgramSignal(b);
        programBursts.clear();
    }

    public ItemStack frequency(int slot) { return items.get(Math.max(0, Math.min(203, slot))); }

    /** True when at least one transmitter frequency fragment is installed (anything to link by). */
    public boolean hasFrequency() {
        return !items.get(0).isEmpty() || !items.get(1).isEmpty();
    }

    /** True when at least one receiver frequency fragment is installed. */
    public boolean hasReceiverFrequency() {
        return !items.get(2).isEmpty() || !items.get(3).isEmpty();
    }

    /** The redstone-link frequency key — cached, cleared when items change. */
    public Couple<RedstoneLinkNetworkHandler.Frequency> key() {
        if (cachedKey == null) {
            cachedKey = Couple.create(
                    RedstoneLinkNetworkHandler.Frequency.of(items.get(0)),
                    RedstoneLinkNetworkHandler.Frequency.of(items.get(1)));
        }
        return cachedKey;
    }

    public Couple<RedstoneLinkNetworkHandler.Frequency> programKey(int i) {
        // The array is allocated lazily and discarded (set to null) whenever frequency items
        // change.
        if (programKeys == null) programKeys = new Couple[MAX_PROGRAMS];
        if (programKeys[i] == null) {
            programKeys[i] = Couple.create(
                    RedstoneLinkNetworkHandler.Frequency.of(items.get(4 + 2 * i)),
                    RedstoneLinkNetworkHandler.Frequency.of(items.get(5 + 2 * i)));
        }
        return programKeys[i];
    }

    public boolean hasProgramFrequency(int i) {
        return !items.get(4 + 2 * i).isEmpty() || !items.get(5 + 2 * i).isEmpty();
    }

    private IRedstoneLinkable programLink(int i) {
        if (programLinks[i] == null) {
            // Captures index i. The transmitted strength is always read live from
            // programStrength[i], and the key from programKey(i).
            programLinks[i] = new IRedstoneLinkable() {
                @Override public int getTransmittedStrength() { return programStrength[i]; }
                @Override public void setReceivedStrength(int power) { }
                @Override public boolean isListening() { return false; }
                @Override public boolean isAlive() { return !isRemoved(); }
                @Override public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() { return programKey(i); }
                @Override public BlockPos getLocation() { return worldPosition; }
            };
        }
        return programLinks[i];
    }

    /** The RECEIVER frequency key (slots 2 + 3) — listens on the redstone-link network. */
    public Couple<RedstoneLinkNetworkHandler.Frequency> rxKey() {
        if (cachedRxKey == null) {
            cachedRxKey = Couple.create(
                    RedstoneLinkNetworkHandler.Frequency.of(items.get(2)),
                    RedstoneLinkNetworkHandler.Frequency.of(items.get(3)));
        }
        return cachedRxKey;
    }

    private void unregister() {
        if (level != null && !level.isClientSide) {
            // Removal only happens for entries flagged as registered. The flags are cleared even
            // client-side so register() starts fresh.
            if (txRegistered) Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, this);
            if (rxRegistered) Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, receiver);
            for (int i = 0; i < MAX_PROGRAMS; i++) {
                if (programLinkRegistered[i]) {
                    Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, programLink(i));
                    programLinkRegistered[i] = false;
                }
            }
        }
        txRegistered = false;
        rxRegistered = false;
    }

    private void register() {
        if (level == null || level.isClientSide) return;
        // The TX role lives on the SIGNAL frequency; the RX role on the RECEIVER frequency.
        if (!txRegistered && hasFrequency()) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, this);
            txRegistered = true;
        }
        if (!rxRegistered && hasReceiverFrequency()) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, receiver);
            rxRegistered = true;
        }
        for (int i = 0; i < programs.size(); i++) {
            if (!programLinkRegistered[i] && programs.get(i).target() == TARGET_LINK && hasProgramFrequency(i)) {
                Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, programLink(i));
                programLinkRegistered[i] = true;
            }
        }
    }

    private void pushNetwork() {
        if (level == null || level.isClientSide) return;
        signalDepth++;
        try { pushNetworkInner(); } finally { signalDepth--; }
    }

    private void pushNetworkInner() {
        // Only keys that have been built are updated. attachNetwork builds them only when a
        // fragment is installed.
        if (cachedKey != null) Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(level, this);
        if (cachedRxKey != null) Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(level, receiver);
        for (int i = 0; i < MAX_PROGRAMS; i++) {
            if (programLinkRegistered[i]) {
                Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(level, programLink(i));
            }
        }
    }

    /** Take this emitter off its frequency network (keys went stale) and re-announce the last
     *  real state to the remaining members, so they don't keep a ghost signal on that strength.
     */
    private void detachNetwork() {
        // Leave under the old keys first, then push, so remaining members recompute their strength
        // without this emitter.
        unregister();
        pushNetwork();
    }

    /** Fresh keys + (re)register — only when there's actually a frequency to be a member of. */
    private void attachNetwork() {
        // All key caches are dropped before anything rebuilds them, so the new keys reflect the
        // current items.
        cachedKey = null;
        cachedRxKey = null;
        programKeys = null;
        // With no fragments anywhere the caches stay null. pushNetwork then skips the main
        // transmitter and the receiver.
        if (!hasFrequency() && !hasReceiverFrequency() && !hasAnyProgramFrequency()) return;
        if (hasFrequency()) key();
        if (hasReceiverFrequency()) rxKey();
        register();
        pushNetwork();
    }

    private boolean hasAnyProgramFrequency() {
        for (int i = 0; i < programs.size(); i++) {
            if (programs.get(i).target() == TARGET_LINK && hasProgramFrequency(i)) return true;
        }
        return false;
    }

    /** Rebuild keys + re-register — called when a frequency fragment is added/removed. */
    private void refreshNetwork() {
        detachNetwork();
        attachNetwork();
    }

    /** Neighbour-side input changed — merge with the link input. */
    public void setNeighborInput(boolean nowPowered) {
        this.neighborInput = nowPowered;
        updateInput();
    }

    /** Frequency-link side changed — merge with the neighbour input. */
    public void setLinkInput(boolean nowPowered) {
        // Change-only, which also stops the link echo from re-running applyInput.
        if (this.linkInput == nowPowered) return;
        this.linkInput = nowPowered;
        updateInput();
    }

    private void updateInput() {
        applyInput(neighborInput || linkInput);
    }

    /** Block-level redstone trigger from the neighbouring sides. */
    public void onRedstone(boolean nowPowered) {
        this.neighborInput = nowPowered;
        applyInput(neighborInput || linkInput);
    }

    private void applyInput(boolean nowPowered) {
        if (level == null || level.isClientSide) return;
        // A rising edge is computed against the previous combined level, so repeated calls with
        // the same level never retrigger programs or pulses.
        boolean rising = nowPowered && !powered;
        powered = nowPowered;

        switch (mode) {
            case PULSE -> {
                if (rising) {
                    startPrograms();
                    // The first pulse fires immediately, and tick() fires the rest. Changing
                    // pulses later does not alter a burst already running.
                    burstRemaining = Math.max(1, pulses);
                    burstTicks = 0;
                    burstGap = 0;
                    fireOnePulse();
                }
            }
            case HOLD -> {
                if (rising) startPrograms();
                // HOLD follows the level on every call, not only on edges. Programs still start
                // only on a rising edge.
                setOutput(nowPowered ? 15 : 0);
            }
            case TOGGLE -> {
                // TOGGLE flips only on rising edges. A falling input leaves the latch and output
                // unchanged.
                if (rising) {
                    startPrograms();
                    latched = !latched;
                    setOutput(latched ? 15 : 0);
                }
            }
        }
        setChanged();
    }

    private void fireOnePulse() {
        if (burstRemaining <= 0) return;
        burstRemaining--;
        burstTicks = PULSE_TICKS;
        burstGap = 0;
        setOutput(15);
    }

    private void setOutput(int value) {
        this.output = value;
        pushNetwork();
        publishWire();
    }

    /** Publish the current output to the emitter channel. Change-only. */
    private void publishWire() {
        // Skipped when the level is unchanged, so repeated identical outputs never reach the wire
        // backend.
        if (level == null || level.isClientSide || publishedSignal == output) return;
        publishedSignal = output;
        WireBackends.get().setSignal(level, worldPosition, WIRE_CHANNEL, output);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, SignalEmitterBlockEntity be) {
        if (level.isClientSide) return;
        // Register as soon as a frequency is present but not yet registered.
        if ((!be.txRegistered && be.hasFrequency()) || (!be.rxRegistered && be.hasReceiverFrequency())) {
            be.refreshNetwork();
        }
        // Same timing as tickPrograms: 2 ticks high, then `interval` ticks plus one more low, then
        // the next pulse. Example: pulses 3, interval 4 gives high 2, low 5, high 2, low 5, high
        // 2.
        if (be.burstTicks > 0) {
            be.burstTicks--;
            if (be.burstTicks == 0) {
                be.setOutput(0);
                be.burstGap = be.interval;
            }
        } else if (be.burstRemaining > 0) {
            if (be.burstGap > 0) {
                be.burstGap--;
            } else {
                be.fireOnePulse();
            }
        }
        be.tickPrograms();
        // Self-heal the wire: re-assert our level every second so a late-joining listener (or a
        // dropped publish) re-syncs.
        if (be.output != 0 && level.getGameTime() % 20 == 0) {
            be.publishedSignal = -1;
            be.publishWire();
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        refreshNetwork();
        // publishedSignal starts at -1, so this always publishes the current output once after
        // loading.
        publishWire();
    }

    @Override
    public void setRemoved() {
        // Leaves the network first, then zeroes program channels and the emitter channel, so no
        // listener keeps a removed emitter's level.
        unregister();
        stopPrograms();
        // Publish level 0 so no wire listener keeps a dead emitter's signal after it's broken.
        output = 0;
        publishedSignal = -1;
        publishWire();
        super.setRemoved();
    }

    // --- IRedstoneLinkable: we are the active frequency transmitter ---
    @Override public int getTransmittedStrength() { return output; }
    @Override public void setReceivedStrength(int power) { }
    @Override public boolean isListening() { return false; }
    @Override public boolean isAlive() { return !isRemoved(); }
    @Override public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() { return key(); }
    @Override public BlockPos getLocation() { return worldPosition; }

    // --- Container: frequency fragment slots (main keys + per-program keys) ---
    @Override public int getContainerSize() { return 204; }

    /**
     * Each slot holds a single fragment. setItem also trims incoming stacks to a count of 1.
     */
    @Override public int getMaxStackSize() { return 1; }

    @Override
    public boolean isEmpty() {
        // Only the four main slots count. A block with only program frequencies reports empty.
        return items.get(0).isEmpty() && items.get(1).isEmpty() && items.get(2).isEmpty() && items.get(3).isEmpty();
    }

    @Override public ItemStack getItem(int slot) { return frequency(slot); }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Detach before the item changes so removal uses the cached old key; attach afterwards
        // builds keys from what remains.
        detachNetwork();    // the key is about to change — leave the OLD key first
        ItemStack stack = ContainerHelper.removeItem(items, slot, amount);
        setChanged();
        attachNetwork();    // remaining fragment → new key + re-register
        return stack;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        detachNetwork();
        ItemStack stack = ContainerHelper.takeItem(items, slot);
        attachNetwork();
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        detachNetwork();
        ItemStack copy = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        // Out-of-range slots are clamped onto 0 or 203 rather than rejected.
        items.set(Math.max(0, Math.min(203, slot)), copy);
        setChanged();
        attachNetwork();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Any non-empty stack is accepted in any slot.
        return !stack.isEmpty();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        detachNetwork();
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        setChanged();
        attachNetwork();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("freqA", items.get(0).saveOptional(registries));
        tag.put("freqB", items.get(1).saveOptional(registries));
        tag.put("freqC", items.get(2).saveOptional(registries));
        tag.put("freqD", items.get(3).saveOptional(registries));
        tag.putString("mode", mode.name());
        tag.putBoolean("latched", latched);
        tag.putInt("pulses", pulses);
        tag.putInt("interval", interval);
        tag.putBoolean("sequential", sequential);
        ListTag list = new ListTag();
        for (Program p : programs) {
            CompoundTag t = new CompoundTag();
            t.putInt("tg", p.target());
            t.putInt("ch", p.channel());
            t.putInt("n", p.pulses());
            t.putInt("iv", p.interval());
            t.putInt("gp", p.gap());
            list.add(t);
        }
        tag.put("programs", list);
        ListTag freqs = new ListTag();
        // Slots 4..203 are saved as one ordered list of 200 entries. Their position encodes the
        // program index.
        for (int i = 4; i < items.size(); i++) freqs.add(items.get(i).saveOptional(registries));
        tag.put("progFreq", freqs);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("freqA")) items.set(0, ItemStack.parseOptional(registries, tag.getCompound("freqA")));
        if (tag.contains("freqB")) items.set(1, ItemStack.parseOptional(registries, tag.getCompound("freqB")));
        if (tag.contains("freqC")) items.set(2, ItemStack.parseOptional(registries, tag.getCompound("freqC")));
        if (tag.contains("freqD")) items.set(3, ItemStack.parseOptional(registries, tag.getCompound("freqD")));
        try {
            mode = Mode.valueOf(tag.getString("mode"));
        } catch (Throwable ignored) {
            mode = Mode.PULSE;
        }
        latched = tag.getBoolean("latched");
        // A latched TOGGLE is on again after loading; onLoad publishes it.
        output = mode == Mode.TOGGLE && latched ? 15 : 0;
        pulses = Mth.clamp(tag.getInt("pulses"), 1, MAX_PULSES);
        interval = Mth.clamp(tag.getInt("interval"), 0, MAX_INTERVAL);
        // A missing "sequential" tag means sequential mode.
        sequential = !tag.contains("sequential") || tag.getBoolean("sequential"); // default ON
        if (!tag.contains("pulses")) pulses = 1;
        programs.clear();
        // Entries beyond MAX_PROGRAMS are dropped.
        ListTag list = tag.getList("programs", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size() && i < MAX_PROGRAMS; i++) {
            CompoundTag t = list.getCompound(i);
            programs.add(new Program(t.getInt("tg"), t.getInt("ch"),
                    t.getInt("n"), t.getInt("iv"), t.getInt("gp")));
        }
        ListTag freqs = tag.getList("progFreq", Tag.TAG_COMPOUND);
        // Entries are restored by position into slot 4 + i. Extra entries beyond slot 203 are
        // ignored.
        for (int i = 0; i < freqs.size() && 4 + i < items.size(); i++) {
            items.set(4 + i, ItemStack.parseOptional(registries, freqs.getCompound(i)));
        }
        // The items were replaced directly, so every cached key is invalid. Registration happens
        // later, in onLoad or tick.
        programKeys = null;
        cachedKey = null;
        cachedRxKey = null;
    }
}
