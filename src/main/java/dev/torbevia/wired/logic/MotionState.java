package dev.torbevia.wired.logic;

import dev.torbevia.content.WalkerCoreBlockEntity;

import java.util.Map;
import java.util.WeakHashMap;

import org.joml.Vector3dc;

/**
 * Remembers the last recorded velocity of each walker.
 *
 * Weak-keyed so a removed walker cannot leak an entry.
 */
public final class MotionState {

    private MotionState() {}

    /** [x, y, z] from the last record. */
    private static final Map<WalkerCoreBlockEntity, double[]> VELOCITY = new WeakHashMap<>();

    public static void record(WalkerCoreBlockEntity c, Vector3dc vel) {
        // Null input leaves the previous record in place.
        if (c == null || vel == null) return;
        // The array is reused and overwritten on each record.
        double[] v = VELOCITY.computeIfAbsent(c, k -> new double[3]);
        v[0] = vel.x();
        v[1] = vel.y();
        v[2] = vel.z();
    }

    /** Horizontal speed from the last record; 0 when nothing was recorded. */
    public static double horizontal(WalkerCoreBlockEntity c) {
        double[] v = VELOCITY.get(c);
        return v == null ? 0.0 : Math.hypot(v[0], v[2]);
    }

    /**
     * Includes vertical: for (3, 4, 0), horizontal is 3 and speed is 5.
     */
    public static double speed(WalkerCoreBlockEntity c) {
        double[] v = VELOCITY.get(c);
        return v == null ? 0.0 : Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }
}
