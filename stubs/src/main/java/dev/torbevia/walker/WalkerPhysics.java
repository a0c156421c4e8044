// Stand-in for the walker mod's WalkerPhysics: the per-substep drive of a walker's hull.
package dev.torbevia.walker;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.torbevia.content.WalkerCoreBlockEntity;

import org.joml.Vector3d;

public final class WalkerPhysics {

    /** Share of the horizontal velocity error closed per second. */
    private static final double RESPONSE = 8.0;
    /** Physics substeps per game tick of 0.05 s. */
    private static final int SUBSTEPS = 4;

    private WalkerPhysics() {}

    /** One game tick of the hull's physics: each substep drives the hull, then gravity acts on it. */
    public static void tick(WalkerCoreBlockEntity core, ServerSubLevel walker) {
        double dt = 0.05 / SUBSTEPS;
        Vector3d fall = DimensionPhysicsData.getGravity(walker.getLevel()).mul(dt);
        for (int i = 0; i < SUBSTEPS; i++) {
            substep(core, walker, walker.handle(), dt);
            walker.handle().addLinearAndAngularVelocity(fall, new Vector3d());
        }
    }

    /**
     * Pulls the hull's horizontal velocity toward the core's target velocity; while a leg stands,
     * the legs carry the hull's weight, so its vertical velocity stops.
     */
    public static void substep(WalkerCoreBlockEntity core, ServerSubLevel walker, RigidBodyHandle handle, double dt) {
        Vector3d v = handle.getLinearVelocity(new Vector3d());
        double k = Math.min(1.0, RESPONSE * dt);
        handle.addLinearAndAngularVelocity(
                new Vector3d((core.targetVelocity.x - v.x) * k, core.stanceCount > 0 ? -v.y : 0.0,
                        (core.targetVelocity.z - v.z) * k),
                new Vector3d());
    }
}
