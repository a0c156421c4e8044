// Stand-in for NeoForge's RegisterCapabilitiesEvent: posted on the mod bus so mods attach
// capability providers to items and block entity types.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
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

    /** Gives block entities of the type the capability from the provider (used by the host). */
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability,
            BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        capability.addProvider(type, provider);
    }
}
