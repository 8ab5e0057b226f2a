package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's ChatComponent: the history of lines the player sent (arrow-up recall). */
public class ChatComponent {
    private final List<String> recentChat = new ArrayList<>();

    public void addRecentChat(String message) {
        if (recentChat.isEmpty() || !recentChat.get(recentChat.size() - 1).equals(message)) {
            recentChat.add(message);
        }
    }
}
