package dev.torbevia.wired.logic;

import dev.torbevia.TorbeVia;
import dev.torbevia.content.WalkerCoreBlockEntity;
import dev.torbevia.walker.LegRuntime;
import dev.torbevia.wired.WiredConfig;

import java.util.List;
import java.util.Locale;

import net.minecraft.world.phys.Vec3;

/**
 * Keeps walking legs touching the ground when planted feet have sunk below their anchors.
 *
 * The ride is raised by part of the deepest sink among the planted feet, which drops the hips
 * back and lets the legs reach down to the floor again.
 */
public final class FootSupport {

    /** Below this sink a "planted" foot is level enough not to count. */
    private static final double DEADBAND = 0.12;
    /** Cap on how much we raise per tick. */
    private static final double MAX_PER_TICK = 0.06;

    private FootSupport() {}

    /** Raises the ride by a configured share of the average stand height, for non-biped walkers. */
    public static void bias(WalkerCoreBlockEntity c) {
        // Each call adds again, with no per-tick cap. Example: LEG_LIFT 0.1 with four legs
        // averaging 2.5 stand height adds 0.25.
        double lift;
        try {
            lift = WiredConfig.LEG_LIFT.get();
        } catch (Throwable t) { return; }
        if (lift <= 0.0) return;
        if (c.getLevel() == null || c.getLevel().isClientSide) return;

        List<LegRuntime> legs = c.walking();
        // Two-legged machines are left alone.
        if (legs.size() == 2 || legs.isEmpty()) return;

        double sumStand = 0.0;
        for (LegRuntime leg : legs) {
            sumStand += leg.gait().standHeight();
        }
        c.heightError += lift * (sumStand / legs.size());
    }

    public static void apply(WalkerCoreBlockEntity c) {
        double support;
        try {
            support = WiredConfig.FOOT_SUPPORT.get();
        } catch (Throwable t) { return; }
        if (support <= 0.0) return;
        if (c.getLevel() == null || c.getLevel().isClientSide) return;
        // Cleared before the early returns, so it reads 0 on every tick that does not lift.
        lastLift = 0.0;
        if (c.stanceCount <= 0 || c.airTicks > 0 || c.flying
                || WalkerCompat.isSwimming(c) || c.parked) return;

        List<LegRuntime> legs = c.walking();
        if (legs.isEmpty()) return;

        // Only relevant when a planted foot has sunk below its anchor.
        double worst = 0.0;
        int planted = 0;
        for (LegRuntime leg : legs) {
            if (leg.state != LegRuntime.State.STANCE || !leg.grounded || leg.actualFoot == null) continue;
            Vec3 foot = leg.actualFoot;
            double sink = leg.anchor.y - foot.y;   // + means the foot sits below its spot
            // Only feet past DEADBAND count toward planted and worst, so a 0.1 sink is ignored.
            if (sink > DEADBAND) {
                if (sink > worst) worst = sink;
                planted++;
            }
        }
        if (planted == 0) return;

        // Lift by (part of) the worst sink, capped - the hips drop, the legs follow down.
        double lift = Math.min(MAX_PER_TICK, worst * 0.5 * support);
        if (lift <= 0) return;
        // Example: worst 0.3 with support 1.0 gives 0.15, which is capped to 0.06.
        c.heightError += lift;
        lastLift = lift;
        // lastLog is static, so this logs at most once per 40 game ticks across all walkers.
        if (c.getLevel().getGameTime() - lastLog >= 40L) {
            lastLog = c.getLevel().getGameTime();
            // Logging failures are swallowed so they never stop the lift.
            try {
                TorbeVia.LOGGER.info("[foot] {}/{} planted feet sunk, deepest {} -> lifting {}",
                        planted, legs.size(),
                        String.format(Locale.ROOT, "%.2f", worst),
                        String.format(Locale.ROOT, "%.2f", lift));
            } catch (Throwable ignored) {}
        }
    }

    private static long lastLog = -1L;
    /** Lift applied on the most recent tick (0 when nothing dipped). */
    public static double lastLift = 0.0;
}
