// Stand-in for NeoForge's RegisterEvent: posted on the mod bus once per registry, telling deferred
// registers of that registry to fill it.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    /** The key of the registry being filled now. */
    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }
}
