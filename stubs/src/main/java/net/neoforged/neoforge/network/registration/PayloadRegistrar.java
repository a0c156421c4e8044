// Stand-in for NeoForge's PayloadRegistrar: records, for each payload type, its direction, codec
// and handler in one shared table that the host's connection reads to encode, decode and handle.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<ResourceLocation, Registration<?>> REGISTRATIONS = new LinkedHashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /** A payload the client sends and the server handles. */
    public <T extends CustomPacketPayload> void playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(new Registration<>(type, Flow.TO_SERVER, version, codec, handler));
    }

    /** A payload the server sends and the client handles. */
    public <T extends CustomPacketPayload> void playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(new Registration<>(type, Flow.TO_CLIENT, version, codec, handler));
    }

    private static void add(Registration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (REGISTRATIONS.containsKey(id)) {
            throw new IllegalStateException("Payload registered twice: " + id);
        }
        REGISTRATIONS.put(id, registration);
    }

    /** The registration of the payload type with this id, or null if none. */
    public static Registration<?> registration(ResourceLocation id) {
        return REGISTRATIONS.get(id);
    }

    /** Which side a payload travels to. */
    public enum Flow {
        TO_SERVER,
        TO_CLIENT
    }

    /** One registered payload type. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, Flow flow,
            String version, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}
}
