// Stand-in for the walker mod's LegRuntime: one leg's live gait state.
package dev.torbevia.walker;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class LegRuntime {

    /** The built leg, or null while it is not built. */
    @Nullable
    public BuiltLeg built;
    /** True for arms, which are listed with the legs but do not carry the walker. */
    public boolean arm;
    public State state = State.STANCE;
    public boolean grounded;
    /** Ticks the foot has been unable to reach its target. */
    public int blockedTicks;
    /** Where the foot should stand, and where it actually is (null until measured). */
    public Vec3 anchor = new Vec3(0, 0, 0);
    @Nullable
    public Vec3 actualFoot;
    /** The leg's mounting yaw on the hull, in radians. */
    public double baseYaw;
    /** Extra lift while the foot hangs in the air, and the swing arc height. */
    public double hangLift;
    public double swingHeight;

    private final Gait gait;

    public LegRuntime(@Nullable BuiltLeg built, Gait gait) {
        this.built = built;
        this.gait = gait;
    }

    public Gait gait() {
        return gait;
    }

    /** Half of the longest stride this leg can take. */
    public double maxHalfStride() {
        return gait.stride() / 2.0;
    }

    /** Whether the foot is planted or swinging to its next spot. */
    public enum State { STANCE, SWING }

    /** A leg's gait settings: the hip height it stands at and its longest stride, in blocks. */
    public record Gait(double standHeight, double stride) {}
}
