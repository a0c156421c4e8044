/*
 * Wraps the Create deployer block entity's activate. At the start it looks up a stored override
 * facing for the deployer's position, publishes it through DeployerOverride and records the block
 * state one step in front. At the return it reads and clears the published override and, if a
 * different block type now stands in front, turns that block to the override facing. Work happens
 * only on the server; elsewhere null is pushed in place of a facing. The recorded state belongs to
 * each deployer instance and is reset in both hooks, so it never carries over into a later
 * activation.
 */
package dev.torbevia.wired.mixin;

import com.simibubi.create.content.kinetics.deployer.DeployerBlockEntity;

import dev.torbevia.wired.content.DeployerFacingData;
import dev.torbevia.wired.content.DeployerOverride;
import dev.torbevia.wired.content.FacingHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DeployerBlockEntity.class, remap = false)
public abstract class DeployerFacingOverrideMixin {

    /**
     * Set only once, so the "mixin active" line is logged for the first deployer activation of the
     * run and not again.
     */
    @Unique private static final java.util.concurrent.atomic.AtomicBoolean WIRED$SEEN =
            new java.util.concurrent.atomic.AtomicBoolean();

    /** The block one step in front of the deployer *before* activation. */
    @Unique private net.minecraft.world.level.block.state.BlockState wired$beforeFront;

    private DeployerFacingOverrideMixin() {}

    @Inject(method = "activate", at = @At("HEAD"), remap = false)
    private void wired$beforeActivate(CallbackInfo ci) {
        // Cleared first so that an early return below leaves no front state from an earlier
        // activation.
        wired$beforeFront = null;
        DeployerBlockEntity self = (DeployerBlockEntity)(Object)this;
        if (WIRED$SEEN.compareAndSet(false, true)) {
            dev.torbevia.wired.WiredWalkers.LOGGER.info(
                    "[deployer] mixin active on deployer at {}", self.getBlockPos());
        }
        Level level = self.getLevel();
        if (level == null || level.isClientSide) { DeployerOverride.push(null); return; }
        Direction dir = DeployerFacingData.get(level).getOverride(self.getBlockPos());
        // Publish the facing for the deployer's internal placement, and
        // REMEMBER the front block so we can verify it afterwards.
        DeployerOverride.push(dir);
        BlockPos front = wired$front(self);
        // The front state is captured even without an override; the RETURN hook then stops at its
        // null check because dir is null.
        if (front != null) wired$beforeFront = level.getBlockState(front);
        if (dir != null) {
            dev.torbevia.wired.WiredWalkers.LOGGER.info(
                    "[deployer] activate at {} override={} front={} was={}",
                    self.getBlockPos(), dir, front, wired$beforeFront);
        }
    }

    @Inject(method = "activate", at = @At("RETURN"), remap = false)
    private void wired$afterActivate(CallbackInfo ci) {
        DeployerBlockEntity self = (DeployerBlockEntity)(Object)this;
        var was = wired$beforeFront;
        wired$beforeFront = null;
        // The override is read, then cleared before any early return, so it is dropped each time
        // this hook runs.
        Direction dir = DeployerOverride.peek();
        DeployerOverride.clear();
        // A null was means the HEAD hook found no front position, had no level or ran on the
        // client.
        if (was == null || dir == null) return;
        Level level = self.getLevel();
        BlockPos front = wired$front(self);
        if (level == null || level.isClientSide || front == null) return;
        var now = level.getBlockState(front);
        // Only the block type is compared, so the same block in a different state counts as
        // nothing placed.
        if (now.getBlock() == was.getBlock()) return;   // nothing new was placed
        // A different block now stands in front: apply the facing to it.
        wired$apply(level, front, now, dir);
    }

    /** The block position one step out along the deployer's facing. */
    @Unique private static BlockPos wired$front(DeployerBlockEntity self) {
        var prop = FacingHelper.facing(self.getBlockState());
        if (prop == null) return null;
        Direction facing = self.getBlockState().getValue(prop);
        return self.getBlockPos().relative(facing);
    }

    @Unique
    private static void wired$apply(Level level, BlockPos pos,
                                    net.minecraft.world.level.block.state.BlockState state, Direction face) {
        // Logs only when FacingHelper.apply reports success; a false result is silent.
        if (FacingHelper.apply(level, pos, state, face)) {
            dev.torbevia.wired.WiredWalkers.LOGGER.info(
                    "[deployer] (fallback) placed {} at {} -> {}",
                    state.getBlock(), pos, face);
        }
    }
}
