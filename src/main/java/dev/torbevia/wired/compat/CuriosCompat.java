/*
 * Lets the pilot goggles sit in a Curios slot, and lets other code ask whether an entity wears
 * them there. registerCapabilities attaches an ICurio to the goggles item when the capability
 * event fires, and wornInAccessory scans the wearer's equipped curios.
 */
package dev.torbevia.wired.compat;

import dev.torbevia.wired.WiredWalkers;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.CuriosCapability;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;

/** Makes the pilot goggles wearable as a Curios accessory. */
public final class CuriosCompat {
    private static final String HEAD = "head";

    private CuriosCompat() {}

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Each stack gets its own ICurio that hands back that same stack; canEquip returns true
        // for every slot, so this code sets no slot limit.
        event.registerItem(CuriosCapability.ITEM,
            (stack, ctx) -> new ICurio() {
                @Override
                public ItemStack getStack() {
                    return stack;
                }

                @Override
                public boolean canEquip(SlotContext slot) {
                    return true;
                }
            },
            WiredWalkers.PILOT_GOGGLES.get());
    }

    /** True if the entity has the goggles in any equipped Curios slot. */
    public static boolean wornInAccessory(LivingEntity who) {
        // An entity without a Curios inventory gives an empty Optional, so the result falls back
        // to false.
        return CuriosApi.getCuriosInventory(who)
            .map(inv -> {
                var equipped = inv.getEquippedCurios();
                // Stops at the first goggles stack found, so any number of matches still gives
                // true.
                for (int i = 0; i < equipped.getSlots(); i++) {
                    if (equipped.getStackInSlot(i).is(WiredWalkers.PILOT_GOGGLES.get())) return true;
                }
                return false;
            })
            .orElse(false);
    }
}
