// Stand-in for NeoForge's RegisterCapabilitiesEvent: posted on the mod bus so mods attach
// capability providers to items and block entity types.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    public RegisterCapabilitiesEvent() {}

    /** Gives each of the items the capability from the provider. */
    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider,
            Item... items) {
        for (Item item : items) {
            capability.addProvider(item, provider);
        }
    }
}
