// Stand-in for Minecraft's HumanoidModel: a biped model whose head part layers attach to.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    /**
     * Minecraft's model also has hat, body, arm and leg parts.
     */
    public final ModelPart head = new ModelPart();
}
