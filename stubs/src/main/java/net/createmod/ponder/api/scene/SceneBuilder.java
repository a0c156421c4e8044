// Stand-in for Ponder's SceneBuilder: records what a scene program asks for (title, blocks,
// captions, idle time) instead of showing it.
package net.createmod.ponder.api.scene;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SceneBuilder {

    public String id;
    public String title;
    /** Base plate: x offset, z offset and size; whether it was shown. */
    public int basePlateX, basePlateZ, basePlateSize;
    public boolean basePlateShown;
    /** Blocks the scene placed, by position. */
    public final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    /** Captions in the order they were shown. */
    public final List<String> texts = new ArrayList<>();
    /** Scene length so far, in ticks. */
    public int ticks;
    public boolean finished;

    private final World world = new World();
    private final Overlay overlay = new Overlay();

    public void title(String sceneId, String title) {
        this.id = sceneId;
        this.title = title;
    }

    public void configureBasePlate(int xOffset, int zOffset, int size) {
        basePlateX = xOffset;
        basePlateZ = zOffset;
        basePlateSize = size;
    }

    public void showBasePlate() {
        basePlateShown = true;
    }

    public World world() {
        return world;
    }

    public Overlay overlay() {
        return overlay;
    }

    public void idle(int ticks) {
        this.ticks += ticks;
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

    /** A caption being built; its text is recorded when set. */
    public class TextElement {
        public TextElement text(String text) {
            texts.add(text);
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
