// Stand-in for the walker mod's WalkerTracker: which walker core drives which hull sub-level.
package dev.torbevia.walker;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

public final class WalkerTracker {

    private static final Map<UUID, BlockPos> CORES = new ConcurrentHashMap<>();

    private WalkerTracker() {}

    /** Marks the hull as driven by the core at {@code core}. */
    public static void track(SubLevel hull, BlockPos core) {
        CORES.put(hull.getUniqueId(), core.immutable());
    }

    /** The position of the core driving this hull, or null when it is no walker. */
    @Nullable
    public static BlockPos coreOf(SubLevel subLevel) {
        return subLevel == null ? null : CORES.get(subLevel.getUniqueId());
    }
}
