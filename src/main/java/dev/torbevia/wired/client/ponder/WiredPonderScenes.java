package dev.torbevia.wired.client.ponder;

import dev.torbevia.wired.WiredWalkers;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * The Ponder scenes: lay out a small base plate, place a component, then walk
 * through a sequence of translated captions with {@code idle(...)} pauses.
 */
public final class WiredPonderScenes {
    private WiredPonderScenes() {}

    private static String tr(String key, Object... args) {
        // This resolves the caption once, in the client's language at the time the scene is built.
        return Component.translatable(key, args).getString();
    }

    /** Terminal: places one terminal, then shows the input, binding and wiring captions. */
    public static void terminal(SceneBuilder s, SceneBuildingUtil u) {
        s.title("terminal", tr("walkers_wired.ponder.terminal.title"));
        // The 5x5 plate starts at the origin, so (2, 1, 2) is the centre block sitting on the
        // plate.
        s.configureBasePlate(0, 0, 5);
        s.showBasePlate();

        BlockPos terminal = new BlockPos(2, 1, 2);
        s.world().setBlock(terminal, WiredWalkers.TERMINAL.get().defaultBlockState(), true);
        s.idle(20);

        s.overlay().showText(70)
            .text(tr("walkers_wired.ponder.terminal.input"))
            .pointAt(u.vector().topOf(terminal))
            .placeNearTarget();
        // Each caption shows for 70 ticks while the scene idles 80, so it clears before the next
        // one appears.
        s.idle(80);

        s.overlay().showText(70)
            .text(tr("walkers_wired.ponder.terminal.bind"))
            .pointAt(u.vector().topOf(terminal))
            .placeNearTarget();
        s.idle(80);

        s.overlay().showText(80)
            .text(tr("walkers_wired.ponder.terminal.wire"))
            .pointAt(u.vector().topOf(terminal))
            .placeNearTarget();
        // The last caption runs 80 ticks under a 100-tick idle, giving extra time to read it
        // before the scene ends.
        s.idle(100);

        s.markAsFinished();
    }
}
