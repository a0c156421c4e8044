// Stand-in for Minecraft's ArmorItem: an item worn in an armor slot, made of an armor material.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    /** The armor piece, which decides the worn slot. */
    public enum Type {
        HELMET
    }
}
