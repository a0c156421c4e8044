package dev.torbevia.wired.logic;

import dev.torbevia.content.WalkerCoreBlockEntity;
import dev.torbevia.walker.LegRuntime;
import dev.torbevia.wired.WiredConfig;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.joml.Vector3d;

/**
 * Gait cues driven by a per-walker phase model: a weight bob at the stride cadence and a small
 * forward surge shaped by the same phase.
 */
public final class GaitPresentation {

    /**
     * One step of the phase model. Phase wraps at 4 * STEP.
     */
    private static final double STEP = Math.PI;
    /** Bob amplitude as a fraction of stand height, before config scaling. */
    private static final double BOB_FRACTION = 0.12;
    /** Surge as a fraction of forward speed, at full bite, before phase shaping. */
    private static final double SURGE_FRACTION = 0.10;
    /** Below this the machine is not walking, and neither effect applies. */
    private static final double MIN_SPEED = 0.25;
    /** Fraction of the phase error a completed stride takes back. */
    private static final double RESYNC = 0.35;

    /**
     * Weak keys, so a walker's phase state goes once the walker is no longer referenced.
     */
    private static final Map<WalkerCoreBlockEntity, State> STATES = new WeakHashMap<>();

    private GaitPresentation() {}

    private static final class State {
        double phase;
        int steps;
        /**
         * Used as the bob reach until afterTick has run for this walker.
         */
        double stand = 2.0;
    }

    private static State state(WalkerCoreBlockEntity c) {
        State s = STATES.get(c);
        if (s == null) {
            s = new State();
            STATES.put(c, s);
        }
        return s;
    }

    // --- the bob ---------------------------------------------------------------------------

    /**
     * Vertical ride offset, in blocks, from the current gait phase.
     * NaN when the bob setting cannot be read; 0 when there is nothing to bob.
     */
    public static double bob(WalkerCoreBlockEntity c, List<LegRuntime> legs, Vector3d vel,
                             double phaseAmp, boolean legsOnly) {
        double cfg;
        try {
            cfg = WiredConfig.GAIT_BOB.get();
        } catch (Throwable t) { return Double.NaN; }
        // legsOnly false also yields 0.
        if (legs == null || legs.isEmpty() || !legsOnly || c.stanceCount <= 0) return 0.0;
        double speed = Math.hypot(vel.x, vel.z);
        if (speed < MIN_SPEED) return 0.0;

        State s = state(c);
        // Near-zero amplitude falls back to the stand height.
        double reach = phaseAmp > 0.1 ? phaseAmp : s.stand;
        // Example: speed 0.75 gives 0.5, and 1.5 or above gives 1.
        double span = Math.min(1.0, speed / 1.5);

        // Two bob cycles per phase step.
        double bob = -Math.cos(2 * Math.PI * (s.phase / STEP));
        // Damp the downward half when the hull is close to the ground.
        if (bob < 0 && c.hullClearance < 0.45) bob *= 0.25;
        // Example: config 1, two walking legs, reach 2, full span, top of the cycle gives 0.24
        // blocks.
        return cfg * legScale(countWalking(legs)) * BOB_FRACTION * reach * span * bob;
    }

    // --- the surge -------------------------------------------------------------------------

    /**
     * Advances the phase model and scales the target velocity by the surge, then re-applies the
     * maximum target speed.
     */
    public static void afterTick(WalkerCoreBlockEntity c) {
        double cfg;
        try {
            cfg = WiredConfig.GAIT_SURGE.get();
        } catch (Throwable t) { return; }
        if (c.getLevel() == null || c.getLevel().isClientSide) return;

        List<LegRuntime> legs = c.walking();
        if (legs.isEmpty() || c.stanceCount <= 0
                || c.airTicks > 0 || c.flying || WalkerCompat.isSwimming(c) || c.parked) return;

        State s = state(c);

        double sumAmp = 0, sumStand = 0;
        for (LegRuntime leg : legs) {
            sumAmp += leg.maxHalfStride();
            sumStand += leg.gait().standHeight();
        }
        // Twice the mean half stride, at least 0.3.
        double amp = Math.max(0.3, 2.0 * Math.max(0.15, sumAmp / legs.size()));
        s.stand = Math.max(0.3, sumStand / legs.size());

        double speed = Math.hypot(c.targetVelocity.x, c.targetVelocity.z);

        // Advance the phase model first, so the surge bends this tick's velocity.
        s.phase += (speed * 0.05) / amp * Math.PI;
        // Example: speed 1 and amp 1 advance 0.05π a tick, so one STEP takes 20 ticks. The advance
        // runs even when the surge is off or slow, which keeps the bob in step.
        s.phase %= 4 * Math.PI;
        if (c.stepCount != s.steps) {
            s.steps = c.stepCount;
            // A real stride landed: pull the model part of the way back onto a step boundary.
            double frac = s.phase / STEP;
            frac -= Math.floor(frac);
            // frac ends up in (-0.5, 0.5], the nearest boundary behind or ahead. Example: a phase
            // at 1.2 steps is pulled back 0.07 steps.
            if (frac > 0.5) frac -= 1.0;
            s.phase -= frac * STEP * RESYNC;
        }

        // The phase is already advanced, so these exits skip only the surge.
        if (cfg <= 0.0 || speed < MIN_SPEED) return;
        double together = Math.sin(2 * Math.PI * (s.phase / STEP) - 0.35 * Math.PI);
        double pull = Math.min(1.0, speed / 1.5);
        // Example: config 1, biped, full pull, together at +1 gives 1.10; at -1 it gives 0.90.
        double surge = 1.0 + cfg * legScale(legs.size()) * SURGE_FRACTION * pull * together;

        c.targetVelocity.x *= surge;
        c.targetVelocity.z *= surge;
        // Re-apply the shared cap so the surge cannot push past it.
        try {
            double cap = WiredConfig.MAX_TARGET_SPEED.get();
            if (cap > 0) {
                double now = Math.hypot(c.targetVelocity.x, c.targetVelocity.z);
                // Scaling both components by cap/now keeps the direction.
                if (now > cap && now > 1e-6) {
                    double k = cap / now;
                    c.targetVelocity.x *= k;
                    c.targetVelocity.z *= k;
                }
            }
        } catch (Throwable ignored) {}
    }

    private static int countWalking(List<LegRuntime> legs) {
        int n = 0;
        // Arms are left out of the bob's count, while the surge uses every listed leg.
        for (LegRuntime leg : legs) if (!leg.arm) n++;
        return n;
    }

    /** Full strength for two legs; the configured multiplier otherwise. */
    private static double legScale(int legs) {
        if (legs == 2) return 1.0;
        try {
            return WiredConfig.GAIT_MULTI.get();
        } catch (Throwable t) {
            // An unreadable multiplier zeroes both effects on non-biped walkers.
            return 0.0;
        }
    }
}
