// Stand-in for Curios' ICuriosItemHandler: an entity's curio inventory.
package top.theillusivec4.curios.api.type.capability;

import net.neoforged.neoforge.items.IItemHandler;

public interface ICuriosItemHandler {

    /** Every equipped curio slot, across all slot types. */
    IItemHandler getEquippedCurios();
}
