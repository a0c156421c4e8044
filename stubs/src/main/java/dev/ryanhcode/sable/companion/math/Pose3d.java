// Stand-in for Sable's Pose3d: a rigid transform from a sub-level's plot coordinates to the world
// (world = position + orientation * (local - rotationPoint)).
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Pose3d {

    public final Vector3d position = new Vector3d();
    public final Quaterniond orientation = new Quaterniond();
    public final Vector3d rotationPoint = new Vector3d();

    /** Rotates a direction into the world frame, in place. */
    public Vector3d transformNormal(Vector3d normal) {
        return orientation.transform(normal);
    }

    /** Moves a plot-space point to its world position, in place. */
    public Vector3d transformPosition(Vector3d point) {
        return orientation.transform(point.sub(rotationPoint)).add(position);
    }
}
