package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

/**
 * Stand-in for Minecraft's ChatScreen: one input line that typing edits (Backspace, Ctrl+V pastes
 * text). Enter posts ClientChatEvent and, unless it is canceled, keeps the line in the recent chat
 * and sends it to the server, then closes; Escape closes.
 */
public class ChatScreen extends Screen {
    private static final int MAX_LENGTH = 256;

    private String input;

    public ChatScreen(String initial) {
        super(Component.literal("Chat screen"));
        this.input = initial;
    }

    /** Host: the text in the input line. */
    @Override
    public boolean charTyped(char c, int modifiers) {
        if (c < ' ' || c == 127) return false;
        insertText(String.valueOf(c), false);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        switch (keyCode) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                handleChatInput(input, true);
                if (minecraft.screen == this) minecraft.setScreen(null);
                return true;
            }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (!input.isEmpty()) input = input.substring(0, input.offsetByCodePoints(input.length(), -1));
                return true;
            }
            case GLFW.GLFW_KEY_V -> {
                if (!hasControlDown()) return false;
                // As the game does, a clipboard without text pastes nothing and logs no GLFW error.
                GLFWErrorCallback previous = GLFW.glfwSetErrorCallback(null);
                String clip = GLFW.glfwGetClipboardString(minecraft.getWindow().getWindow());
                GLFW.glfwSetErrorCallback(previous);
                if (clip != null) insertText(clip, false);
                return true;
            }
            default -> {
                return super.keyPressed(keyCode, scanCode, modifiers);
            }
        }
    }

    @Override
    protected void insertText(String text, boolean overwrite) {
        String next = overwrite ? text : input + text;
        input = next.length() > MAX_LENGTH ? next.substring(0, MAX_LENGTH) : next;
    }

    /** Posts ClientChatEvent for the trimmed line; unless canceled, records and sends what it holds then. */
    public void handleChatInput(String message, boolean addToRecentChat) {
        message = message.trim();
        if (message.isEmpty()) return;
        ClientChatEvent event = NeoForge.EVENT_BUS.post(new ClientChatEvent(message));
        if (event.isCanceled() || event.getMessage().isEmpty()) return;
        if (addToRecentChat) minecraft.gui.getChat().addRecentChat(event.getMessage());
        if (minecraft.getConnection() != null) minecraft.getConnection().sendChat(event.getMessage());
    }

    /** The chat leaves the world in view: no background behind it. */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        graphics.drawString(font, input, 4, height - 12, 0xFFE0E0E0, true);
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}
