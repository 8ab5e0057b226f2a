package net.neoforged.neoforge.client.event;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's ClientPlayerNetworkEvent: the local player logged in to or out of a world. */
public abstract class ClientPlayerNetworkEvent extends Event {
    private final ClientPacketListener connection;

    /**
     * The player argument is dropped here, so unlike NeoForge's event this stub has no getPlayer.
     */
    protected ClientPlayerNetworkEvent(Player player, ClientPacketListener connection) {
        this.connection = connection;
    }

    public ClientPacketListener getConnection() { return connection; }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(Player player, ClientPacketListener connection) {
            super(player, connection);
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(Player player, ClientPacketListener connection) {
            super(player, connection);
        }
    }
}
