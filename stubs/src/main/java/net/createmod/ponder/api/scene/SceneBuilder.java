// Stand-in for Ponder's SceneBuilder: takes a scene program's instructions (title, base plate,
// blocks, captions, idle time) and shows nothing; no scene is played here.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SceneBuilder {

    private final World world = new World();
    private final Overlay overlay = new Overlay();

    public void title(String sceneId, String title) {
    }

    public void configureBasePlate(int xOffset, int zOffset, int size) {
    }

    public void showBasePlate() {
    }

    public World world() {
        return world;
    }

    public Overlay overlay() {
        return overlay;
    }

    public void idle(int ticks) {
    }

    public void markAsFinished() {
    }

    /** World instructions. */
    public class World {
        public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {
        }
    }

    /** Overlay instructions. */
    public class Overlay {
        public TextElement showText(int duration) {
            return new TextElement();
        }
    }

    /** A caption being built. */
    public class TextElement {
        public TextElement text(String text) {
            return this;
        }

        public TextElement pointAt(Vec3 point) {
            return this;
        }

        public TextElement placeNearTarget() {
            return this;
        }
    }
}
