// Stand-in for the walker mod's BuiltLeg: the physical leg as built, its segment sub-levels and rest pose.
package dev.torbevia.walker;

import java.util.List;
import java.util.UUID;

public class BuiltLeg {

    /** The leg's segment sub-levels, anchor first. */
    public final List<UUID> segments;
    /** Joint pivots at rest, {x, y, z} each, anchor first, in the walker's frame. */
    public final double[][] restPivots;
    /** Where the foot stands at rest, {x, y, z}. */
    public final double[] standFoot;

    public BuiltLeg(List<UUID> segments, double[][] restPivots, double[] standFoot) {
        this.segments = segments;
        this.restPivots = restPivots;
        this.standFoot = standFoot;
    }
}
