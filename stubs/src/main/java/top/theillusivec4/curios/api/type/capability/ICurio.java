// Stand-in for Curios' ICurio: the curio behaviour of one item stack.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;

public interface ICurio {

    ItemStack getStack();

    /** Whether the stack may go into the slot; any slot by default. */
    default boolean canEquip(SlotContext slotContext) {
        return true;
    }
}
