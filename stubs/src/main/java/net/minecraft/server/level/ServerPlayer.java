package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Minecraft's ServerPlayer: a player on the server with a profile, a level and a
 * position, its connection and its server. Chat sent to it is printed as that player's chat and
 * handed to {@link #chatSink} (sender id, or null for a system message); the client start points the
 * local player's sink at its chat. The server marks it disconnected when it leaves.
 */
public class ServerPlayer extends Player {

    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;
    public BiConsumer<Component, UUID> chatSink = (message, sender) -> { };
    private ServerLevel level;
    private double x;
    private double y;
    private double z;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, boolean modded) {
        super(level, profile);
        this.server = server;
        this.level = level;
        this.connection = new ServerGamePacketListenerImpl(this, modded);
    }

    @Override
    public ServerLevel level() {
        return level;
    }

    /** Host: puts the player at a position in a level. */
    public void moveTo(ServerLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double distanceToSqr(ServerPlayer other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    /** Host: the connection closed. */
    public void disconnect() {
        disconnected = true;
    }

    public void sendSystemMessage(Component message) {
        receiveChat(message, null);
    }

    /** Host: a chat line reaches this player's client. */
    public void receiveChat(Component message, UUID sender) {
        System.out.println("[chat -> " + getGameProfile().getName() + "] " + message.getString());
        chatSink.accept(message, sender);
    }
}
