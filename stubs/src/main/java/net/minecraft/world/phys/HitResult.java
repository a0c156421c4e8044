// Stand-in for Minecraft's HitResult: what a look ray hit.
package net.minecraft.world.phys;

/** The result of a ray trace: where it ended and what kind of thing it hit. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public abstract Type getType();

    public enum Type {
        MISS,
        BLOCK
    }
}
