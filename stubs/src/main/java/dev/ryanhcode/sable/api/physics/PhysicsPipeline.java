// Stand-in for Sable's physics pipeline: operations on the rigid bodies of sub-levels.
package dev.ryanhcode.sable.api.physics;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Vector3d;

public class PhysicsPipeline {

    /** Stops the sub-level's body: zero linear and angular velocity. */
    public void resetVelocity(ServerSubLevel subLevel) {
        RigidBodyHandle body = subLevel.handle();
        body.addLinearAndAngularVelocity(body.getLinearVelocity(new Vector3d()).negate(),
                body.getAngularVelocity(new Vector3d()).negate());
    }
}
