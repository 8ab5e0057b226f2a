package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Stand-in for the server's connection to one player. A modded player's client registered the
 * same payloads as this process; a vanilla one none. {@link #send} carries a client-bound payload
 * through its codec to the client (printed, then handed to {@link #clientSink}); {@link #receive}
 * carries a server-bound payload from the client to the server's handler. A side that did not
 * register a payload never receives it. The client start calls {@link #setLocalClient} for its
 * own player so client-bound payloads reach the mod's client handlers.
 */
public class ServerGamePacketListenerImpl {

    public final ServerPlayer player;
    private final boolean modded;
    /** Where decoded client-bound payloads go; by default nowhere past the printed line. */
    public Consumer<CustomPacketPayload> clientSink = payload -> { };

    public ServerGamePacketListenerImpl(ServerPlayer player, boolean modded) {
        this.player = player;
        this.modded = modded;
    }

    /** Whether the player's client registered this payload. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return modded && NetworkRegistry.has(type);
    }

    /** Host: client-bound payloads are handled by the mod's handlers on the local client, as {@code localPlayer}. */
    public void setLocalClient(Player localPlayer, Consumer<Runnable> clientExecutor) {
        clientSink = payload -> NetworkRegistry.handle(payload, localPlayer, clientExecutor);
    }

    /** Server to client. */
    public void send(CustomPacketPayload payload) {
        String name = player.getGameProfile().getName();
        if (player.hasDisconnected() || !hasChannel(payload.type())) {
            System.out.println("[server -> " + name + "] " + payload.type().id() + " dropped: " + (player.hasDisconnected() ? "disconnected" : "no such channel"));
            return;
        }
        byte[] wire = NetworkRegistry.encode(payload, false);
        System.out.println("[server -> " + name + "] " + payload.type().id() + " (" + wire.length + " bytes)");
        clientSink.accept(NetworkRegistry.decode(payload.type(), wire));
    }

    /** Client to server: the server's registered handler runs with this player as the sender. */
    public void receive(CustomPacketPayload payload) {
        if (!player.server.hasChannel(payload.type())) {
            System.out.println("[" + player.getGameProfile().getName() + " -> server] " + payload.type().id() + " dropped: the server has no such channel");
            return;
        }
        byte[] wire = NetworkRegistry.encode(payload, true);
        NetworkRegistry.handle(NetworkRegistry.decode(payload.type(), wire), player, player.server::execute);
    }
}
