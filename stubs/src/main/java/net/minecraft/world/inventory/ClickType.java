// Stand-in for Minecraft's ClickType: how a menu slot was clicked.
package net.minecraft.world.inventory;

/**
 * Minecraft's ClickType also has SWAP, CLONE, THROW, QUICK_CRAFT and PICKUP_ALL.
 */
public enum ClickType {
    /** A plain click: put down, pick up or swap with the stack on the cursor. */
    PICKUP,
    /** A shift-click: the menu's quickMoveStack moves the slot's stack. */
    QUICK_MOVE
}
