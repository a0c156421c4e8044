// Stand-in for Minecraft's Tag: a node of NBT data (here a compound or a list).
package net.minecraft.nbt;

/** An NBT value. Type ids follow NBT: 1 byte/boolean, 3 int, 8 string, 9 list, 10 compound, 11 UUID. */
public interface Tag {
    /**
     * Only the compound id is declared here; Minecraft's Tag declares a constant for every type.
     */
    byte TAG_COMPOUND = 10;

    /** This tag's type id. */
    byte getId();

    /** A deep copy. */
    Tag copy();
}
