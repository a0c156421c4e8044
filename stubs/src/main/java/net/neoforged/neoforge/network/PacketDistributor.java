// Stand-in for NeoForge's PacketDistributor: sends payloads between server and client. This host
// has no connection yet, so sent payloads go nowhere.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** Server to one client. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload... payloads) {
    }

    /** Client to server. */
    public static void sendToServer(CustomPacketPayload... payloads) {
    }
}
