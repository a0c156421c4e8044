/*
 * Picks one WireBackend and hands it out for the rest of the run, along with a string naming the
 * chosen wire mod. drivebywire is checked first, so it wins when both mods are loaded; with
 * neither mod, a backend that drops signals is used. get calls init lazily, so callers need not
 * call init first.
 */
package dev.torbevia.wired.logic.wire;

import dev.torbevia.wired.keys.KeyIds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

public final class WireBackends {
    private WireBackends() {}

    private static WireBackend backend;
    /**
     * Stays "none" until init runs, so isDbs is false before the first get or init.
     */
    private static String flavour = "none";

    /**
     * Ignores signals and knows no channels at any position, but still lists and cycles the KeyIds
     * channels.
     */
    private static final WireBackend NOOP = new WireBackend() {
        @Override public void setSignal(Level l, BlockPos p, String k, int v) {}
        @Override public java.util.List<String> channels() { return KeyIds.channels(); }
        @Override public java.util.List<String> sourceChannelsAt(Level l, BlockPos p) { return java.util.List.of(); }
        @Override public String nextChannel(String current, boolean forward) {
            java.util.List<String> ids = KeyIds.channels();
            int idx = ids.indexOf(current);
            if (idx < 0) return ids.getFirst();
            return ids.get(Math.floorMod(idx + (forward ? 1 : -1), ids.size()));
        }
    };

    /**
     * Synchronized so that threads calling at the same moment create only one backend; the null
     * check makes later calls do nothing.
     */
    public static synchronized void init() {
        if (backend != null) return;
        if (ModList.get().isLoaded("drivebywire")) {
            backend = new DbwBackend();
            flavour = "drivebywire";
        } else if (ModList.get().isLoaded("drivebysable")) {
            backend = new DbsBackend();
            flavour = "drivebysable";
        } else {
            backend = NOOP;
            flavour = "none";
        }
    }

    /**
     * True when DriveBySable is the active wire backend.
     */
    public static boolean isDbs() {
        return "drivebysable".equals(flavour());
    }

    public static WireBackend get() {
        if (backend == null) init();
        return backend;
    }

    public static String flavour() {
        return flavour;
    }
}
