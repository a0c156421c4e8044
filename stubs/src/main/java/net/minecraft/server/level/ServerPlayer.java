// Stand-in for Minecraft's ServerPlayer: a player on the server, whose client (when it has one in this
// host) the loopback connection reaches.
package net.minecraft.server.level;

import host.Loopback;

import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    /** Opens the menu, and its screen on the player's client. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        OptionalInt containerId = super.openMenu(provider);
        if (containerId.isPresent()) Loopback.openScreen(this, containerMenu, provider.getDisplayName());
        return containerId;
    }
}
