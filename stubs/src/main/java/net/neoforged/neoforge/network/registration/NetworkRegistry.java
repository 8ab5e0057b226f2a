/*
 * Holds payload registrations in one static map keyed by payload type; registrars add to it, and
 * the host encodes, decodes and dispatches payloads through it, with encode checking the
 * registered direction and decode rejecting unread bytes.
 */
package net.neoforged.neoforge.network.registration;

import com.mojang.logging.LogUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Stand-in for NeoForge's payload registry and the wire between the sides. The client and server of
 * this one process share the registrations made on RegisterPayloadHandlersEvent. Host API:
 * {@link #registrations}, {@link #has}, {@link #encode} / {@link #decode} (through the payload's
 * registered codec and a RegistryFriendlyByteBuf) and {@link #handle} (the registered handler with
 * a context for the receiving side).
 */
public final class NetworkRegistry {

    public record Registration(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
            IPayloadHandler<?> handler, boolean toServer, boolean optional, String version) {
    }

    private record Context(Player player, Consumer<Runnable> executor) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable task) {
            executor.accept(task);
        }
    }

    private static final Map<CustomPacketPayload.Type<?>, Registration> REGISTERED = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    static void register(Registration registration) {
        // A type registered again silently replaces its earlier registration here, whereas
        // NeoForge rejects a duplicate payload registration.
        REGISTERED.put(registration.type(), registration);
        LogUtils.getLogger().info("Registered payload {} ({}, version {}{})", registration.type().id(),
                registration.toServer() ? "to server" : "to client", registration.version(), registration.optional() ? ", optional" : "");
    }

    public static Collection<Registration> registrations() {
        return REGISTERED.values();
    }

    public static boolean has(CustomPacketPayload.Type<?> type) {
        return REGISTERED.containsKey(type);
    }

    public static boolean allOptional() {
        return REGISTERED.values().stream().allMatch(Registration::optional);
    }

    @SuppressWarnings("unchecked")
    public static byte[] encode(CustomPacketPayload payload, boolean toServer) {
        Registration registration = REGISTERED.get(payload.type());
        if (registration == null || registration.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent " + (toServer ? "to the server" : "to clients"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registration.codec()).encode(buf, payload);
        return buf.toByteArray();
    }

    public static CustomPacketPayload decode(CustomPacketPayload.Type<?> type, byte[] wire) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(wire);
        CustomPacketPayload payload = (CustomPacketPayload) REGISTERED.get(type).codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + type.id() + " left " + buf.readableBytes() + " bytes unread");
        }
        return payload;
    }

    @SuppressWarnings("unchecked")
    public static void handle(CustomPacketPayload payload, Player player, Consumer<Runnable> executor) {
        ((IPayloadHandler<CustomPacketPayload>) REGISTERED.get(payload.type()).handler()).handle(payload, new Context(player, executor));
    }
}
