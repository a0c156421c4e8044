// Stand-in for Minecraft's Player: a named living entity with an inventory, messages and an open menu.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    /** The messages shown to the player (action bar and chat, command feedback), oldest first. */
    public final List<Component> messages = new ArrayList<>();
    /** The menu opened last through openMenu, or null while only the player's own inventory is. */
    @Nullable
    public AbstractContainerMenu containerMenu;
    private int containerCounter;

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        this.uuid = uuid;
        this.name = name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public GameProfile getGameProfile() {
        return new GameProfile(uuid, name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return inventory.getSelected();
    }

    @Override
    public float getEyeHeight() {
        // Minecraft lowers the eyes to 1.27 while crouching; here the height stays 1.62 with shift
        // down.
        return 1.62f;
    }

    /** Shows the message on the action bar (overlay) or in the chat: the player keeps it. */
    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(message);
    }

    /**
     * Builds the provider's menu under the next window id and makes it the open menu. Returns the
     * id, or empty when the provider is null or builds no menu.
     */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        // Minecraft first closes any menu already open; here the previous menu is simply replaced.
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }
}
