// Stand-in for the walker mod's linker: used on an assembled walker core, it links the linkable items
// the player carries to that walker.
package dev.torbevia.content;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

public class WalkerLinkerItem extends Item {

    public WalkerLinkerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null || context.getLevel().isClientSide
                || !(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof WalkerCoreBlockEntity core)
                || !core.isAssembled()) {
            return InteractionResult.PASS;
        }
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.getItem() instanceof WalkerLink.Linkable linkable) {
                linkable.link(stack, core.walkerId());
                player.displayClientMessage(linkable.linkedMessage(), true);
            }
        }
        return InteractionResult.SUCCESS;
    }
}
