// Stand-in for Sable's SubLevel: a movable piece of a level, identified by UUID, whose blocks live
// in a plot and are placed in the world by a pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class SubLevel implements SubLevelAccess {

    private final UUID id;
    private final Level level;
    private final LevelPlot plot;
    private final Pose3d pose = new Pose3d();

    protected SubLevel(UUID id, Level level, LevelPlot plot) {
        this.id = id;
        this.level = level;
        this.plot = plot;
        // Starts where the plot is: identity placement.
        BlockPos c = plot.getCenterBlock();
        pose.position.set(c.getX() + 0.5, c.getY() + 0.5, c.getZ() + 0.5);
        pose.rotationPoint.set(pose.position);
    }

    public UUID getUniqueId() {
        return id;
    }

    public Level getLevel() {
        return level;
    }

    public LevelPlot getPlot() {
        return plot;
    }

    @Override
    public Pose3d logicalPose() {
        return pose;
    }
}
