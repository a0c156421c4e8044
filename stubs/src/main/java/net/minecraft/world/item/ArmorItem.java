// Stand-in for Minecraft's ArmorItem: an item worn in an armor slot, made of an armor material.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Holder<ArmorMaterial> getMaterial() {
        return material;
    }

    /** The defense points the material gives this piece (0 if it names none for it). */
    public int getDefense() {
        return material.value().defense().getOrDefault(type, 0);
    }

    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    /** The armor piece, which decides the worn slot. */
    public enum Type {
        /**
         * Only HELMET exists here; Minecraft's Type also has CHESTPLATE, LEGGINGS, BOOTS and BODY.
         */
        HELMET(EquipmentSlot.HEAD);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) {
            this.slot = slot;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }
    }
}
