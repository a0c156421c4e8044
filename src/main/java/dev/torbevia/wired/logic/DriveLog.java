package dev.torbevia.wired.logic;

import dev.torbevia.content.WalkerCoreBlockEntity;
import dev.torbevia.walker.LegRuntime;

import java.util.Map;
import java.util.WeakHashMap;

/** Per-controller periodic drive status. One small line per walker-second:
 *  command speed, yaw rate, gait lag, stance count, swinging legs, blocked
 *  ticks, foot sink, lift and skate distance. Fully static and every log call
 *  is guarded, so a logging failure cannot break the caller. */
public final class DriveLog {

    /**
     * Weak keys let a removed controller's snapshot be collected. Slot 0 holds the tick of the
     * last status window, slot 1 the skate distance in hundredths at that tick.
     */
    private static final Map<WalkerCoreBlockEntity, long[]> SNAPS = new WeakHashMap<>();
    private static final Map<WalkerCoreBlockEntity, long[]> NO_STANCE = new WeakHashMap<>();

    private DriveLog() {}

    /** Logs walkers whose legs have had no stance for at least 20 ticks, at most
     *  once every 200 ticks. Slot 0 holds the tick the condition began (-1 when
     *  inactive), slot 1 the tick of the last line. */
    private static void logNoStance(WalkerCoreBlockEntity controller, long gt) {
        long[] st = NO_STANCE.get(controller);
        if (st == null) { st = new long[]{-1, 0}; NO_STANCE.put(controller, st); }
        java.util.List<LegRuntime> walking = controller.walking();
        // Any stance, or no walking legs, ends the episode, so a line needs 20 unbroken
        // stance-free ticks.
        if (walking.isEmpty() || controller.stanceCount > 0) { st[0] = -1; return; }
        if (st[0] < 0) { st[0] = gt; return; }
        // Slot 1 starts at 0, so no line is written before game tick 200. If the episode began at
        // tick 500, the first line comes at tick 520 at the earliest.
        if (gt - st[0] < 20 || gt - st[1] < 200) return;
        st[1] = gt;
        int blocked = 0;
        // Each leg contributes at most 20, so one long-stuck leg cannot swamp the sum.
        for (LegRuntime l : walking) blocked += Math.min(l.blockedTicks, 20);
        try {
            dev.torbevia.TorbeVia.LOGGER.info(
                    "[gait] no-stance stance=0/{} v={} yaw={} lag={} blocked={} skate={}",
                    walking.size(),
                    f(Math.hypot(controller.targetVelocity.x, controller.targetVelocity.z)),
                    f(controller.yawRate), f(controller.gaitLag), blocked, f(controller.skated));
        } catch (Throwable ignored) {}
    }

    public static void tick(WalkerCoreBlockEntity controller) {
        if (controller.getLevel() == null || controller.getLevel().isClientSide) return;
        long gt = controller.getLevel().getGameTime();
        long[] st = SNAPS.get(controller);
        // A controller seen for the first time starts its window now, so its first status line
        // comes 20 ticks later.
        if (st == null) { st = new long[]{gt, 0}; SNAPS.put(controller, st); }
        // Always run the no-stance detector, even before the 1 Hz status window.
        logNoStance(controller, gt);
        if (gt - st[0] < 20) return;                          // 1 Hz throttle
        double speed = Math.hypot(controller.targetVelocity.x, controller.targetVelocity.z);
        // Hundredths are kept so the delta covers one window only. With 3.456 now and 3.00 stored,
        // 345 - 300 is reported as 0.45.
        long skatedCentis = (long) (controller.skated * 100.0);
        long skatedDelta = skatedCentis - st[1];
        // The baseline advances before the at-rest check, so a line after resting reports only the
        // last window's skating.
        st[0] = gt; st[1] = skatedCentis;
        if (speed < 0.3) return;                              // skip at-rest lines
        // Tally per-leg facts in one pass.
        java.util.List<LegRuntime> all = controller.walking();
        int n = all.size(), swing = 0, blockedSum = 0, sinking = 0;
        double maxSink = 0;
        for (LegRuntime l : all) {
            if (l.state == LegRuntime.State.SWING) swing++;
            blockedSum += Math.min(l.blockedTicks, 20);
            if (l.state == LegRuntime.State.STANCE && l.grounded && l.actualFoot != null) {
                // Positive when the foot sits below its anchor; only sinks deeper than 0.05 count.
                double sink = l.anchor.y - l.actualFoot.y;
                if (sink > 0.05) { sinking++; if (sink > maxSink) maxSink = sink; }
            }
        }
        try {
            dev.torbevia.TorbeVia.LOGGER.info(
                    "[drive] v={} yaw={} lag={} stance={}/{} swing={} blocked={} sunk={}/{} deep={} lift={} skate={}",
                    f(speed), f(controller.yawRate), f(controller.gaitLag),
                    controller.stanceCount, n, swing, blockedSum,
                    sinking, n, f(maxSink), f(FootSupport.lastLift),
                    String.format(java.util.Locale.ROOT, "%.2f", skatedDelta / 100.0));
        } catch (Throwable ignored) {}
    }

    private static String f(double d) { return String.format(java.util.Locale.ROOT, "%.2f", d); }
}
