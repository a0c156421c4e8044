// Stand-in for Sable's SubLevelAccess: what can be read of a sub-level from either side.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.Pose3d;

public interface SubLevelAccess {

    /** Where the sub-level's plot stands in the world. */
    Pose3d logicalPose();
}
