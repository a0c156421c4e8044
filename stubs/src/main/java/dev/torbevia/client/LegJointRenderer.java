// Stand-in for the walker mod's LegJointRenderer: places leg joints that hang off track blocks.
package dev.torbevia.client;

import dev.ryanhcode.sable.ActiveSableCompanion;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.SubLevelAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.joml.Vector3d;

public final class LegJointRenderer {

    private LegJointRenderer() {}

    /**
     * Moves a joint given in the track block's plot space to where it is drawn: when the track
     * block sits on a sub-level, the joint follows that sub-level's pose. Changes and returns
     * {@code joint}.
     */
    public static Vector3d bend(Level level, BlockPos trackPos, Vector3d joint) {
        ActiveSableCompanion companion = Sable.HELPER;
        SubLevelAccess sub = companion.getContaining(level, trackPos);
        if (sub != null) sub.logicalPose().transformPosition(joint);
        return joint;
    }
}
