/*
 * After WalkerCoreBlockEntity.setLegs returns on a server, resets the velocity of each live
 * segment sub-level of the given legs through the physics pipeline. It then queues the same reset
 * on the server, stamped with the next tick count, for the walker's legs at that later time. Both
 * passes skip legs with no built data and segments whose sub-level is missing, is not a
 * ServerSubLevel, or is removed. Only the first pass counts resets for the log.
 */
package dev.torbevia.wired.mixin;

import dev.torbevia.content.WalkerCoreBlockEntity;
import dev.torbevia.walker.LegRuntime;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After a walker's legs are set, zero any residual velocity on their segments,
 * and once more on the following server tick.
 */
@Mixin(value = WalkerCoreBlockEntity.class, remap = false)
public abstract class RebuildStabilizeMixin {

    private RebuildStabilizeMixin() {}

    @Inject(method = "setLegs", at = @At("RETURN"), remap = false)
    private void wired$stabilize(java.util.List<LegRuntime> legs, CallbackInfo ci) {
        WalkerCoreBlockEntity self = (WalkerCoreBlockEntity)(Object)this;
        // Stops on anything but a server level; the pattern also binds level for the code below.
        if (!(self.getLevel() instanceof ServerLevel level)) return;
        var container = dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(level);
        if (container == null) return;
        var pipeline = dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem
                .require(level).getPipeline();
        int zeroed = 0;
        if (legs != null) {
            for (var leg : legs) {
                // Legs with no built data have no segment ids to walk.
                if (leg.built == null) continue;
                for (java.util.UUID id : leg.built.segments) {
                    var sub = container.getSubLevel(id);
                    // Skip segments that have already been removed.
                    if (sub instanceof dev.ryanhcode.sable.sublevel.ServerSubLevel s
                            && !s.isRemoved()) {
                        // A failed reset is swallowed and not counted, and the loop goes on to the
                        // next segment.
                        try { pipeline.resetVelocity(s); zeroed++; }
                        catch (Throwable ignored) {}
                    }
                }
            }
        }
        // Repeat on the next tick for the walker's current legs.
        net.minecraft.server.MinecraftServer server = level.getServer();
        // The task reads self.legs when it runs, so it covers whatever legs the walker has then,
        // not the list passed in. It reuses the container and pipeline captured here.
        server.tell(new net.minecraft.server.TickTask(server.getTickCount() + 1, () -> {
            for (var leg : self.legs) {
                if (leg.built == null) continue;
                for (java.util.UUID id : leg.built.segments) {
                    var sub = container.getSubLevel(id);
                    if (sub instanceof dev.ryanhcode.sable.sublevel.ServerSubLevel s
                            && !s.isRemoved()) {
                        try { pipeline.resetVelocity(s); } catch (Throwable ignored) {}
                    }
                }
            }
        }));
        // Logs only when at least one segment was reset in the first pass.
        if (zeroed > 0) {
            dev.torbevia.wired.WiredWalkers.LOGGER.info(
                    "[stabilize] rebuild at {}: cleared velocity on {} segments",
                    self.getBlockPos(), zeroed);
        }
    }
}
