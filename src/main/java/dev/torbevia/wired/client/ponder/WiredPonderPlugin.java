/*
 * Hooks the walkers_wired mod into Ponder: getModId names the namespace, and registerScenes links
 * the terminal component to a single storyboard.
 */
package dev.torbevia.wired.client.ponder;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

/** Registers our Ponder scenes. */
public final class WiredPonderPlugin implements PonderPlugin {

    @Override
    public String getModId() {
        return "walkers_wired";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // The component id uses the same namespace as getModId, and the storyboard's scene is
        // built by WiredPonderScenes.terminal.
        helper.forComponents(ResourceLocation.fromNamespaceAndPath("walkers_wired", "terminal"))
            .addStoryBoard("terminal", WiredPonderScenes::terminal);
    }
}
