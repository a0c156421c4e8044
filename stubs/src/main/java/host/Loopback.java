// The host's loopback connection between its client and the integrated server: each payload is encoded
// with the StreamCodec registered for its type, decoded again, and handed to the handler registered for
// it on the other side.
package host;

import io.netty.buffer.Unpooled;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Loopback {
    private Loopback() {}

    /** From the player's client to the server: the handler's queued work runs on the server's next tick. */
    static void toServer(ServerPlayer sender, CustomPacketPayload payload) {
        deliver(payload, PayloadRegistrar.Flow.TO_SERVER, sender, task -> onServer(sender, task));
    }

    /**
     * Runs what arrived from the player's client on the server's next tick, as packets are handled;
     * dropped when the player has left by then, as what a closed connection sent is.
     */
    static void onServer(ServerPlayer sender, Runnable task) {
        sender.server.tell(new TickTask(sender.server.getTickCount(), () -> {
            if (sender.server.getPlayerList().getPlayers().contains(sender)) task.run();
        }));
    }

    /** From the server to the player's client, whose handler work runs at once; nothing when it has none. */
    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        LocalPlayer local = Client.local(player);
        if (local != null) deliver(payload, PayloadRegistrar.Flow.TO_CLIENT, local, Runnable::run);
    }

    /** The server opened a menu for the player: their client opens its screen. */
    public static void openScreen(ServerPlayer player, AbstractContainerMenu menu, Component title) {
        if (Client.local(player) != null) Client.openScreen(menu.getType(), menu.containerId, title);
    }

    private static void deliver(CustomPacketPayload payload, PayloadRegistrar.Flow flow, Player receiver,
                                java.util.function.Consumer<Runnable> work) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.registration(payload.type().id());
        if (registration == null || registration.flow() != flow) {
            throw new IllegalStateException("No payload " + payload.type().id() + " registered " + flow);
        }
        handle(registration, payload, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public void enqueueWork(Runnable task) {
                work.accept(task);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(PayloadRegistrar.Registration<T> registration,
                                                               CustomPacketPayload payload, IPayloadContext context) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buf, (T) payload);
        registration.handler().handle(registration.codec().decode(buf), context);
    }
}
