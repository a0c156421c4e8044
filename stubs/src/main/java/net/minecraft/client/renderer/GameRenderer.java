// Stand-in for Minecraft's GameRenderer: post effects are not drawn, so checking for one does nothing.
package net.minecraft.client.renderer;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public class GameRenderer {
    /**
     * Minecraft's version swaps in a creeper, spider or enderman view shader for such an entity.
     */
    public void checkEntityPostEffect(@Nullable Entity entity) {
    }
}
