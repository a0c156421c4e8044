package dev.torbevia.wired.logic;

import dev.torbevia.content.WalkerCoreBlockEntity;
import dev.torbevia.walker.LegRuntime;
import dev.torbevia.walker.WalkerBrain;
import dev.torbevia.wired.WiredConfig;
import dev.torbevia.wired.WiredWalkers;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.force.ForceGroups;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.joml.Vector3d;

/** Steady-state carry and measured-error thrust assist. */
public final class ExternalThrust {

    /** Below this error, don't chase per-tick sampling noise. */
    private static final double DEADBAND = 0.040;
    /** Largest error magnitude taken from one substep. */
    private static final double MAX_STEP = 1.5;
    /** Lerp weight of the measured thrust filter. */
    private static final double SMOOTH = 0.5;
    /** Weight of the filtered thrust added to the carry each substep. */
    private static final double ACCRUE = 1.0;
    /** Per-substep decay of the carry. */
    private static final double DECAY = 0.985;
    /** Cap on the horizontal carry magnitude. */
    private static final double MAX_CARRY = 10.0;
    /** Fraction of the measured vertical thrust returned as lift. */
    private static final double CONTROL_GAIN = 0.25;
    /** Further share of that lift actually applied. */
    private static final double VERTICAL_SHARE = 0.6;
    /** Smallest vertical correction worth applying. */
    private static final double MIN_APPLY = 0.05;
    /**
     * Smoothed horizontal measured thrust above which a thrust line is logged.
     */
    private static final double LOG_THRESHOLD = 0.2;
    /** Minimum horizontal error for a sample to count toward the direction streak. */
    private static final double MULTI_GATE = 0.05;
    /** Cosine two consecutive error directions must exceed to extend the streak. */
    private static final double MULTI_COS = 0.85;
    /** Streak length a non-biped needs before its carry accrues. */
    private static final int MULTI_STREAK = 8;

    /** Per-controller thrust context; the carry persists across substeps and ticks. */
    private static final class State {
        final Vector3d exit = new Vector3d();      // velocity at the last substep EXIT
        final Vector3d ext = new Vector3d();       // smoothed measured extra velocity
        final Vector3d carry = new Vector3d();
        boolean primed;
        /** Set once a substep has measured; the following afterSubstep then
         *  removes the carry it added to the target velocity. */
        boolean measured;
        long lastLog;
        /** Substep gate: leg thrust is forwarded once per game tick. */
        long lastThrustTick = Long.MIN_VALUE;
        long lastFwdLog;
        long lastGearLog;
        /** Number of consecutive substeps whose horizontal error kept roughly the
         *  same direction. */
        int streak;
        Vector3d lastDir;
    }

    /**
     * Weak keys drop state for collected controllers; forget removes it at once.
     */
    private static final Map<WalkerCoreBlockEntity, State> STATES = new WeakHashMap<>();
    /**
     * These are shared by every controller. The armed line is logged once per class load, and
     * lastProbe lets only one controller's queued-force line through per second.
     */
    private static boolean armed;
    private static long lastProbe;

    private ExternalThrust() {}

    private static State state(WalkerCoreBlockEntity c) {
        State s = STATES.get(c);
        if (s == null) { s = new State(); STATES.put(c, s); }
        return s;
    }

    private static double factor() {
        // If the config cannot be read, the full factor of 1.0 is used.
        try { return WiredConfig.EXTERNAL_THRUST.get(); } catch (Throwable t) { return 1.0; }
    }

    /** Before the solve: measure the velocity change not explained by gravity
     *  since the last substep exit, fold it into the carry and add the carry to
     *  the target velocity. */
    public static void beforeSubstep(WalkerCoreBlockEntity controller, RigidBodyHandle hull, double dt) {
        State st = state(controller);
        Vector3d lv = hull.getLinearVelocity(new Vector3d());
        MotionState.record(controller, lv);
        // Log once that the assist is active.
        if (!armed) {
            armed = true;
            WiredWalkers.LOGGER.info("[thrust] external thrust assist armed at {}", controller.getBlockPos());
        }
        // Forward leg thrust once per tick and log queued forces at most once a second.
        probeQueuedForces(controller, st, dt, hull);
        // While driven, report the gear and the target velocity once a second.
        long millis = System.currentTimeMillis();
        if (millis - st.lastGearLog > 1000 && Math.hypot(controller.targetVelocity.x, controller.targetVelocity.z) > 0.1) {
            st.lastGearLog = millis;
            List<LegRuntime> w = controller.walking();
            // The gear is clamped to the GEAR_SPEED range, then again to the chosen table's
            // length.
            int g = Math.max(0, Math.min(WalkerBrain.GEAR_SPEED.length - 1, controller.gear));
            double[] t = w.size() == 2 ? GearTuning.BIPED
                    : GearTuning.UPSTREAM;
            WiredWalkers.LOGGER.info("[gear] legs={} gear={} table={} target=({}, {})",
                    w.size(), controller.gear, fmt(t[Math.min(g, t.length - 1)]),
                    fmt(controller.targetVelocity.x), fmt(controller.targetVelocity.z));
        }
        boolean biped;
        try { biped = controller.walking().size() == 2; }
        catch (Throwable t) { biped = false; }
        // The first substep only records a baseline. With measured false, afterSubstep takes
        // nothing off the target.
        if (!st.primed) {
            st.exit.set(lv);
            st.primed = true;
            st.measured = false;
            return;
        }
        // Expected velocity is the last exit velocity plus gravity over dt. With gravity of -10
        // and dt 0.05, expected y drops by 0.5. Whatever remains in err came from outside the
        // solver's gravity step.
        Vector3d expected = new Vector3d(st.exit);
        Level level = controller.getLevel();
        if (level != null && dt > 0) {
            Vector3d g = DimensionPhysicsData.getGravity(level);
            expected.x += g.x * dt;
            expected.y += g.y * dt;
            expected.z += g.z * dt;
        }
        Vector3d err = lv.sub(expected, new Vector3d());
        double m = err.length();
        if (m < DEADBAND) {
            err.set(0, 0, 0);
        } else if (m > MAX_STEP) {
            err.mul(MAX_STEP / m);
        }
        // With legs in stance, ignore vertical error below the clamp limit.
        if (controller.stanceCount > 0 && Math.abs(err.y) < 1.4985) {
            err.y = 0;
        }
        // Non-bipeds only accrue carry once the horizontal error has held a
        // steady direction for MULTI_STREAK substeps; bipeds always accrue.
        if (!biped) {
            // Directions agree when the cosine exceeds 0.85, about 32 degrees apart. The streak is
            // capped at 200, and each small-error sample takes 2 off it.
            if (Math.hypot(err.x, err.z) > MULTI_GATE) {
                Vector3d d = new Vector3d(err.x, 0, err.z).normalize();
                if (st.lastDir != null && st.lastDir.dot(d) > MULTI_COS)
                    st.streak = Math.min(st.streak + 1, 200);
                else
                    st.streak = 1;
                st.lastDir = d;
            } else {
                st.streak = Math.max(0, st.streak - 2);
            }
            if (st.streak < MULTI_STREAK) {
                // No persistent direction: drop the filtered thrust and let the carry fade. No
                // carry went onto the target, so afterSubstep takes none off.
                st.ext.set(0, 0, 0);
                st.carry.mul(0.85);
                st.measured = false;
                st.exit.set(lv);
                return;
            }
        } else {
            st.streak = 0;
            st.lastDir = null;
        }
        // ext moves halfway toward err, and carry becomes carry*0.985 + ext. A steady error e
        // settles the carry near e/0.015, about 67e. So the horizontal cap of 10 binds once e
        // exceeds 0.15.
        st.ext.lerp(err, SMOOTH);
        st.carry.mul(DECAY);
        st.carry.fma(ACCRUE, st.ext);
        double cm = Math.hypot(st.carry.x, st.carry.z);
        // Only x and z are scaled, together, keeping the heading; carry.y is never capped or used
        // for the target.
        if (cm > MAX_CARRY && cm > 1.0e-6) {
            double s = MAX_CARRY / cm;
            st.carry.x *= s;
            st.carry.z *= s;
        }
        // Add the scaled carry to the target; afterSubstep takes it off again.
        double f = factor();
        if (f > 0) {
            double px = st.carry.x * f;
            double pz = st.carry.z * f;
            // afterSubstep subtracts carry*factor behind the same finite check. The target returns
            // to its commanded value as long as the carry and factor are unchanged between the two
            // calls.
            if (legit(px) && legit(pz)) {
                controller.targetVelocity.x += px;
                controller.targetVelocity.z += pz;
            }
        }
        st.measured = true;
        // The log throttle uses wall-clock time, not game time.
        long now = System.currentTimeMillis();
        if (Math.hypot(st.ext.x, st.ext.z) > LOG_THRESHOLD && now - st.lastLog > 1000) {
            st.lastLog = now;
            WiredWalkers.LOGGER.info(
                    "[thrust] ext=({}, {}, {}) carry=({}, {}) stance={} pos={}",
                    fmt(st.ext.x), fmt(st.ext.y), fmt(st.ext.z),
                    fmt(st.carry.x), fmt(st.carry.z), controller.stanceCount,
                    controller.getBlockPos());
        }
    }

    /** When enabled in the config, sets the hull's horizontal velocity to the
     *  target velocity and damps its vertical velocity. */
    public static void kinematicOverride(WalkerCoreBlockEntity controller, RigidBodyHandle hull) {
        boolean on;
        try { on = WiredConfig.KINEMATIC_HULL.get(); } catch (Throwable t) { return; }
        if (!on) return;
        try {
            Vector3d lv = hull.getLinearVelocity(new Vector3d());
            double dvx = controller.targetVelocity.x - lv.x;
            double dvz = controller.targetVelocity.z - lv.z;
            // A vertical speed of 1.0 gets -0.6, leaving 0.4 after this call.
            double dvy = -lv.y * 0.6;   // damp vertical velocity
            hull.addLinearAndAngularVelocity(new Vector3d(dvx, dvy, dvz), new Vector3d());
        } catch (Throwable ignored) {}
    }

    /** After the solve: clamp horizontal speed while a leg is grounded, then take
     *  this substep's carry back off the target velocity. */
    public static void afterSubstep(WalkerCoreBlockEntity controller, RigidBodyHandle hull) {
        try {
            // A limit of 0 or less disables the clamp. At speed 5 with limit 4, s is 0.8 and -0.2
            // of the horizontal velocity is added, leaving 4.
            double limit = WiredConfig.SPEED_LIMIT.get();
            boolean planted = false;
            for (LegRuntime lr : controller.walking())
                if (lr.grounded) { planted = true; break; }
            if (limit > 0 && planted) {
                Vector3d hv = hull.getLinearVelocity(new Vector3d());
                double hsp = Math.hypot(hv.x, hv.z);
                if (hsp > limit && hsp > 1.0e-6) {
                    double s = limit / hsp;
                    hull.addLinearAndAngularVelocity(new Vector3d(hv.x * (s - 1),
                            0, hv.z * (s - 1)), new Vector3d());
                }
            }
        } catch (Throwable ignored) {}
        // No state means beforeSubstep has not run for this controller since it was created or
        // forgotten.
        State st = STATES.get(controller);
        if (st == null) return;
        double f = factor();
        if (f > 0 && st.measured) {
            double px = st.carry.x * f;
            double pz = st.carry.z * f;
            if (legit(px) && legit(pz)) {
                controller.targetVelocity.x -= px;
                controller.targetVelocity.z -= pz;
            }
            // With no leg in stance, apply part of the measured vertical thrust as lift.
            if (controller.stanceCount == 0) {
                // With ext.y of 1 and factor 1, vy is 0.15. Below MIN_APPLY (ext.y under about
                // 0.33 at factor 1), nothing is applied.
                double vy = st.ext.y * CONTROL_GAIN * VERTICAL_SHARE * f;
                if (Math.abs(vy) > MIN_APPLY && legit(vy))
                    hull.addLinearAndAngularVelocity(new Vector3d(0, vy, 0), new Vector3d());
            }
        }
        st.measured = false;
        // The exit velocity is read after the clamp and lift, so the next measurement does not
        // count them as external error.
        Vector3d lv = hull.getLinearVelocity(new Vector3d());
        st.exit.set(lv);
    }

    public static void forget(WalkerCoreBlockEntity controller) {
        STATES.remove(controller);
    }

    /** Forwards leg thrust once per game tick and logs queued forces at most
     *  once a second. */
    private static void probeQueuedForces(WalkerCoreBlockEntity controller, State st, double dt,
            RigidBodyHandle hull) {
        Level level = controller.getLevel();
        if (level == null) return;
        try {
            long tick = level.getGameTime();
            // Later substeps in the same game tick skip forwarding, so leg thrust is applied once
            // per tick.
            if (tick != st.lastThrustTick) {
                st.lastThrustTick = tick;
                forwardLegThrust(controller, st, level, hull);
            }
            long now = System.currentTimeMillis();
            if (now - lastProbe < 1000) return;      // 1 Hz telemetry only
            lastProbe = now;
            logQueuedForces(controller, level);
        } catch (Throwable ignored) {
            // Library calls throughout; failures only skip this substep.
        }
    }

    /** Sums the propulsion forces queued on the leg segments, reports thrust
     *  telemetry, and applies the leg propulsion to the hull as a velocity change
     *  scaled by the configured share over the hull mass, adding it to the carry. */
    private static void forwardLegThrust(WalkerCoreBlockEntity controller, State st, Level level, RigidBodyHandle hull) {
        double share;
        try { share = WiredConfig.LEG_THRUST_SHARE.get(); } catch (Throwable t) { share = 1.0; }
        // A share of 0 or less turns off both forwarding and the thrust telemetry below.
        if (share <= 0) return;
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return;
        // Queued forces on every leg segment: all groups, and the propulsion group alone.
        Vector3d all = new Vector3d();
        Vector3d prop = new Vector3d();
        for (LegRuntime lr : controller.walking()) {
            for (UUID id : lr.built.segments) {
                SubLevel sub = container.getSubLevel(id);
                if (sub instanceof ServerSubLevel ssl) sumQueued(ssl, all, prop);
            }
        }
        // Only leg propulsion is applied. The hull's own propulsion joins `propulsion` for
        // telemetry alone.
        double magProp = prop.length();
        // Leg propulsion plus the propulsion queued on the hull itself.
        Vector3d propulsion = new Vector3d(prop);
        if (Sable.HELPER.getContaining(level, controller.getBlockPos()) instanceof ServerSubLevel hs)
            sumQueued(hs, new Vector3d(), propulsion);
        boolean payloadPresent = ThrustTelemetry.presentNear(
                controller.getLevel(), controller.getBlockPos(), controller);
        boolean thrustingNow = ThrustTelemetry.thrustingNear(
                controller.getLevel(), controller.getBlockPos(), controller);
        boolean readableNow = ThrustTelemetry.readableNear(
                controller.getLevel(), controller.getBlockPos(), controller);
        boolean anyPresent = payloadPresent, anyThrust = thrustingNow, anyLoaded = readableNow;
        int presentSegments = 0;
        int legSegments = 0;
        for (LegRuntime leg : controller.walking()) {
            for (UUID id : leg.built.segments) {
                SubLevel sub = container.getSubLevel(id);
                if (!(sub instanceof ServerSubLevel segmentSub)) continue;
                legSegments++;
                ServerLevelPlot plot = segmentSub.getPlot();
                BlockPos center = plot == null ? null : plot.getCenterBlock();
                if (center != null && ThrustTelemetry.presentNear(
                        segmentSub.getLevel(), center, segmentSub)) {
                    anyPresent = true;
                    presentSegments++;
                }
                if (center != null && ThrustTelemetry.thrustingNear(
                        segmentSub.getLevel(), center, segmentSub)) anyThrust = true;
                if (center != null && ThrustTelemetry.readableNear(
                        segmentSub.getLevel(), center, segmentSub)) anyLoaded = true;
            }
        }
        ThrustTelemetry.observe(controller, propulsion.length(), anyPresent, anyThrust, anyLoaded);
        ThrustTelemetry.log(controller, payloadPresent,
                presentSegments + "/" + legSegments, propulsion.length() > 0.01,
                ThrustTelemetry.describe(controller.getLevel(), controller.getBlockPos(), controller));
        // Forwarding needs a leg propulsion magnitude of at least 0.01, whatever the hull queues.
        if (magProp < 0.01) return;
        // Hull mass from the containing sub-level, else the controller's, else 1000.
        double mass = 0.0;
        if (Sable.HELPER.getContaining(level, controller.getBlockPos()) instanceof ServerSubLevel ride) {
            MassData massTracker = ride.getMassTracker();
            if (massTracker != null && !massTracker.isInvalid()) mass = massTracker.getMass();
        }
        // A mass of 1.0 or less counts as unknown. A leg force of 500 with share 1 on a 1000 mass
        // hull gives a velocity change of 0.5 per tick.
        if (mass <= 1.0) mass = controller.totalMass > 1.0 ? controller.totalMass : 1000.0;
        Vector3d d = new Vector3d(prop).mul(share / mass);
        // Reject NaN/Infinity before it reaches the body velocity.
        if (!legit(d.x) || !legit(d.y) || !legit(d.z)) return;
        hull.addLinearAndAngularVelocity(d, new Vector3d());
        // The same change also feeds the carry, which shifts the target velocity on later
        // substeps. It is capped exactly as in beforeSubstep.
        st.carry.add(d);
        double cm = Math.hypot(st.carry.x, st.carry.z);
        if (cm > MAX_CARRY && cm > 1.0e-6) { double s = MAX_CARRY / cm; st.carry.x *= s; st.carry.z *= s; }
        long now = System.currentTimeMillis();
        if (now - st.lastFwdLog > 1000) {
            st.lastFwdLog = now;
            WiredWalkers.LOGGER.info(
                    "[thrust] fwd m={} prop={} all={} dv=({}, {}, {}) carry=({}, {})",
                    fmt(mass), fmt(prop.length()), fmt(magProp), fmt(d.x), fmt(d.y), fmt(d.z), fmt(st.carry.x), fmt(st.carry.z));
        }
    }

    /** Descriptive telemetry only: reads the hull's and legs' current queued
     *  forces without applying any. */
    private static void logQueuedForces(WalkerCoreBlockEntity controller, Level level) {
        try {
            SubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) return;
            Vector3d hull = new Vector3d();
            Vector3d legs = new Vector3d();
            Vector3d legProp = new Vector3d();
            Vector3d ignored = new Vector3d();
            if (Sable.HELPER.getContaining(level, controller.getBlockPos()) instanceof ServerSubLevel hs)
                sumQueued(hs, hull, ignored);
            for (LegRuntime lr : controller.walking())
                for (UUID id : lr.built.segments) {
                    SubLevel sub = container.getSubLevel(id);
                    if (sub instanceof ServerSubLevel ssl) sumQueued(ssl, legs, legProp);
                }
            double magHull = hull.length();
            double magLegs = legs.length();
            if (magHull > 0.01 || magLegs > 0.01) {
                WiredWalkers.LOGGER.info(
                        "[thrust] queued hull=({}, {}, {}) | legs={} prop={} legs={} pos={}",
                        fmt(hull.x), fmt(hull.y), fmt(hull.z), fmt(magLegs), fmt(legProp.length()),
                        controller.walking().size(), controller.getBlockPos());
            }
        } catch (Throwable ignored) {}
    }

    /** Sum one container's queued forces into world-frame accumulators. */
    private static void sumQueued(ServerSubLevel sub, Vector3d all, Vector3d prop) {
        Object2ObjectMap<?, ?> map = sub.getQueuedForceGroups();
        if (map == null) return;
        ForceGroup propulsionBin = ForceGroups.PROPULSION.get();
        Vector3d local = new Vector3d();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            Vector3d f = ((QueuedForceGroup) e.getValue()).getForceTotal().getLocalForce();
            // A squared length below 1e-8 means a force under 1e-4.
            if (f.lengthSquared() < 1.0e-8) continue; // skip zero forces
            local.set(f);
            // transformNormal only rotates, turning the local force into the world frame without
            // translating it.
            sub.logicalPose().transformNormal(local);
            all.add(local);
            // The propulsion group is also summed on its own.
            if (e.getKey() == propulsionBin) prop.add(local);
        }
    }

    /** Reject NaN/Infinity before it can poison a body velocity. */
    private static boolean legit(double v) { return !Double.isNaN(v) && !Double.isInfinite(v); }

    private static String fmt(double v) { return String.format("%.2f", v); }
}
