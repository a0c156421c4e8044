// Stand-in for Ponder's SceneBuildingUtil: position helpers for scene programs.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class SceneBuildingUtil {

    private final Vectors vectors = new Vectors();

    public Vectors vector() {
        return vectors;
    }

    /** Points in scene space. */
    public static class Vectors {
        /** The centre of the block's top face. */
        public Vec3 topOf(BlockPos pos) {
            return new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
        }
    }
}
