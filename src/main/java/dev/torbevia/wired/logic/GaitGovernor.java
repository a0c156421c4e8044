package dev.torbevia.wired.logic;

import dev.torbevia.content.WalkerCoreBlockEntity;
import dev.torbevia.wired.WiredConfig;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Low-pass filters the walker's gait lag: the filtered value follows a rising lag quickly and
 * eases out of it slowly, and is written back to the walker.
 */
public final class GaitGovernor {

    /** Rise rate per tick when the lag is growing. */
    private static final double RISE = 0.55;
    /** Fall rate per tick when it is recovering. */
    private static final double FALL = 0.07;

    private static final Map<WalkerCoreBlockEntity, double[]> SMOOTH = new WeakHashMap<>();

    private GaitGovernor() {}

    public static void apply(WalkerCoreBlockEntity c) {
        double damping;
        try {
            damping = WiredConfig.GAIT_DAMPING.get();
        } catch (Throwable t) { return; }
        if (damping <= 0) return;
        double lag = c.gaitLag;
        // Non-finite lag is passed over, so NaN never enters the stored value.
        if (!Double.isFinite(lag)) return;

        double[] s = SMOOTH.get(c);
        // The first call for a walker seeds the filter with its current lag, so the output does
        // not jump.
        if (s == null) {
            s = new double[] { lag };
            SMOOTH.put(c, s);
        }
        // Asymmetric on purpose: follow a rising error quickly, ease out of it slowly.
        double rate = (lag > s[0] ? RISE : FALL) * damping;
        // Example: damping 1 closes 55% of a rising gap or 7% of a falling one per tick. Damping 2
        // makes the rise snap straight to the lag.
        if (rate > 1.0) rate = 1.0;
        s[0] += (lag - s[0]) * rate;
        c.gaitLag = s[0];
    }
}
