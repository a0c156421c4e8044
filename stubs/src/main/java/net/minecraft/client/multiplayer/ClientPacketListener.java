// Stand-in for Minecraft's ClientPacketListener: the client's connection to the server; present only while in a world.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ClientPacketListener {
    /** Carries a payload to the server side. */
    private final Consumer<CustomPacketPayload> toServer;

    public ClientPacketListener(Consumer<CustomPacketPayload> toServer) {
        this.toServer = toServer;
    }

    public void send(CustomPacketPayload payload) {
        toServer.accept(payload);
    }
}
