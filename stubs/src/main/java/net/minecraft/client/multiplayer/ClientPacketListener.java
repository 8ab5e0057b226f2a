package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for Minecraft's ClientPacketListener: the client's end of its connection. It knows the
 * payload channels the server registered, the players on the server (with their skins), sends
 * chat lines to the server through the host's hook, and turns chat from the server into
 * ClientChatReceivedEvent on the main thread.
 */
public class ClientPacketListener {
    private final Predicate<CustomPacketPayload.Type<?>> serverChannels;
    private final Consumer<String> chatToServer;
    private final Map<UUID, PlayerInfo> players = new ConcurrentHashMap<>();

    /**
     * @param serverChannels whether the server registered a payload type
     * @param chatToServer   takes each chat line (or "/command") the player sends
     */
    public ClientPacketListener(Predicate<CustomPacketPayload.Type<?>> serverChannels, Consumer<String> chatToServer) {
        this.serverChannels = serverChannels;
        this.chatToServer = chatToServer;
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return serverChannels.test(type);
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return players.get(id);
    }

    public PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo info : players.values()) {
            if (info.getProfile().getName().equals(name)) return info;
        }
        return null;
    }

    /** Sends a chat line, or a command when it starts with "/", to the server. */
    public void sendChat(String line) {
        chatToServer.accept(line);
    }

    // ------------------------------------------------------------ host side

    /** A player joined the server: they appear in the player list. */
    public void addPlayer(GameProfile profile) {
        players.put(profile.getId(), new PlayerInfo(profile));
    }

    /** The server sent a player's chat line. */
    public void handleChat(Component message, UUID sender) {
        Minecraft.getInstance().execute(() -> NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent(message, sender)));
    }

    /** The server sent a system message; an overlay one belongs on the action bar. */
    public void handleSystemChat(Component message, boolean overlay) {
        Minecraft.getInstance().execute(() -> NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent.System(message, overlay)));
    }
}
