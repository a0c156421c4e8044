// Stand-in for Curios' SlotContext: which curio slot (by identifier, e.g. "head") on which entity.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

public record SlotContext(String identifier, LivingEntity entity) {}
