// Stand-in for Minecraft's LivingEntity: an entity with equipment slots (none filled in this host).
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        // Nothing in this host equips an entity.
        return ItemStack.EMPTY;
    }
}
