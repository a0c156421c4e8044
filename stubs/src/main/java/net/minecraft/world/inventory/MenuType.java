// Stand-in for Minecraft's MenuType: a registered kind of menu.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
