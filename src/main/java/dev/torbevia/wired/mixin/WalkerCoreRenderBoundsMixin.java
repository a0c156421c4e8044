/*
 * Checks the render bounding box that the walker core renderer returns for a block entity and,
 * when it equals AABB.INFINITE, replaces it with a finite box around that block. With require = 0,
 * a target method that is not found does not stop the game from loading.
 */
package dev.torbevia.wired.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces an infinite render bounding box returned by {@code WalkerCoreRenderer}
 * with a finite box reaching 24 blocks around the block entity.
 */
@Mixin(targets = "dev.torbevia.client.WalkerCoreRenderer", remap = false)
public class WalkerCoreRenderBoundsMixin {

    /**
     * Adding this descriptor to the method name selects the overload that takes a BlockEntity and
     * returns an AABB.
     */
    private static final String BRIDGE_DESCRIPTOR = "(Lnet/minecraft/world/level/block/entity/BlockEntity;)Lnet/minecraft/world/phys/AABB;";

    @Inject(
            method = "getRenderBoundingBox" + BRIDGE_DESCRIPTOR,
            at = @At("RETURN"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private void walkersWired$finiteBounds(BlockEntity blockEntity, CallbackInfoReturnable<AABB> callback) {
        try {
            AABB bounds = callback.getReturnValue();
            if (bounds != null && blockEntity != null && bounds.equals(AABB.INFINITE)) {
                BlockPos origin = blockEntity.getBlockPos();
                // new AABB(origin) is the block's unit cube, and inflate(24.0) grows each side by
                // 24: origin (0,0,0) gives -24 to 25 on every axis, a 49-block cube.
                callback.setReturnValue(new AABB(origin).inflate(24.0));
            }
        } catch (Throwable fail) {
            dev.torbevia.wired.WiredWalkers.LOGGER.debug(
                    "[render] bounds fallback failed: {}", fail.toString());
        }
    }
}
