package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Stand-in for Minecraft's server: a player list, ticks and the NeoForge server events; no world.
 * Host API: {@code new MinecraftServer(withMod)} (false: a server without the mod, which posts no
 * events to it and registered no payloads); {@link #start} posts ServerStartedEvent; {@link #tick}
 * runs the work queued by payload handlers, then posts ServerTickEvent.Post; {@link #stop} posts
 * ServerStoppingEvent and logs everyone out; {@link #addPlayer} joins a player whose client has the
 * mod's payloads (modded) or not; {@link #removePlayer} marks it disconnected and posts
 * PlayerLoggedOutEvent; {@link #broadcastChat} sends {@code <name> text} to everyone.
 */
public class MinecraftServer {

    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel("minecraft:overworld");
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final boolean withMod;

    public MinecraftServer(boolean withMod) {
        this.withMod = withMod;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** Whether this server registered the payload. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return withMod && NetworkRegistry.has(type);
    }

    /** Runs the task on the server thread at the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void start() {
        post(new ServerStartedEvent());
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        post(new ServerTickEvent.Post());
    }

    public void stop() {
        post(new ServerStoppingEvent());
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            removePlayer(player);
        }
    }

    /** Joins a player with an offline-mode id, at the world origin. */
    public ServerPlayer addPlayer(String name, boolean modded) {
        if (withMod && !modded && !NetworkRegistry.allOptional()) {
            throw new IllegalStateException(name + " cannot join: the server requires payloads their client lacks");
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, overworld, new GameProfile(id, name), modded);
        playerList.getPlayers().add(player);
        System.out.println("[server] " + name + " joined (" + (modded ? "modded" : "vanilla") + " client)");
        return player;
    }

    public void removePlayer(ServerPlayer player) {
        player.disconnect();
        post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.getPlayers().remove(player);
        System.out.println("[server] " + player.getGameProfile().getName() + " left");
    }

    public void broadcastChat(ServerPlayer sender, String text) {
        Component line = Component.literal("<" + sender.getGameProfile().getName() + "> " + text);
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            player.receiveChat(line, sender.getUUID());
        }
    }

    private void post(Event event) {
        if (withMod) {
            NeoForge.EVENT_BUS.post(event);
        }
    }
}
