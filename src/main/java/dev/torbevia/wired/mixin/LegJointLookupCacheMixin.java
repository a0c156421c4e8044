package dev.torbevia.wired.mixin;

import dev.ryanhcode.sable.ActiveSableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Caches the {@code ActiveSableCompanion.getContaining} lookups made by the leg
 * joint renderer's {@code bend}.
 *
 * <p>Results are keyed by the long-packed {@link BlockPos}; the cache is cleared
 * whenever the level's game time changes, so identical lookups within one tick
 * share a single real {@code companion.getContaining} call.
 */
@Mixin(targets = "dev.torbevia.client.LegJointRenderer", remap = false)
public class LegJointLookupCacheMixin {

    /** Packed track-block position -> its containing sub-level (null = none). */
    private static final java.util.Map<Long, SubLevelAccess> WALKERS_WIRED$CACHE =
            new java.util.HashMap<>();
    /** The last game tick the cache was valid for; cleared when it advances. */
    private static long walkersWired$tick = Long.MIN_VALUE;

    /**
     * Cached replacement for {@code ActiveSableCompanion.getContaining(level, trackPos)}
     * inside the leg renderer.
     */
    @Redirect(
            method = "bend",
            at = @At(value = "INVOKE",
                    target = "Ldev/ryanhcode/sable/ActiveSableCompanion;getContaining("
                            + "Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)"
                            + "Ldev/ryanhcode/sable/companion/SubLevelAccess;"),
            remap = false,
            require = 0
    )
    private static SubLevelAccess walkersWired$cachedContaining(
            ActiveSableCompanion companion, Level level, BlockPos trackPos) {
        // Game time only advances once per tick, so every frame rendered within one tick reuses
        // these lookups.
        long tick = level.getGameTime();
        // The Long.MIN_VALUE start makes the first call reset the tick. A block entering or
        // leaving a sub-level mid-tick shows only from the next tick.
        if (tick != walkersWired$tick) {
            walkersWired$tick = tick;
            WALKERS_WIRED$CACHE.clear();
        }
        long key = trackPos.asLong();
        // containsKey rather than a null check, so a cached "no sub-level" (null) counts as a hit
        // and is not looked up again.
        if (WALKERS_WIRED$CACHE.containsKey(key)) {
            return WALKERS_WIRED$CACHE.get(key);
        }
        SubLevelAccess result = companion.getContaining(level, trackPos);
        // Null results are stored too; HashMap accepts null values.
        WALKERS_WIRED$CACHE.put(key, result);
        return result;
    }
}
