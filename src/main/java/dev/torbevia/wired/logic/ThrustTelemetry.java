/*
 * Tracks per-core presence and activity, and probes loaded chunks near a position for block
 * entities that look like thrusters. Core state lives in a map keyed by dimension and block
 * position. observe updates each entry once per call, and online and active read it back. Scans
 * are cached per caller-supplied key for a short time and shared by presentNear, thrustingNear,
 * readableNear and describe. thrustingNear reads each thruster's output by reflection and stores
 * the last reading, which log later prints at a throttled rate.
 */
package dev.torbevia.wired.logic;

import dev.torbevia.content.WalkerCoreBlockEntity;
import dev.torbevia.wired.WiredWalkers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.Level;

public final class ThrustTelemetry {
    private ThrustTelemetry() {}

    /**
     * Cached scan result: at is the wall-clock time of the scan in milliseconds, desc is the
     * summary text built by scan, and thrusters holds the matched block entities.
     */
    private record Probe(long at, boolean found, String desc, List<BlockEntity> thrusters) {}
    /** Логический ключ ядра — измерение и позиция, а не ссылка на BlockEntity. */
    private record Key(ResourceLocation dimension, long pos) {}

    /** [0]=holdTicks (онлайновое удержание), [1]=lastOn (0/1). */
    private static final Map<Key, double[]> STATE = new HashMap<>();
    /**
     * Keyed by whatever object the caller passes as coreKey; being a WeakHashMap, an entry can be
     * dropped once that key object is no longer strongly referenced elsewhere.
     */
    private static final Map<Object, Probe> PROBES = new WeakHashMap<>();

    private static final double EPSILON = 1e-2;
    /**
     * A probe younger than this many milliseconds of wall-clock time is reused instead of
     * rescanning.
     */
    private static final long PROBE_TTL_MS = 250;
    /**
     * Chunks within this distance of the centre chunk on each axis are checked, so a 9 by 9 square
     * of 81 chunks.
     */
    private static final int CHUNK_RADIUS = 4;
    /** Сколько тиков держим «онлайн» после отсечения сигнала/импульса. */
    private static final double PRESENCE_HOLD = 10.0;

    /**
     * Written by thrustingNear and only read by log, so the logged reading comes from whichever
     * core probed last.
     */
    private static String lastRead = "?";
    private static long lastLog;
    private static String lastLogLine = "";

    private static Key key(WalkerCoreBlockEntity core) {
        // Falls back to the overworld when the level is not a ServerLevel or getLevel throws, so
        // such cores at equal positions share one entry.
        ResourceLocation dim = ResourceLocation.parse("minecraft:overworld");
        try {
            var l = core.getLevel();
            if (l instanceof ServerLevel sl) dim = sl.dimension().location();
        } catch (Throwable ignored) {}
        return new Key(dim, core.getBlockPos().asLong());
    }

    /**
     * Учёт состояния ядра. Онлайн = {@code pulse} ИЛИ активность, с удержанием
     * {@value #PRESENCE_HOLD} тиков после пропадания обоих.
     */
    public static void observe(WalkerCoreBlockEntity core, double measuredPower, boolean pulse, boolean signal) {
        observe(core, measuredPower, pulse, signal, true);
    }

    /**
     * {@code representative=true}: активность берётся из {@code signal};
     * иначе — из измеренной мощности (больше {@link #EPSILON}).
     */
    public static void observe(WalkerCoreBlockEntity core, double measuredPower, boolean pulse,
                               boolean signal, boolean representative) {
        // NaN, infinite and negative readings count as zero power.
        double p = Double.isFinite(measuredPower) && measuredPower >= 0 ? measuredPower : 0.0;
        double[] v = STATE.computeIfAbsent(key(core), k -> new double[2]);
        // Example: representative=false and power 0.5 gives v[1]=1, which sets the hold to 10.
        // After that, nine calls with no pulse or activity still leave online() true (9 down to
        // 1), and the tenth call reaches 0.
        v[1] = (representative ? signal : p > EPSILON) ? 1 : 0;
        boolean online = pulse || v[1] > 0.5;
        if (online) {
            v[0] = PRESENCE_HOLD;
        } else if (v[0] > 0) {
            v[0] -= 1;
        }
    }

    /**
     * Activity here means a measured power above 0.01.
     */
    public static void observe(WalkerCoreBlockEntity core, double measuredPower, boolean pulse) {
        observe(core, measuredPower, pulse, measuredPower > EPSILON);
    }

    /**
     * A core that was never observed, or was forgotten, reports false.
     */
    public static boolean online(WalkerCoreBlockEntity core) {
        double[] v = STATE.get(key(core));
        return v != null && v[0] > 0;
    }

    public static boolean active(WalkerCoreBlockEntity core) {
        double[] v = STATE.get(key(core));
        return v != null && v[1] > 0.5;
    }

    public static void forget(WalkerCoreBlockEntity core) {
        STATE.remove(key(core));
    }

    /** Есть ли в загруженных чанках рядом блок, похожий на двигатель. */
    public static boolean presentNear(Level level, BlockPos pos, Object coreKey) {
        Probe p = probe(level, pos, coreKey);
        return p != null && p.found;
    }

    /**
     * Stops at the first thruster whose reading is above EPSILON. Otherwise lastRead keeps the
     * reading of the last thruster examined.
     */
    public static boolean thrustingNear(Level level, BlockPos pos, Object coreKey) {
        Probe p = probe(level, pos, coreKey);
        if (p == null || p.thrusters.isEmpty()) return false;
        String[] read = {"?"};
        for (BlockEntity be : p.thrusters) {
            if (onLevel(be, read) > EPSILON) {
                lastRead = read[0];
                return true;
            }
        }
        lastRead = read[0];
        return false;
    }

    public static boolean readableNear(Level level, BlockPos pos, Object coreKey) {
        Probe p = probe(level, pos, coreKey);
        return p != null && !p.thrusters.isEmpty();
    }

    public static String describe(Level level, BlockPos pos, Object coreKey) {
        Probe p = probe(level, pos, coreKey);
        return p == null ? "?" : p.desc;
    }

    /**
     * Returns null for a null level or position. The cache is looked up by coreKey alone, so a
     * different position with the same key within the TTL gets the earlier result.
     */
    private static Probe probe(Level level, BlockPos pos, Object coreKey) {
        if (level == null || pos == null) return null;
        long now = System.currentTimeMillis();
        Probe p = PROBES.get(coreKey);
        if (p != null && now - p.at < PROBE_TTL_MS) return p;
        String[] desc = {""};
        List<BlockEntity> thrusters = new ArrayList<>();
        boolean found = scan(level, pos, desc, thrusters);
        Probe fresh = new Probe(now, found, desc[0], thrusters);
        PROBES.put(coreKey, fresh);
        return fresh;
    }

    private static boolean scan(Level level, BlockPos pos, String[] desc, List<BlockEntity> thrusters) {
        try {
            // On a non-server level the probe is recorded as not found, with an empty description.
            if (!(level instanceof ServerLevel server)) return false;
            ChunkPos center = new ChunkPos(pos);
            int chunks = 0, bes = 0;
            List<String> ids = new ArrayList<>();
            boolean found = false;
            for (int dx = -CHUNK_RADIUS; dx <= CHUNK_RADIUS; dx++) {
                for (int dz = -CHUNK_RADIUS; dz <= CHUNK_RADIUS; dz++) {
                    // Passing false asks only for chunks that are already loaded; missing ones
                    // come back null and are skipped, so the scan never loads chunks.
                    var chunk = server.getChunkSource().getChunk(center.x + dx, center.z + dz, false);
                    if (chunk == null) continue;
                    chunks++;
                    for (BlockEntity be : chunk.getBlockEntities().values()) {
                        bes++;
                        String id = idOf(be);
                        // At most six distinct type ids are kept for the description.
                        if (ids.size() < 6 && !ids.contains(id)) ids.add(id);
                        if (looksLikeThruster(be, id)) {
                            found = true;
                            thrusters.add(be);
                        }
                    }
                }
            }
            desc[0] = "chunks=" + chunks + " bes=" + bes + " thrusters=" + thrusters.size() + " ids=" + ids;
            return found;
        } catch (Throwable t) {
            desc[0] = "error=" + t.getClass().getSimpleName();
            return false;
        }
    }

    private static String idOf(BlockEntity be) {
        try {
            ResourceLocation key = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType());
            return key == null ? "?" : key.toString();
        } catch (Throwable t) {
            return "?";
        }
    }

    /**
     * First checks the lowercased registry id for "thrust" or "propuls", then the lowercased class
     * name for "thruster" or "propuls".
     */
    private static boolean looksLikeThruster(BlockEntity be, String id) {
        try {
            String lid = id.toLowerCase(Locale.ROOT);
            if (lid.contains("thrust") || lid.contains("propuls")) return true;
            String cls = be.getClass().getName().toLowerCase(Locale.ROOT);
            return cls.contains("thruster") || cls.contains("propuls");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Tries a getPower method returning a Number first. Failing that, it takes the first listed
     * boolean getter that returns a Boolean, mapping true to 1.0 and false to 0.0. With neither,
     * it returns 0 and records "no-signal".
     */
    private static double onLevel(BlockEntity be, String[] read) {
        Class<?> cls = be.getClass();
        Method getPower = find(cls, "getPower");
        if (getPower != null) {
            try {
                getPower.setAccessible(true);
                Object v = getPower.invoke(be);
                if (v instanceof Number n) {
                    read[0] = "power=" + String.format(Locale.ROOT, "%.3f", n.doubleValue());
                    return n.doubleValue();
                }
            } catch (Throwable ignored) {}
        }
        for (String name : new String[]{"isThrusting", "isWorking", "isOn", "isActive", "isEnabled", "isPowered"}) {
            Method m = find(cls, name);
            if (m == null) continue;
            try {
                m.setAccessible(true);
                Object v = m.invoke(be);
                if (v instanceof Boolean b) {
                    read[0] = name + "=" + b;
                    return b ? 1.0 : 0.0;
                }
            } catch (Throwable ignored) {}
        }
        read[0] = "no-signal";
        return 0.0;
    }

    /**
     * Walks up the superclass chain looking for a declared no-argument method of any visibility.
     * The most derived declaration wins, and Object is never searched.
     */
    private static Method find(Class<?> cls, String name) {
        Class<?> c = cls;
        while (c != null && c != Object.class) {
            try {
                return c.getDeclaredMethod(name);
            } catch (NoSuchMethodException ignored) {}
            c = c.getSuperclass();
        }
        return null;
    }

    public static void log(WalkerCoreBlockEntity core, boolean online, String phase, boolean active, String legInfo) {
        long now = System.currentTimeMillis();
        // At most one line per 5000 ms across all cores. The timestamp advances even when the line
        // below is then suppressed as a repeat of the previous one.
        if (now - lastLog < 5000) return;
        lastLog = now;
        String line = "[thrust] hull=" + online + " legs=" + phase + " active=" + active + " read=" + lastRead + " | " + legInfo;
        if (line.equals(lastLogLine)) return;
        lastLogLine = line;
        WiredWalkers.LOGGER.info(line);
    }
}
