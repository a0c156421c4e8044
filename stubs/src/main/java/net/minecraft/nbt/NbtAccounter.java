// Stand-in for Minecraft's NbtAccounter: the size budget for reading NBT.
package net.minecraft.nbt;

/** A read budget; this host only has the unlimited one. */
public final class NbtAccounter {
    private NbtAccounter() {}

    /** No limit on how much is read. */
    public static NbtAccounter unlimitedHeap() {
        // Holds no quota or depth count, unlike Minecraft's unlimitedHeap(), which still caps
        // nesting depth.
        return new NbtAccounter();
    }
}
