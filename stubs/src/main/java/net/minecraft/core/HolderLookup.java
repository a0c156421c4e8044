// Stand-in for Minecraft's HolderLookup: only its Provider, the registry access handed to save/load code.
package net.minecraft.core;

/** Lookups into registries. */
public interface HolderLookup {
    /**
     * The registry access passed through save and load calls (ItemStack.save, parseOptional,
     * BlockEntity save/load). Registries are global in this host (BuiltInRegistries), so it
     * carries nothing; Level.registryAccess() returns an implementation.
     */
    interface Provider {}
}
