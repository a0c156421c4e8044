// Stand-in for Sable's force total: the summed force of a group, in the sub-level's local frame.
package dev.ryanhcode.sable.api.physics.force;

import org.joml.Vector3d;

public class ForceTotal {

    private final Vector3d localForce = new Vector3d();

    /** The live sum; adding to it queues more force. */
    public Vector3d getLocalForce() {
        return localForce;
    }
}
