// Stand-in for Minecraft's Entity: a thing in a level with an id, a position and a facing.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot;
    private float xRot;
    private boolean shiftKeyDown;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Yaw in degrees: 0 looks south (+Z), 90 looks west (-X). */
    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** Pitch in degrees: positive looks down. */
    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** Nothing here hides an entity. */
    public boolean isInvisible() {
        return false;
    }

    public float getEyeHeight() {
        // Minecraft takes the eye height from the entity's size; here the base value is 0, so the
        // eyes sit at the feet unless a subclass overrides it.
        return 0.0f;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** Unit vector the entity looks along, from its yaw and pitch. */
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored: unlike Minecraft, no previous rotation is kept to blend with, so
        // the current yaw and pitch are always used.
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(getXRot());
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /**
     * Casts a ray from the eyes along the view vector for up to distance blocks and returns the
     * first non-air block it enters (every block counts as a full cube; fluids are not treated
     * apart). With no block in reach the result is a MISS at the ray's end.
     */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 from = getEyePosition();
        Vec3 dir = getViewVector(partialTick);
        Vec3 to = new Vec3(from.x + dir.x * distance, from.y + dir.y * distance, from.z + dir.z * distance);
        int bx = (int) Math.floor(from.x), by = (int) Math.floor(from.y), bz = (int) Math.floor(from.z);
        int sx = (int) Math.signum(dir.x), sy = (int) Math.signum(dir.y), sz = (int) Math.signum(dir.z);
        // Ray length (in units of distance along dir) to the next block boundary on each axis.
        double tx = boundary(from.x, dir.x, bx), ty = boundary(from.y, dir.y, by), tz = boundary(from.z, dir.z, bz);
        double dtx = sx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dir.x);
        double dty = sy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dir.y);
        double dtz = sz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dir.z);
        Direction face = null;
        double t = 0.0;
        while (t <= distance) {
            BlockPos pos = new BlockPos(bx, by, bz);
            if (face != null && !level.getBlockState(pos).isAir()) {
                Vec3 hit = new Vec3(from.x + dir.x * t, from.y + dir.y * t, from.z + dir.z * t);
                return new BlockHitResult(hit, face, pos, false);
            }
            if (tx <= ty && tx <= tz) {
                t = tx;
                tx += dtx;
                bx += sx;
                face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                t = ty;
                ty += dty;
                by += sy;
                face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz;
                tz += dtz;
                bz += sz;
                face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        // A miss faces back along the ray's main axis.
        Direction missFace = Math.abs(dir.x) >= Math.abs(dir.y) && Math.abs(dir.x) >= Math.abs(dir.z)
                ? (dir.x > 0 ? Direction.WEST : Direction.EAST)
                : Math.abs(dir.y) >= Math.abs(dir.z) ? (dir.y > 0 ? Direction.DOWN : Direction.UP)
                : (dir.z > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.miss(to, missFace, BlockPos.containing(to));
    }

    private static double boundary(double start, double dir, int block) {
        if (dir > 0) return (block + 1 - start) / dir;
        if (dir < 0) return (block - start) / dir;
        return Double.POSITIVE_INFINITY;
    }
}
