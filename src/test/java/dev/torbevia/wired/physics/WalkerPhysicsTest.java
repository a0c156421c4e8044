/*
 * Drives walker cores on an integrated server and checks how config settings, leg thrust,
 * rebuilds, jumps, joint lookups and gait hooks shape hull and leg motion. Each test starts a
 * fresh world, and the after-each hook stops the server and resets every setting the tests change,
 * because the settings are reached statically and would carry into the next test. The walker
 * helper places a core, assembles it onto a hull sub-level and gives it one-segment legs on
 * sub-levels of their own, the first few marked grounded. Most checks tick the server and then
 * read hull velocity, the core's fields or captured standard output.
 */
package dev.torbevia.wired.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.force.ForceGroups;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;
import dev.torbevia.client.LegJointRenderer;
import dev.torbevia.content.WalkerCoreBlock;
import dev.torbevia.content.WalkerCoreBlockEntity;
import dev.torbevia.walker.BuiltLeg;
import dev.torbevia.walker.LegRuntime;
import dev.torbevia.walker.WalkerPhysics;
import dev.torbevia.wired.TestHost;
import dev.torbevia.wired.WiredConfig;
import dev.torbevia.wired.logic.MotionState;
import dev.torbevia.wired.logic.ThrustTelemetry;

import host.IntegratedServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WalkerPhysicsTest {

    private IntegratedServer server;
    private ServerLevel level;

    @BeforeEach
    void start() {
        // Every test builds in this overworld: blocks, sub-levels and the walker core all live in
        // the same level.
        server = IntegratedServer.start(TestHost.newWorld());
        level = server.server.overworld();
    }

    @AfterEach
    void stop() {
        server.stop();
        // A value that is not valid puts each setting back to its default.
        for (var setting : List.of(WiredConfig.EXTERNAL_THRUST, WiredConfig.SPEED_LIMIT, WiredConfig.KINEMATIC_HULL,
                WiredConfig.LEG_THRUST_SHARE, WiredConfig.FOOT_SUPPORT, WiredConfig.LEG_LIFT, WiredConfig.GAIT_MULTI)) {
            setting.set(null);
        }
    }

    @Test
    void aSteadyPushIsCarriedIntoTheTargetAndTheHudSpeed() {
        WalkerCoreBlockEntity core = walker(2, 2);
        RigidBodyHandle hull = hull(core).handle();
        // The baseline run: the same 20 pushes with external thrust off, against which the carried
        // run is compared.
        WiredConfig.EXTERNAL_THRUST.set(0.0);
        double plain = pushed(hull);
        double plainHud = MotionState.horizontal(core);
        WiredConfig.EXTERNAL_THRUST.set(1.0);
        // The same hull gets the same 20 pushes again, now with external thrust carried into the
        // target.
        double carried = pushed(hull);
        // The walker no longer fights the push back toward its standing target.
        assertTrue(carried > 2 * plain, carried + " vs " + plain);
        assertTrue(MotionState.horizontal(core) > 2 * plainHud);
        // Between substeps the target is the pilot's own again: parked.
        assertEquals(0.0, core.targetVelocity.x, 1e-9);
    }

    @Test
    void aWalkerOnMoreLegsKeepsItsTargetOnceASteadyPushStops() {
        // Four legs, two of them grounded.
        WalkerCoreBlockEntity core = walker(4, 2);
        ServerSubLevel body = hull(core);
        // Pushed east before each of 20 physics substeps, then left alone for 20.
        for (int i = 0; i < 40; i++) {
            if (i < 20) body.handle().addLinearAndAngularVelocity(new Vector3d(0.2, 0, 0), new Vector3d());
            // Calls the physics substep directly rather than ticking the server; 40 substeps of
            // 0.0125 seconds are half a second.
            WalkerPhysics.substep(core, body, body.handle(), 0.0125);
        }
        // Between substeps the target is the pilot's own: parked.
        assertEquals(0.0, core.targetVelocity.x, 1e-9);
    }

    @Test
    void speedLimitAndKinematicHullTakeEffect() {
        WalkerCoreBlockEntity core = walker(2, 1);
        RigidBodyHandle hull = hull(core).handle();
        // Forward in bit 0 with gear 4 in the bits from 8 up, the same layout that makes 0x101
        // forward at gear 1.
        core.receiveInput(1 | 4 << 8, 0);
        // With the limit at 1.0 the horizontal hull speed after one tick is exactly 1.0, whatever
        // gear 4 would ask for.
        WiredConfig.SPEED_LIMIT.set(1.0);
        server.tick();
        assertEquals(1.0, horizontal(hull), 1e-9);
        WiredConfig.KINEMATIC_HULL.set(true);
        // Copied before the tick, since the tick may rewrite targetVelocity; a kinematic hull must
        // then move at exactly that target on x and z.
        Vector3d target = new Vector3d(core.targetVelocity);
        server.tick();
        Vector3d v = hull.getLinearVelocity(new Vector3d());
        assertEquals(target.x, v.x, 1e-9);
        assertEquals(target.z, v.z, 1e-9);
    }

    @Test
    void legThrustIsForwardedByItsShareAndReported() {
        WalkerCoreBlockEntity core = walker(2, 2);
        // Queues 2000 along local x in leg 0's propulsion group, creating the group if absent; the
        // share setting decides how much of it reaches the hull.
        segment(core, 0).getQueuedForceGroups().computeIfAbsent(ForceGroups.PROPULSION.get(), g -> new QueuedForceGroup())
                .getForceTotal().getLocalForce().set(2000, 0, 0);
        WiredConfig.LEG_THRUST_SHARE.set(0.0);
        server.tick();
        // With a share of 0 the hull stays still and telemetry reports the thrust offline.
        assertEquals(0.0, horizontal(hull(core).handle()));
        assertFalse(ThrustTelemetry.online(core));
        WiredConfig.LEG_THRUST_SHARE.set(1.0);
        server.tick();
        // With a share of 1 the hull gains eastward speed and telemetry reports thrust online and
        // active.
        assertTrue(hull(core).handle().getLinearVelocity(new Vector3d()).x > 0);
        assertTrue(ThrustTelemetry.online(core));
        assertTrue(ThrustTelemetry.active(core));
    }

    @Test
    void aRebuildResetsSegmentVelocityNowAndOnTheNextTickOnly() {
        WalkerCoreBlockEntity core = walker(2, 2);
        RigidBodyHandle segment = segment(core, 1).handle();
        // One tick first, so the rebuild below happens on a walker that has already run.
        server.tick();
        Vector3d drift = new Vector3d(1, 2, 3);
        segment.addLinearAndAngularVelocity(drift, drift);
        // Setting the same leg list again counts as a rebuild and zeroes the segment's velocity at
        // once.
        core.setLegs(core.legs);
        assertEquals(new Vector3d(), segment.getLinearVelocity(new Vector3d()));
        segment.addLinearAndAngularVelocity(drift, drift);
        // The tick after the rebuild zeroes the segment again, angular velocity included.
        server.tick();
        assertEquals(new Vector3d(), segment.getAngularVelocity(new Vector3d()));
        segment.addLinearAndAngularVelocity(drift, drift);
        // The tick after that leaves new drift untouched, so the reset covers the rebuild and
        // exactly one tick.
        server.tick();
        assertEquals(drift, segment.getLinearVelocity(new Vector3d()));
    }

    @Test
    void legJointLookupsAreCachedForTheTick() {
        // Far from every sub-level, so the first lookup finds none and bend returns the point
        // unchanged.
        BlockPos track = new BlockPos(900, 64, 0);
        assertEquals(new Vector3d(1, 2, 3), LegJointRenderer.bend(level, track, new Vector3d(1, 2, 3)));
        // A sub-level whose plot is just that one block, added after the first answer was cached.
        ServerSubLevel raised = subLevel(track, track);
        raised.logicalPose().position.y += 10;
        // Within the tick the first answer (no sub-level) stands; the next tick looks again.
        assertEquals(new Vector3d(1, 2, 3), LegJointRenderer.bend(level, track, new Vector3d(1, 2, 3)));
        server.tick();
        // On the next tick the lookup finds the sub-level raised by 10, so y goes from 2 to 12.
        assertEquals(new Vector3d(1, 12, 3), LegJointRenderer.bend(level, track, new Vector3d(1, 2, 3)));
    }

    @Test
    void gaitHooksRunOnTheCoresTick() {
        WalkerCoreBlockEntity core = walker(4, 2);
        // Sinks the first leg's foot 0.3, which the summary below reports as sunk=1/4 deep=0.30.
        core.legs.getFirst().actualFoot = new Vec3(0, -0.3, 0);
        WiredConfig.FOOT_SUPPORT.set(1.0);
        WiredConfig.LEG_LIFT.set(0.2);
        WiredConfig.GAIT_MULTI.set(1.0);
        // Forward at gear 1.
        core.receiveInput(1 | 1 << 8, 0);
        server.tick();
        // Leg lift 0.2 of the 2.5 stand height, and the sunk foot's capped 0.06.
        assertEquals(0.56, core.heightError, 1e-9);
        double speed = Math.hypot(core.targetVelocity.x, core.targetVelocity.z);
        // The gait multiplier moves the target speed a little off 1.0, but by less than 0.1.
        assertTrue(speed != 1.0 && Math.abs(speed - 1.0) < 0.1, "surged " + speed);
        core.gaitLag = 1.0;
        server.tick();
        // One tick takes a lag of 1.0 down to 0.55.
        assertEquals(0.55, core.gaitLag, 1e-9);
        core.gaitLag = 0.0;
        server.tick();
        assertEquals(0.55 * 0.93, core.gaitLag, 1e-9);

        // Captures standard output for 20 ticks so the core's gait summary can be searched; the
        // original stream is restored even if a tick throws.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            for (int i = 0; i < 20; i++) server.tick();
        } finally {
            System.setOut(out);
        }
        // lift=0.06 is the same capped sink share that went into heightError above.
        assertTrue(log.toString().contains("stance=2/4 swing=0 blocked=0 sunk=1/4 deep=0.30 lift=0.06"), log.toString());
    }

    @Test
    void aJumpRelaxesTheAirborneLegsForTenTicks() {
        // Two legs, only the first grounded.
        WalkerCoreBlockEntity core = walker(2, 1);
        LegRuntime planted = core.legs.get(0);
        LegRuntime airborne = core.legs.get(1);
        // 1024 marks both legs so that any relaxation shows.
        planted.swingHeight = airborne.swingHeight = 1024;
        // The jump lasts one tick, then ten ticks pass without it.
        core.jumpVelocity = 4;
        server.tick();
        core.jumpVelocity = 0;
        for (int i = 0; i < 10; i++) server.tick();
        // Only the airborne leg was relaxed, its swing height dropped to 1.0; the planted leg kept
        // its value.
        assertEquals(1.0, airborne.swingHeight);
        assertEquals(1024, planted.swingHeight);
    }

    /** Pushes the hull 0.5 blocks per second east before each of 20 ticks; its east speed after. */
    private double pushed(RigidBodyHandle hull) {
        for (int i = 0; i < 20; i++) {
            hull.addLinearAndAngularVelocity(new Vector3d(0.5, 0, 0), new Vector3d());
            server.tick();
        }
        return hull.getLinearVelocity(new Vector3d()).x;
    }

    /**
     * Speed in the horizontal plane only; vertical motion does not count.
     */
    private static double horizontal(RigidBodyHandle body) {
        Vector3d v = body.getLinearVelocity(new Vector3d());
        return Math.hypot(v.x, v.z);
    }

    /** An assembled walker core on a hull, with legs of one segment each; the first {@code planted} stand. */
    private WalkerCoreBlockEntity walker(int legs, int planted) {
        // The hull plot spans x and z 0 to 15 and y 60 to 70, so the core at 8 64 8 lies inside
        // it.
        ServerSubLevel hull = subLevel(new BlockPos(0, 60, 0), new BlockPos(15, 70, 15));
        BlockPos pos = new BlockPos(8, 64, 8);
        level.setBlock(pos, new WalkerCoreBlock(BlockBehaviour.Properties.of()).defaultBlockState(), 3);
        WalkerCoreBlockEntity core = (WalkerCoreBlockEntity) level.getBlockEntity(pos);
        // Assembly comes before the legs are set here.
        core.assemble(hull);
        List<LegRuntime> list = new ArrayList<>();
        for (int i = 1; i <= legs; i++) {
            // Legs sit 100 blocks apart on x, clear of the hull and of each other.
            BlockPos at = new BlockPos(100 * i, 60, 0);
            UUID segment = subLevel(at, at.offset(3, 3, 3)).getUniqueId();
            // A 2.5 gait height, the stand height the gait test's numbers are based on.
            LegRuntime leg = new LegRuntime(new BuiltLeg(List.of(segment), new double[0][], new double[3]),
                    new LegRuntime.Gait(2.5, 2.0));
            // The first planted legs start on the ground and the rest in the air.
            leg.grounded = i <= planted;
            list.add(leg);
        }
        core.setLegs(list);
        return core;
    }

    private ServerSubLevel subLevel(BlockPos min, BlockPos max) {
        ServerSubLevel sub = new ServerSubLevel(UUID.randomUUID(), level, new ServerLevelPlot(min, max));
        SubLevelContainer.getContainer(level).add(sub);
        return sub;
    }

    private ServerSubLevel hull(WalkerCoreBlockEntity core) {
        // The sub-level containing the core's block, which is the hull that walker assembled onto.
        return Sable.HELPER.getContaining(level, core.getBlockPos());
    }

    private ServerSubLevel segment(WalkerCoreBlockEntity core, int leg) {
        // Finds the leg's first segment by its id in the level's container.
        return (ServerSubLevel) SubLevelContainer.getContainer(level).getSubLevel(core.legs.get(leg).built.segments.getFirst());
    }
}
