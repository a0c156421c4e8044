// Stand-in for Sable's ServerSubLevel: a server sub-level with its rigid body, mass and the forces
// queued on it for the next physics step.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

public class ServerSubLevel extends SubLevel {

    private final RigidBodyHandle body = new RigidBodyHandle();
    private final MassData mass = new MassData();
    private final Object2ObjectMap<ForceGroup, QueuedForceGroup> queued = new Object2ObjectOpenHashMap<>();

    public ServerSubLevel(UUID id, ServerLevel level, ServerLevelPlot plot) {
        super(id, level, plot);
    }

    @Override
    public ServerLevel getLevel() {
        return (ServerLevel) super.getLevel();
    }

    @Override
    public ServerLevelPlot getPlot() {
        return (ServerLevelPlot) super.getPlot();
    }

    /** The rigid body that carries this sub-level's velocity. */
    public RigidBodyHandle handle() {
        return body;
    }

    public MassData getMassTracker() {
        return mass;
    }

    public Object2ObjectMap<ForceGroup, QueuedForceGroup> getQueuedForceGroups() {
        return queued;
    }

    /** Sub-levels are never removed here. */
    public boolean isRemoved() {
        return false;
    }
}
