// Stand-in for Ponder's SceneBuilder: takes a scene program's instructions and keeps the scene they
// build (title, blocks, captions); no scene is played here.
package net.createmod.ponder.api.scene;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SceneBuilder {
    public String title;
    public final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    public final List<String> captions = new ArrayList<>();
    /** Whether the program finished the scene. */
    public boolean finished;

    private final World world = new World();
    private final Overlay overlay = new Overlay();

    /**
     * The scene id is ignored in this stub; Ponder uses it to key the title's translation.
     */
    public void title(String sceneId, String title) {
        this.title = title;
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

    /**
     * Adds no pause in this stub, unlike Ponder, where idle makes the scene wait the given ticks
     * before its next instruction.
     */
    public void idle(int ticks) {
    }

    public void markAsFinished() {
        finished = true;
    }

    /** World instructions. */
    public class World {
        public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {
            blocks.put(pos, state);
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
            captions.add(text);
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
