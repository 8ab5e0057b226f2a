package net.neoforged.neoforge.client.event;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Stand-in for NeoForge's ClientChatReceivedEvent: a chat message arrived from the server, with
 * its sender's id (all zero for system messages).
 */
public class ClientChatReceivedEvent extends Event implements ICancellableEvent {
    private Component message;
    private final UUID sender;

    public ClientChatReceivedEvent(Component message, UUID sender) {
        this.message = message;
        this.sender = sender;
    }

    public Component getMessage() { return message; }

    public void setMessage(Component message) { this.message = message; }

    public UUID getSender() { return sender; }

    /** A system message; an overlay one is shown on the action bar, not in chat. */
    public static class System extends ClientChatReceivedEvent {
        private final boolean overlay;

        public System(Component message, boolean overlay) {
            super(message, new UUID(0L, 0L));
            this.overlay = overlay;
        }

        public boolean isOverlay() { return overlay; }
    }
}
