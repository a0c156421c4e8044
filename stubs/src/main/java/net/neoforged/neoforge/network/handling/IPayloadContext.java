// Stand-in for NeoForge's IPayloadContext: what a payload handler knows about the connection the
// payload came in on. The host's loopback connection implements it.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player on the receiving side: the sender on the server, the local player on the client. */
    Player player();

    /** Runs the task on the receiving side's main thread. */
    void enqueueWork(Runnable task);
}
