// Stand-in for NeoForge's ServerLifecycleHooks: knows the running server, set by the host.
package net.neoforged.neoforge.server;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    @Nullable
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    /** The running server, or null when none runs. */
    @Nullable
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Set by the host when its server starts, and back to null when it stops. */
    public static void setCurrentServer(@Nullable MinecraftServer server) {
        // Not in NeoForge, whose own server hooks set this field.
        currentServer = server;
    }
}
