package dev.torbevia.wired.logic;

/**
 * Stride values scoped to the leg currently being solved.
 *
 * Scopes nest: only the outermost {@link #enter} sets the values, and they are cleared when the
 * outermost scope is left.
 */
public final class StrideContext {
    private StrideContext() {}

    /** The active gear, or -1 outside a scope. */
    public static int gear = -1;

    /** Limb count of the machine being driven, or -1 outside a scope. */
    public static int legs = -1;

    public static boolean reverseKnee;

    public static double speed;

    public static boolean thrusting;

    public static void enter(int gearIn, int legsIn, boolean reverseKnee) {
        // Inner scopes keep the outer values, and their arguments are ignored.
        if (depth == 0) {
            gear = gearIn;
            legs = legsIn;
            StrideContext.reverseKnee = reverseKnee;
        }
        depth++;
    }

    /**
     * Closes one scope.
     *
     * @return true only when the outermost scope has closed
     */
    public static boolean leave() {
        // Depth never goes below zero. A leave at depth 0 still clears and returns true.
        if (depth > 0) depth--;
        if (depth == 0) {
            gear = -1;
            legs = -1;
            // speed and thrusting are not cleared here.
            reverseKnee = false;
            return true;
        }
        return false;
    }

    public static int depth() {
        return depth;
    }

    private static int depth = 0;

    /** On exactly two legs. */
    public static boolean biped() {
        // False outside a scope, where legs is -1.
        return legs == 2;
    }

    public static boolean active() {
        // A scope entered with a negative gear reads as inactive.
        return gear >= 0;
    }
}
