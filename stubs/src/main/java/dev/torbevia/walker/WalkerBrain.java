// Stand-in for the walker mod's WalkerBrain: shared gait limits.
package dev.torbevia.walker;

public final class WalkerBrain {

    /** Largest hull lean, in radians. */
    public static final double MAX_LEAN = 0.35;

    /** Target speed per gear, in blocks per second; index 0 is gear 1. */
    public static final double[] GEAR_SPEED = {0.5, 1.0, 2.2, 4.0, 5.5};

    private WalkerBrain() {}
}
