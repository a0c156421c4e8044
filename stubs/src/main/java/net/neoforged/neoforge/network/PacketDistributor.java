// Stand-in for NeoForge's PacketDistributor: sends payloads between server and client over the host's
// loopback connection.
package net.neoforged.neoforge.network;

import host.Loopback;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** Server to one client; a player with no client in this host receives nothing. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload... payloads) {
        for (CustomPacketPayload payload : payloads) {
            Loopback.toClient(player, payload);
        }
    }

    /** Client to server, over the local player's connection. */
    public static void sendToServer(CustomPacketPayload... payloads) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) throw new IllegalStateException("The client is not connected to a server");
        for (CustomPacketPayload payload : payloads) {
            connection.send(payload);
        }
    }
}
