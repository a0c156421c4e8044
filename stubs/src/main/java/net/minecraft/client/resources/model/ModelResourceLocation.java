// Stand-in for Minecraft's ModelResourceLocation: a model id plus its variant, e.g. a standalone model.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
    private static final String STANDALONE_VARIANT = "standalone";

    /** A model loaded on its own, not as part of a block state or item. */
    public static ModelResourceLocation standalone(ResourceLocation id) {
        return new ModelResourceLocation(id, STANDALONE_VARIANT);
    }

    @Override
    public String toString() {
        return id + "#" + variant;
    }
}
