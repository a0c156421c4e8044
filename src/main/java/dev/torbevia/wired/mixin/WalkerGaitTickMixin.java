/*
 * Appends the mod's gait hooks to the end of the walker core's server tick and calls them in a
 * fixed order, each with the core block entity.
 */
package dev.torbevia.wired.mixin;

import dev.torbevia.content.WalkerCoreBlockEntity;
import dev.torbevia.wired.logic.DriveLog;
import dev.torbevia.wired.logic.FootSupport;
import dev.torbevia.wired.logic.GaitGovernor;
import dev.torbevia.wired.logic.GaitPresentation;
import dev.torbevia.wired.logic.JumpStraighten;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs the per-tick gait hooks after the walker core's server tick: the ride lift, the lag
 * filter, the jump window, the surge, then the drive log, which reports the lift and lag of
 * this tick.
 */
@Mixin(value = WalkerCoreBlockEntity.class, remap = false)
public abstract class WalkerGaitTickMixin {

    /**
     * require = 0 lets the game run without these hooks if serverTick is not found, and remap =
     * false uses the method name as written.
     */
    @Inject(method = "serverTick", at = @At("TAIL"), require = 0, remap = false)
    private void walkersWired$gaitHooks(CallbackInfo ci) {
        // The double cast turns the mixin instance into the core it is merged into.
        WalkerCoreBlockEntity self = (WalkerCoreBlockEntity) (Object) this;
        FootSupport.bias(self);
        FootSupport.apply(self);
        GaitGovernor.apply(self);
        JumpStraighten.tick(self);
        GaitPresentation.afterTick(self);
        DriveLog.tick(self);
    }
}
