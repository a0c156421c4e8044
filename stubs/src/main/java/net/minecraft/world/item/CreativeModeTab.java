// Stand-in for Minecraft's CreativeModeTab: a creative-inventory tab built from a title, an icon and a display generator.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public final class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;

    private CreativeModeTab(Builder builder) {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return displayName;
    }

    /**
     * The supplier runs on every call, whereas Minecraft keeps the first stack it gives.
     */
    public ItemStack getIconItem() {
        return iconGenerator.get();
    }

    /** The tab's items in display order, as its generator gives them now. */
    public List<ItemStack> getDisplayItems() {
        // The generator runs anew on each call, whereas Minecraft hands out the contents cached by
        // its last buildContents.
        List<ItemStack> items = new ArrayList<>();
        displayItemsGenerator.accept(new ItemDisplayParameters(), item -> items.add(new ItemStack(item)));
        return items;
    }

    /** Takes the tab's title, icon and items. */
    public static final class Builder {
        private Component displayName;
        private Supplier<ItemStack> iconGenerator;
        private DisplayItemsGenerator displayItemsGenerator;

        private Builder() {}

        public Builder title(Component displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder icon(Supplier<ItemStack> iconGenerator) {
            this.iconGenerator = iconGenerator;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator displayItemsGenerator) {
            this.displayItemsGenerator = displayItemsGenerator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }

    /** Fills a tab: called with the parameters and an output taking each item in display order. */
    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    /** What the tab is built for (enabled features, operator tab setting); nothing is read from it here. */
    public static final class ItemDisplayParameters {
        private ItemDisplayParameters() {}
    }

    /** Receives the tab's items. */
    @FunctionalInterface
    public interface Output {
        void accept(Item item);
    }
}
