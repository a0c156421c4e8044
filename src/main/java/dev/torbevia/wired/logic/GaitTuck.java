package dev.torbevia.wired.logic;

/**
 * Thrust scaling while {@link StrideContext#thrusting} is set.
 */
public final class GaitTuck {

    /** Factor thrust is left with while frozen. */
    private static final double FROZEN = 0.02;

    private GaitTuck() {}

    /** The factor thrust is scaled by: 1.0 normally, tiny while thrusting. */
    public static double factor() {
        // Thrust keeps 2% while the flag is set.
        return StrideContext.thrusting ? FROZEN : 1.0;
    }

    public static boolean frozen() {
        // Same flag as factor, as a boolean.
        return StrideContext.thrusting;
    }
}
