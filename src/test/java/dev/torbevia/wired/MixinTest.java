/*
 * Checks the render bounds that the walker core renderer gives for a terminal block entity.
 */
package dev.torbevia.wired;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.torbevia.client.WalkerCoreRenderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class MixinTest {

    @Test
    void walkerRenderBoundsBecomeFinite() {
        // Loads the mod before any of its registry entries is read.
        TestHost.gameDir();
        BlockEntity terminal = WiredWalkers.TERMINAL_BE.get().create(new BlockPos(10, 64, -3),
                WiredWalkers.TERMINAL.get().defaultBlockState());
        // The expected box is the block's cell, 10,64,-3 to 11,65,-2, grown by 24 on every side.
        assertEquals(new AABB(-14, 40, -27, 35, 89, 22), new WalkerCoreRenderer().getRenderBoundingBox(terminal));
    }
}
