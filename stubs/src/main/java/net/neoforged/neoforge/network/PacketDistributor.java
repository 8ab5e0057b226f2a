package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Stand-in for NeoForge's PacketDistributor. Server-bound payloads go through the local client's
 * connection, which the client start sets with {@link #setClientConnection} on joining (the server
 * side of its own player) and clears on leaving.
 */
public final class PacketDistributor {

    private static ServerGamePacketListenerImpl clientConnection;

    private PacketDistributor() {
    }

    public static void setClientConnection(ServerGamePacketListenerImpl connection) {
        clientConnection = connection;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        if (clientConnection == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + ": not connected to a server");
        }
        clientConnection.receive(payload);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(payload);
    }
}
