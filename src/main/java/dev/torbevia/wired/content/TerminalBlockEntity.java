package dev.torbevia.wired.content;

import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;
import com.simibubi.create.content.redstone.link.controller.LinkedControllerServerHandler;

import dev.torbevia.content.WalkerCoreBlockEntity;
import dev.torbevia.walker.WalkerBrain;
import dev.torbevia.walker.WalkerTracker;
import dev.torbevia.wired.WiredConfig;
import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.keys.Action;
import dev.torbevia.wired.keys.KeyIds;
import dev.torbevia.wired.keys.Keymap;
import dev.torbevia.wired.keys.WorldKeymap;
import dev.torbevia.wired.logic.MotionState;
import dev.torbevia.wired.logic.ThrustTelemetry;
import dev.torbevia.wired.logic.WalkerRemote;
import dev.torbevia.wired.logic.wire.WireBackends;
import dev.torbevia.wired.network.TerminalGearSyncPayload;
import dev.torbevia.wired.network.TerminalHudPayload;
import dev.torbevia.wired.network.TerminalLeanKeySyncPayload;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The console. A bound console drives its walker each tick: held inputs become
 * wired signals and redstone-link frequencies, and inbound wires feed walker
 * keys through a {@link WalkerRemote}.
 */
public class TerminalBlockEntity extends BlockEntity {

    /** Players currently holding a console, across all levels. */
    private static final Map<UUID, Active> ACTIVE = new HashMap<>();
    /** Every live terminal, ticked server-side whether or not its holder has
     *  the screen open. */
    private static final Set<TerminalBlockEntity> ACTIVE_ENTITIES =
            ConcurrentHashMap.newKeySet();
    /** Held channels keyed by console dimension and position. */
    private static final Map<Active, Set<String>> SHARED_HELD = new ConcurrentHashMap<>();

    private Set<String> sharedHeld() {
        // The set is created on first use. Every console instance at this position in this
        // dimension shares it.
        return SHARED_HELD.computeIfAbsent(heldKey(),
                l -> ConcurrentHashMap.newKeySet());
    }

    /** This console's key in SHARED_HELD. */
    private Active heldKey() {
        return new Active(level == null ? null : level.dimension(), worldPosition);
    }

    /** This console’s held set: the shared per-position set plus its own
     *  local view. */
    private Set<String> allHeld() {
        // A fresh copy lets callers iterate while the shared set changes. Shared entries come
        // first.
        Set<String> all = new LinkedHashSet<>(sharedHeld());
        all.addAll(heldChannels);
        return all;
    }

    /** Rebuild this console’s view + count from the merged set. */
    private void mirrorHeld(Set<String> merged) {
        // heldCount always equals the size of the local view after this call.
        heldChannels.clear();
        heldChannels.addAll(merged);
        heldCount = heldChannels.size();
    }

    /**
     * Where a player's console is, used by releaseFor to find it again.
     */
    public record Active(ResourceKey<Level> dimension,
                         BlockPos pos) {}

    /**
     * The MIN_VALUE start guarantees the first tick always runs.
     */
    private long lastTick = Long.MIN_VALUE;
    /** Every 2nd tick the console telemeters walker speed/thrust to its holder. */
    private int hudTick;

    /** Held inputs are released after this many ticks without input. */
    private static final int IDLE_RELEASE_TICKS = 200;

    public static final int MODE_SIGNAL = 0;
    public static final int MODE_TEXT = 1;
    public static final int MAX_TEXT = 256;

    @Nullable
    public UUID user;
    public String lastKey = "";
    public int heldCount;
    public int mode = MODE_SIGNAL;
    /** Text-mode buffer, at most {@link #MAX_TEXT} characters. */
    public String text = "";

    @Nullable
    public UUID linkedWalker;
    private final WalkerRemote remote = new WalkerRemote();
    /** This tick's held inputs, rebuilt every tick from signal + console. */
    private final Set<String> directKeys = new LinkedHashSet<>();
    /**
     * The previous tick's keys, compared by the remote to detect presses and releases.
     */
    private final Set<String> directPrev = new LinkedHashSet<>();
    /** This console’s local view of held channels. */
    private final Set<String> heldChannels = new HashSet<>();
    private long lastInputAt;

    /** Wired sources found by the last scan. */
    private final List<Source> sources = new ArrayList<>();
    /** Channels read off the inbound wires this tick. */
    private final Set<String> wiredKeys = new LinkedHashSet<>();
    private long lastScan = Long.MIN_VALUE;

    @Nullable
    private WalkerCoreBlockEntity cachedCore;
    private long lastCoreScan = Long.MIN_VALUE;

    private record Source(BlockPos pos, List<String> channels) {}

    // ---- per-console bindings ----
    private final Map<String, Action> localBindings = new LinkedHashMap<>();
    /** Per-key channel override: blank/absent = shared default. */
    private final Map<String, String> localChannels = new LinkedHashMap<>();
    /** Per-console lean key (defaults to the shared default). */
    private String localLeanKey = "left_alt";
    /** Stamped once bindings are known-modern. Older saves can lack entries
     *  (or be entirely empty), so the first load backfills them from the
     *  shared defaults — but only once, so a player’s deliberate unbinds
     *  stick afterwards. */
    private static final int BIND_VERSION = 2;
    private boolean bindingsMigrated;
    /** Bank 0 is the sample; banks 1-5 are player templates. */
    public static final int SAMPLE_BANK = 0;
    /**
     * TEMPLATES is also the highest bank index, and BANKS = TEMPLATES + 1.
     */
    public static final int TEMPLATES = 5;
    public static final int BANKS = 6;
    /** Frequency cartridges come in pairs, so six banks use twelve slots.
     *  Legacy ten-slot saves keep their transmit pairs. */
    public static final int FREQ_SLOTS = 12;
    public static final int LEGACY_FREQ_SLOTS = 10;
    /** Frequency slot stacks per key id. */
    private final Map<String, ItemStack[]> frequencies = new HashMap<>();
    /**
     * Bank index to bindings, filled lazily by bankMap.
     */
    private final Map<Integer, Map<String, Action>> bankBindings = new HashMap<>();
    /**
     * The client copy of the active template's own bindings, read from "ownBinds".
     */
    private final Map<String, Action> ownView = new HashMap<>();
    private boolean hasOwnView;
    private int bank;
    // server: frequencies currently transmitting
    private final Set<String> freqHeld = new HashSet<>();
    /**
     * New consoles get a random id. A saved "owner" replaces it on load.
     */
    private UUID ownerId = UUID.randomUUID();

    /** The effective binding map: the synced own view when present, otherwise
     *  the local bindings. */
    public Map<String, Action> bindings() {
        return hasOwnView ? ownView : localBindings;
    }

    public boolean isSampleBank() {
        return bank == SAMPLE_BANK;
    }

    /** Human-readable bank snapshot. */
    public List<String> bankDump() {
        List<String> out = new ArrayList<>();
        for (int b = 0; b < BANKS; b++) {
            Map<String, Action> m = bankMap(b);
            StringBuilder sb = new StringBuilder(b == SAMPLE_BANK ? "sample" : "template" + b);
            sb.append(" own=").append(m.size()).append(" {");
            m.forEach((k, a) -> sb.append(k).append('=').append(a.id()).append(' '));
            sb.append('}');
            out.add(sb.toString());
        }
        out.add("active=" + bank + " freqBase=" + freqBase()
                + " freqSlots=" + FREQ_SLOTS);
        return out;
    }

    /** First slot of the active transmit pair. */
    public int freqBase() {
        int b = Math.max(0, Math.min(TEMPLATES, bank));
        return b * 2;
    }

    private void stashActiveBank() {
        bankBindings.put(bank, new LinkedHashMap<>(localBindings));
    }

    private Map<String, Action> bankMap(int index) {
        Map<String, Action> m = bankBindings.get(index);
        if (m == null) {
            // Only the sample bank seeds from the shared keymap. Templates start empty so the
            // sample shows through.
            m = index == SAMPLE_BANK ? new LinkedHashMap<>(Keymap.get().bindings()) : new LinkedHashMap<>();
            bankBindings.put(index, m);
        }
        return m;
    }

    private void loadBankBindings() {
        localBindings.clear();
        localBindings.putAll(bankMap(bank));
    }

    /** Channel for a key: the console’s override or the shared default. */
    public String channelFor(String key) {
        // Keys are looked up lowercased first. Entries restored from the world save keep their
        // saved case, so a case-insensitive scan follows.
        String lk = key == null ? "" : key.toLowerCase(Locale.ROOT);
        String ch = localChannels.get(lk);
        if (ch == null) {
            for (var en : localChannels.entrySet()) {
                if (en.getKey().equalsIgnoreCase(lk)) {
                    ch = en.getValue();
                    break;
                }
            }
        }
        // Ignore an override whose channel maps back to this same key under a
        // different name; fall back to the shared default instead.
        if (ch != null && !ch.isBlank()) {
            String mapped = KeyIds.keyOfChannel(ch);
            boolean collides = mapped != null
                    && mapped.equalsIgnoreCase(lk)
                    && !ch.equalsIgnoreCase(lk);
            if (!collides) return ch;
        }
        return Keymap.get().channelFor(lk);
    }

    public String leanKey() { return localLeanKey; }

    public void setLeanKeyLocal(String k) {
        // Lean keys are stored lowercased, and a blank value means left_alt.
        localLeanKey = (k == null || k.isBlank()) ? "left_alt" : k.toLowerCase(Locale.ROOT);
        setChanged();
        sync();
        persistLocal();
    }

    /** Bind a key to an action and optional channel in the active bank. */
    public void setBinding(String key, Action action, String channel) {
        if (key == null || key.isBlank()) return;
        String k = key.toLowerCase(Locale.ROOT);
        // The sample bank keeps NONE entries so an unbind is recorded in the full map. A template
        // drops the key instead, so the sample binding shows through when localMap merges the two.
        if (isSampleBank() || action != null && action != Action.NONE) {
            localBindings.put(k, action == null ? Action.NONE : action);
        } else {
            localBindings.remove(k);
        }
        String f = channel == null ? "" : channel.trim().toLowerCase(Locale.ROOT);
        if (f.isEmpty() || f.equals(key.toLowerCase(Locale.ROOT))) localChannels.remove(k);
        else localChannels.put(key.toLowerCase(Locale.ROOT), f);
        setChanged();
        sync();
        persistLocal();
        WiredWalkers.LOGGER.info("[bank] set bank={} key={} action={} own={}",
                bank, k, action == null ? "null" : action.id(), localBindings.size());
    }

    /** Key of this console in the world keymap save. */
    private String worldKey() {
        // The key has the form "<dimension id>|<packed position>". It is null until the level is
        // set.
        return level == null ? null : level.dimension().location() + "|" + worldPosition.asLong();
    }

    private void persistLocal() {
        if (level == null || level.isClientSide) return;
        MinecraftServer server = level.getServer();
        if (server == null) server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            WiredWalkers.LOGGER.warn("[drive] no server for level {}", level);
            return;
        }
        String key = worldKey();
        if (key == null) return;
        // Every console, in any dimension, is stored in the overworld's data storage. The
        // dimension is part of the entry key instead.
        var world = server.overworld();
        WorldKeymap map = world.getDataStorage().computeIfAbsent(
                new net.minecraft.world.level.saveddata.SavedData.Factory<>(WorldKeymap::new, WorldKeymap::load),
                "walkers_wired_consoles");
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        com.google.gson.JsonObject b = new com.google.gson.JsonObject();
        localBindings.forEach((k, a) -> b.addProperty(k, a.id()));
        o.add("bindings", b);
        com.google.gson.JsonObject ch = new com.google.gson.JsonObject();
        localChannels.forEach(ch::addProperty);
        o.add("channels", ch);
        o.addProperty("leanKey", localLeanKey);
        o.addProperty("bindVersion", BIND_VERSION);
        // The active bank is stashed first, so the "banks" object includes the current unsaved
        // edits.
        stashActiveBank();
        com.google.gson.JsonObject banks = new com.google.gson.JsonObject();
        for (int i = 0; i < BANKS; i++) {
            com.google.gson.JsonObject bm = new com.google.gson.JsonObject();
            bankMap(i).forEach((k, a) -> bm.addProperty(k, a.id()));
            banks.add(String.valueOf(i), bm);
        }
        o.add("banks", banks);
        o.addProperty("bank", bank);
        map.entries.put(key, new com.google.gson.Gson().toJson(o));
        map.setDirty();
    }

    /** Restore this console from the world save; returns true if it had one. */
    private boolean restoreLocal() {
        if (!(level instanceof ServerLevel sl)) return false;
        MinecraftServer server = sl.getServer();
        if (server == null) {
            WiredWalkers.LOGGER.warn("[drive] no server for level {}", level);
            return false;
        }
        String key = worldKey();
        if (key == null) return false;
        var world = server.overworld();
        WorldKeymap map = world.getDataStorage().computeIfAbsent(
                new net.minecraft.world.level.saveddata.SavedData.Factory<>(WorldKeymap::new, WorldKeymap::load),
                "walkers_wired_consoles");
        String json = map.entries.get(key);
        if (json == null || json.isEmpty()) return false;
        try {
            com.google.gson.JsonObject o = com.google.gson.JsonParser.parseString(json)
                    .getAsJsonObject();
            localBindings.clear();
            if (o.has("bindings")) {
                o.getAsJsonObject("bindings").entrySet().forEach(e -> {
                    var act = Action.byId(e.getValue().getAsString());
                    if (act != null) localBindings.put(e.getKey(), act);
                });
            }
            localChannels.clear();
            if (o.has("channels")) {
                o.getAsJsonObject("channels").entrySet()
                        .forEach(e -> localChannels.put(e.getKey(), e.getValue().getAsString()));
            }
            if (o.has("leanKey")) localLeanKey = o.get("leanKey").getAsString();
            // Only the presence of "bindVersion" is checked, not its value.
            bindingsMigrated = o.has("bindVersion");
            bankBindings.clear();
            if (o.has("banks")) {
                var banks = o.getAsJsonObject("banks");
                for (String idx : banks.keySet()) {
                    int b;
                    // Non-numeric or out-of-range bank indices are skipped.
                    try { b = Integer.parseInt(idx); } catch (NumberFormatException ignored) { continue; }
                    if (b < 0 || b >= BANKS) continue;
                    var bm = new LinkedHashMap<String, Action>();
                    banks.getAsJsonObject(idx).entrySet().forEach(e -> {
                        var act = Action.byId(e.getValue().getAsString());
                        if (act != null) bm.put(e.getKey(), act);
                    });
                    bankBindings.put(b, bm);
                }
                // The bank is clamped to 0..5. A save with banks but no "bank" opens the sample
                // bank.
                bank = o.has("bank") ? Math.max(0, Math.min(TEMPLATES, o.get("bank").getAsInt())) : SAMPLE_BANK;
            } else {
                // Saves without banks: the old bindings become template 1.
                bankBindings.put(1, new LinkedHashMap<>(localBindings));
                bank = 1;
            }
            // If the chosen bank was not saved, bankMap creates it: the sample bank seeds from the
            // shared keymap, and a template starts empty.
            loadBankBindings();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Clear a binding map made only of NONE entries, leaving partial unbinds alone. */
    private void repairLocalBindings() {
        if (localBindings.isEmpty()) return;
        for (Action action : localBindings.values()) {
            if (action != Action.NONE) return;
        }
        localBindings.clear();
    }

    public Keymap localMap() {
        // An empty sample bank is filled lazily from the shared keymap.
        if (localBindings.isEmpty() && isSampleBank()) {
            localBindings.putAll(Keymap.get().bindings());
            localChannels.putAll(Keymap.get().channels());
            if (localLeanKey == null || localLeanKey.isBlank()) localLeanKey = Keymap.get().leanKey();
        }
        if (isSampleBank()) return Keymap.profile(localBindings, localChannels, localLeanKey);
        // On the server, templates layer their own bindings over the sample bank.
        Map<String, Action> merged = (level != null && level.isClientSide)
                ? new LinkedHashMap<>()
                : new LinkedHashMap<>(bankMap(SAMPLE_BANK));
        merged.putAll(localBindings);
        return Keymap.profile(merged, localChannels, localLeanKey);
    }

    public TerminalBlockEntity(BlockPos pos, BlockState state) {
        super(WiredWalkers.TERMINAL_BE.get(), pos, state);
    }

    /** Claim the console for the first player; true if this player holds it. */
    public boolean ensureUser(ServerPlayer player) {
        if (user == null) {
            setUser(player);
            WiredWalkers.LOGGER.info("[console] auto-claimed by {} at {}",
                    player.getName().getString(), worldPosition);
            return true;
        }
        return user.equals(player.getUUID());
    }

    public void setUser(Player player) {
        this.user = player.getUUID();
        // Claiming starts the idle-release countdown from now.
        this.lastInputAt = level == null ? 0 : level.getGameTime();
        if (level != null) {
            ACTIVE.put(user, new Active(level.dimension(), worldPosition.immutable()));
            ACTIVE_ENTITIES.add(this);
            if (level instanceof ServerLevel && player instanceof ServerPlayer sp) {
                PacketDistributor.sendToPlayer(sp, new TerminalLeanKeySyncPayload(Keymap.get().leanKey()));
                PacketDistributor.sendToPlayer(sp, new TerminalGearSyncPayload(worldPosition, remote.gear()));
            }
        }
        // A bound console shows as powered.
        setPowered(level, true);
        setChanged();
        sync();
    }

    public void releaseUser() {
        if (user != null) ACTIVE.remove(user);
        this.user = null;
        releaseAll();
        setPowered(level, false);
        setChanged();
        sync();
    }

    /** Set POWERED only when the state actually differs. */
    private void setPowered(@Nullable Level level, boolean on) {
        if (level == null) return;
        // The level's own state: a terminal being removed already stands as its replacement
        // there, which has no POWERED, so it is never set again.
        var state = level.getBlockState(worldPosition);
        if (!state.hasProperty(TerminalBlock.POWERED)) return;
        if (state.getValue(TerminalBlock.POWERED) == on) return;
        // Flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(worldPosition, state.setValue(TerminalBlock.POWERED, on), 3);
    }

    /** Drop every held input: signals back to zero, channels released. */
    public void releaseAll() {
        Set<String> all = allHeld();
        // Only the server zeroes the wired signals. A client just clears its view.
        if (level != null && !level.isClientSide) {
            for (String ch : all) {
                WireBackends.get().setSignal(level, worldPosition, ch, 0);
            }
            // Clear the shared set and ours too.
            heldChannels.clear();
            SHARED_HELD.remove(heldKey());
            heldCount = 0;
        } else {
            heldChannels.clear();
            heldCount = 0;
        }
    }

    public void setMode(int next) {
        // Any value other than MODE_TEXT is treated as MODE_SIGNAL.
        next = next == MODE_TEXT ? MODE_TEXT : MODE_SIGNAL;
        if (mode == next) return;
        mode = next;
        // Switching modes drops every held input.
        releaseAll();
        setChanged();
        sync();
    }

    public void setText(@Nullable String next) {
        String clean = next == null ? "" : next;
        // The text is cut to 256 characters. An unchanged value causes no save or sync.
        if (clean.length() > MAX_TEXT) clean = clean.substring(0, MAX_TEXT);
        if (clean.equals(text)) return;
        text = clean;
        setChanged();
        sync();
    }

    private static Action actionOfCode(int code) {
        String n = KeyIds.name(code);
        return n == null ? Action.NONE : Keymap.get().action(n);
    }

    private String channelOfCode(int code) {
        String n = KeyIds.name(code);
        // "<no-name>" only feeds the log line.
        return n == null ? "<no-name>" : channelFor(n);
    }

    /** Press/release of a key from the open console. */
    public void onKey(ServerPlayer player, int keyCode, boolean down) {
        WiredWalkers.LOGGER.info("[onKey] code={} press={} levelNull={} pos={} name={} action={} channel={}",
                keyCode, down, level == null, worldPosition, KeyIds.name(keyCode),
                actionOfCode(keyCode), channelOfCode(keyCode));
        if (level == null) return;
        if (!ensureUser(player)) return;
        String keyId = KeyIds.name(keyCode);
        if (keyId == null) return;
        if (down) {
            // Profile keys are consumed on press. Their release finds no held channel, so it
            // changes nothing.
            if (localMap().action(keyId) == Action.PROFILE_NEXT) { setBank(bank + 1); return; }
            if (localMap().action(keyId) == Action.PROFILE_PREV) { setBank(bank - 1); return; }
        }
        String channel = channelFor(keyId);
        if (channel == null) return;
        // Update the shared held set, then refresh this console’s view and count.
        Set<String> shared = sharedHeld();
        // changed is false for a repeated press or a release of a channel that was not held. The
        // signal, sound and input time are then left alone.
        boolean changed = down ? shared.add(channel) : shared.remove(channel);
        mirrorHeld(shared);
        WiredWalkers.LOGGER.debug("[onKey] pos={} shared={} changed={}", worldPosition, shared, changed);
        if (!changed) return;
        WireBackends.get().setSignal(level, worldPosition, channel, down ? 15 : 0);
        this.lastKey = keyId;
        this.lastInputAt = level.getGameTime();
        setChanged();
        if (down) {
            // For non-negative key codes, the pitch spans 1.25 to 1.75. For example, code 65 gives
            // 65 % 11 = 10, so the pitch is 1.75.
            level.playSound(null, worldPosition, SoundEvents.LEVER_CLICK,
                    SoundSource.BLOCKS, 0.35f, 1.25f + (keyCode % 11) * 0.05f);
        }
    }

    /** Bind (or unbind with null) the walker this terminal operates. */
    public void setLinkedWalker(@Nullable UUID uuid) {
        this.linkedWalker = uuid;
        // Dropping the cache makes the next resolveCore look up the new walker instead of
        // returning the old one.
        this.cachedCore = null;
        this.lastCoreScan = Long.MIN_VALUE;
        setChanged();
        sync();
    }

    private void directDrive(long time) {
        if (level == null) return;
        MinecraftServer server = level.getServer();
        if (server == null) {
            server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        }
        if (server == null) {
            WiredWalkers.LOGGER.warn("[drive] no server for level {}", level);
            return;
        }
        scanWires(time);
        wiredKeys.clear();
        for (String ch : WireBackends.get().sourceChannelsAt(level, worldPosition)) {
            wiredKeys.add(ch);
        }
        WalkerCoreBlockEntity core = resolveCore(server);
        // Without a core, only the wired keys are refreshed, which still move the display levers.
        if (core == null) return;
        // Effective keys: wired inputs plus every held console input.
        directKeys.clear();
        directKeys.addAll(wiredKeys);
        directKeys.addAll(allHeld());
        WiredWalkers.LOGGER.debug("[drive] tick keys={} held={} pos={}", directKeys.size(), allHeld(), worldPosition);
        // Face the pilot's yaw; set before the remote reads it this tick.
        if (user != null && server.getPlayerList().getPlayer(user) != null) {
            core.pilotYaw = server.getPlayerList().getPlayer(user).getYRot();
        }
        Keymap km = localMap();
        // Any movement key wakes a parked core, exactly like pressing on it.
        boolean moving = false, forward = false, backing = false;
        for (String ch : directKeys) {
            Action a = km.actionForChannel(ch);
            if (a == Action.FORWARD) forward = true;
            else if (a == Action.BACK) backing = true;
            if (a == Action.FORWARD || a == Action.BACK || a == Action.LEFT
                    || a == Action.RIGHT || a == Action.UP || a == Action.DOWN
                    || a == Action.JUMP || a == Action.SPRINT) {
                moving = true;
            }
        }
        if (moving && core.parked) core.parked = false;

        int gear0 = remote.gear();
        // Diagnostic heartbeat every 40 ticks, even when no keys are held.
        if (level.getGameTime() % 40 == 0) {
            WiredWalkers.LOGGER.info("[remote] tick: terminal={} linked={} core={} keys={} held={}",
                    worldPosition, linkedWalker, core.getBlockPos(), directKeys.size(), allHeld().size());
        }
        // The remote gets this tick's keys and last tick's keys, so it can tell presses from
        // holds. The yaw and wake-up above must be set before this call.
        remote.update(core, directKeys, directPrev, km, time);
        if (remote.gear() != gear0) {
            // Gear changed: refresh the comparator output and tell the holder.
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
            if (level instanceof ServerLevel sl && user != null) {
                ServerPlayer p = sl.getServer().getPlayerList().getPlayer(user);
                if (p != null) {
                    PacketDistributor.sendToPlayer(p,
                            new TerminalGearSyncPayload(worldPosition, remote.gear()));
                }
            }
            setChanged();
            sync();
        }

        // Resting means neither manual lean axis is set.
        boolean resting = (leanRoll == 0.0 && leanPitch == 0.0);
        if (!resting) {
            // Hand-steering overrides the auto-lean: force a reapply on release.
            lastAutoLean = Double.NaN;
        } else {
            // Idle lean: tilt nose-down when running forward on two legs. Only
            // push to the core when the target actually changes.
            double target = 0.0;
            boolean twoLegs = false;
            // Any exception counts as "not two walking legs".
            try { twoLegs = core.walking().size() == 2; } catch (Throwable ignored) {}
            if (twoLegs && forward && !backing && !core.parked) {
                try {
                    // The gear scales the lean: gear 2 gives half of RUN_LEAN, and gear 4 or
                    // higher gives all of it.
                    double g = Math.max(0, Math.min(1, core.gear / 4.0));
                    target = WiredConfig.RUN_LEAN.get() * g;
                } catch (Throwable ignored) {}
            }
            double depth = -target;  // forward-run nose-down = negative pitch
            if (Double.isNaN(lastAutoLean) || depth != lastAutoLean) {
                lastAutoLean = depth;
                core.leanPitchTarget = depth;
            }
        }
        if (!directKeys.isEmpty() && time % 10 == 0) {
            WiredWalkers.LOGGER.info("[drive] keys={} mask={} powered={} parked={} core={} terminal={}",
                    directKeys, remote.keys(), core.isPowered(), core.parked, core.getBlockPos(), worldPosition);
        }
        // directPrev must be refreshed after remote.update has compared against it. The early
        // return when no core is found leaves it unchanged.
        directPrev.clear();
        directPrev.addAll(directKeys);
    }

    private void scanWires(long time) {
        lastScan = time;
        sources.clear();
        for (String ch : WireBackends.get().sourceChannelsAt(level, worldPosition)) {
            sources.add(new Source(worldPosition, List.of(ch)));
        }
    }

    /** Tick every live console server-side, on-screen or not; drop the dead ones. */
    public static void tickActive() {
        // Removing from a ConcurrentHashMap key set while iterating it does not throw. The
        // iterator is weakly consistent.
        for (TerminalBlockEntity te : ACTIVE_ENTITIES) {
            if (te.isRemoved() || te.level == null || te.level.isClientSide) {
                ACTIVE_ENTITIES.remove(te);
                continue;
            }
            te.tick();
        }
    }

    public void tick() {
        if (level == null || level.isClientSide) return;
        long gameTime = level.getGameTime();
        // A second call within the same game tick is a no-op, so the drive, frequencies and HUD
        // run at most once per tick.
        if (gameTime == lastTick) return;
        lastTick = gameTime;
        // Idle release needs a user, at least one held channel, and more than 200 ticks since the
        // last input (10 seconds at the normal 20 ticks per second).
        if (user != null && !allHeld().isEmpty()
                && level.getGameTime() - lastInputAt > IDLE_RELEASE_TICKS) {
            releaseAll();
            setChanged();
            sync();
        }

        directDrive(level.getGameTime());
        tickFrequencies();
        tickHud();
        // Watching clients draw the levers from the synced mask.
        int mask = leverKeys();
        if (mask != syncedMask) {
            syncedMask = mask;
            sync();
        }

        // Applied lean -> hold the suction cutoff so the walker really leans,
        // re-asserted every tick; restore it once the lean is released.
        MinecraftServer server = level.getServer();
        if (server != null) {
            boolean applied = (leanRoll != 0.0 || leanPitch != 0.0);
            WalkerCoreBlockEntity core = resolveCore(server);
            if (core != null) {
                if (applied) {
                    if (!leanSuctionOff) {
                        userSuctionOff = core.suctionOff;                  // remember user's real cutoff
                        leanSuctionOff = true;
                    }
                    core.suctionOff = true;
                    core.receiveLean(leanRoll, leanPitch);
                } else if (leanSuctionOff) {
                    core.suctionOff = userSuctionOff;                      // restore
                    leanSuctionOff = false;
                }
            }
        }
    }

    private void tickHud() {
        if (user == null || level == null) return;
        // The counter advances once per tick while a user is set, so telemetry goes out on every
        // second tick.
        if (++hudTick % 2 != 0) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;
        ServerPlayer sp = server.getPlayerList().getPlayer(user);
        if (sp == null) return;
        float speed = 0f; int thrust = 0;
        WalkerCoreBlockEntity core = resolveCore(server);
        if (core != null) {
            speed = (float) MotionState.horizontal(core);
            try {
                // The thrust flags are bits: 1 = online, 2 = active, 3 = both.
                if (ThrustTelemetry.online(core)) thrust |= TerminalHudPayload.THRUST_ONLINE;
                if (ThrustTelemetry.active(core)) thrust |= TerminalHudPayload.THRUST_ACTIVE;
            } catch (Throwable ignored) {}
        }
        PacketDistributor.sendToPlayer(sp,
                new TerminalHudPayload(worldPosition, speed, thrust, bank()));
    }

    public int bank() { return bank; }

    // Manual lean targets applied to the core each tick.
    private double leanRoll;
    private double leanPitch;   // + nose-up, - nose-down
    // Last auto-lean depth pushed to the core; NaN forces a reapply.
    private double lastAutoLean = Double.NaN;
    // This terminal set suctionOff for lean; remember the user's real value so
    // we restore it when the lean releases.
    private boolean leanSuctionOff;
    private boolean userSuctionOff;

    // ---- client lever display state ----
    public int syncedMask;
    public float leftLever;
    public float rightLever;
    public long lastLeverNanos;

    /** Apply normalized lean input, scaled to the walker's maximum lean. */
    public void applyLean(double rollNorm, double pitchNorm) {
        if (level == null || level.isClientSide) return;
        MinecraftServer server = level.getServer();
        if (server == null) {
            WiredWalkers.LOGGER.warn("[drive] no server for level {}", level);
            return;
        }
        double max = WalkerBrain.MAX_LEAN; // shared cap, one source
        // A normalized input of 0.5 gives half of MAX_LEAN. The product is not clamped here.
        this.leanRoll  = rollNorm  * max;
        this.leanPitch = pitchNorm * max;
    }

    // Resolve the walker core: the linked walker, the walker whose sub-level
    // holds this terminal, or an assembled core within 24 blocks.
    private WalkerCoreBlockEntity resolveCore(MinecraftServer server) {
        if (cachedCore != null) {
            if (cachedCore.isRemoved() || !cachedCore.isAssembled()) {
                cachedCore = null;
            } else {
                return cachedCore;
            }
        }
        lastCoreScan = level == null ? 0 : level.getGameTime();
        WalkerCoreBlockEntity core = null;
        if (linkedWalker != null) core = WalkerCoreBlockEntity.linked(server, linkedWalker);
        if (core == null) {
            SubLevel sub = Sable.HELPER.getContaining(level, worldPosition);
            if (sub != null) {
                BlockPos cp = WalkerTracker.coreOf(sub);
                if (cp != null && level.getBlockEntity(cp) instanceof WalkerCoreBlockEntity c) core = c;
            }
        }
        if (core == null) {
            // When no core is cached, this box is walked on every call: 49 * 49 * 49 = 117,649
            // positions. The first assembled core in iteration order wins, not the nearest one.
            BlockPos min = worldPosition.offset(-24, -24, -24);
            BlockPos max = worldPosition.offset(24, 24, 24);
            for (BlockPos p : BlockPos.betweenClosed(min, max)) {
                // BlockPos.betweenClosed reuses one mutable cursor. Only the block entity is kept,
                // never p, so the reuse does not matter here.
                if (level.getBlockEntity(p) instanceof WalkerCoreBlockEntity c && c.isAssembled()) {
                    core = c; break;
                }
            }
        }
        // Only assembled cores are cached or returned. A linked core that is not assembled yields
        // null.
        if (core != null && core.isAssembled()) {
            cachedCore = core;
            return core;
        }
        // The failure log is throttled to game times divisible by 40.
        if ((level == null ? 0 : level.getGameTime()) % 40 == 0) {
            WiredWalkers.LOGGER.info("[remote] resolveCore failed: linked={} coreFound={} assembled={} pos={} subLevelOwner={}",
                    linkedWalker, core != null, core != null && core.isAssembled(), worldPosition,
                    core == null ? "-" : core.getBlockPos());
        }
        WiredWalkers.LOGGER.debug("[drive] no walker core found near {}", worldPosition);
        return null;
    }

    /**
     * Apply a full held-key snapshot from the client screen: every mapped
     * channel joins the held set and newly held ones are driven high.
     */
    public void applyKeySnapshot(int[] keyCodes) {
        if (level == null) return;
        // The snapshot only adds. Channels absent from it stay held until onKey or releaseAll
        // drops them.
        Set<String> wantAll = new HashSet<>();
        for (int code : keyCodes) {
            String keyName = KeyIds.name(code);
            if (keyName == null) continue;
            String t = channelFor(keyName);
            if (t != null) wantAll.add(t);
        }
        // Merge into the shared held set; only newly held channels are driven.
        Set<String> shared = sharedHeld();
        for (String t : wantAll) {
            if (shared.add(t)) {
                WireBackends.get().setSignal(level, worldPosition, t, 15);
            }
        }
        mirrorHeld(shared);
        // Any snapshot, even an empty one, restarts the idle-release countdown.
        this.lastInputAt = level.getGameTime();
    }

    public int leverKeys() {
        int mask = 0;
        // Console-held inputs.
        for (String ch : allHeld()) mask |= leverBit(ch);
        // Wired inputs move the levers too.
        for (String ch : wiredKeys) mask |= leverBit(ch);
        return mask;
    }

    private int leverBit(String ch) {
        return switch (localMap().actionForChannel(ch)) {
            // The lever mask is a bitwise OR of these bits. For example, forward plus left gives
            // 5.
            case FORWARD -> 1; case BACK -> 2; case LEFT -> 4; case RIGHT -> 8; default -> 0;
        };
    }

    // -----------------------------------------------------------------------
    // Gear shift
    // -----------------------------------------------------------------------

    /** Step the walker's gear by {@code dir} (+1/-1), clamped. */
    public void stepGear(int dir) {
        int before = remote.gear();
        remote.stepGear(dir);
        if (remote.gear() != before) {
            if (level != null && !level.isClientSide) {
                // Refresh the comparator output now.
                level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
                if (level instanceof ServerLevel sl && user != null) {
                    ServerPlayer sp = sl.getServer().getPlayerList().getPlayer(user);
                    if (sp != null) {
                        PacketDistributor.sendToPlayer(sp,
                                new TerminalGearSyncPayload(worldPosition, remote.gear()));
                    }
                }
            }
            setChanged();
            sync();
        }
    }

    /** The comparator signal: the gear scaled to 0..15. */
    public int redstoneStrength() {
        int g = remote.gear();
        int maxGear = Math.max(1, WalkerBrain.GEAR_SPEED.length - 1);
        // The max(1, ...) keeps the divisor at least 1 when the gear table has one entry or none.
        // For example, with five gear speeds the top gear is 4, so gear 2 gives round(15 * 2 / 4)
        // = round(7.5) = 8, and gear 4 gives 15.
        return Math.round(15f * Math.max(0, Math.min(maxGear, g)) / maxGear);
    }

    /** Switch the active binding bank, releasing frequencies held on the old one. */
    public void setBank(int b) {
        // The bank is clamped, not wrapped: stepping past 5 stays at 5, and below 0 stays at 0.
        int next = Math.max(0, Math.min(TEMPLATES, b));
        if (bank == next) return;
        int oldBank = bank;
        // The live edits are stashed first, so switching away and back keeps them.
        stashActiveBank();
        bank = next;
        loadBankBindings();
        // Release the outgoing bank's frequencies.
        if (level instanceof ServerLevel sl) {
            // The held keys were pressed with the outgoing bank's pairs, so they are released with
            // oldBank, not the new one.
            for (String key : new ArrayList<>(freqHeld)) {
                sendFrequency(sl, key, false, oldBank);
            }
        }
        // Clearing here keeps tickFrequencies from releasing these keys again with the new bank's
        // pairs.
        freqHeld.clear();
        setChanged();
        sync();
        persistLocal();
        WiredWalkers.LOGGER.info("[bank] switch bank={} own={} sample={}",
                bank, localBindings.size(), bankMap(SAMPLE_BANK).size());
    }

    /** The cartridge in slot 0..11 for a key, or empty. */
    public ItemStack frequency(String keyId, int slot) {
        ItemStack[] a = frequencies.get(keyId);
        // A missing key or a slot outside 0..11 gives EMPTY.
        return (a == null || slot < 0 || slot >= FREQ_SLOTS) ? ItemStack.EMPTY : a[slot];
    }

    /** Write this console's frequencies to the config folder. */
    private void flushFrequencies() {
        if (level == null || level.isClientSide) return;
        try {
            CompoundTag t = new CompoundTag();
            saveFrequencies(t, level.registryAccess());
            java.nio.file.Path dir = net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get()
                    .resolve("walkers_wired").resolve("freqs");
            java.nio.file.Files.createDirectories(dir);
            // The file name uses the dimension with ':' replaced by '_' (colons are not allowed in
            // Windows file names), then x_y_z. For example: minecraft_overworld_10_64_-3.nbt.
            net.minecraft.nbt.NbtIo.writeCompressed(t, dir.resolve(
                    level.dimension().location().toString().replace(':', '_') + "_"
                    + worldPosition.getX() + "_" + worldPosition.getY() + "_"
                    + worldPosition.getZ() + ".nbt"));
        } catch (Throwable ignored) {}
    }

    /** Read this console's frequencies back from the config folder. */
    private void restoreFrequencies() {
        if (level == null || level.isClientSide) return;
        try {
            java.nio.file.Path f = net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get()
                    .resolve("walkers_wired").resolve("freqs").resolve(
                    level.dimension().location().toString().replace(':', '_') + "_"
                    + worldPosition.getX() + "_" + worldPosition.getY() + "_"
                    + worldPosition.getZ() + ".nbt");
            if (!java.nio.file.Files.exists(f)) return;
            // unlimitedHeap places no size limit on the read.
            loadFrequencies(net.minecraft.nbt.NbtIo.readCompressed(f,
                    net.minecraft.nbt.NbtAccounter.unlimitedHeap()), level.registryAccess());
        } catch (Throwable ignored) {}
    }

    /** Restore frequencies and bindings when the console loads. */
    @Override
    public void onLoad() {
        super.onLoad();
        // The config-folder copy is read only when the block data brought no cartridges.
        if (frequencies.isEmpty()) restoreFrequencies();
        boolean client = level != null && level.isClientSide;
        // The embedded bindings are copied before restoreLocal, because restoreLocal clears
        // localBindings.
        Map<String, Action> embedded = new LinkedHashMap<>(localBindings);
        boolean restored = !client && restoreLocal();
        // Without a world save entry, keep the bindings embedded in the block data.
        if (!restored && !client && !embedded.isEmpty()) {
            bankBindings.put(bank, embedded);
            loadBankBindings();
        }
        // With no save entry and no bindings at all, the console starts from the shared keymap and
        // is stamped as migrated at once.
        if (!restored && localBindings.isEmpty()) {
            localBindings.putAll(Keymap.get().bindings());
            localChannels.putAll(Keymap.get().channels());
            if (localLeanKey == null || localLeanKey.isBlank()) localLeanKey = Keymap.get().leanKey();
            bindingsMigrated = true;
            setChanged();
            persistLocal();
        } else if (!bindingsMigrated && (isSampleBank() || restored)) {
            // putIfAbsent adds only new defaults, so existing entries, including NONE unbinds, are
            // kept.
            Keymap.get().bindings().forEach(localBindings::putIfAbsent);
            bindingsMigrated = true;
            setChanged();
            persistLocal();
        }
        // Watching clients get the filled bindings at once.
        sync();
    }

    /** Insert/clear a cartridge and sync to watching clients. */
    public void setFrequency(String keyId, int slot, ItemStack stack) {
        if (keyId == null || slot < 0 || slot >= FREQ_SLOTS) return;
        ItemStack[] a = frequencies.computeIfAbsent(keyId, k -> {
            ItemStack[] arr = new ItemStack[FREQ_SLOTS];
            // Slots are filled with EMPTY so that code indexing any slot never meets a null.
            for (int i = 0; i < arr.length; i++) arr[i] = ItemStack.EMPTY;
            return arr;
        });
        a[slot] = stack;
        boolean any = false;
        for (ItemStack s : a) if (!s.isEmpty()) { any = true; break; }
        // A key whose slots are all empty is removed, so containsKey means at least one cartridge
        // is present.
        if (!any) frequencies.remove(keyId);
        setChanged();
        sync();
        flushFrequencies();
    }

    /** Hold-to-transmit: press frequencies for held keys, release the ones let go. */
    private void tickFrequencies() {
        MinecraftServer server =
                net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null || level == null) return;
        ServerLevel sl = server.getLevel(level.dimension());
        if (sl == null) { WiredWalkers.LOGGER.warn("[freq] no ServerLevel for {}", level.dimension()); return; }
        Set<String> now = new LinkedHashSet<>();
        // Only keys that have frequencies.
        for (String ch : allHeld()) {
            String key = KeyIds.keyOfChannel(ch);
            // Only keys that carry a cartridge take part in transmitting.
            if (key != null && frequencies.containsKey(key)) now.add(key);
        }
        for (String ch : wiredKeys) {
            String key = KeyIds.keyOfChannel(ch);
            if (key != null && frequencies.containsKey(key)) now.add(key);
        }
        // Build batched press / release lists.
        List<Couple<RedstoneLinkNetworkHandler.Frequency>> pressList = new ArrayList<>();
        for (String key : now) {
            var pair = coupleFor(key, bank);
            if (pair != null) pressList.add(pair);
        }
        List<Couple<RedstoneLinkNetworkHandler.Frequency>> releaseList = new ArrayList<>();
        for (String key : freqHeld) {
            if (!now.contains(key)) {
                var pair = coupleFor(key, bank);
                if (pair != null) releaseList.add(pair);
            }
        }
        // Presses use the holder's UUID, or the console's own id when no one holds it.
        UUID owner = user != null ? user : ownerId;
        if (!pressList.isEmpty()) {
            // Held pairs are re-pressed every tick. The log line only fires when the held key set
            // differs from last tick.
            if (!now.equals(freqHeld)) {
                WiredWalkers.LOGGER.info("[freq] press {} ({} freqs) user={} bank={}", worldPosition, pressList.size(), owner, bank);
            }
            LinkedControllerServerHandler.receivePressed(sl, worldPosition, owner, pressList, true);
        }
        if (!releaseList.isEmpty()) {
            LinkedControllerServerHandler.receivePressed(sl, worldPosition, owner, releaseList, false);
        }
        // freqHeld now equals this tick's transmitting keys, which is what the next tick's release
        // check compares against.
        freqHeld.clear();
        freqHeld.addAll(now);
    }

    private ItemStack[] effectivePair(String key, int b) {
        var a = frequencies.get(key);
        if (a == null) return null;
        // The bank index is clamped to 0..5 and each bank owns two adjacent slots. For example,
        // bank 3 reads slots 6 and 7.
        int i = Math.max(0, Math.min(TEMPLATES, b)) * 2;
        // Empty templates borrow the sample pair, never another template.
        int sample = 0;
        // Borrowing happens only when both of the template's slots are empty and the sample pair
        // has at least one cartridge. For example, bank 2 with slots 4 and 5 empty and a cartridge
        // in slot 0 transmits slots 0 and 1.
        if (b != SAMPLE_BANK && a[i].isEmpty() && a[i + 1].isEmpty()
                && (!a[sample].isEmpty() || !a[sample + 1].isEmpty())) {
            return new ItemStack[]{a[sample], a[sample + 1]};
        }
        return new ItemStack[]{a[i], a[i + 1]};
    }

    /** Return the frequency couple for a key in the given bank, or null. */
    private Couple<RedstoneLinkNetworkHandler.Frequency> coupleFor(String key, int b) {
        ItemStack[] st = effectivePair(key, b);
        if (st == null) return null;
        // With both slots of the effective pair empty, nothing is transmitted for the key.
        if (st[0].isEmpty() && st[1].isEmpty()) return null;
        var from = st[0].isEmpty() ? RedstoneLinkNetworkHandler.Frequency.EMPTY
                : RedstoneLinkNetworkHandler.Frequency.of(st[0]);
        var to   = st[1].isEmpty() ? RedstoneLinkNetworkHandler.Frequency.EMPTY
                : RedstoneLinkNetworkHandler.Frequency.of(st[1]);
        if (from == RedstoneLinkNetworkHandler.Frequency.EMPTY
                && to == RedstoneLinkNetworkHandler.Frequency.EMPTY) return null;
        return Couple.create(from, to);
    }

    /** Press or release one key's frequency pair through Create's linked
     *  controller handler. */
    private void sendFrequency(ServerLevel level, String key, boolean on) {
        sendFrequency(level, key, on, bank);
    }

    private void sendFrequency(ServerLevel level, String key, boolean on, int b) {
        ItemStack[] st = effectivePair(key, b);
        if (st == null) return;
        if (st[0].isEmpty() && st[1].isEmpty()) return;
        var from = st[0].isEmpty() ? RedstoneLinkNetworkHandler.Frequency.EMPTY
                : RedstoneLinkNetworkHandler.Frequency.of(st[0]);
        var to   = st[1].isEmpty() ? RedstoneLinkNetworkHandler.Frequency.EMPTY
                : RedstoneLinkNetworkHandler.Frequency.of(st[1]);
        List<Couple<RedstoneLinkNetworkHandler.Frequency>> list = new ArrayList<>();
        list.add(Couple.create(from, to));
        // The same id tickFrequencies presses with, so this releases those presses.
        LinkedControllerServerHandler.receivePressed(level, worldPosition, user != null ? user : ownerId, list, on);
    }

    private void saveFrequencies(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        for (Map.Entry<String, ItemStack[]> e : frequencies.entrySet()) {
            var a = e.getValue();
            CompoundTag ct = new CompoundTag();
            ct.putString("key", e.getKey());
            ListTag stacks = new ListTag();
            for (int i = 0; i < FREQ_SLOTS; i++) {
                // An empty slot is written as an empty compound, so the list always has 12 entries
                // and slot positions survive a reload.
                stacks.add(a[i].isEmpty()
                        ? new CompoundTag()
                        : a[i].save(lookup));
            }
            ct.put("stacks", stacks);
            list.add(ct);
        }
        tag.put("freqs", list);
    }

    private void loadFrequencies(CompoundTag tag, HolderLookup.Provider lookup) {
        frequencies.clear();
        ListTag list = tag.getList("freqs", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag ct = list.getCompound(i);
            ListTag stacks = ct.getList("stacks", Tag.TAG_COMPOUND);
            ItemStack[] loaded = new ItemStack[stacks.size()];
            for (int j = 0; j < loaded.length; j++) {
                loaded[j] = ItemStack.parseOptional(lookup, stacks.getCompound(j));
            }
            ItemStack[] arr = new ItemStack[FREQ_SLOTS];
            for (int j = 0; j < arr.length; j++) arr[j] = ItemStack.EMPTY;
            // A ten-slot save holds the sample pair in slots 0-1 and older pairs after it. The
            // sample pair is copied into template 1 (slots 2-3), and loaded slots 2..9 move up one
            // pair to 4..11, so the pair that sat in 2-3 now sits in 4-5.
            if (loaded.length == LEGACY_FREQ_SLOTS) {
                arr[0] = loaded[0]; arr[1] = loaded[1];
                arr[2] = loaded[0]; arr[3] = loaded[1];
                for (int j = 2; j < loaded.length; j++) arr[j + 2] = loaded[j];
            } else {
                // Lists longer than 12 are cut to 12. Shorter ones leave the trailing slots EMPTY.
                for (int j = 0; j < loaded.length && j < FREQ_SLOTS; j++) arr[j] = loaded[j];
            }
            boolean any = false;
            for (ItemStack s : arr) any |= !s.isEmpty();
            // Keys with no cartridge at all are not kept, matching setFrequency.
            if (any) frequencies.put(ct.getString("key"), arr);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        if (user != null) tag.putUUID("user", user);
        tag.putString("lastKey", lastKey);
        tag.putInt("mode", mode);
        tag.putString("text", text);
        if (linkedWalker != null) tag.putUUID("linkedWalker", linkedWalker);
        saveFrequencies(tag, lookup);
        tag.putInt("bank", bank);
        // The lever mask is stored with the block so clients can redraw the levers.
        tag.putInt("mask", syncedMask);
        tag.putUUID("owner", ownerId);
        // Embed the keymap in the block data.
        writeKeymapTo(tag, false);
    }

    private void writeKeymapTo(CompoundTag c, boolean withOwn) {
        CompoundTag b = new CompoundTag();
        // The synced copy of a template also carries the sample bindings it
        // falls back to; its own bindings go separately under "ownBinds".
        Map<String, Action> persisted = new LinkedHashMap<>(localBindings);
        if (withOwn && !isSampleBank()) {
            for (Map.Entry<String, Action> shared : bankMap(SAMPLE_BANK).entrySet())
                persisted.putIfAbsent(shared.getKey(), shared.getValue());
        }
        persisted.forEach((k, a) -> b.putString(k, a.id()));
        c.put("binds", b);
        if (withOwn) {
            CompoundTag ob = new CompoundTag();
            localBindings.forEach((k, a) -> ob.putString(k, a.id()));
            c.put("ownBinds", ob);
        }
        CompoundTag ch = new CompoundTag();
        localChannels.forEach(ch::putString);
        c.put("chans", ch);
        c.putString("leanKey", localLeanKey);
        c.putInt("bindVersion", BIND_VERSION);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        this.user = tag.hasUUID("user") ? tag.getUUID("user") : null;
        this.lastKey = tag.getString("lastKey");
        // "held" is written only by getUpdateTag, so a disk load gives 0.
        this.heldCount = tag.getInt("held");
        this.mode = tag.getInt("mode");
        this.text = tag.getString("text");
        // Older saves used "walker".
        this.linkedWalker = tag.hasUUID("linkedWalker") ? tag.getUUID("linkedWalker")
                : tag.hasUUID("walker") ? tag.getUUID("walker") : null;
        loadFrequencies(tag, lookup);
        this.bank = tag.getInt("bank");
        localBindings.clear();
        CompoundTag b = tag.getCompound("binds");
        for (String k : b.getAllKeys()) {
            var a = Action.byId(b.getString(k));
            if (a != null) localBindings.put(k, a);
        }
        ownView.clear();
        // Only getUpdateTag writes "ownBinds", so the own view exists after a client sync and is
        // absent after a disk load.
        hasOwnView = tag.contains("ownBinds");
        if (hasOwnView) {
            CompoundTag ob = tag.getCompound("ownBinds");
            for (String k : ob.getAllKeys()) {
                var a = Action.byId(ob.getString(k));
                if (a != null) ownView.put(k, a);
            }
        }
        localChannels.clear();
        CompoundTag ch = tag.getCompound("chans");
        for (String k : ch.getAllKeys()) localChannels.put(k, ch.getString(k));
        localLeanKey = tag.getString("leanKey");
        // An empty lean key falls back to left_alt.
        if (localLeanKey.isEmpty()) localLeanKey = "left_alt";
        bindingsMigrated = tag.contains("bindVersion");
        this.syncedMask = tag.getInt("mask");
        if (tag.hasUUID("owner")) this.ownerId = tag.getUUID("owner");
    }

    // ---- client sync ----------------------------------------------------

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider lookup) {
        CompoundTag tag = new CompoundTag();
        if (user != null) tag.putUUID("user", user);
        tag.putString("lastKey", lastKey);
        tag.putInt("held", heldCount);
        tag.putInt("mode", mode);
        tag.putString("text", text);
        if (linkedWalker != null) tag.putUUID("linkedWalker", linkedWalker);
        saveFrequencies(tag, lookup);
        tag.putInt("bank", bank);
        tag.putInt("mask", syncedMask);
        tag.putUUID("owner", ownerId);
        writeKeymapTo(tag, true);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** Push this console's state to watching clients. */
    public void sync() {
        if (level instanceof ServerLevel sl) {
            // sendBlockUpdated makes watching clients receive getUpdatePacket, which carries
            // getUpdateTag.
            sl.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    /** A player changed dimension or left: divest them everywhere. */
    public static void releaseFor(ServerPlayer player) {
        // The entry is removed first, so a second call for the same player returns at once.
        Active active = ACTIVE.remove(player.getUUID());
        if (active == null) return;
        boolean released = false;
        for (ServerLevel level : player.server.getAllLevels()) {
            if (level.dimension().equals(active.dimension())
                    && level.getBlockEntity(active.pos()) instanceof TerminalBlockEntity te) {
                te.releaseUser();
                released = true;
                break;
            }
        }
        if (!released) {
            // Terminal is unloaded/gone: clear its shared held set so the freq
            // loop doesn't keep transmitting the old keys with no owner.
            SHARED_HELD.remove(active);
        }
    }

    /** World is going away. */
    public static void clearAll() {
        ACTIVE.clear();
        ACTIVE_ENTITIES.clear();
        SHARED_HELD.clear();
    }

    @Override
    public void setRemoved() {
        heldChannels.clear();
        heldCount = 0;
        // While a user still holds the console, the shared set is kept. releaseFor clears it later
        // if the terminal cannot be found.
        if (user == null) SHARED_HELD.remove(heldKey());
        super.setRemoved();
    }

}
