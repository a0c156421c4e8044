// Stand-in for Minecraft's ArmorItem: an item worn in an armor slot, made of an armor material.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public class ArmorItem extends Item {
    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
    }

    /** The armor piece, which decides the worn slot. */
    public enum Type {
        HELMET
    }
}
