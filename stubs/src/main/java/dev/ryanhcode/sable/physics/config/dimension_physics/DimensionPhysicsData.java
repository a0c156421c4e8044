// Stand-in for Sable's DimensionPhysicsData: per-dimension physics settings (gravity).
package dev.ryanhcode.sable.physics.config.dimension_physics;

import net.minecraft.world.level.Level;

import org.joml.Vector3d;

public final class DimensionPhysicsData {

    private DimensionPhysicsData() {}

    /** Gravity acceleration in blocks per second squared; the same for every dimension here. */
    public static Vector3d getGravity(Level level) {
        return new Vector3d(0.0, -9.81, 0.0);
    }
}
