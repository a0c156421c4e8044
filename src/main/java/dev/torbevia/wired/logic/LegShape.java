package dev.torbevia.wired.logic;

import dev.torbevia.walker.BuiltLeg;
import dev.torbevia.walker.LegRuntime;

/**
 * Classifies a leg's joint line from its rest pivots.
 *
 * Every joint after the anchor is projected onto the anchor-to-foot line, and the largest
 * sideways deviation in the leg's local frame is read. A deviation below -0.05 counts as a
 * reverse knee. Legs without enough rest pivots read as not reversed.
 */
public final class LegShape {

    private LegShape() {}

    public static boolean isReverseKnee(LegRuntime leg) {
        BuiltLeg built = leg.built;
        double[][] rp = built.restPivots;
        if (rp == null || rp.length < 2) return false;
        double[] anchor = rp[0];
        double[] foot = built.standFoot;

        double dx = foot[0] - anchor[0], dy = foot[1] - anchor[1], dz = foot[2] - anchor[2];
        double len2 = dx * dx + dy * dy + dz * dz;
        // A foot at the anchor gives no line to project onto.
        if (len2 < 1.0e-6) return false;

        // Local lateral frame: rotate about Y by the leg's base yaw.
        double c = Math.cos(leg.baseYaw), s = -Math.sin(leg.baseYaw);
        double ax = anchor[0] * c + anchor[2] * s;
        double fx = foot[0] * c + foot[2] * s;

        double worst = 0.0;
        for (int i = 1; i < rp.length; i++) {
            double px = rp[i][0] * c + rp[i][2] * s;
            double t = ((rp[i][0] - anchor[0]) * dx + (rp[i][1] - anchor[1]) * dy
                    + (rp[i][2] - anchor[2]) * dz) / len2;
            // Clamped so that pivots beyond either end compare with the nearest end.
            t = Math.max(0.0, Math.min(1.0, t));
            double dev = px - (ax + t * (fx - ax));
            // Keeps the sign of the largest deviation, and that sign decides the result.
            if (Math.abs(dev) > Math.abs(worst)) worst = dev;
        }
        // Example: -0.08 reads as reversed, -0.04 does not.
        return worst < -0.05;
    }
}
