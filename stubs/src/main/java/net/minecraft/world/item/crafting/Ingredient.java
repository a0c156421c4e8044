// Stand-in for Minecraft's Ingredient: what an item may be repaired or crafted with; only the empty one is used.
package net.minecraft.world.item.crafting;

public final class Ingredient {
    /** Matches nothing. */
    public static final Ingredient EMPTY = new Ingredient();

    private Ingredient() {}
}
