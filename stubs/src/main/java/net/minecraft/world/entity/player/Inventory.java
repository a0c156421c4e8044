// Stand-in for Minecraft's Inventory: a player's 36 main slots (0-8 are the hotbar).
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    /** The selected hotbar slot, 0-8. */
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        super(36);
        this.player = player;
    }

    public ItemStack getSelected() {
        // Minecraft gives EMPTY when selected is outside 0-8; here any slot up to 35 is returned.
        return getItem(selected);
    }
}
