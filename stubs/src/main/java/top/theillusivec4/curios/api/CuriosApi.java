// Stand-in for Curios' CuriosApi: finds an entity's curio inventory. Players have one, with a
// single "head" slot that takes only a stack whose curio may be equipped there; other entities
// have none.
package top.theillusivec4.curios.api;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {

    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {}

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!(entity instanceof Player)) return Optional.empty();
        synchronized (INVENTORIES) {
            return Optional.of(INVENTORIES.computeIfAbsent(entity, Inventory::new));
        }
    }

    /** Curio slots holding one stack each; equipping is an insert. */
    private static final class Inventory implements ICuriosItemHandler, IItemHandler {
        private static final String[] IDENTIFIERS = {"head"};
        private final ItemStack[] slots = {ItemStack.EMPTY};
        // Weak, so the inventory does not keep its key alive in INVENTORIES.
        private final WeakReference<LivingEntity> owner;

        Inventory(LivingEntity owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override public IItemHandler getEquippedCurios() { return this; }

        @Override public int getSlots() { return slots.length; }

        @Override public ItemStack getStackInSlot(int slot) { return slots[slot]; }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (stack.isEmpty() || !slots[slot].isEmpty()) return stack;
            ICurio curio = CuriosCapability.ITEM.getCapability(stack, null);
            if (curio == null || !curio.canEquip(new SlotContext(IDENTIFIERS[slot], owner.get()))) return stack;
            if (!simulate) slots[slot] = stack.copyWithCount(1);
            return stack.getCount() > 1 ? stack.copyWithCount(stack.getCount() - 1) : ItemStack.EMPTY;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack held = slots[slot];
            if (amount <= 0 || held.isEmpty()) return ItemStack.EMPTY;
            if (!simulate) slots[slot] = ItemStack.EMPTY;
            return held.copy();
        }
    }
}
