// Stand-in for Sable's RigidBodyHandle: reads and changes a rigid body's velocity.
package dev.ryanhcode.sable.api.physics.handle;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class RigidBodyHandle {

    private final Vector3d linear = new Vector3d();
    private final Vector3d angular = new Vector3d();

    /** Copies the linear velocity into {@code dest} and returns it. */
    public Vector3d getLinearVelocity(Vector3d dest) {
        return dest.set(linear);
    }

    /** Copies the angular velocity into {@code dest} and returns it. */
    public Vector3d getAngularVelocity(Vector3d dest) {
        return dest.set(angular);
    }

    public void addLinearAndAngularVelocity(Vector3dc linearDelta, Vector3dc angularDelta) {
        linear.add(linearDelta);
        angular.add(angularDelta);
    }
}
