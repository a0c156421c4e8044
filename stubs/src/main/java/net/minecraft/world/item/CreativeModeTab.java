// Stand-in for Minecraft's CreativeModeTab: a creative-inventory tab built from a title, an icon and a display generator.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public final class CreativeModeTab {
    private CreativeModeTab() {}

    public static Builder builder() {
        return new Builder();
    }

    /** Takes the tab's title, icon and items; the stand-in shows no creative inventory, so none is kept. */
    public static final class Builder {
        private Builder() {}

        public Builder title(Component displayName) {
            return this;
        }

        public Builder icon(Supplier<ItemStack> iconGenerator) {
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator displayItemsGenerator) {
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab();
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
