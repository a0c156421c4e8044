// Stand-in for Ponder's PonderPlugin: a mod's entry point for registering its Ponder scenes.
package net.createmod.ponder.api.registration;

import net.minecraft.resources.ResourceLocation;

public interface PonderPlugin {

    /** The namespace whose scenes this plugin registers. */
    String getModId();

    /** Registers scenes against item or block ids; nothing by default. */
    default void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
    }
}
