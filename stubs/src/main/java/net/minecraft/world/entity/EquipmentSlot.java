// Stand-in for Minecraft's EquipmentSlot: the worn-item slots of a living entity.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    HEAD
}
