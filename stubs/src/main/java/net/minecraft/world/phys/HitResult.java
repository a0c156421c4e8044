// Stand-in for Minecraft's HitResult: what a look ray hit.
package net.minecraft.world.phys;

/** The result of a ray trace: what kind of thing it hit. */
public abstract class HitResult {
    public abstract Type getType();

    public enum Type {
        MISS,
        /**
         * Minecraft also has ENTITY.
         */
        BLOCK
    }
}
