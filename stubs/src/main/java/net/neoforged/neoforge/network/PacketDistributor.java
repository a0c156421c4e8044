// Stand-in for NeoForge's PacketDistributor: hands each sent payload to a sink the host plugs in
// (its loopback connection). Payloads sent while no sink is set are dropped.
package net.neoforged.neoforge.network;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    @Nullable
    private static BiConsumer<ServerPlayer, CustomPacketPayload> playerSink;
    @Nullable
    private static Consumer<CustomPacketPayload> serverSink;

    private PacketDistributor() {}

    /** Server to one client. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload... payloads) {
        BiConsumer<ServerPlayer, CustomPacketPayload> sink = playerSink;
        if (sink == null) {
            return;
        }
        for (CustomPacketPayload payload : payloads) {
            sink.accept(player, payload);
        }
    }

    /** Client to server. */
    public static void sendToServer(CustomPacketPayload... payloads) {
        Consumer<CustomPacketPayload> sink = serverSink;
        if (sink == null) {
            return;
        }
        for (CustomPacketPayload payload : payloads) {
            sink.accept(payload);
        }
    }

}
