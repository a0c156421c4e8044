// Stand-in for the walker mod's WalkerPhysics: the per-substep drive of a walker's hull.
package dev.torbevia.walker;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.torbevia.content.WalkerCoreBlockEntity;

import org.joml.Vector3d;

public final class WalkerPhysics {

    /** Share of the horizontal velocity error closed per second. */
    private static final double RESPONSE = 8.0;

    private WalkerPhysics() {}

    /** Pulls the hull's horizontal velocity toward the core's target velocity. */
    public static void substep(WalkerCoreBlockEntity core, ServerSubLevel walker, RigidBodyHandle handle, double dt) {
        Vector3d v = handle.getLinearVelocity(new Vector3d());
        double k = Math.min(1.0, RESPONSE * dt);
        handle.addLinearAndAngularVelocity(
                new Vector3d((core.targetVelocity.x - v.x) * k, 0.0, (core.targetVelocity.z - v.z) * k),
                new Vector3d());
    }
}
