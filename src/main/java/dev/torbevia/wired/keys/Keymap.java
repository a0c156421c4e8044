package dev.torbevia.wired.keys;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import dev.torbevia.wired.WiredWalkers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The persistent key → action map, with per-key wire channel overrides and the
 * lean modifier key.
 *
 * <p>Bindings for the five locked movement keys are enforced in {@link #set}
 * and {@link #setChannel} (reassignment no-ops).
 */
public final class Keymap {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Default bindings: WASD + space movement (locked), 1-5 gears, Q/E and [/] gear down/up,
     * limb, grab and behaviour keys; scroll entries are present but unbound.
     */
    private static final Map<String, Action> DEFAULTS = defaults();

    /** The movement keys that can never be remapped. */
    private static final Set<String> LOCKED = Set.of("w", "s", "a", "d", "space");

    /**
     * Current keymap. A load publishes a fresh instance, so readers holding a
     * reference from {@link #get()} keep seeing a coherent map.
     */
    private static volatile Keymap instance = new Keymap(new LinkedHashMap<>(DEFAULTS), new LinkedHashMap<>());

    /** The action bindings (key-id → action). */
    private final Map<String, Action> bindings;

    /** Per-key channel overrides: {@code key-id → channel id}. */
    private final Map<String, String> channels;

    /** The lean modifier key id; defaults to left Alt. */
    private String leanKey = "left_alt";

    /**
     * The maps are stored as passed, not copied, so every caller hands in maps that no other
     * Keymap shares.
     */
    private Keymap(Map<String, Action> bindings, Map<String, String> channels) {
        this.bindings = bindings;
        this.channels = channels;
    }
    /** The shared, published keymap snapshot. */
    public static Keymap get() {
        return instance;
    }
    /** The active lean modifier key. */
    public String leanKey() { return leanKey; }
    /** Set the lean key without persisting it. */
    public void applyLeanKeyLocally(String keyId) {
        // A null or blank id falls back to left Alt; Locale.ROOT keeps lower-casing independent of
        // the system locale.
        leanKey = keyId == null || keyId.isBlank() ? "left_alt" : keyId.toLowerCase(Locale.ROOT);
    }
    /** Set the lean modifier and persist it. */
    public void setLeanKey(String keyId) {
        leanKey = keyId == null || keyId.isBlank() ? "left_alt" : keyId.toLowerCase(Locale.ROOT);
        save();
    }
    /** The binding map (key-id → action). */
    public Map<String, Action> bindings() {
        return bindings;
    }
    /** The channel-override map (key-id → channel id). */
    public Map<String, String> channels() {
        return channels;
    }
    /**
     * Build a detached Keymap profile. Fresh maps are used so profile edits can never
     * mutate the maps passed in.
     */
    public static Keymap profile(Map<String, Action> bindings, Map<String, String> channels, String leanKey) {
        Keymap keymap = new Keymap(new LinkedHashMap<>(bindings), new LinkedHashMap<>(channels));
        keymap.leanKey = leanKey == null || leanKey.isBlank() ? "left_alt" : leanKey;
        return keymap;
    }
    /** Whether a key cannot be rebound ({@code w a s d} + {@code space}). */
    public static boolean isLocked(String keyId) {
        return LOCKED.contains(keyId.toLowerCase(Locale.ROOT));
    }
    /**
     * A keymap whose every binding is NONE cannot drive a walker; such a keymap is cleared so
     * that the defaults apply again.
     */
    public void repairIfAllCleared() {
        // An empty map already means "use the defaults", so there is nothing to repair; the scroll
        // entries count like any other NONE.
        if (bindings.isEmpty()) return;
        for (Action a : bindings.values()) {
            if (a != Action.NONE) return;
        }
        bindings.clear(); // an empty map falls back to the defaults
    }
    /** The default action for a key-id ({@code NONE} if none). */
    public static Action defaultAction(String keyId) {
        // A null key becomes "", which has no default, so the result is NONE.
        String id = keyId == null ? "" : keyId.toLowerCase(Locale.ROOT);
        Action def = DEFAULTS.get(id);
        return def != null ? def : Action.NONE;
    }
    /**
     * Action for a key. An explicit binding (including an explicit NONE) always wins; the
     * defaults apply only where no binding exists.
     */
    public Action action(String keyId) {
        String id = keyId == null ? "" : keyId.toLowerCase(Locale.ROOT);
        // Keys written by set() and load() are lower-case, so the exact lookup usually hits. The
        // scan covers maps handed to profile(), whose keys are copied as given.
        Action a = bindings.get(id);
        if (a == null) {
            for (Map.Entry<String, Action> e : bindings.entrySet())
                if (e.getKey().equalsIgnoreCase(id)) {
                    a = e.getValue();
                    break;
                }
        }
        // Only a missing entry reaches the defaults; a stored NONE is non-null and stops here. So
        // after a load whose "bindings" omit "q", "q" still acts as GEAR_DOWN.
        if (a == null) a = DEFAULTS.get(id);
        return a != null ? a : Action.NONE;
    }
    /** Channel for a key-id - the override if set, else the {@link KeyIds#wireChannel default}. */
    public String channelFor(String keyId) {
        String id = keyId == null ? "" : keyId.toLowerCase(Locale.ROOT);
        String ch = channels.get(id);
        if (ch == null) { // fall back to a case-insensitive match
            for (Map.Entry<String, String> e : channels.entrySet())
                if (e.getKey().equalsIgnoreCase(id)) {
                    ch = e.getValue();
                    break;
                }
        }
        // A blank override counts as no override.
        return ch != null && !ch.isBlank() ? ch : KeyIds.wireChannel(id);
    }
    /** The {@link Action} bound to the key whose wire channel is {@code channel}. */
    public Action actionForChannel(String channel) {
        // Overrides are searched first, in insertion order, and the first key whose override
        // matches the channel wins over the key that owns the channel by default.
        for (Map.Entry<String, String> e : channels.entrySet())
            if (channel.equals(e.getValue())) return action(e.getKey());
        String key = KeyIds.keyOfChannel(channel);
        return key == null ? Action.NONE : action(key);
    }
    /**
     * Rebind a key to a channel - or clear the override with a blank channel. No-op for the locked keys.
     * The channel is trimmed and lower-cased; a channel equal to the key id itself clears the override.
     */
    public void setChannel(String keyId, String channel) {
        if (isLocked(keyId)) return;
        String ch = channel == null ? "" : channel.trim().toLowerCase(Locale.ROOT);
        // A channel equal to the key's own id is the default channel, so it is removed rather than
        // stored.
        if (ch.isEmpty() || ch.equals(keyId.toLowerCase(Locale.ROOT))) {
            channels.remove(keyId);
        } else {
            channels.put(keyId, ch);
        }
    }
    /** Bind a key to an action (or {@link Action#NONE} to clear). No-op for the locked keys. */
    public void set(String keyId, Action action) {
        if (isLocked(keyId)) return;
        // A null action is stored as an explicit NONE, which hides the key's default in action().
        bindings.put(keyId.toLowerCase(Locale.ROOT), action == null ? Action.NONE : action);
    }
    /** The attached server; null when none is attached. */
    private static MinecraftServer server;
    /** The attached server, or null. */
    public static MinecraftServer server() {
        return server;
    }
    /** Bind the running server, enabling the per-world keymap store. */
    public static void attach(MinecraftServer s) {
        server = s;
    }
    /** Drop the server binding. */
    public static void detach() {
        server = null;
    }
    /** The per-world keymap store in the overworld's saved data, or null without a server. */
    private static WorldKeymap worldData() {
        // Without an attached server there is no world store, and load() uses the file alone.
        if (server == null) return null;
        // computeIfAbsent creates an empty store on first access; the string is the saved-data id.
        return server.overworld().getDataStorage().computeIfAbsent(
                new net.minecraft.world.level.saveddata.SavedData.Factory<>(
                        WorldKeymap::new, WorldKeymap::load), "walkers_wired_keymap");
    }
    /** Where the keymap is persisted. */
    public static Path path() {
        return FMLPaths.CONFIGDIR.get().resolve("walkers_wired").resolve("keymap.json");
    }
    /** Alternative keymap location in the game directory. */
    public static Path fallbackPath() {
        return FMLPaths.GAMEDIR.get().resolve("walkers_wired-keymap.json");
    }
    /** Load the keymap from disk (defaults if absent); creates the file on first run. */
    public static synchronized void load() {
        Path file = path();
        // Starting from the defaults means a file without a "bindings" object keeps every default
        // binding.
        Map<String, Action> map = new LinkedHashMap<>(DEFAULTS);
        Map<String, String> chans = new LinkedHashMap<>();
        String leanKey = "left_alt";
        boolean create = false;
        try {
            // On first run only the directory is created here; the file itself is written by
            // save() at the end of load().
            if (Files.notExists(file)) {
                Files.createDirectories(file.getParent());
                create = true;
            } else if (!Files.isReadable(file)) {
                create = false;
            } else {
                try (var r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    com.google.gson.JsonElement el = JsonParser.parseReader(r);
                    if (el.isJsonObject() && el.getAsJsonObject().has("bindings")) {
                        com.google.gson.JsonObject root = el.getAsJsonObject().getAsJsonObject("bindings");
                        // Once "bindings" is present it replaces the defaults as the binding map.
                        // Keys absent from it still resolve to their defaults in action().
                        map.clear();
                        for (Map.Entry<String, com.google.gson.JsonElement> e : root.entrySet()) {
                            String key = e.getKey().toLowerCase(Locale.ROOT);
                            Action a = Action.byId(e.getValue().getAsString());
                            if (KeyIds.code(key) < 0) {
                                WiredWalkers.LOGGER.warn("keymap.json: unknown key '{}' (ignored)", key);
                            } else if (a == null) {
                                WiredWalkers.LOGGER.warn(
                                        "keymap.json: unknown action '{}' for key '{}' (ignored)",
                                        e.getValue().getAsString(), key);
                            } else {
                                map.put(key, a);
                            }
                        }
                    }
                    // A root that is not a JSON object makes getAsJsonObject throw, and the catch
                    // below turns that into the defaults.
                    if (el.getAsJsonObject().has("channels")) {
                        for (Map.Entry<String, com.google.gson.JsonElement> e : el.getAsJsonObject()
                                .getAsJsonObject("channels").entrySet())
                            chans.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().getAsString());
                    }
                    if (el.getAsJsonObject().has("leanKey"))
                        leanKey = el.getAsJsonObject().get("leanKey").getAsString();
                }
            }
        } catch (Exception ex) { // IOException, MalformedJsonException, IllegalStateException...
            WiredWalkers.LOGGER.error("Could not read keymap.json, falling back to defaults", ex);
            // Bindings, channels and the lean key go back to the defaults, and create is cleared so
            // a broken file is not replaced by save().
            map = new LinkedHashMap<>(DEFAULTS);
            chans.clear();
            leanKey = "left_alt";
            create = false;
        }
        // Overlay the world's stored keymap, if any, over the file load.
        WorldKeymap world = worldData();
        // A non-empty world blob wins over the file. Its bindings replace the file's even if the
        // blob has no "bindings" object. Channels are replaced only when the blob has a "channels"
        // object.
        if (world != null && world.json != null && !world.json.isEmpty()) {
            // Kept so a corrupt blob leaves the file load as it was.
            Map<String, Action> fileMap = new LinkedHashMap<>(map);
            Map<String, String> fileChans = new LinkedHashMap<>(chans);
            String fileLean = leanKey;
            try {
                com.google.gson.JsonElement el = JsonParser.parseString(world.json);
                if (el.isJsonObject()) {
                    map.clear();
                    // Gson returns null for an absent member here, hence the null checks.
                    com.google.gson.JsonObject b = el.getAsJsonObject().getAsJsonObject("bindings");
                    if (b != null) {
                        for (Map.Entry<String, com.google.gson.JsonElement> e : b.entrySet()) {
                            Action a = Action.byId(e.getValue().getAsString());
                            // Unlike the file load, keys are not checked against KeyIds; unknown
                            // actions are dropped silently.
                            if (a != null) map.put(e.getKey().toLowerCase(Locale.ROOT), a);
                        }
                    }
                    com.google.gson.JsonObject ch = el.getAsJsonObject().getAsJsonObject("channels");
                    if (ch != null) {
                        chans.clear();
                        for (Map.Entry<String, com.google.gson.JsonElement> e : ch.entrySet())
                            chans.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().getAsString());
                    }
                    if (el.getAsJsonObject().has("leanKey"))
                        leanKey = el.getAsJsonObject().get("leanKey").getAsString();
                }
            } catch (Throwable ignore) { // corrupt blob: keep the file load
                map = fileMap;
                chans.clear();
                chans.putAll(fileChans);
                leanKey = fileLean;
            }
        }
        // A fresh instance is published; references already obtained from get() keep the previous
        // map.
        instance = new Keymap(map, chans);
        instance.leanKey = leanKey;
        // save() writes the published instance, so on first run with a world blob the new file
        // holds the world's bindings.
        if (create) save();
        WiredWalkers.LOGGER.info("Loaded {} key bindings ({} channels available)",
                map.size(), KeyIds.channels().size());
    }
    /** Persist the current keymap to disk with a short doc header. */
    public static synchronized void save() {
        // This always saves the published instance, whichever Keymap the caller holds.
        Keymap current = get();
        Map<String, Action> map;
        Map<String, String> chans;
        // The maps are copied under the instance's monitor so the writes below work on a snapshot;
        // only writers that lock the same instance are kept out.
        synchronized (current) {
            map = new LinkedHashMap<>(current.bindings);
            chans = new LinkedHashMap<>(current.channels);
        }
        com.google.gson.JsonObject root = new com.google.gson.JsonObject();
        com.google.gson.JsonObject binds = new com.google.gson.JsonObject();
        map.forEach((k, a) -> binds.addProperty(k, a.id()));
        // The "//" member is a header for readers of the file; load() reads only "bindings",
        // "channels" and "leanKey" and skips it.
        root.addProperty("//",
                "walkers_wired keymap - key names are GLFW names (a-z, 0-9, f1-f25, kp_0-9, left_shift, space, ...)."
                        + " Every key on the keyboard emits its own wire channel; only keys listed here drive the walker.");
        root.add("bindings", binds);
        com.google.gson.JsonObject cho = new com.google.gson.JsonObject();
        chans.forEach(cho::addProperty);
        root.add("channels", cho);
        root.addProperty("leanKey", current.leanKey());
        try {
            // Only the config path is written; fallbackPath() and the world store are untouched.
            Files.createDirectories(path().getParent());
            try (var w = Files.newBufferedWriter(path(), StandardCharsets.UTF_8)) {
                GSON.toJson(root, w);
            }
        } catch (IOException ex) {
            WiredWalkers.LOGGER.error("Could not write keymap.json", ex);
        }
    }
    /** The default bindings. */
    private static Map<String, Action> defaults() {
        // Insertion order is kept, so a freshly written file lists keys in this order.
        Map<String, Action> d = new LinkedHashMap<>();
        d.put("w", Action.FORWARD);
        d.put("s", Action.BACK);
        d.put("a", Action.LEFT);
        d.put("d", Action.RIGHT);
        d.put("space", Action.JUMP);
        d.put("1", Action.GEAR_1);
        d.put("2", Action.GEAR_2);
        d.put("3", Action.GEAR_3);
        d.put("4", Action.GEAR_4);
        d.put("5", Action.GEAR_5);
        // Q/E step the gear down/up
        d.put("q", Action.GEAR_DOWN);
        d.put("e", Action.GEAR_UP);
        // Z/X = up/down
        d.put("z", Action.UP);
        d.put("x", Action.DOWN);
        d.put("p", Action.PARK);
        d.put("v", Action.SUCTION); // V - suction
        d.put("left_shift", Action.SPRINT);
        // T/Y: the USE/ATTACK pair
        d.put("t", Action.USE);
        d.put("y", Action.ATTACK);
        d.put("u", Action.DROP);
        d.put("f", Action.FLIGHT);
        d.put("o", Action.INVENTORY);
        d.put("g", Action.DASH);
        d.put("tab", Action.LIMB_NEXT);
        d.put("grave", Action.LIMB_PREV); // ` - previous limb
        d.put("r", Action.GRAB);
        d.put("c", Action.CRAB);
        d.put("i", Action.LIMB_UP); // I/K/J/L move the selected limb
        d.put("k", Action.LIMB_DOWN);
        d.put("j", Action.LIMB_BACK);
        d.put("l", Action.LIMB_FWD);
        // ---- SCROLL — unbound ----
        d.put("scroll_up", Action.NONE);
        d.put("scroll_down", Action.NONE);
        // ---- [ / ] — gear down / up
        d.put("left_bracket", Action.GEAR_DOWN);
        d.put("right_bracket", Action.GEAR_UP);
        return d;
    }
}
