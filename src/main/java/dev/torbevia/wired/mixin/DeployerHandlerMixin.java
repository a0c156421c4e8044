/*
 * Hooks Create's static DeployerHandler.activate, which receives the deployer's fake player and a
 * target position. HEAD records the block state at the target in a thread-local. RETURN compares
 * that state with the block now there and, when the block type has changed and an override facing
 * is published in DeployerOverride, applies the facing with FacingHelper. It then logs whether a
 * facing or an axis was set. This hook only peeks at the override and never clears it.
 */
package dev.torbevia.wired.mixin;

import com.simibubi.create.content.kinetics.deployer.DeployerFakePlayer;
import com.simibubi.create.content.kinetics.deployer.DeployerHandler;

import dev.torbevia.wired.content.DeployerOverride;
import dev.torbevia.wired.content.FacingHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DeployerHandler.class, remap = false)
public final class DeployerHandlerMixin {

    /**
     * Set only once, so the "handler mixin active" line is logged a single time.
     */
    @Unique private static final java.util.concurrent.atomic.AtomicBoolean WIRED$SEEN =
            new java.util.concurrent.atomic.AtomicBoolean();

    /** state at the target before activate(); valid only within one activate call. */
    @Unique
    private static final ThreadLocal<BlockState> WIRED$BEFORE = new ThreadLocal<>();

    private DeployerHandlerMixin() {}

    @Inject(method = "activate", at = @At("HEAD"), remap = false)
    private static void wired$capture(DeployerFakePlayer player, Vec3 vec, BlockPos pos, Vec3 vec2,
                                      @org.spongepowered.asm.mixin.injection.Coerce Object action,
                                      CallbackInfo ci) {
        // Removed first so that a value left over from an earlier call is never compared here.
        WIRED$BEFORE.remove();
        if (WIRED$SEEN.compareAndSet(false, true)) {
            dev.torbevia.wired.WiredWalkers.LOGGER.info(
                    "[deployer] handler mixin active, pos={}", pos);
        }
        // Nothing is recorded without a player, a position or a server-side level, so the RETURN
        // hook stops at its null check.
        if (player != null && pos != null) {
            Level level = player.level();
            if (level != null && !level.isClientSide) {
                WIRED$BEFORE.set(level.getBlockState(pos));
            }
        }
    }

    @Inject(method = "activate", at = @At("RETURN"), remap = false)
    private static void wired$apply(DeployerFakePlayer player, Vec3 vec, BlockPos pos, Vec3 vec2,
                                    @org.spongepowered.asm.mixin.injection.Coerce Object action,
                                    CallbackInfo ci) {
        BlockState before = WIRED$BEFORE.get();
        // Removed before any return, so the thread-local is empty once this hook ends.
        WIRED$BEFORE.remove();
        Direction dir = DeployerOverride.peek();
        if (before == null || dir == null || player == null || pos == null) return;
        Level level = player.level();
        if (level == null || level.isClientSide) return;
        BlockState now = level.getBlockState(pos);
        if (now.getBlock() == before.getBlock()) {
            dev.torbevia.wired.WiredWalkers.LOGGER.info(
                    "[deployer] activate at {} no block placed ({} stays)", pos, now.getBlock());
            return;
        }
        // On success, the log says "facing" when FacingHelper finds a facing property, and
        // otherwise gives the axis of dir (NORTH gives Z). A false result is logged as a block
        // with neither property.
        if (FacingHelper.apply(level, pos, now, dir)) {
            dev.torbevia.wired.WiredWalkers.LOGGER.info(
                    "[deployer] placed {} at {} -> {} ({} = {})",
                    now.getBlock(), pos, dir,
                    FacingHelper.facing(now) != null ? "facing" : "axis",
                    FacingHelper.facing(now) != null ? dir : dir.getAxis());
        } else {
            dev.torbevia.wired.WiredWalkers.LOGGER.info(
                    "[deployer] placed {} at {} but it has neither facing nor axis property",
                    now.getBlock(), pos);
        }
    }
}
