// Stand-in for Sable's SubLevelPhysicsSystem: the physics system of one server level.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

public class SubLevelPhysicsSystem {

    private static final Map<ServerLevel, SubLevelPhysicsSystem> SYSTEMS = new WeakHashMap<>();

    private final PhysicsPipeline pipeline = new PhysicsPipeline();

    /** The level's physics system, made on first use. */
    public static SubLevelPhysicsSystem require(ServerLevel level) {
        synchronized (SYSTEMS) {
            return SYSTEMS.computeIfAbsent(level, l -> new SubLevelPhysicsSystem());
        }
    }

    public PhysicsPipeline getPipeline() {
        return pipeline;
    }
}
