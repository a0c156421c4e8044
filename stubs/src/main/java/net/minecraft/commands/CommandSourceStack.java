// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with what permission level, and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    private final ServerLevel level;
    private final Vec3 position;
    @Nullable
    private final Entity entity;
    private final int permissionLevel;

    /**
     * A source at position in level, run by entity (null for the console) with the given
     * permission level (4 for the console). Feedback goes to a running player, else to standard
     * output.
     */
    public CommandSourceStack(ServerLevel level, Vec3 position, @Nullable Entity entity, int permissionLevel) {
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    /** The server console: no entity, permission level 4, at the origin of the level. */
    public static CommandSourceStack console(ServerLevel level) {
        return new CommandSourceStack(level, new Vec3(0, 0, 0), null, 4);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    /** The running player; fails when the source is not a player. */
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** Sends feedback; allowLogging (tell other operators) is not modelled. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // Always calls the supplier; Minecraft calls it only when someone will receive the
        // feedback.
        feedback(message.get(), "[command] ");
    }

    public void sendFailure(Component message) {
        // Minecraft styles failures red; here they go out unstyled.
        feedback(message, "[command] error: ");
    }

    private void feedback(Component message, String consolePrefix) {
        if (entity instanceof Player player) {
            player.displayClientMessage(message, false);
        } else {
            System.out.println(consolePrefix + message.getString());
        }
    }
}
