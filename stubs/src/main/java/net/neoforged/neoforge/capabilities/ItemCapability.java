// Stand-in for NeoForge's ItemCapability: a named capability of item stacks, with the providers
// registered per item in RegisterCapabilitiesEvent.
package net.neoforged.neoforge.capabilities;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemCapability<T, C> {
    private final ResourceLocation name;
    private final Map<Item, ICapabilityProvider<ItemStack, C, T>> providers = new IdentityHashMap<>();

    private ItemCapability(ResourceLocation name) {
        this.name = name;
    }

    /** A capability that takes no context. */
    public static <T> ItemCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        // New each call, typeClass ignored; NeoForge reuses the one for that name.
        return new ItemCapability<>(name);
    }

    void addProvider(Item item, ICapabilityProvider<ItemStack, C, T> provider) {
        // Replaces any earlier provider; NeoForge keeps and tries them all.
        providers.put(item, provider);
    }

    /** The capability of the stack for the context, from its item's provider; null if it has none. */
    @Nullable
    public T getCapability(ItemStack stack, C context) {
        ICapabilityProvider<ItemStack, C, T> provider = stack.isEmpty() ? null : providers.get(stack.getItem());
        return provider == null ? null : provider.getCapability(stack, context);
    }

    @Override
    public String toString() {
        return "ItemCapability[" + name + "]";
    }
}
