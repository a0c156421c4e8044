// Stand-in for Ponder's PonderIndex: the plugins whose scenes Ponder shows; each plugin's scenes are
// registered as it is added.
package net.createmod.ponder.foundation;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

public final class PonderIndex {
    /** The storyboards registered for each component id. */
    public static final PonderSceneRegistrationHelper<ResourceLocation> SCENES = new PonderSceneRegistrationHelper<>();

    private PonderIndex() {}

    public static void addPlugin(PonderPlugin plugin) {
        plugin.registerScenes(SCENES);
    }
}
