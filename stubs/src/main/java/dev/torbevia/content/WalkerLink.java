// Stand-in for the walker mod's WalkerLink: items that can be linked to a walker, and reading that link.
package dev.torbevia.content;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class WalkerLink {

    private static final String KEY = "linkedWalker";

    private WalkerLink() {}

    /** The walker id stored in a block entity tag, or null. */
    @Nullable
    public static UUID read(@Nullable CompoundTag tag) {
        return tag != null && tag.hasUUID(KEY) ? tag.getUUID(KEY) : null;
    }

    /** Adds a "linked" line when the item is linked to a walker. */
    public static void tooltip(@Nullable UUID walker, List<Component> tooltip) {
        if (walker == null) return;
        tooltip.add(Component.literal("Linked to walker " + walker.toString().substring(0, 8))
                .withStyle(ChatFormatting.GRAY));
    }

    /** An item that remembers the walker it was linked to. */
    public interface Linkable {
        void link(ItemStack stack, UUID walker);

        @Nullable
        UUID linked(ItemStack stack);

        /** Shown to the player once the item is linked. */
        Component linkedMessage();
    }
}
