package dev.torbevia.wired.content;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;

/**
 * Per-thread holder for a pending deployer target face, published with push, read with peek and
 * removed with clear.
 */
public final class DeployerOverride {

    private static final ThreadLocal<Direction> PENDING = new ThreadLocal<>();

    private DeployerOverride() {
    }

    /**
     * Null clears the value, same as clear(). The value is held per thread, so only code on this
     * thread sees it through peek().
     */
    public static void push(@Nullable Direction face) {
        if (face == null) {
            PENDING.remove();
        } else {
            PENDING.set(face);
        }
    }

    @Nullable
    public static Direction peek() {
        return PENDING.get();
    }

    public static void clear() {
        PENDING.remove();
    }
}
