// Stand-in for Sable's ActiveSableCompanion: answers which sub-level holds a block, and measures
// distances through sub-level poses.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public class ActiveSableCompanion {

    /** The sub-level whose plot holds {@code pos}, or null when the block is in the plain world. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SubLevelAccess> T getContaining(Level level, BlockPos pos) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null || pos == null) return null;
        for (SubLevel sub : container.getAllSubLevels()) {
            if (sub.getPlot().contains(pos)) return (T) sub;
        }
        return null;
    }

    /** Squared distance after moving each point that lies in a sub-level plot to where that
     *  sub-level stands in the world. */
    public double distanceSquaredWithSubLevels(Level level, Vec3 a, Vec3 b) {
        Vector3d pa = inWorld(level, a);
        Vector3d pb = inWorld(level, b);
        return pa.distanceSquared(pb);
    }

    private Vector3d inWorld(Level level, Vec3 point) {
        Vector3d p = new Vector3d(point.x, point.y, point.z);
        SubLevel sub = getContaining(level, BlockPos.containing(point));
        if (sub != null) sub.logicalPose().transformPosition(p);
        return p;
    }
}
