/*
 * Exposes the "layers" field of LivingEntityRenderer through a generated getter, so other code can
 * read a renderer's list of render layers.
 */
package dev.torbevia.wired.mixin;

import java.util.List;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reach a {@link LivingEntityRenderer}'s render-layer list. */
@Mixin(LivingEntityRenderer.class)
public interface LivingLayersAccessor {
    @Accessor("layers")
    List<RenderLayer<?, ?>> wired$layers();
}
