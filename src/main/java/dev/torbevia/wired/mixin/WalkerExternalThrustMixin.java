/*
 * Connects ExternalThrust to every walker physics substep. Before the substep it passes the core,
 * the rigid-body handle and the step length dt. After the substep it calls afterSubstep and then
 * kinematicOverride, each with the core and the handle. Both hooks use require = 0, so a substep
 * method that is not found is not fatal.
 */
package dev.torbevia.wired.mixin;

import dev.torbevia.content.WalkerCoreBlockEntity;
import dev.torbevia.wired.logic.ExternalThrust;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks {@code WalkerPhysics.substep} so {@link ExternalThrust} can act before
 * and after every physics substep of a walker.
 */
@Mixin(targets = "dev.torbevia.walker.WalkerPhysics", remap = false)
public class WalkerExternalThrustMixin {

    @Inject(
            method = "substep",
            at = @At("HEAD"),
            require = 0,
            remap = false
    )
    private static void walkersWired$beforeSubstep(
            WalkerCoreBlockEntity core,
            ServerSubLevel walker,
            dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle handle,
            double dt,
            CallbackInfo callbackInfo
    ) {
        ExternalThrust.beforeSubstep(core, handle, dt);
    }

    @Inject(
            method = "substep",
            at = @At("RETURN"),
            require = 0,
            remap = false
    )
    private static void walkersWired$afterSubstep(
            WalkerCoreBlockEntity core,
            ServerSubLevel walker,
            dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle handle,
            double dt,
            CallbackInfo callbackInfo
    ) {
        ExternalThrust.afterSubstep(core, handle);
        // Runs after afterSubstep on every substep, in this order, and receives no dt.
        ExternalThrust.kinematicOverride(core, handle);
    }
}
